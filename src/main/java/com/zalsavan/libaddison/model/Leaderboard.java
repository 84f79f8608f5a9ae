/*
 * Gson-shaped table made of column definitions plus one key-value map per driver row.
 */
package com.zalsavan.libaddison.model;

import java.util.List;
import java.util.Map;

public class Leaderboard {
    public List<MustacheColumn> columns;
    public List<Map<String, Object>> drivers;
}
