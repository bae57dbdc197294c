/*
 * Checks both overloads of DippingUtil.setsubmitAndDeliverConfig, which read a JSON config of url,
 * request type, headers and body. The RequestDTO overload also reads replace and session settings.
 * An "auth" object inside "header" is turned into headers or credentials by its authType, and the
 * other header entries are copied as given. The DippingDTO overload takes the JSON first and the
 * DTO second, and the RequestDTO overload takes them the other way round.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import dipping.DippingDTO;

import httpUtil.RequestDTO;

import java.util.Map;

import org.junit.jupiter.api.Test;

/** Dipping config, both overloads. */
class DippingUtilTest {

    /**
     * Every config gets "X-Id":"7" next to the auth object, so each test also checks that plain
     * headers survive the auth handling.
     */
    static String config(String auth) {
        return "{\"url\":\"http://dip.test/q\",\"requestType\":\"POST\",\"header\":{\"auth\":" + auth + ",\"X-Id\":\"7\"},\"body\":\"msisdn=1\"}";
    }

    @Test
    void dippingConfigFillsUrlHeadersAndBody() {
        DippingDTO dto = new DippingDTO();
        DippingUtil.setsubmitAndDeliverConfig(config("{\"authType\":\"Basic Auth\",\"username\":\"user\",\"password\":\"pass\"}"), dto);
        assertEquals("http://dip.test/q", dto.getUrl());
        assertEquals("POST", dto.getReqType());
        // Basic Auth becomes one Authorization header, "Basic " plus the Base64 of "user:pass".
        // The auth entry itself is not kept.
        assertEquals(Map.of("Authorization", "Basic dXNlcjpwYXNz", "X-Id", "7"), dto.headers);
        assertEquals("msisdn=1", dto.getBody());
    }

    @Test
    void digestTimestampAndPlainAuth() {
        DippingDTO digest = new DippingDTO();
        DippingUtil.setsubmitAndDeliverConfig(config("{\"authType\":\"digest\",\"username\":\"u\",\"password\":\"p\"}"), digest);
        // For digest, the username and password become headers of their own plus "digest" set to
        // "yes". Timestamp auth likewise adds its own name set to "yes", together with apikey and
        // apisecret.
        assertEquals(Map.of("username", "u", "password", "p", "digest", "yes", "X-Id", "7"), digest.headers);
        DippingDTO timestamp = new DippingDTO();
        DippingUtil.setsubmitAndDeliverConfig(config("{\"authType\":\"timestamp auth\",\"apikey\":\"k\",\"apisecret\":\"s\"}"), timestamp);
        assertEquals(Map.of("timestamp auth", "yes", "apikey", "k", "apisecret", "s", "X-Id", "7"), timestamp.headers);
        RequestDTO plain = new RequestDTO();
        // With no authType, the RequestDTO overload sets the username and password on the DTO and
        // leaves only X-Id in the headers.
        DippingUtil.setsubmitAndDeliverConfig(plain, config("{\"username\":\"u\",\"password\":\"p\"}"));
        assertEquals("u", plain.getUsername());
        assertEquals("p", plain.getPassword());
        assertEquals(Map.of("X-Id", "7"), plain.headers);
    }

    @Test
    void requestOverloadAlsoReadsReplaceSessionAndUrlEncodedFlag() {
        RequestDTO dto = new RequestDTO();
        DippingUtil.setsubmitAndDeliverConfig(dto, "{\"url\":\"u\",\"header\":{\"Content-Type\":\"application/x-www-form-urlencoded\"},"
                + "\"body\":\"b\",\"replace\":{\"ascii\":\"0\",\"unicode\":\"8\"},\"session\":{\"resetSessionID\":false,\"currentSessionID\":\"S\","
                + "\"sessionUrl\":\"http://dip.test/login\",\"requestMethod\":\"GET\",\"sessionTimeout\":30,\"findKey\":\"k\",\"responseType\":\"json\","
                + "\"sessionBody\":\"{}\",\"sessionHeaders\":{\"H\":\"v\"}}}");
        assertEquals(Map.of("ascii", "0", "unicode", "8"), dto.replace);
        assertEquals("http://dip.test/login", dto.terSession.getSessionUrl());
        assertEquals(30, dto.terSession.getSessionTimeout());
        assertEquals(Map.of("H", "v"), dto.terSession.getSessionHeaders());
        // The flag follows from the Content-Type value application/x-www-form-urlencoded.
        assertTrue(dto.isApplicationUrlEncoded());
    }

    @Test
    void missingHeaderOrBodyKeepsWhatWasSetBefore() {
        DippingDTO noHeader = new DippingDTO();
        noHeader.setBody("earlier");
        // With no "header" key, the DippingDTO keeps its earlier body although the JSON gives one,
        // while the URL is still set.
        DippingUtil.setsubmitAndDeliverConfig("{\"url\":\"u1\",\"requestType\":\"GET\",\"body\":\"later\"}", noHeader);
        assertEquals("u1", noHeader.getUrl());
        assertEquals("earlier", noHeader.getBody());
        RequestDTO noBody = new RequestDTO();
        noBody.setBody("earlier");
        DippingUtil.setsubmitAndDeliverConfig(noBody, "{\"url\":\"u2\",\"header\":{\"A\":\"1\"},\"replace\":{\"ascii\":\"0\",\"unicode\":\"8\"}}");
        assertEquals(Map.of("A", "1"), noBody.headers);
        assertEquals("earlier", noBody.getBody());
        // With no "body" key, the RequestDTO keeps its earlier body, and replace, which is read
        // after the body, stays null.
        assertNull(noBody.replace, "the steps after the body are skipped");
    }
}
