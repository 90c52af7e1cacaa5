/*
 * Holds the one static list of filter items that the fragment, adapter and presenter all read and
 * change. initFilters fills it once in a fixed order: index 0 is the original and index 1 the auto
 * filter, which resetFilters and autoFilter rely on, so both expect initFilters to have run.
 * generatePreviews renders a small thumbnail into every item on a background thread and reports
 * back to a FilterView on the main thread.
 */
package com.pelvefen.document.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.lowagie.text.PageSize;
import com.pelvefen.document.LeApplication;
import com.pelvefen.document.R;
import com.pelvefen.document.util.BitmapUtils;
import com.pelvefen.document.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

public class FilterManager {
	/**
	 * List order is display order; type codes do not follow it, since the gray item, type 3, sits
	 * sixth.
	 */
	public static List<FilterItem> filters = new ArrayList<>();
	private static Object lock = new Object();

	/**
	 * Returns early on a non-empty list, so one set of filter objects lives for the whole process
	 * and later calls keep existing selection flags and thumbnails.
	 */
	public static void initFilters () {
		if (filters.size() > 0) {
			return;
		}
		GPUImageFilterGroup group = new GPUImageFilterGroup();
		group.addFilter(new GPUImageFilter());
		filters.add(new FilterItem(1, LeApplication.getInstance().getString(R.string.filter_original), group, true));

		filters.add(new FilterItem(2, LeApplication.getInstance().getString(R.string.filter_auto), new AutoFilter()));
		filters.add(new FilterItem(4, LeApplication.getInstance().getString(R.string.filter_black_white),
				new BlackWhiteFilter()));
		filters.add(new FilterItem(5, LeApplication.getInstance().getString(R.string.filter_lighten),
				new LightenFilter()));

		filters.add(new FilterItem(6, LeApplication.getInstance().getString(R.string.filter_enhance),
				new EnhanceFilter()));
		group = new GPUImageFilterGroup();
		group.addFilter(new GPUImageGrayscaleFilter());
		filters.add(new FilterItem(3, LeApplication.getInstance().getString(R.string.filter_gray), group));

		filters.add(new FilterItem(7, LeApplication.getInstance().getString(R.string.filter_detect),
				new DetectFilter()));
	}

	/**
	 * Scales source so its shorter side is 140 with the aspect kept, renders each item's filter
	 * onto that thumbnail with one GPUImage and stores it in the item's preview. When all are
	 * done, or on error, view.onPreviewReady runs on the main thread.
	 */
	public static void generatePreviews(final Bitmap source, FilterContract.FilterView view) {
		synchronized (lock) {
			Logger.info("FilterPrefab", "开始生成预览：" + source);
			// The lock covers only this setup; the single worker thread makes the runs, which
			// write into the shared filters, go one after another.
			Observable.create(new ObservableOnSubscribe<Integer>() {
				@Override
				public void subscribe(ObservableEmitter<Integer> emitter) {
					Logger.info("FilterPrefab", "缩小图片:");
					Bitmap smallBitmap;
					int width = source.getWidth();
					int height = source.getHeight();

					int thumbnailSize = 140;
					int newWidth;
					int newHeight;
					// Example: a 1080x1920 portrait gives width 140 and height 1920 / (1080 / 140)
					// = 248.9, truncated to 248; a 1920x1080 landscape gives 248x140. A square
					// takes the else branch, so its height is 140.
					if (width < height) {
						newWidth = thumbnailSize;
						newHeight = (int) (source.getHeight() / ((float) source.getWidth() / (float) thumbnailSize));
					} else {
						newHeight = thumbnailSize;
						newWidth = (int) (source.getWidth() / ((float) source.getHeight() / (float) thumbnailSize));
					}

					smallBitmap = Bitmap.createScaledBitmap(source, newWidth, newHeight, true);

					GPUImage gpuImage = new GPUImage(LeApplication.getInstance());
					gpuImage.setImage(smallBitmap);
					for (int i = 0; i < filters.size(); i++) {
						// The black-and-white filter blends against the thumbnail itself, so both
						// inputs have the same size.
						if (filters.get(i).type == 4) {
							BlackWhiteFilter filter = (BlackWhiteFilter) filters.get(i).filter;
							filter.setSourceBitmap(smallBitmap);
						}
						gpuImage.setFilter(filters.get(i).filter);
						// Written straight into the shared item; the adapter shows it the next
						// time that row is bound.
						filters.get(i).preview = gpuImage.getBitmapWithFilterApplied();
						Logger.info("FilterPrefab", "渲染第" + i + "张预览完成");
						emitter.onNext(i);
					}
					Logger.info("FilterPrefab", "生成预览完成！");
					gpuImage.deleteImage();
					emitter.onComplete();
				}
			}).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<Integer>() {
						private Disposable disposable;
						@Override
						public void onSubscribe(Disposable d) {
							disposable = d;
						}

						@Override
						public void onNext(Integer integer) {
							onPreviewRendered(integer);
						}

						@Override
						public void onError(Throwable e) {
							if (view != null) {
								view.onPreviewReady();
							}
						}

						@Override
						public void onComplete() {
							// Drops this subscription once every preview is done.
							disposable.dispose();
							if (view != null) {
								view.onPreviewReady();
							}
						}

						// Per-thumbnail hook; it does nothing, so only completion or error reaches
						// the view.
						public void onPreviewRendered(Integer i) {
						}
					});
		}
	}

	/**
	 * Needs a non-empty list, since it marks index 0, the original, as the only selected item.
	 */
	public static void resetFilters() {
		for (int i = 0; i < filters.size(); i++) {
			filters.get(i).selected = false;
		}
		filters.get(0).selected = true;
	}

	/**
	 * Uses index 1, the auto filter from initFilters, on a separate GPUImage; the filter object is
	 * the same one the palette shows.
	 */
	public static Bitmap autoFilter(Context context, Bitmap bitmap) {
		Logger.info("FilterPrefab", "autoFilter:");
		initFilters();
		GPUImage gpuImage = new GPUImage(context);
		gpuImage.setImage(bitmap);
		gpuImage.setFilter(filters.get(1).filter);
		return gpuImage.getBitmapWithFilterApplied();
	}

	public static Bitmap autoFilter(Context context, String filePath) {
		Logger.info("FilterPrefab", "autoFilter:" + filePath);
		long timeMillis = System.currentTimeMillis();
		// Decodes bounded by the A3 page width in PDF points; a failed decode returns null without
		// filtering.
		Bitmap bitmap = BitmapUtils.decodeBitmap(filePath, (int) PageSize.A3.getRight());
		Logger.info("FilterPrefab", "bitmap decode time:" + (System.currentTimeMillis() - timeMillis));
		return bitmap == null ? null : autoFilter(context, bitmap);
	}
}
