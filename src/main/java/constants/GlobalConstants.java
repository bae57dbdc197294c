/*
 * Collects shared constants for SMS sending and delivery handling: numeric status and error codes,
 * response messages and JSON bodies, authentication and content-type keywords, delivery-receipt
 * field names and number prefixes. It also offers static text helpers. getNodeValue returns the
 * text after the first match of a name, up to a closing delimiter. spiltString cuts text into
 * fixed-size pieces, either by characters or by UTF-8 bytes. The ASCII methods detect or collect
 * characters at or above 128. Several groups reuse the same numbers, so a code means something
 * only together with the group it came from. Some public static fields are not final and can be
 * reassigned at runtime.
 */
package constants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalConstants 
{
    public static final int MILLIS_IN_SEC = 1000;
    public static final int PREFIX_SIZE = 5;
    public static final int DLR_QUERY_ISSUE = 1;
    /**
     * INITIAL_QUERY and LOAD_FROM_CACHE both hold 2, and DLR_QUERY_ISSUE and ADD_DIPPING_COST both
     * hold 1, so comparing an int against either name of a pair gives the same result.
     */
    public static final int INITIAL_QUERY = 2;
    public static final int LOAD_FROM_CACHE = 2;
    public static final int INCREASE_NORMAL_DELAY = 3;
    public static final int INFOZILLION_QUERY = 4;
    public static final int ADD_DIPPING_COST = 1;
    public static final String INVALID_USER = "Invalid api key/secret key";
    public static final String INVALID_SECRET_KEY = "Invalid secret key";
    public static final String INAPPROPRIATE_REQUEST_PARAMETER = "Inappropriate request parameter";
    public static final String INVALID_TRAFIC_TYPE = "Invalid traffic type";
    public static final String IP_RESTRICTION = "IP restricted";
    public static final String TPS_LIMIT_EXCEED = "TPS limit exceeded";
    public static final String LOW_BALANCE = "Insufficient balance";
    public static final String UNKNOWN_CONTENT_TYPE = "Invalid Content-Type, support only json/xml";
    public static final String PROVIDER_BLOCKED = "Profile/Provider is blocked";
    public static final String INTERNAL_SERVER_ERROR = "Internal server error";
    /**
     * A JSON template whose four values are the literal tokens REPLACE_STATUS, REPLACE_TEXT,
     * REPLACE_ID and REPLACE_TIME. Its last key, Delivery Time, contains a space.
     */
    public static final String DEFAULT_DELIVERY_RESP = "{\"Status\":\"REPLACE_STATUS\",\"Text\":\"REPLACE_TEXT\",\"Message_ID\":\"REPLACE_ID\",\"Delivery Time\": \"REPLACE_TIME\"}";
    public static final String YES = "yes";
    public static final String DIGEST = "digest";
    public static final String TIMESTAMP_AUTH = "timestamp auth";
    public static final String API_KEY = "apikey";
    public static final String API_SECRET = "apisecret";
    public static final String PASSWORD = "password";
    public static final String USERNAME = "username";

    public static final int ORG = 1;
    public static final int QUICK_SMS_FROM_WEB = 2;
    public static final int NO_PREVIOUS_STATUS = 10000;
    public static final String EMPTY_STRING = "";
    public static final String BD_CODE = "880";
    public static final int MAX_SMS_LIMIT = 1000;
    public static final String NEGATIVE_ONE = "-1";
    /**
     * Not final, unlike the constants above, so any class can reassign it. ERROR_RESP uses the key
     * status in lower case, while FAILED_RESP below uses Status.
     */
    public static String ERROR_RESP = "{\"status\":\"ERROR\"}";
    public static String OAuth2 = "OAuth2";
    public static String vbSMSHistory = "vbSMSHistory";

    private static Logger logger = LoggerFactory.getLogger(GlobalConstants.class);
    public static String SUCCESS_RESP = "{\"Status\":\"SUCCESS\"}";
    public static String FAILED_RESP = "{\"Status\":\"ERROR\"}";
    public static String UNAUTHORIZED_SERVER = "{\"Status\":\"ERROR\", \"Text\":\"Unauthorized Request\"}";
    public static String FAILED_BALANCE_RESP = "{\"Status\":\"Insufficient Balance\"}";
    /**
     * 60 * 1000 = 60000 milliseconds.
     */
    public static final int MINUTE = 60 * 1000;

    /**
     * The BT_ codes overlap with the operator error codes further down. For example, -1 is both
     * BT_INTERNAL_ERROR and BT_ROUNTING_FOR_SMS_NOT_FOUND, and -2 is both
     * BT_INVALID_SETTING_FOR_PARAM_VM1 and BT_TRANSPORT_LAYER_ERROR.
     */
    public static final int BT_INTERNAL_ERROR = -1;
    public static final int BT_INVALID_SETTING_FOR_PARAM_VM1 = -2;
    public static final int BT_INVALID_SETTING_FOR_PARAM_VM2 = -3;
    public static final int BT_EMPTY_MESSAGE = -4;
    public static final int BT_EMPTY_PHONE_NUMBER = -5;
    public static final int BT_INVALID_PHONE_NUMBER_LENTH = -6;
    public static final int BT_TOO_BIG_MESSAGE = -7;
    public static final int BT_ROUTE_IS_NOT_FOUND = -500;
    public static final int BT_INTERNAL_ERROR2 = -1000;
    public static final int BT_INTERNAL_ERROR3 = -1001;
    public static final int RESULT = 1;
////////////////////////////////////////////////////////////////////////////
// 0 <= - a code of state, operation processes for sending SMS
    public static final int BT_SMS_DELIVERED = 8;
    public static final int BT_SMS_SENT = 4;
    public static final int BT_SMS_SENT_WAITING_FOR_OPERATOR_CONFORMATION = 2;
    public static final int BT_STANDBY_STATE_FOR_SMS_SENDING = 1;
    public static final int BT_IDLE_STATE_ROUTING_PROCESS = 0;
//////////////////////////////////////////////////////////////////////////
// error codes in front of operation
    public static final int BT_MAXIMUM_MESSAGE_COUNT_THRESHOLD_EXCEEDED = -21;
    public static final int BT_SMS_MOVE_TO_END_OF_QUEUE = -200;
//////////////////////////////////////////////////////////////////////////
// error codes operator
    public static final int BT_ROUNTING_FOR_SMS_NOT_FOUND = -1;
    public static final int BT_TRANSPORT_LAYER_ERROR = -2;
    public static final int BT_PROTOCOL_ERROR_BY_SMS_SENDING = -4;
    public static final int BT_CONFIRMATION_FROM_OPERATOR_FOR_SENDING_SMS_IS_NOT_RECEIVED = -6;
    public static final int BT_SMPP_LINK_IS_NOT_ESTABLISHED = -8;
    public static final int BT_SMPP_LINK_NOT_FOUND = -10;
    public static final int BT_SMPP_LINK_LOCALLY_BLOCKED = -12;
    public static final int BT_SMS_LENGTH_TOO_BIG = -13;
    public static final int BT_SMS_INCORRECT_ENCODING_SMS = -14;
    public static final int BT_SMS_DELIVERY_PERIOD_EXPIRED = -15;
    public static final int BT_SMS_DELIVERY_ERROR = -18;
//////////////////////////////////////////////////////////////////////////
// internal error code of the operation
    public static final int BT_OBJECT_NULL_LINK = -100;
    public static final int BT_UNKNOWN_ERROR = -101;
    /**
     * 0x1000 is 4096 in decimal.
     */
    public static final int BT_PARTIAL_SHIPMENT_OR_DELIVERY_TO_THE_BROKEN_PART_OF_SMS = 0x1000;
    /**
     * 0x10 is 16 in decimal, the same value as UTF_16BE_ENCODING.
     */
    public static final int BT_SENT_TO_SOCKET = 0x10;
    public static final int BT_NO_ERROR = 0;
    public static final int INVALID_REQUEST_TYPE = -36;
    public static final int SUBMIT_SM_RESPONSE_GOT_ERROR = -37;
    public static final int DELIVERY_FAILED = -38;
    public static final int DELIVERY_STATUS_RECEIVE_TIMEOUT = -39;
    public static final int INVALID_ATTRIBUTE_VALUE = -41;
    public static final int AUTHORIZATION_FAILED = -42;
    /**
     * These reuse values from other groups; for example, -1 also equals NOT_FOUND and
     * BT_INTERNAL_ERROR.
     */
    public static final int AUTH_FAILED_ORG_NOT_FOUND = -1;
    public static final int AUTH_FAILED_ORG_INVALID_DIALNO = -3;
    public static final int AUTH_FAILED_ORG_INSUFFICIENT_BALANCE = -4;
    public static final int AUTH_FAILED_ORG_RATE_NOT_FOUND = -5;
    public static final int AUTH_FAILED_ORG_BLOCKED = -6;
    public static final int AUTH_FAILED_ORG_INVALID_CALLERID = -7;
    public static final int AUTH_FAILED_ORG_PROFILE_NOT_FOUND = -9;
    public static final int ROUTE_NOT_FOUND = -43;
    public static final int CONTACT_BLOCKED = -44;
    public static final int CONTACT_BLOCKED_BY_ADMIN = -45;
    public static final int DIPPING_FAILED = -46;
    public static final int CONTENT_NOT_WHITELISTED = -47;
    public static final int URL_BLOCKED = -48;
    public static final int CONTENT_BLOCKED = -49;
    public static final int LICENSE_LIMIT_EXCEEDED = -52;
    public static final int TPS_LIMIT_EXCEEDED = -53;
    public static final int SENDER_ID_ERROR = -54;
    public static final int DESTINATION_ID_ERROR = -55;
    public static final int MESSAGE_EMPTY_ERROR = -56;
    public static final int SUBMIT_TRANSACTION_TIMEOUT = -57;
    public static final int HLR_REQUEST_FAILED = -58;
    public static final int IP_NOT_ALLOWED = -59;
    public static final int INVALID_HASH_VALUE = -60;
    public static final int ATTRIBUTE_MISSING = -61;
    public static final int INTERNAL_ERROR = -62;
    public static final int INVALID_TRANSACTION_ID = -63;
    public static final int SENDER_ID_BLOCK = -64;
    public static final int BULK_SMS_LIMIT_EXCEED = -65;
    public static final int INVALID_API_KEY = -66;
    public static final int INVALID_SECRETKEY = -67;
    public static final int DUPLICATE_TRANSACTION_ID = -68;
    /**
     * Positive, unlike the negative error codes around it.
     */
    public static final int SMS_STATUS_NOT_FOUND = 137;


    public static final int FAILED = 0;
    public static final int SUCCESS = 1;
    public static final int PENDING = 2;
    public static final int WAITING_FOR_SMS_DELIVERY_REPORT = 4;
    public static final int UNPARSEABLE_RESPONSE = 5;
    public static final int SUCCESS_DELIVRD = 6;
    public static final int FAILED_DELIVRD = 7;
    public static final int UNAUTHENTICATED = 8;
    public static final int PENDING_FOR_APPROVAL = 9;
    public static final int WAITING_FOR_SUBMIT_RESPONSE = 10;
    public static final int SUBMIT_FAILED_TO_ORG = 11;
    public static final int LOAD_MO_FOR_SENDING = 12;
    public static final int APPROVED_SMS = 13;
    public static final int DELAY_DELIVERED = 14;
    public static final int DELIVERY_FAILED_AND_SUBMITTED = -138;
    /**
     * LONG_MESSAGE and REFUND share 4 and 5 with WAITING_FOR_SMS_DELIVERY_REPORT and
     * UNPARSEABLE_RESPONSE, so these constants must be read in their own context.
     */
    public static final int LONG_MESSAGE = 4;
    public static final int REFUND = 5;
    public static final int NOT_FOUND = -1;
    public static final int NOT_FOUND_MESSAGEID = -2;
    public static final int MAXIMUM_SMS_LENGTH = 160;
    /**
     * 160 minus 153 leaves 7 characters, and 70 minus 67 below leaves 3. These gaps match the room
     * a concatenation header takes in a multi-part SMS under each encoding.
     */
    public static final int MAXIMUM_LONG_SMS_LENGTH = 153;

    public static final int MAXIMUM_SMS_LENGTH_8BITS_ENCODING = 140;
    public static final int MAXIMUM_SMS_LENGTH_16BITS_ENCODING = 70;
    public static final int MAXIMUM_LONG_SMS_LENGTH_16BITS_ENCODING = 67;

    /**
     * Sequence numbers run from 1000 up to 200000.
     */
    public static final int INITIAL_SEQUENCE_NUMBER_VALUE = 1000;
    public static final int MAX_SEQUENCE_NUMBER_VALUE = 200000;
    public static final int MAX_RECEIVE_REQUEST_SIZE = 300000;
    /**
     * 20 * 1024 = 20480.
     */
    public static final int MAX_SMS_MESSAGEID_WAITING_FOR_DELIVERY_REPORT = 20 * 1024;

    /**
     * The three encoding values are 0, 8 and 16 in decimal.
     */
    public static final int GSM7BIT_ENCODING = 0x00;
    public static final int UTF_8_ENCODING = 0x08;
    public static final int UTF_16BE_ENCODING = 0x10;

    public static final int NUMBER_OF_BYTES = 2;

    public static final int SHORT_CODE_DEFAULT_LENTH = 5;

    public static final int ENABLE = 1;

    public static final String SMSPLUS_SUCCESS_MSG = "1701";
    public static final String SMS_PLUS_FAILED_MSG = "1703";
    /**
     * Spelled with seven letters, like the stat values found in delivery receipts.
     */
    public static final String REJECTED = "REJECTD";
    public static final String ACCEPTED = "ACCEPTD";


    public static final String PLAIN_TEXT = "text";
    public static final String JSON = "json";
    public static final String XML = "xml";

    public static final String GP = "gp";
    public static final String METRONET = "metronet";
    public static final String TELETALK = "teletalk";
    public static final String GOIP = "goip";
    public static final String INFOZILLION = "infozillion";


    public static final String UNICODE = "unicode";
    public static final String SUBMISSION_ERROR = "69";

    public static final String SUBMISSION_ERROR_TEXT = "Submission Error";
    public static final String ASCII = "ascii";

    /**
     * Field names looked up with the four-argument getNodeValue, which searches case-sensitively.
     * TEXT is capitalised, so it matches only the text Text.
     */
    public static final String ID = "id";
    public static final String SUB = "sub";
    public static final String DLVRD = "dlvrd";
    public static final String SUBMIT_DATE =  "submit date";
    public static final String DONE_DATE = "done date";
    public static final String STAT = "stat";
    public static final String ERR = "err";
    public static final String TEXT = "Text";

    /**
     * In a delivery receipt, a field's value starts after the first ':' that follows its name and
     * ends at the next space.
     */
    public static final char Start_Char_Of_Delivery_Receipt_Attribute = ':';
    public static final char End_Char_Of_Delivery_Receipt_Attribute = ' ';
    /**
     * 150000 ms is 150 seconds, or 2.5 minutes.
     */
    public static final long DUPLICATE_ALLOWED_TIME = 150000; // 150000 milliseconds

    /**
     * Public, non-final and mutable, so any class can change its entries. The static block below
     * fills all seven slots when the class loads.
     */
    public  static int keys[] = new int[7];

    public static final int INFOZILLION_SUCCESS = 9000;
    public static final int MNO_SUCCESS_CODE = 1000;

    static
    {
        keys[0] = 1;
        keys[1] = 4;
        keys[2] = 6;
        keys[3] = 14;
        keys[4] = 7;
        keys[5] = 9;
        keys[6] = 5;

    }
    public static String serverTxnId = "serverTxnId";
    public static String serverResponseCode = "serverResponseCode";
    public static String mnoResponseCode = "mnoResponseCode";
    public static String deliveryStatus = "deliveryStatus";
    public static String dndMsisdn = "dndMsisdn";
    public static String invalidMsisdn = "invalidMsisdn";
    public static String Delivered = "Delivered";
    public static String UnDelivered = "UnDelivered";
    /**
     * Each prefix is five characters long, matching PREFIX_SIZE, and starts with BD_CODE.
     */
    public static String robi18 = "88018";
    public static String airtel = "88016";
    public static String gp17 = "88017";
    public static String gp13 = "88013";
    public static String teletalk = "88015";
    public static String banglalink19 = "88019";
    public static String banglalink14 = "88014";

    public static final int INFOZILLION_GP = 1;
    public static final int INFOZILLION_ROBI = 2;
    public static final int INFOZILLION_BANGLALINK = 3;
    public static final int INFOZILLION_TELETALK = 4;
    public static final int YES_INFOZILLION = 100;
    public static final String application_json = "application/json";

    /**
     * Finds the first occurrence of nodeName anywhere in xml, skips past the next '>', then
     * collects characters up to the next '<'. For example, "<r><status>OK</status></r>" with
     * "status" gives "OK". Returns "" when the name is absent or no '>' follows it. Because the
     * match is a plain substring, a name that appears earlier inside another tag or text wins. A
     * null xml throws NullPointerException.
     */
    public static String getNodeValue(String xml, String nodeName)
    {
        String nodeValue = "";
        int sIndex = xml.indexOf(nodeName);

        if(sIndex == -1)
        {
            return nodeValue;
        }

        while (sIndex < xml.length() && xml.charAt(sIndex++) != '>')
        {
        }
        char ch;
        while (sIndex < xml.length() && (ch = xml.charAt(sIndex++)) != '<') {
            nodeValue = nodeValue + ch;
        }

        return nodeValue;
    }

    /**
     * Searches from just after the first match of nodeName, skips past the next startChar, then
     * collects characters up to endChar or the end of the string. For example, "id:12 stat:DELIVRD
     * err:000" with "stat", ':' and ' ' gives "DELIVRD", and "err" gives "000" because the text
     * runs to the end.
     */
    public static String getNodeValue(String xml, String nodeName, char startChar, char endChar)
    {
        String nodeValue = "";
        int sIndex = xml.indexOf(nodeName);

        if(sIndex == -1)
        {
            return nodeValue;
        }

        sIndex += nodeName.length();
        while (sIndex < xml.length() && xml.charAt(sIndex++) != startChar) {
        }
        char ch;
        while (sIndex < xml.length() && (ch = xml.charAt(sIndex++)) != endChar) {
            nodeValue = nodeValue + ch;
        }

        return nodeValue;
    }

    /**
     * Cuts by UTF-16 char into ceil(length / maxLength) pieces. For example, 350 chars with
     * maxLength 153 gives 2 full pieces plus a remainder of 44, so 3 pieces: [0,153), [153,306)
     * and [306,350). An empty string gives an empty array, and a maxLength of 0 throws
     * ArithmeticException.
     */
    public static String[] spiltString(String str, int maxLength)
    {
        int totalSegment = str.length() / maxLength;
        if(str.length() % maxLength > 0)
            totalSegment++;
        String[] splitedStringArray = new String[totalSegment];
        int index = 0;
        int end = 0;
        for(int i = 0; i < totalSegment; ++i)
        {
            end = index + maxLength;
            if(end > str.length())
                end = str.length();
            splitedStringArray[i] = str.substring(index, end);
            index += maxLength;
        }
        return splitedStringArray;
    }

    /**
     * Cuts the UTF-8 bytes into pieces of maxLength bytes and decodes each piece, so a character
     * split at a cut becomes U+FFFD. Returns null if an exception is raised.
     */
    public static String[] spiltString(String str, int maxLength, byte[] b)
    {

        String[] splitedStringArray = null;
        try
        {
            byte[] textByte = str.getBytes("utf-8");
            // A maxLength of 0 throws ArithmeticException here; the catch block logs it and the
            // method returns null.
            int totalSegment = textByte.length / maxLength;
            if (textByte.length % maxLength > 0)
                totalSegment++;
            splitedStringArray = new String[totalSegment];
            int index = 0;
            int end = 0;

            for (int i = 0; i < totalSegment; ++i) {
                end = index + maxLength;
                if (end > textByte.length)
                    end = textByte.length;

                splitedStringArray[i] = new String(textByte, index, end - index, "utf-8");
                index += maxLength;
            }
        }
        catch(Exception e)
        {
            logger.debug("Exception",e);
        }
        return splitedStringArray;
    }

    /**
     * Returns false for null or empty input and true as soon as one char is 128 or above.
     */
    public static boolean containsNonAsciiCharater(String str)
    {
        if (str == null)
            return false;
        for (int i = 0; i < str.length(); ++i)
        {
            if (!isAscii(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Because char is unsigned, the lower bound always holds and only ch < 128 decides; 0 to 127
     * count as ASCII.
     */
    public static boolean isAscii(char ch)
    {
        return ch >= 0 && ch < 128;
    }

    /**
     * Returns the chars at or above 128 in their original order, keeping duplicates; for example,
     * "aé b€" gives "é€". Null or whitespace-only input returns "", the same result the loop would
     * give, because whitespace is ASCII.
     */
    public static String getAllNonAsciiCharacters(String str)
    {
        String resultedString = "";

        if(str == null || str.trim().isEmpty())
            return resultedString;

        for(int i = 0; i < str.length(); ++i)
        {
            if (!isAscii(str.charAt(i)))
            {
                resultedString = resultedString + str.charAt(i);
            }
        }
        return resultedString;
    }

}
