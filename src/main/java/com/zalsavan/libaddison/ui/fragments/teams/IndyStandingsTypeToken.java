/*
 * Gson type token for HashMap<String, String> that lets Gson deserialize into that generic map
 * type. The fragment reference is only stored.
 */
package com.zalsavan.libaddison.ui.fragments.teams;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class IndyStandingsTypeToken extends TypeToken<HashMap<String, String>> {
    final IndyStandingsFragment fragment;

    IndyStandingsTypeToken(IndyStandingsFragment indyStandingsFragment) {
        this.fragment = indyStandingsFragment;
    }
}
