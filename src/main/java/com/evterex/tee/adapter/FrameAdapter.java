/*
 * Feeds a vector of frame items into a list, where each row is a picture stretched to the screen
 * width with a height taken from the item's stored width and height. Items whose tag is 1 use the
 * first layout: it loads picUrl, shows a GIF badge when that URL ends in "gif", and a tap on a GIF
 * opens GifActivity. Every other item uses the second layout: it loads coverUrl, and a tap opens
 * VideoActivity with the item's videoUrl. The constructor sets up the process-wide image loader
 * and the display options that every getView load then uses. setList swaps the backing vector
 * without calling notifyDataSetChanged.
 */
package com.evterex.tee.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evterex.tee.R;
import com.evterex.tee.activity.GifActivity;
import com.evterex.tee.activity.VideoActivity;
import com.evterex.tee.data.MyFrameItem;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Vector;

import pl.droidsonroids.gif.GifDrawable;

@SuppressLint("InflateParams")
public class FrameAdapter extends BaseAdapter {

	private final static String TAG = "FrameAdapter";
	private LayoutInflater mInflater;
	private Context context;

	GifDrawable drawable = null;

	private String firstImg;

	private String picUrl;
	private int tag;
	private WebSettings webSettings;

	private AsyncHttpClient asyncHttpClient;

	/**
	 * Holds the item of the row most recently built by getView and is overwritten on each call.
	 */
	private MyFrameItem MyFrameItem;

	private Vector<MyFrameItem> mData;

	/**
	 * Android needs every value from getItemViewType to be below this count, and getItemViewType
	 * returns only 1 or 2, so both fit under 3.
	 */
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;


	public FrameAdapter(Activity context, Vector<MyFrameItem> frameItems) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = frameItems;
		// Images are cached on disk under the "evterex/Cache" directory that StorageUtils provides
		// for this app, the same directory MyselfAdapter uses.
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "evterex/Cache");
		// Loading, an empty URI and a failed load all show the normal2 placeholder. RGB_565 stores
		// 2 bytes per pixel, and memory caching is not requested in these options.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.normal2)
				.showImageForEmptyUri(R.drawable.normal2)
				.showImageOnFail(R.drawable.normal2).cacheOnDisk(true)
				.considerExifParams(true).resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.NONE_SAFE).build();

		// Three loader threads take queued tasks last-in-first-out, so the rows requested most
		// recently load first. The LRU memory cache holds 10 MB, and the downloader waits 8
		// seconds to connect and 30 seconds to read.
		config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024))
				.memoryCacheSize(10 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(context, 8000, 30000))
				.writeDebugLogs().build();

		// ImageLoader is a process-wide singleton, and MyselfAdapter also calls init on this same
		// instance.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
		animateFirstListener = new AnimateFirstDisplayListener();

	}

	private ImageLoaderConfiguration config;

	private DisplayImageOptions options;

	private ImageLoadingListener animateFirstListener;

	private ImageLoader imageLoader;

	private File cacheDir;

	public class ViewHolder1 {
		ImageView frameListItemIm;
		ImageView frameListItemGif;
	}

	public class ViewHolder2 {
		ImageView frameListItemIm2;
	}

	public void setList(Vector<MyFrameItem> myFrameItems) {
		mData = myFrameItems;
	}

	@Override
	public int getItemViewType(int position) {

		// Only a tag of exactly 1 selects the first layout, and every other value, including 0,
		// falls to type 2.
		tag = mData.get(position).tag;

		if (tag == 1) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}

	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {

		// A null vector counts as an empty list, and getItem and getView are then never reached,
		// because both index into mData without a null check.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public MyFrameItem getItem(int position) {

		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		// The click listeners below do not use this field. They read mData by position when the
		// tap happens, so a later setList changes what they open.
		MyFrameItem = mData.get(position);
		int type = getItemViewType(position);
		// A fresh view is inflated every time, so no state from a recycled row carries over
		switch (type) {
		case 1:
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.frame_list_item, parent, false);
			holder1 = new ViewHolder1();
			holder1.frameListItemIm = (ImageView) convertView
					.findViewById(R.id.frame_list_item_im);
			holder1.frameListItemGif = (ImageView) convertView
					.findViewById(R.id.frame_list_item_gif);
			convertView.setTag(holder1);
			break;
		case 2:
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.frame_list_item2, parent, false);
			holder2 = new ViewHolder2();
			holder2.frameListItemIm2 = (ImageView) convertView
					.findViewById(R.id.frame_list_item_im2);
			convertView.setTag(holder2);
		}

		switch (type) {
		case 1:
			if (MyFrameItem != null) {
				int picW = MyFrameItem.imgW;
				int picH = MyFrameItem.imgH;
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				// Multiplies before dividing, so the height keeps the picture's shape at screen
				// width. With a width of 1080, picW 500 and picH 400 this gives 864. A picW of 0
				// throws ArithmeticException.
				int picHeigth = picH * screenWidth / picW;
				final ViewGroup.LayoutParams lp = holder1.frameListItemIm
						.getLayoutParams();
				lp.width = screenWidth;
				if (!MyFrameItem.picUrl.endsWith("gif")) {
					// A non-GIF row gets 5/4 of the height and a GIF row gets 8/7. From 864 these
					// give 1080 and 987.
					lp.height = picHeigth * 5 / 4;
				} else {
					lp.height = picHeigth * 8 / 7;
				}
				// lp is the params object taken from the view itself, so writing it back applies
				// the new width and height to the view.
				holder1.frameListItemIm.setLayoutParams(lp);
				holder1.frameListItemIm.setMaxWidth(screenWidth);
				// The maximum height of ten screen widths leaves room for very tall pictures
				// before the view clips them.
				holder1.frameListItemIm.setMaxHeight(screenWidth * 10);
				// The row is freshly inflated, so a non-GIF row keeps the badge visibility set in
				// the layout and needs no reset.
				if (MyFrameItem.picUrl.endsWith("gif")) {
					holder1.frameListItemGif.setVisibility(View.VISIBLE);
				}
				imageLoader.displayImage(MyFrameItem.picUrl,
						holder1.frameListItemIm, options, animateFirstListener);
				holder1.frameListItemIm
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A tap on a non-GIF picture starts nothing.
								if (mData.get(position).picUrl.endsWith("gif")) {
									Intent intent = new Intent();
									intent.setClass(context, GifActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Bundle bundle = new Bundle();
									bundle.putString("gifUrl",
											mData.get(position).picUrl);
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							}
						});


			}
			break;
		case 2:
			if (MyFrameItem != null) {

				int picW = MyFrameItem.imgW;
				int picH = MyFrameItem.imgH;
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				int screenWidth = wm.getDefaultDisplay().getWidth();
				// Type 2 rows use the scaled height with no extra factor, so a 500 by 400 cover at
				// width 1080 is 864 pixels tall.
				int picHeigth = picH * screenWidth / picW;
				final ViewGroup.LayoutParams lp = holder2.frameListItemIm2
						.getLayoutParams();
				lp.width = screenWidth;
				lp.height = picHeigth;
				holder2.frameListItemIm2.setLayoutParams(lp);
				holder2.frameListItemIm2.setMaxWidth(screenWidth);
				holder2.frameListItemIm2.setMaxHeight(screenWidth * 10);

				// A video row shows its cover image, and the video URL is used only when the row
				// is tapped.
				imageLoader.displayImage(MyFrameItem.coverUrl,
						holder2.frameListItemIm2, options, animateFirstListener);
				holder2.frameListItemIm2
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent();
								intent.setClass(context, VideoActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Bundle bundle = new Bundle();
								bundle.putString("videoUrl",
										mData.get(position).videoUrl);
								intent.putExtras(bundle);
								context.startActivity(intent);

							}
						});

			}
		}

		return convertView;
	}

}
