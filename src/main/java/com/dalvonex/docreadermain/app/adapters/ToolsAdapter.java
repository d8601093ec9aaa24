/*
 * Renders tool rows. getView looks up each ToolInstance name to set a fixed label and icon, turns
 * the label white when DocReaderApplication.isDark is set, and attaches a click handler that
 * switches on the same name again to build an Intent. TOOL_ keys open a tool screen, mostly with
 * isDark as an extra. FOLDER_ keys open DefaultToolFoldersActivity on a named folder under the
 * app's external Documents directory. The two switches have to be kept in step: a key added to
 * only one of them gets a label with no action, or an action with the default icon and no label.
 */
package com.dalvonex.docreadermain.app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pdftools.activities.CompressPdfActivity;
import com.pdftools.activities.ExcelToPdfActivity;
import com.pdftools.activities.InvertPdfActivity;
import com.pdftools.activities.PdfToJpegActivity;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DefaultToolFoldersActivity;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.signature.ESignatureActivity;
import com.dalvonex.docreadermain.app.tools.conversion.Convert_DocxPDFActivity;
import com.dalvonex.docreadermain.app.tools.pdf.PDF_MergeActivity;
import com.dalvonex.docreadermain.app.tools.pdf.PDF_SplitActivity;

import java.io.File;
import java.util.ArrayList;

public class ToolsAdapter extends BaseAdapter {

    LayoutInflater inflater;
    /**
     * The Activity supplies resources and also starts every tool screen, so the TOOL_ intents
     * carry no flags.
     */
    Activity context;

    /**
     * Rows in display order. Position i in getView is toolInstances.get(i).
     */
    public ArrayList<ToolInstance> toolInstances = new ArrayList<>();

    public ToolsAdapter(Activity activity) {
        this.context = activity;
        // Rows are inflated through the application context, so they take the application's theme
        // rather than the activity's. In dark mode getView sets the text colour by hand.
        inflater = LayoutInflater.from(activity.getApplicationContext());
    }


    @Override
    public int getCount() {
        return toolInstances.size();
    }

    /**
     * getItem and getItemId return null and 0 for every position. Rows are reached by index in
     * toolInstances instead.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is not consulted, so
        // nothing set below carries over from another position.
        View v = inflater.inflate(R.layout.item_tool_layout, null);

        ImageView icon = v.findViewById(R.id.tool_icon);
        TextView names = v.findViewById(R.id.tool_name);

        ToolInstance toolInstance = toolInstances.get(i);

        // Picks the label and icon by exact key. name must not be null, because a switch on a null
        // String throws NullPointerException. An unknown key gets the folder_96 icon and keeps
        // whatever text the layout gives tool_name.
        switch (toolInstance.name) {
            case ToolInstance.TOOL_MERGE_PDF: {
                names.setText("Merge PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.merge_96));
                break;
            }
            // This shares the label, the icon and PDF_MergeActivity with TOOL_MERGE_PDF, but its tap
            // sends no isDark extra. TOOL_PDF_SPLIT and TOOL_SPLIT_PDF pair up the same way.
            case ToolInstance.TOOL_PDF_MERGE: {
                names.setText("Merge PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.merge_96));

                break;
            }

            case ToolInstance.TOOL_COMPRESS_PDF: {
                names.setText("Compress PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.compress_96));

                break;
            }

            case ToolInstance.TOOL_SPLIT_PDF: {
                names.setText("Split PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.split_96));

                break;
            }

            case ToolInstance.TOOL_DOCX_TO_PDF: {
                names.setText("DOCX to PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.dtop_96));

                break;
            }

            case ToolInstance.TOOL_PDF_TO_DOCX: {
                names.setText("PDF to DOCX");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ptod_96));

                break;
            }

            case ToolInstance.TOOL_E_SIGNATURE: {
                names.setText("E-Signature");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.signature_96));

                break;
            }

            case ToolInstance.TOOL_PDF_SPLIT: {
                names.setText("Split PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.split_96));

                break;
            }

            case ToolInstance.TOOL_PDF_TO_IMAGE: {
                names.setText("PDF To Image");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.jpeg_96));

                break;
            }

            case ToolInstance.TOOL_EXCEL_TO_PDF: {
                names.setText("Excel To PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.excel_96));

                break;
            }

            case ToolInstance.TOOL_INVERT_PDF: {
                names.setText("Invert PDF");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.invert_96));

                break;
            }

            // Every FOLDER_ key shows the plain folder_96 icon with its own label. For example,
            // FOLDER_MERGE_PDF reads "Merge PDFs" while TOOL_MERGE_PDF reads "Merge PDF" with the
            // merge icon.
            case ToolInstance.FOLDER_MERGE_PDF: {
                names.setText("Merge PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_SPLIT_PDF: {
                names.setText("Split PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_INVERT_PDF: {
                names.setText("Invert PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_COMPRESS_PDF: {
                names.setText("Compress PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_DOCX_TO_PDF: {
                names.setText("Docx To PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_PDF_TO_DOCX: {
                names.setText("PDF To Docx");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_EXCEL_TO_PDF: {
                names.setText("Excel To PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            // Same label as TOOL_PDF_TO_IMAGE, so only the folder icon tells these two rows apart
            // on screen.
            case ToolInstance.FOLDER_PDF_TO_IMAGE: {
                names.setText("PDF To Image");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            case ToolInstance.FOLDER_ESIGNATURE_PDF: {
                names.setText("E-Signature PDFs");

                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
            }

            default:
                icon.setImageDrawable(context.getResources().getDrawable(R.drawable.folder_96));

                break;
        }

        // Only dark mode changes the colour. In light mode tool_name keeps the colour from its
        // layout.
        if (DocReaderApplication.isDark) {
            names.setTextColor(context.getResources().getColor(R.color.white));

        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null for any key without a case below, and a tap on such a row then does
                // nothing.
                Intent intent = null;

                switch (toolInstance.name) {
                    // bundle_data carries a fixed string into the tool screen alongside isDark.
                    // PdfToJpegActivity receives "pdf_to_images" the same way.
                    case ToolInstance.TOOL_COMPRESS_PDF: {
                        intent = new Intent(context, CompressPdfActivity.class);
                        intent.putExtra("bundle_data", "Compress PDF").putExtra("isDark", DocReaderApplication.isDark);

                        break;
                    }

                    case ToolInstance.TOOL_SPLIT_PDF: {
                        intent = new Intent(context, PDF_SplitActivity.class);
                        intent.putExtra("isDark", DocReaderApplication.isDark);
                        break;
                    }

                    // isDark is read when the row is tapped, not when it was drawn, so a theme
                    // change made after drawing is still passed on.
                    case ToolInstance.TOOL_MERGE_PDF: {
                        intent = new Intent(context, PDF_MergeActivity.class);
                        intent.putExtra("isDark", DocReaderApplication.isDark);
                        break;
                    }

                    case ToolInstance.TOOL_PDF_MERGE: {
                        // These two keys send PDF_MergeActivity and PDF_SplitActivity no extras
                        // at all, not even isDark.
                        intent = new Intent(context, PDF_MergeActivity.class);

                        break;
                    }

                    case ToolInstance.TOOL_PDF_SPLIT: {
                        intent = new Intent(context, PDF_SplitActivity.class);

                        break;
                    }

                    // Both conversion directions open Convert_DocxPDFActivity and differ only in
                    // the ToolInstance key sent under KEY_TOOL_TYPE, for example TOOL_PDF_TO_DOCX
                    // below. Neither sends isDark.
                    case ToolInstance.TOOL_DOCX_TO_PDF: {
                        intent = new Intent(context, Convert_DocxPDFActivity.class);
                        intent.putExtra(Convert_DocxPDFActivity.KEY_TOOL_TYPE, ToolInstance.TOOL_DOCX_TO_PDF);

                        break;
                    }

                    case ToolInstance.TOOL_PDF_TO_DOCX: {
                        intent = new Intent(context, Convert_DocxPDFActivity.class);
                        intent.putExtra(Convert_DocxPDFActivity.KEY_TOOL_TYPE, ToolInstance.TOOL_PDF_TO_DOCX);

                        break;
                    }

                    // Unlike the conversion pair above, Excel to PDF has its own activity and
                    // receives isDark.
                    case ToolInstance.TOOL_EXCEL_TO_PDF: {
                        intent = new Intent(context, ExcelToPdfActivity.class);
                        intent.putExtra("isDark", DocReaderApplication.isDark);

                        break;
                    }

                    case ToolInstance.TOOL_E_SIGNATURE: {
                        intent = new Intent(context, ESignatureActivity.class);
                        intent.putExtra("isDark", DocReaderApplication.isDark);

                        break;
                    }

                    case ToolInstance.TOOL_INVERT_PDF: {
                        intent = new Intent(context, InvertPdfActivity.class);
                        intent.putExtra("isDark", DocReaderApplication.isDark);
                        break;
                    }



                    case ToolInstance.TOOL_PDF_TO_IMAGE: {
                        intent = new Intent(context, PdfToJpegActivity.class);
                        intent.putExtra("bundle_data", "pdf_to_images").putExtra("isDark", DocReaderApplication.isDark);
                        break;
                    }

                    // Every FOLDER_ case builds the same intent and differs only in the subfolder
                    // name, here "Merge Pdf" under getExternalFilesDir(DIRECTORY_DOCUMENTS). The
                    // path travels in the "folder" extra with ACTION_SHOW_FILES, the same extra
                    // key and action FoldersAdapter sends to ActivityFileList.
                    case ToolInstance.FOLDER_MERGE_PDF: {
                        // If getExternalFilesDir returns null, as it can when shared storage is
                        // unavailable, File uses the child on its own, and getAbsolutePath then
                        // resolves "Merge Pdf" against the process working directory.
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Merge Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        // NEW_TASK is set only on the FOLDER_ intents. The TOOL_ intents above set
                        // no flags.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_SPLIT_PDF: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Split Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_INVERT_PDF: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Invert Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_COMPRESS_PDF: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Compress Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_DOCX_TO_PDF: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Docx To Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_PDF_TO_DOCX: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Pdf To Docx");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_EXCEL_TO_PDF: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Excel To Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_PDF_TO_IMAGE: {
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Pdf To Image");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }

                    case ToolInstance.FOLDER_ESIGNATURE_PDF: {
                        // The folder is named "E Signature Pdf", with spaces and no hyphen, while
                        // the row reads "E-Signature PDFs". Only this path string reaches
                        // DefaultToolFoldersActivity.
                        File mFolder = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "E Signature Pdf");

                        intent = new Intent(context, DefaultToolFoldersActivity.class);
                        intent.setAction(Consts.ACTION_SHOW_FILES);
                        intent.putExtra("folder", mFolder.getAbsolutePath());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        break;
                    }
                }

                // Covers keys with no click case. startActivity is called only with a built
                // intent.
                if (intent != null) {
                    context.startActivity(intent);
                }
            }
        });

        return v;
    }

    /**
     * Keeps the caller's list without copying it. The grid or list shows the new rows only after
     * it is told to redraw, for example through notifyDataSetChanged().
     */
    public void setData(ArrayList<ToolInstance> toolInstances) {
        this.toolInstances = toolInstances;
    }
}
