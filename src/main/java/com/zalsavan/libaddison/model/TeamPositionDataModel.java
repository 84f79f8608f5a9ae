/*
 * Holds a list of teams beside position lists nested under two string keys.
 */
package com.zalsavan.libaddison.model;

import java.util.List;
import java.util.Map;

public class TeamPositionDataModel {
    public Map<String, Map<String, List<String>>> positions;
    public List<Team> teams;
}
