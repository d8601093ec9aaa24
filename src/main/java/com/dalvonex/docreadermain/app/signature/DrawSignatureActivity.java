/*
 * Lets the user draw a signature and hands it back to the activity that started this one. The
 * drawing view is set up for black 15-pixel strokes on a transparent background, and the undo,
 * redo and clear buttons pass straight through to it. The tick button saves the drawing to the
 * device image store as a JPEG on white. It then returns that image's URI under Consts.drawResult
 * with RESULT_OK. It also leaves the raw transparent bitmap in the static Consts.drawBitmap for
 * other code to read.
 */
package com.dalvonex.docreadermain.app.signature;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.raodevs.touchdraw.TouchDrawView;
import com.dalvonex.docreadermain.R;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;

import java.io.ByteArrayOutputStream;

public class DrawSignatureActivity extends AppCompatActivity {

    private TouchDrawView touchDrawView;
    private ImageView ivTick, ivUndo, ivRedo, ivClear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_signature);
        ivTick = findViewById(R.id.iv_signature_tick);
        ivUndo = findViewById(R.id.iv_signature_undo);
        ivRedo = findViewById(R.id.iv_signature_redo);
        ivClear = findViewById(R.id.iv_signature_clear);
        touchDrawView = findViewById(R.id.touch);
        touchDrawView.setPaintColor(Color.BLACK);
        touchDrawView.setBGColor(Color.TRANSPARENT);
        touchDrawView.setStrokeWidth(15);

        ivTick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consts.drawBitmap keeps the transparent original, while the returned URI points
                // to the white-backed copy made in getUri. RESULT_OK is set even when getUri
                // returns null.
                Consts.drawBitmap = touchDrawView.getFile();
                Intent intent = new Intent();
                Uri uri = getUri(Consts.drawBitmap);
                intent.putExtra(Consts.drawResult, uri);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ivUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchDrawView.undo();
            }
        });

        ivRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchDrawView.redo();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                touchDrawView.clear();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public Uri getUri(Bitmap bitmap) {
        Log.d(ActivityFileList.TAG, "getUri, bitmap size = " + bitmap.getByteCount());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The title is whole seconds since the epoch, so 5,999 ms becomes "5"; two saves within
        // the same second get the same title.
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        // insertImage stores a JPEG, which has no transparency: the strokes go on white, or the
        // background would turn black and hide them.
        Bitmap onWhite = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(onWhite);
        canvas.drawColor(Color.WHITE);
        // The white bitmap has the same size as the drawing, so drawing at 0,0 with no paint lays
        // the strokes over the white without scaling.
        canvas.drawBitmap(bitmap, 0, 0, null);
        // insertImage returns null if the insert fails; the caller then gets no URI.
        String path = MediaStore.Images.Media.insertImage(getContentResolver(), onWhite, ts, null);
        Log.d(ActivityFileList.TAG, "path = " + path);
        return path == null ? null : Uri.parse(path);
    }

}
