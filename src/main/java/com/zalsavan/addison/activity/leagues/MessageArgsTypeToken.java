/*
 * Gson type token for a String-to-String HashMap that also keeps a reference to a
 * LeaguesMessageFragment.
 */
package com.zalsavan.addison.activity.leagues;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class MessageArgsTypeToken extends TypeToken<HashMap<String, String>> {
    final LeaguesMessageFragment messageFragment;

    MessageArgsTypeToken(LeaguesMessageFragment fragment) {
        this.messageFragment = fragment;
    }
}
