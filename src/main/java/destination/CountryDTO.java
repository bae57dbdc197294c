/*
 * Country record with Lombok-generated getters, setters, toString and field-based equals and
 * hashCode; CountryRepository fills and updates these records in place.
 */
package destination;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class CountryDTO {
    public long countryID;
    public String m_countryName;
    public String m_countryDesc;
    public String m_countryCode;
    public String m_currencyCode;
    public String m_currencyName;
    public boolean mtAllowed;
    public double m_conversionRate;
    public boolean isDefault;
    public String countryISO;

    /**
     * An unfilled record has ID -1, empty name, code, description and ISO strings, rate 0 and both
     * flags false; the currency code and currency name stay null.
     */
    public CountryDTO() {
        this.mtAllowed = false;
        this.countryID = -1L;
        this.m_countryCode = "";
        this.m_countryName = "";
        this.m_countryDesc = "";
        this.m_countryName = "";
        this.m_conversionRate = 0.0D;
        this.isDefault = false;
        this.countryISO = "";
    }

}
