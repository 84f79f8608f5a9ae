package com.urbanairship.push.gcm;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.urbanairship.push.gcm";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 1;
    public final static String VERSION_NAME = "1.0";

    public final static String SDK_VERSION = "!SDK-VERSION-STRING!:com.urbanairship.android:urbanairship-gcm:9.5.6";
    public final static String URBAN_AIRSHIP_VERSION = "9.5.6";
}
