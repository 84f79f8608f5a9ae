/*
 * Views that restyle themselves from a style resource id at runtime.
 */
package com.zalsavan.libaddison.views.stylable;

public interface Styleable {
    void setTextStyle(int resId);
}
