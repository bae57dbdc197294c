/*
 * Plain bean for a country and operator entry. Apart from its accessors, two methods join a base
 * code with an optional suffix, and toString prints each field on its own line.
 */
package destination;

public class SMSCountryDTO {
    private long countryID;
    private long smsCountryID;
    private String countryName;
    private String countryCode;
    private String mobileCountryCode;
    private String mobileNetworkCode;
    private String operatorName;
    private String operatorCode;

    public SMSCountryDTO() {
    }

    public long getCountryID() {
        return this.countryID;
    }

    public void setCountryID(long countryID) {
        this.countryID = countryID;
    }

    public long getSmsCountryID() {
        return this.smsCountryID;
    }

    public void setSmsCountryID(long smsCountryID) {
        this.smsCountryID = smsCountryID;
    }

    public String getCountryName() {
        return this.countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getMobileCountryCode() {
        return this.mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getMobileNetworkCode() {
        return this.mobileNetworkCode;
    }

    public void setMobileNetworkCode(String mobileNetworkCode) {
        this.mobileNetworkCode = mobileNetworkCode;
    }

    public String getOperatorName() {
        return this.operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getOperatorCode() {
        return this.operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    /**
     * Appends the network code only when it has non-whitespace characters, and appends it
     * untrimmed. MCC "470" with MNC "01" gives "47001", while MNC "  " gives "470". A null MCC
     * with MNC "01" gives "null01" through string concatenation.
     */
    public String getMCCandMNC() {
        String mccmnc = this.mobileCountryCode;
        if (this.mobileNetworkCode != null && this.mobileNetworkCode.trim().length() != 0) {
            mccmnc = mccmnc + this.mobileNetworkCode;
        }

        return mccmnc;
    }

    /**
     * Follows the same rule: country code "880" with operator code "17" gives "88017", and a blank
     * operator code returns the country code alone, which may be null.
     */
    public String getCountryandOperatorCode() {
        String code = this.countryCode;
        if (this.operatorCode != null && this.operatorCode.trim().length() != 0) {
            code = code + this.operatorCode;
        }

        return code;
    }

    /**
     * The output begins with a newline, and each label is followed by a tab and its value, so null
     * fields print as "null".
     */
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("\nSMSCountryID : \t").append(this.smsCountryID).append("\n");
        stringBuilder.append("CountryID : \t").append(this.countryID).append("\n");
        stringBuilder.append("CountryName : \t").append(this.countryName).append("\n");
        stringBuilder.append("CountryCode : \t").append(this.countryCode).append("\n");
        stringBuilder.append("MobileCountryCode : \t").append(this.mobileCountryCode).append("\n");
        stringBuilder.append("MobileNetworkCode : \t").append(this.mobileNetworkCode).append("\n");
        stringBuilder.append("OperatorName : \t").append(this.operatorName).append("\n");
        stringBuilder.append("OperatorCode : \t").append(this.operatorCode).append("\n");
        return stringBuilder.toString();
    }
}
