package httpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Carries everything needed to send one request. The constructor and setters store the caller's
 * maps and session by reference, so later changes made through either side are visible to both.
 */
public class RequestDTO {

	/**
	 * url The URL to which the request is sent.
	 * reqType The connection type, PUT/GET/DELETE/POST
	 * headers The headers attached to the connection
	 * originalHeaders The original headers defined on the transport instance.
	 * body The actual message which needs to be sent
	 * bodyMap The values of the payload in Map<K,V> form.
	 * replace The strings which need to be replaced in the data
	 * username The username of the server when authorization is to be done
	 * password The password for the same when authentication is to be done
	 * isApplicationUrlEncoded Whether the body is of type application/x-www-form-urlencoded.
	 */
	private String url;
	private String reqType;
	/**
	 * Declared as HashMap rather than Map, so callers must pass a HashMap to the constructor or
	 * setHeaders.
	 */
	public HashMap<String, String> headers = null;
	public Map<String, String> originalHeaders = null;
	private String body;
	public Map<String, String> bodyMap = null;
	public Map<String, String> replace = null;
	private String username;
	private String password;
	private boolean isApplicationUrlEncoded = false;
	private String bodyType = "";
	public TerSession terSession = null;

	@Override
	public String toString() {
		JSONObject js = new JSONObject();
		js.put("url", url);
		js.put("reqType", reqType);
		// The "header" key is left out entirely when headers is null.
		if (headers != null) {
			JSONObject hea = new JSONObject();
			for (Map.Entry<String,String> entry : headers.entrySet()) {
				hea.put(entry.getKey(), entry.getValue());
			}
			// Stored as a JSON string, not a nested object, so in the output it appears as an
			// escaped string value.
			js.put("header", hea.toString());
		}
		js.put("body", body);
		return js.toString();
	}

	/**
	 * Arguments are stored as given. Null maps are not replaced with empty ones.
	 */
	public RequestDTO(String url, String reqType, HashMap<String, String> headers, Map<String, String> originalHeaders, String body, Map<String, String> bodyMap, Map<String, String> replace, String username, String password, boolean isApplicationUrlEncoded, String bodyType, TerSession terSession) {
		this.url = url;
		this.reqType = reqType;
		this.headers = headers;
		this.originalHeaders = originalHeaders;
		this.body = body;
		this.bodyMap = bodyMap;
		this.replace = replace;
		this.username = username;
		this.password = password;
		this.isApplicationUrlEncoded = isApplicationUrlEncoded;
		this.bodyType = bodyType;
		this.terSession = terSession;
	}
	
	public RequestDTO(){}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setReqType(String reqType) {
		this.reqType = reqType;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public void setOriginalHeaders(Map<String, String> originalHeaders) {
		this.originalHeaders = originalHeaders;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setBodyMap(Map<String, String> bodyMap) {
		this.bodyMap = bodyMap;
	}

	public void setReplace(Map<String, String> replace) {
		this.replace = replace;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setApplicationUrlEncoded(boolean isApplicationUrlEncoded) {
		this.isApplicationUrlEncoded = isApplicationUrlEncoded;
	}

	public void setBodyType(String bodyType) {
		this.bodyType = bodyType;
	}

	public void setTerSession(TerSession terSession) {
		this.terSession = terSession;
	}

	public String getUrl() {
		return url;
	}

	public String getReqType() {
		return reqType;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public Map<String, String> getOriginalHeaders() {
		return originalHeaders;
	}

	public String getBody() {
		return body;
	}

	public Map<String, String> getBodyMap() {
		return bodyMap;
	}

	public Map<String, String> getReplace() {
		return replace;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public boolean isApplicationUrlEncoded() {
		return isApplicationUrlEncoded;
	}

	public String getBodyType() {
		return bodyType;
	}

	public TerSession getTerSession() {
		return terSession;
	}
}
