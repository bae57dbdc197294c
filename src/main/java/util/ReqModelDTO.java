/*
 * Holds the fields of a single outbound message request: credentials, sender, recipient, content,
 * hash, provider and profile IDs, message and transaction identifiers, buffers and an optional
 * ProviderHttpDTO. It has no logic beyond plain getters and setters. The field initializer
 * defaults apply only through the no-argument constructor, because the full constructor overwrites
 * every field.
 */
package util;

import provider.ProviderHttpDTO;

public class ReqModelDTO {

    private String reqType;
    private String apiKey;
    private String secretKey;
    private String from;
    private String to;
    private String content;
    private String hash;
    /**
     * This default, "queryURL", survives only with the no-argument constructor and no later
     * setQueryUrl call.
     */
    private String queryUrl = "queryURL";
    private long reqProviderID;
    private long reqProfileID;
    private String messageID;
    /**
     * The defaults of 2 for trafficType and 1 for transaction_type apply only when the object is
     * built empty. The full constructor always replaces them.
     */
    private int trafficType = 2;
    private int transaction_type = 1;
    private String rn_code = null;
    private String clienttransid = null;
    private String jsonBuff;
    private String bulkContent = null;
    /**
     * Without a private modifier, this field can also be read and written directly by classes in
     * the util package, bypassing its accessors.
     */
    ProviderHttpDTO httpDTO = null;
    private boolean isInfozillion = false;
    private int status;
    private int smsSender = 0;

    /**
     * Takes all 21 fields by position, in their declared order. Many neighbouring parameters are
     * Strings, so swapping two of them, such as from and to, still compiles and silently stores
     * the wrong values.
     */
    public ReqModelDTO(String reqType, String apiKey, String secretKey, String from, String to, String content, String hash,
                       String queryUrl, long reqProviderID, long reqProfileID, String messageID, int trafficType, int transaction_type,
                       String rn_code, String clienttransid, String jsonBuff, String bulkContent, ProviderHttpDTO httpDTO,
                       boolean isInfozillion, int status, int smsSender) {
        this.reqType = reqType;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.from = from;
        this.to = to;
        this.content = content;
        this.hash = hash;
        this.queryUrl = queryUrl;
        this.reqProviderID = reqProviderID;
        this.reqProfileID = reqProfileID;
        this.messageID = messageID;
        this.trafficType = trafficType;
        this.transaction_type = transaction_type;
        this.rn_code = rn_code;
        this.clienttransid = clienttransid;
        this.jsonBuff = jsonBuff;
        this.bulkContent = bulkContent;
        this.httpDTO = httpDTO;
        this.isInfozillion = isInfozillion;
        this.status = status;
        this.smsSender = smsSender;
    }

    /**
     * Leaves queryUrl, trafficType and transaction_type at their initializer values, with every
     * other String and httpDTO null and the numbers zero.
     */
    public ReqModelDTO() {}

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setQueryUrl(String queryUrl) {
        this.queryUrl = queryUrl;
    }

    public void setReqProviderID(long reqProviderID) {
        this.reqProviderID = reqProviderID;
    }

    public void setReqProfileID(long reqProfileID) {
        this.reqProfileID = reqProfileID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public void setTrafficType(int trafficType) {
        this.trafficType = trafficType;
    }

    public void setTransaction_type(int transaction_type) {
        this.transaction_type = transaction_type;
    }

    public void setRn_code(String rn_code) {
        this.rn_code = rn_code;
    }

    public void setClienttransid(String clienttransid) {
        this.clienttransid = clienttransid;
    }

    public void setJsonBuff(String jsonBuff) {
        this.jsonBuff = jsonBuff;
    }

    public void setBulkContent(String bulkContent) {
        this.bulkContent = bulkContent;
    }

    public void setHttpDTO(ProviderHttpDTO httpDTO) {
        this.httpDTO = httpDTO;
    }

    /**
     * With an is-getter and this setter, bean tools see the property under the name "infozillion"
     * rather than "isInfozillion".
     */
    public void setInfozillion(boolean infozillion) {
        isInfozillion = infozillion;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSmsSender(int smsSender) {
        this.smsSender = smsSender;
    }

    public String getReqType() {
        return reqType;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getContent() {
        return content;
    }

    public String getHash() {
        return hash;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public long getReqProviderID() {
        return reqProviderID;
    }

    public long getReqProfileID() {
        return reqProfileID;
    }

    public String getMessageID() {
        return messageID;
    }

    public int getTrafficType() {
        return trafficType;
    }

    public int getTransaction_type() {
        return transaction_type;
    }

    public String getRn_code() {
        return rn_code;
    }

    public String getClienttransid() {
        return clienttransid;
    }

    public String getJsonBuff() {
        return jsonBuff;
    }

    public String getBulkContent() {
        return bulkContent;
    }

    public ProviderHttpDTO getHttpDTO() {
        return httpDTO;
    }

    public boolean isInfozillion() {
        return isInfozillion;
    }

    public int getStatus() {
        return status;
    }

    public int getSmsSender() {
        return smsSender;
    }
}
