package com.dalvonex.docreadermain.app.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.adapters.ToolInstance;
import com.dalvonex.docreadermain.app.adapters.ToolsAdapter;

import java.util.ArrayList;

/**
 * Three grids of tool tiles. Each tile is identified only by its key string.
 */
public class ToolsFragment extends Fragment {
    private static final String TAG = ToolsFragment.class.getSimpleName();

    GridView pdfToolsGridView;
    GridView pdfToolsFolderGridView;
    GridView conversionToolsGridView;

    public static Fragment newInstance() {
        ToolsFragment fragment = new ToolsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tools, container, false);
        //render single pdf tools
        renderPDFTools(root);

        //render folder pdf tools
        renderPDFToolsFolders(root);

        //render conversion tools
        renderConversionTools(root);

        return root;
    }

    private void renderPDFTools(View root) {
        ArrayList<ToolInstance> toolInstances = new ArrayList<>();
        // The order of these adds is the order tiles appear. The keys must be ones ToolInstance
        // and ToolsAdapter recognise.
        toolInstances.add(new ToolInstance("pdf_to_image"));
        toolInstances.add(new ToolInstance("excel_to_pdf"));
        toolInstances.add(new ToolInstance("merge_PDF"));
        toolInstances.add(new ToolInstance("invert_pdf"));
        toolInstances.add(new ToolInstance("split_pdf"));
        toolInstances.add(new ToolInstance("compress_pdf"));
        toolInstances.add(new ToolInstance("e_signature"));

        // Each grid gets its own adapter. Sharing one would show the same list in all three grids.
        ToolsAdapter pdfToolsAdapter = new ToolsAdapter(getActivity());
        pdfToolsGridView = root.findViewById(R.id.pdf_tools_grid);
        pdfToolsGridView.setAdapter(pdfToolsAdapter);
        // Data is set after the adapter is attached, then the notify call makes the grid draw it.
        pdfToolsAdapter.setData(toolInstances);
        pdfToolsAdapter.notifyDataSetChanged();
    }

    private void renderPDFToolsFolders(View root) {
        ArrayList<ToolInstance> toolInstances = new ArrayList<>();
        // The folder variants use a "folder_" prefix and include docx conversions that the
        // single-file grid lacks.
        toolInstances.add(new ToolInstance("folder_pdf_to_image"));
        toolInstances.add(new ToolInstance("folder_excel_to_pdf"));
        toolInstances.add(new ToolInstance("folder_merge_PDF"));
        toolInstances.add(new ToolInstance("folder_invert_pdf"));
        toolInstances.add(new ToolInstance("folder_split_pdf"));
        toolInstances.add(new ToolInstance("folder_compress_pdf"));
        toolInstances.add(new ToolInstance("folder_pdf_to_docx"));
        toolInstances.add(new ToolInstance("folder_docx_to_pdf"));
        toolInstances.add(new ToolInstance("folder_esignature_pdf"));

        ToolsAdapter pdfToolsAdapter = new ToolsAdapter(getActivity());
        pdfToolsFolderGridView = root.findViewById(R.id.pdf_tools_folders_grid);
        pdfToolsFolderGridView.setAdapter(pdfToolsAdapter);
        pdfToolsAdapter.setData(toolInstances);
        pdfToolsAdapter.notifyDataSetChanged();
    }

    private void renderConversionTools(View root) {
        ArrayList<ToolInstance> toolInstances = new ArrayList<>();
        // Conversion tiles run in both directions between docx and pdf.
        toolInstances.add(new ToolInstance("docx_to_pdf"));
        toolInstances.add(new ToolInstance("pdf_to_docx"));

        ToolsAdapter pdfToolsAdapter = new ToolsAdapter(getActivity());
        conversionToolsGridView = root.findViewById(R.id.conversion_tools_grid);
        conversionToolsGridView.setAdapter(pdfToolsAdapter);
        pdfToolsAdapter.setData(toolInstances);
        pdfToolsAdapter.notifyDataSetChanged();
    }
}
