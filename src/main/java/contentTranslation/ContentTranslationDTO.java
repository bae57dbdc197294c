/*
 * Holds one content translation rule as the two repositories load it from a database row: where it
 * applies (provider, country, stage, terminating providers), how message text is rewritten, and
 * the compiled OTP templates. Its public fields are filled directly during a reload.
 */
package contentTranslation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContentTranslationDTO {
    public static final int STAGE_PRE_ROUTING = 0;
    public static final int STAGE_POST_ROUTING = 1;

    public static final int URL_KEEP = 0;
    public static final int URL_BLOCK = 1;
    public static final int URL_REMOVE = 2;

    /**
     * The TEXT_ value stored in type picks what a reload fills: TEXT_REPLACE fills translationMap,
     * TEXT_FIXED fills textList.
     */
    public static final int TEXT_REPLACE = 0;
    public static final int TEXT_FIXED = 1;
    public static final int TEXT_REMOVE = 2;

    public long translationID;
    public long orgProviderID,countryID, smsCountryID;
    public int type;
    public int translationStage;

    /**
     * Set only for post-routing rules; each ID in it yields one lookup key.
     */
    public ArrayList<Long> terProviderIDList;
    public HashMap<String, String> translationMap;
    public int urlBlock; // Flag for URL block (0 = Don't block, 1 = block state, 2= block and remove)
    public boolean status;
    public boolean otpAutoDetect;
    /**
     * Left empty for TEXT_REPLACE rules and when the stored template list is blank.
     */
    public List<Pattern> templateList;
    public ArrayList<String> textList;
    
    @Override
    public String toString() {
        return "ContentTranslationDTO{" +
                "translationID=" + translationID +
                ", orgProviderID=" + orgProviderID +
                ", countryID=" + countryID +
                ", operatorID=" + smsCountryID +
                '}';
    }
}
