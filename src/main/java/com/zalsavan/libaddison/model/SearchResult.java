/*
 * Gson-shaped search hit: a name, an object id, and team and player details.
 */
package com.zalsavan.libaddison.model;

public class SearchResult {
    public String name;
    public String object_id;
    public Details details;

    public static class Details {
        public String team_id;
        public String team_name;
        public Object team_logo_url;
        public String position;
        public String league_id;
        public String first_name;
        public String last_name;
        public String headshot_url;

        /**
         * Joins both names with a space, otherwise uses whichever one is present, and otherwise
         * returns an empty string, never null.
         */
        public String getFullName() {
            String name;
            if (first_name == null) {
                name = last_name;
                if (name == null) {
                    name = "";
                }
            } else {
                name = last_name == null ? first_name : first_name + " " + last_name;
            }
            return name;
        }
    }
}
