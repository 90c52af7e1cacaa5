/*
 * Shows a batch of document pages in a swipeable pager with a horizontal thumbnail strip, and lets
 * the user rename, edit, delete, OCR or translate the current page before saving the batch through
 * the DAO. The page list comes from the intent's PreviewOptions and becomes one previewWrappers
 * list, which both adapters share, so every removal or flag change there must be followed by a
 * notify on the matching adapter. The currentPage index and each wrapper's selected flag are kept
 * in step by updateSelectedPage, with pageChangeEnabled telling the next onPageSelected to skip
 * one update when the selection was already set. Deleted pages pile up in deletedPages and reach
 * the presenter only on save or when the last page is deleted. Translation keeps a source and
 * target language pair and shows a looping scan-line overlay while the translator runs.
 */
package com.pelvefen.document.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.OCR.OcrTask;
import com.pelvefen.document.OCR.TencentOcrResult;
import com.pelvefen.document.OCR.VideoActivity;
import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.base.BaseActivity;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.preview.PreviewContract;
import com.pelvefen.document.preview.PreviewOptions;
import com.pelvefen.document.preview.PreviewPresenter;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.translate.LanguageOption;
import com.pelvefen.document.translate.OcrTranslator;
import com.pelvefen.document.translate.PopupListView;
import com.pelvefen.document.translate.TranslatePair;
import com.pelvefen.document.translate.TranslateResultActivity;
import com.pelvefen.document.ui.adapter.PreviewListAdapter;
import com.pelvefen.document.ui.adapter.PreviewPagerAdapter;
import com.pelvefen.document.util.FileUtils;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.NetworkUtils;
import com.pelvefen.document.util.ScreenUtils;
import com.pelvefen.document.util.ToastParams;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.EditDialog;
import com.pelvefen.document.view.LeDialog;
import com.pelvefen.document.view.LeRecyclerView;
import com.pelvefen.document.view.OcrChooseDialog;
import com.pelvefen.document.view.TopBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.greendao.DaoException;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, PreviewContract.View2,
        PreviewPagerAdapter.PreviewPagerListener {

  /**
   * Delete button for the current page; its click goes through onClick to showDeletePageDialog.
   */
  @BindView(R.id.delete_preview)
  View mDeleteView;

  /**
   * The presenter is built directly in onCreate, so this contract setter changes no state.
   */
  @Override public void setPresenter(PreviewContract.Presenter presenter) {

  }

  /**
   * Holds the activity only weakly, so a delayed message still queued after the activity is gone
   * cannot keep it reachable.
   */
  private static class PreviewHandler extends Handler {
    private WeakReference<PreviewActivity> activityRef;

    private PreviewHandler(PreviewActivity activity) {
      activityRef = new WeakReference<PreviewActivity>(activity);
    }

    @Override public void handleMessage(Message msg) {
      PreviewActivity activity = activityRef.get();
      // Drops the message once the activity is collected, finishing or destroyed, so no UI work
      // runs on a dead screen.
      if (activity == null || activity.isFinishedOrDestroyed()) {
        return;
      }

      // What value 1 is the only message posted, by onRenameDismiss 50 ms after the rename dialog
      // closes.
      if (msg.what == 1) {
        activity.hideKeyboard();
      }
    }
  }

  private PreviewHandler handler;
  private PreviewPresenter presenter;
  /**
   * One wrapper per page, in page order, shared by the pager and thumbnail adapters.
   */
  private ArrayList<PreviewWrapper> previewWrappers;
  private PreviewPagerAdapter pagerAdapter;
  private PreviewListAdapter thumbnailAdapter;
  private PreviewOptions options;

  /**
   * Index into previewWrappers of the page on screen; seeded from options.index before the
   * wrappers are built.
   */
  private int currentPage = 0;
  /**
   * When false, the next onPageSelected skips updateSelectedPage once and sets this back to true,
   * because the caller has already moved the selected flags.
   */
  private boolean pageChangeEnabled = true;
  /**
   * Set after an edit or a delete; while true, back opens the quit dialog instead of leaving.
   */
  private boolean modified = false;

  @BindView(R.id.titlebar)
  TopBar mTopBar;
  @BindView(R.id.pre_viewpager)
  ViewPager mViewPager;
  @BindView(R.id.pre_listview)
  LeRecyclerView mListView;
  @BindView(R.id.edit_pre)
  View mEdit;
  @BindView(R.id.ocr_pre)
  View mOCR;
  @BindView(R.id.which_page)
  TextView mWhichPage;
  @BindView(R.id.translate_preview)
  ImageView translatePreview;

  @BindView(R.id.from)
  ViewGroup from;
  @BindView(R.id.to)
  ViewGroup to;
  @BindView(R.id.from_language_text)
  TextView mFromLanguageText;
  @BindView(R.id.from_language_down)
  ImageView mFromLanguageDown;
  @BindView(R.id.from_language_layout)
  RelativeLayout mFromLanguageLayout;
  @BindView(R.id.to_language_text)
  TextView mToLanguageText;
  @BindView(R.id.to_language_down)
  ImageView mToLanguageDown;
  @BindView(R.id.to_language_layout)
  RelativeLayout mToLanguageLayout;
  @BindView(R.id.from_language_list)
  PopupListView mFromLanguageList;
  @BindView(R.id.to_language_list)
  PopupListView mToLanguageList;
  @BindView(R.id.translate_image)
  ImageView translateImage;
  @BindView(R.id.translate_layout)
  FrameLayout translateLayout;
  @BindView(R.id.loading_view)
  FrameLayout loadingView;
  @BindView(R.id.translate_loading) View mOcrLoadingView;
  @BindView(R.id.rl_translate_mode) RelativeLayout mTranslateLayout;

  /**
   * fromLanguages is built from resource arrays; toLanguages is a subList view of it chosen by
   * getTargetLanguages.
   */
  private List<LanguageOption> fromLanguages;
  private List<LanguageOption> toLanguages;
  /**
   * Both stay null until a list item is clicked, and startTranslate does nothing while either is
   * null.
   */
  private LanguageOption fromLanguage;
  private LanguageOption toLanguage;

  /**
   * Created on the first OCR request and reused; cancelled in onDestroy.
   */
  private OcrTask ocrHelper;
  /**
   * Created on the first translation and reused; released on back during loading and in onDestroy.
   */
  private OcrTranslator translator;
  /**
   * Set by a successful rename and returned as the "new_name" result extra.
   */
  private String newName;

  /**
   * readIntentOptions must run first because initPreviewWrappers reads options and currentPage,
   * and initTopBar reads the first wrapper. setCurrentItem can fire onPageSelected, which touches
   * thumbnailAdapter, so it comes after initThumbnailList.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preview);
    ButterKnife.bind(this);
    readIntentOptions();

    presenter = new PreviewPresenter(this);

    handler = new PreviewHandler(this);
    initPreviewWrappers();
    initListeners();
    initTopBar();
    setTitleFontSize(20);

    pagerAdapter = new PreviewPagerAdapter(this, previewWrappers, this);
    mViewPager.setAdapter(pagerAdapter);
    // Keeps up to three pages on each side of the current one alive in the pager.
    mViewPager.setOffscreenPageLimit(3);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      // On a swipe this moves the selected flag from the old thumbnail to the new one; after a
      // thumbnail tap or delete the flags are already set, so it only re-arms the flag. Then
      // currentPage, the indicator and the thumbnail scroll follow.
      @Override public void onPageSelected(int position) {
        Logger.d(TAG, "onPageSelected position:" + position);
        if (pageChangeEnabled) {
          updateSelectedPage(currentPage, position);
        } else {
          pageChangeEnabled = true;
        }
        currentPage = position;
        updatePageIndicator();
        scrollToCurrentPage();
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });

    initThumbnailList();
    updatePageIndicator();
    mViewPager.setCurrentItem(currentPage);
    initLanguages();
  }

  /**
   * Names and codes are read pairwise by index, so the code array needs at least as many entries
   * as the name array.
   */
  private void initLanguages() {

    String[] languages = getResources().getStringArray(R.array.language_array);
    String[] shortenings = getResources().getStringArray(R.array.language_shortening);

    fromLanguages = new ArrayList<>();
    for (int i = 0; i < languages.length; i++) {
      fromLanguages.add(new LanguageOption(i, languages[i], shortenings[i]));
    }
    mFromLanguageList.setData(fromLanguages);
    // While the list is open its header row is hidden and the down arrow shown, and the reverse
    // when it closes.
    mFromLanguageList.setOnVisibilityChangeListener(new PopupListView.OnVisibilityChangeListener() {
      @Override public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
          mFromLanguageLayout.setVisibility(View.GONE);
          mFromLanguageDown.setVisibility(View.VISIBLE);
        } else {
          mFromLanguageLayout.setVisibility(View.VISIBLE);
          mFromLanguageDown.setVisibility(View.GONE);
        }
      }
    });

    // Choosing a source narrows the target list through getTargetLanguages and picks its first
    // entry, so the target always follows a source change.
    mFromLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fromLanguage = fromLanguages.get(position);
        mFromLanguageText.setText(fromLanguages.get(position).getName());
        mFromLanguageList.setVisibility(View.GONE);
        toLanguages = getTargetLanguages(position);
        mToLanguageList.setData(toLanguages);
        mToLanguageText.setText(toLanguages.get(0).getName());
        mToLanguageList.performItemClick(null, 0, 0L);
      }
    });
    // Index 1 is the default source choice, and the target list is derived from the same index to
    // match.
    mFromLanguageList.performItemClick(null, 1, 0L);
    toLanguages = getTargetLanguages(1);

    // The default locale's language code, such as "en" for an English locale, picks the source
    // entry whose code is equal to it; with no match the index-1 default stays.
    String systemLanguage = Locale.getDefault().getLanguage();
    Logger.d("systemLanguage", systemLanguage);

    if (!TextUtils.isEmpty(systemLanguage)) {
      for (int i = 0; i < fromLanguages.size(); i++) {
        if (systemLanguage.toLowerCase().equals(fromLanguages.get(i).getCode())) {
          mFromLanguageList.performItemClick(null, i, 0L);
          toLanguages = getTargetLanguages(i);
          break;
        }
      }
    }

    // The target list is filled only after the source choice is settled, and its listeners mirror
    // the source list's.
    mToLanguageList.setData(toLanguages);
    mToLanguageList.setOnVisibilityChangeListener(new PopupListView.OnVisibilityChangeListener() {
      @Override public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
          mToLanguageLayout.setVisibility(View.GONE);
          mToLanguageDown.setVisibility(View.VISIBLE);
        } else {
          mToLanguageLayout.setVisibility(View.VISIBLE);
          mToLanguageDown.setVisibility(View.GONE);
        }
      }
    });
    mToLanguageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        toLanguage = toLanguages.get(position);
        mToLanguageText.setText(toLanguages.get(position).getName());
        mToLanguageList.setVisibility(View.GONE);
      }
    });
    // The first target entry is the default; the two labels below are then read back from the
    // checked positions so they match the final choice.
    mToLanguageList.performItemClick(null, 0, 0L);
    mFromLanguageText.setText(mFromLanguageList.getLanguage(mFromLanguageList.getCheckedItemPosition()).getName());
    mToLanguageText.setText(mToLanguageList.getLanguage(mToLanguageList.getCheckedItemPosition()).getName());
  }

  // Target languages offered for the source language at the given index
  private List<LanguageOption> getTargetLanguages(int position) {
    // Indexes 0 and 1 get the whole list, 2 to 4 the first five entries, 5 the first two, and any
    // other index an empty list. Each subList is a view over fromLanguages, and subList(0, 5)
    // needs at least five languages.
    switch (position) {
      case 0:
      case 1:
        return fromLanguages.subList(0, fromLanguages.size());
      case 2:
      case 3:
      case 4:
        return fromLanguages.subList(0, 5);
      case 5:
        return fromLanguages.subList(0, 2);
      default:
        return new ArrayList<>();
    }
  }

  /**
   * The translate panel's visibility is its only open or closed state.
   */
  private boolean isTranslateVisible() {
    return translateLayout.getVisibility() == View.VISIBLE;
  }

  /**
   * The loading overlay and the scan line are shown and started together.
   */
  private void showLoading() {
      loadingView.setVisibility(View.VISIBLE);
      this.startScanLine();
  }

  /**
   * Hides the overlay and stops the scan line, the reverse of showLoading.
   */
  private void hideLoading() {
    loadingView.setVisibility(View.GONE);
    this.stopScanLine();
  }

  /**
   * Loading state is just the overlay's visibility, with no separate flag.
   */
  private boolean isLoading() {
    return loadingView.getVisibility() == View.VISIBLE;
  }

    /**
     * The sweep bounds are measured only once, because animOffset stays nonzero afterwards.
     * Example: a 1920 px screen with a 168 px top bar gives animDistance 1752.
     */
    public void startScanLine() {
    if (animOffset == 0) {
      animOffset = 126;
      animDistance = ScreenUtils.getScreenHeight(this) - mTopBar.getHeight();
    }
    startLoadingAnimation();

     }

    /**
     * animOffset and animDistance are the sweep's translation bounds in pixels; ocrAnimator is
     * null whenever no sweep is running.
     */
    int animOffset, animDistance;
   AnimatorSet ocrAnimator;
   private boolean ocrLooping;

    // Scan line sweeps down and back up, restarting while ocrLooping is set
    private void startLoadingAnimation() {
    // One cycle is a 1 ms flip to 180°, a 1500 ms slide from -animOffset to animDistance +
    // animOffset, a flip back, and a 1500 ms slide up, about 3002 ms in all. With offset 126 and
    // distance 1752 the line runs from -126 to 1878.
    ocrLooping = true;
        ObjectAnimator flipDown = ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 0, 180);
        flipDown.setDuration(1);
        ObjectAnimator slideDown = ObjectAnimator.ofFloat(mOcrLoadingView, "translationY", -animOffset, animDistance + animOffset);
        slideDown.setDuration(1500);
        ObjectAnimator flipUp = ObjectAnimator.ofFloat(mOcrLoadingView, "rotation", 180, 0);
        flipUp.setDuration(1);
        ObjectAnimator slideUp = ObjectAnimator.ofFloat(mOcrLoadingView, "translationY", animDistance + animOffset, -animOffset);
        slideUp.setDuration(1500);
        if (ocrAnimator == null) {
            ocrAnimator = new AnimatorSet();
        }
        ocrAnimator.playSequentially(flipDown, slideDown, flipUp, slideUp);
        ocrAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Restarts the whole set at the end of each cycle for as long as ocrLooping is
                // set.
                if (ocrLooping) {
                    ocrAnimator.start();
                }
            }


            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        ocrAnimator.start();
    }

   /**
    * The flag is cleared before cancel because cancelling an Animator also fires onAnimationEnd,
    * which would otherwise restart it. The set is then nulled so the next start builds a new one.
    * Calling this with no sweep running does nothing.
    */
   public void stopScanLine() {
       if (ocrAnimator != null) {
            ocrLooping = false;
            ocrAnimator.cancel();
            ocrAnimator = null;
        }
   }
  /**
   * First and last visible thumbnail positions, refreshed only when the strip's scroll state
   * changes; both are 0 until the first scroll.
   */
  private int [] visibleRange = new int[2];
  /**
   * Scrolls the strip when no range has been recorded yet, or when the current page lies outside
   * it. Example: with range [2, 5], page 7 scrolls and page 3 does not.
   */
  private void scrollToCurrentPage() {
    if (visibleRange[0] == 0 && visibleRange[1] == 0) {
      mListView.scrollToPosition(currentPage);
    }
    if (currentPage < visibleRange[0] || currentPage > visibleRange[1]) {
      mListView.scrollToPosition(currentPage);
    }
  }

  private void initTopBar() {
    // The title is the first page's folder name; every page shares it after a rename.
    mTopBar.setTitle(previewWrappers.get(0).doc.folderName);
    TextView titleView = mTopBar.getTitleView();
    titleView.setEnabled(true);
    Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_write);
    // setCompoundDrawables draws using the drawable's bounds, so they are set to its own size
    // first.
    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    titleView.setCompoundDrawables(null, null, drawable, null);
    titleView.setOnClickListener(this::onTitleClick);
    mTopBar.setLeftButton(R.drawable.abc_ic_back, this::onBackClick);
    mTopBar.addRightIcon(R.drawable.selector_ic_ok, this::onSureClick);
  }

  private void onTitleClick(View view) {
    Logger.d(TAG, "click title,change title");
    Analytics.getInstance().track("editor_name_click");
    showRenameDialog();
  }

  /**
   * Checks run in this order: unsaved changes open the quit dialog, an open translate panel
   * closes, and otherwise the screen finishes.
   */
  private void onBackClick(View view) {
    Analytics.getInstance().track("editor_page_back");
    if (modified) {
      showQuitDialog();
    } else if (isTranslateVisible()) {
      hideTranslateLayout();
    } else {
      finish();
    }
  }

  private void onSureClick(View view) {
    Analytics.getInstance().track("editor_page_sure");
    saveDocs();
  }

  /**
   * Save runs saveDocs, which finishes on its own; cancel discards the changes and finishes.
   */
  private void showQuitDialog() {
    LeDialog dialog = new LeDialog(this);
    dialog.setText(R.string.confirm_quit);
    dialog.setPositiveText(R.string.save);
    dialog.setNegativeText(R.string.cancel);
    dialog.setListener(new LeDialog.DialogListener() {
      @Override public void onNegativeClick() {
        dialog.dismiss();
        finish();
      }

      @Override public void onPositiveClick(String value) {
        saveDocs();
      }
    });
    dialog.show();
  }

  private void showRenameDialog() {
    EditDialog editDialog = new EditDialog(this);
    // Auto-dismiss is off so an empty or invalid name leaves the dialog open for another try.
    editDialog.setAutoDismiss(false);
    editDialog.setText(previewWrappers == null ? "" : previewWrappers.get(0).doc.folderName);
    editDialog.setPositiveText(R.string.save);

    editDialog.setListener(new LeDialog.DialogListener() {
      @Override public void onNegativeClick() {
        editDialog.dismiss();
      }

      // The name must be non-empty and then pass the file-name check. It is applied to every page
      // that has a doc and written with updateInTx.
      @Override public void onPositiveClick(String value) {
        if (TextUtils.isEmpty(value)) {
          ToastUtils.showLongToast(PreviewActivity.this, R.string.doc_name_empty);
          return;
        }

        Logger.d(TAG, "change folder name:" + value);
        if (!FileUtils.isAvailableFileName(value)) {
          ToastUtils.showLongToast(PreviewActivity.this, R.string.not_available_filename);
          return;
        }

        Analytics.getInstance().track("editor_name_sure");
        newName = value;
        ArrayList<Doc> docs = new ArrayList<>();
        for (PreviewWrapper wrapper : previewWrappers) {
          if (wrapper.doc != null) {
            wrapper.doc.folderName = value;
            docs.add(wrapper.doc);
          }
        }

        try {
          LeApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
        } catch (DaoException e) {
          Logger.e(TAG, "db do not contains this data", e);
        } catch (Exception e) {
          Logger.e(TAG, e);
        }
        mTopBar.setTitle(value);
        editDialog.dismiss();
        // The result is set right away, so finishing later without saving still returns the new
        // name.
        Intent data = new Intent();
        data.putExtra("new_name", newName);
        setResult(Activity.RESULT_OK, data);
      }
    });
    // Closing the dialog in any way schedules the keyboard to hide.
    editDialog.setOnDismissListener(di -> onRenameDismiss(editDialog, di));
    editDialog.show();
  }

  private void onRenameDismiss(EditDialog editDialog, DialogInterface dialog) {
    Logger.d(TAG, "showing:" + editDialog.isShowing());
    Logger.d(TAG, "onDismiss");
    // The handler is null after onDestroy, and then no message is posted.
    if (handler != null) {
      handler.sendEmptyMessageDelayed(1, 50);
    }
  }

  /**
   * The new page is flagged and redrawn first. The old flag is cleared only when it is a different
   * page and its index is still inside the list.
   */
  private void updateSelectedPage(int preSelected, int selected) {
    Logger.d(TAG, "oldPage:" + preSelected);
    previewWrappers.get(selected).selected = true;
    thumbnailAdapter.notifyItemChanged(selected);
    if (preSelected != selected && preSelected < previewWrappers.size()) {
      previewWrappers.get(preSelected).selected = false;
      thumbnailAdapter.notifyItemChanged(preSelected);
    }
  }

  /**
   * Null until the first delete; passed to presenter.processDocs on save or when the last page is
   * deleted.
   */
  ArrayList<Doc> deletedPages;
  /**
   * Builds one wrapper per doc in options.docs, with only the page at currentPage flagged as
   * selected.
   */
  private void initPreviewWrappers() {
    previewWrappers = new ArrayList<>();
    List<Doc> docs = options.docs;
    for (int i = 0; i < docs.size(); i++) {
      PreviewWrapper wrapper = new PreviewWrapper();
      wrapper.doc = docs.get(i);
      if (i == currentPage) {
        wrapper.selected = true;
      } else {
        wrapper.selected = false;
      }
      previewWrappers.add(wrapper);
    }
  }

  /**
   * Horizontal strip with a 7 dp divider; taps go to onThumbnailClick.
   */
  private void initThumbnailList() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    mListView.setLayoutManager(layoutManager);
    mListView.setHorizontalDivider(ScreenUtils.dp2px(7.0F));
    thumbnailAdapter = new PreviewListAdapter(this, previewWrappers, this::onThumbnailClick);
    mListView.setAdapter(thumbnailAdapter);
  }

  /**
   * Example: with page 2 current, tapping page 5 moves the flags, turns pageChangeEnabled off, and
   * the onPageSelected fired by setCurrentItem(5) turns it back on.
   */
  private void onThumbnailClick(PreviewWrapper selectedWrapper) {
    selectedWrapper.selected = true;
    int selected = previewWrappers.indexOf(selectedWrapper);
    updateSelectedPage(currentPage, selected);
    // The current page's own thumbnail fires no onPageSelected that would reset the flag.
    pageChangeEnabled = selected == currentPage;
    currentPage = selected;
    mViewPager.setCurrentItem(currentPage);
  }

  private void initListeners() {
    translatePreview.setOnClickListener(this);
    translateImage.setOnClickListener(this);
    from.setOnClickListener(this);
    to.setOnClickListener(this);
    mEdit.setOnClickListener(this);
    mOCR.setOnClickListener(this);
    mDeleteView.setOnClickListener(this);

    // Only scroll state changes refresh visibleRange, which scrollToCurrentPage reads.
    mListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
          LinearLayoutManager llm = (LinearLayoutManager) layoutManager;
          visibleRange[0] = llm.findFirstVisibleItemPosition();
          visibleRange[1] = llm.findLastVisibleItemPosition();
        }
      }
    });
  }

  /**
   * One-based page count, such as "1/3" for the first of three pages.
   */
  private void updatePageIndicator() {
    String text = (currentPage + 1) + "/" + previewWrappers.size();
    mWhichPage.setText(text);
  }

  /**
   * currentPage stays 0 when the intent carries no options.
   */
  private void readIntentOptions() {
    Intent intent = getIntent();
    options = intent.getParcelableExtra("TO_PREVIEW_OPTIONS");
    if (options != null) {
      currentPage = options.index;
    }
  }

  /**
   * Only OK results are handled. Request 101 comes from editPage, and a non-empty "temp_path" is
   * stored on the current page's doc, marks the batch as modified and refreshes both adapters. The
   * edited file replaces the cropped one only in saveDocs.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    switch (requestCode) {
      case 101:
        Logger.d(TAG, "edit BACK");
        if (data != null) {
          String editedFile = data.getStringExtra("temp_path");
          if (!TextUtils.isEmpty(editedFile)) {
            modified = true;
            previewWrappers.get(currentPage).doc.tempPath = editedFile;
            pagerAdapter.notifyDataSetChanged();
            thumbnailAdapter.notifyItemChanged(currentPage);
          }
        }
    }
  }

  /**
   * The menu is rebuilt on every prepare with a single Save item that is always shown.
   */
  @Override public boolean onPrepareOptionsMenu(Menu menu) {
    menu.clear();
    menu.add(Menu.FIRST, R.id.menu_save, 1, getString(R.string.save))
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_save:
        saveDocs();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Deletions go to the presenter first, then the remaining pages are stored. keepRecords inserts
   * them and opens the children screen; otherwise mode 0 inserts and every other mode updates.
   */
  private void saveDocs() {
    presenter.processDocs(deletedPages, options);

    ArrayList<Doc> docs = new ArrayList<>();
    for (PreviewWrapper wrapper : previewWrappers) {
      docs.add(wrapper.doc);
    }

    // Edited pages replace their cropped image with the edited one
    for (Doc doc : docs) {
      if (!TextUtils.isEmpty(doc.tempPath)) {
        // The old cropped file is deleted before cropPath is replaced, and tempPath is cleared so
        // a second save does not repeat the swap.
        FileUtils.deleteFile(doc.cropPath);
        doc.cropPath = doc.tempPath;
        doc.tempPath = "";
        Logger.d(TAG, doc.toString());
      }
    }

    if (options.keepRecords) {
      LeApplication.getInstance().getDaoSession().getDocDao().insertInTx(docs);
      Intent intent = new Intent(PreviewActivity.this, DocChildrenActivity.class);
      // previewWrappers is never empty here, because deleting the last page goes through
      // finishWithDelete and never removes it.
      intent.putExtra("doc", docs.get(0));
      intent.putExtra("show_rating", options.keepRecords);
      startActivity(intent);
    } else {
      if (options.mode == 0) {
        LeApplication.getInstance().getDaoSession().getDocDao().insertInTx(docs);
      } else {
        LeApplication.getInstance().getDaoSession().getDocDao().updateInTx(docs);
      }
    }

    // The "new_name" extra is added only when a rename happened in this session.
    if (!TextUtils.isEmpty(newName)) {
      Intent data = new Intent();
      data.putExtra("new_name", newName);
      setResult(Activity.RESULT_OK, data);
    } else {
      setResult(Activity.RESULT_OK);
    }
    finish();
  }

  @Override public void onBackPressed() {
    // Modes 0 and 1 fall through to the default back handling; mode 2 shows a dialog whose buttons
    // do nothing and stays open.
    switch (options.mode) {
      case 0:
        Logger.d(TAG, "ORIGIN_CAMERA_BATCH");
        break;
      case 1:
        Logger.d(TAG, "docs");
        break;
      case 2:
        Logger.d(TAG, "album");
        showAlertDialog(this, PreviewActivity::ignoreClick, "test");
        return;
    }
    super.onBackPressed();
  }

  /**
   * Translation and OCR both check the network first and show a centred toast when it is off.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.from:
        mFromLanguageList.toggleVisibility();
        break;
      case R.id.to:
        mToLanguageList.toggleVisibility();
        break;
      case R.id.translate_preview:
        showTranslateLayout();
        break;
      case R.id.translate_image:
        if (!NetworkUtils.isNetworkAvailable(this)) {
          ToastUtils.showToast(this, R.string.network_off, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
          return;
        }
        startTranslate();
        break;
      case R.id.edit_pre:
        editPage(previewWrappers.get(currentPage));
        break;
      case R.id.ocr_pre:
        if (!NetworkUtils.isNetworkAvailable(this)) {
          ToastUtils.showToast(this, R.string.network_off, new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
          Analytics.getInstance().trackEvents("editor_ocr_return", new AnalyticsEvent("editor_ocr_return", "nonet"));
          return;
        }
        showOcrChoiceDialog(true);
        break;
      case R.id.delete_preview:
        showDeletePageDialog();
        break;
    }
  }

  /**
   * Runs on the current page's file path and reuses one translator. The result screen opens only
   * when both the OCR and translated lists are non-empty; every other outcome shows a failure
   * toast, and every outcome hides the loading overlay.
   */
  private void startTranslate() {
    if (fromLanguage == null || toLanguage == null) {
      return;
    }
    final String path = FileUtils.getFilePath(previewWrappers.get(currentPage).doc);
    if (translator == null) {
      translator = new OcrTranslator(this);
    }
    translator.translate(path, fromLanguage.getCode(), toLanguage.getCode(), new OcrTranslator.TranslationCallback() {
      @Override public void onStart() {
        showLoading();
      }

      @Override public void onTranslated(ArrayList<TencentOcrResult> ocrResults, ArrayList<TencentOcrResult> translatedResults) {
        if (ocrResults != null && ocrResults.size() > 0 && translatedResults != null && translatedResults.size() > 0) {
          TranslateResultActivity.start(PreviewActivity.this, new TranslatePair(fromLanguage, toLanguage), path, ocrResults, translatedResults);
          hideTranslateLayout();
          hideLoading();
        } else {
          ToastUtils.showToast(PreviewActivity.this, getString(R.string.translate_fail),
                  new ToastParams.ToastParamsBuilder().setGravity(Gravity.CENTER).build());
          hideLoading();
        }
      }

      @Override public void onEmptyResult(String msg) {
        ToastUtils.showToast(PreviewActivity.this, getString(R.string.translate_fail));
        hideLoading();
      }
    });
  }

  private void showTranslateLayout() {
    translateLayout.setVisibility(View.VISIBLE);
  }

  private void hideTranslateLayout() {
    translateLayout.setVisibility(View.GONE);
  }

  /**
   * A Tencent choice runs OCR with the Google flag off, a changed count runs it with the flag on,
   * and the ad choice opens the video screen with request code 102.
   */
  private void showOcrChoiceDialog(boolean isShowAd) {
    new OcrChooseDialog(this, isShowAd, new OcrChooseDialog.OcrChooseListener() {
      @Override public void onTencentSelected() {
        startOcr(previewWrappers.get(currentPage), false);
      }

      @Override public void onAdSelected() {
        VideoActivity.start(PreviewActivity.this, 102);
      }

      @Override
      public void onTimesChanged() {
        startOcr(previewWrappers.get(currentPage), true);
      }
    }).show();
  }

  private void startOcr(PreviewWrapper w, boolean googleDetect) {
    // One OcrTask is reused; later calls only switch the engine flag.
    if (ocrHelper == null) {
      ocrHelper = new OcrTask(this, OcrTask.modeEditor, googleDetect);
    } else {
      ocrHelper.setUseGoogle(googleDetect);
    }
    // OCR always runs on the page that is current when the choice is made.
    String path = FileUtils.getFilePath(w.doc);
    ocrHelper.recognize(path);
    Analytics.getInstance().track("editor_ocr_click");
  }

  /**
   * Mode 0 logs value 1 and mode 1 logs value 2, while other modes log nothing. The wrapper goes
   * to EditActivity under request 101, whose result is read in onActivityResult.
   */
  private void editPage(PreviewWrapper w) {
    if (options.mode == 0) {
      Analytics.getInstance().trackEvents("editor_edit_click", new AnalyticsEvent("editor_edit_click", 1));
    } else if (options.mode == 1) {
      Analytics.getInstance().trackEvents("editor_edit_click", new AnalyticsEvent("editor_edit_click", 2));
    }
    Intent intent = new Intent(this, EditActivity.class);
    intent.putExtra("preview_wrapper", w);
    startActivityForResult(intent, 101);
  }

  private void showDeletePageDialog() {
    Analytics.getInstance().trackEvents("editor_page_delete", new AnalyticsEvent("editor_page_delete", options.mode == 0 ? 1 : 2));
    // Worked out when the dialog opens, so a batch of one page ends the screen through
    // finishWithDelete.
    boolean isLastPage = previewWrappers.size() == 1;
    LeDialog deleteDialog = new LeDialog(this);
    deleteDialog.setNegativeText(R.string.cancel);
    deleteDialog.setPositiveText(R.string.delete);
    deleteDialog.setText(R.string.comfirm_delete_pre_img);
    deleteDialog.setListener(new LeDialog.DialogListener() {
      @Override public void onNegativeClick() {
        deleteDialog.dismiss();
      }

      @Override public void onPositiveClick(String value) {
        Analytics.getInstance().track("editor_page_deletesure");
        modified = true;
        deletePage(isLastPage);
        deleteDialog.dismiss();
      }
    });
    deleteDialog.show();
  }

  /**
   * When the last index is deleted, the page before it becomes selected and the pager's forced
   * move skips one flag update. Otherwise the next page is flagged and slides into the same index,
   * so currentPage stays the same.
   */
  private void deletePage(boolean isLastPage) {
    if (deletedPages == null) {
      deletedPages = new ArrayList<>();
    }
    deletedPages.add(previewWrappers.get(currentPage).doc);
    Logger.d(TAG, "seletePage:" + currentPage);

    if (isLastPage) {
      finishWithDelete();
      return;
    }

    int selected = currentPage;
    if (currentPage == previewWrappers.size() - 1) {
      int newPosition = currentPage - 1;
      previewWrappers.get(newPosition).selected = true;
      // The pre-increment turns newPosition back into the removed index; the following line then
      // redraws the page before it.
      thumbnailAdapter.notifyItemRemoved(++newPosition);
      thumbnailAdapter.notifyItemChanged(newPosition - 1);
      pageChangeEnabled = false;
    } else {
      // Example: deleting A from [A, B, C] at index 0 flags B, which becomes index 0 after the
      // removal below.
      previewWrappers.get(selected + 1).selected = true;

      thumbnailAdapter.notifyItemChanged(selected + 1);
      thumbnailAdapter.notifyItemRemoved(selected);
    }
    previewWrappers.remove(selected);
    pagerAdapter.notifyDataSetChanged();
    updatePageIndicator();
  }

  /**
   * Passes the deletions to the presenter and returns "pre_delete_doc" without inserting or
   * updating any docs.
   */
  private void finishWithDelete() {
    presenter.processDocs(deletedPages, options);

    Intent data = new Intent();
    data.putExtra("pre_delete_doc", true);
    setResult(RESULT_OK, data);
    finish();
  }

  /**
   * Both buttons share the one listener, so they cannot be told apart by listener alone.
   */
  public void showAlertDialog(Context context, DialogInterface.OnClickListener listener, CharSequence message) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(message);
    builder.setCancelable(true);
    builder.setPositiveButton(R.string.delete, listener);
    builder.setNegativeButton(R.string.cancel, listener);
    AlertDialog dialog = builder.create();
    dialog.show();
  }

  // A touch outside an open language list closes it and is consumed
  @Override public boolean dispatchTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      if (mFromLanguageList.isListVisible()) {
        Rect rect = new Rect();
        mFromLanguageList.getGlobalVisibleRect(rect);
        // The touch counts as outside when it falls beyond any edge of the list's on-screen
        // rectangle; the source list is checked first and only one list closes per touch.
        if (!(rect.top <= event.getRawY()) || !(rect.bottom >= event.getRawY()) || !(rect.left <= event.getRawX()) || !(rect.right >= event.getRawX())) {
          mFromLanguageList.setVisibility(View.GONE);
          return true;
        }
      }
      if (mToLanguageList.isListVisible()) {
        Rect rect = new Rect();
        mToLanguageList.getGlobalVisibleRect(rect);
        if (!(rect.top <= event.getRawY()) || !(rect.bottom >= event.getRawY()) || !(rect.left <= event.getRawX()) || !(rect.right >= event.getRawX())) {
          mToLanguageList.setVisibility(View.GONE);
          return true;
        }
      }
    }
    return super.dispatchTouchEvent(event);
  }

  /**
   * Back is always consumed, with checks in this order: unsaved changes open the quit dialog, a
   * running translation is stopped and its translator released, an open panel closes, and
   * otherwise the screen finishes. Other keys get the default handling.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (modified) {
        showQuitDialog();
      } else if (isLoading()) {
        hideLoading();
        if (translator != null) {
          translator.release();
        }
      } else if (isTranslateVisible()) {
        hideTranslateLayout();
      } else {
        finish();
      }
      return true;
    } else {
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override protected void onDestroy() {
    // Removing the pending messages and nulling the handler stops a late rename dismiss from
    // posting to a destroyed screen.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    if (ocrHelper != null) {
      ocrHelper.cancel();
    }

    if (translator != null) {
      translator.release();
    }
    // Stops the loading scan line, which otherwise restarts itself.
    stopScanLine();

    super.onDestroy();
  }

  /**
   * No-op button listener; the AlertDialog still closes itself on either button.
   */
  private static void ignoreClick(DialogInterface di, int id) {
  }
}
