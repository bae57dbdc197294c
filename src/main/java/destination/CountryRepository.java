/*
 * Loads the vbCountry table into lookup maps keyed by ID, lowercased name and dial code, plus a
 * list of all countries. While loading, it records for each first character of a dial code every
 * code length seen, longest first. getCountryDTOByDialNumber uses those lengths to test only the
 * prefixes that can match. The repository is a lazily created singleton that registers itself with
 * RepositoryManager, and reload, addToRepository and the dial lookup all synchronize on it.
 */
package destination;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class CountryRepository implements Repository {
    public String tableName;
    public HashMap<Long, CountryDTO> countryByID;
    public HashMap<String, CountryDTO> countryByName;
    public HashMap<String, CountryDTO> countryByCode;
    public HashMap<String, CountryDTO> countryByCurrencyCode;
    public ArrayList<CountryDTO> countryAll;
    private int MAX_COUNTRY_CODE_LENGTH;
    /**
     * Volatile, with the same double-checked creation as getInstance and createCountryRepository
     * below.
     */
    static volatile CountryRepository countryRepository;
    public static Logger logger = LoggerFactory.getLogger(CountryRepository.class.getName());
    // first digit of a country code -> known code lengths, longest first
    private final Map<Character, Set<Integer>> countryCodeLengthMap;

    private CountryRepository() {
        this.tableName = "vbCountry";
        this.MAX_COUNTRY_CODE_LENGTH = 5;
        this.countryCodeLengthMap = new HashMap<>();
        this.countryByID = new HashMap<>();
        this.countryByCode = new HashMap<>();
        this.countryByName = new HashMap<>();
        this.countryAll = new ArrayList<>();
        this.countryByCurrencyCode = new HashMap<>();
        RepositoryManager.getInstance().addRepository(this);
    }

    public static CountryRepository getInstance() {
        if (countryRepository == null) {
            createCountryRepository();
        }

        return countryRepository;
    }

    private static synchronized void createCountryRepository() {
        if (countryRepository == null) {
            countryRepository = new CountryRepository();
        }

    }

    /**
     * loadAll is ignored: the whole table is read each time and rows are merged in place, never
     * removed. Failures are logged as errors and stop the load part way.
     */
    public synchronized void reload(boolean loadAll) {
        // Rows are ordered by name, so the first load appends countryAll in name order; countries
        // added by later loads go at the end.
        String sql = "select ctrCountryID, ctrCountryDesc, ctrCountryCode, ctrCurrencyCode,ctrCountryName,ctrIsDefault,ctrCountryISO, ctrConversionRate,ctrMTAllowed from vbCountry order by ctrCountryName";
        Connection con = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Statement stmt = null;

        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);

            while(rs.next()) {
                long countryID = rs.getLong(1);
                String countryName = rs.getString(5);
                String countryCode = rs.getString(3);
                // Existing objects are updated in place, and name and code keys are added only
                // when an ID is first seen. A later change of name or code updates the object but
                // leaves these map keys as they were.
                CountryDTO row = this.countryByID.get(countryID);
                if (row == null) {
                    row = new CountryDTO();
                    this.countryAll.add(row);
                    this.countryByID.put(countryID, row);
                    // A null name or code throws here or in the put, which ends the load through
                    // the catch below.
                    this.countryByName.put(countryName.toLowerCase(), row);
                    this.countryByCode.put(countryCode, row);
                }

                row.countryID = countryID;
                row.m_countryDesc = rs.getString(2);
                row.m_countryCode = countryCode;
                row.m_currencyCode = rs.getString(4);
                row.m_countryName = countryName;
                row.isDefault = rs.getBoolean(6);
                row.countryISO = rs.getString(7);
                row.m_conversionRate = rs.getDouble(8);
                row.mtAllowed = rs.getBoolean(9);
                // Runs on every load; the TreeSet ignores lengths already recorded for that first
                // character.
                this.populateCountryCodeLengthMap(row);
            }

            rs.close();
        } catch (Exception ex) {
            logger.error("error in country", ex);
        } finally {
            DBUtil.closeAllDbResources(con, ps, rs, stmt);
        }

    }

    private void populateCountryCodeLengthMap(CountryDTO countryDTO) {
        try {
            // An empty or null code throws; the error is logged and that country gets no length
            // entry, so the dial lookup cannot reach it.
            Character firstChar = countryDTO.getM_countryCode().charAt(0);
            Set<Integer> set = this.countryCodeLengthMap.get(firstChar);
            if (set == null) {
                // For example, codes "1", "1242" and "1246" all fall under '1' and produce the set
                // {4, 1}.
                set = new TreeSet<>(Collections.reverseOrder());
            }

            set.add(countryDTO.getM_countryCode().length());
            this.countryCodeLengthMap.put(firstChar, set);
        } catch (Exception ex) {
            logger.error("", ex);
        }

    }

    /**
     * Entries added here skip the code and length maps, so the dial lookup cannot find them. The
     * name is stored without lowercasing, and an ID already present is appended to countryAll a
     * second time.
     */
    public synchronized void addToRepository(CountryDTO dto) {
        this.countryByID.put(dto.countryID, dto);
        this.countryAll.add(dto);
        this.countryByName.put(dto.m_countryName, dto);
    }

    /**
     * Returns every country whose code is a prefix of the number, longest code first. With '1'
     * mapped to {4, 1}, "12425551234" tries "1242" and then "1", giving [ID for 1242, ID for 1].
     * It returns null for a null number or an unknown first character; an empty string throws at
     * charAt.
     */
    public synchronized ArrayList<Long> getCountryDTOByDialNumber(String dialNumber) {
        if (dialNumber == null) {
            return null;
        } else {
            ArrayList<Long> countryIDs = new ArrayList<>();
            Set<Integer> codeLength = this.countryCodeLengthMap.get(dialNumber.charAt(0));
            if (codeLength == null) {
                return null;
            } else {
                for (int cLen : codeLength) {
                    // Lengths longer than the number are skipped, so "124" with lengths {4, 1}
                    // tests only "1".
                    if (dialNumber.length() >= cLen) {
                        String countryCode = dialNumber.substring(0, cLen);
                        CountryDTO countryDTO = this.countryByCode.get(countryCode);
                        if (countryDTO != null) {
                            countryIDs.add(countryDTO.getCountryID());
                        }
                    }
                }

                return countryIDs;
            }
        }
    }

    public String getTableName() {
        return this.tableName;
    }
}
