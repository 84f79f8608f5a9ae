/*
 * Subclassing TypeToken keeps HashMap<String, String> available at runtime so Gson can deserialize
 * into it. The fragment is only stored.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class StandingsFragment2TypeToken extends TypeToken<HashMap<String, String>> {
    final StandingsFragment2 fragment;

    StandingsFragment2TypeToken(StandingsFragment2 standingsFragment2) {
        fragment = standingsFragment2;
    }
}
