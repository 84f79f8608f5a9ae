/*
 * Holds a tab's title, its kind as one of the codes below, and an isAPI flag that the two-argument
 * constructor leaves false.
 */
package com.zalsavan.addison.activity.guide.details;

public class TabItem{

    /**
     * Kind codes 0 through 9, each distinct and stored in type; they are declared out of numeric
     * order.
     */
    public static final int STATS = 2;
    public static final int PREVIEW = 3;
    public static final int RECAP = 4;
    public static final int PLAYS = 1;
    public static final int DYNAMIC = 5;
    public static final int GAME = 0;
    public static final int GRAPH = 6;
    public static final int NEWS = 7;
    public static final int DRAFT = 8;
    public static final int ROTOWORLD = 9;

    public String title;
    public int type;
    public boolean isAPI;

    public TabItem(String title, int type){
        this.title = title;
        this.type = type;
    }

    public TabItem(String title, int type, boolean isAPI){
        this.title = title;
        this.type = type;
        this.isAPI = isAPI;
    }
}
