/*
 * Plain pair of two strings: a name and its value.
 */
package com.zalsavan.libaddison.model;

public class NameValuePair {
    public String name;
    public String value;
}
