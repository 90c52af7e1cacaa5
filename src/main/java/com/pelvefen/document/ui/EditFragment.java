/*
 * Shows one page image for editing. The PreviewWrapper comes from the fragment arguments when the
 * view is inflated, and the chosen image file is loaded into the bound ImageView once the view
 * exists. Preview changes from the host edit screen rotate that same ImageView, while the filter
 * and original-path callbacks do nothing here.
 */
package com.pelvefen.document.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseFragment;
import com.pelvefen.document.filter.FilterItem;
import com.pelvefen.document.image.ImageLoader;
import com.pelvefen.document.image.ImageOptions;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.util.ImageUtils;

public class EditFragment extends BaseFragment implements EditActivity.EditPageCallback {
    @BindView(R.id.edit_img)
    ImageView imageView;
    /**
     * Set from the "preview_wrapper" argument in onCreateView. It stays null when the fragment has
     * no arguments, and then loadImage draws nothing.
     */
    private PreviewWrapper previewWrapper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit, container, false);
        ButterKnife.bind(this, view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            previewWrapper = arguments.getParcelable("preview_wrapper");
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so previewWrapper and the bound imageView are both ready by
        // this point.
        loadImage();
        super.onViewCreated(view, savedInstanceState);
    }

    private void loadImage() {
        if (previewWrapper != null && previewWrapper.doc != null) {
            // Picks the file to show. An empty wrapper path selects the document's origin path;
            // otherwise the crop path is used when present, else the origin path. For example,
            // with the wrapper path set and cropPath set, cropPath is loaded.
            String imagePath = TextUtils.isEmpty(previewWrapper.path) ? previewWrapper.doc.originPath :
                    TextUtils.isEmpty(previewWrapper.doc.cropPath) ? previewWrapper.doc.originPath : previewWrapper.doc.cropPath;
            ImageLoader.getInstance().load(getContext(), imageView, new ImageOptions.Builder().setFilePath(imagePath).build());
        }
    }

    @Override
    public void onPreviewChanged(PreviewWrapper previewWrapper) {
        // Uses the wrapper passed to the callback, not the stored field. It passes a start angle
        // 90 below the new rotation and the new rotation itself, so a rotation of 180 gives 90
        // then 180.
        ImageUtils.rotate(imageView, previewWrapper.getRotation() - 90, previewWrapper.getRotation());
    }

    @Override
    public void onFilterChanged(FilterItem item) {

    }

    @Override
    public void onOriginalPath(String path) {

    }
}
