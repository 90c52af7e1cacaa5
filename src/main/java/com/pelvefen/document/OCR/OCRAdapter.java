/*
 * Shows recognized text in a RecyclerView, one numbered row per string, and sends analytics when a
 * new list is shown. showItems swaps the list and refreshes it. For Google results it waits a
 * second and counts the rendered lines of the last bound row; otherwise it logs the number of
 * blocks for the current OcrTask mode. bindItem keeps the last bound holder so that count can be
 * read.
 */
package com.pelvefen.document.OCR;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvefen.document.R;
import com.pelvefen.document.analytics.Analytics;
import com.pelvefen.document.analytics.AnalyticsEvent;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OCRAdapter extends RecyclerView.Adapter {

    /**
     * showItems replaces the list rather than copying it; it must not be null, since getItemCount
     * reads its size.
     */
    public List<String> items = new ArrayList<>();

    /**
     * Most recently bound row. Google results hold at most one item, so for them this is the only
     * row.
     */
    private RecyclerView.ViewHolder boundHolder;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * OcrResultDialog passes its googleOcr flag as reportLineCount, so only Google results take
     * the delayed line count.
     */
    public void showItems(boolean reportLineCount, List<String> data) {
        this.items = data;
        notifyDataSetChanged();

        if (reportLineCount) {
            // Counts the rendered lines once the list has been laid out
            Observable.timer(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::reportLineCount);

        } else {
            if (OcrTask.getMode() == OcrTask.modeCamera) {
                Analytics.getInstance().trackEvents("cemera_ocr_show", new AnalyticsEvent("cemera_ocr_show", data.size()));
            } else {
                Analytics.getInstance().trackEvents("editor_ocr_show", new AnalyticsEvent("editor_ocr_show", data.size()));
            }
        }
    }

    /**
     * Reads getLineCount of the ocr_data TextView in boundHolder. It reports 0 when nothing has
     * been bound, the view is missing, or the lookup throws. Example: one description wrapped over
     * 12 lines reports 12.
     */
    private void reportLineCount(Long aLong) {
        int lineCount = 0;
        if (boundHolder != null) {
            try {
                View itemView = boundHolder.itemView;
                TextView textView = itemView.findViewById(R.id.ocr_data);
                if (textView != null) {
                    lineCount = textView.getLineCount();
                }
            } catch (Exception e) {
                Logger.error("OCRAdatper", e);
            }
        }
        Logger.debug("OCRAdatper", "OCR 扫描行数：" + lineCount);
        if (OcrTask.getMode() == OcrTask.modeCamera) {
            Analytics.getInstance().trackEvents("cemera_googleocr_show", new AnalyticsEvent("cemera_googleocr_show", lineCount));
        } else {
            Analytics.getInstance().trackEvents("editor_googleocr_show", new AnalyticsEvent("editor_googleocr_show", lineCount));
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ocr, parent, false);
        ViewHolder holder = new ViewHolder(view);
        ButterKnife.bind(holder, view);
        return holder;
    }

    /**
     * The holder is recorded after binding, so reportLineCount reads the row bound last.
     */
    public void bindItem(ViewHolder holder, int position) {
        holder.bind(items.get(position));
        this.boundHolder = holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.ocr_data)
        TextView dataTextView;
        @BindView(R.id.ocr_position)
        TextView positionTextView;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(String data) {

            // Positions are shown 1-based: adapter position 0 displays "1".
            positionTextView.setText(getAdapterPosition() + 1 + "");
            dataTextView.setText(data);

        }
    }
}
