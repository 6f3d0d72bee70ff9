package com.caltarex.gallery;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.caltarex.gallery";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 3;
    public static final String VERSION_NAME = "3.0.0";

    public static final String BACKUP_BASE_URL = System.getProperty("caltarex.backup.url", "http://203.0.113.10");
    public static final String BACKUP_API_KEY = "";
}
