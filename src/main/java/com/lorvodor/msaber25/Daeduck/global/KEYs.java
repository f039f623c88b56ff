package com.lorvodor.msaber25.Daeduck.global;

public enum KEYs {
    /* Aria KEY */
    ARIA_KEY_NAME("ARIA_KEY_PLACEHOLDER");

    /* 아래에 기입된 String을 VALUE값으로 사용. */
    private String value;

    /* 생성자 (고정값 설정 용도) */
    KEYs(String value) { this.value = value; }

    /* String 타입으로 Enum 값 반환 */
    public String getValue()            { return this.value; }
}
