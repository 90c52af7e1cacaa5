/*
 * Binds PreviewActivity's view fields to views found by id in the given root. These cover page
 * navigation, the edit, OCR and delete controls, the translation area with its two language
 * pickers, and the loading views. No click listeners are attached here, so unbind only has to
 * clear the activity fields and its own target reference.
 */
package com.pelvefen.document.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pelvefen.document.R;
import com.pelvefen.document.translate.PopupListView;
import com.pelvefen.document.view.LeRecyclerView;
import com.pelvefen.document.view.TopBar;

public class PreviewActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. unbind nulls it, and a second unbind throws IllegalStateException.
   */
  private PreviewActivity target;

  public PreviewActivity_ViewBinding(PreviewActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view is of another type. The
    // description string appears in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pre_viewpager, "field 'mViewPager'", ViewPager.class);
    // mEdit, mOCR and mDeleteView use findRequiredView with no type check, so they are assigned as
    // plain View.
    target.mEdit = Utils.findRequiredView(source, R.id.edit_pre, "field 'mEdit'");
    target.mOCR = Utils.findRequiredView(source, R.id.ocr_pre, "field 'mOCR'");
    target.mDeleteView = Utils.findRequiredView(source, R.id.delete_preview, "field 'mDeleteView'");
    target.mWhichPage = Utils.findRequiredViewAsType(source, R.id.which_page, "field 'mWhichPage'", TextView.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.pre_listview, "field 'mListView'", LeRecyclerView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.titlebar, "field 'mTopBar'", TopBar.class);
    target.translatePreview = Utils.findRequiredViewAsType(source, R.id.translate_preview, "field 'translatePreview'", ImageView.class);
    target.translateLayout = Utils.findRequiredViewAsType(source, R.id.translate_layout, "field 'translateLayout'", FrameLayout.class);
    target.translateImage = Utils.findRequiredViewAsType(source, R.id.translate_image, "field 'translateImage'", ImageView.class);
    // from and to are bound only as ViewGroup. Their language list, layout, arrow and text are
    // bound separately below.
    target.from = Utils.findRequiredViewAsType(source, R.id.from, "field 'from'", ViewGroup.class);
    // The cast checks that the view is the app's PopupListView class.
    target.mFromLanguageList = Utils.findRequiredViewAsType(source, R.id.from_language_list, "field 'mFromLanguageList'", PopupListView.class);
    target.mFromLanguageLayout = Utils.findRequiredViewAsType(source, R.id.from_language_layout, "field 'mFromLanguageLayout'", RelativeLayout.class);
    target.mFromLanguageDown = Utils.findRequiredViewAsType(source, R.id.from_language_down, "field 'mFromLanguageDown'", ImageView.class);
    target.mFromLanguageText = Utils.findRequiredViewAsType(source, R.id.from_language_text, "field 'mFromLanguageText'", TextView.class);
    target.to = Utils.findRequiredViewAsType(source, R.id.to, "field 'to'", ViewGroup.class);
    target.mToLanguageList = Utils.findRequiredViewAsType(source, R.id.to_language_list, "field 'mToLanguageList'", PopupListView.class);
    target.mToLanguageLayout = Utils.findRequiredViewAsType(source, R.id.to_language_layout, "field 'mToLanguageLayout'", RelativeLayout.class);
    target.mToLanguageDown = Utils.findRequiredViewAsType(source, R.id.to_language_down, "field 'mToLanguageDown'", ImageView.class);
    target.mToLanguageText = Utils.findRequiredViewAsType(source, R.id.to_language_text, "field 'mToLanguageText'", TextView.class);
    // This field is bound to rl_translate_mode. It is a different view from translateLayout, which
    // is the FrameLayout at translate_layout.
    target.mTranslateLayout = Utils.findRequiredViewAsType(source, R.id.rl_translate_mode, "field 'mTranslateLayout'", RelativeLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", FrameLayout.class);
    // mOcrLoadingView is bound to the translate_loading id and kept as a plain View.
    target.mOcrLoadingView = Utils.findRequiredView(source, R.id.translate_loading, "field 'mOcrLoadingView'");
  }

  @Override
  public void unbind() {
    PreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled in the same order they were bound, so any new binding above needs a
    // matching clear here.
    target.mViewPager = null;
    target.mEdit = null;
    target.mOCR = null;
    target.mDeleteView = null;
    target.mWhichPage = null;
    target.mListView = null;
    target.mTopBar = null;
    target.translatePreview = null;
    target.translateLayout = null;
    target.translateImage = null;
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
    target.mTranslateLayout = null;
    target.loadingView = null;
    target.mOcrLoadingView = null;
  }
}
