/*
 * Shared constants: file-extension suffixes, one list of those suffixes, intent action names,
 * extra keys, and one static bitmap slot. Other classes read them statically. For example,
 * ControlsActivity sets the ACTION_SHOW_* values as intent actions when it starts MainActivity.
 */
package com.dalvonex.docreadermain.app;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

public class Consts {


    // file extensions
    public static final String EXT_PDF = ".pdf";
    public static final String EXT_DOC = ".doc";
    public static final String EXT_TXT = ".txt";
    public static final String EXT_DOCX = ".docx";
    public static final String EXT_DOT = ".dot";
    public static final String EXT_XLS = ".xls";
    public static final String EXT_POTM = ".potm";
    public static final String EXT_XLAM = ".xlam";
    public static final String EXT_XLSB = ".xlsb";
    public static final String EXT_XLSM = ".xlsm";
    public static final String EXT_XLTM = ".xltm";
    public static final String EXT_XLTX = ".xltx";
    public static final String EXT_CSV = ".csv";
    public static final String EXT_PPTX = ".pptx";
    public static final String EXT_XLSX = ".xlsx";
    public static final String EXT_PPT = ".ppt";
    public static final String EXT_HTML = ".html";
    public static final String EXT_POT = ".pot";
    public static final String EXT_PPS = ".pps";
    public static final String EXT_PPA = ".ppa";
    public static final String EXT_PNG = ".png";
    public static final String EXT_DOTX = ".dotx";
    public static final String EXT_DOTM = ".dotm";
    public static final String EXT_DOCM = ".docm";
    public static final String EXT_EPUB = ".epub";


    /**
     * Unlike the suffixes above, this value has no leading dot, and it is not in EXT_ARR.
     */
    public static final String EXT_ALL = "all";

    /**
     * Holds seventeen of the suffixes above. EXT_TXT, EXT_DOT, EXT_POTM, EXT_PNG, EXT_DOTX,
     * EXT_DOTM, EXT_DOCM, EXT_EPUB and EXT_ALL are left out. Arrays.asList returns a fixed-size
     * list, so add or remove throws UnsupportedOperationException, and the order written here is
     * the list order.
     */
    public static final List<String> EXT_ARR = Arrays.asList(EXT_PDF,
                                                             EXT_DOC,
                                                             EXT_DOCX,
                                                             EXT_XLS,
                                                             EXT_XLSX,
                                                             EXT_XLAM,
                                                             EXT_XLSB,
                                                             EXT_XLSM,
                                                             EXT_XLTX,
                                                             EXT_XLTM,
                                                             EXT_CSV,
                                                             EXT_PPT,
                                                             EXT_PPTX,
                                                             EXT_POT,
                                                             EXT_PPS,
                                                             EXT_PPA,
                                                             EXT_HTML);


    // intent related
    public static String TAG_INTENT_FILE_OPEN = "intent_based_file_open";
    public static String TAG_INTENT_FILE_OPEN_NATIVE = "intent_based_file_open_native";
    public static final int INTENT_FILE_SELECTION_REQUESTED = 1000;
    public static final int INTENT_FILE_SELECTED = 1001;
    /**
     * These action strings are set on intents to MainActivity. ControlsActivity uses
     * ACTION_SHOW_FORMAT_FILES, ACTION_SHOW_TOOLS, ACTION_SHOW_SETTINGS and ACTION_SHOW_RECENTS,
     * so a changed value must still match whatever the receiver compares against.
     */
    public static final String ACTION_OPEN_FILE = "open_file";
    public static final String ACTION_SHOW_HOME = "show_home";
    public static final String ACTION_SHOW_RECENTS = "show_recents";
    public static final String ACTION_SHOW_FILES = "show_files";
    public static final String ACTION_SHOW_TOOLS = "show_tools";
    public static final String ACTION_SHOW_SETTINGS = "show_settings";
    public static final String ACTION_SHOW_FORMAT_FILES = "show_format_files";
    /**
     * Keys for intent extras or bundle entries. Sender and receiver must use the same string, or
     * the value is not found.
     */
    public static String KEY_VIEW_FILE_PATH = "view_file_path";
    public static String KEY_ORIGINAL_FILE_PATH = "original_file_path";
    public static String KEY_SELECTED_FILES = "selected_files";
    public static String KEY_BUNDLE = "bundle";
    public static String KEY_FORMAT = "format";
    public static String KEY_ALLOW_MULTI_SELECTION = "allow_multiselect";
    /**
     * A process-wide bitmap slot that starts as null. Because it is static, it outlives any one
     * activity and keeps its value until something reassigns it.
     */
    public static Bitmap drawBitmap = null;
    public static String drawResult = "drawResult";

}
