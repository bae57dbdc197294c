/*
 * Tests SMSDestinationRepository and SMSDialCodeRepository after a full reload of four
 * destinations and six dial codes. It covers resolving a dialled number through its longest dial
 * code, lookups by MCC-MNC, dial code lengths by first digit, and incremental loads after
 * deletions and after changed keys. The destination lookup by number reads dial codes, so both
 * repositories are loaded before the tests.
 */
package destination;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** Destinations and dial codes. IDs 12000-12099: destinations 1200x, dial codes 1201x. */
class DestinationRepositoryTest {

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        Db.insert("smsDestination", "smsDestinationID, mccmnc, networkName", new Object[] {12001, "41201", "net-a"},
                new Object[] {12002, "41202", "net-b"}, new Object[] {12003, "41203", "net-c"}, new Object[] {12004, "41204", "net-d"});
        // " 4412 " carries spaces, and "4416" belongs to both 12001 and 12003; the later tests
        // delete or change 12013, 12015 and 12016.
        Db.insert("smsDestDialCode", "dcID, smsDestinationID, dialCode", new Object[] {12011, 12001, "44"},
                new Object[] {12012, 12002, " 4412 "}, new Object[] {12013, 12003, "4413"}, new Object[] {12014, 12001, "4416"},
                new Object[] {12015, 12003, "4416"}, new Object[] {12016, 12001, "4417"});
        SMSDestinationRepository.getInstance().reload(true);
        SMSDialCodeRepository.getInstance().reload(true);
    }

    @Test
    void dialledNumberResolvesThroughTheLongestDialCode() {
        SMSDestinationRepository destinations = SMSDestinationRepository.getInstance();
        // "4412", found despite the spaces, is longer than "44" and wins, giving 12002.
        assertEquals(12002, destinations.getMCCMNCfromRepository("441234567"));
        assertEquals(12001, destinations.getMCCMNCfromRepository("449876543"));
        // A number with no matching dial code gives -1.
        assertEquals(-1, destinations.getMCCMNCfromRepository("459876543"));
        assertEquals("net-b", destinations.getSMSDestinationDTOByID(12002).getNetworkName());
    }

    @Test
    void destinationsByMccMnc() {
        SMSDestinationRepository destinations = SMSDestinationRepository.getInstance();
        assertEquals(12001, destinations.getSMSDestinationDTOByMccMnc("41201").getSmsDestinationID());
        // Takes the first 5 characters: "4120299" becomes "41202", which is 12002. "4120" is too
        // short and "41209" is unknown, so both give null.
        assertEquals(12002L, destinations.getSMSDestinationIDByMccMnc("4120299", 5));
        assertNull(destinations.getSMSDestinationIDByMccMnc("4120", 5));
        assertNull(destinations.getSMSDestinationIDByMccMnc("41209", 5));
    }

    @Test
    void dialCodesByDestinationAndLengthsByDigit() {
        SMSDialCodeRepository dialCodes = SMSDialCodeRepository.getInstance();
        // The key is the trimmed "4412".
        assertEquals(Set.of("4412"), dialCodes.getDialCodesMapByDestinationID(12002).keySet());
        assertEquals(12001L, dialCodes.getActiveSMSDestinationIDByDialCode("44"));
        // Codes starting with 4 are 2 or 4 long; both the set and the list give the lengths
        // longest first.
        assertEquals(List.of(4, 2), List.copyOf(dialCodes.getDialCodeLengthSetByDigit("4999")));
        assertEquals(List.of(4, 2), dialCodes.getDialCodeLengthListByDigit("4999"));
        assertNull(dialCodes.getDialCodeLengthListByDigit(" "));
    }

    @Test
    void deletionMarkersDropDestinationAndDialCode() throws Exception {
        long time = Db.later();
        Db.delete("smsDestination", "smsDestinationID", "lastModificationTime", 12003, time);
        Db.delete("smsDestDialCode", "dcID", "lastModificationTime", 12013, time);
        // Deletes 12003's row of "4416"; 12001's row 12014 keeps the code.
        Db.delete("smsDestDialCode", "dcID", "lastModificationTime", 12015, time);
        Db.incremental(SMSDestinationRepository.getInstance(), time);
        Db.incremental(SMSDialCodeRepository.getInstance(), time);
        assertNull(SMSDestinationRepository.getInstance().getSMSDestinationDTOByID(12003));
        assertNull(SMSDestinationRepository.getInstance().getSMSDestinationDTOByMccMnc("41203"));
        assertNull(SMSDialCodeRepository.getInstance().getActiveSMSDestinationIDByDialCode("4413"));
        assertEquals(12001L, SMSDialCodeRepository.getInstance().getActiveSMSDestinationIDByDialCode("4416"), "another destination's row of the code stays");
    }

    @Test
    void changedMccMncAndDialCodeLeaveTheirOldKeys() throws Exception {
        long time = Db.later();
        // The MCC-MNC changes from 41204 to 41205 and dial code 12016 changes from 4417 to 4418;
        // the old keys must be gone afterwards.
        Db.exec("update smsDestination set mccmnc=?, lastModificationTime=? where smsDestinationID=?", "41205", time, 12004);
        Db.exec("update smsDestDialCode set dialCode=?, lastModificationTime=? where dcID=?", "4418", time, 12016);
        Db.incremental(SMSDestinationRepository.getInstance(), time);
        Db.incremental(SMSDialCodeRepository.getInstance(), time);
        assertNull(SMSDestinationRepository.getInstance().getSMSDestinationDTOByMccMnc("41204"));
        assertEquals(12004, SMSDestinationRepository.getInstance().getSMSDestinationDTOByMccMnc("41205").getSmsDestinationID());
        assertNull(SMSDialCodeRepository.getInstance().getActiveSMSDestinationIDByDialCode("4417"));
        assertEquals(12001L, SMSDialCodeRepository.getInstance().getActiveSMSDestinationIDByDialCode("4418"));
    }
}
