/*
 * Response holding a result code, a description and a generated certcode string.
 */
package com.lorvodor.msaber25.Daeduck.Object;

import com.lorvodor.msaber25.Daeduck.global.URLs;

public class GenCertCode {
    private static String url = URLs.GEN_CERTNUM.getValue();
    public int result;
    public String description;
    public String certcode;
}
