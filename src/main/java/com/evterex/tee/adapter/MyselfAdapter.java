/*
 * Lists topics, and each row shows the topic's cover image, its name and its creation date. Rows
 * are recycled through a ViewHolder kept in the view's tag. The constructor sets up the same
 * process-wide image loader that FrameAdapter uses, with its own options and limits, and getView
 * binds each row with those options.
 */
package com.evterex.tee.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterex.tee.R;
import com.evterex.tee.data.Topic;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

@SuppressLint("InflateParams")
public class MyselfAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Holds the topic of the row most recently bound by getView and is overwritten on each call.
	 */
	private Topic topic;
	private Vector<Topic> mData;
	public class ViewHolder {
		ImageView myselfItemIv;
		TextView myselfItemTitleText;
		TextView myselfItemTime;
		RelativeLayout myselfItemReadRl;

	}
	
	private final static String TAG = "MyselfAdapter";
	
	public void setList(Vector<Topic> topics) {
		mData = topics;
	}

	private  ImageLoaderConfiguration config;
	private  DisplayImageOptions options;
	private  ImageLoadingListener animateFirstListener;
	private File cacheDir;
	public MyselfAdapter(Context context, Vector<Topic> topics) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = topics;
		cacheDir = StorageUtils.getOwnCacheDirectory(context, "evterex/Cache");
		// Unlike FrameAdapter's options, these cache decoded images in memory as well as on disk,
		// and they leave the bitmap format at the loader's default.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.normal2)
				.showImageForEmptyUri(R.drawable.normal2)
				.showImageOnFail(R.drawable.normal2)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.NONE_SAFE).build();

		// Bitmaps kept in the memory cache are limited to 480 by 800. The LRU cache holds 5 MB,
		// and the downloader waits 5 seconds to connect and 30 seconds to read. The disk cache
		// shares FrameAdapter's directory.
		config = new ImageLoaderConfiguration.Builder(context)
				.memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
				.memoryCacheSize(5 * 1024 * 1024)
				.discCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				
				.discCacheFileCount(100)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(options)
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
				.writeDebugLogs().build();

		// This is the same singleton FrameAdapter initializes, so both adapters load through one
		// instance.
		ImageLoader.getInstance().init(config);
		animateFirstListener = new AnimateFirstDisplayListener();
	}


	@Override
	public int getCount() {
		
		// A null vector counts as an empty list, so getItem and getView, which index into mData
		// without a check, are not reached.
		return mData==null?0:mData.size();
	}

	
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids are not stable if setList reorders the topics.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		topic = mData.get(position);
		// A recycled view brings its holder back through the tag. The image, title, time and click
		// listener are all set again below, so nothing from the earlier topic stays on screen.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.myself_list_item, parent,
					false);
			holder = new ViewHolder();
			holder.myselfItemIv = (ImageView) convertView
					.findViewById(R.id.myself_item_iv);
			holder.myselfItemTitleText = (TextView) convertView
					.findViewById(R.id.myself_item_title_text);
			holder.myselfItemTime = (TextView) convertView
					.findViewById(R.id.myself_item_time);
			holder.myselfItemReadRl = (RelativeLayout) convertView
					.findViewById(R.id.myself_item_read_rl);
			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
        }
		ImageLoader.getInstance().displayImage(topic.getCoverWechatImage(), 
				holder.myselfItemIv, options, animateFirstListener);

		holder.myselfItemTitleText.setText(topic.getName());
		Date date = topic.getCreateAt();
		// A null date leaves the time text empty. Any other date is shown as a fixed label
		// followed by year, month and day, formatted in the device's default time zone.
		holder.myselfItemTime.setText(date == null ? "" : "创建时间 : "
				+ new SimpleDateFormat("yyyy-MM-dd").format(date));
		
		holder.myselfItemReadRl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

			}
		});
		
		return convertView;
	}
}
