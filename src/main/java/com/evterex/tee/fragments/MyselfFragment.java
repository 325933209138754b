/*
 * Shows the logged-in user's own Recommendation rows as a pull-to-refresh, load-more list, and
 * tapping a row opens its topic in TopicActivity. A background query fetches ten rows at a time,
 * newest updatedAt first, into recoms. On the UI thread that batch is then appended to
 * adapterRecoms, the list the adapter draws. onResume and onRefresh reset page to 1 so the next
 * task empties both lists first, while onLoadMore keeps adapterRecoms and fetches the batch after
 * it. The title-bar edit toggle flips isVisibility and redraws, which shows or hides a delete
 * control on every row.
 */
package com.evterex.tee.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.evterex.tee.R;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.TopicActivity;
import com.evterex.tee.data.MyRecommendation;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
import com.evterex.tee.view.XListView;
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
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class MyselfFragment extends Fragment implements XListView.IXListViewListener {

	public static final String TAG = "MyselfFragment";

	private View myselfLayout;
	private Context context;

	private ImageView myselfIv;
	private ImageView loading;
	private XListView myselfListView;

	private MyselfAdapter adapter;

	/**
	 * One-based page number; later pages skip the rows already shown, so a deleted row skips none.
	 */
	private int page;

	private LayoutInflater mInflater;
	private File cacheDir;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;

	private MyselfAsycnTask task;

	/**
	 * Batch buffer filled by the background query; emptied before each load-more so it holds only
	 * the newest batch when onPostExecute merges it.
	 */
	private Vector<Recommendation> recoms;

	private AVUser curUser;

	/**
	 * Rows the adapter draws and that item clicks index into; its size is also the skip offset of
	 * the next query.
	 */
	private Vector<Recommendation> adapterRecoms;

	private AnimationDrawable loadingAnim;

	/**
	 * Set to the row being built by getView; each call overwrites it, so per-row listeners copy it
	 * to a local first.
	 */
	private Recommendation recommendation;
	
	private TextView write;
	
	// 判断每次点击编辑时内容的显现或隐藏
	private Boolean isVisibility = false;
	
	/**
	 * Hex RGB strings without the leading '#', which getView adds before parsing.
	 */
	private String[] colors = { "ee6030", "de5251", "ff9934", "6e9fd9", "b7cd69" };
	
	private ImageView miaoAnim;
	
	private ImageLoadingListener animateFirstListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		myselfLayout = inflater.inflate(R.layout.layout_myself, container, false);

		// The thread policy logs disk and network access on the thread running onCreateView; the
		// VM policy ends the process when a leaked SQLite or closable object is detected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmpolicy);

		// Read once per view creation; every query filters its rows by this user.
		curUser = AVUser.getCurrentUser();

		recoms = new Vector<Recommendation>();
		adapterRecoms = new Vector<Recommendation>();

		MainActivity.hideIdol();
		
		initView();
		
		return myselfLayout;
	}

	private void initView() {
		
		myselfIv = (ImageView) myselfLayout.findViewById(R.id.myself_iv);
		loading = (ImageView) myselfLayout.findViewById(R.id.iv_loading);
		write = (TextView) myselfLayout.findViewById(R.id.myself_title_write);

		// The loading animation runs from here until onLoad stops it when the first batch arrives.
		loading.setBackgroundResource(R.anim.myloading);
		loadingAnim = (AnimationDrawable) loading.getBackground();
		loading.setVisibility(View.VISIBLE);
		loadingAnim.start();

		myselfListView = (XListView) myselfLayout.findViewById(R.id.myself_list);

		// Both gestures call back into this fragment, through onRefresh and onLoadMore.
		myselfListView.setPullLoadEnable(true);
		myselfListView.setPullRefreshEnable(true);
		myselfListView.setXListViewListener(this);
		adapter = new MyselfAdapter(getActivity().getApplicationContext());
		myselfListView.setAdapter(adapter);

		myselfListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private Recommendation topicRec;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (adapterRecoms != null) {
					// Shifted by one so that list position 1 maps to the first row of
					// adapterRecoms.
					topicRec = adapterRecoms.get(position - 1);
					
					Intent intent = new Intent(getActivity(), TopicActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					// Tag 2 plus the topic's id, name and frame id are the extras TopicActivity
					// receives.
					bundle.putInt("tag", 2);
					bundle.putString("topicId", topicRec.getTopicId());
					bundle.putString("topicName", topicRec.getTopicName());
					bundle.putString("frameId", topicRec.getFrameId());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				
			}
		});
		
		write.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each tap flips edit mode and the title label; redrawing the list makes getView
				// show or hide every row's delete area to match.
				if (isVisibility) {
					isVisibility = false;
					write.setText("编辑");
				} else {
					isVisibility = true;
					write.setText("完成");
				}
				
				adapter.notifyDataSetChanged();
				
			}
		});
		
	}

	/**
	 * Builds a new row view for each position from adapterRecoms, filling in date, cover and
	 * title.
	 */
	private class MyselfAdapter extends BaseAdapter {

		private ImageLoader imageLoader;

		private Context context;

		public MyselfAdapter(Context context) {
			this.context = context;
			// Sets the fragment's shared inflater, cache folder, display options and loader
			// configuration, then initializes the ImageLoader singleton with them.
			mInflater = LayoutInflater.from(context);

			cacheDir = StorageUtils.getOwnCacheDirectory(context, "evterex/Cache");

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.normal2)
					.showImageForEmptyUri(R.drawable.normal2)
					.showImageOnFail(R.drawable.normal2).cacheInMemory(true)
					.cacheOnDisk(true).considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0))
					.imageScaleType(ImageScaleType.NONE_SAFE).build();

			// Holds up to 5 MB of decoded images in memory and keeps files in the app's own cache
			// folder; LIFO order loads the most recent requests first.
			config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(480, 800)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(5 * 1024 * 1024))
					.memoryCacheSize(5 * 1024 * 1024).discCacheSize(50 * 1024 * 1024)
					.tasksProcessingOrder(QueueProcessingType.LIFO).discCacheFileCount(100)
					.discCache(new UnlimitedDiscCache(cacheDir))
					// connectTimeout (5 s), readTimeout (30 s)
					.defaultDisplayImageOptions(options).imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
					.writeDebugLogs()
					.build();

			imageLoader = ImageLoader.getInstance();
			// Initialize ImageLoader with configuration.
			imageLoader.init(config);
			
			animateFirstListener = new AnimateFirstDisplayListener();

		}

		@Override
		public int getCount() {
			// Reports zero rows while adapterRecoms is null.
			return adapterRecoms == null ? 0 : adapterRecoms.size();
		}

		@Override
		public Object getItem(int position) {
			return adapterRecoms.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			recommendation = adapterRecoms.get(position);
			// Final copy so the delete listener removes this row, not whatever recommendation
			// points to when the click happens.
			final Recommendation itemRecommendation = recommendation;

			ViewHolder holder;

			// No convertView reuse: each call inflates and fills a new row view.
			convertView = mInflater.inflate(
					R.layout.myself_list_item, parent, false);
			holder = new ViewHolder();
			holder.myselfItemIv = (ImageView) convertView
					.findViewById(R.id.myself_item_iv);
			holder.myselfItemTitleText = (TextView) convertView
					.findViewById(R.id.myself_item_title_text);
			holder.myselfItemTime = (TextView) convertView
					.findViewById(R.id.myself_item_time);
			holder.myselfItemReadRl = (RelativeLayout) convertView.findViewById(R.id.myself_item_read_rl);
			convertView.setTag(holder);

			// 给编辑是否显示赋值
			if (isVisibility) {
				holder.myselfItemReadRl.setVisibility(View.VISIBLE);
			} else {
				holder.myselfItemReadRl.setVisibility(View.GONE);
			}
			
			//--------------设置点击事件
			holder.myselfItemReadRl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts the server delete, then drops the row locally and redraws without
					// waiting for the delete to finish.
					itemRecommendation.deleteInBackground();
					adapterRecoms.remove(itemRecommendation);
					adapter.notifyDataSetChanged();
				}
			});

			// A null createdAt leaves the time label as inflated.
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");

			Date date = recommendation.getCreatedAt();
			if (date != null) {
				holder.myselfItemTime.setText("创建时间 : " + myFmt.format(date).toString());
			}

			try {
				// Fetches the row's data synchronously before reading cover and name; if it
				// throws, the stack trace is printed and both stay as inflated.
				recommendation.fetchSyncRecommendation();

				if (recommendation.getTopicCover() != null) {
					imageLoader.displayImage(recommendation.getTopicCover(), holder.myselfItemIv, options, animateFirstListener);
				} else {
					// 随机选取背景颜色
					int index = new Random().nextInt(colors.length);
					// E.g. index 2 picks "ff9934", parsed as "#ff9934"; a new Random on each call
					// means a row's color can change on every redraw.
					String color = colors[index];

					holder.myselfItemIv.setBackgroundColor(Color.parseColor("#" + color));
				}
				holder.myselfItemTitleText.setText(recommendation.getTopicName());
			} catch (AVException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		public class ViewHolder {
			ImageView myselfItemIv;
			TextView myselfItemTitleText;
			TextView myselfItemTime;
			RelativeLayout myselfItemReadRl;
		}

	}

	/**
	 * Runs one batch query; onPreExecute and onPostExecute run on the UI thread and doInBackground
	 * off it, so recoms and adapterRecoms are touched from both.
	 */
	private class MyselfAsycnTask extends AsyncTask<Void, Void, Integer> {

		private MyRecommendation myRecom;

		@Override
		protected void onPreExecute() {

			// On page 1 the lists are emptied before the query, so a refresh replaces the list and
			// the skip offset starts at 0.
			if (page == 1) {
				recoms.clear();
				adapterRecoms.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {

			AVQuery<Recommendation> avQuery = AVObject.getQuery(Recommendation.class);

			avQuery.whereEqualTo("user", curUser);

			// Example: with 20 rows shown, skip 20 and limit 10 fetch rows 21 to 30 in the order
			// set below.
			avQuery.setSkip(adapterRecoms.size());
			avQuery.setLimit(10);

			avQuery.orderByDescending("updatedAt");

			// Loads the related topic object with each row in the same query.
			avQuery.include("topic");

			try {
				List<Recommendation> qRecoms = avQuery.find();
				// A batch already fully in recoms is not added again; an empty result passes this
				// check and adds nothing, and a failed query leaves recoms unchanged.
				if (!recoms.containsAll(qRecoms)) {
					recoms.addAll(qRecoms);
				}
			} catch (AVException e1) {
				e1.printStackTrace();
			}

			// Every path returns 1; the value is only passed on to super.onPostExecute.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Appends the batch unless every row of it is already listed, so a batch merged once
			// is not appended twice.
			if (!adapterRecoms.containsAll(recoms)) {
				adapterRecoms.addAll(recoms);
			}

			myselfListView.requestLayout();
			adapter.notifyDataSetChanged();

			// Incremented after each finished task, so only a reset back to 1 makes the next task
			// clear the lists.
			page++;

			onLoad();

			// Hides the image that onRefresh shows while a refresh runs.
			myselfIv.setVisibility(View.GONE);

			// The footer stays hidden after a refresh that returns no rows.
			if (adapterRecoms.size() > 0) {
				myselfListView.setFootVisble(View.VISIBLE);
			}

			LogUtil.log.i("adapterRecoms============" + adapterRecoms.size());

			super.onPostExecute(result);
		}

	}

	/**
	 * Ends the list's refresh and load-more states and the loading animation; called after each
	 * finished task.
	 */
	private void onLoad() {
		myselfListView.stopRefresh();
		myselfListView.stopLoadMore();
		loadingAnim.stop();
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		// Returning to the screen rebuilds the list from the first batch.
		page = 1;

		recoms.clear();
		adapterRecoms.clear();
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void loadData() {
		task = new MyselfAsycnTask();
		task.execute();
	}

	/**
	 * Shows myselfIv, hides the footer and restarts from page 1; onPreExecute then empties both
	 * lists.
	 */
	@Override
	public void onRefresh() {
		myselfIv.setVisibility(View.VISIBLE);
		page = 1;
		myselfListView.setFootVisble(View.INVISIBLE);
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Keeps adapterRecoms, so the next query skips the rows already shown and recoms ends up
		// holding only the new batch.
		recoms.clear();
		loadData();
	}

}
