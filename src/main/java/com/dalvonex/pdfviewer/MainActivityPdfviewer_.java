package com.dalvonex.pdfviewer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalvonex.pdfviewer.databinding.ActivityMainPdfviewerBinding;
import com.dalvonex.pdfviewer.databinding.PasswordDialogBinding;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.shockwave.pdfium.PdfPasswordException;

/**
 * Shows the PDF given as the intent's data Uri. The progress bar stays until the document is
 * loaded; a password-protected document asks for its password and is loaded again with it.
 */
public class MainActivityPdfviewer_ extends AppCompatActivity {
    String TAG = MainActivityPdfviewer_.class.getSimpleName();

    private ActivityMainPdfviewerBinding binding;
    private Uri uri;
    private boolean isDark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isDark = getIntent().getBooleanExtra("isDark", false);
        if (isDark) {
            setTheme(R.style.DarkTheme);
        } else {
            setTheme(R.style.LightTheme);
        }
        super.onCreate(savedInstanceState);
        binding = ActivityMainPdfviewerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        uri = getIntent().getData();
        loadPdf(null);
    }

    private void loadPdf(String password) {
        binding.progressBar.setVisibility(View.VISIBLE);
        if (uri == null) {
            showError(new IllegalArgumentException("No document given"));
            return;
        }
        try {
            binding.pdfView.fromUri(uri)
                    .password(password)
                    .nightMode(isDark)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            Log.d(TAG, "loaded " + nbPages + " page(s)");
                            binding.progressBar.setVisibility(View.GONE);
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            if (t instanceof PdfPasswordException) {
                                binding.progressBar.setVisibility(View.GONE);
                                askPassword(password != null);
                            } else {
                                showError(t);
                            }
                        }
                    })
                    .load();
        } catch (Throwable t) {
            showError(t);
        }
    }

    private void askPassword(boolean wrongPassword) {
        final PasswordDialogBinding dialogBinding = PasswordDialogBinding.inflate(getLayoutInflater());
        new AlertDialog.Builder(this)
                .setTitle(wrongPassword ? "Wrong password, try again" : "This PDF is password protected")
                .setView(dialogBinding.getRoot())
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadPdf(dialogBinding.passwordInput.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void showError(Throwable t) {
        Log.e(TAG, "cannot open " + uri, t);
        binding.progressBar.setVisibility(View.GONE);
        Toast.makeText(getApplicationContext(), "Cannot open this PDF file", Toast.LENGTH_LONG).show();
    }
}
