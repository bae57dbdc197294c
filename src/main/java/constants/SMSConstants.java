/*
 * Groups the shared constants of the SMS code: pool sizes, HTTP method names and form content
 * type, update, provider and channel kinds, numeric message and field codes, response, failure and
 * disconnect codes, placeholder tokens and a JSON reply template. The class has no methods, only
 * static fields. Most fields are final, but a few, among them two processor sizes, the
 * parameter-name strings and the template, are plain static fields that any code can reassign at
 * runtime.
 */
package constants;

public class SMSConstants {

    /**
     * Final, unlike the two processor sizes further down, so this count cannot change while the
     * program runs.
     */
    public static final int SMS_BROADCAST_PROCESSOR_SIZE = 8;

    /**
     * Upper-case HTTP method names, spelt as the protocol requires.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final int GOT_MULTIPLE_DELIVERY = 70;

    /**
     * Computed in int as 1000 times 60, giving 60,000 milliseconds, then widened to long; the
     * product is far below the int limit, so it cannot overflow.
     */
    public static final long SEND_TER_BIND_INTERVAL_CHECK = 1000 * 60;///1 minute

    /**
     * Update kinds run 0 to 3, and SMPP_UPDATE_SESSION_COUNT takes 4 in the same sequence, so a
     * new kind here needs a value not yet used.
     */
    public static final int UPDATE_TYPE_CACHE = 0;
    public static final int UPDATE_TYPE_ROUTE = 1;
    public static final int UPDATE_TYPE_SMPP_CLIENT = 2;
    public static final int UPDATE_TYPE_AUTO_TRY = 3;
    public static final int SMPP_UPDATE_SESSION_COUNT = 4;
    /**
     * Provider kinds 1 to 3 overlap values used by other groups such as MO and MT, so a number
     * only means something together with the group it comes from.
     */
    public static final int PROVIDER_TYPE_ORIGINATING = 1;
    public static final int PROVIDER_TYPE_TERMINATING = 2;
    public static final int PROVIDER_TYPE_RESELLER = 3;
    public static final int NET_NUMBER = 102;

    public static final String EMPTY_STRING = "";
    /**
     * Each token's value equals its name, so text holding, say, REPLACE_TIME can be found and
     * swapped by plain string replacement.
     */
    public static final String DELIVERY_TIME = "DELIVERY_TIME";
    public static final String SUBMIT_TIME = "SUBMIT_TIME";
    public static final String REPLACE_TIME = "REPLACE_TIME";
    public static final String REPLACE_MESSAGE = "REPLACE_MESSAGE";
    public static final String REPLACE_STATUS = "REPLACE_STATUS";
    public static final String REPLACE_TEXT = "REPLACE_TEXT";
    public static final String REPLACE_ID = "REPLACE_ID";
    public static final String REPLACE_NUMBER = "REPLACE_NUMBER";
    /**
     * Seven-letter status words as written in SMPP delivery receipts, hence DELIVRD rather than
     * DELIVERED.
     */
    public static final String REJECTD = "REJECTD";
    public static final String DELIVRD = "DELIVRD";
    public static final String UNDERSCORE = "_";

    /**
     * Integer message classes, separate from the one-letter string forms T and P further down;
     * neither set is derived from the other.
     */
    public static final int TRANSACTIONAL = 1;
    public static final int PROMOTIONAL = 2;

    public static final long MIN_TPS_SLEEP = 1;
    public static final long CAMPAIGN_SMS_QUEUE_SEC = 10;

    /**
     * Not final, unlike the pool sizes around them, so any code can change these two counts at
     * runtime and a reader gets the last value assigned.
     */
    public static int SMS_PROCESSOR_SIZE = 10;
    public static int SMS_DELVIERY_TO_ORG_PROCESSOR_SIZE = 20;

    public static final int SMS_DIPPING_PROCESSOR_SIZE = 4;
    public static final int DLR_QUERY_CLIENT_SIZE = 20;

    public static final int SMS_AUTHORIZATION_PROCESSOR_SIZE = 12;


    /**
     * Message type and field codes lie between 248 and 300 without overlap; 248 to 253 hold paired
     * request and response types such as 250 and 251, while 258 to 281 hold field codes.
     */
    public static final int SMS_STATUS_QUERY_REQUEST = 250;
    public static final int SMS_STATUS_QUERY_RESPONSE = 251;
    public static final int SMS_REQUEST = 257;//0x0101 = 257

    public static final int SMS_RESPONSE = 252;//0xFC = 252
    public static final int SMS_EDIT_REQUEST = 248;//0xF8 = 248
    public static final int SMS_EDIT_RESPONSE = 249;//0xF9 = 249
    public static final int OPERATOR_CODE_ID = 260;


    public static final int DESTINATION_ID = 258;
    public static final int SMS_ID = 259;
    public static final int USER_NAME_ID = 261;

    public static final int CALLER_ID = 262;
    public static final int REQUEST_ID = 263;//0x0107 = 263

    public static final int PASSWORD = 266;
    public static final int SMS_TYPE = 267;
    public static final int FUTURE_SMS_TIME_STAMP = 270;
    public static final int REQUEST_SMS_TIME_STAMP = 271;
    public static final int EDIT_COUNT = 281;
    public static final int TASK_STATUS = 300;//0x012C

    /**
     * Response codes start the 0x04xx block; MESSAGE_ID and SMS_STATUS sit higher, at 0x041A
     * (1050) and 0x041B (1051).
     */
    public static final int SMS_RESPONSE_SUCCESS = 0x0401;//1025
    public static final int SMS_RESPONSE_FAILED = 0x0402;//1026
    public static final int SMS_RESPONSE_MESSAGE = 0x0403; //1027
    public static final int MESSAGE_ID = 0x041A;
    public static final int SMS_STATUS = 0x041B;

    public static final int MINIMUM_PACKET_LEN = 2;

    public static final int ACK_REQUIRED = 0x0404;
    /**
     * Unlike its neighbours, this acknowledgement code lies outside the 0x04xx block.
     */
    public static final int ACK_SMS_REQ_RECEIVED = 0x0014;//20
    public static final int FAILURE_REASON = 0x0457;//1111

    /**
     * SMS type values are 1 to 6, then 11 and 12; 7 to 10 are not assigned in this class.
     */
    public static final int SMS_TYPE_WEB_LOGIN_OTP = 1;
    public static final int SMS_TYPE_PACKAGE_BUY_OTP = 2;
    public static final int SMS_TYPE_SIGNUP_OTP = 3;
    public static final int SMS_TYPE_WEB_SIGNUP_OTP = 4;
    public static final int SMS_TYPE_RECHARGE_CONFIRMATION = 5;
    public static final int SMS_TYPE_REFERRAL = 6;
    public static final int SMS_TYPE_SENDER_SMS = 11;
    public static final int SMS_TYPE_PROMO = 12;

    public static final int FAILURE_CAUSE_INSUFFICIENT_BALANCE = 0x0405;//1029
    public static final int FAILURE_CAUSE_RATE_NOT_FOUND = 0x0406;//1030
    public static final int FAILURE_CAUSE_PIN_INACTIVE = 0x0407;//1031
    public static final int FAILURE_CAUSE_SERVER_INTERNAL_ERROR = 0x0408;//1032
    public static final int FAILURE_CAUSE_PROVIDER_ISSUE = 0x0409;//1033

    /**
     * Disconnect causes are negative, from -1 to -18 with no gaps, so they cannot collide with the
     * positive failure codes above.
     */
    public static final int DISCONNECT_CAUSE_CLIENT_NOT_FOUND = -1;
    public static final int DISCONNECT_CAUSE_BALANCE_ZERO_OR_NEGATIVE = -2;
    public static final int DISCONNECT_CAUSE_RATE_NOT_FOUND = -3;
    public static final int DISCONNECT_CAUSE_INSUFFICIENT_BALANCE = -4;
    public static final int DISCONNECT_CAUSE_EXCEPTION = -5;
    public static final int DISCONNECT_CAUSE_ACCOUNT_BLOCKED = -6;
    public static final int DISCONNECT_CAUSE_PIN_BUSY = -7;

    public static final int DISCONNECT_CAUSE_LICENSE_EXCEEDED = -8;
    public static final int DISCONNECT_CAUSE_CALL_LIMIT_EXCEEDED = -9;
    public static final int DISCONNECT_CAUSE_UNAUTHORIZED_NASIP = -10;

    public static final int DISCONNECT_CAUSE_RESELLER_BALANCE_ZERO_OR_NEGATIVE = -11;
    public static final int DISCONNECT_CAUSE_RESELLER_NO_RATE = -12;
    public static final int DISCONNECT_CAUSE_RESELLER_CALL_LIMIT_EXCCEDED = -13;
    public static final int DISCONNECT_CAUSE_RESELLER_INSUFFICIENT_BALANCE = -14;
    public static final int DISCONNECT_CAUSE_RESELLER_ACCOUNT_BLOCKED = -15;
    public static final int DISCONNECT_CAUSE_NO_ROUTE_FOUND = -16;
    public static final int DISCONNECT_CAUSE_MEDIA_PROCESSING_TIMEOUT = -17;
    public static final int DISCONNECT_CAUSE_PIN_EXPIRED = -18;

    public static final int ACCOUNTING_STOP = 2;
    public static final int h323_DISCONNECT_CAUSE_DELIVRD_SUCCESS = 16;
    public static final int h323_DISCONNECT_CAUSE_DELIVRD_FAILED = 34;

    /**
     * Channel kinds numbered 1 to 5.
     */
    public static final int SMPP = 1;
    public static final int HTTP = 2;
    public static final int HTTP_SMS_PLUS_GATEWAY = 3;
    public static final int AJURATECH = 4;
    public static final int CAMPAIGN = 5;

    /**
     * MO and MT reuse 1 and 2, as do SUBMIT_REQUEST and DELIVERY_RESPONSE below, so a bare 1 or 2
     * is ambiguous without knowing its group.
     */
    public static final int MO = 1;
    public static final int MT = 2;

    public static final int SUBMIT_REQUEST = 1;
    public static final int DELIVERY_RESPONSE = 2;


    /**
     * Standard media type for form bodies, sent as name=value pairs joined by ampersands and
     * percent-encoded.
     */
    public static final String APPLICATION_URLENCODED = "application/x-www-form-urlencoded";

    public static final String TRANSACTION_TYPE_TRANSACTIONAL = "T";
    public static final String TRANSACTION_TYPE_PROMOTIONAL = "P";

    public static String Bangladesh = "880";

    /**
     * Key names whose values equal their field names; statusInfo, statusCode, errordescription and
     * clienttransid also appear as keys in responseCheckBalance below. None of these is final.
     */
    public static String rn_code = "rn_code";
    public static String clienttransid = "clienttransid";
    public static String statusCode = "statusCode";
    public static String errordescription = "errordescription";
    public static String messageIDs = "messageIDs";
    public static String statusInfo = "statusInfo";

    /**
     * Numeric codes that line up with the three message texts below; 1003 and 1004 are not
     * assigned in this class.
     */
    public static final int ip_blacklist = 1001;
    public static final int invalid_Username = 1002;
    public static final int invalid_parameter = 1005;

    public static final String INVALID_USERNAME = "Invalid Username";
    public static final String IP_BLACKLIST = "IP Blacklist";
    public static final String INVALID_PARAMETER = "Invalid Parameter";
    /**
     * JSON reply template whose values are quoted placeholder tokens, so if REPLACE_STATUS is
     * replaced with 1002, statusCode reads "1002", a quoted string. REPLACE_STATUS and
     * REPLACE_TEXT match constants above, while REPLACE_CLIENT_ID and REPLACE_BALANCE have none.
     * It is not final and can be reassigned.
     */
    public static String responseCheckBalance = "{\n" +
            "\"statusInfo\" : {\n" +
            "\"statusCode\" : \"REPLACE_STATUS\" ,\n" +
            "\"errordescription\" : \"REPLACE_TEXT\" ,\n" +
            "\"clienttransid\" : \"REPLACE_CLIENT_ID\" ,\n" +
            "\"availablebalance\" : \"REPLACE_BALANCE\"\n" +
            "}\n" +
            "}";
}
