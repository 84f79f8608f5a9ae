/*
 * Holds two permission name strings as constants in a nested permission class.
 */
package com.zalsavan.addison;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.nbcsports.news.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.nbcsports.news.permission.RECEIVE_ADM_MESSAGE";
    }
}
