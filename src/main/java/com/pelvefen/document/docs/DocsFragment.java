/*
 * Shows a grid of documents, either all folders or, in child mode, the pages of one folder, and
 * runs a batch-selection mode with a bottom bar. Data comes from a DocListContract presenter
 * through showDocs, which copies it into a list the adapter shares, so adapter drags and fragment
 * actions see the same order. Adapter callbacks update the selected count, open docs or folders,
 * and pass reorders back to the presenter. The fragment also builds PDFs for export or sharing
 * from the image paths of the non-ad docs. It tells registered SelectionListeners when the list or
 * the mode changes. setPresenter has to be called before resume, because loading is skipped while
 * no presenter is set.
 */
package com.pelvefen.document.docs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.base.BaseFragment;
import com.pelvefen.document.comom.AdDoc;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.pdf.PdfJob;
import com.pelvefen.document.pdf.PdfCallbacks;
import com.pelvefen.document.pdf.PdfManager;
import com.pelvefen.document.prefs.AppPreferences;
import com.pelvefen.document.util.ActionUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.preview.PreviewOptions;
import com.pelvefen.document.system.LeIntent;
import com.pelvefen.document.ui.PreviewActivity;
import com.pelvefen.document.view.DragCallback;
import com.pelvefen.document.view.LeDialog;
import com.pelvefen.document.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DocsFragment extends BaseFragment implements DocsAdapter.DocsAdapterListener,
        DocListContract.View {
    @BindView(R.id.documents_data)
    RecyclerView mDataView;
    @BindView(R.id.docs_bottombar)
    View mBottomBarView;
    @BindView(R.id.docs_bottombar_count)
    TextView mCountView;
    @BindView(R.id.empty_bg_layout)
    View mEmptyBgView;  //无数据显示图片
    private DocListContract.Presenter presenter;
    /**
     * Read from the children argument before the view is built; it decides which presenter load
     * runs and whether long-press drag is on.
     */
    private boolean childMode;
    /**
     * The folder whose pages are shown; exportPdf and shareDocs read its name, so it must have
     * been set from the doc argument before they are called.
     */
    private Doc parentDoc;
    /**
     * The same list instance the adapter holds; showDocs refills it in place.
     */
    private List<Doc> docs;
    private DocsAdapter adapter;
    private LoadingDialog loadingDialog;
    private boolean selectMode;   //批量删除模式
    private SharePanel sharePanel;
    /**
     * Stops a second ItemTouchHelper from being attached on later showDocs calls.
     */
    private boolean dragAttached = false;   //拖拽
    private DragCallback dragCallback;
    /**
     * Both flags are set after a share or PDF preview and cleared again in onResume.
     */
    private boolean sharePending = false;
    private boolean pdfPreviewed = false;
    private List<SelectionListener> selectionListeners;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read first, so childMode is known before any load or drag setup.
        readArguments();
        View root = inflater.inflate(R.layout.fragment_docs, container, false);
        ButterKnife.bind(this, root);
        // Three columns; the adapter's span lookup makes its trailing spacer cover all three.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mDataView.setLayoutManager(layoutManager);    //设置条目的装配器
        mDataView.addItemDecoration(new GridSpacingDecoration());    //给每个Item添加空边
        loadingDialog = new LoadingDialog(getContext(), true);
        sharePanel = new SharePanel(getContext(), success -> onShareFinished(success));
        return root;
    }

    /**
     * Leaves sharePending equal to success.
     */
    private void onShareFinished(boolean success) {
        sharePending = true;
        if (!success) {
            sharePending = false;
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            childMode = args.getBoolean("children", false);
            parentDoc = args.getParcelable("doc");
        }
    }

    @Override
    public void onResume() {
        // Both flags are reset on every return to the fragment, before the list is reloaded.
        if (pdfPreviewed) {
            pdfPreviewed = false;
        }

        if (sharePending) {
            sharePending = false;
        }
        super.onResume();

        // Reloads each time the fragment resumes, so the grid follows any changes to the stored
        // docs.
        loadDocs();
    }

    public void loadDocs() {
        // Nothing is loaded until setPresenter has been called.
        if (presenter == null) {
            return;
        }
        if (childMode) {
            presenter.loadChildren(parentDoc);
        } else {
            presenter.loadDocs();       //加载所有的docs
        }
    }

    @Override
    public void setPresenter(DocListContract.Presenter presenter) {
        this.presenter = presenter;
    }

    public boolean getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // A repeated call with the same value does nothing, so the adapter and listeners are not
        // notified twice.
        if (selectMode == this.selectMode) {
            return;
        }
        this.selectMode = selectMode;
        if (adapter != null) {
            adapter.setSelectMode(selectMode);
        }

        // The counter goes back to 0 because the adapter's setSelectMode has emptied the
        // selection.
        mCountView.setText(String.valueOf(0));
        mCountView.setTextColor(getResources().getColor(R.color
                .textBlack));
        mBottomBarView.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);

        if (selectionListeners != null) {
            for (SelectionListener listener : selectionListeners) {
                if (listener != null) {
                    listener.onSelectModeChanged(this.selectMode);
                }
            }
        }
        // Drag stays tied to childMode, not to select mode.
        updateDragMode();
    }

    public void selectAll() {
        if (adapter != null) {
            adapter.selectAll();
        }
    }

    public void exportPdf() {       //创建一个pdf文件
        if (docs == null || docs.isEmpty()) {
            return;
        }
        // Ad entries are skipped, so the PDF holds one image per real doc, in the current grid
        // order.
        List<String> images = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            images.add(FileUtil.getDocImagePath(doc));
        }
        // Cancelling the loading dialog drops the queued PDF jobs.
        loadingDialog.showWithListener(LoadingDialog.LOADING_MODE_GO, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PdfManager.clearJobs();
            }
        });
        // parentDoc must be non-null here. Names longer than 30 characters are cut: a 45-character
        // name keeps its first 30 characters before .pdf is added.
        String name = parentDoc.getFolderName();
        if (name.length() > 30) {
            name = name.substring(0, 30);
        }
        PdfJob job = new PdfJob(images, name + ".pdf", new PdfCallbacks.ResultCallback() {
            @Override
            public void onFinished(boolean success, String path) {
                // The dialog is closed for both outcomes before the result is handled.
                loadingDialog.cancelDialog();
                if (success) {
                    AppPreferences.getInstance().putBoolean("is_previewd", true);
                    PdfManager.openPdf(getContext(), path);
                    // Cleared again on the next onResume().
                    pdfPreviewed = true;
                } else {
                    ToastUtils.showToast(getActivity(), R.string.pdf_create_error);
                }
            }
        });
        PdfManager.addJob(job);
    }

    public void shareDocs() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        List<String> images = new ArrayList<>(docs.size());
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            images.add(FileUtil.getDocImagePath(doc));
        }
        // Uses the same image list as exportPdf; the share panel builds the file and reports back
        // through onShareFinished.
        sharePanel.createPdf(images, parentDoc.getFolderName());

        Analytics.getInstance().track("doc_pdf_share");
    }

    @OnClick(R.id.docs_bottombar_back)
    void clickBottomBack() {
        setSelectMode(false);

        if (childMode) {
            Analytics.getInstance().track("doc_edit_back");
        } else {
            Analytics.getInstance().track("main_docedit_back");
        }
    }

    @OnClick(R.id.docs_bottombar_delete)
    void clickBottomDelete() {
        if (adapter == null) {
            return;
        }
        // The adapter's live list; null means nothing was ever selected.
        List<Long> ids = adapter.getSelectedIds();
        if (ids == null) {
            return;
        }
        // Each selected id is matched to its doc, ads are skipped, and ids with no matching doc
        // are dropped; the nested loop scans the list once per id.
        final List<Doc> toDelete = new ArrayList<>(ids.size());
        for (long id : ids) {
            for (Doc doc : docs) {
                if (doc instanceof AdDoc) {
                    continue;
                }
                if (doc.getId() == id) {
                    toDelete.add(doc);
                    break;
                }
            }
        }
        if (toDelete.isEmpty()) {
            return;
        }
        // The confirm dialog needs a Context, so a fragment without one stops here.
        if (getContext() == null) {
            return;
        }

        if (childMode) {
            Analytics.getInstance().track("doc_edit_delete");
        } else {
            Analytics.getInstance().track("main_docedit_delete");
        }

        LeDialog dialog = new LeDialog(getContext());
        dialog.setText(R.string.doc_delete_prompt_text);
        dialog.setPositiveText(R.string.delete);
        dialog.setListener(new LeDialog.DialogListener() {
            @Override
            public void onPositiveClick(String result) {
                if (presenter == null) {
                    return;
                }
                presenter.deleteDocs(childMode, toDelete);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    @Override
    public void showDocs(List<Doc> docs) {
        // In child mode the activity title follows the folder name stored on the first page.
        if (childMode && docs != null && !docs.isEmpty()) {
            Doc firstDoc = docs.get(0);
            if (firstDoc != null) {
                setActivityTitle(firstDoc.getFolderName());
            }
        }

        // docs must not be null, since addAll would throw; refilling the existing list keeps the
        // adapter's reference valid.
        if (this.docs == null) {
            this.docs = new ArrayList<>();
        }

        this.docs.clear();
        this.docs.addAll(docs);

        // The adapter is created on the first result only; later results reuse it with a full
        // refresh.
        if (adapter == null) {
            adapter = new DocsAdapter(getActivity(), this.docs, childMode, this);
            mDataView.setAdapter(adapter);
        } else {
            adapter.setDocs(this.docs);
            adapter.notifyDataSetChanged();
        }

        if (selectionListeners != null) {
            for (SelectionListener listener : selectionListeners) {
                if (listener != null) {
                    listener.onDocsChanged(docs);
                }
            }
        }
        updateEmptyView();

        // The drag helper needs the adapter, so it is attached once, after the first showDocs.
        if (!dragAttached) {       //拖拽
            dragCallback = new DragCallback(adapter);
            updateDragMode();
            new ItemTouchHelper(dragCallback).attachToRecyclerView(mDataView);
            dragAttached = true;
        }
    }

    private void updateEmptyView() {    //更新空view
        if (docs == null || docs.isEmpty()) {
            if (null != mEmptyBgView) {
                mEmptyBgView.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mEmptyBgView) {
                mEmptyBgView.setVisibility(View.GONE);
            }
        }
    }

    private void updateDragMode() {
        if (dragCallback != null) {
            // Long-press drag is on only for folder pages.
            dragCallback.setLongPressDragEnabled(childMode);
        }
    }

    @Override
    public void onDocsDeleted(List<Doc> docs) {
        if (childMode) {
            Analytics.getInstance().track("doc_edit_deletesure");
        } else {
            Analytics.getInstance().track("main_docedit_deletesure");
        }
        // Leaving select mode clears the adapter's selection, and the reload then shows the list
        // without the deleted docs.
        setSelectMode(false);   //取消选择模式
        loadDocs();
    }

    @Override
    public void openDoc(Doc doc) {
        if (getActivity() == null) {
            return;
        }

        // A page opens in a preview at its index in the current order; request code 20 ties the
        // result to onActivityResult.
        if (childMode) {

            Analytics.getInstance().trackEvents("editor_page_show", new AnalyticsEvent("editor_page_show", 2));
            Analytics.getInstance().track("doc_photo_click");

            Intent intent = new LeIntent(getActivity(), PreviewActivity.class);
            PreviewOptions previewOptions = new PreviewOptions.Builder()
                    .setMode(1).setDocs(docs).setIndex(docs.indexOf(doc)).build();
            intent.putExtra("TO_PREVIEW_OPTIONS", previewOptions);
            startActivityForResult(intent, 20);
        } else {
            Intent intent = new LeIntent(getActivity(), DocChildrenActivity.class);      // 文件夹
            Analytics.getInstance().track("main_doc_click");
            // A folder opens a child screen, with the doc passed as the extra doc.
            intent.putExtra("doc", doc);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (data == null) {
            return;
        }

        // Only results from the preview started in openDoc are handled.
        if (requestCode == 20) {
            // When the preview reports a deletion, the host screen is finished; a rename in the
            // same result is still applied afterwards.
            if (data.getBooleanExtra("pre_delete_doc", false)) {
                finishHostActivity();
            }

            String newName = data.getStringExtra("new_name");
            if (!TextUtils.isEmpty(newName)) {
                Activity activity = getHostActivity();
                // Only a DocChildrenActivity host can take the new folder name.
                if (activity instanceof DocChildrenActivity) {
                    ((DocChildrenActivity) activity).renameDoc(newName);
                }
            }
        }
    }

    @Override
    public void onDocSelected(Doc doc) {
        updateSelectionCount();
    }

    @Override
    public void onAllSelected(List<Doc> docs) {
        updateSelectionCount();
    }

    @Override
    public void onDocDeselected(Doc doc) {
        updateSelectionCount();
    }

    @Override
    public void onSelectionCleared() {
        updateSelectionCount();
    }

    @Override
    public void onSelectModeRequested() {
        // Ignored when select mode is already on, so repeated drags don't trigger the long-press
        // feedback again.
        if (selectMode) {
            return;
        }
        ActionUtils.onLongPress();
        setSelectMode(true);
    }

    private void updateSelectionCount() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getSelectedIds() == null ? 0 : adapter.getSelectedIds().size();
        // Black for zero, highlight colour for anything else.
        mCountView.setTextColor(getResources().getColor(count == 0 ? R.color.textBlack : R.color.color_edit_select_count));

        // Above 99 the label becomes 99+ in a smaller font: 120 selected shows 99+ at size 9, and
        // 42 shows 42 at size 15.
        if (count > 99) {
            mCountView.setTextSize(9);
        } else {
            mCountView.setTextSize(15);
        }

        mCountView.setText(count > 99 ? Html.fromHtml("99<sup>+</sup>") : String.valueOf(count));
    }

    @Override
    public void onOrderChanged() {
        if (presenter == null) {
            return;
        }
        // docs is the adapter's list and is already swapped, so the presenter receives the new
        // order on every step of a drag.
        presenter.sortDocs(docs);
    }

    /**
     * Only folder pages are exposed; outside child mode callers get null.
     */
    public List<Doc> getChildDocs() {
        if (childMode) {
            return docs;
        }
        return null;
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public void addSelectionListener(SelectionListener listener) {
        if (selectionListeners == null) {
            selectionListeners = new ArrayList<>();
        }
        selectionListeners.add(listener);
    }

    public void removeSelectionListener(SelectionListener listener) {
        if (selectionListeners == null) {
            return;
        }
        selectionListeners.remove(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any open loading dialog and drops queued PDF jobs, so none finishes after the
        // fragment is gone.
        if (loadingDialog != null) {
            loadingDialog.cancelDialog();
        }
        PdfManager.clearJobs();
    }

    /**
     * Notified on each showDocs and on each change of select mode.
     */
    public interface SelectionListener {
        void onDocsChanged(List<Doc> docs);

        void onSelectModeChanged(boolean selectMode);
    }
}
