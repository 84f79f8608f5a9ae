/*
 * An empty class with no fields or methods; it is not a fragment subclass.
 */
package com.zalsavan.addison.activity.sports_talk;

public class SportsTalkRowFragment {
}
