/*
 * Caches content translation rules from the vbContentTranslation table in two maps: by rule ID,
 * and by org provider and then a string key "countryID;operatorID;type;terProviderID", where
 * pre-routing rules use -1 as the provider part. reload applies new rows, updates and negative-ID
 * deletion markers to both maps, removing a DTO's old keys before adding keys from its new values.
 * getTranslationByOrgCountryOperatorID reads only the given org's map. The operator part of each
 * key comes from the vctSMSCountryID column and is held in the DTO's smsCountryID field. Map
 * access is synchronized on the single lazily created instance, which registers with
 * RepositoryManager.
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

public class ContentTranslationRepository implements Repository {
    static Logger logger = LoggerFactory.getLogger(ContentTranslationRepository.class);
    private static volatile ContentTranslationRepository instance = null;
    String tableName = "vbContentTranslation";
    /**
     * Inner example: a type 2 rule for country 1, operator 4, sent post-routing to provider 7, is
     * stored under "1;4;2;7"; pre-routing it would be "1;4;2;-1".
     */
    HashMap<Long,HashMap<String, ContentTranslationDTO>> translationMapByOrg;
    /**
     * Gives reload a rule's previous values so its old keys can be removed on update or deletion.
     */
    HashMap<Long, ContentTranslationDTO> translationDTOByID;

    /**
     * Public and mutable; lookups return matches in this order.
     */
    public ArrayList<Integer> translationTypes = new ArrayList<Integer>();

    private ContentTranslationRepository() {
        translationMapByOrg = new HashMap<Long, HashMap<String, ContentTranslationDTO>>();
        translationDTOByID = new HashMap<>();
        // lookup order of translation types
        translationTypes.add(ContentTranslationDTO.TEXT_REMOVE);
        translationTypes.add(ContentTranslationDTO.TEXT_FIXED);
        translationTypes.add(ContentTranslationDTO.TEXT_REPLACE);
        RepositoryManager.getInstance().addRepository(this);
    }

    /**
     * Double-checked lazy creation on the volatile instance, so only one object is built and
     * registered.
     */
    public static ContentTranslationRepository getInstance() {
        if (instance == null) {
            createTranslationRepository();
        }
        return instance;
    }

    private synchronized static void createTranslationRepository() {
        if (instance == null) {
            instance = new ContentTranslationRepository();
        }
    }




    @Override
    public synchronized void reload(boolean reloadAll) {
        String sql = "select vctID,vctOrgProviderID ,vctTerProviderIDList,vctCountryID,vctSMSCountryID, vctTranslationList , vctUrlBlock, vctStatus,vctTranslationStage, vctType,vctOtpAutoDetect,  vctTemplateList, vctLastModificationTime" +
                " from  vbContentTranslation";
        if (reloadAll) {
            // Excludes deletion markers; cached rules are not cleared first, only updated by ID.
            sql += " where vctID>0";
        } else {
            // Reads rows changed at or after the manager's last modification time, deletion
            // markers included.
            sql += " where vctLastModificationTime>=" + RepositoryManager.lastModifyTime;
        }


        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        // Kept outside the try so the catch can log the DTO whose row failed.
        ContentTranslationDTO translationDTO = new ContentTranslationDTO();
        try {
            con = DatabaseManager.getInstance().getConnection();
            stmt = con.createStatement();
            rs = stmt.executeQuery(sql);
            ObjectMapper mapper = new ObjectMapper();
            while (rs.next()) {
                long translationID = rs.getLong("vctID");
                long orgProviderID = rs.getLong("vctOrgProviderID");
                long countryID = rs.getLong("vctCountryID");
                // Stored in smsCountryID and used as the second key part.
                long operatorID = rs.getLong("vctSMSCountryID");
                int translationType = rs.getInt("vctType");
                int translationStage = rs.getInt("vctTranslationStage");


                // A negative ID deletes the cached rule with the positive ID, for example -12
                // removes 12.
                boolean isDeleted = translationID < 0;
                if (isDeleted) {
                    translationDTO = translationDTOByID.remove(-translationID);
                    if (translationDTO != null) {
                        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);
                        if (translationMap != null) {
                            // Key parts come from the cached DTO; the branch below is chosen by
                            // the deletion row's stage.
                            String key = translationDTO.countryID + ";"+ translationDTO.smsCountryID + ";" + translationDTO.type;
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
                    // Deletion rows set no fields.
                    continue;
                } else {
                    ArrayList<Long> terProviderList = null;
                    if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                        terProviderList = new ArrayList<>();
                        String terIdListString = rs.getString("vctTerProviderIDList");
                        // Items that Long.parseLong rejects, such as " 9" with its leading space,
                        // are logged at debug and skipped.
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

                    if (translationDTO == null) {
                        translationDTO = new ContentTranslationDTO();
                        translationDTO.translationID = translationID;
                        translationDTOByID.put(translationID, translationDTO);
                        translationDTO.countryID = countryID;
                        translationDTO.smsCountryID = operatorID;
                        translationDTO.type = translationType;

                        // New rule: create the org map on first use, then put its keys.
                        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(orgProviderID);
                        if (translationMap == null) {
                            translationMap = new HashMap<>();
                            translationMapByOrg.put(orgProviderID, translationMap);
                        }


                        String key = translationDTO.countryID + ";"+ translationDTO.smsCountryID + ";" + translationDTO.type;
                        String actualKey = "";

                        if (translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                            actualKey = key + ";-1";
                            translationMap.put(actualKey, translationDTO);

                        } else if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                            // A separate copy is kept on the DTO for removing its keys later.
                            translationDTO.terProviderIDList = new ArrayList<Long>();

                            // An empty provider list indexes nothing, leaving the rule unreachable
                            // by lookups.
                            if (terProviderList.size() > 0) {
                                translationDTO.terProviderIDList.addAll(terProviderList);
                                for (Long terProvider : terProviderList) {
                                    actualKey = key + ";" + terProvider;
                                    translationMap.put(actualKey, translationDTO);
                                }
                            }
                        }
                    } else {

                        // Update path: remove keys built from the DTO's previous country,
                        // operator, type, stage and providers before putting the new ones, so a
                        // key shared by old and new values survives.
                        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(translationDTO.orgProviderID);

                        if (translationMap == null) {
                            translationMap = new HashMap<>();
                            translationMapByOrg.put(orgProviderID, translationMap);
                        }

                        String key = translationDTO.countryID+";"+ translationDTO.smsCountryID + ";" + translationDTO.type;
                        String actualKey = "";
                        if (translationDTO.translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                            actualKey = key + ";-1";
                            translationMap.remove(actualKey);
                        } else if (translationDTO.translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                            //remove old
                            if (translationDTO.terProviderIDList != null && translationDTO.terProviderIDList.size() > 0) {
                                for (Long providerID : translationDTO.terProviderIDList) {
                                    actualKey = key + ";" + providerID;
                                    translationMap.remove(actualKey);
                                }
                            }
                        }

                        // The new keys go under the row's own org and stage, either of which may
                        // have changed.
                        translationMap = translationMapByOrg.computeIfAbsent(orgProviderID, k -> new HashMap<>());
                        // Built from the row, whose org, country, operator, type or stage may
                        // differ from the cached DTO.
                        key = countryID+";"+operatorID + ";" + translationType;
                        if (translationStage == ContentTranslationDTO.STAGE_PRE_ROUTING) {
                            actualKey = key + ";-1";
                            translationMap.put(actualKey, translationDTO);
                        } else if (translationStage == ContentTranslationDTO.STAGE_POST_ROUTING) {
                            if(terProviderList!=null && terProviderList.size()>0) {
                                for (Long providerID : terProviderList) {
                                    actualKey = key + ";" + providerID;
                                    translationMap.put(actualKey, translationDTO);
                                }
                            }
                        }
                        // Swapped only after the old keys were removed from the previous list;
                        // pre-routing rows leave it null.
                        translationDTO.terProviderIDList = terProviderList;
                    }

                    translationDTO.orgProviderID = orgProviderID;
                    translationDTO.countryID = countryID;
                    translationDTO.smsCountryID = operatorID;
                    translationDTO.type = translationType;
                    // Saved so the next update removes keys under the right stage.
                    translationDTO.translationStage = translationStage;

                    // Status is stored, but the lookup below does not filter on it.
                    translationDTO.status = rs.getBoolean("vctStatus");
                    translationDTO.urlBlock = rs.getInt("vctUrlBlock");

                    translationDTO.otpAutoDetect = rs.getBoolean("vctOtpAutoDetect");

                   
                    // Entries are "from->to". The source side is trimmed and lowercased; the
                    // target is only trimmed. For example, " Hello -> Hi" maps "hello" to "Hi". An
                    // entry without "->" is skipped.
                    if (translationDTO.type == ContentTranslationDTO.TEXT_REPLACE) {
                        translationDTO.translationMap = new HashMap<String, String>();
                        String translationListString = rs.getString("vctTranslationList");
                        // A JSON array of strings; invalid JSON throws, and the catch ends the
                        // reload with later rows unapplied.
                        List<String> translationList = mapper.readValue(translationListString, new TypeReference<List<String>>() {
                        });

                        for (String item : translationList) {
                            String[] translation = item.split("->");
                            if (translation.length > 1)
                                translationDTO.translationMap.put(translation[0].trim().toLowerCase(), translation[1].trim());

                        }
                    } else if (translationDTO.type == ContentTranslationDTO.TEXT_FIXED) {
                        String textListString = rs.getString("vctTranslationList");
                        // The cast relies on Jackson producing an ArrayList for a List target.
                        translationDTO.textList = (ArrayList<String>) mapper.readValue(textListString, new TypeReference<List<String>>() {});
                    }

                    String templateData = rs.getString("vctTemplateList");
                    // Only non-replace types with non-blank data get compiled patterns; all others
                    // get an empty list.
                    if (translationDTO.type != ContentTranslationDTO.TEXT_REPLACE && StringUtil.isNotBlank(templateData)) {
                        translationDTO.templateList = (List) processTemplates(templateData);
                    } else {
                            translationDTO.templateList = new ArrayList<>();
                        }

                }



            }
        }catch (Exception ex) {
            // An exception stops the loop; earlier rows remain applied.
            logger.error("Error while getting all Content Translation",ex);
            logger.debug("exception for content translation: {}", translationDTO);
        }
        finally {
            // Always closes the connection, statement and result set.
            DBUtil.closeAllDbResources(con, null, rs, stmt);
        }

    }

    /**
     * Parses a JSON array of templates and turns the first {{...}} in each into a group of one '.'
     * per placeholder character, with the text around it quoted and ".*" on both ends. For example
     * "OTP {{12345}}" becomes ".*\QOTP \E(.....)\Q\E.*". Templates without a placeholder are
     * skipped, and an error returns the patterns built so far.
     */
    public synchronized Collection processTemplates(String templateData) {
        Pattern p;
        List<Pattern> compiledTemplates = new ArrayList<>();
        try {
            ObjectMapper mapper = new ObjectMapper();
            List<String> templateList = mapper.readValue(templateData, new TypeReference<List<String>>() {});
            for (String template : templateList) {
                // Captures text between "{{" and "}}" containing no '}'; only the first match is
                // used.
                Matcher m = Pattern.compile("\\{\\{([^}]+)\\}\\}").matcher(template);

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
     * Builds "countryID;operatorID;type;terProviderID" for each type in translationTypes order and
     * collects every hit, active or not. For country 1, operator 4 and provider 7 it tries
     * "1;4;2;7", "1;4;1;7" and "1;4;0;7"; pre-routing rules need terProviderID -1.
     */
    public synchronized ArrayList<ContentTranslationDTO> getTranslationByOrgCountryOperatorID(long orgProviderID, long countryID, long operatorID, long terProviderID) {
        HashMap<String, ContentTranslationDTO> translationMap = translationMapByOrg.get(orgProviderID);
        if (translationMap != null) {
            ArrayList<ContentTranslationDTO> contentTranslationDTOS = null;

            for (Integer transType : translationTypes) {
                String key = countryID+";"+operatorID + ";" + transType + ";" + terProviderID;
                ContentTranslationDTO translationDTO = translationMap.get(key);
                if (translationDTO != null) {
                        if (contentTranslationDTOS == null) {
                        contentTranslationDTOS = new ArrayList<>();
                    }
                    contentTranslationDTOS.add(translationDTO);
                }
            }
            // Null both when the org has no map and when its map has no matching key; org -1 is
            // not consulted.
            return contentTranslationDTOS;
        }

        return null;
    }

    @Override
    public String getTableName() {
        // Returns the table name used by the reload query.
        return tableName;
    }


}
