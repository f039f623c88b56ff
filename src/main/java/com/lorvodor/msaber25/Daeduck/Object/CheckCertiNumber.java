/*
 * Response shape of a result code and description, with the endpoint URL held in a static field.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.lorvodor.msaber25.Daeduck.global.URLs;

public class CheckCertiNumber {
    private static String url = URLs.CERT_NUM.getValue();
    public int result;
    public String description;
}
