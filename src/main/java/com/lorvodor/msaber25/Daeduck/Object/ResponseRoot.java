/*
 * Minimal response shape holding only the result code and description.
 */
package com.lorvodor.msaber25.Daeduck.Object;

public class ResponseRoot {
    public int result;
    public String description;
}
