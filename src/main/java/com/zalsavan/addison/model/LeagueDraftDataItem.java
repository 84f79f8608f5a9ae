/*
 * Declares an app-package draft data type that adds nothing to its library superclass.
 */
package com.zalsavan.addison.model;

public class LeagueDraftDataItem extends com.zalsavan.libaddison.model.LeagueDraftDataItem{

}
