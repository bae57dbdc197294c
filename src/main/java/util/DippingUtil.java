/*
 * Reads a JSON config string and copies request settings onto a DTO: the url, the request type,
 * headers, authentication and body, and, for a RequestDTO, also replacement strings, session
 * settings and a form-encoding flag. Nothing is returned; results arrive only by mutating the DTO
 * passed in. Each optional section sits in its own try block, so a failure is logged and the
 * fields set before it stay in place. A failure outside those blocks ends in the outer catch and
 * skips every later step.
 */
package util;

import dipping.DippingDTO;

import httpUtil.RequestDTO;
import httpUtil.TerSession;

import java.util.Base64;
import java.util.HashMap;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DippingUtil {

    static Logger logger = LoggerFactory.getLogger(DippingUtil.class);

    /**
     * A null or empty config leaves the DTO untouched. The parsed root must be a JSON object,
     * otherwise the cast throws and only the outer catch runs.
     */
    public static void setsubmitAndDeliverConfig(String config, DippingDTO dippingDTO) {
        try {
            if (config != null && !config.isEmpty()) {
                JSONParser parser = new JSONParser();
                JSONObject json = (JSONObject) parser.parse(config);
           
                // A key that is absent yields null here rather than an error, so url or reqType
                // can end up null.
                dippingDTO.setUrl((String) json.get("url"));
                dippingDTO.setReqType((String) json.get("requestType"));
                JSONObject header = (JSONObject) json.get("header");
                // The map is created only when absent, so entries already on the DTO survive and
                // any key repeated in the config overwrites them.
                if (dippingDTO.headers == null) {
                    dippingDTO.headers = new HashMap<>();
                }
                    
                // Removing "auth" from the header object keeps it out of the header copy loop
                // below. When the config has no "header" object, this call throws and the body is
                // never set.
                JSONObject auth = (JSONObject) header.remove("auth");
                if (auth != null) {
                    String authType = (String)auth.get("authType");
                    // The type names match exactly and case-sensitively. A missing or unknown
                    // authType falls through to the final else branch.
                    if(authType != null && authType.equals("Basic Auth")) {
                        // Example: username "u" and password "p" join to "u:p", which encodes to
                        // "dTpw" and gives the header "Basic dTpw". A missing field joins as the
                        // text "null". getBytes uses the platform default charset.
                        String userNamePass = (String)auth.get("username") + ":" + (String)auth.get("password");
                        userNamePass = Base64.getEncoder().encodeToString(userNamePass.getBytes());  
                        dippingDTO.headers.put("Authorization", "Basic " + userNamePass);
                    }
                    else if (authType != null && authType.equals("digest")) {
                        try {
                            // Digest credentials are stored as ordinary header entries, plus the
                            // marker "digest"="yes", instead of on the DTO's username and password
                            // fields.
                            dippingDTO.headers.put("username", (String)auth.get("username"));
                            dippingDTO.headers.put("password", (String) auth.get("password"));
                            dippingDTO.headers.put("digest", "yes");
                        } catch (Exception ignored){
                            logger.error("error while parsing digest auth setup", ignored);
                        }
                    }

                    else if (authType != null && authType.equals("timestamp auth")) {
                        try {
                            String apiKey = (String)auth.get("apikey");
                            String apiSecret = (String) auth.get("apisecret");
                            // Like digest, this branch passes its key and secret as header entries
                            // next to a "timestamp auth"="yes" marker.
                            dippingDTO.headers.put("timestamp auth", "yes");
                            dippingDTO.headers.put("apikey", apiKey);
                            dippingDTO.headers.put("apisecret", apiSecret);
                        } catch (Exception ex){
                            logger.error("error while timestamp auth parser", ex);
                        }
                    }

                    else {
                        try {
                            // Here the credentials go onto the DTO itself and add no header
                            // entries.
                            dippingDTO.setUsername((String) auth.get("username"));
                            dippingDTO.setPassword((String) auth.get("password"));
                        } catch (Exception ignored) {
                            logger.error("error while parsing auth setup", ignored);
                        }
                    }
                }
                try {
                    // Every value must be a JSON string. A number or object throws mid-loop, so
                    // the keys copied before it stay and the rest are dropped, while the body
                    // below is still set.
                    Set<String> headerKeys = header.keySet();
                    for (String key : headerKeys) {
                        dippingDTO.headers.put(key, (String) header.get(key));
                    }
                } catch (Exception ex) {
                    logger.error("header pushing error", ex);
                }
                // toString turns an object or array body into its JSON text. A missing "body" key
                // throws into the outer catch.
                dippingDTO.setBody(json.get("body").toString());
            }
        } catch (Exception e) {
            // Only the exception's text is logged here, with no stack trace, unlike the second
            // overload.
            logger.error("error while parsing config " + e);
        }
    }

    /**
     * The reversed parameter order is what tells this overload apart from the DippingDTO one. It
     * repeats that one's url, header, auth and body steps, then adds the replace, session and
     * Content-Type handling.
     */
    public static void setsubmitAndDeliverConfig(RequestDTO dto, String config) {
        try {
            if (config != null && !config.isEmpty()) {
                JSONParser parser = new JSONParser();
                JSONObject json = (JSONObject) parser.parse(config);

                dto.setUrl((String) json.get("url"));
                dto.setReqType((String) json.get("requestType"));
                JSONObject header = (JSONObject) json.get("header");
                    if (dto.headers == null) {
                        dto.headers = new HashMap<>();
                    }
                    JSONObject auth = (JSONObject) header.remove("auth");
                    if (auth != null) {
                        String authType = (String)auth.get("authType");
                        if(authType != null && authType.equals("Basic Auth")) {
                            String userNamePass = (String)auth.get("username") + ":" + (String)auth.get("password");
                            userNamePass = Base64.getEncoder().encodeToString(userNamePass.getBytes());
                            dto.headers.put("Authorization", "Basic " + userNamePass);
                        }
                        else if (authType != null && authType.equals("digest")) {
                            try {
                                dto.headers.put("username", (String)auth.get("username"));
                                dto.headers.put("password", (String) auth.get("password"));
                                dto.headers.put("digest", "yes");
                            } catch (Exception ignored){
                                logger.error("error while parsing digest auth setup", ignored);
                            }
                        }

                        else if (authType != null && authType.equals("timestamp auth")) {
                            try {
                                String apiKey = (String)auth.get("apikey");
                                String apiSecret = (String) auth.get("apisecret");
                                dto.headers.put("timestamp auth", "yes");
                                dto.headers.put("apikey", apiKey);
                                dto.headers.put("apisecret", apiSecret);
                            } catch (Exception ex){
                                logger.error("error while timestamp auth parser", ex);
                            }
                        }


                        else {
                            try {
                                dto.setUsername((String) auth.get("username"));
                                dto.setPassword((String) auth.get("password"));
                            } catch (Exception ignored) {
                                logger.error("error while parsing auth setup", ignored);
                            }
                        }
                    }
                    try {
                        Set<String> headerKeys = header.keySet();
                        for (String key : headerKeys) {
                            dto.headers.put(key, (String) header.get(key));
                        }
                    } catch (Exception ex) {
                        logger.error("header pushing error", ex);
                    }
                    dto.setBody(json.get("body").toString());

                 try {
                     // The "ascii" and "unicode" keys are both required. If "ascii" is missing,
                     // the map is created but stays empty. If only "unicode" is missing, the
                     // "ascii" entry is kept.
                     JSONObject replaceType = (JSONObject) json.get("replace");
                     if(replaceType != null) {
                         if (dto.replace == null)
                             dto.replace = new HashMap<>();
                         dto.replace.put("ascii", replaceType.get("ascii").toString());
                         dto.replace.put("unicode", replaceType.get("unicode").toString());
                     }
                 } catch (Exception err){ logger.error("Ex", err);}

                     //session setting
                 try {
                     // The session object is created even when the config has no "session"
                     // section, so from here on dto.terSession is non-null.
                     if (dto.terSession == null)
                         dto.terSession = new TerSession();
                     JSONObject terSessionJson = (JSONObject) json.get("session");
                     if (terSessionJson !=  null) {
                         // Each cast must match the JSON type: resetSessionID must be a JSON
                         // boolean, and sessionTimeout must be a whole number, which json-simple
                         // parses as Long. A value such as 30.5 parses as Double, throws, and
                         // skips every session field after it.
                         dto.terSession.setResetSessionID((Boolean) terSessionJson.get("resetSessionID"));
                         dto.terSession.setCurrentSessionID((String) terSessionJson.get("currentSessionID"));
                         dto.terSession.setSessionUrl((String) terSessionJson.get("sessionUrl"));
                         dto.terSession.setRequestMethod((String)terSessionJson.get("requestMethod"));
                         dto.terSession.setSessionTimeout((Long) terSessionJson.get("sessionTimeout"));
                         dto.terSession.setFindKey((String) terSessionJson.get("findKey"));
                         dto.terSession.setResponseType((String) terSessionJson.get("responseType"));

                         try {
                             // The headers are read only after the body, so a missing
                             // "sessionBody" also skips the session headers.
                             dto.terSession.setSessionBody(terSessionJson.get("sessionBody").toString());
                             JSONObject sessionHeaders = (JSONObject) terSessionJson.get("sessionHeaders");
                             if (sessionHeaders != null) {
                                 if (dto.terSession.getSessionHeaders() == null)
                                     dto.terSession.setSessionHeaders(new HashMap<>());
                                 Set<String> sessionHeaderKeys = sessionHeaders.keySet();
                                 for(String key: sessionHeaderKeys) {
                                     dto.terSession.getSessionHeaders().put(key, (String) sessionHeaders.get(key));
                                 }
                             }
                         } catch (Exception ex) {
                             logger.error("error while parsing headers", ex);
                         }
                     }
                 }catch (Exception ex) {
                     logger.error("", ex);
                 }


                try {
                    // The key lookup is case-sensitive and the value must match exactly.
                    // "application/x-www-form-urlencoded; charset=UTF-8" sets the flag false, and
                    // a missing header leaves the flag as it was.
                    if (dto.headers != null && dto.headers.containsKey("Content-Type")) {
                        boolean isapplicationUrlEncoded = dto.headers.get("Content-Type").equals("application/x-www-form-urlencoded");
                        dto.setApplicationUrlEncoded(isapplicationUrlEncoded);
                    }
                } catch (Exception ex) {
                    logger.error("", ex);
                }
            }
        } catch (Exception e) {
            // Errors from parsing, url or body handling land here and skip the replace, session
            // and Content-Type steps.
            logger.error("error while parsing config ", e);
        }
    }

}
