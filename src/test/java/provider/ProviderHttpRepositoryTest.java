/*
 * Tests the cache of HTTP gateway settings. Each row is indexed by info ID, API key, API key
 * joined to secret key by a semicolon, and profile ID. Its JSON columns are parsed into request,
 * response-format and API-format objects. Setup writes seven rows covering a full submit config,
 * each kind of auth, null configs, and API keys that are missing or later cleared. Two incremental
 * tests then rewrite rows 5002, 5003 and 5005 to 5007 in the shared cache. The last test checks
 * the per-DTO throttle and time formatting with no database rows.
 */
package provider;

import static org.junit.jupiter.api.Assertions.*;

import httpUtil.RequestDTO;
import httpUtil.ResponseFormat;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testutil.Db;

/** HTTP settings. IDs 5000-5099. */
class ProviderHttpRepositoryTest {

    /**
     * A full submit config: an auth object inside header, a form content type, a replace map, and
     * a session block whose headers carry the REPLACE_SESSIONID placeholder that currentSessionID
     * fills.
     */
    static final String SUBMIT = """
            {"url":"http://gw.test/send","requestType":"POST",
             "header":{"auth":{"authType":"Basic Auth","username":"u","password":"p"},
                       "Content-Type":"application/x-www-form-urlencoded","X-Key":"k"},
             "body":"to=REPLACE_NUMBER","replace":{"ascii":"0","unicode":"8"},
             "session":{"resetSessionID":true,"currentSessionID":"S1","sessionUrl":"http://gw.test/login",
                        "requestMethod":"POST","sessionTimeout":60,"findKey":"sid","responseType":"json",
                        "sessionBody":"{}","sessionHeaders":{"Cookie":"id=REPLACE_SESSIONID"}},
             "bodyType":"infozillion"}""";

    /**
     * Builds a minimal GET config whose header holds only the given auth object, so each auth kind
     * can be checked alone.
     */
    static String auth(String auth) {
        return "{\"url\":\"http://gw.test\",\"requestType\":\"GET\",\"header\":{\"auth\":" + auth + "},\"body\":\"b\"}";
    }

    /**
     * Upserts a row whose profile ID equals its info ID; within this helper the secret key is
     * secret, TPS is 200, and the response texts and API formats are the same for every row.
     */
    static void http(long id, String apiKey, String submit, String delivery, long time) throws Exception {
        Db.exec("replace into smsProviderHTTPInfo (hiID, hiProfileID, hiAPIKey, hiSecretKey, hiTPS, hiSubmitConf, hiDeliveryConf,"
                + " hiSubmitResponseText, hiDeliveryResponseText, hiSubmitApiFormat, hiDlrApiFormat, hiLastModificationTime)"
                + " values (?,?,?,?,?,?,?,?,?,?,?,?)", id, id, apiKey, "secret", 200, submit, delivery,
                "{\"format\":\"json\",\"status\":\"status\",\"failedStatus\":[\"FAILED\"],\"successStatus\":\"OK\",\"messageId\":\"id\"}",
                "{\"format\":\"xml\",\"status\":\"stat\",\"successStatus\":\"DELIVRD\",\"additionalSuccessStatus\":[\"ACCEPTD\"],\"parameterName\":\"p\"}",
                "{\"reqType\":\" POST \",\"apikey\":\"k\",\"secretkey\":\"s\",\"from\":\" sender \",\"to\":\"to\",\"content\":\"text\",\"hash\":\"h\"}",
                "{\"apikey\":\"dk\",\"secretkey\":\"ds\",\"messageid\":\"mid\"}", time);
    }

    @BeforeAll
    static void rows() throws Exception {
        Db.clean();
        http(5001, "http-5001", SUBMIT, auth("{\"authType\":\"digest\",\"username\":\"du\",\"password\":\"dp\"}"), 0);
        http(5002, "http-5002", auth("{\"authType\":\"timestamp auth\",\"apikey\":\"ak\",\"apisecret\":\"as\"}"),
                auth("{\"authType\":\"OAuth2\",\"username\":\"ou\",\"password\":\"op\"}"), 0);
        // Null submit and delivery configs must still load; 5003 is the row later deleted.
        http(5003, "http-5003", null, null, 0);
        http(5004, "http-5004", auth("{\"username\":\"pu\",\"password\":\"pp\"}"), null, 0);
        // Two headers, of which the later rewrite keeps one, to check that a removed header does
        // not linger.
        http(5005, "http-5005", "{\"url\":\"u\",\"header\":{\"X-Old\":\"1\",\"X-Keep\":\"2\"},\"body\":\"b\"}", null, 0);
        // No API key yet; an incremental test adds one.
        http(5006, null, null, null, 0);
        // Has a key that an incremental test sets back to null.
        http(5007, "http-5007", null, null, 0);
        ProviderHttpRepository.getInstance().reload(true);
    }

    @Test
    void settingsAreFoundByIdKeysAndProfile() {
        ProviderHttpRepository repository = ProviderHttpRepository.getInstance();
        ProviderHttpDTO dto = repository.getSMSProviderHttpDTOByID(5001);
        assertSame(dto, repository.getSMSProviderHttpDTOUsingApiKey("http-5001"));
        // The combined key is the API key, a semicolon, then the secret key.
        assertSame(dto, repository.getSMSProviderHttpDTOUsingApiKeyAndSecretKey("http-5001;secret"));
        assertSame(dto, repository.getInfoDTOUsingProfileID(5001));
        assertSame(dto, repository.getProviderHTTPDTOMap().get(5001L));
        assertEquals("http://gw.test/send", dto.submitDTO.getUrl());
        // TPS 200 gives 1000 / 200 = 5 between successive messages.
        assertEquals(5, dto.getSleepBetweenSuccessiveMessage());
    }

    @Test
    void incrementalReloadReindexesAChangedKeyAndDeletes() throws Exception {
        ProviderHttpRepository repository = ProviderHttpRepository.getInstance();
        long time = Db.later();
        // Changing the API key must drop the old key from both key indexes, not just add the new
        // one.
        http(5002, "http-5002b", null, null, time);
        Db.delete("smsProviderHTTPInfo", "hiID", "hiLastModificationTime", 5003, time);
        Db.incremental(repository, time);
        assertNull(repository.getSMSProviderHttpDTOUsingApiKey("http-5002"));
        assertNull(repository.getSMSProviderHttpDTOUsingApiKeyAndSecretKey("http-5002;secret"));
        assertEquals(5002, repository.getSMSProviderHttpDTOUsingApiKeyAndSecretKey("http-5002b;secret").getHttpInfoID());
        assertNull(repository.getSMSProviderHttpDTOByID(5003));
        assertNull(repository.getSMSProviderHttpDTOUsingApiKey("http-5003"));
        assertNull(repository.getInfoDTOUsingProfileID(5003));
    }

    @Test
    void incrementalReloadFollowsAChangedProfileAddedOrClearedKeyAndRemovedHeader() throws Exception {
        ProviderHttpRepository repository = ProviderHttpRepository.getInstance();
        long time = Db.later();
        http(5005, "http-5005", "{\"url\":\"u\",\"header\":{\"X-Keep\":\"2\"},\"body\":\"b\"}", null, time);
        // The profile ID is changed after the helper runs because the helper sets it to the info
        // ID; the DTO must move from profile 5005 to 5055.
        Db.exec("update smsProviderHTTPInfo set hiProfileID=? where hiID=?", 5055, 5005);
        http(5006, "http-5006", null, null, time);
        http(5007, null, null, null, time);
        Db.incremental(repository, time);
        ProviderHttpDTO dto = repository.getSMSProviderHttpDTOByID(5005);
        assertSame(dto, repository.getInfoDTOUsingProfileID(5055));
        assertNull(repository.getInfoDTOUsingProfileID(5005));
        // X-Old, taken out of the config, must be gone from the reloaded headers.
        assertEquals(Map.of("X-Keep", "2"), dto.submitDTO.headers);
        assertEquals(5006, repository.getSMSProviderHttpDTOUsingApiKeyAndSecretKey("http-5006;secret").getHttpInfoID());
        assertSame(repository.getSMSProviderHttpDTOByID(5006), repository.getSMSProviderHttpDTOUsingApiKey("http-5006"));
        // A key set back to null leaves no stale entry under the old key.
        assertNull(repository.getSMSProviderHttpDTOUsingApiKey("http-5007"));
        assertNull(repository.getSMSProviderHttpDTOUsingApiKeyAndSecretKey("http-5007;secret"));
    }

    @Test
    void submitConfigFillsHeadersBodyReplaceAndSession() {
        ProviderHttpDTO dto = ProviderHttpRepository.getInstance().getSMSProviderHttpDTOByID(5001);
        RequestDTO submit = dto.submitDTO;
        assertEquals("POST", submit.getReqType());
        // The Basic Auth entry becomes an Authorization header, and the auth object itself is not
        // kept as a header.
        assertEquals("Basic dTpw", submit.headers.get("Authorization"));
        assertEquals("k", submit.headers.get("X-Key"));
        assertFalse(submit.headers.containsKey("auth"));
        // The loaded headers are also kept as the original headers.
        assertEquals(submit.headers, submit.getOriginalHeaders());
        assertEquals("to=REPLACE_NUMBER", submit.getBody());
        assertEquals(Map.of("ascii", "0", "unicode", "8"), submit.replace);
        assertEquals("http://gw.test/login", submit.terSession.getSessionUrl());
        assertEquals(60, submit.terSession.getSessionTimeout());
        // The session copy has S1 put in for REPLACE_SESSIONID, while the original session headers
        // keep the placeholder.
        assertEquals("id=S1", submit.terSession.getSessionHeaders().get("Cookie"));
        assertEquals("id=REPLACE_SESSIONID", submit.terSession.getOriginalHeaders().get("Cookie"));
        assertTrue(submit.isApplicationUrlEncoded());
        assertTrue(dto.isInfoZillion());
    }

    @Test
    void eachAuthKindLandsWhereTheSenderReadsIt() {
        ProviderHttpRepository repository = ProviderHttpRepository.getInstance();
        Map<String, String> digest = repository.getSMSProviderHttpDTOByID(5001).deliveryDTO.headers;
        // Digest, OAuth2 and timestamp auth build no Authorization header; their fields go into
        // the header map with a marker key set to yes, for the sender to act on.
        assertEquals(Map.of("username", "du", "password", "dp", "digest", "yes"), digest);
        ProviderHttpDTO timestampAndOAuth = repository.getSMSProviderHttpDTOByID(5002);
        assertEquals(Map.of("timestamp auth", "yes", "apikey", "ak", "apisecret", "as"), timestampAndOAuth.submitDTO.headers);
        assertEquals(Map.of("username", "ou", "password", "op", "OAuth2", "yes"), timestampAndOAuth.deliveryDTO.headers);
        // Without a form content type, the URL-encoded check is false.
        assertFalse(timestampAndOAuth.submitDTO.isApplicationUrlEncoded());
        RequestDTO plain = repository.getSMSProviderHttpDTOByID(5004).submitDTO;
        assertEquals("pu", plain.getUsername());
        assertEquals("pp", plain.getPassword());
        // An auth object with no authType fills only username and password and adds no header.
        assertTrue(plain.headers.isEmpty());
    }

    @Test
    void responseTextsAndApiFormatsAreParsed() {
        ProviderHttpDTO dto = ProviderHttpRepository.getInstance().getSMSProviderHttpDTOByID(5001);
        ResponseFormat format = dto.getResponseFormat();
        assertEquals("OK", format.getSubmit().getSuccessStatus());
        assertArrayEquals(new String[] {"FAILED"}, format.getSubmit().getFailedStatus());
        assertEquals("stat", format.getDeliver().getStatus());
        assertArrayEquals(new String[] {"ACCEPTD"}, format.getDeliver().getAdditionalSuccessStatus());
        // The row pads reqType and from with spaces, so these checks show the values are stored
        // trimmed.
        assertEquals("POST", dto.httpSubmitApiFormat.getReqType());
        assertEquals("sender", dto.httpSubmitApiFormat.getFrom());
        assertEquals("h", dto.httpSubmitApiFormat.getHash());
        assertEquals("mid", dto.httpDlrApiFormat.getMessageID());
        assertEquals("dk", dto.httpDlrApiFormat.getApiKey());
    }

    @Test
    void throttleCountsWithinASecondAndSleepsPastIt() throws Exception {
        ProviderHttpDTO dto = new ProviderHttpDTO();
        dto.setTps(1);
        dto.lastSMSReceiveTime = System.currentTimeMillis();
        // With TPS 1 and the window started now, the first message fits and a second in the same
        // second is refused.
        assertTrue(dto.increaseSmsCount());
        assertFalse(dto.increaseSmsCount());
        dto.lastMessageSentTime = System.currentTimeMillis();
        // Two sleep-time calls in a row must leave the second waiting into the next wall-clock
        // second, which the assertion checks by comparing whole seconds.
        dto.getUpdatedSleepTime();
        long second = System.currentTimeMillis() / 1000;
        dto.getUpdatedSleepTime();
        assertTrue(System.currentTimeMillis() / 1000 > second, "the second message waits for the next second");
        // The zone is the system default, so the expected text is local time in a year-month-day
        // hour:minute:second pattern.
        long time = LocalDateTime.of(2026, 1, 2, 3, 4, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("2026-01-02 03:04:05", dto.formatedTime(time));
    }
}
