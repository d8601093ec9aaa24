package com.syviria.excelviewer.xlspreadsheets.xlsreader.xlsfiles.xlsviewer.xlsfilereader.excelreader;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.syviria.excelviewer.xlspreadsheets.xlsreader.xlsfiles.xlsviewer.xlsfilereader.excelreader";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "xlsviewer-7.0";
    public static final int VERSION_CODE = 7;
}
