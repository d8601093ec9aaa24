/*
 * Holds one tool entry under a string key, which ToolsAdapter matches against these constants to
 * choose a label, an icon and what a tap opens. TOOL_ keys open a tool screen and FOLDER_ keys
 * open that tool's output folder.
 */
package com.dalvonex.docreadermain.app.adapters;

import androidx.annotation.NonNull;

public class ToolInstance {
    /**
     * Keys compare exactly, case included, so "merge_PDF" and "pdf_merge" are separate entries
     * with separate click handling.
     */
    public static final String TOOL_MERGE_PDF = "merge_PDF";
    public static final String TOOL_PDF_MERGE = "pdf_merge";
    public static final String TOOL_SPLIT_PDF = "split_pdf";
    public static final String TOOL_PDF_SPLIT = "pdf_split";
    public static final String TOOL_INVERT_PDF = "invert_pdf";
    public static final String TOOL_COMPRESS_PDF = "compress_pdf";
    public static final String TOOL_DOCX_TO_PDF = "docx_to_pdf";
    public static final String TOOL_PDF_TO_DOCX = "pdf_to_docx";
    public static final String TOOL_EXCEL_TO_PDF = "excel_to_pdf";
    public static final String TOOL_E_SIGNATURE = "e_signature";
    public static final String TOOL_PDF_TO_IMAGE = "pdf_to_image";

    public static final String FOLDER_MERGE_PDF = "folder_merge_PDF";
    public static final String FOLDER_SPLIT_PDF = "folder_split_pdf";
    public static final String FOLDER_INVERT_PDF = "folder_invert_pdf";
    public static final String FOLDER_COMPRESS_PDF = "folder_compress_pdf";
    public static final String FOLDER_DOCX_TO_PDF = "folder_docx_to_pdf";
    public static final String FOLDER_PDF_TO_DOCX = "folder_pdf_to_docx";
    public static final String FOLDER_EXCEL_TO_PDF = "folder_excel_to_pdf";
    public static final String FOLDER_ESIGNATURE_PDF = "folder_esignature_pdf";
    public static final String FOLDER_PDF_TO_IMAGE = "folder_pdf_to_image";

    /**
     * Must not be null once ToolsAdapter shows this entry, because it switches on this field.
     */
    public String name;


    public long dateModified;

    public String getName() {
        return name;
    }

    public ToolInstance(String name) {
        this.name = name;
    }

    /**
     * Returns the raw key, such as "split_pdf", not the label ToolsAdapter displays.
     */
    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
