package com.pelvefen.document.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvefen.document.image.ImageLoader;
import com.pelvefen.document.image.ImageOptions;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.util.FileUtil;

import java.util.ArrayList;

/**
 * The preview's pages: one image per page, showing the page's current image (an edit, else the
 * crop, else the original). The list is shared with the preview screen, which notifies on deletes
 * and edits.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<PreviewWrapper> previewWrappers;

    public PreviewPagerAdapter(Context context, ArrayList<PreviewWrapper> previewWrappers, PreviewPagerListener listener) {
        this.context = context;
        this.previewWrappers = previewWrappers;
    }

    @Override
    public int getCount() {
        return previewWrappers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        String path = FileUtil.getFilePath(previewWrappers.get(position).doc);
        ImageLoader.getInstance().load(context, imageView, new ImageOptions.Builder().setFilePath(path).build());
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Every page is made again on notifyDataSetChanged, so a deleted or edited page shows at once.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Implemented by the screen that shows the pages; the pages report nothing to it yet.
     */
    public interface PreviewPagerListener {
    }
}
