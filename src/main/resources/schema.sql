-- Tables that the repositories read and write. A deleted row keeps its ID negated.

CREATE TABLE IF NOT EXISTS smsProvider (
    smspID BIGINT PRIMARY KEY,
    smspType INT DEFAULT 0,
    smspName VARCHAR(255),
    smspBillingPassword VARCHAR(255),
    smspParentID BIGINT DEFAULT -1,
    smspBillingPolicy INT DEFAULT 0,
    smspIsEnable TINYINT DEFAULT 1,
    smspEnableWhitelist TINYINT DEFAULT 0,
    smspWhitelistCountryIDs TEXT,
    smspEnableDipping TINYINT DEFAULT 0,
    smspDippingCountryIDs TEXT,
    smspEnableDippingCharge TINYINT DEFAULT 0,
    smspResellerMaskingRatePlanID BIGINT DEFAULT 0,
    smspResellerNonMaskingRatePlanID BIGINT DEFAULT 0,
    smspLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsProviderBalance (
    spbProviderID BIGINT PRIMARY KEY,
    spbProviderBalance DOUBLE DEFAULT 0,
    spbCreditLimit DOUBLE DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsProviderSMPPInfo (
    siID BIGINT PRIMARY KEY,
    siProfileID BIGINT DEFAULT 0,
    siSystemID VARCHAR(255),
    siPassword VARCHAR(255),
    siTPS INT DEFAULT 0,
    siNoOfSessions INT DEFAULT 1,
    siBindMode INT DEFAULT 0,
    siIPAddress VARCHAR(255),
    siPortNumber INT DEFAULT 0,
    siOrgTON INT DEFAULT 0,
    siOrgNPI INT DEFAULT 0,
    siDestTON INT DEFAULT 0,
    siDestNPI INT DEFAULT 0,
    siSystemType VARCHAR(255),
    siMessageIDType INT DEFAULT 0,
    siSSLStatus TINYINT DEFAULT 0,
    siOptionalParamsSupported TINYINT DEFAULT 0,
    siEnquireLinkInterval INT DEFAULT 20,
    siSoReadTimeout INT DEFAULT 120,
    siLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsProviderHTTPInfo (
    hiID BIGINT PRIMARY KEY,
    hiProfileID BIGINT DEFAULT 0,
    hiAPIKey VARCHAR(255),
    hiSecretKey VARCHAR(255),
    hiTPS INT DEFAULT 0,
    hiSubmitConf TEXT,
    hiDeliveryConf TEXT,
    hiDeliveryQueryType INT DEFAULT 0,
    hiSubmitResponseText TEXT,
    hiDeliveryResponseText TEXT,
    hiSubmitApiFormat TEXT,
    hiDlrApiFormat TEXT,
    hiLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsProviderConnectionProfile (
    cpID BIGINT PRIMARY KEY,
    cpProviderID BIGINT DEFAULT 0,
    cpProfileName VARCHAR(255),
    cpTrafficType INT DEFAULT 0,
    cpMaskingRatePlanID BIGINT DEFAULT 0,
    cpNonMaskingRatePlanID BIGINT DEFAULT 0,
    cpEnableIPRestriction TINYINT DEFAULT 0,
    cpRestrictedIPs TEXT,
    cpProfileType INT DEFAULT 1,
    cpProfileStatus TINYINT DEFAULT 1,
    cpMessageSendingType INT DEFAULT 0,
    cpProfileDirectionType INT DEFAULT 1,
    cpLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSRouteSettings (
    srsSMSRouteID BIGINT PRIMARY KEY,
    srsAccountID BIGINT DEFAULT 0,
    srsOrgProfileID BIGINT DEFAULT 0,
    srsSmsCountryID BIGINT DEFAULT 0,
    srsPriority INT DEFAULT 0,
    srsProviderID BIGINT DEFAULT 0,
    srsStatus TINYINT DEFAULT 1,
    srsSenderID TEXT,
    srsSenderIDType INT DEFAULT 0,
    srsTerPrefix VARCHAR(255),
    srsStripPrefix INT DEFAULT 0,
    srsRouteType INT DEFAULT 0,
    srsLLR TINYINT DEFAULT 0,
    srsServiceType INT DEFAULT 0,
    srsTrafficPercentage INT DEFAULT 0,
    srsLLRPercentage INT DEFAULT 0,
    srsStopRetry TINYINT DEFAULT 0,
    srsTimeSlot TEXT,
    srsTimeSlotType INT DEFAULT 0,
    srsTerProfileID BIGINT DEFAULT 0,
    srsLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSRouteMask (
    srmID BIGINT PRIMARY KEY,
    srmRouteID BIGINT DEFAULT 0,
    srmMaskID BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSMask (
    maskID BIGINT PRIMARY KEY,
    maskIDType INT DEFAULT 1,
    maskName VARCHAR(255),
    maskProviderID BIGINT DEFAULT 0,
    maskLastModificationTime BIGINT DEFAULT 0,
    maskProfileID BIGINT DEFAULT 0,
    maskIsTwoWayEnable TINYINT DEFAULT 0,
    maskPerSMSCost DOUBLE DEFAULT 0,
    maskIsEnable TINYINT DEFAULT 1,
    maskInboxStatus TINYINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSMaskAssigned (
    smaID BIGINT PRIMARY KEY,
    smaMaskID BIGINT DEFAULT 0,
    smaProviderID BIGINT DEFAULT 0,
    smaStatus TINYINT DEFAULT 1,
    smaLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSRatePlan (
    rpID BIGINT PRIMARY KEY,
    rpName VARCHAR(255),
    rpTaxPercentage DOUBLE DEFAULT 0,
    rpIsDeleted TINYINT DEFAULT 0,
    rpType INT DEFAULT 0,
    rpLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSDestinationRatePlan (
    drpID BIGINT PRIMARY KEY,
    drpRPID BIGINT DEFAULT 0,
    drpSMSCtrID BIGINT DEFAULT 0,
    drpCallRate DOUBLE DEFAULT 0,
    drpEffectiveDate BIGINT DEFAULT 0,
    drpRateStatus INT DEFAULT 1,
    drpLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSequencer (
    table_name VARCHAR(255) PRIMARY KEY,
    table_LastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbCountry (
    ctrCountryID BIGINT PRIMARY KEY,
    ctrCountryDesc VARCHAR(255),
    ctrCountryCode VARCHAR(255),
    ctrCurrencyCode VARCHAR(255),
    ctrCountryName VARCHAR(255),
    ctrIsDefault TINYINT DEFAULT 0,
    ctrCountryISO VARCHAR(255),
    ctrConversionRate DOUBLE DEFAULT 0,
    ctrMTAllowed TINYINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsDestination (
    smsDestinationID BIGINT PRIMARY KEY,
    mccmnc VARCHAR(255),
    networkName VARCHAR(255),
    description VARCHAR(255),
    countryName VARCHAR(255),
    countryCode VARCHAR(255),
    creationTime BIGINT DEFAULT 0,
    lastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsDestDialCode (
    dcID BIGINT PRIMARY KEY,
    smsDestinationID BIGINT DEFAULT 0,
    dialCode VARCHAR(255),
    lastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsBundle (
    bID BIGINT PRIMARY KEY,
    bName VARCHAR(255),
    bBundleType INT DEFAULT 0,
    bSenderIDtype INT DEFAULT 0,
    bNumberOfSMS BIGINT DEFAULT 0,
    bPeriod INT DEFAULT 0,
    bStatus TINYINT DEFAULT 1,
    bLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsBundleSubscription (
    bsID BIGINT PRIMARY KEY,
    bsBundleID BIGINT DEFAULT 0,
    bsProviderID BIGINT DEFAULT 0,
    bsRemainingSMS BIGINT DEFAULT 0,
    bsSubscribedDate BIGINT DEFAULT 0,
    bsExpireDate BIGINT DEFAULT 0,
    bsLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS smsBundleDestination (
    bdID BIGINT PRIMARY KEY,
    bdBundleID BIGINT DEFAULT 0,
    bdSMSCountryID BIGINT DEFAULT 0,
    bdStatus TINYINT DEFAULT 1,
    bdLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbContentBlock (
    vcbID BIGINT PRIMARY KEY,
    vcbCountryID BIGINT DEFAULT 0,
    vcbSenderIdList TEXT,
    vcbTextList TEXT,
    vcbStatus TINYINT DEFAULT 1,
    vcbLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbContentTranslation (
    vctID BIGINT PRIMARY KEY,
    vctOrgProviderID BIGINT DEFAULT 0,
    vctTerProviderIDList TEXT,
    vctCountryID BIGINT DEFAULT 0,
    vctSMSCountryID BIGINT DEFAULT 0,
    vctTranslationList TEXT,
    vctUrlBlock INT DEFAULT 0,
    vctStatus TINYINT DEFAULT 1,
    vctTranslationStage INT DEFAULT 0,
    vctType INT DEFAULT 0,
    vctOtpAutoDetect TINYINT DEFAULT 0,
    vctTemplateList TEXT,
    vctLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSolviNia (
    vstID BIGINT PRIMARY KEY,
    vstOrgProviderID BIGINT DEFAULT 0,
    vstTerProviderIDList TEXT,
    vstCountryID BIGINT DEFAULT 0,
    vstSMSCountryID BIGINT DEFAULT 0,
    vstTranslationList TEXT,
    vstStatus TINYINT DEFAULT 1,
    vstTranslationStage INT DEFAULT 0,
    vstLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbSMSTranslation (
    stTranslationID BIGINT PRIMARY KEY,
    stSMSProviderID BIGINT DEFAULT 0,
    stIncomingPrefix VARCHAR(255),
    stOutgoingPrefix VARCHAR(255),
    stLastModificationTime BIGINT DEFAULT 0
);

CREATE TABLE IF NOT EXISTS vbDaltaNex (
    vcwID BIGINT PRIMARY KEY,
    vcwProviderID BIGINT DEFAULT 0,
    vcwCountryID BIGINT DEFAULT 0,
    vcwContent TEXT,
    vcwStatus TINYINT DEFAULT 1,
    vcwContentID VARCHAR(255),
    vcwLastModificationTime BIGINT DEFAULT 0,
    vcwProfileID BIGINT DEFAULT -1,
    vcwMessageSendingType INT DEFAULT 1
);

CREATE TABLE IF NOT EXISTS smsResponseCodeTranslation (
    rctID BIGINT PRIMARY KEY,
    rctFromCode INT DEFAULT 0,
    rctFromCodeDesc VARCHAR(255),
    rctOrgProviderID BIGINT DEFAULT 0,
    rctTerProviderID BIGINT DEFAULT 0,
    rctToCode INT DEFAULT 0,
    rctToCodeDesc VARCHAR(255),
    rctDelayTime BIGINT DEFAULT 0,
    rctLastModificationTime BIGINT DEFAULT 0
);

-- One row for each repository's table, so that stamping a table works.
INSERT IGNORE INTO vbSequencer (table_name, table_LastModificationTime) VALUES
    ('smsProvider', 0), ('smsProviderSMPPInfo', 0), ('smsProviderHTTPInfo', 0),
    ('smsProviderConnectionProfile', 0), ('vbSMSRouteSettings', 0), ('vbSMSMask', 0),
    ('vbSMSRatePlan', 0), ('vbSMSDestinationRatePlan', 0), ('vbCountry', 0), ('smsDestination', 0),
    ('smsDestDialCode', 0), ('smsBundle', 0), ('smsBundleSubscription', 0),
    ('smsBundleDestination', 0), ('vbContentBlock', 0), ('vbContentTranslation', 0),
    ('vbSolviNia', 0), ('vbSMSTranslation', 0), ('vbDaltaNex', 0),
    ('smsResponseCodeTranslation', 0);
