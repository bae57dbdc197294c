/*
 * Keeps an in-memory cache of HTTP provider settings read from the smsProviderHTTPInfo table. The
 * settings are indexed by row ID, by profile ID, by API key and by the combined "apikey;secretkey"
 * text. A lazily created singleton registers itself with RepositoryManager, which calls reload
 * either for every row or only for rows modified since RepositoryManager.lastModifyTime. Each row
 * creates a DTO, updates an existing one in place with its keys re-indexed, or removes it when the
 * ID is negative. The submit and delivery JSON columns are parsed into the DTO's two RequestDTOs.
 * Reload and all lookups share the instance lock.
 */
package provider;

import com.reve.db.manager.DatabaseManager;
import com.reve.db.repo.Repository;
import com.reve.db.repo.RepositoryManager;

import constants.GlobalConstants;

import httpUtil.RequestDTO;
import httpUtil.TerSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.DBUtil;

public class ProviderHttpRepository implements Repository {

	static Logger logger = LoggerFactory.getLogger(ProviderHttpRepository.class);

	/**
	 * Volatile so that an instance written under the class lock in createProviderHttpRepository is
	 * seen by the unlocked null check in getInstance.
	 */
	static volatile ProviderHttpRepository instance = null;
	String tableName = "smsProviderHTTPInfo";

	HashMap<Long, ProviderHttpDTO> httpInfoIDToDTOMap = null;
	/**
	 * Keys are the API key and the secret joined by ";", e.g. "abc;xyz"; a null secret gives
	 * "abc;null".
	 */
	HashMap<String, ProviderHttpDTO> apiKeyToOrgProviderHttpMap = null;
	HashMap<String, ProviderHttpDTO> apikeyToDTOMap = null;
	HashMap<Long, ProviderHttpDTO> httpInfoDTOByProfileID = null;
	Map<Long, ProviderHttpDTO> httpProfileToProviderHttpDTO = null;


	private ProviderHttpRepository() {
		httpInfoIDToDTOMap = new HashMap<Long, ProviderHttpDTO>();
		apiKeyToOrgProviderHttpMap = new HashMap<String, ProviderHttpDTO>();
		httpInfoDTOByProfileID = new HashMap<Long, ProviderHttpDTO>();
		httpProfileToProviderHttpDTO = new HashMap<Long, ProviderHttpDTO>();
		apikeyToDTOMap = new HashMap<String, ProviderHttpDTO>();
		RepositoryManager.getInstance().addRepository(this);
	}

	/**
	 * Checks without a lock first, then createProviderHttpRepository checks again under the class
	 * lock, so only one instance is built and added to RepositoryManager.
	 */
	public static ProviderHttpRepository getInstance() {
		if (instance == null) {
			createProviderHttpRepository();
		}
		return instance;
	}
	private synchronized static void createProviderHttpRepository() {
		if (instance == null) {
			instance = new ProviderHttpRepository();
		}
	}

	/**
	 * A full reload reads rows with hiID>0. A partial reload reads every row touched since
	 * lastModifyTime, including rows with negative IDs that mark deletions. An exception is logged
	 * and ends the loop, and rows already applied stay in the maps. The method is synchronized, so
	 * lookups never see the maps halfway through a row.
	 */
	@Override
	public synchronized void reload(boolean reloadAll) {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Statement stmt = null;
		try {
			con = DatabaseManager.getInstance().getConnection();
			stmt = con.createStatement();
			String sql = "select hiID," +
					"hiProfileID," +
					"hiAPIKey," +
					"hiSecretKey," +
					"hiTPS," +
					"hiSubmitConf," +
					"hiDeliveryConf," +
					"hiDeliveryQueryType," +
					"hiSubmitResponseText," +
					"hiDeliveryResponseText," +
					"hiSubmitApiFormat," +
					"hiDlrApiFormat from " + tableName;
			if (reloadAll) {
				sql += " where hiID>0";
			} else {
				sql += " where hiLastModificationTime>=" + RepositoryManager.lastModifyTime;
			}
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				long httpInfoID = rs.getLong(1);
				long profileID = rs.getLong(2);
				String apikey = rs.getString(3);
				String secretKey = rs.getString(4);
				// A negative ID marks a deleted row whose live entry sits under the positive
				// value, e.g. hiID -42 removes entry 42 and its profile and key entries.
				boolean isDeleted = httpInfoID < 0;
				ProviderHttpDTO dto = httpInfoIDToDTOMap.get(httpInfoID);
				if (dto == null) {
					if (isDeleted) {
						removeDeletedDTO(-httpInfoID);
						continue;
					}
					dto = createNewDTOAndStore(httpInfoID, profileID, apikey, secretKey);
				} else {
					if (isDeleted) {
						removeDeletedDTO(httpInfoID);
						continue;
					}
					// Runs before setApikey and setSecretkey below, because it compares the row
					// against the DTO's old key and secret to find the stale map keys.
					updateApiKeyMappingsIfNeeded(apikey, dto, secretKey);
					// A changed profile ID moves the entry to its new key.
					httpInfoDTOByProfileID.remove(dto.getProfileID(), dto);
					// put replaces any other DTO already under the new profile ID; the
					// two-argument remove above drops the old profile key only while it still
					// points to this DTO.
					httpInfoDTOByProfileID.put(profileID, dto);
				}
				// In both branches these setters run after the indexing step, so the DTO holds the
				// same values its map keys were built from.
				dto.setHttpInfoID(httpInfoID);
				dto.setProfileID(profileID);
				dto.setApikey(apikey);
				dto.setSecretkey(secretKey);
				// Columns 5 to 12 are read in SELECT order through col++; a column added to the
				// query needs its read at the matching position here.
				int col = 5;
				dto.setTps(rs.getInt(col++));
				setsubmitAndDeliverConfig(dto.submitDTO, rs.getString(col++),"submit",dto);
				setsubmitAndDeliverConfig(dto.deliveryDTO, rs.getString(col++),"deliver", dto);
				dto.setDeliveryMethod(rs.getInt(col++));
				String submitRespText = rs.getString(col++);
				String deliveryRespText = rs.getString(col++);
				// The texts are inserted without quoting. Submit text {"s":0} with a null delivery
				// text gives {"submit":{"s":0},"deliver":null}.
				dto.setHttpResponseText(createMergedRespText(submitRespText, deliveryRespText));
				dto.setupHTTPAPIConfig(rs.getString(col++));
				dto.setupHTTPDLRAPIFormat(rs.getString(col++));
			}
		} catch (Exception ee) {
			logger.error("Exception at loading SMS provider Repository:", ee);
		} finally {
			DBUtil.closeAllDbResources(con, ps, rs, stmt);
		}
	}

	/**
	 * Re-indexes when the key or the secret changed: the old key's entries leave, and a non-null
	 * new key is indexed, so a key added to a row or cleared from it is followed too.
	 */
	private void updateApiKeyMappingsIfNeeded(String apikey, ProviderHttpDTO dto, String secretKey) {
		if (!Objects.equals(dto.getApikey(), apikey) || !Objects.equals(dto.getSecretkey(), secretKey)) {
			if (dto.getApikey() != null) {
				apiKeyToOrgProviderHttpMap.remove(dto.getApikey() + ";" + dto.getSecretkey());
				apikeyToDTOMap.remove(dto.getApikey());
			}
			if (apikey != null) {
				apiKeyToOrgProviderHttpMap.put(apikey + ";" + secretKey, dto);
				apikeyToDTOMap.put(apikey, dto);
			}
		}
	}

	/**
	 * The DTO is stored in the ID and profile maps while still empty; reload fills its fields
	 * right after. It enters the key maps only when the key is non-null.
	 */
	private ProviderHttpDTO createNewDTOAndStore(long httpInfoID, long profileID, String apikey, String secretKey) {
		ProviderHttpDTO dto = new ProviderHttpDTO();
		httpInfoIDToDTOMap.put(httpInfoID, dto);
		httpInfoDTOByProfileID.put(profileID, dto);
		if (apikey != null) {
			apiKeyToOrgProviderHttpMap.put(apikey + ";" + secretKey, dto);
			apikeyToDTOMap.put(apikey, dto);
		}
		return dto;
	}

	/**
	 * Index keys are rebuilt from the values stored on the DTO. The profile entry is removed by
	 * key alone, whichever DTO it holds.
	 */
	private void removeDeletedDTO(long httpInfoID) {
		ProviderHttpDTO dto = httpInfoIDToDTOMap.remove(httpInfoID);
		if (dto != null) {
			apiKeyToOrgProviderHttpMap.remove(dto.getApikey() + ";" + dto.getSecretkey());
			httpInfoDTOByProfileID.remove(dto.getProfileID());
			apikeyToDTOMap.remove(dto.getApikey());
		}
	}

	private synchronized String createMergedRespText(String submitRespText, String deliveryRespText) {
		return  "{\"submit\":" + submitRespText + ",\"deliver\":" + deliveryRespText + "}";
	}

	/**
	 * Fills a RequestDTO from one JSON config: url, requestType, header with an optional auth
	 * object, body, replace, session and bodyType. A null or empty config leaves the DTO
	 * unchanged. A parse error, or a missing "header" or "body", stops parsing there with a log
	 * entry. The inner try blocks keep a bad replace, session, Content-Type or bodyType section
	 * from stopping the later ones.
	 */
	@SuppressWarnings("unchecked")
	private synchronized void setsubmitAndDeliverConfig(RequestDTO dto,String config, String configType, ProviderHttpDTO httpDTO) {
		try {
			if (config != null && !config.isEmpty()) {
				JSONParser parser = new JSONParser();
				JSONObject json = (JSONObject) parser.parse(config);
				dto.setUrl((String) json.get("url"));
				dto.setReqType((String) json.get("requestType"));
				JSONObject header = (JSONObject) json.get("header");
				// A fresh map, so headers and auth taken out of the config are not sent any more.
				dto.headers = new HashMap<String, String>();

				// auth is removed from the header object so that the copy loop below does not add
				// it as a plain header.
				JSONObject auth = (JSONObject) header.remove("auth");
				if (auth != null) {
					String authType = (String) auth.get("authType");
					// Joins username:password and Base64-encodes it with the platform's default
					// charset, e.g. "u:p" becomes "Basic dTpw".
					if (authType != null && authType.equals("Basic Auth")) {
						String userNamePass = (String) auth.get("username") + ":" + (String) auth.get("password");
						userNamePass = Base64.getEncoder().encodeToString(userNamePass.getBytes());
						dto.headers.put("Authorization", "Basic " + userNamePass);
					} else if (authType != null && authType.equals("digest")) {
						try {
							dto.headers.put("username", (String) auth.get("username"));
							dto.headers.put("password", (String) auth.get("password"));
							dto.headers.put("digest", "yes");
						} catch (Exception ee) {
							logger.error("error while parsing digest auth setup", ee);
						}
					} else if (authType != null && authType.equals("timestamp auth")) {
						try {
							String apiKey = (String) auth.get("apikey");
							String apiSecret = (String) auth.get("apisecret");
							dto.headers.put("timestamp auth", "yes");
							dto.headers.put("apikey", apiKey);
							dto.headers.put("apisecret",apiSecret);
						} catch (Exception ex) {
							logger.error("error while timestamp auth parser", ex);
						}
					}else if(authType != null && authType.equals(GlobalConstants.OAuth2)) {
						try {
							dto.headers.put("username", (String) auth.get("username"));
							dto.headers.put("password", (String) auth.get("password"));
							dto.headers.put(GlobalConstants.OAuth2, "yes");
						}catch(Exception ee) {
							logger.error("error while parsing digest auth setup", ee);
						}
					}
					else {
						try {
							dto.setUsername((String) auth.get("username"));
							dto.setPassword((String) auth.get("password"));
						} catch (Exception e) {
							logger.error("error while parsing auth setup", e);
							}
					}
				}
				try {
					Set<String> headerKeys = header.keySet();
					for (String key : headerKeys) {
						// Each value is cast to String, so a non-string value throws, and the
						// error is logged after part of the headers has been copied.
						dto.headers.put(key, (String) header.get(key));
					}
				} catch (Exception ex) {
					logger.error("header pushing error", ex);
				}

				// The snapshot is replaced only when headers is non-empty; an empty header object
				// leaves the snapshot from an earlier reload as it was.
				if(dto.headers!=null && !dto.headers.isEmpty()) {
					if(dto.getOriginalHeaders()==null) dto.setOriginalHeaders(new HashMap<String, String>());
					dto.getOriginalHeaders().clear();
					dto.getOriginalHeaders().putAll(dto.headers);
				}

				// The body is kept as JSON text. A missing body throws here and skips all later
				// sections.
				dto.setBody(json.get("body").toString());

				try{
					JSONObject replaceType = (JSONObject) json.get("replace");
					if(replaceType != null){
						// The replace map is reused across reloads, and both "ascii" and "unicode"
						// are required; a missing one throws and is logged.
						if(dto.replace == null) dto.replace = new HashMap<String,String>();
						dto.replace.put("ascii", replaceType.get("ascii").toString());
						dto.replace.put("unicode", replaceType.get("unicode").toString());
					}
				}catch(Exception err){
					logger.error("Ex", err);
				}

				try{
					// A TerSession is created even when the config has no "session" object.
					if(dto.terSession == null) dto.terSession = new TerSession();
					JSONObject terSessionJson = (JSONObject) json.get("session");

					if(terSessionJson != null){
						// resetSessionID must be a JSON boolean and sessionTimeout a whole number,
						// which json-simple returns as Long. Any other type throws and skips the
						// remaining session fields.
						dto.terSession.setResetSessionID((Boolean)terSessionJson.get("resetSessionID"));
						dto.terSession.setCurrentSessionID((String)terSessionJson.get("currentSessionID"));
						dto.terSession.setSessionUrl((String)terSessionJson.get("sessionUrl"));
						dto.terSession.setRequestMethod((String)terSessionJson.get("requestMethod"));
						dto.terSession.setSessionTimeout((Long)terSessionJson.get("sessionTimeout"));
						dto.terSession.setFindKey((String)terSessionJson.get("findKey"));
						dto.terSession.setResponseType((String)terSessionJson.get("responseType"));

						try {
							dto.terSession.setSessionBody(terSessionJson.get("sessionBody").toString());

							JSONObject sessionHeaders = (JSONObject) terSessionJson.get("sessionHeaders");
							if (sessionHeaders != null) {
								// The session header map is reused and merged into, so keys from
								// earlier reloads stay unless they are overwritten.
								if(dto.terSession.getSessionHeaders()==null){
									dto.terSession.setSessionHeaders(new HashMap<String,String>());
								}
								Set<String> sessionHeaderKeys = sessionHeaders.keySet();
								for (String key : sessionHeaderKeys) {
									dto.terSession.getSessionHeaders().put(key, (String) sessionHeaders.get(key));
								}
							}
							try{
								// The copy is taken before the REPLACE_SESSIONID substitution
								// below, so the original headers keep the placeholder.
								if(dto.terSession.getSessionHeaders()!=null){
									if(dto.terSession.getOriginalHeaders()==null) dto.terSession.setOriginalHeaders(new HashMap<String, String>());
									dto.terSession.getOriginalHeaders().clear();
									dto.terSession.getOriginalHeaders().putAll(dto.terSession.getSessionHeaders());
								}
							}catch(Exception ex){
								logger.error(" parsing headers",ex);
							}
							if(dto.terSession.getSessionHeaders() != null){
								for(Map.Entry<String, String> entry: dto.terSession.getSessionHeaders().entrySet()){
									String currentValue = entry.getValue();
									// e.g. "Bearer REPLACE_SESSIONID" with session ID "s1" becomes
									// "Bearer s1". A put on an existing key only swaps the value,
									// so the iteration continues.
									if(currentValue.indexOf("REPLACE_SESSIONID")>=0){
										currentValue = currentValue.replace("REPLACE_SESSIONID", dto.terSession.getCurrentSessionID());
										dto.terSession.getSessionHeaders().put(entry.getKey(), currentValue);
									}
								}
							}
						} catch (Exception ex) {
							logger.error("error while parsing headers",ex);
						}
					}
				}catch(Exception ex){
					logger.error("",ex);
				}


				try{
					// Exact, case-sensitive match, so "application/x-www-form-urlencoded;
					// charset=UTF-8" sets false.
					if(dto.headers!=null && dto.headers.containsKey("Content-Type")){
						boolean isapplicationUrlEncoded = dto.headers.get("Content-Type").equals("application/x-www-form-urlencoded");
						dto.setApplicationUrlEncoded(isapplicationUrlEncoded);
					}
				}catch(Exception ex){
					logger.error("",ex);
				}

				try{
					dto.setBodyType((String) json.get("bodyType"));
					// Sets the flag on the owning ProviderHttpDTO. Nothing in this method sets it
					// back to false.
					if(dto.getBodyType()!=null && dto.getBodyType().equals("infozillion")){
						httpDTO.setInfoZillion(true);
					}
				}catch(Exception ex){
					logger.error("",ex);
				}


			}
		} catch (Exception e) {
			logger.error("error while parsing config ", e);
		}
	}


	/**
	 * Synchronized so that a lookup waits for a reload in progress.
	 */
	public synchronized ProviderHttpDTO getSMSProviderHttpDTOByID(long httpInfoID) {
		return httpInfoIDToDTOMap.get(httpInfoID);
	}

	/**
	 * The argument must be in the joined "apikey;secretkey" form.
	 */
	public synchronized ProviderHttpDTO getSMSProviderHttpDTOUsingApiKeyAndSecretKey(String apikeyAndsecretkey) {
		return apiKeyToOrgProviderHttpMap.get(apikeyAndsecretkey);
	}

	public synchronized ProviderHttpDTO getSMSProviderHttpDTOUsingApiKey(String apikey) {
		return apikeyToDTOMap.get(apikey);
	}

	public synchronized ProviderHttpDTO getInfoDTOUsingProfileID(long profileID){
		return httpInfoDTOByProfileID.get(profileID);
	}

	/**
	 * Returns the internal map itself, so later reloads show through it after the lock is
	 * released.
	 */
	public synchronized HashMap<Long, ProviderHttpDTO> getProviderHTTPDTOMap() {
		return httpInfoIDToDTOMap;
	}

	@Override
	public String getTableName() {
		return tableName;
	}
}
