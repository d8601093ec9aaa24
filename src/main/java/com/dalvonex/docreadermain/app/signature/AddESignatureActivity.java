/*
 * Shows the image files passed in the "files" extra one page at a time and lets the user place a
 * drawn signature on the current page. The user can also write the merged picture back over that
 * page's file and build a PDF from all the files. A page is chosen through the prev/next buttons
 * or by the list settling after a scroll, and each path updates selectedPosition, selectedFilePath
 * and selectedBitmap together. The calls run in this order: the add button opens
 * DrawSignatureActivity, onActivityResult places the sticker and creates the pinch detector, and
 * confirm locks the sticker and runs SaveImage, which calls mergeAndSave off the main thread. Save
 * hands every path to CreatePdf, and its callbacks show progress and then open the result. Several
 * views and bitmaps are static, so they outlive this instance and any code naming the class can
 * reach them.
 */
package com.dalvonex.docreadermain.app.signature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pdftools.R;
import com.pdftools.utils.CreatePdf;
import com.pdftools.utils.DialogUtils;
import com.pdftools.utils.FileUtils;
import com.pdftools.utils.StringUtils;
import com.pdftools.utils.interfaces.OnPDFCreatedInterface;
import com.dalvonex.docreadermain.app.ActivityFileList;
import com.dalvonex.docreadermain.app.Consts;
import com.dalvonex.docreadermain.app.DocReaderApplication;
import com.dalvonex.docreadermain.app.adapters.ViewFilesAdapter;
import com.dalvonex.docreadermain.app.signature.signatureView.SignatureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import es.dmoral.toasty.Toasty;

public class AddESignatureActivity extends AppCompatActivity implements OnPDFCreatedInterface {

    private RecyclerView rvFiles;
    private FileUtils mFileUtils;
    /**
     * Index into arrayList of the page being worked on; 0 matches the first file loaded in
     * onCreate, and prev/next keep it between 0 and size - 1.
     */
    private int selectedPosition = 0;
    private ViewFilesAdapter adapter;
    private ArrayList<String> arrayList;
    /**
     * Decoded copy of the current page, replaced each time the page changes; its size also sets
     * the output size in AddSignOnFile.
     */
    public static Bitmap selectedBitmap;
    public static AppCompatButton btnAddSignature,btnConfirm,btnSave;
    private RelativeLayout rlDrawContainer;
    public static SignatureView signatureView;
    private ProgressDialog dialog;
    private int _xDelta;
    private int _yDelta;
    public static ViewGroup rootLayout;
    /**
     * Id of the pointer whose movement drags the view in ChoiceTouchListener; set to
     * INVALID_POINTER_ID when the gesture ends or is cancelled.
     */
    private int actionPointerId;
    private int windowWidth;
    private int windowHeight;
    private ScaleGestureDetector gestureDetector;
    /**
     * Running pinch scale applied to ivSignature; ScaleListener keeps it between 0.1 and 10.
     */
    private float FACTOR = 1.0f;
    /**
     * Request code for DrawSignatureActivity, checked again in onActivityResult so other results
     * are ignored.
     */
    private int ACTIVITY_INTENT_CODE = 102;
    /**
     * Copy of the signature drawn in DrawSignatureActivity; cleared after the signed page is
     * written to disk.
     */
    public static Bitmap signBitmap;
    public static ImageView ivPicture;
    private GPUImageView gpuImageView;
    public static ImageView ivSignature;
    /**
     * Last pointer position seen by ChoiceTouchListener, used as the base for the next move delta.
     */
    private float lastX;
    private float lastY;
    /**
     * Pointer position from the last move; AddSignOnFile uses it as the top-left corner where the
     * signature is drawn.
     */
    private float finalX;
    private float finalY;
    /**
     * The pre-draw listener stays registered and runs before every frame, so this flag limits the
     * hand-off to the GPU view to the first frame.
     */
    boolean firstPreDraw = true;
    public static ImageView ivPrev,ivNext;
    /**
     * Path of the page currently shown; mergeAndSave and StoreNewImage overwrite this file.
     */
    private String selectedFilePath = "";
    private MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated views pick it up.
        if (DocReaderApplication.isDark) {
            setTheme(R.style.DarkTheme);
        } else setTheme(R.style.LightTheme);
        setContentView(com.dalvonex.docreadermain.R.layout.activity_add_esignature);
        // The launching intent must carry extras with a "files" list; getExtras() returns null
        // when there are none, and this call then throws.
        arrayList = getIntent().getExtras().getStringArrayList("files");
        rvFiles = findViewById(com.dalvonex.docreadermain.R.id.rv_signature_files);
        rlDrawContainer=findViewById(com.dalvonex.docreadermain.R.id.rl_draw_container);
        btnAddSignature=findViewById(com.dalvonex.docreadermain.R.id.btn_add_signature);
        btnSave=findViewById(com.dalvonex.docreadermain.R.id.btn_add_signature_save);
        rootLayout=findViewById(com.dalvonex.docreadermain.R.id.view_root);
        ivPicture=findViewById(com.dalvonex.docreadermain.R.id.iv_add_picture);
        gpuImageView=findViewById(com.dalvonex.docreadermain.R.id.MainGPUImageView);
        ivSignature=findViewById(com.dalvonex.docreadermain.R.id.iv_signature);
        signatureView=findViewById(com.dalvonex.docreadermain.R.id.signature_view);
        btnConfirm=findViewById(com.dalvonex.docreadermain.R.id.btn_signature_confirm);
        ivPrev=findViewById(com.dalvonex.docreadermain.R.id.iv_signature_prev);
        ivNext=findViewById(com.dalvonex.docreadermain.R.id.iv_signature_next);
        // Window size in pixels, used below as the size of both the picture view and the drawing
        // container.
        windowWidth=getWindowManager().getDefaultDisplay().getWidth();
        windowHeight=getWindowManager().getDefaultDisplay().getHeight();
        // mergeAndSave later reads this container's drawing cache to capture the signature layer,
        // so caching is switched on here.
        rlDrawContainer.setDrawingCacheEnabled(true);
        rlDrawContainer.buildDrawingCache();

        mFileUtils = new FileUtils(this);
        StringUtils stringUtils = new StringUtils(this);
        // Creates the output folder under the app's documents directory if needed and stores its
        // path under FOLDER_LOCATION.
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "E Signature Pdf");
        if (!file.exists()) {
            file.mkdirs();
        }
        stringUtils.SavePreferences(StringUtils.FOLDER_LOCATION, file.getAbsolutePath());

        adapter=new ViewFilesAdapter(AddESignatureActivity.this,arrayList);
        rvFiles.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        btnAddSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddESignatureActivity.this, DrawSignatureActivity.class);
                startActivityForResult(intent, ACTIVITY_INTENT_CODE);
            }
        });

        // An empty list or a file that cannot be decoded throws here (index out of range, or a
        // null bitmap); it is only logged, and the screen starts without a picture.
        try {
            selectedFilePath = arrayList.get(0);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(new File(selectedFilePath).getAbsolutePath(), options);
            // Scaling to the bitmap's own width and height gives a bitmap with the same dimensions
            // as the decoded one.
            selectedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowWidth,windowHeight);
            ivPicture.setLayoutParams(layoutParams);
            ivPicture.setImageBitmap(selectedBitmap);
        }catch (RuntimeException e){
            e.printStackTrace();
        }

        // On the first draw, hand the picture over to the GPU image view
        ivPicture.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true lets every frame draw; only the first one sizes and centres the
                // container and swaps the plain image view for the GPU view.
                if (firstPreDraw) {
                    firstPreDraw = false;
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(windowWidth,windowHeight);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    rlDrawContainer.setLayoutParams(layoutParams);
                    ivPicture.setVisibility(View.GONE);
                    gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                    gpuImageView.setBackgroundColor(255, 255, 255);
                    gpuImageView.setImage(selectedBitmap);
                }
                return true;
            }
        });

        rvFiles.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes every touch on the list, so the RecyclerView's own touch
                // handling never receives them.
                return true;
            }
        });

        rvFiles.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling settles, the first visible item becomes the selected page; only
                // the path and bitmap are reloaded here, and the views on screen are not
                // refreshed.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectedPosition=getCurrentItem();
                    selectedFilePath = arrayList.get(selectedPosition);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(selectedFilePath).getAbsolutePath(), options);
                    selectedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    Log.v("pos", String.valueOf(selectedPosition));
                }
            }

        });


        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing on the first page; otherwise it steps back one page and pushes the
                // new bitmap to both image views.
                if (selectedPosition>0) {
                    selectedPosition--;
                    selectedFilePath = arrayList.get(selectedPosition);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(selectedFilePath).getAbsolutePath(), options);
                    selectedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    ivPicture.setImageBitmap(selectedBitmap);
                    gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                    gpuImageView.setBackgroundColor(255, 255, 255);
                    gpuImageView.setImage(selectedBitmap);
                    gpuImageView.requestRender();
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bound check for a list of n files: from position n - 1 nothing happens, so with
                // 3 files position 2 stays 2.
                if (selectedPosition < arrayList.size()-1) {
                    selectedPosition++;
                    selectedFilePath = arrayList.get(selectedPosition);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(selectedFilePath).getAbsolutePath(), options);
                    selectedBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), true);
                    ivPicture.setImageBitmap(selectedBitmap);
                    gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                    gpuImageView.setBackgroundColor(255, 255, 255);
                    gpuImageView.setImage(selectedBitmap);
                    gpuImageView.requestRender();
                }
            }
        });

        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts only when the finger lifts; returning true consumes all events for this
                // button, so the save starts once per tap.
                if (motionEvent.getAction()==MotionEvent.ACTION_UP) {
                    // Hiding the button and locking the sticker before the task starts stops a
                    // second confirm while the page is being written.
                    btnConfirm.setVisibility(View.GONE);
                    signatureView.setLocked(true);
                    new SaveImage().execute();
                }
                return true;
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF is built from every path in arrayList, so a page whose file was
                // overwritten after a confirmed signature goes in signed; progress comes back
                // through the OnPDFCreatedInterface callbacks.
                String cachePath = StringUtils.getInstance().getDefaultStorageLocation(AddESignatureActivity.this);
                CreatePdf pdfCreator = new CreatePdf(cachePath, arrayList, AddESignatureActivity.this);
                pdfCreator.execute();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector only exists once a signature has been added
        if (gestureDetector != null) {
            // Pinch gestures that reach the activity resize the signature; the event is still
            // passed to the default handling.
            gestureDetector.onTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }

    private int getCurrentItem() {
        // Assumes the list uses a LinearLayoutManager; a partly visible first item counts as the
        // current one.
        return ((LinearLayoutManager) rvFiles.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Override
    public void onPDFCreationStarted() {
        // Shows an animation dialog while the PDF is built; onPDFCreated dismisses it.
        mMaterialDialog = DialogUtils.getInstance().createAnimationDialog(AddESignatureActivity.this);
        mMaterialDialog.show();
    }

    @Override
    public void onPDFCreated(boolean success, String path) {
        if (mMaterialDialog != null && mMaterialDialog.isShowing()) {
            mMaterialDialog.dismiss();
        }

        // On success the path is split into folder and name, so "/x/out.pdf" becomes "/x/" and
        // "out.pdf"; the file is then opened through ActivityFileList and this screen closes.
        if (success) {
            File file = new File(path);
            String fileName = file.getName();
            ActivityFileList.handleFile(AddESignatureActivity.this, path.replace(fileName, ""), fileName);
            this.finish();
        } else {
            StringUtils.getInstance().showSnackbar(AddESignatureActivity.this, "Error on creating application folder.");
        }
    }


    @Override
    public void onBackPressed() {
        // Back goes to ESignatureActivity and finishes this activity instead of only popping it.
        startActivity(new Intent(AddESignatureActivity.this, ESignatureActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for this request code with a drawResult extra is handled.
        if(requestCode==ACTIVITY_INTENT_CODE&&resultCode==RESULT_OK){
            if(data!=null&&data.hasExtra(Consts.drawResult)){
                Uri uri = data.getExtras().getParcelable(Consts.drawResult);
                // The bitmap is taken from the static Consts.drawBitmap rather than from the
                // returned Uri; it is copied and the static is cleared so it is not reused.
                signBitmap = Bitmap.createScaledBitmap(Consts.drawBitmap, Consts.drawBitmap.getWidth(), Consts.drawBitmap.getHeight(), true);
                Consts.drawBitmap=null;
                signatureView.setVisibility(View.VISIBLE);
                signatureView.addSticker(signBitmap);
                btnConfirm.setVisibility(View.VISIBLE);
                // Prev/next are hidden so the page cannot change while a signature is being
                // placed; mergeAndSave shows them again.
                ivPrev.setVisibility(View.GONE);
                ivNext.setVisibility(View.GONE);
                gestureDetector = new ScaleGestureDetector(AddESignatureActivity.this,new ScaleListener());
            }
        }
    }



    /**
     * Each pinch step multiplies the stored factor: 1.0 with a step of 1.5 gives 1.5; growth stops
     * at 10 and shrinking stops at 0.1, so 1.0 times 0.05 becomes 0.1.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            FACTOR *= detector.getScaleFactor();
            FACTOR = Math.max(0.1f, Math.min(FACTOR, 10.0f));
            ivSignature.setScaleX(FACTOR);
            ivSignature.setScaleY(FACTOR);
            // Returning true tells the detector the step was used, so the next scale factor is
            // measured from this point.
            return true;
        }
    }

    /**
     * Drags a view by adding each move's pointer delta to its left and top margins, following one
     * tracked pointer.
     */
    private final class ChoiceTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            final int action = event.getAction();
            // Masking drops the pointer-index bits so multi-touch down/up events match their base
            // action codes.
            final int actionCode = action & MotionEvent.ACTION_MASK;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    final float x1 = event.getRawX();
                    final float y1 = event.getRawY();
                    lastX = x1;
                    lastY = y1;
                    actionPointerId = event.getPointerId(0);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int pointerIndex = event.findPointerIndex(actionPointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    // Calculate the distance moved
                    final float dx = x - lastX;
                    final float dy = y - lastY;
                    // Move the object
                    layoutParams.leftMargin = (int) (layoutParams.leftMargin + dx);
                    layoutParams.topMargin = (int) (layoutParams.topMargin + dy);

                    v.setLayoutParams(layoutParams);
                    finalX = x;
                    finalY = y;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Pulls the index of the lifted pointer out of the action bits; if it was the
                    // tracked one, tracking moves to the other pointer, index 1 when 0 lifted and
                    // 0 otherwise.
                    final int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(upPointerIndex) == actionPointerId) {
                        final int newPointerIndex = upPointerIndex == 0 ? 1 : 0;
                        lastX = (int) event.getX(newPointerIndex);
                        lastY = (int) event.getY(newPointerIndex);
                        actionPointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    actionPointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    actionPointerId = MotionEvent.INVALID_POINTER_ID;
                    break;
            }
            // Redraws the root layout after every event so the moved view shows at once.
            rootLayout.invalidate();
            return true;
        }
    }
    /**
     * Decodes the current file again, scales it to selectedBitmap's size and draws a 150x150 copy
     * of the signature at finalX/finalY. The composite then goes to StoreNewImage.
     */
    private void AddSignOnFile(){
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap pageBitmap = BitmapFactory.decodeFile(selectedFilePath, options);
        Bitmap scaledPageBitmap = Bitmap.createScaledBitmap(pageBitmap, selectedBitmap.getWidth(), selectedBitmap.getHeight(), true);
        Bitmap scaledSignatureBitmap = Bitmap.createScaledBitmap(signBitmap, 150,150, false);
        Bitmap bmOverlay = Bitmap.createBitmap(selectedBitmap.getWidth(), selectedBitmap.getHeight(), selectedBitmap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(scaledPageBitmap, new Matrix(), null);
        canvas.drawBitmap(scaledSignatureBitmap, finalX, finalY, new Paint());
        StoreNewImage(bmOverlay);
    }

    // Draws the signature layer over the rendered page and writes the result back to the selected
    // file; false when the page could not be captured or written
    public boolean mergeAndSave() {
        // Locking the sticker here applies even if the call did not come from the confirm button.
        signatureView.setLocked(true);

        // Copies the container's drawing cache into a bitmap the container's size; this is the
        // layer laid over the page.
        Bitmap signatureBitmap = Bitmap.createBitmap(rlDrawContainer.getWidth(), rlDrawContainer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signatureBitmap);
        Bitmap cacheBitmap = rlDrawContainer.getDrawingCache();
        canvas.drawBitmap(cacheBitmap, 0, 0, null);

        try {
            // capture() waits for the GPU view to render its current frame and can be interrupted,
            // which leads to the false return.
            Bitmap photo = gpuImageView.capture();
            Bitmap mergedBitmap = merge(signatureBitmap, photo);
            FileOutputStream out = new FileOutputStream(selectedFilePath);
            // The quality argument has no effect on PNG, which is lossless, so the page is written
            // back without loss.
            mergedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            signBitmap = null;
            // This runs in SaveImage's background thread; views change on the main thread only.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnConfirm.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.GONE);
                    signatureView.setVisibility(View.GONE);
                    ivPrev.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                    gpuImageView.setBackgroundColor(255, 255, 255);
                    gpuImageView.setImage(mergedBitmap);
                    gpuImageView.requestRender();
                }
            });
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static Bitmap merge(Bitmap layout, Bitmap bmp){
        // The output takes bmp's size and layout is drawn on top at the origin, so a 1080x1920
        // layout over an 800x600 page is cut to 800x600.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp, new Matrix(), null);
        canvas.drawBitmap(layout, 0, 0, null);
        Log.i("TAG","Image Created");
        return bmOverlay;
    }

    /**
     * Runs mergeAndSave off the main thread; the result string is null on success and an error
     * message otherwise.
     */
    private class SaveImage extends AsyncTask<Object,Integer,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled. onPostExecute still dismisses it when mergeAndSave
            // fails, because doInBackground catches the exception.
            dialog=new ProgressDialog(AddESignatureActivity.this);
            dialog.setMessage("Please wait...");
            dialog.setCancelable(false);
            dialog.show();
        }
        @Override
        protected String doInBackground(Object... objects) {
            try {
                // A thrown exception and a false return both fall through to the error message.
                if (mergeAndSave()) {
                    return null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return "Could not save the signature, please try again";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            dialog.dismiss();
            // On failure the signature can be moved and confirmed again.
            if (s != null) {
                // Shows the error as a toast, then unlocks the sticker and brings the confirm
                // button back.
                Toasty.error(AddESignatureActivity.this, s).show();
                signatureView.setLocked(false);
                btnConfirm.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Writes the bitmap over the current file on the calling thread; the dialog must already
     * exist, since only SaveImage.onPreExecute creates it.
     */
    private void StoreNewImage(final Bitmap bitmap) {
        dialog.show();
        try {
            FileOutputStream out = new FileOutputStream(selectedFilePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            signBitmap = null;
            btnConfirm.setVisibility(View.GONE);
            rootLayout.setVisibility(View.GONE);
            ivPrev.setVisibility(View.VISIBLE);
            ivNext.setVisibility(View.VISIBLE);
            dialog.dismiss();
        } catch (IOException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
        // The list is refreshed whether or not the write succeeded, so it shows the current
        // contents of the files.
        adapter.notifyDataSetChanged();

     }

}
