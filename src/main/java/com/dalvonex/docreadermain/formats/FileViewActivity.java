/*
 * Base screen for document viewers. onCreate picks the dark or light theme from the application
 * flag, onPostCreate renders a banner into the rootAdView container, and the toolbar menu offers
 * share and up navigation. Subclasses set their layout and then call setShareFilePath, which
 * stores the path that both the toolbar title and the share action read. Leaving by back or up
 * shows an interstitial after the default back handling has run.
 */
package com.dalvonex.docreadermain.formats;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.ads.control.AdHelpMain;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.DocReaderApplication;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.concurrent.Callable;

public class FileViewActivity extends AppCompatActivity {
    BottomNavigationView bottomNavigationView;
    /**
     * Null until setShareFilePath is called; shareFile checks for null, while setToolbarTitle
     * expects the path to be set.
     */
    String filePath;
    String TAG = FileViewActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The theme is applied before any subclass calls setContentView, so the inflated views
        // pick it up.
        if (DocReaderApplication.isDark)
            setTheme(R.style.DarkTheme);
        else
            setTheme(R.style.LightTheme);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After the subclass has set its layout, so the banner finds its container.
        AdHelpMain.getInstance().renderPreloadedBanner(0, this, findViewById(R.id.rootAdView));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The ids come from common_menu, and home is the up arrow that setToolbarTitle enables.
        int id = item.getItemId();
        if (id == R.id.action_share) {
            shareFile(filePath);
        } else if (id == R.id.action_settings) {
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.common_menu, menu);
        return true;
    }

    public void setShareFilePath(String filePath) {
        this.filePath = filePath;
        // The title depends on the path, so it is refreshed on every call.
        setToolbarTitle();

    }

    public void setToolbarTitle() {
        Log.d(TAG, "setToolbarTitle");
        // This is null when the subclass layout has no toolbar; in that case neither the action
        // bar nor the title is set.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Takes the last path segment, e.g. /sdcard/Docs/report.pdf gives report.pdf; with a
            // trailing slash, /a/b/ still gives b, because split drops trailing empty strings.
            String[] splitPath = filePath.split("/");
            String fileName = splitPath[splitPath.length - 1];
            Log.d(TAG, "fileName = " + fileName);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(fileName);
        }

    }

    private void shareFile(String documentPath) {
        if (documentPath == null) {
            Toasty.error(this, "File path is not set").show();
            return;
        }
        File fileToShare = new File(documentPath);
        Log.d(TAG, "shareFile: " + fileToShare.getPath());
        Log.d(TAG, "share file " + fileToShare.getName());
        // The extension is the text after the last dot, e.g. report.pdf gives pdf. With no dot,
        // lastIndexOf returns -1 and the whole name is looked up; an unknown extension yields a
        // null type.
        String type = MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(fileToShare.getName().substring(fileToShare.getName().lastIndexOf(".") + 1));
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The content URI comes from the FileProvider whose authority is the package name plus
            // .provider; getUriForFile throws IllegalArgumentException for a file outside the
            // provider's configured paths.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", fileToShare));
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Check out this file: " + fileToShare.getName());
            intent.putExtra(Intent.EXTRA_TEXT, "I have viewed this file using DocViewer. Available at https://play.google.com");
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "No activity found to open this attachment.", Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void onBackPressed() {
        // Default back handling runs first, so the interstitial is requested while this screen is
        // finishing; the callback itself does nothing.
        super.onBackPressed();
        AdHelpMain.getInstance().showInterstitial(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                return null;
            }
        }, true, "fileviewactivity");


    }
}
