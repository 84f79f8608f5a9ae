/*
 * Library tab listener contract, re-declared in this package with nothing added.
 */
package com.zalsavan.addison.util.ui;

public interface IGenericTabLayoutListener extends com.zalsavan.libaddison.views.util.IGenericTabLayoutListener {

}
