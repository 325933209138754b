/*
 * Shows one topic as a scrolling list of its frames, under a header with the topic's cover image
 * and description, and offers ways to share a link to the topic. onCreate reads tag, topicId and
 * topicName from the intent extras, starts TopicAsycnTask, builds the views, then fetches the
 * topic for the header. The task reads the current user's recommended frames, then queries the
 * topic's frames in the background. It turns each frame into a MyFrame and appends it to myFrames,
 * the Vector handed to TopicAdapter. With tag 1 every frame is listed; with tag 2 only recommended
 * frames of one source are listed, and a popup can switch the screen to tag 1 and reload.
 */
package com.evterex.tee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.GetCallback;
import com.evterex.tee.R;
import com.evterex.tee.adapter.TopicAdapter;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFrame;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
import com.evterex.tee.view.CheckPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.List;
import java.util.Vector;

@SuppressLint("InflateParams")
public class TopicActivity extends Activity implements OnClickListener{
	private static String TAG = "TopicActivity";
	private View topicHeadView;
	private ListView topicList;
	private Topic qTopic;
	private TextView topicTitle;
	private View topicFootView;
	private RelativeLayout topicTitleRl;
	private ImageView topicTitleBack,topicHeadShare,topicTitleShare;
	public Handler handler = new Handler();
	private List<Recommendation> recoms;
	private MyFrame myFrame;
	private Vector<Frame> frames;
	private ImageLoaderConfiguration config;
	private Handler mhandler;
	/**
	 * The Vector given to TopicAdapter; the query callbacks append to it and then call
	 * notifyDataSetChanged so the rows appear.
	 */
	private Vector<MyFrame> myFrames;
	private Vector<MyFrame> myAdapterFrames;
	private TopicAdapter adapter;
	private TextView topicHeadTitle;
	private ImageView topicHeadImg,topicHeadZhihuIm,topicHeadWeiboIm,topicHeadMiaopaiIm;
	private TextView topicHeadZhihuText,topicHeadWeiboText,topicHeadMiaopaiText;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;
	private String topicId,topicName;
	private TopicAsycnTask topicAsycnTask;
	/**
	 * Stays 1 when the intent has no extras; a bundle without a "tag" key makes getInt return 0,
	 * and then neither branch in the task loads any frames.
	 */
	private int tag = 1;
	private CheckPopupWindow menuWin;
	private File cacheDir;
	private String shareUrl;
	/**
	 * Read once when the activity is constructed; it is null when nobody is signed in, and every
	 * frame then gets collection 1.
	 */
	private AVUser curUser = AVUser.getCurrentUser();
	/**
	 * Frames the current user has recommended, refilled by each task run and tested with contains
	 * to mark or filter frames.
	 */
	private Vector<Frame> recomFrames;
	private OnekeyShare oks;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.topic_layout);
		ExitApplication.getInstance().addActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, topicId and topicName stay null, so both the header query and the share
		// link use a null id.
		if(bundle != null){
			tag = bundle.getInt("tag");
			topicId = bundle.getString("topicId");
			topicName = bundle.getString("topicName");
		}
		frames = new Vector<Frame>();
		recomFrames = new Vector<Frame>();
		myFrames = new Vector<MyFrame>();
		myAdapterFrames = new Vector<MyFrame>();
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.normal2)
			.showImageForEmptyUri(R.drawable.normal2)
			.showImageOnFail(R.drawable.normal2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.displayer(new RoundedBitmapDisplayer(0))
			.imageScaleType(ImageScaleType.NONE_SAFE)
			.build();
		 // This second builder replaces the first one, so the header image at displayImage uses
		 // these options, which have no displayer or scale type set.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.normal2)
			.showImageForEmptyUri(R.drawable.normal2)
			.showImageOnFail(R.drawable.normal2)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		 animateFirstListener = new AnimateFirstDisplayListener();
		 // The task's onPostExecute is posted to the main thread, so it cannot run until onCreate
		 // returns and initView has created topicList and adapter.
		 loadView();
		 initView();
		 // initHead needs topicHeadView from initView, and loadHead's callback writes into the
		 // views that initHead looks up, so these calls stay in this order.
		 initHead();
		 loadHead();
	}
	
	private void initView() {
		// Inflated with no parent and then added as the list header, which makes list position 0
		// the header and not a frame.
		topicHeadView = getLayoutInflater().inflate(R.layout.topic_head, null);
		topicTitleShare = (ImageView) findViewById(R.id.topic_title_share);
		// In tag 1 the title-bar share button is hidden; in every other mode it opens the popup
		// through onClick.
		if(tag == 1){
			topicTitleShare.setVisibility(View.GONE);
		}else{
			topicTitleShare.setOnClickListener(this);
		}
		topicTitleRl = (RelativeLayout) findViewById(R.id.topic_title_rl);
		topicTitleBack = (ImageView) findViewById(R.id.topic_title_back);
		topicTitleBack.setOnClickListener(this);
		topicTitle = (TextView) findViewById(R.id.topic_title);
		topicList = (ListView) findViewById(R.id.topic_list);
		// Added before setAdapter, which older ListView versions require for headers.
		topicList.addHeaderView(topicHeadView);
		topicList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@SuppressLint("ResourceAsColor")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts the header, so the bar is tinted as soon as the header
				// is no longer the top row.
				if(firstVisibleItem != 0){
					topicTitleRl.setBackgroundColor(Color.parseColor("#77000000"));
				}else{
					// Resource 0 clears the background, so the bar is transparent again over the
					// header image.
					topicTitleRl.setBackgroundResource(0);
				}
			}
		});
		topicList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		adapter = new TopicAdapter(this, myFrames);
		adapter.setListView(topicList);
		topicList.setAdapter(adapter);
	}
	
	private void initHead() {
		topicHeadTitle = (TextView) topicHeadView.findViewById(R.id.topic_head_title);
		topicHeadImg = (ImageView) topicHeadView.findViewById(R.id.topic_head_img);
		topicHeadShare = (ImageView) topicHeadView.findViewById(R.id.topic_head_share);
		topicHeadShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}
	
	private void loadHead() {
		topicTitle.setText(topicName);
		AVQuery<Topic> query = AVObject.getQuery(Topic.class);
		// qTopic is set before the error check, so showShare reads whatever value this callback
		// received.
		query.getInBackground(topicId, new GetCallback<Topic>() {
			private String sourceCounter;
			@Override
			public void done(Topic topic, AVException e) {
				qTopic = topic;
				// A failed fetch, such as an unknown id, leaves the header as it is laid out.
				if (e != null) {
					return;
				}
				ImageLoader.getInstance().displayImage(topic.getCoverWechatImage(), topicHeadImg,options,animateFirstListener);
				topicHeadTitle.setText(topic.getDescription());
				sourceCounter = topic.getSourceCounter();
			}
		});
	}
	private void loadView() {
		// A new task is built on every call because an AsyncTask instance can only be executed
		// once; showBottomWin relies on this when it reloads.
		topicAsycnTask = new TopicAsycnTask();
		topicAsycnTask.execute();
	}
	@Override
	protected void onPause() {
		super.onPause();
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topic_title_back:
			finish();
			break;
		case R.id.topic_title_share:
			if(tag == 1){
				topicTitleShare.setVisibility(View.GONE);
			}else if(tag == 2){
				// Mode 2 is the only one in which this button does anything, by opening the bottom
				// popup.
				showBottomWin();
			}
			break;
		default:
			break;
		}
	}
	private void showBottomWin(){
		menuWin = new CheckPopupWindow(this, new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()){
				case R.id.btn_check:
					// Switches to the all-frames mode: the list is emptied first, so the reload
					// appends to an empty Vector instead of mixing old rows with the new ones.
					tag = 1;
					myFrames.clear();
					loadView();
					menuWin.dismiss();
					break;
				default:
					break;
				}
			}
		});
		// Anchored to the root topic_view and pinned to the bottom centre of the screen.
		menuWin.showAtLocation((View) this.findViewById(R.id.topic_view),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	@SuppressLint("SdCardPath")
	private void showShare() {
		 // Initialises ShareSDK before the OnekeyShare panel is built and shown.
		 ShareSDK.initSDK(this);
		 //分享
		 oks = new OnekeyShare();
		 Bitmap logo = BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_copy);  
		 String label = "复制链接";
		 // A custom "copy link" entry in the share panel: it shows a toast and puts the topic
		 // link, built from topicId, on the clipboard.
		 OnClickListener listener = new OnClickListener() {  
			 public void onClick(View v) {  
				 Toast.makeText(getApplicationContext(), "已复制到剪切板", Toast.LENGTH_SHORT).show();
				 ClipboardManager c = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);  
				 c.setText("http://share.example/topic_content/" + topicId);
				 c.getText();
			 }
		 };  
		 oks.setCustomerLogo(logo, logo, label, listener);
		// 关闭sso授权
	  	 oks.disableSSOWhenAuthorize(); 
	  	 oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
    	 oks.setTitle(""); 
    	 // Before the topic has loaded, or when it failed to, only the link is shared.
    	 if (qTopic != null) {
    	 oks.setText(qTopic.getDescription()); 
    	 oks.setImageUrl(qTopic.getCoverWechatImage());
    	 }
    	 // The same topicId-based link is used both as the shared URL and as the title link.
    	 oks.setUrl("http://share.example/topic_content/" + topicId);
		 oks.setTitleUrl("http://share.example/topic_content/" + topicId);
    	 oks.show(TopicActivity.this);
	}
  /**
   * Loads the frame list: recommendations are read synchronously, then frames are requested
   * asynchronously in the mode chosen by tag.
   */
  private class TopicAsycnTask extends AsyncTask<Void, Void, Integer>{

	  @Override
	  protected Integer doInBackground(Void... params) {
		// The user's recommendations are read here, off the main thread. find() returns its results
		// directly, so recomFrames is complete before the frame queries below compare against it.
		AVQuery<Recommendation> avQuery = AVObject.getQuery(Recommendation.class);
		avQuery.whereEqualTo("user", curUser);
		// include makes the frame pointer come back filled in, so getAVObject("frame") below
		// yields the full Frame object.
		avQuery.include("frame");
		try {
			recoms = avQuery.find();
			// Cleared only after find succeeds; if find throws, recomFrames keeps whatever the
			// previous run left in it.
			recomFrames.clear();
			for (Recommendation recommendation : recoms) {
				Frame recFrame = (Frame) recommendation.getAVObject("frame");
				recomFrames.add(recFrame);
			}
		} catch (AVException e) {
			e.printStackTrace();
		}
		  // The rest only issues asynchronous queries and returns 1 at once. onPostExecute does not
		  // wait for the frames, so each callback notifies the adapter itself.
		  if(tag == 1){
			  AVQuery<Topic> topicQuery = AVObject.getQuery(Topic.class);
			  topicQuery.getInBackground(topicId, new GetCallback<Topic>() {
				@Override
				public void done(Topic topic, AVException e) {
					  // Frames of the topic are sorted by index ascending, with ties broken by
					  // recCounter then createdAt, both descending; two frames at index 1 with
					  // recCounter 5 and 3 come out in that order.
					  AVQuery<Frame> query = AVObject.getQuery(Frame.class);  
					  query.whereEqualTo("topic", topic);
					  query.orderByAscending("index");
					  query.addDescendingOrder("recCounter");
					  query.addDescendingOrder("createdAt");
					  query.findInBackground(new FindCallback<Frame>() {
						@Override
						public void done(List<Frame> qFrames, AVException e) {
							if(qFrames != null){
								for (Frame frame : qFrames) {
									 if ( null != frame ) {
										 try{
											 myFrame = new MyFrame();
											 // Loads the frame's full data before its fields are
											 // copied; an AVException here skips just this frame,
											 // and the loop goes on to the next.
											 frame.fetchSyncFrame();
											 myFrame.frameId = frame.getObjectId();
											 myFrame.frameIndex = frame.getIndex();
											 myFrame.frameSource = frame.getSource();
											 myFrame.frameTitle = frame.getTitle();
											 myFrame.frameAuthour = frame.getAuthor();
											 myFrame.frameRecCounter = frame.getRecCounter();
											 myFrame.frameUrl = frame.getUrl();
											 myFrame.frameRecAvatars = frame.getRecAvatars();
											 myFrame.frameReadType = frame.getReadType();
											 myFrame.frameZanCounter = frame.getZanCounter();
											 myFrame.frameMetaData = frame.getMetaData();
											 myFrame.frameFirstImageSize = frame.getFirstImageSize();
											 myFrame.frameTopicName = frame.getTopicName();
											 myFrame.frameTopic = frame.getTopic();
											 // Collection codes: 1 when nobody is signed in, 2
											 // when the frame is not in recomFrames, 3 when it is.
											 // For example, a signed-in user who recommended this
											 // frame gets 3.
											 if(curUser == null){
												 myFrame.collection = 1;
											 }else{
												 if(!recomFrames.contains(frame)){
													 myFrame.collection = 2;
												 }else{
													 myFrame.collection = 3;
												 }
											 }
											 // The duplicate check relies on MyFrame's equals, and
											 // the adapter is notified after each frame that is
											 // added.
											 if(!myFrames.contains(myFrame)){
												 myFrames.add(myFrame);
												 adapter.notifyDataSetChanged();
											 }
										 }catch (AVException e1) {
											e1.printStackTrace();
						                }
									 }
								}
							}
						}
					});  
				}
			}); 
		  }else if(tag == 2){
			  AVQuery<Topic> topicQuery = AVObject.getQuery(Topic.class);
			  topicQuery.getInBackground(topicId, new GetCallback<Topic>() {
				@Override
				public void done(Topic topic, AVException e) {
					  AVQuery<Frame> query = AVObject.getQuery(Frame.class);  
					  query.whereEqualTo("topic", topic);
					  query.orderByAscending("index");
					  // Mode 2 sorts by index and then newest first, without the recCounter
					  // ordering used in mode 1.
					  query.addDescendingOrder("createdAt");
					  query.findInBackground(new FindCallback<Frame>() {
						@Override
						public void done(List<Frame> qFrames, AVException e) {
							if(qFrames != null){
								for (Frame frame : qFrames) {
									 if ( null != frame ) {
										 try{
											 myFrame = new MyFrame();
											 frame.fetchSyncFrame();
											 myFrame.frameId = frame.getObjectId();
											 myFrame.frameIndex = frame.getIndex();
											 myFrame.frameSource = frame.getSource();
											 myFrame.frameTitle = frame.getTitle();
											 myFrame.frameAuthour = frame.getAuthor();
											 myFrame.frameRecCounter = frame.getRecCounter();
											 myFrame.frameUrl = frame.getUrl();
											 myFrame.frameRecAvatars = frame.getRecAvatars();
											 myFrame.frameReadType = frame.getReadType();
											 myFrame.frameZanCounter = frame.getZanCounter();
											 myFrame.frameMetaData = frame.getMetaData();
											 myFrame.frameFirstImageSize = frame.getFirstImageSize();
											 myFrame.frameTopicName = frame.getTopicName();
											 myFrame.frameTopic = frame.getTopic();
											 if(curUser == null){
												 myFrame.collection = 1;
											 }else{
												 if(!recomFrames.contains(frame)){
													 myFrame.collection = 2;
												 }else{
													 myFrame.collection = 3;
												 }
											 }
											 // 只显示已收藏的微博内容
											 if(myFrame.frameSource.equals("微博")){
												 // Besides matching the source, the frame must be
												 // among the user's recommendations, so only frames
												 // with collection 3 reach the list.
												 if(!myFrames.contains(myFrame) && recomFrames.contains(frame)){
													 myFrames.add(myFrame);
													 adapter.notifyDataSetChanged();
												 }
											 }
										 }catch (AVException e1) {
											e1.printStackTrace();
						                }
									 }
								}
							}
						}
					});  
				}
			});  
		  }
	    // The result is only passed on to super in onPostExecute; it does not report whether any
	    // frames loaded.
	    return 1;
	  }
	  @Override  
	    protected void onPostExecute(Integer result) {
		  // Runs on the main thread right after doInBackground, usually before the frame callbacks
		  // have added anything, so it refreshes only rows already present.
		  topicList.requestLayout();
		  if(myFrames.size() > 0){
			  adapter.notifyDataSetChanged();
		  }
		  super.onPostExecute(result); 
	  }
  }
  
}
