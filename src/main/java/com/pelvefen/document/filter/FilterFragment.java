/*
 * Shows one document page under a GPU filter, lets the user pick from the shared filter list, and
 * writes the filtered page to disk. onViewCreated resolves the Doc, decodes and EXIF-rotates its
 * image into the bitmap field, starts thumbnail generation through FilterManager and points a
 * GPUImage at the host activity's GL view; onPreviewReady then builds or refreshes the palette.
 * Palette picks reach onFilterSelected and change the GPUImage filter, while onOriginalPath and
 * onCropBack replace the bitmap and redraw. saveFilter renders the chosen filter off the main
 * thread, saves it to the doc's crop path, stores the doc and closes the host.
 */
package com.pelvefen.document.filter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.base.BaseFragment;
import com.pelvefen.document.comom.Doc;
import com.pelvefen.document.docs.DocChildrenActivity;
import com.pelvefen.document.preview.PreviewWrapper;
import com.pelvefen.document.system.LeIntent;
import com.pelvefen.document.ui.EditActivity;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.FileUtil;
import com.pelvefen.document.util.Logger;
import com.pelvefen.document.util.ToastUtils;
import com.pelvefen.document.view.LoadingDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class FilterFragment extends BaseFragment implements FilterContract.FilterView, EditActivity.EditPageCallback {

    /**
     * Called on every palette pick, including a pick of the filter already in use.
     */
    public interface OnFilterPickedListener {
        void onFilterPicked(FilterItem filter);
    }

    @BindView(R.id.palette_recycler_view)
    RecyclerView paletteView;

    /**
     * Draws bitmap into glView with currentFilter; applyFilter also synchronizes on it, so
     * full-size renders made through that method do not overlap.
     */
    GPUImage gpuImage;
    /**
     * The item whose filter gpuImage shows; onViewCreated starts it at the first entry of
     * FilterManager.filters.
     */
    FilterItem currentFilter;
    private Unbinder unbinder;
    private OnFilterPickedListener listener;
    /**
     * Working image, decoded from the doc's file and replaced by onOriginalPath and onCropBack;
     * full-size renders and thumbnail generation both read it.
     */
    private Bitmap bitmap;
    private Doc doc;
    private PreviewWrapper previewWrapper;
    /**
     * Filled through setPresenter, which FilterPresenter's constructor calls, so creating a
     * FilterPresenter in onViewCreated is enough to set it.
     */
    private FilterContract.BitmapCallback presenter;
    private PaletteAdapter paletteAdapter;
    /**
     * When true, a successful save also opens DocChildrenActivity for the doc.
     */
    private boolean fromMain = false;
    private String tag = "FilterFragment";
    LoadingDialog progressView;
    private GLSurfaceCompatView glView;

    /**
     * The listener is kept in a field, not in the arguments bundle; the doc is read later from the
     * wrapper.
     */
    public static FilterFragment newInstance(PreviewWrapper previewWrapper, OnFilterPickedListener listener) {
        FilterFragment fragment = new FilterFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putParcelable("preview_wrapper", previewWrapper);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The doc goes under the "bitmap" key, which onViewCreated reads back as the Doc.
     */
    public static FilterFragment newInstance(Doc doc, boolean fromMain) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_main", fromMain);
        args.putParcelable("bitmap", doc);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initFilters returns at once when the shared list is already filled, so a new view reuses
        // the same filter objects, thumbnails and selection flags.
        FilterManager.initFilters();
        unbinder = ButterKnife.bind(this, view);
        Bundle bundle = getArguments();
        if (bundle != null) {
            previewWrapper = bundle.getParcelable("preview_wrapper");
            doc = bundle.getParcelable("bitmap");
            fromMain = bundle.getBoolean("from_main", false);
        }
        // A doc passed directly wins; otherwise the preview wrapper's doc is used, and with
        // neither the host is closed.
        if (doc == null) {
            if (previewWrapper != null) {
                doc = previewWrapper.doc;
            }
        }
        if (doc == null) {
            Logger.warn(tag, "init: doc is null, finish.");
            finishHostActivity();
            return;
        }
        // The presenter can survive a view recreation; constructing FilterPresenter also registers
        // it through setPresenter.
        if (presenter == null) {
            presenter = new FilterPresenter(this);
        }

        // The dialog stays up until onPreviewReady, which FilterManager calls when thumbnail
        // generation ends or fails; onDetach also cancels it.
        showProgress();
        String filePath = FileUtil.getFilePath(doc);
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(getActivity(), R.string.file_not_exist);
            finishHostActivity();
            return;
        }
        int exifOrientation = BitmapUtils.getExifOrientation(filePath);
        Logger.info(tag, "exifOrientation:" + exifOrientation);
        // The first shared entry is the passthrough original created by initFilters, matching the
        // selection resetFilters sets below.
        currentFilter = FilterManager.filters.get(0);
        // A bitmap kept from an earlier view creation is reused rather than decoded again;
        // rotation is applied only for a nonzero EXIF orientation.
        if (bitmap == null) {
            bitmap = BitmapUtils.decodeBitmap(filePath, 1080);
            if (bitmap != null && exifOrientation != 0) {
                bitmap = BitmapUtils.rotateBitmap(bitmap, exifOrientation);
            }
        }

        if (bitmap != null) {
            FilterManager.resetFilters();
            //生成每一种滤镜的预览图
            FilterManager.generatePreviews(bitmap, this);

            // The GL view is found in the host activity, not in this fragment's layout; setSize
            // gives it the bitmap's size so it measures to the same aspect ratio.
            gpuImage = new GPUImage(getActivity());
            glView = getActivity().findViewById(R.id.filter_view);
            glView.setSize(bitmap.getWidth(), bitmap.getHeight());
            gpuImage.setGLSurfaceView(glView);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            gpuImage.setImage(bitmap);
        }
        Logger.info(tag, "onViewCreated");
    }

    /**
     * Reloads the page from filePath, rotates it by the wrapper rotation (set to 0 just before)
     * plus the EXIF orientation, regenerates thumbnails and resets the GL image and palette to the
     * original filter. Decoding failure or an opaque black corner after rotation closes the dialog
     * and keeps the current image; a total rotation of 0 uses the decoded bitmap as is.
     */
    @Override
    public void onOriginalPath(String filePath) {
        // The presenter is only set once onViewCreated has found a doc, so calls after an early
        // exit there end here.
        if (presenter == null) {
            Logger.warn(tag, "mPresenter is null.");
            return;
        }
        showProgress();
        previewWrapper.setRotation(0);
        Bitmap sourceBitmap = BitmapUtils.decodeBitmap(filePath, 1080);
        if (sourceBitmap == null) {
            hideProgress();
            return;
        }

        Logger.info(tag, "rotate:" + previewWrapper.getRotation());
        int exifOrientation = BitmapUtils.getExifOrientation(filePath);
        if (previewWrapper.getRotation() + exifOrientation != 0) {
            Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(sourceBitmap, previewWrapper.getRotation() + exifOrientation);
            int pixel = rotatedBitmap.getPixel(0, 0);
            int alpha = Color.alpha(pixel);
            int redValue = Color.red(pixel);
            int blueValue = Color.blue(pixel);
            int greenValue = Color.green(pixel);
            // An opaque black corner pixel means the rotation produced no usable image
            if (alpha == 255 && redValue == 0 && blueValue == 0 && greenValue == 0) {
                hideProgress();
                return;
            }
            bitmap = rotatedBitmap;
        } else {
            bitmap = sourceBitmap;
        }
        //生成每一种滤镜的预览图
        FilterManager.generatePreviews(bitmap, this);
        Logger.info(tag, "resetView");
        // The GL and palette reset only runs when onViewCreated got as far as setting up the GL
        // view.
        if (bitmap != null && glView != null) {
            glView.setSize(bitmap.getWidth(), bitmap.getHeight());
            glView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(bitmap);
            // Selects the type 1 item, the original from initFilters, and makes it current; the
            // GPUImage filter itself is swapped when onPreviewReady runs after the new thumbnails,
            // because the adapter exists by then.
            for (FilterItem item: FilterManager.filters) {
                if (item.type == 1) {
                    item.selected = true;
                    currentFilter = item;
                } else {
                    item.selected = false;
                }
            }
            if (paletteAdapter != null) {
                paletteAdapter.notifyDataSetChanged();
                paletteAdapter.resetSelection();
            }
        }
    }

    /**
     * Creates the dialog once and reuses it for later calls.
     */
    private void showProgress () {
        if (progressView == null) {
            progressView = new LoadingDialog(getActivity());
        }
        progressView.show();
    }

    private void hideProgress () {
        if (progressView != null) {
            progressView.cancelDialog();
        }
    }

    /**
     * Runs on the main thread when thumbnail generation completes or fails. The first call builds
     * a horizontal palette; later calls redraw the rows and reapply currentFilter, so a selection
     * reset made meanwhile reaches the GL view.
     */
    @Override
    public void onPreviewReady() {
        hideProgress();
        // paletteView is null after onDestroyView unbinds, so a late completion only closes the
        // dialog.
        if (paletteView == null) {
            Logger.warn(tag, "createPreviewComplete: paletteView is null. Ignore it.");
            return;
        }
        if (paletteAdapter == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            paletteView.setLayoutManager(layoutManager);
            paletteAdapter = new PaletteAdapter();
            paletteAdapter.setListener(this);
            paletteView.setAdapter(paletteAdapter);
        } else {
            paletteAdapter.notifyDataSetChanged();
            if (currentFilter != null) {
                gpuImage.setFilter(currentFilter.filter);
            }
        }
    }

    /**
     * Renders the working bitmap at full size with the current filter; saveFilter calls it on a
     * background thread.
     */
    public Bitmap getFilteredBitmap() {
        return applyFilter(bitmap);
    }

    /**
     * Requires currentFilter to be set. For the black-and-white item the blend input is pointed at
     * sourceBitmap and the filter is set again so the new input is used. The rendered bitmap is
     * compressed to JPEG at quality 100 and decoded, so the caller gets a separately decoded copy.
     */
    public Bitmap applyFilter(Bitmap sourceBitmap) {
        synchronized (gpuImage) {
            if (currentFilter.type == 4) {
                BlackWhiteFilter filter = (BlackWhiteFilter) currentFilter.filter;
                filter.setSourceBitmap(sourceBitmap);
                gpuImage.setFilter(currentFilter.filter);
            }
            Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(sourceBitmap);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bitmapdata = bos.toByteArray();
            return BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
        }
    }

    /**
     * For the black-and-white item the working bitmap is set as blend input on every pick, even
     * when it is already active. The GPUImage filter changes only when the type differs, so
     * picking the current item again leaves the view as is; the wrapper and listener are told
     * every time.
     */
    @Override
    public void onFilterSelected(FilterItem selected) {
        if (selected.type == 4) {
            BlackWhiteFilter filter = (BlackWhiteFilter) selected.filter;
            filter.setSourceBitmap(bitmap);
        }
        if (previewWrapper != null) {
            previewWrapper.filter = selected;
        }
        if (currentFilter == null || (currentFilter != null && currentFilter.type != selected.type)) {
            currentFilter = selected;
            gpuImage.setFilter(selected.filter);
        }

        if (listener != null) {
            listener.onFilterPicked(selected);
        }
    }

    @Override
    public void onFilterChanged(FilterItem filter) {

    }

    /**
     * Called from FilterPresenter's constructor.
     */
    @Override
    public void setPresenter(FilterContract.BitmapCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Unbinding nulls paletteView; a second unbind on the same binding throws, so it pairs with
     * the one bind per view creation.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (progressView != null) {
            progressView.cancelDialog();
        }
    }

    /**
     * On an io thread, renders the current filter, saves the result to doc.cropPath and recycles
     * it; on the main thread it stores the doc, returns it to the host and closes the host.
     * Anything thrown while rendering or saving reaches onError, which closes the dialog and shows
     * a save-failed message.
     */
    public void saveFilter() {
        Logger.info(tag, "save filter");
        showProgress();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                Bitmap resultBitmap;
                // With a current filter the working bitmap is recycled once the filtered copy
                // exists; without one the working bitmap itself is saved and recycled after
                // saving.
                if (currentFilter != null) {
                    resultBitmap = getFilteredBitmap();
                    bitmap.recycle();
                } else {
                    resultBitmap = bitmap;
                }
                if (resultBitmap == null) {
                    //导出图片错误
                    emitter.onError(new Exception("export image error"));
                    return;
                }
                Logger.info(tag, "save filter bitmap:"+ resultBitmap.getWidth() + "x" + resultBitmap.getHeight());
                // cropPath is rewritten in absolute form before saving, so the doc stored
                // afterwards keeps that form; a null cropPath makes the File constructor throw,
                // ending in onError.
                File destFile = new File(doc.cropPath);
                doc.cropPath = destFile.getAbsolutePath();
                FileUtil.saveBitmap(destFile, resultBitmap);
                resultBitmap.recycle();
                emitter.onNext(0);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        onSaved(integer);
                    }

                    // Inserts the doc through the DAO, then returns it to the host with RESULT_OK
                    // under "CROP_BACK"; the host may already be gone. When fromMain is set,
                    // DocChildrenActivity opens with show_rating true before the host finishes.
                    public void onSaved(Integer integer) {
                        hideProgress();
                        Intent data = new LeIntent().putExtra("CROP_BACK", doc);
                        LeApplication.getInstance().getDaoSession().getDocDao().insert(doc);
                        Activity host = getHostActivity();
                        if (host != null) host.setResult(Activity.RESULT_OK, data);
                        if (fromMain) {
                            Intent intent = new LeIntent(getActivity(), DocChildrenActivity.class);
                            intent.putExtra("doc", doc);
                            intent.putExtra("show_rating", fromMain);
                            startActivity(intent);
                        }
                        finishHostActivity();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideProgress();
                        ToastUtils.showToast(getActivity(), R.string.save_fail);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Only the rotation is copied, and only when this fragment holds a wrapper of its own.
     */
    @Override
    public void onPreviewChanged(PreviewWrapper  previewWrapper) {
        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }
    }

    /**
     * Swaps in the cropped bitmap, copies the rotation, regenerates thumbnails through the
     * presenter and reloads the GL image; currentFilter is kept. The presenter must already be set
     * by onViewCreated, and with a null bitmap or no GL view nothing is redrawn.
     */
    public void onCropBack(Bitmap bitmap, PreviewWrapper previewWrapper) {
        Logger.info(tag, "cropBack");
        this.bitmap = bitmap;
        if (this.previewWrapper != null) {
            this.previewWrapper.setRotation(previewWrapper.getRotation());
        }
        if (this.bitmap != null && glView != null) {
            presenter.onBitmap(this.bitmap);
            glView.setSize(this.bitmap.getWidth(), this.bitmap.getHeight());
            glView.forceLayout();
            gpuImage.deleteImage();
            gpuImage.setImage(this.bitmap);
        }
    }

    public FilterItem getCurrentFilter() {
        return currentFilter;
    }
}
