package com.lorvodor.msaber25.Daeduck.global;

public enum kSetAuthType {
    /* 이용자 설정 값 등록 TYPE */
    kLOGIN(1),          // 1. 로그인
    kREQAUTH(2),        // 2. 인증
    ;
    /* int 타입으로 VALUE값 사용*/
    private final int value;
    /* 생성자 (고정값 설정 용도) */
    kSetAuthType(int value)             { this.value = value; }
    /* int 타입으로 Enum 값 반환 */
    public int getValue()               { return this.value; }
}
