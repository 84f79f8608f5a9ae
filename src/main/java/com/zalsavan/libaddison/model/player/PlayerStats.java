/*
 * Holds stat column definitions, rows of totals as generic maps, and next-game details as string
 * pairs.
 */
package com.zalsavan.libaddison.model.player;

import com.zalsavan.libaddison.model.MustacheColumn;

import java.util.List;
import java.util.Map;

public class PlayerStats {
    public List<MustacheColumn> columns;
    public List<Map<String, Object>> stat_totals;
    public Map<String, String> next_upcoming_game_info;
}
