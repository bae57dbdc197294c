/*
 * Checks static text helpers of GlobalConstants and the counter reset of ClientSummaryDTO, all
 * without a database.
 */
package constants;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import provider.ClientSummaryDTO;

/** Text helpers. */
class GlobalConstantsTest {

    @Test
    void nodeValuesOfXmlAndDeliveryReceipt() {
        assertEquals("5", GlobalConstants.getNodeValue("<a><b>5</b></a>", "b"));
        assertEquals("", GlobalConstants.getNodeValue("<a>1</a>", "c"));
        // Delivery-receipt form: the value follows the key after ':' and ends at the next ' '.
        String receipt = "id:123 sub:001 dlvrd:001 stat:DELIVRD";
        assertEquals("123", GlobalConstants.getNodeValue(receipt, GlobalConstants.ID, ':', ' '));
        assertEquals("DELIVRD", GlobalConstants.getNodeValue(receipt, GlobalConstants.STAT, ':', ' '));
    }

    @Test
    void longTextIsSplitInto153CharacterParts() {
        // 350 characters at 153 per part gives 153 + 153 = 306, leaving 44 for a third part;
        // joining the parts must give back the text.
        String text = "x".repeat(350);
        String[] parts = GlobalConstants.spiltString(text, GlobalConstants.MAXIMUM_LONG_SMS_LENGTH);
        assertArrayEquals(new int[] {153, 153, 44}, new int[] {parts[0].length(), parts[1].length(), parts[2].length()});
        assertEquals(text, String.join("", parts));
        assertEquals(0, GlobalConstants.spiltString("", 153).length);
        // The three-argument form counts UTF-8 bytes, not characters. "é" and "ö" take two bytes
        // each, so "héllo" and " wörl" each fill the 6-byte limit and "d" is left over.
        String[] byBytes = GlobalConstants.spiltString("y".repeat(306), 153, null);
        assertArrayEquals(new String[] {"y".repeat(153), "y".repeat(153)}, byBytes);
        assertArrayEquals(new String[] {"héllo", " wörl", "d"}, GlobalConstants.spiltString("héllo wörld", 6, null), "cut by UTF-8 bytes");
    }

    @Test
    void nonAsciiDetectionAndExtraction() {
        assertFalse(GlobalConstants.containsNonAsciiCharater("plain text"));
        assertTrue(GlobalConstants.containsNonAsciiCharater("café"));
        assertFalse(GlobalConstants.containsNonAsciiCharater(null));
        // Keeps only the non-ASCII characters, in their order; input of plain spaces gives "".
        assertEquals("é中", GlobalConstants.getAllNonAsciiCharacters("aéb中c"));
        assertEquals("", GlobalConstants.getAllNonAsciiCharacters("  "));
    }

    @Test
    void clientSummaryResetsEveryCounter() {
        // These counters are static, so calling resetValues on a new instance clears the shared
        // values; the sum checks all three at once.
        ClientSummaryDTO.totalSegment = 3;
        ClientSummaryDTO.delivered = 2;
        ClientSummaryDTO.authorizationFailed = 1;
        new ClientSummaryDTO().resetValues();
        assertEquals(0, ClientSummaryDTO.totalSegment + ClientSummaryDTO.delivered + ClientSummaryDTO.authorizationFailed);
    }
}
