package com.zalsavan.addison.activity.leagues.leaders;

/**
 * Declares no members, so it adds nothing beyond what Object provides.
 */
public class LeadersContainerFragment2  {
}
