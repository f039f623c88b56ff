/*
 * Builds the app's server addresses from host names read from system properties when the enum is
 * first loaded, then derives each REST endpoint by appending a script name to BASE. Callers read
 * the finished strings through getValue, and they stay fixed after initialization even if the
 * properties change later.
 */
package com.lorvodor.msaber25.Daeduck.global;

public enum URLs {
    /* Base Server URL */
    BASEURL(System.getProperty("msaber.server.host", "otp-server.example")),
    BASE(               "https://"                      + BASEURL.getValue() + ":21443/restAPI/"),
    /* MQTT Server URL */
    MQTT(               "tcp://"                        + BASEURL.getValue() + ":1833"),
    /* Blockchain Server URL*/
    BLOCKCHAINBASE(     "http://"                       + BASEURL.getValue() + ":8552"),
    /* Notice Server URL */
    NOTICE(             "http://" + System.getProperty("msaber.notice.host", "203.0.113.10") + ":21443/notice/"),
    /* URI : BASE URL과 병용 사용한다. */
    USER_VALIDATION(    BASE.getValue() + "getUserValidation.php"),
    SITE_INFO(          BASE.getValue() + "getSiteInfo.php"),
    TOKEN_INFO(         BASE.getValue() + "getToken.php"),
    VERSION_INFO(       BASE.getValue() + "getVersion.php"),
    LOG_INFO(           BASE.getValue() + "getLogList.php"),
    LOG_DETAIL(         BASE.getValue() + "getLogDetail.php"),
    LOG_DETAIL_INFO(    BASE.getValue() + "getLogDetailInfo.php"),
    SITE_DATA(          BASE.getValue() + "getSiteList.php"),
    SITE_DETAIL(        BASE.getValue() + "getSiteDetail.php"),
    REG_AUTH(           BASE.getValue() + "setAuth.php"),
    SET_DEVICEINFO(     BASE.getValue() + "setDeviceInfo.php"),
    REG_UUID(           BASE.getValue() + "setUUID.php"),
    REG_TOKEN(          BASE.getValue() + "setToken.php"),
    REG_INDEX(          BASE.getValue() + "getLogIndex.php"),
    GEN_CERTNUM(        BASE.getValue() + "genCertCode.php"),
    CERT_NUM(           BASE.getValue() + "checkCertNum.php");

    /* 아래에 기입된 String을 VALUE값으로 사용. */
    private String value;

    /* 생성자 (고정값 설정 용도) */
    URLs(String value) { this.value = value; }

    /* String 타입으로 Enum 값 반환 */
    public String getValue()            { return this.value; }

}
