/*
 * Holds one provider profile's HTTP settings and sending limits. Setting the response text parses
 * it with Jackson into a ResponseFormat, and the two setup methods fill the submit and
 * delivery-report request models from JSON. Two pairs of counter and timestamp fields keep
 * separate one-second windows: increaseSmsCount admits or rejects an incoming message, while
 * getUpdatedSleepTime blocks the sending thread. Calling setTps first gives both windows a
 * positive limit and derives the send gap and queue bound.
 */
package provider;

import com.fasterxml.jackson.databind.ObjectMapper;

import constants.GlobalConstants;

import httpUtil.RequestDTO;
import httpUtil.ResponseFormat;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import util.ReqModelDTO;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProviderHttpDTO {
	public static Logger logger = LoggerFactory.getLogger(ProviderHttpDTO.class);
	public static ObjectMapper mapper = new ObjectMapper();

	public static final int DELIVERY_QUERY = 0;
	public static final int DELIVERY_PUSH = 1;

	private long httpInfoID;
	private long profileID;
	private String apikey;
	private String secretkey;
	/**
	 * -1 marks an unset rate; setTps replaces any value of zero or below, so -1 survives only
	 * until setTps is called.
	 */
	private int tps = -1;
	private int deliveryMethod;
	private String httpResponseText;
	/**
	 * Filled by setupHTTPAPIConfig; the delivery-report model below is filled by
	 * setupHTTPDLRAPIFormat.
	 */
	public ReqModelDTO httpSubmitApiFormat = new ReqModelDTO();
	public ReqModelDTO httpDlrApiFormat = new ReqModelDTO();
	public RequestDTO submitDTO = new RequestDTO();
	public RequestDTO deliveryDTO = new RequestDTO();
	public String dynamicResponse = null;
	/**
	 * Starts at construction time, so the first window of increaseSmsCount opens when the object
	 * is created.
	 */
	public long lastSMSReceiveTime = System.currentTimeMillis();
	public String headerNameAndValues;
	/**
	 * Only set to true, never reset here, so a later response text without the infozillion format
	 * leaves it true.
	 */
	public boolean isInfoZillion = false;
	private long lastSessionModificationTime;
	private ResponseFormat responseFormat;
	private int smsCount = 0;
	private int maxAllowedCampaignQueueSize;
	private long sleepBetweenSuccessiveMessage;
	public long lastMessageSentTime = System.currentTimeMillis();
	long terSMSCount = 0;

	public String getHttpResponseText() {
		return httpResponseText;
	}

	public void setHttpResponseText(String httpResponseText) {
		this.httpResponseText = httpResponseText;
		// Keeps the raw text and its parsed form in step; empty or null text leaves the previous
		// parsed format in place.
		setResponseFormat(httpResponseText);
	}

	public ResponseFormat getResponseFormat() {
		return responseFormat;
	}

	public void setResponseFormat(String httpResponseText) {
		if (httpResponseText == null || httpResponseText.isEmpty()) {
			return ;
		}
		try {
			responseFormat = mapper.readValue(httpResponseText, ResponseFormat.class);
			// Both submit and deliver sections must exist; either one naming infozillion marks the
			// profile.
			if (responseFormat != null && responseFormat.getSubmit() != null && responseFormat.getDeliver() != null) {
				if (responseFormat.getSubmit().getFormat().equals("infozillion")
						|| responseFormat.getDeliver().getFormat().equals("infozillion")) {
					logger.debug("profile: {} is infozillion", profileID);
					isInfoZillion = true;
				}
			}
		}
		catch (Exception e) {
			logger.debug("Exceptin while parsing ResponseText of SMSProvider with id:{} and ResponseText: {}",
					getHttpInfoID(), httpResponseText);
			logger.error("Exception: ", e);
		}
	}

	/**
	 * Drops the first comma-separated field and returns the rest, so "a,b,c" gives ["b","c"],
	 * while "a" or empty input gives an empty array.
	 */
	private String[] splitAndExtractAdditional(String status) {
		if (status == null || status.isEmpty()) {
			return new String[0];
		}
		String[] parts = status.split(",");
		if (parts.length > 1) {
			String[] additional = new String[parts.length - 1];
			System.arraycopy(parts, 1, additional, 0, parts.length - 1);
			return additional;
		}
		else {
			return new String[0];
		}
	}

	
	public boolean increaseSmsCount() {
		long currentTime = System.currentTimeMillis();
		// The window is relative to its first message, not aligned to clock seconds; a gap longer
		// than MILLIS_IN_SEC starts a new window counting this message.
		if (currentTime - lastSMSReceiveTime > GlobalConstants.MILLIS_IN_SEC) {
			smsCount = 1;
			lastSMSReceiveTime = currentTime;
			return true;
		}

		// With tps 3, the first three calls in a window return true and the fourth returns false.
		if (smsCount + 1 <= tps) {
			smsCount++;
			return true;
		}

		return false;
	}

	public void setTps(int tps) {
		this.tps = tps;
		sleepBetweenSuccessiveMessage = 1;
		if (this.tps <= 0) {
			// The gap is still 1 here, so an unset or non-positive rate becomes MILLIS_IN_SEC
			// messages per second.
			this.tps = (int) (GlobalConstants.MILLIS_IN_SEC / sleepBetweenSuccessiveMessage);
		} else {
			int sleepTime = GlobalConstants.MILLIS_IN_SEC / tps;
			// Integer division: when MILLIS_IN_SEC / tps is 1 or less the gap stays at the minimum
			// of 1.
			if (sleepTime > 1)
				sleepBetweenSuccessiveMessage = sleepTime;
		}

		// Roughly ten seconds' worth of messages at the derived rate, e.g. about 40 for a tps of
		// 4.
		maxAllowedCampaignQueueSize = (int) (GlobalConstants.MILLIS_IN_SEC / sleepBetweenSuccessiveMessage * 10);
	}
	
	public String formatedTime(long nextQueryTime) {
        try {
            Instant instant = Instant.ofEpochMilli(nextQueryTime);
            // Uses the JVM default zone; on failure the method logs and returns null.
            LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
            return localDateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (Exception ex) {
            logger.error("", ex);
        }
        return null;
    }
	
	public void setupHTTPAPIConfig(String jsonString) {

        try {
            if (jsonString == null || jsonString.isEmpty()) {
                return;
            }

            JSONParser jsonParser = new JSONParser();
            // Any parse or cast failure, or a missing key that is trimmed, ends in the catch and
            // keeps setters already applied.
            JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonString);

            String reqType     = (String) jsonObject.get("reqType");
            String apikey      = (String) jsonObject.get("apikey");
            String secretkey   = (String) jsonObject.get("secretkey");
            String from        = (String) jsonObject.get("from");
            String to          = (String) jsonObject.get("to");
            String content     = (String) jsonObject.get("content");
            String hash        = (String) jsonObject.get("hash");

            httpSubmitApiFormat.setReqType(reqType.trim());
            httpSubmitApiFormat.setApiKey(apikey);
            httpSubmitApiFormat.setSecretKey(secretkey);
            httpSubmitApiFormat.setFrom(from.trim());
            httpSubmitApiFormat.setTo(to.trim());
            httpSubmitApiFormat.setContent(content.trim());
            httpSubmitApiFormat.setHash(hash.trim());

        } catch (Exception ex) {
            logger.error("error while parsing org config ", ex);
        }
    }

    public void setupHTTPDLRAPIFormat(String jsonString) {
        try {
            if (jsonString == null || jsonString.length() == 0) {
                return;
            }

            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonString);

            String apikey     = (String) jsonObject.get("apikey");
            String secretkey  = (String) jsonObject.get("secretkey");
            String messageid  = (String) jsonObject.get("messageid");

            httpDlrApiFormat.setApiKey(apikey);
            httpDlrApiFormat.setSecretKey(secretkey);
            httpDlrApiFormat.setMessageID(messageid);

        } catch (Exception ex) {
            logger.error("error while parsing org config ", ex);
        }
    }
    
    // Throttles sending to the configured tps, sleeping until the next second once the limit is reached
    public void getUpdatedSleepTime() throws InterruptedException{
		if(tps == -1) return;
		int sleepTime;
		long currentTime = System.currentTimeMillis();
		// Same window scheme as increaseSmsCount but with its own counter and timestamp.
		if(currentTime - lastMessageSentTime > GlobalConstants.MILLIS_IN_SEC){
			terSMSCount = 1;
			lastMessageSentTime = currentTime;
			return;
		}else if (terSMSCount + 1 <= tps) {
			terSMSCount++;
			return;
		}else {
			// Remainder to the next whole multiple of MILLIS_IN_SEC on the epoch clock, not to the
			// end of the current window.
			sleepTime = (int) (GlobalConstants.MILLIS_IN_SEC - (currentTime % GlobalConstants.MILLIS_IN_SEC));
		}	
		Thread.sleep(sleepTime);
		lastMessageSentTime = System.currentTimeMillis();
		// After waking, the message about to go out is the first of a new window.
		terSMSCount = 1;
	}
}
