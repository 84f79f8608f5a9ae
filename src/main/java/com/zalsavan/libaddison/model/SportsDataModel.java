/*
 * Empty type with no fields or methods; it carries no data.
 */
package com.zalsavan.libaddison.model;

public class SportsDataModel {
}
