/*
 * Gson-shaped holder of nested string lists for games, plus two transient id-set maps that Gson
 * skips.
 */
package com.zalsavan.libaddison.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameTags {
    public List<List<List<String>>> games;

    public transient Map<Integer, Set<Integer>> leagueIdLiveGameIds = new HashMap<>();
    public transient Map<Integer, Set<Integer>> leagueGroupIdLiveGameIds = new HashMap<>();

}
