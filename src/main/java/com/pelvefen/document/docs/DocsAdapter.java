/*
 * Feeds a RecyclerView grid of document thumbnails, with one extra spacer row after the last doc
 * and a separate layout for ad entries. The docs list is held by reference and changed in place:
 * drag moves swap entries in it. Selection lives in a list of ids rather than on the docs. A tap
 * on a thumbnail either toggles selection or opens the doc, depending on selectMode, and each
 * change is reported through DocsAdapterListener. Selection changes and drag renumbering redraw
 * rows with payload markers, so only the checkbox or page number is rebound, not the image.
 */
package com.pelvefen.document.docs;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import com.pelvefen.document.R;
import com.pelvefen.document.comom.AdDoc;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.image.ImageLoader;
import com.pelvefen.document.image.ImageOptions;
import com.pelvefen.document.util.DateUtils;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.view.DragCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DocsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DragCallback.DragListener {
    private final String tag = this.getClass().getSimpleName();
    private Context context;
    /**
     * Held by reference, so swaps made here change the caller's list too.
     */
    private List<Doc> docs;
    /**
     * True for pages inside a folder: rows then show a two-digit page number instead of name, date
     * and child count.
     */
    private boolean childMode;
    private boolean selectMode;
    /**
     * Created lazily on the first selection, so null means nothing has been selected yet; it holds
     * doc ids, and selectAll never adds ad docs.
     */
    private List<Long> selectedIds;
    private DocsAdapterListener listener;

    public DocsAdapter(Context context, List<Doc> docs, boolean childMode, DocsAdapterListener listener) {
        this.context = context;
        this.docs = docs;
        this.childMode = childMode;
        this.listener = listener;
    }

    /**
     * The spacer row at position docs.size() gets manager.getSpanCount() spans; every doc takes one cell.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With no docs there is no spacer row, so every position gets one span.
                    if (docs == null || docs.isEmpty()) {
                        return 1;
                    }
                    return position == docs.size() ? manager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Returns null for the spacer position docs.size(), so callers must check the result before
     * using it.
     */
    private Doc getDoc(int position) {
        return position >= docs.size() ? null : docs.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: -1 is the spacer, -2 an ad, and anything else a
        // doc cell.
        if (viewType == -1) {
            // Its width is left to the grid's span sizing; the height from main_bridge_height
            // reserves space after the last row.
            Space space = new Space(context);
            space.setLayoutParams(new ViewGroup.LayoutParams(0, context.getResources().
                    getDimensionPixelSize(R.dimen.main_bridge_height)));
            return new SpacerViewHolder(space);
        }

        if (viewType == -2) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_docs_ad, parent, false);
            return new AdViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_docs, parent, false);
            return new DocViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only doc cells are bound here; ad and spacer holders keep what their layouts give them.
        if (!(holder instanceof AdViewHolder) && holder instanceof DocViewHolder) {
            DocViewHolder docViewHolder = (DocViewHolder) holder;
            Doc doc = getDoc(position);

            // getDoc yields null for the spacer position; logging and returning leaves the cell
            // unchanged.
            if (doc == null) {
                Logger.warn(tag, "doc is null " + position);
                return;
            }

            // Prefer the cropped image and fall back to the original when no crop path is set.
            String path = TextUtils.isEmpty(doc.cropPath) ? doc.originPath : doc.cropPath;
            ImageLoader.getInstance().load(context.getApplicationContext(),
                    docViewHolder.thumbnailView,
                    new ImageOptions.Builder()
                            .setMultiTransform(true)
                            .setUrl(path)
                            .build());

            docViewHolder.nameView.setText(doc.folderName);
            docViewHolder.dateView.setText(DateUtils.formatDate(doc.getCreateTime()));

            // A new listener is set on each bind; it looks up the holder's position at click time,
            // so it stays correct after rows move.
            docViewHolder.thumbnailView.setOnClickListener(new ItemClickListener(this, docViewHolder));

            // The checkbox and cover overlay appear only in select mode, and the checked state
            // comes from selectedIds, not from the doc.
            if (selectMode) {
                docViewHolder.checkBox.setVisibility(View.VISIBLE);
                docViewHolder.checkBox.setSelected(isIdSelected(doc.getId()));
                docViewHolder.coverView.setVisibility(View.VISIBLE);
            } else {
                docViewHolder.checkBox.setVisibility(View.GONE);
                docViewHolder.coverView.setVisibility(View.GONE);
            }

            if (childMode) {        //添加的页码
                docViewHolder.nameView.setVisibility(View.GONE);
                docViewHolder.dateView.setVisibility(View.GONE);
                docViewHolder.countView.setBackground(context.getResources().getDrawable(R.drawable.oval_number_icon));
                CharSequence number = "";
                // The page label is position plus one, padded to two digits: position 0 gives 01,
                // 8 gives 09, 9 gives 10, and 98 gives 99; from position 99 on, number stays empty
                // and 99+ with a superscript plus is shown.
                if (position < 9) {
                    number = "0" + (position + 1);
                } else if (position < 99) {
                    number = "" + (position + 1);
                }
                docViewHolder.countView.setText(TextUtils.isEmpty(number) ? Html.fromHtml("99<sup>+</sup>") : number);
                docViewHolder.countView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                docViewHolder.countView.setBackground(context.getResources().getDrawable(R.drawable.bg_doc_count));
                docViewHolder.countView.setTextColor(context.getResources().getColor(R.color.red));
                // Folder rows show how many pages the folder holds; 100 or more collapses to 99+.
                docViewHolder.countView.setText(doc.childrenCount < 100 ?
                        String.valueOf(doc.childrenCount) : Html.fromHtml("99<sup>+</sup>"));

            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // No payload means a full rebind; otherwise only the first payload is looked at.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // A selection refresh touches only the checkbox and overlay and leaves the thumbnail
            // alone.
            if (payloads.get(0) instanceof SelectionPayload) {	//显示现在的状态
                Logger.debug(tag, "PayloadCheckbox");
                if (holder instanceof DocViewHolder) {
                    DocViewHolder docViewHolder = (DocViewHolder) holder;
                    if (selectMode) {
                        docViewHolder.checkBox.setVisibility(View.VISIBLE);
                        Doc doc = getDoc(position);
                        docViewHolder.checkBox.setSelected(doc == null ? false : isIdSelected(doc.getId()));
                        docViewHolder.coverView.setVisibility(View.VISIBLE);
                    } else {
                        docViewHolder.checkBox.setVisibility(View.GONE);
                        docViewHolder.coverView.setVisibility(View.GONE);
                    }
                }
            } else if (payloads.get(0) instanceof NumberPayload) {
                Logger.debug(tag, "PayloadCheckbox");
                if (holder instanceof DocViewHolder) {
                    DocViewHolder docViewHolder = (DocViewHolder) holder;
                    // After a move, the page label is recomputed from the new position with the
                    // same two-digit rule as the full bind; the background is not reset here.
                    CharSequence number = "";
                    if (position < 9) {
                        number = "0" + (position + 1);
                    } else if (position < 99) {
                        number = "" + (position + 1);
                    }
                    docViewHolder.countView.setText(TextUtils.isEmpty(number) ? Html.fromHtml("99<sup>+</sup>") : number);
                    docViewHolder.countView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
    }

    // Payload markers for partial rebinds
    private class SelectionPayload {
    }

    private class NumberPayload {
    }

    /**
     * Switching mode in either direction drops any earlier selection, then redraws only the
     * checkboxes of doc rows, not the spacer.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectedIds != null) {
            selectedIds.clear();
        }
        notifyItemRangeChanged(0, getDocCount(), new SelectionPayload());
    }

    /**
     * True if any entry is an AdDoc; selectAll uses this to leave the ad out of the count of
     * selectable docs.
     */
    private boolean hasAd() {
        if (docs == null || docs.isEmpty()) {
            return false;
        }
        // A drag can move the ad away from the first place.
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                return true;
            }
        }
        return false;
    }

    private int getDocCount() {
        if (docs == null || docs.isEmpty()) {
            return 0;
        }

        return docs.size();
    }

    private boolean isIdSelected(long id) {
        return selectedIds != null && selectedIds.contains(id);
    }

    private void selectId(long id) {		//放入selectedIds
        if (selectedIds == null) {
            selectedIds = new ArrayList<>();
        }
        // Duplicates are not checked; the click handler only calls this for ids that are not yet
        // selected.
        selectedIds.add(id);
    }

    /**
     * Works as a toggle: when the selection already covers every selectable doc, it clears it
     * instead.
     */
    public void selectAll() {
        if (docs == null || docs.isEmpty()) {
            return;
        }

        // Example: with 5 entries, one of them an ad, 4 selected ids already count as all
        // selected, so this call deselects.
        if (selectedIds != null && selectedIds.size() >= (hasAd() ? getDocCount() - 1 : getDocCount())) {
            deselectAll();
            return;
        }

        if (selectedIds != null) {
            selectedIds.clear();
        } else {
            selectedIds = new ArrayList<>();
        }
        // The selection is rebuilt from scratch in list order, skipping ads, so the ids match the
        // current docs.
        for (Doc doc : docs) {
            if (doc instanceof AdDoc) {
                continue;
            }
            selectedIds.add(doc.getId());
        }
        if (listener != null) {
            listener.onAllSelected(docs);
        }
        notifyItemRangeChanged(0, getDocCount(), new SelectionPayload());
    }

    private void deselectId(long id) {		//取消选择
        if (selectedIds == null) {
            return;
        }
        // id is boxed to Long, so this removes by value rather than using id as an index.
        selectedIds.remove(id);
    }

    /**
     * Unlike setSelectMode, this keeps select mode on and tells the listener that the selection is
     * now empty.
     */
    private void deselectAll() {
        if (docs == null || docs.isEmpty()) {
            return;
        }
        if (selectedIds != null) {
            selectedIds.clear();		//清除集合
        }

        if (listener != null) {
            listener.onSelectionCleared();
        }

        notifyItemRangeChanged(0, getDocCount(), new SelectionPayload());
    }

    /**
     * Returns the adapter's own list, not a copy, or null if nothing was ever selected; later
     * selection calls change what the caller holds.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;		//选择的id的集合
    }

    // Returning true blocks the move.
    private boolean isMoveBlocked(int from, int to) {
        return false;
    }

    /**
     * Only replaces the reference; the caller has to notify the adapter itself.
     */
    public void setDocs(List<Doc> docs) {
        this.docs = docs;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Logger.debug(tag, "onItemMove" + "fromPosition:" + fromPosition + "----" + "toPosition:" + toPosition);
        // Neither end may be the spacer row at docs.size().
        if (fromPosition >= docs.size() || toPosition >= docs.size()) {
            return false;
        }

        if (isMoveBlocked(fromPosition, toPosition)) {
            return false;
        }

        // The backing list is swapped before the move is announced, so data and positions agree;
        // then every row is renumbered, because page labels depend on position. Each swap step
        // also reports onOrderChanged, so a long drag reports many times.
        Collections.swap(docs, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        notifyItemRangeChanged(0, getItemCount(), new NumberPayload());
        if (listener != null) {
            listener.onOrderChanged();
        }
        return true;
    }

    @Override
    public void onDragFinished() {
        if (listener != null) {
            listener.onSelectModeRequested();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row after the docs holds the spacer; an empty list shows nothing, not even the
        // spacer.
        return docs == null || docs.isEmpty() ? 0 : (docs.size() + 1);
    }

    @Override
    public int getItemViewType(int position) {
        // -100 is returned only for an empty list, where getItemCount is already 0.
        if (docs == null || docs.isEmpty()) {
            return -100;
        }
        if (position >= docs.size()) {
            return -1;
        } else {
            Doc doc = docs.get(position);
            return doc instanceof AdDoc ? -2 : 0;
        }
    }

    /**
     * A static class with an explicit adapter reference, which it uses to reach the adapter's
     * private state directly.
     */
    private static class ItemClickListener implements View.OnClickListener {
        private DocViewHolder holder;
        private DocsAdapter adapter;

        private ItemClickListener(DocsAdapter adapter, DocViewHolder viewHolder) {
            this.adapter = adapter;
            this.holder = viewHolder;
        }

        @Override
        public void onClick(View v) {
            if (adapter.docs == null) {
                return;
            }
            // The position is read at click time because a drag can move the holder after it was
            // bound; NO_POSITION or the spacer gives no doc, and the tap is ignored.
            int position = holder.getAdapterPosition();
            Doc doc = position == RecyclerView.NO_POSITION ? null : adapter.getDoc(position);
            if (doc == null) {
                return;
            }
            // In select mode a tap toggles the id and redraws only this row's checkbox; outside
            // select mode the doc is opened.
            if (adapter.selectMode) {
                if (adapter.isIdSelected(doc.getId())) {
                    adapter.deselectId(doc.getId());
                    if (adapter.listener != null) {
                        adapter.listener.onDocDeselected(doc);  //取消选择
                    }
                } else {
                    adapter.selectId(doc.getId());
                    if (adapter.listener != null) {
                        adapter.listener.onDocSelected(doc);    //选择
                    }
                }
                adapter.notifyItemChanged(holder.getAdapterPosition(), adapter.new SelectionPayload());
            } else {
                if (adapter.listener != null) {
                    adapter.listener.openDoc(doc);
                }
            }
        }
    }

    /**
     * Callbacks from the adapter to its host; the selection callbacks arrive after selectedIds has
     * already been updated.
     */
    public interface DocsAdapterListener {
        void onDocSelected(Doc doc);

        void onDocDeselected(Doc doc);

        void onAllSelected(List<Doc> docs);

        void onSelectionCleared();

        void onSelectModeRequested();

        void openDoc(Doc doc);

        void onOrderChanged();
    }

    /**
     * Views are looked up once per holder from the item_docs layout.
     */
    public class DocViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnailView;
        TextView nameView;
        TextView dateView;
        TextView countView;
        ImageView checkBox;
        View coverView;

        public DocViewHolder(View view) {
            super(view);
            thumbnailView = view.findViewById(R.id.item_documents_image);
            nameView = view.findViewById(R.id.item_documents_name);
            dateView = view.findViewById(R.id.item_documents_date);
            countView = view.findViewById(R.id.item_documents_count);
            checkBox = view.findViewById(R.id.item_documents_checkbox);
            coverView = view.findViewById(R.id.item_documents_cover);
        }
    }

    /**
     * Holds the ad container views; onBindViewHolder leaves them as inflated.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout adContainer;
        private ImageView loadingView;

        public AdViewHolder(View view) {
            super(view);
            adContainer = view.findViewById(R.id.docs_ad_content);
            loadingView = view.findViewById(R.id.iv_loading);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {

        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
