/*
 * Holds the settings and running state of a session request that a RequestDTO can carry in its
 * terSession field: a reset flag, the current session ID, the URL, method, body and timeout of the
 * request, a find key, a response type, and two header maps. Lombok supplies a no-argument
 * constructor that keeps the field defaults below and an all-arguments constructor that takes
 * every field in declaration order. Values change only through the setters or the two public map
 * fields, and equality covers all ten fields.
 */
package httpUtil;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-arguments constructor overwrites every field, so the initial values below, such as a
 * false resetSessionID and a GET requestMethod, apply only to objects made with the no-argument
 * constructor.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class TerSession {
    /**
     * resetSessionID Whether the session Id is to be reset back to null by the transport.
     * currentSessionID The value of the current session ID for the transport.
     * sessionUrl The url on which a session request is made.
     * requestMethod The type of session Request.
     * sessionTimeout The timeout of the session.
     * findKey The JSON key to be found in the response of the session request.
     * responseType The response Type for session request
     * sessionHeaders The headers for session request if needed.
     * originalHeaders The original headers of the request if needed.
     */
    private boolean resetSessionID = false;
    /**
     * currentSessionID is part of equals and hashCode, so storing a new ID changes the hash, and
     * an instance already placed in a hash-based collection will no longer be found there.
     */
    private String currentSessionID = null;
    private String sessionUrl = null;
    /**
     * Starts as GET for the no-argument constructor; nothing here checks that a later value names
     * a real HTTP method.
     */
    private String requestMethod = "GET";
    private String sessionBody = null;
    /**
     * A primitive long, so it is 0 until set and has no null state.
     */
    private long sessionTimeout;
    private String findKey = null;
    private String responseType;
    /**
     * Both header maps are public, so callers can replace them without the setters, and the
     * getters return these same map objects rather than copies.
     */
    public Map<String, String> sessionHeaders = null;
    public Map<String, String> originalHeaders = null;

    public boolean isResetSessionID() {
        return resetSessionID;
    }

    public String getCurrentSessionID() {
        return currentSessionID;
    }

    public String getSessionUrl() {
        return sessionUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public String getSessionBody() {
        return sessionBody;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public String getFindKey() {
        return findKey;
    }

    public String getResponseType() {
        return responseType;
    }

    public Map<String, String> getSessionHeaders() {
        return sessionHeaders;
    }

    public Map<String, String> getOriginalHeaders() {
        return originalHeaders;
    }

    public void setResetSessionID(boolean resetSessionID) {
        this.resetSessionID = resetSessionID;
    }

    public void setCurrentSessionID(String currentSessionID) {
        this.currentSessionID = currentSessionID;
    }

    public void setSessionUrl(String sessionUrl) {
        this.sessionUrl = sessionUrl;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public void setSessionBody(String sessionBody) {
        this.sessionBody = sessionBody;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setFindKey(String findKey) {
        this.findKey = findKey;
    }

    public void setResponseType(String responseType) {
        this.responseType = responseType;
    }

    public void setSessionHeaders(Map<String, String> sessionHeaders) {
        this.sessionHeaders = sessionHeaders;
    }

    public void setOriginalHeaders(Map<String, String> originalHeaders) {
        this.originalHeaders = originalHeaders;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this)
            return true;
        if (!(o instanceof TerSession))
            return false;
        final TerSession other = (TerSession) o;
        if (!other.canEqual(this))
            return false;
        // The two primitive fields are compared first, by value, before any object field is read.
        if (this.isResetSessionID() != other.isResetSessionID())
            return false;
        if (this.getSessionTimeout() != other.getSessionTimeout())
            return false;
        final Object this$currentSessionID = this.getCurrentSessionID();
        final Object other$currentSessionID = other.getCurrentSessionID();
        if (this$currentSessionID == null ? other$currentSessionID != null
                : !this$currentSessionID.equals(other$currentSessionID))
            return false;
        final Object this$sessionUrl = this.getSessionUrl();
        final Object other$sessionUrl = other.getSessionUrl();
        if (this$sessionUrl == null ? other$sessionUrl != null : !this$sessionUrl.equals(other$sessionUrl))
            return false;
        final Object this$requestMethod = this.getRequestMethod();
        final Object other$requestMethod = other.getRequestMethod();
        if (this$requestMethod == null ? other$requestMethod != null : !this$requestMethod.equals(other$requestMethod))
            return false;
        final Object this$sessionBody = this.getSessionBody();
        final Object other$sessionBody = other.getSessionBody();
        if (this$sessionBody == null ? other$sessionBody != null : !this$sessionBody.equals(other$sessionBody))
            return false;
        final Object this$findKey = this.getFindKey();
        final Object other$findKey = other.getFindKey();
        if (this$findKey == null ? other$findKey != null : !this$findKey.equals(other$findKey))
            return false;
        final Object this$responseType = this.getResponseType();
        final Object other$responseType = other.getResponseType();
        if (this$responseType == null ? other$responseType != null : !this$responseType.equals(other$responseType))
            return false;
        final Object this$sessionHeaders = this.getSessionHeaders();
        final Object other$sessionHeaders = other.getSessionHeaders();
        // Map fields match when they hold the same key-value pairs under the Map equals contract,
        // whatever the map class or insertion order.
        if (this$sessionHeaders == null ? other$sessionHeaders != null
                : !this$sessionHeaders.equals(other$sessionHeaders))
            return false;
        final Object this$originalHeaders = this.getOriginalHeaders();
        final Object other$originalHeaders = other.getOriginalHeaders();
        if (this$originalHeaders == null ? other$originalHeaders != null
                : !this$originalHeaders.equals(other$originalHeaders))
            return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TerSession;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // A boolean adds 79 when true and 97 when false.
        result = result * PRIME + (this.isResetSessionID() ? 79 : 97);
        final long $sessionTimeout = this.getSessionTimeout();
        // The long timeout is folded into an int by XOR-ing its upper 32 bits into its lower ones;
        // for example, 5000 has no upper bits and adds 5000, so with a false reset flag the
        // running value is 1*59+97=156 and then 156*59+5000=14204.
        result = result * PRIME + (int) ($sessionTimeout >>> 32 ^ $sessionTimeout);
        final Object $currentSessionID = this.getCurrentSessionID();
        result = result * PRIME + ($currentSessionID == null ? 43 : $currentSessionID.hashCode());
        final Object $sessionUrl = this.getSessionUrl();
        result = result * PRIME + ($sessionUrl == null ? 43 : $sessionUrl.hashCode());
        final Object $requestMethod = this.getRequestMethod();
        result = result * PRIME + ($requestMethod == null ? 43 : $requestMethod.hashCode());
        final Object $sessionBody = this.getSessionBody();
        result = result * PRIME + ($sessionBody == null ? 43 : $sessionBody.hashCode());
        final Object $findKey = this.getFindKey();
        result = result * PRIME + ($findKey == null ? 43 : $findKey.hashCode());
        final Object $responseType = this.getResponseType();
        result = result * PRIME + ($responseType == null ? 43 : $responseType.hashCode());
        final Object $sessionHeaders = this.getSessionHeaders();
        // A map's hash is the sum of its entries' hashes, so entry order never changes this term.
        result = result * PRIME + ($sessionHeaders == null ? 43 : $sessionHeaders.hashCode());
        final Object $originalHeaders = this.getOriginalHeaders();
        result = result * PRIME + ($originalHeaders == null ? 43 : $originalHeaders.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Every field is printed, including currentSessionID, the body and both header maps in
        // full.
        return "TerSession(resetSessionID=" + this.isResetSessionID() + ", currentSessionID="
                + this.getCurrentSessionID()
                + ", sessionUrl=" + this.getSessionUrl() + ", requestMethod=" + this.getRequestMethod()
                + ", sessionBody="
                + this.getSessionBody() + ", sessionTimeout=" + this.getSessionTimeout() + ", findKey="
                + this.getFindKey()
                + ", responseType=" + this.getResponseType() + ", sessionHeaders=" + this.getSessionHeaders()
                + ", originalHeaders="
                + this.getOriginalHeaders() + ")";
    }

}
