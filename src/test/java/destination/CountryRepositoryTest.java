/*
 * Tests CountryRepository after a full reload of three vbCountry rows, two of whose codes overlap
 * ("1" and "1242"). It checks the lookup of country IDs by dialled number, the by-code, by-name
 * and by-ID maps, and addToRepository.
 */
package destination;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Countries. IDs 11000-11099. */
class CountryRepositoryTest {

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.insert("vbCountry", "ctrCountryID, ctrCountryCode, ctrCountryName, ctrCurrencyCode", new Object[] {11001, "1", "United States", "USD"},
                new Object[] {11002, "1242", "Bahamas", "BSD"}, new Object[] {11003, "77", "Seventy Seven", "SSX"});
        CountryRepository.getInstance().reload(true);
    }

    @Test
    void dialNumberGivesEveryMatchingCountryLongestCodeFirst() {
        CountryRepository repository = CountryRepository.getInstance();
        // Both "1242" and "1" prefix the number; the longer code comes first.
        assertEquals(List.of(11002L, 11001L), repository.getCountryDTOByDialNumber("12425550100"));
        // "12" is shorter than "1242", so only "1" matches.
        assertEquals(List.of(11001L), repository.getCountryDTOByDialNumber("12"));
        assertEquals("Bahamas", repository.countryByCode.get("1242").m_countryName);
        // The name key is lower-cased: "Bahamas" is stored as "bahamas".
        assertEquals(11002, repository.countryByName.get("bahamas").countryID);
        assertEquals("BSD", repository.countryByID.get(11002L).m_currencyCode);
    }

    @Test
    void noPrefixGivesEmptyListAndUnknownDigitOrNullGivesNull() {
        CountryRepository repository = CountryRepository.getInstance();
        // The first digit 7 has the code "77", but it does not match "7912", giving an empty list;
        // digit 5 has no code at all, giving null.
        assertEquals(List.of(), repository.getCountryDTOByDialNumber("7912"));
        assertNull(repository.getCountryDTOByDialNumber("5550100"));
        assertNull(repository.getCountryDTOByDialNumber(null));
    }

    @Test
    void addToRepository() {
        // The added name "Atlantis" is found as written, without the lower-casing applied to the
        // loaded names.
        CountryDTO dto = new CountryDTO();
        dto.countryID = 11009;
        dto.m_countryName = "Atlantis";
        CountryRepository.getInstance().addToRepository(dto);
        assertSame(dto, CountryRepository.getInstance().countryByID.get(11009L));
        assertSame(dto, CountryRepository.getInstance().countryByName.get("Atlantis"));
        assertTrue(CountryRepository.getInstance().countryAll.contains(dto));
    }
}
