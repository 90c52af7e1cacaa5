/*
 * Copies views from an inflated camera-screen layout into the view fields of a CameraActivity, and
 * clears those fields again later. The constructor looks up each view by its id in the source
 * view. Each lookup fails if the view is missing, and each typed lookup also fails if the view has
 * the wrong class. The quoted field description is what appears in that failure message. The
 * instance stays bound to one activity until unbind() runs, and unbind() can succeed only once per
 * instance.
 */
package com.pelvefen.document.camera;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;
import com.pelvefen.document.translate.PopupListView;

public class CameraActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. It is set to null by unbind(), and that null is how a
   * second unbind() call is detected.
   */
  private CameraActivity target;

  public CameraActivity_ViewBinding(CameraActivity target, View source) {
    // The target is stored before any lookup so that unbind() can find it later. If a lookup
    // throws, the constructor never finishes and no binding object is returned.
    this.target = target;

    // Every lookup below is required, so the layout must contain each of these ids. A layout that
    // lacks any one of them fails here rather than leaving a null field that would break the
    // activity later.
    target.mTakePicView = Utils.findRequiredViewAsType(source, R.id.take_picture, "field 'mTakePicView'", ImageView.class);
    target.mTakenPicView = Utils.findRequiredViewAsType(source, R.id.taken_pic, "field 'mTakenPicView'", AppCompatImageView.class);
    target.mNumberView = Utils.findRequiredViewAsType(source, R.id.pic_number_view, "field 'mNumberView'", TextView.class);
    target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", ViewGroup.class);
    // The two language lists must be PopupListView instances, not just any view that has the
    // matching id.
    target.mFromLanguageList = Utils.findRequiredViewAsType(source, R.id.from_language_list, "field 'mFromLanguageList'", PopupListView.class);
    target.mFromLanguageLayout = Utils.findRequiredViewAsType(source, R.id.from_language_layout, "field 'mFromLanguageLayout'", RelativeLayout.class);
    target.mFromLanguageDown = Utils.findRequiredViewAsType(source, R.id.from_language_down, "field 'mFromLanguageDown'", ImageView.class);
    target.mFromLanguageText = Utils.findRequiredViewAsType(source, R.id.from_language_text, "field 'mFromLanguageText'", TextView.class);
    target.to = Utils.findRequiredViewAsType(source, R.id.to, "field 'to'", ViewGroup.class);
    target.mToLanguageList = Utils.findRequiredViewAsType(source, R.id.to_language_list, "field 'mToLanguageList'", PopupListView.class);
    target.mToLanguageLayout = Utils.findRequiredViewAsType(source, R.id.to_language_layout, "field 'mToLanguageLayout'", RelativeLayout.class);
    target.mToLanguageDown = Utils.findRequiredViewAsType(source, R.id.to_language_down, "field 'mToLanguageDown'", ImageView.class);
    target.mToLanguageText = Utils.findRequiredViewAsType(source, R.id.to_language_text, "field 'mToLanguageText'", TextView.class);
    target.mTranslateView = Utils.findRequiredViewAsType(source, R.id.translate_view, "field 'mTranslateView'", TextView.class);
    target.mTranslateLayout = Utils.findRequiredViewAsType(source, R.id.rl_translate_mode, "field 'mTranslateLayout'", RelativeLayout.class);
    target.mOCRView = Utils.findRequiredViewAsType(source, R.id.ocr_view, "field 'mOCRView'", TextView.class);
    target.mSingleView = Utils.findRequiredViewAsType(source, R.id.single_view, "field 'mSingleView'", TextView.class);
    target.mBatchView = Utils.findRequiredViewAsType(source, R.id.batch_view, "field 'mBatchView'", TextView.class);
    target.mLightView = Utils.findRequiredViewAsType(source, R.id.light_setting, "field 'mLightView'", ImageView.class);
    // This is the only untyped lookup in the class, so any view class is accepted for the save
    // control and the field receives a plain View.
    target.mSaveView = Utils.findRequiredView(source, R.id.camera_save_doc, "field 'mSaveView'");
    target.mCloseView = Utils.findRequiredViewAsType(source, R.id.close_iv, "field 'mCloseView'", ImageView.class);
    target.mOcrLayout = Utils.findRequiredViewAsType(source, R.id.rl_ocr_layout, "field 'mOcrLayout'", RelativeLayout.class);
    target.mOcrTimesLayout = Utils.findRequiredViewAsType(source, R.id.ll_ocr_times, "field 'mOcrTimesLayout'", LinearLayout.class);
    target.mOcrAd = Utils.findRequiredViewAsType(source, R.id.tv_ocr_ad, "field 'mOcrAd'", TextView.class);
    target.mOcrTimes = Utils.findRequiredViewAsType(source, R.id.tv_ocr_times, "field 'mOcrTimes'", TextView.class);
    target.mOcrTencent = Utils.findRequiredViewAsType(source, R.id.tv_ocr_tencent, "field 'mOcrTencent'", TextView.class);
    target.mOcrGoogle = Utils.findRequiredViewAsType(source, R.id.tv_ocr_google, "field 'mOcrGoogle'", TextView.class);
  }

  @Override
  public void unbind() {
    CameraActivity target = this.target;
    // Calling unbind() twice throws, so whoever owns the binding must call it exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored reference is cleared before the fields, so the instance holds no activity at all
    // after this point.
    this.target = null;

    // Each view field is set to null so the activity no longer references views from the discarded
    // layout. Any code that reads these fields after unbind() will see null.
    target.mTakePicView = null;
    target.mTakenPicView = null;
    target.mNumberView = null;
    target.from = null;
    target.mFromLanguageList = null;
    target.mFromLanguageLayout = null;
    target.mFromLanguageDown = null;
    target.mFromLanguageText = null;
    target.to = null;
    target.mToLanguageList = null;
    target.mToLanguageLayout = null;
    target.mToLanguageDown = null;
    target.mToLanguageText = null;
    target.mTranslateView = null;
    target.mTranslateLayout = null;
    target.mOCRView = null;
    target.mSingleView = null;
    target.mBatchView = null;
    target.mLightView = null;
    target.mSaveView = null;
    target.mCloseView = null;
    target.mOcrLayout = null;
    target.mOcrTimesLayout = null;
    target.mOcrAd = null;
    target.mOcrTimes = null;
    target.mOcrTencent = null;
    target.mOcrGoogle = null;
  }
}
