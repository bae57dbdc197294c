/*
 * Caches content translation rules from the vbContentTranslation table in two maps: by rule ID,
 * and by org provider and then a string key "smsCountryID;type;terProviderID", where pre-routing
 * rules use -1 as the provider part. reload applies new rows, updates and negative-ID deletion
 * markers to both maps, keeping the keys of each DTO in step with its current fields.
 * getTranslationByOrgCountryOperatorID reads the keyed map, falling back to org -1 when the given
 * org has no active match. Methods that use the maps are synchronized on the single lazily created
 * instance, which registers itself with RepositoryManager on construction.
 */
package contentTranslation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.util.StringUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ContentTranslationRepo implements Repository {
    static Logger logger = LoggerFactory.getLogger(ContentTranslationRepo.class);
    private static volatile ContentTranslationRepo instance = null;
    String tableName = "vbContentTranslation";
    /**
     * Outer key is orgProviderID, with -1 meaning every provider. Inner example: a type 0 rule for
     * smsCountryID 5 sent post-routing to providers 7 and 9 is stored under "5;0;7" and "5;0;9";
     * the same rule pre-routing is stored under "5;0;-1".
     */
    HashMap<Long,HashMap<String, ContentTranslationDTO>> translationMapByOrg;
    /**
     * Lets reload find a rule's previous field values, and so its old keys, when an update or
     * deletion row arrives.
     */
    HashMap<Long, ContentTranslationDTO> translationDTOByID;

    /**
     * Public and mutable; lookups return matches in the order of this list.
     */
    public ArrayList<Integer> translationTypes = new ArrayList<Integer>();

    private ContentTranslationRepo() {
        translationMapByOrg = new HashMap<Long, HashMap<String, ContentTranslationDTO>>();
        translationDTOByID = new HashMap<>();
        // lookup order of translation types
        translationTypes.add(ContentTranslationDTO.TEXT_REMOVE);
        translationTypes.add(ContentTranslationDTO.TEXT_FIXED);
        translationTypes.add(ContentTranslationDTO.TEXT_REPLACE);
        // Runs inside createTranslationRepository, so registration happens once, under the class
        // lock.
        RepositoryManager.getInstance().addRepository(this);
    }

    /**
     * Double-checked lazy creation: the unlocked check skips the lock once the volatile instance
     * is set, and the locked check stops two threads from both constructing.
     */
    public static ContentTranslationRepo getInstance() {
        if (instance == null) {
            createTranslationRepository();
        }
        return instance;
    }

    private synchronized static void createTranslationRepository() {
        if (instance == null) {
            instance = new ContentTranslationRepo();
        }
    }




    @Override
    public synchronized void reload(boolean reloadAll) {
        String sql = "select vctID,vctOrgProviderID ,vctTerProviderIDList,vctSMSCountryID, vctTranslationList , vctUrlBlock, vctStatus,vctTranslationStage, vctType,vctOtpAutoDetect,  vctTemplateList, vctLastModificationTime" +
                " from  vbContentTranslation";
        if (reloadAll) {
            // Excludes deletion markers. A full reload does not clear the maps first, so rules
            // already cached stay and are updated by ID.
            sql += " where vctID>0";
        } else {
            // Picks up every row changed at or after the manager's last modification time,
            // deletion markers included.
            sql += " where vctLastModificationTime>=" + RepositoryManager.lastModifyTime;
        }


        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        // Declared outside the try so the catch can log the DTO being handled when a row fails.
        ContentTranslationDTO translationDTO = new ContentTranslationDTO();
        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            ObjectMapper mapper = new ObjectMapper();
            while (rs.next()) {
                long translationID = rs.getLong("vctID");
                long orgProviderID = rs.getLong("vctOrgProviderID");
                long smsCountryID = rs.getLong("vctSMSCountryID");
                int translationType = rs.getInt("vctType");
                int translationStage = rs.getInt("vctTranslationStage");


                // A negative ID marks deletion of the rule whose ID is its absolute value; for
                // example -12 removes rule 12.
                boolean isDeleted = translationID < 0;
                if (isDeleted) {
                    translationDTO = translationDTOByID.remove(-translationID);
                    if (translationDTO != null) {
                        // The key parts come from the cached DTO, while the branch below is chosen
                        // by the deletion row's own stage column.
                        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);
                        if (translationMap != null) {
                            String key = translationDTO.smsCountryID + ";" + translationDTO.type;
                            String actualKey = "";
                            if (translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                                actualKey = key + ";-1";
                                translationMap.remove(actualKey);

                            } else if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING && translationDTO.terProviderIDList != null && !translationDTO.terProviderIDList.isEmpty()) {
                                for (Long terProvider : translationDTO.terProviderIDList) {
                                    actualKey = key + ";" + terProvider;
                                    translationMap.remove(actualKey);
                                }
                            }
                        }
                    }
                    // Deleted rows set no fields and skip all parsing below.
                    continue;
                } else {
                    ArrayList<Long> terProviderList = null;
                    // The provider list is parsed only for post-routing rows and stays null
                    // otherwise.
                    if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                        terProviderList = new ArrayList<>();
                        String terIdListString = rs.getString("vctTerProviderIDList");
                        // Items that Long.parseLong rejects are logged at debug and skipped; since
                        // it does not trim, "7, 9" yields only [7] and "7,x,9" yields [7, 9].
                        String[] terIdList = terIdListString.split(",");
                        for (String item : terIdList) {
                            try {
                                long id = Long.parseLong(item);
                                terProviderList.add(id);
                            } catch (Exception e) {
                                logger.debug("Exception:", e);
                            }
                        }
                    }

                    translationDTO = translationDTOByID.get(translationID);

                    // First sighting of this ID: register it, then index it under the row's org.
                    if (translationDTO == null) {
                        translationDTO = new ContentTranslationDTO();
                        translationDTO.translationID = translationID;
                        translationDTOByID.put(translationID, translationDTO);
                        translationDTO.smsCountryID = smsCountryID;
                        translationDTO.type = translationType;

                        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.computeIfAbsent(orgProviderID, k -> new HashMap<>());


                        String key = translationDTO.smsCountryID + ";" + translationDTO.type;
                        String actualKey = "";

                        if (translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                            actualKey = key + ";-1";
                            translationMap.put(actualKey, translationDTO);

                        } else if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                            // The DTO keeps its own copy of the providers so a later update or
                            // deletion can rebuild its old keys.
                            translationDTO.terProviderIDList = new ArrayList<Long>();

                            // With an empty provider list no key is stored, so the rule cannot be
                            // found by lookups.
                            if (!terProviderList.isEmpty()) {
                                translationDTO.terProviderIDList.addAll(terProviderList);
                                for (Long terProvider : terProviderList) {
                                    actualKey = key + ";" + terProvider;
                                    translationMap.put(actualKey, translationDTO);
                                }
                            }
                        }
                    } else {

                        // Update path: old keys are built from the DTO's previous org, country,
                        // type, stage and providers and removed before the new ones are put; in
                        // the other order, a new key equal to an old one would be removed again.
                        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);

                        if (translationMap == null) {
                            translationMap = new HashMap<>();
                            translationMapByOrg.put(orgProviderID, translationMap);
                        }

                        String key = translationDTO.smsCountryID + ";" + translationDTO.type;
                        String actualKey = "";
                        if (translationDTO.translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                            actualKey = key + ";-1";
                            translationMap.remove(actualKey);
                        } else if (translationDTO.translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                            //remove old
                            if (translationDTO.terProviderIDList != null && !translationDTO.terProviderIDList.isEmpty()) {
                                for (Long providerID : translationDTO.terProviderIDList) {
                                    actualKey = key + ";" + providerID;
                                    translationMap.remove(actualKey);
                                }
                            }
                        }

                        // The new keys go under the row's own org and stage, either of which may
                        // have changed.
                        translationMap = translationMapByOrg.computeIfAbsent(orgProviderID, k -> new HashMap<>());
                        key = smsCountryID + ";" + translationType;
                        if (translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                            actualKey = key + ";-1";
                            translationMap.put(actualKey, translationDTO);
                        } else if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                            if(terProviderList!=null && !terProviderList.isEmpty()) {
                                for (Long providerID : terProviderList) {
                                    actualKey = key + ";" + providerID;
                                    translationMap.put(actualKey, translationDTO);
                                }
                            }
                        }
                        // Replaced only after the old keys are removed, because that removal reads
                        // the previous list; pre-routing rows set it to null.
                        translationDTO.terProviderIDList = terProviderList;
                    }

                    // Set after indexing for both new and updated rules; the stored stage is what
                    // the next update uses to remove the right keys.
                    translationDTO.orgProviderID = orgProviderID;
                    translationDTO.smsCountryID = smsCountryID;
                    translationDTO.type = translationType;
                    translationDTO.translationStage = translationStage;

                    // Inactive rules stay indexed; the lookup skips them.
                    translationDTO.status = rs.getBoolean("vctStatus");
                    translationDTO.urlBlock = rs.getInt("vctUrlBlock");

                    translationDTO.otpAutoDetect = rs.getBoolean("vctOtpAutoDetect");

                   
                    // Each entry is "from->to". The source side is trimmed and lowercased; the
                    // target is only trimmed. For example, " Hello -> Hi" maps "hello" to "Hi".
                    // Text after a second "->" is dropped. An entry without "->" is skipped.
                    if (translationDTO.type == ContentTranslationDTO.TEXT_REPLACE) {
                        // Rebuilt on each reload, so pairs dropped from the row disappear.
                        translationDTO.translationMap = new HashMap<String, String>();
                        String translationListString = rs.getString("vctTranslationList");
                        // The column holds a JSON array of strings; malformed JSON throws, which
                        // ends the whole reload in the catch below and leaves later rows
                        // unapplied.
                        List<String> translationList = mapper.readValue(translationListString, new TypeReference<List<String>>() {
                        });

                        for (String item : translationList) {
                            String[] translation = item.split("->");
                            if (translation.length > 1)
                                translationDTO.translationMap.put(translation[0].trim().toLowerCase(), translation[1].trim());

                        }
                    } else if (translationDTO.type == ContentTranslationDTO.TEXT_FIXED) {
                        String textListString = rs.getString("vctTranslationList");
                        // Jackson builds an ArrayList for a List target, which this cast relies
                        // on.
                        translationDTO.textList = (ArrayList<String>) mapper.readValue(textListString, new TypeReference<List<String>>() {});
                    }

                    String templateData = rs.getString("vctTemplateList");
                    // Templates are compiled only for non-replace types with non-blank data;
                    // otherwise an empty list is set so templateList is not left null.
                    if (translationDTO.type != ContentTranslationDTO.TEXT_REPLACE && StringUtil.isNotBlank(templateData)) {
                        translationDTO.templateList = (List) processTemplates(templateData);
                    } else {
                            translationDTO.templateList = new ArrayList<>();
                        }

                }



            }
        }catch (Exception ex) {
            // A failure stops processing at the current row; rows already applied stay in the
            // maps.
            logger.error("Error while getting all Content Translation",ex);
            logger.debug("exception for content translation: {}", translationDTO);
        }
        finally {
            // Runs whether or not the loop failed, releasing the connection, statement and result
            // set.
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }

    }

    /**
     * Turns a JSON array of OTP templates into patterns. The first {{...}} in each template
     * becomes a capture group with one '.' per placeholder character, the text around it is quoted
     * literally, and ".*" on both sides lets the pattern match a whole message containing the
     * template. For example "Code: {{1234}}." becomes ".*\QCode: \E(....)\Q.\E.*". On a parse or
     * compile error it returns what was compiled so far.
     */
    public synchronized Collection processTemplates(String templateData) {
        Pattern p;
        List<Pattern> compiledTemplates = new ArrayList<>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            List<String> templateList = mapper.readValue(templateData, new TypeReference<List<String>>() {});
            for (String template : templateList) {
                // Captures the text between "{{" and "}}" that contains no '}'; only the first
                // such match per template is used.
                Matcher m = Pattern.compile("\\{\\{([^}]+)\\}\\}").matcher(template);

                // Templates without a placeholder produce no pattern.
                if (!m.find()) {
                    logger.debug("template doesn't contain {{##}} like otp structure, template: {}",template);
                    continue;
                }
                String patternPrefix = template.substring(0, m.start());
                String patternSuffix = template.substring(m.end());

                // one wildcard per character of the placeholder OTP
                String dummyOTP = m.group(1);
                StringBuilder groupBuffer = new StringBuilder().append('(');
                for (int i = 0; i < dummyOTP.length(); i++) {
                    groupBuffer.append('.');
                }
                groupBuffer.append(')');
                String otpGroup = groupBuffer.toString();
                p = Pattern.compile(".*"+ Pattern.quote(patternPrefix)+otpGroup+Pattern.quote(patternSuffix)+".*");
                compiledTemplates.add(p);

            }
        } catch (Exception e) {
            logger.error("Exception:", e);
        }
        return compiledTemplates;
    }

    
    /**
     * True when the provider has an org map, or failing that when the all-provider map (-1)
     * exists. A map left empty by deletions still counts, and an ID of -1 skips the fallback since
     * it was already checked.
     */
    public synchronized boolean isTranslationExistForProvider(long providerID) {
        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(providerID);
        if (translationMap == null && providerID != -1) {
            translationMap = translationMapByOrg.get(-1L);        // -1 is reserved for all SMS provider
        }

        return translationMap != null;
    }

    /**
     * For each type in translationTypes order, builds "smsCountryID;type;terProviderID" and keeps
     * active DTOs. For org 3, country 5 and provider 7 it tries "5;2;7", "5;1;7" and "5;0;7".
     * Pre-routing rules are found only when terProviderID is -1.
     */
    public synchronized ArrayList<ContentTranslationDTO> getTranslationByOrgCountryOperatorID(long orgProviderID, long smsCountryID, long terProviderID) {
        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(orgProviderID);
        if (translationMap != null) {
            ArrayList<ContentTranslationDTO> contentTranslationDTOS = null;

            for (Integer transType : translationTypes) {
                String key = smsCountryID + ";" + transType + ";" + terProviderID;
                ContentTranslationDTO translationDTO = translationMap.get(key);
                if (translationDTO != null && translationDTO.status) {
                        if (contentTranslationDTOS == null) {
                        contentTranslationDTOS = new ArrayList<>();
                    }
                    contentTranslationDTOS.add(translationDTO);
                }
            }
            // Matches under the given org win outright; all-provider rules are not merged in.
            if (contentTranslationDTOS != null) return contentTranslationDTOS;
        }

        // Also reached when the org map exists but holds no active match.
        translationMap = translationMapByOrg.get(-1L);        // -1 is reserved for all SMS provider
        if (translationMap != null) {
            ArrayList<ContentTranslationDTO> contentTranslationDTOS = null;

            for (Integer transType : translationTypes) {
                String key = smsCountryID + ";" + transType + ";" + terProviderID;
                ContentTranslationDTO translationDTO = translationMap.get(key);
                if (translationDTO != null && translationDTO.status) {
                    if (contentTranslationDTOS == null) {
                        contentTranslationDTOS = new ArrayList<>();
                    }
                    contentTranslationDTOS.add(translationDTO);
                }
            }
            if (contentTranslationDTOS != null) return contentTranslationDTOS;
        }

        // Null rather than an empty list when neither map has an active match.
        return null;
    }

    @Override
    public String getTableName() {
        // Returns the table name used in the reload query.
        return tableName;
    }


}
