/*
 * Connects CameraActivity's four view fields to views under source by id, failing when a required
 * view is missing or has the wrong type. unbind clears the fields again. The binding holds target
 * only between construction and unbind, so a second unbind throws IllegalStateException.
 */
package com.zennotia.mobile.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;

import butterknife.Unbinder;

import com.zennotia.mobile.R;

public class CameraActivity_ViewBinding implements Unbinder {
  public CameraActivity target;

  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    this.target = target;

    target.mPreviewView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.previewView, "field 'mPreviewView'", PreviewView.class);
    target.mCaptureImage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.capture_image, "field 'mCaptureImage'", ImageView.class);
    // mCapturePicBlock is bound as a plain View, so no type check is made.
    target.mCapturePicBlock = butterknife.internal.Utils.findRequiredView(source, R.id.capture_pic_block, "field 'mCapturePicBlock'");
    target.mCaptureImgPic = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.capture_img_pic, "field 'mCaptureImgPic'", ImageView.class);
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPreviewView = null;
    target.mCaptureImage = null;
    target.mCapturePicBlock = null;
    target.mCaptureImgPic = null;
  }
}
