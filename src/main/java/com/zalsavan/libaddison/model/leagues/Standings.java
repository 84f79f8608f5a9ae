package com.zalsavan.libaddison.model.leagues;

import com.google.gson.annotations.SerializedName;
import com.zalsavan.libaddison.model.MustacheColumn;

import java.util.List;
import java.util.Map;

/**
 * This is just an object representation of the JSON returned from the API
 */
public class Standings {

    public List<String> glossary;
    public List<MustacheColumn> columns;
    public List<Data> data;
    public List<Line> lines;

    public static class Data {
        public String title;
        /**
         * Each entry is an untyped map, so values need a cast or a check before use.
         */
        public List<Map<String, Object>> entries;
    }

    public static class Line {
        /**
         * The response key "group" fills depth. The field can be renamed, but changing the
         * annotation breaks the mapping.
         */
        @SerializedName("group")
        public int depth;
        public String type;
        public int position;
    }
}
