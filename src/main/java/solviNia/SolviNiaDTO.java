/*
 * Holds one cached translation row: its org provider and country keys, the from-to text pairs, an
 * active flag and whether it applies before or after routing.
 */
package solviNia;

import java.util.ArrayList;
import java.util.HashMap;

import lombok.Data;

@Data
public class SolviNiaDTO{
    public static final int STAGE_PRE_ROUTING = 0;
    public static final int STAGE_POST_ROUTING = 1;
    public long translationID;
    public long orgProviderID;
    public ArrayList<Long> terProviderIDList;
    public long countryID;
    public long smsCountryID;
    public HashMap<String, String> translationMap;
    public boolean status;
    public int translationStage;
}
