package com.dalvonex.docreadermain.formats.html;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.formats.FileViewActivity;

import java.io.File;

/**
 * Shows an HTML file in a WebView. The file named by KEY_VIEW_FILE_PATH is shown; the one named by
 * KEY_ORIGINAL_FILE_PATH is what the share menu sends and what gives the title.
 */
public class HTMLViewActivity extends FileViewActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);

        String viewFilePath = getIntent().getStringExtra(Consts.KEY_VIEW_FILE_PATH);
        String originalFilePath = getIntent().getStringExtra(Consts.KEY_ORIGINAL_FILE_PATH);
        if (originalFilePath == null) {
            originalFilePath = viewFilePath;
        }

        WebView webView = findViewById(R.id.webView);
        // Local files are not readable by a WebView unless file access is allowed.
        webView.getSettings().setAllowFileAccess(true);
        webView.loadUrl(Uri.fromFile(new File(viewFilePath)).toString());

        setShareFilePath(originalFilePath);
    }
}
