package com.lorvodor.msaber25.Daeduck.global;

public enum kSetAuthResult {
    /* 이용자 설정 값 등록 RESULT */
    kSUCCESS(1),        // 1. 성공
    kCANCEL(2),         // 2. 취소
    kFAIL(3),           // 3. 실패
    kFAIL_BC(4);        // 4. 실패

    /* int 타입으로 VALUE값 사용*/
    private final int value;

    /* 생성자 (고정값 설정 용도) */
    kSetAuthResult(int value)           { this.value = value; }

    /* int 타입으로 Enum 값 반환 */
    public int getValue()               { return this.value; }
}
