/*
 * Builds the tools screen as three grids, each with its own ToolsAdapter fed a fixed list of
 * ToolInstance entries: single-file PDF tools, folder tools and conversion tools. The lists are
 * rebuilt in onCreateView, so each view creation makes new adapters. The order of the add calls
 * sets the order of cells in each grid.
 */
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

public class ToolsFragment extends Fragment {
    private static final String TAG = ToolsFragment.class.getSimpleName();

    /**
     * These hold the grids from the latest view creation and are reassigned each time the view is
     * rebuilt.
     */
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
        // The three grids are independent, so the order of the render calls does not affect what
        // each grid shows.
        View root = inflater.inflate(R.layout.fragment_tools, container, false);
        //render single pdf tools
        renderPDFTools(root);

        //render folder pdf tools
        renderPDFToolsFolders(root);

        //render conversion tools
        renderConversionTools(root);

        return root;
    }

    /**
     * Seven single-file tools. The adapter is attached to its grid before setData, and the notify
     * afterwards makes the grid redraw with the new data.
     */
    private void renderPDFTools(View root) {
        ArrayList<ToolInstance> toolInstances = new ArrayList<>();
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_PDF_TO_IMAGE));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_EXCEL_TO_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_MERGE_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_INVERT_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_SPLIT_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_COMPRESS_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_E_SIGNATURE));

        ToolsAdapter pdfToolsAdapter = new ToolsAdapter(getActivity());
        pdfToolsGridView = root.findViewById(R.id.pdf_tools_grid);
        pdfToolsGridView.setAdapter(pdfToolsAdapter);
        pdfToolsAdapter.setData(toolInstances);
        pdfToolsAdapter.notifyDataSetChanged();
    }

    /**
     * Nine folder-level tools built from the FOLDER_ constants, fed to a second adapter in the
     * same attach, set and notify order.
     */
    private void renderPDFToolsFolders(View root) {
        ArrayList<ToolInstance> toolInstances = new ArrayList<>();
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_PDF_TO_IMAGE));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_EXCEL_TO_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_MERGE_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_INVERT_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_SPLIT_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_COMPRESS_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_PDF_TO_DOCX));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_DOCX_TO_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.FOLDER_ESIGNATURE_PDF));

        ToolsAdapter pdfToolsAdapter = new ToolsAdapter(getActivity());
        pdfToolsFolderGridView = root.findViewById(R.id.pdf_tools_folders_grid);
        pdfToolsFolderGridView.setAdapter(pdfToolsAdapter);
        pdfToolsAdapter.setData(toolInstances);
        pdfToolsAdapter.notifyDataSetChanged();
    }

    /**
     * Two conversion tools, one for each direction between DOCX and PDF, shown in their own grid
     * with a third adapter.
     */
    private void renderConversionTools(View root) {
        ArrayList<ToolInstance> toolInstances = new ArrayList<>();
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_DOCX_TO_PDF));
        toolInstances.add(new ToolInstance(ToolInstance.TOOL_PDF_TO_DOCX));

        ToolsAdapter pdfToolsAdapter = new ToolsAdapter(getActivity());
        conversionToolsGridView = root.findViewById(R.id.conversion_tools_grid);
        conversionToolsGridView.setAdapter(pdfToolsAdapter);
        pdfToolsAdapter.setData(toolInstances);
        pdfToolsAdapter.notifyDataSetChanged();
    }
}
