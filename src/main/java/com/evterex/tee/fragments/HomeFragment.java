/*
 * Builds the home feed list. An AsyncTask queries the cloud backend for the frames the user has
 * recommended and for a page of ten feeds, then copies each Feed with its included Topic and Frame
 * into flat MyFeed rows. On the main thread it appends those rows to the list the adapter shows.
 * Pull-to-refresh restarts at page 1 and pull-up loads the next page, each by starting a new task.
 * The fields page, myFeeds (the page being built), myAdapterFeeds (every row shown, held by the
 * adapter) and frames are shared between the UI thread and the task, and page only advances when a
 * task adds rows not already shown.
 */
package com.evterex.tee.fragments;

import android.app.Fragment;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.evterex.tee.R;
import com.evterex.tee.adapter.HomepageAdapter;
import com.evterex.tee.data.Feed;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFeed;
import com.evterex.tee.data.MyUser;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;
import com.evterex.tee.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HomeFragment extends Fragment implements XListView.IXListViewListener {

	public static final String TAG = "HomeFragment";
	private AVUser curUser;
	/**
	 * Vector is synchronized, which matters because the background task writes this list and the
	 * UI thread reads it.
	 */
	private Vector<MyFeed> myFeeds;
	private View homeLayout;
	private List<Frame> frames;
	private HomeAsycnTask task;
	private XListView homeListView;
	/**
	 * Page numbers start at 1; the query skips (page - 1) * 10 rows, so page 3 skips 20 and
	 * returns rows 21 to 30.
	 */
	private int page = 1;
	private HomepageAdapter adapter;
	private Vector<MyFeed> myAdapterFeeds;
	private Handler mHandler;
	private ImageView loading;
	private ImageView homepageIv;
	private AnimationDrawable loadingAnim;
	private ImageView miaoAnim;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeLayout = inflater.inflate(R.layout.layout_content, container,
				false);
		// The thread policy logs disk and network access made on this thread; the VM policy logs
		// leaked SQLite or closeable objects and then kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());

		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
		curUser = AVUser.getCurrentUser();
		myFeeds = new Vector<MyFeed>();
		myAdapterFeeds = new Vector<MyFeed>();
		frames = new ArrayList<Frame>();
		page = 1;
		initView();
		return homeLayout;
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		homepageIv = (ImageView) homeLayout.findViewById(R.id.homepage_iv);
		loading = (ImageView) homeLayout.findViewById(R.id.iv_loading);
		loading.setBackgroundResource(R.anim.myloading);
		loadingAnim = (AnimationDrawable) loading.getBackground();
		loading.setVisibility(View.VISIBLE);
		loadingAnim.start();
		homeListView = (XListView) homeLayout.findViewById(R.id.homepage_list);
		homeListView.setPullLoadEnable(true);
		homeListView.setPullRefreshEnable(true);
		homeListView.setXListViewListener(this);
		// The adapter keeps a reference to myAdapterFeeds, so adding to that list and calling
		// notifyDataSetChanged is what updates the screen.
		adapter = new HomepageAdapter(getActivity().getApplicationContext(),
				myAdapterFeeds);
		homeListView.setAdapter(adapter);
		task = new HomeAsycnTask();
		task.execute();
		adapter.notifyDataSetChanged();
	}

	private class HomeAsycnTask extends AsyncTask<Void, Void, Integer> {
		private MyFeed myFeed;
		private List<Recommendation> recoms;

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the query; on page 1 both lists are emptied, so a
			// refresh replaces the rows instead of appending to them.
			if (page == 1) {
				myFeeds.clear();
				myAdapterFeeds.clear();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// The user's collected frames are read here, off the main thread.
			AVQuery<Recommendation> avQuery = AVObject
					.getQuery(Recommendation.class);
			avQuery.whereEqualTo("user", curUser);
			avQuery.include("frame");
			try {
				recoms = avQuery.find();
				// frames is cleared only after find succeeds, so if the query throws, the previous
				// frames are kept.
				frames.clear();
				for (Recommendation recommendation : recoms) {
					Frame recFrame = (Frame) recommendation
							.getAVObject("frame");
					frames.add(recFrame);
				}
			} catch (AVException e) {
				e.printStackTrace();
			}
			// A signed-in user gets feeds targeted at them, feeds for everyone and, with an
			// activation code, code feeds; a signed-out user only gets feeds for everyone.
			if (curUser != null) {
				AVQuery<Feed> targetQuery = AVObject.getQuery(Feed.class);// conditional query
				targetQuery.whereEqualTo("pushCondition", "targeting");
				targetQuery.whereEqualTo("targetUser", curUser);
				targetQuery.whereNotEqualTo("excludeUser", curUser);
				AVQuery<Feed> allQuery = AVObject.getQuery(Feed.class);
				allQuery.whereEqualTo("pushCondition", "all");
				allQuery.whereNotEqualTo("excludeUser", curUser);
				List<AVQuery<Feed>> queries = new ArrayList<AVQuery<Feed>>();
				queries.add(targetQuery);
				queries.add(allQuery);
				// 用户有激活码时，追加 pushCondition=code 的查询
				AVQuery<MyUser> myUserQusery = AVObject.getQuery(MyUser.class);
				try {
					// The MyUser record is looked up by the current user's object id; if that
					// lookup throws, the code query is not added and the other two still run.
					MyUser myUser = myUserQusery.get(curUser.getObjectId());
					if (myUser.getActivationCode() != null) {
						LogUtil.log
								.i("myUser.getActivationCode() is set");
						AVQuery<Feed> codeQuery = AVObject.getQuery(Feed.class);
						codeQuery.whereEqualTo("pushCondition", "code");
						codeQuery.whereEqualTo("code",
								myUser.getActivationCode());
						List<Feed> feeds = codeQuery.find();
						LogUtil.log.i("feeds==========" + feeds.size());
						queries.add(codeQuery);
					}
				} catch (AVException e1) {
					e1.printStackTrace();
				}
				// The paging, ordering, recall filter and includes below apply to the combined OR
				// query, and the includes make getAVObject return the topic and frame from the
				// same response.
				AVQuery<Feed> orQuery = AVQuery.or(queries);// conditional
															// combination
															// query
				orQuery.setSkip((page - 1) * 10);
				orQuery.setLimit(10);
				orQuery.orderByDescending("pushTime");
				orQuery.whereEqualTo("recalled", false);
				orQuery.include("topic");
				orQuery.include("frame");
				try {
					List<Feed> qFeeds = orQuery.find();

					for (Feed feed : qFeeds) {
						Topic topic = (Topic) feed.getAVObject("topic");
						Frame frame = (Frame) feed.getAVObject("frame");
						myFeed = new MyFeed();
						myFeed.pushType = feed.getPushType();
						myFeed.pushCondition = feed.getPushCondition();
						myFeed.pushTime = feed.getPushTime();
						myFeed.contentType = feed.getContentType();
						myFeed.topic = (Topic) feed.getAVObject("topic");
						myFeed.frame = (Frame) feed.getAVObject("frame");
						if (topic != null) {
							myFeed.topicId = topic.getObjectId();
							myFeed.topicCoverImage = topic.getCoverImage();
							myFeed.topicDescription = topic.getDescription();
							myFeed.topicViewCounter = topic.getViewCounter();
							myFeed.topicIndex = topic.getIndex();
							myFeed.topicEditable = topic.getEditable();
							myFeed.topicName = topic.getName();
							myFeed.topicDuration = topic.getDuration();
							myFeed.topicRecCounter = topic.getRecCounter();
							myFeed.topicCoverWechatImage = topic
									.getCoverWechatImage();
							myFeed.topicCover = topic.getTopicCover();
							myFeed.topicSourceCounter = topic
									.getSourceCounter();
							myFeed.topicStatus = topic.getStatus();
							myFeed.topicShareTitle = topic.getShareTitle();
							myFeed.topicQrcode = topic.getQrcode();
							myFeed.topicAuthors = topic.getAuthors();
						}
						if (frame != null) {
							frame.fetchSyncFrame();
							myFeed.frameId = frame.getObjectId();
							myFeed.frameIndex = frame.getIndex();
							myFeed.frameSource = frame.getSource();
							myFeed.frameTitle = frame.getTitle();
							myFeed.frameAuthour = frame.getAuthor();
							myFeed.frameRecCounter = frame.getRecCounter();
							myFeed.frameUrl = frame.getUrl();
							myFeed.frameRecAvatars = frame.getRecAvatars();
							myFeed.frameReadType = frame.getReadType();
							myFeed.frameZanCounter = frame.getZanCounter();
							myFeed.frameMetaData = frame.getMetaData();
							myFeed.frameFirstImageSize = frame
									.getFirstImageSize();
							myFeed.frameTopicName = frame.getTopicName();
							myFeed.frameTopic = frame.getTopic();
						}

						String topicSourceCounter = myFeed.topicSourceCounter;

						// Within this branch curUser is non-null, so collection is 2 when the
						// frame is not among the user's recommended frames and 3 when it is, with
						// the match decided by Frame.equals.
						if (curUser == null) {
							myFeed.collection = 1;
						} else {
							if (!frames.contains(frame)) {
								myFeed.collection = 2;
							} else {
								myFeed.collection = 3;
							}
						}
						// Frame feeds are kept only when the frame's source equals the escaped
						// literal; other content types are always kept. contains relies on
						// MyFeed.equals to skip duplicates within the page.
						if (feed.getContentType()
								.equals("frame")) {
							// A frame feed whose frame is missing is left out.
							if (frame != null && frame.getSource().equals(
									"\u5fae\u535a")) {
								if (!myFeeds.contains(myFeed)) {
									myFeeds.add(myFeed);
								}
							}
						} else {
							if (!myFeeds.contains(myFeed)) {
								myFeeds.add(myFeed);
							}
						}
					}
				} catch (AVException e) {
					e.printStackTrace();
				}
			} else {
				AVQuery<Feed> query = AVObject.getQuery(Feed.class);
				query.setSkip((page - 1) * 10);
				query.setLimit(10);
				query.orderByDescending("pushTime");
				query.whereEqualTo("pushCondition", "all");
				query.whereEqualTo("recalled", false);
				query.include("topic");
				query.include("frame");
				try {
					List<Feed> qFeeds = query.find();

					for (Feed feed : qFeeds) {
						Topic topic = (Topic) feed.getAVObject("topic");
						Frame frame = (Frame) feed.getAVObject("frame");
						myFeed = new MyFeed();
						myFeed.pushType = feed.getPushType();
						myFeed.pushCondition = feed.getPushCondition();
						myFeed.pushTime = feed.getPushTime();
						myFeed.contentType = feed.getContentType();
						myFeed.topic = (Topic) feed.getAVObject("topic");
						myFeed.frame = (Frame) feed.getAVObject("frame");
						if (topic != null) {
							myFeed.topicId = topic.getObjectId();
							myFeed.topicCoverImage = topic.getCoverImage();
							myFeed.topicDescription = topic.getDescription();
							myFeed.topicViewCounter = topic.getViewCounter();
							myFeed.topicIndex = topic.getIndex();
							myFeed.topicEditable = topic.getEditable();
							myFeed.topicName = topic.getName();
							myFeed.topicDuration = topic.getDuration();
							myFeed.topicRecCounter = topic.getRecCounter();
							myFeed.topicCoverWechatImage = topic
									.getCoverWechatImage();
							myFeed.topicCover = topic.getTopicCover();
							myFeed.topicSourceCounter = topic
									.getSourceCounter();
							myFeed.topicStatus = topic.getStatus();
							myFeed.topicShareTitle = topic.getShareTitle();
							myFeed.topicQrcode = topic.getQrcode();
							myFeed.topicAuthors = topic.getAuthors();
						}
						if (frame != null) {
							frame.fetchSyncFrame();
							myFeed.frameId = frame.getObjectId();
							myFeed.frameIndex = frame.getIndex();
							myFeed.frameSource = frame.getSource();
							myFeed.frameTitle = frame.getTitle();
							myFeed.frameAuthour = frame.getAuthor();
							myFeed.frameRecCounter = frame.getRecCounter();
							myFeed.frameUrl = frame.getUrl();
							myFeed.frameRecAvatars = frame.getRecAvatars();
							myFeed.frameReadType = frame.getReadType();
							myFeed.frameZanCounter = frame.getZanCounter();
							myFeed.frameMetaData = frame.getMetaData();
							myFeed.frameFirstImageSize = frame
									.getFirstImageSize();
							myFeed.frameTopicName = frame.getTopicName();
							myFeed.frameTopic = frame.getTopic();
						}

						String topicSourceCounter = myFeed.topicSourceCounter;

						// In this branch curUser is null, so every row gets collection 1.
						if (curUser == null) {
							myFeed.collection = 1;
						} else {
							if (!frames.contains(frame)) {
								myFeed.collection = 2;
							} else {
								myFeed.collection = 3;
							}
						}
						if (feed.getContentType()
								.equals("frame")) {
							// A frame feed whose frame is missing is left out.
							if (frame != null && frame.getSource().equals(
									"\u5fae\u535a")) {
								if (!myFeeds.contains(myFeed)) {
									myFeeds.add(myFeed);
								}
							}
						} else {
							if (!myFeeds.contains(myFeed)) {
								myFeeds.add(myFeed);
							}
						}
					}
				} catch (AVException e) {
					e.printStackTrace();
				}
			}
			// The result is a constant; onPostExecute does not read it.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			homeListView.requestLayout();
			// containsAll is true for an empty page as well as for one already shown. For example,
			// when the last page returns no feeds, nothing is appended and page stays put, so the
			// next pull-up asks for the same page.
			if (!myAdapterFeeds.containsAll(myFeeds)) {
				myAdapterFeeds.addAll(myFeeds);
				adapter.notifyDataSetChanged();
				// Advancing here means the next load-more asks for the ten feeds after those just
				// appended.
				page++;
				homepageIv.setVisibility(View.GONE);
				// The footer appears once at least one row is shown.
				if (myAdapterFeeds.size() > 0)
					homeListView.setFootVisble(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
			// Runs whether or not rows were added, so the refresh and load-more indicators and the
			// loading animation always stop.
			onLoad();
			LogUtil.log.i("myAdapterFeeds===============" + myAdapterFeeds.size());
			super.onPostExecute(result);
		}

	}

	private void onLoad() {
		homeListView.stopRefresh();
		homeListView.stopLoadMore();
		loadingAnim.stop();
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
	}

	private void loadData() {
		// A new task is built each time because an AsyncTask instance can execute only once.
		task = new HomeAsycnTask();
		task.execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onRefresh() {
		homepageIv.setVisibility(View.VISIBLE);
		// Page 1 makes onPreExecute empty both lists; the footer stays hidden until onPostExecute
		// shows it again.
		page = 1;
		homeListView.setFootVisble(View.INVISIBLE);
		loadData();
	}

	@Override
	public void onLoadMore() {
		// Only the scratch page is emptied; page already points past the last appended page, so
		// the task fetches the next ten feeds.
		myFeeds.clear();
		loadData();
	}

}
