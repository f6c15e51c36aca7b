/*
 * Takes photos with CameraX and either returns them to the caller or, in take-photo mode, saves
 * them to the gallery. onCreate checks the API level, reads maxNum and the take-photo flag from
 * the intent and binds the views. It then starts the camera if permission is held, or asks for it.
 * startCamera waits for the camera provider; bindCamera attaches preview, analysis and capture to
 * this activity's lifecycle, and each shutter tap writes a JPEG into MediaStore. Results go back
 * through finishWithResult, which puts the Uri list into the launching intent under "uris".
 */
package com.zennotia.mobile.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import androidx.camera.core.CameraSelector;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zennotia.mobile.R;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CameraActivity extends BaseActivity {


    @BindView(R.id.previewView)
    PreviewView mPreviewView;
    @BindView(R.id.capture_image)
    ImageView mCaptureImage;
    @BindView(R.id.capture_img_pic)
    ImageView mCaptureImgPic;
    @BindView(R.id.capture_pic_block)
    View mCapturePicBlock;

    /**
     * Capture callbacks run on this single background thread, which is why UI work inside them
     * goes through runOnUiThread.
     */
    public Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Matched in onRequestPermissionsResult to recognise this activity's own request.
     */
    public int permissionRequestCode = 1001;
    public final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};

    public void bindCamera(ProcessCameraProvider cameraProvider) {
        Preview preview = new Preview.Builder().build();
        // 1: back camera
        CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(1).build();
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();
        ImageCapture imageCapture = new ImageCapture.Builder()
                .setTargetRotation(this.getWindowManager().getDefaultDisplay().getRotation())
                .build();
        preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());
        // Binding to the activity lifecycle lets CameraX open and close the camera along with it.
        // The shutter listener below uses this same imageCapture instance.
        cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
        mCaptureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The display name is the capture time to the second, written with US digits, plus
                // ".jpg".
                String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
                String fileName = timeStamp + ".jpg";
                File file = new File(getImageDir(), fileName);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME , fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE , "image/jpeg");

                // The RELATIVE_PATH column exists only from API 29, hence the check for versions
                // above P (28).
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
                    values.put(MediaStore.Images.Media.RELATIVE_PATH , "Pictures/Zennotia");
                }


                // The photo is written through the ContentResolver into the external images
                // collection, so the saved Uri is a content Uri.
                ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                        .build();
                imageCapture.takePicture(outputFileOptions, executor, new ImageCapture.OnImageSavedCallback() {
                    @Override
                    public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                        outputFileResults.getSavedUri().toString();
                        final ArrayList<Uri> uris = new ArrayList<>();
                        Uri uri = outputFileResults.getSavedUri();
                        // In take-photo mode the activity stays open for more shots and only sets
                        // resultSent, which isJustTakeDone reads. Otherwise the single Uri is
                        // returned at once.
                        if (justTakePhoto) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(CameraActivity.this, "已保存至相簿", Toast.LENGTH_SHORT).show();
                                    resultSent = true;
                                }
                            });
                        } else {
                            uris.add(uri);
                            finishWithResult(uris, Activity.RESULT_OK);
                        }
                    }

                    @Override
                    public void onError(ImageCaptureException exception) {
                        // A failed capture in take-photo mode only shows a toast. In other modes
                        // it cancels the result.
                        if (justTakePhoto) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    sendTagEvent("系統錯誤");
                                }
                            });
                        } else {
                            finishWithResult(null, Activity.RESULT_CANCELED);
                        }
                    }
                });
            }
        });

    }

    /**
     * 已拍照時開啟圖庫, 否則執行 run
     */
    public final void openGalleryOrRun(Runnable run) {
        // After at least one save in take-photo mode, closing or going back opens ExplorerActivity
        // instead. onActivityResult then passes its result back to the caller.
        if (isJustTakeDone()) {
            startActivityForResult(ExplorerActivity.createIntent(getContext(), maxNum), requestCodeExplorer);
        } else {
            run.run();
        }
    }

    /**
     * Creates the images folder under external storage when it is missing, then returns its path.
     */
    public String getImageDir() {
        String path = Environment.getExternalStorageDirectory().toString() + "/images";
        File dir = new File(path);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Throws before building the intent when the camera function is not visible, so callers must
     * check isCameraFuncVisible first. The extra key "jusTakePhoto" must match the one in
     * readIntentExtras.
     */
    public static Intent createIntent(Context context, int maxNum, boolean justTakePhoto) {
        ensureCameraAvailable();
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("maxNum", maxNum);
        intent.putExtra("jusTakePhoto", justTakePhoto);
        return intent;

    }

    public static boolean isCameraFuncVisible() {
        // Only API 33 (TIRAMISU) and above pass, because isCameraSupported always returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CameraActivity.isCameraSupported();
    }

    public static boolean isCameraSupported() {
        return true;
    }

    public static void ensureCameraAvailable() {
        if (!CameraActivity.isCameraFuncVisible()) {
            throw new RuntimeException("呼叫錯誤, 請先確認#isCameraFuncVisiable() is true");
        }
    }

    public ToolbarHelper titleBar;

    @androidx.annotation.Nullable
    @SuppressWarnings("unchecked")
    public static ArrayList<Uri> getUrisFromIntent(Intent intent) {

        if (intent.hasExtra("uris")) {
            return (ArrayList<Uri>) intent.getSerializableExtra("uris");
        }
        return null;
    }

    public final boolean allowMultiple = false;
    public final int requestCodeExplorer = 101;
    /**
     * Defaults to 0 when the extra is absent, and is passed on to ExplorerActivity.
     */
    public int maxNum;
    /**
     * Stays true unless the intent says otherwise, because readIntentExtras uses the current value
     * as its default.
     */
    public boolean justTakePhoto = true;

    private void readIntentExtras() {
        Intent intent = getIntent();
        this.maxNum = intent.getIntExtra("maxNum", 0);
        this.justTakePhoto = intent.getBooleanExtra("jusTakePhoto", this.justTakePhoto);
    }

    private void initViews() {
        setContentView(R.layout.activity_camera);
        ButterKnife.bind(this);
        titleBar = new ToolbarHelper(this).setTitle("");

        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing behaves like back: after a take-photo save it opens the gallery,
                // otherwise it calls the superclass resetQuery.
                openGalleryOrRun(new Runnable() {
                    @Override
                    public void run() {
                        CameraActivity.super.resetQuery();
                    }
                });
            }
        });
        mCapturePicBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The gallery opens only while the picture block is shown.
                if (mCapturePicBlock.getVisibility() == View.VISIBLE) {
                    startActivityForResult(ExplorerActivity.createIntentWithUris(CameraActivity.this, maxNum, null), requestCodeExplorer);
                }
            }
        });

    }

    public final boolean hasCameraPermission() {
        // Every listed permission must be granted; a single missing one returns false.
        for (String permission : cameraPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Set on the UI thread after a take-photo save; isJustTakeDone combines it with justTakePhoto.
     */
    public boolean resultSent;

    public final boolean isJustTakeDone() {
        return justTakePhoto && resultSent;
    }

    public final void finishWithResult(ArrayList<Uri> uris, int result) {
        // The result reuses the launching intent, so its original extras travel back along with
        // "uris". With null uris, no "uris" extra is added.
        Intent resultData = getIntent();
        if (uris != null) {
            resultData.putExtra("uris", uris);
        }
        setResult(result, resultData);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result counts only for the explorer request. Any non-OK result after a take-photo
        // save cancels the whole activity.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeExplorer) {
                finishWithResult(ExplorerActivity.getUrisFromIntent(data), resultCode);
            }
        } else if (isJustTakeDone()) {
            finishWithResult(null, Activity.RESULT_CANCELED);
        }
    }

    public final void startCamera() {
        // The provider arrives asynchronously. The listener runs on the main executor, because
        // CameraX binding must happen on the main thread.
        com.google.common.util.concurrent.ListenableFuture future = ProcessCameraProvider.getInstance(this);
        future.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = (ProcessCameraProvider) future.get();
                    bindCamera(cameraProvider);
                } catch (ExecutionException | InterruptedException e) {
                    // ignored
                }
            }
        }, androidx.core.content.ContextCompat.getMainExecutor(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked again here, so a launch that bypasses createIntent still fails on lower API
        // levels.
        ensureCameraAvailable();
        readIntentExtras();
        initViews();

        if (hasCameraPermission()) {
            startCamera();
        } else {
            androidx.core.app.ActivityCompat.requestPermissions(
                    this,
                    cameraPermissions,
                    permissionRequestCode
            );
        }
    }

    @Override
    public void onBackPressed() {
        openGalleryOrRun(new Runnable() {
            @Override
            public void run() {
                CameraActivity.super.onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Rechecks the actual grants instead of reading grantResults. If permission is still
            // missing, a toast is shown and the activity closes.
            if (hasCameraPermission()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }
    }
}
