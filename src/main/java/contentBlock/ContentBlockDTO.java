/*
 * Holds one block's ID, country, active flag, and blocked sender-ID and text keys.
 */
package contentBlock;

import java.util.HashMap;
import java.util.Map;

class ContentBlockDTO {
    long blockID;
    long countryID;
    boolean status;
    Map<String, Boolean> senderIdBlockMap = new HashMap<>();
    Map<String, Boolean> contentBlockMap = new HashMap<>();
}
