/*
 * Binds a Vector of MyFrame rows to list items and runs the favourite button on each row. getView
 * reads each row's frameSource. For 微博 rows it parses frameMetaData JSON into a title, an author,
 * highlighted text, a sized picture and media URLs. For B站 and 秒拍 rows it reads author, cover and
 * title from the metadata and resolves a playable URL over HTTP; any other source gets only the
 * parts shared by all rows. Parsed values sit in adapter fields that each bind overwrites, so tap
 * listeners copy what they need into final locals, while btnListener later reads topic and curUser
 * and switches a row between collection states 2 and 3 before asking getView to redraw.
 */
package com.evterex.tee.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.GetCallback;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.evterex.tee.R;
import com.evterex.tee.activity.FrameActivity;
import com.evterex.tee.activity.MainActivity;
import com.evterex.tee.activity.VideoActivity;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFrame;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
import com.evterex.tee.model.WebContent;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint({"InflateParams", "ResourceAsColor"})
public class TopicAdapter extends BaseAdapter {
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 1;
    final int TYPE_2 = 2;
    private static final String TAG = "TopicAdapter";
    private LayoutInflater mInflater;
    // The list behind getCount, getItem and getView. Each btnListener keeps the Vector it was
    // given at bind time, so replacing this reference reaches a listener only after its row is
    // bound again.
    private Vector<MyFrame> mData;
    private ListView mListView;
    // Play URL resolved for the 微博 row being bound. It is reset to null at the start of each 微博
    // bind and copied into rowVideo before that row's tap listener is set.
    public String video;//视频地址
    private MyFrame myframe;
    // Favourite state of the most recently bound row. 1 shows a login toast on tap, 2 lets a tap
    // save a Recommendation, and 3 offers to remove it.
    private int collection = 1;
    // Set on every bind. btnListener reads it when it saves or looks up a Recommendation, so it
    // holds whichever user was current at the last bind.
    private AVUser curUser;
    // Set only by 微博 binds. The Recommendation that btnListener saves uses whatever value the last
    // such bind left here.
    private Topic topic;
    private String text;
    private Context context;
    private int textStart;
    private int textEnd;
    private ArrayList<String> texts;
    private String htmlContent;
    private SpannableString builder;
    private Frame frame;
    private List<String> recAvatars;
    private String pageTitle;
    private String pageDesc;
    private String pagePic;
    private JSONObject mediaInfo;
    private String userAvator;
    private String userName;
    private String title;
    private JSONObject pageInfoData;
    private String source;
    // These five come from a 微博 post's media_info. If any of them is non-null after a bind, the
    // row counts as a video, both for the play icon and for the tap target.
    private String mp4SdUrl;
    private String streamUrl;
    private String h5Url;
    private String streamHdUrl;
    private String mp4HdUrl;
    private String firstImg;

    // Folder under the app's cache storage that backs the disk cache configured below.
    private File cacheDir;
    // Display options for every image in the row: normal2 is shown while loading, for an empty URI
    // and on failure, and results are cached in memory and on disk. A rounding radius of 0 leaves
    // the corners square.
    private DisplayImageOptions options;
    private ImageLoaderConfiguration config;
    private ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener;
	// Builds the image pipeline once per adapter. The context passed in is also the one used later
	// to start activities, get system services and show toasts.
	public TopicAdapter(Activity context,Vector<MyFrame> myAdapterFrames) {

        mInflater = LayoutInflater.from(context); // 初始化填充器
        this.context = context;
        mData = myAdapterFrames;

        // imageloader
        cacheDir = StorageUtils.getOwnCacheDirectory(context,
                "evterex/Cache");
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.normal2)
                .showImageForEmptyUri(R.drawable.normal2)
                .showImageOnFail(R.drawable.normal2).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(0))
                .imageScaleType(ImageScaleType.NONE_SAFE).build();
        // Three download threads below normal priority and a 5 MB LRU memory cache. LIFO order
        // loads the most recent requests first, which are the rows just scrolled into view. The
        // downloader uses a 5 s connect timeout and a 30 s read timeout.
        config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800).threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .imageDownloader(
                        new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
                .writeDebugLogs().build();

        // Sets up the process-wide ImageLoader singleton. getView uses both this field and
        // ImageLoader.getInstance(), and both refer to the same object.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        animateFirstListener = new AnimateFirstDisplayListener();
	}

	
	 // 刷新
	 public void refresh(Vector<MyFrame> frames) {
	  // Swaps in a new list and notifies the ListView so visible rows are bound again from it.
	  mData = frames;
	  this.notifyDataSetChanged();
	 }
	 // 设置数据
	 public void setList(Vector<MyFrame> frames) {
	  // Swaps the list without notifying, so the caller must call notifyDataSetChanged before the
	  // ListView shows the new data.
	  mData = frames;
	 }
	 // 设置ListView
	 public void setListView(ListView lisv) {
	  mListView = lisv;
	 }
	 public void updateItemData(int pos) {
	  Message msg = Message.obtain();
	  Bundle b = new Bundle();
	  b.putInt("pos", pos);
	  msg.setData(b);
	 }
	 
	 
	 @Override
	 public int getCount() {
		// A null list shows as an empty ListView instead of failing.
		return mData == null ? 0 : mData.size();
	 }

	 @Override
	 public Object getItem(int position) {
		 return mData.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
		 // The id is the position itself, so an id names a different frame once the list is
		 // replaced or reordered.
		 return position;
	 }

	 // Binds row `position`. Some values are adapter fields (topic, frame), so they hold whatever
	 // the most recent bind left in them; the row taps keep their own row's video values.
	 @SuppressLint({ "ResourceAsColor", "ViewHolder" })
	 @Override
	 public View getView(final int position, View convertView, ViewGroup parent) {
	  // Kept in a field, so code running later in this bind and the listeners it creates may see a
	  // later row if they read the field instead of their captured position.
	  myframe = mData.get(position);
	  curUser = AVUser.getCurrentUser();
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      // A new row is inflated on every bind and convertView is ignored. Visibility, listeners and
      // text colors therefore always start from the layout's defaults, and no state from an
      // earlier row carries over. The holder is set as the tag but this method never reads it
      // back.
      convertView = inflater.inflate(R.layout.topic_list_item ,parent,false);
      ViewHolder holder = new ViewHolder();
      holder.topicListItemDesc=(TextView) convertView.findViewById(R.id.topic_list_item_desc);
      holder.topicListItemUserIv = (ImageView) convertView.findViewById(R.id.topic_list_item_user_iv);
      holder.topicListItemUserTv = (TextView) convertView.findViewById(R.id.topic_list_item_user_tv);
      holder.topicListItemContDesc = (TextView) convertView.findViewById(R.id.topic_list_item_cont_desc);
      holder.topicListItemContIv = (ImageView) convertView.findViewById(R.id.topic_list_item_cont_iv);
      holder.topicListItemContRec = (TextView) convertView.findViewById(R.id.topic_list_item_cont_rec);
      holder.topicListItemContAllRl = (RelativeLayout) convertView.findViewById(R.id.topic_list_item_cont_all_rl);
      holder.topicListItemContUser1 = (ImageView) convertView.findViewById(R.id.topic_list_item_cont_user1);
      holder.topicListItemContUser2 = (ImageView) convertView.findViewById(R.id.topic_list_item_cont_user2);
      holder.topicListItemContUser3 = (ImageView) convertView.findViewById(R.id.topic_list_item_cont_user3);
      holder.topicListItemContCount = (TextView) convertView.findViewById(R.id.topic_list_item_cont_count);
      holder.topicListItemContLuTv = (TextView) convertView.findViewById(R.id.topic_list_item_cont_lu_tv);
      holder.topicListItemContCountTv = (TextView) convertView.findViewById(R.id.topic_list_item_cont_count_tv);
      holder.topicListItemContLuRl = (RelativeLayout) convertView.findViewById(R.id.topic_list_item_cont_lu_rl);
      holder.topicListRl = (RelativeLayout) convertView.findViewById(R.id.topic_list_rl);
      holder.topicListItemContRl = (RelativeLayout) convertView.findViewById(R.id.topic_list_item_cont_rl);
      holder.topicListItemContVideo = (ImageView) convertView.findViewById(R.id.topic_list_item_cont_video);
      convertView.setTag(holder);
      
	  // Up to three avatars of people who recommended the frame are shown in slot order. An empty
	  // list leaves all three slots as the layout has them, and with more than three only the
	  // first three are shown.
	  recAvatars = myframe.frameRecAvatars;
	  if (recAvatars.size()==1) {
		  ImageLoader.getInstance().displayImage(recAvatars.get(0), holder.topicListItemContUser1,options,animateFirstListener);
	} else if (recAvatars.size() == 2) {
        ImageLoader.getInstance().displayImage(recAvatars.get(0), holder.topicListItemContUser1,options,animateFirstListener);
        ImageLoader.getInstance().displayImage(recAvatars.get(1), holder.topicListItemContUser2,options,animateFirstListener);
    } else if (recAvatars.size() >= 3) {
        ImageLoader.getInstance().displayImage(recAvatars.get(0), holder.topicListItemContUser1,options,animateFirstListener);
        ImageLoader.getInstance().displayImage(recAvatars.get(1), holder.topicListItemContUser2,options,animateFirstListener);
        ImageLoader.getInstance().displayImage(recAvatars.get(2), holder.topicListItemContUser3,options,animateFirstListener);
    }
	  // Shows the frame title after a fixed label.
	  holder.topicListItemContRec.setText("推荐理由："+myframe.frameTitle);
	  // Picks the background and label of the favourite button from the row's state. States 2 and
	  // 3 also set a text color, while state 1 keeps the layout's color; any other value leaves
	  // the button as inflated.
	  collection = myframe.collection;
	  if (collection == 1) {
		  holder.topicListItemContLuRl.setBackgroundResource(R.drawable.homepage_nouser);
		  holder.topicListItemContLuTv.setText("收藏");
	} else if (collection == 2) {
		holder.topicListItemContLuRl.setBackgroundResource(R.drawable.homepage_readed);
		holder.topicListItemContLuTv.setText("收藏");
		holder.topicListItemContLuTv.setTextColor(Color.parseColor("#FFFFFF"));
	} else if (collection == 3) {
		holder.topicListItemContLuRl.setBackgroundResource(R.drawable.homepage_read);
		holder.topicListItemContLuTv.setText("已收藏");
		holder.topicListItemContLuTv.setTextColor(Color.parseColor("#4de1ca"));
	}
	  // The listener gets the current list and this position, and reads the row's state only when
	  // tapped, so it acts on the state at tap time and not at bind time.
	  holder.topicListItemContLuRl.setOnClickListener(new btnListener(mData, position));//更改收藏
	  // Recommendation count with a fixed suffix, e.g. 12 becomes "12人".
	  holder.topicListItemContCount.setText(myframe.frameRecCounter+"人");
	  final String weiboData = myframe.frameMetaData;
	  if (myframe.frameSource.equals("微博")) {
		  // Clears the per-row media fields first. Otherwise a post with no media_info would
		  // inherit the previous row's URLs and be shown and tapped as a video.
		  mp4SdUrl = streamUrl = h5Url = streamHdUrl = mp4HdUrl = video = null;
		  if (weiboData != null) {
              // JSON对象
              JSONTokener jsonParser = new JSONTokener(weiboData);
              // Any JSONException thrown below, whether from a missing key in getJSONObject or
              // getString or from casting a bad value, ends parsing for this row. The bind then
              // continues after the catch with only the fields already set.
              try {

                  JSONObject person = (JSONObject) jsonParser.nextValue();
                  
                  if (person != null) {
                	  JSONObject firstcards = person.getJSONObject("stage");
                      if (firstcards != null) {
                          // Each card in single/landing sets the title, author, text and picture
                          // again, so when there are several cards the last one decides what the
                          // row shows.
                          JSONArray singlelanding = firstcards
                                  .getJSONArray("single/landing");
                          for (int i = 0; i < singlelanding.length(); i++) {
                              JSONObject temp = (JSONObject) singlelanding.get(i);
                              JSONObject mblog = temp.getJSONObject("mblog");
							        title = temp.optString("title");
							        holder.topicListItemDesc.setText(title);
							        JSONObject user = mblog.getJSONObject("user");
							        userName = user.optString("screen_name");
							        userAvator = user.optString("profile_image_url");//用户头像
							        text = mblog.optString("text");
							        WebContent webContent = new WebContent();
							        
							        // Tag-stripped form of the post text. Link text is searched
							        // for in this string to place the color span.
							        htmlContent = webContent.outTag(text);
							        JSONObject retweeted_status = mblog.optJSONObject("retweeted_status");
							        JSONArray pics = mblog.optJSONArray("pics");
							        
							        // Captures the inner text of an anchor element. Only the first
							        // match is used, and since the pattern has one group, texts
							        // holds exactly one entry when there is a match, e.g. `<a
							        // href="x">#tag#</a> hi` gives ["#tag#"].
							        Pattern p = Pattern.compile("<a[^>]*>([^<]*)</a>");
							        Matcher m = p.matcher(text);
							        texts = null;
							        if (m.find()) {
							        	 texts = new ArrayList<String>();
							        	
							        	for (int j = 1; j <= m.groupCount(); j++) {
											
							        		String masks = m.group(j).toString();
							        		texts.add(masks);
							        	}
							        }
							        if (texts != null) {
										for (int j = 0; j < texts.size(); j++) {
											// Finds where the link text lands in the stripped
											// content. If it is absent, the content is shown with
											// no color at all.
											textStart = htmlContent.indexOf(texts.get(j));
											if (textStart<0) {
												textStart = 0;
												textEnd = texts.get(j).length()-1;
												holder.topicListItemContDesc.setText(htmlContent);
											}else {
												// The span covers [textStart, textEnd). For content
												// "see #tag# now" and link text "#tag#", textStart
												// is 4 and textEnd is 9, so only "#tag#" is colored.
												textEnd = textStart + texts.get(j).length();
												builder = new SpannableString(htmlContent);
												ForegroundColorSpan blue = new ForegroundColorSpan(Color.parseColor("#597eab"));  
												builder.setSpan(blue, textStart, textEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
												holder.topicListItemContDesc.setText(builder);
											}
										}
									}else {
										holder.topicListItemContDesc.setText(htmlContent);
									}
							        
							        // Picture source in priority order: a retweet's page_info
							        // first, then the post's own pics, then the post's own
							        // page_info, which is also the only place media URLs are read
							        // from.
							        if (retweeted_status!=null) {
										pageInfoData = retweeted_status.optJSONObject("page_info");
										if (pageInfoData != null) {
											pageTitle = pageInfoData.getString("page_title");
											pageDesc = pageInfoData.getString("page_desc");
                                            pagePic = pageInfoData.getString("page_pic");
                                            // Replaces the wap180 or thumb180 segment with
                                            // bmiddle. A URL with neither is used as is. In this
                                            // branch the swapped URL is used only when a stored
                                            // image size exists.
                                            if (pagePic.contains("wap180")) {
                                                firstImg = pagePic.replace("wap180", "bmiddle");
                                            } else if (pagePic.contains("thumb180")) {
                                                firstImg = pagePic.replace("thumb180", "bmiddle");
                                            } else {
                                                firstImg = pagePic;
                                            }
											if (pageTitle != null) {
												WindowManager wm = (WindowManager) context
												          .getSystemService(Context.WINDOW_SERVICE);
												      // 获取屏幕的宽高
												      int screenWidth = wm.getDefaultDisplay().getWidth();
												      int screenHeight = wm.getDefaultDisplay().getHeight();

                                                String firstImageSize = myframe.frameFirstImageSize;
                                                if (firstImageSize != null) {
                                                    JSONTokener sizeParser = new JSONTokener(firstImageSize);
                                                    try {
                                                        JSONObject firstImageObject = (JSONObject) sizeParser.nextValue();
                                                        int width = firstImageObject.getInt("width");
                                                        int height = firstImageObject.getInt("height");

                                                        ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
                                                        para.width = screenWidth;
                                                        // The height follows the stored aspect ratio across
                                                        // the full screen width. For example, screenWidth
                                                        // 1080 and a 600×400 image give 1080*400/600 = 720.
                                                        // The multiplication comes first so integer division
                                                        // does not throw away the ratio.
                                                        para.height = screenWidth * height / width;
                                                        holder.topicListItemContIv.setLayoutParams(para);
                                                        holder.topicListItemContIv.setMaxWidth(screenWidth);
                                                        // Caps very tall images at five screen widths, e.g.
                                                        // 5400 px on a 1080 px screen.
                                                        holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
                                                        // Inside the try, so if the size JSON fails to
                                                        // parse, this row gets no picture request at all.
                                                        imageLoader.displayImage(firstImg,
                                                                holder.topicListItemContIv, options, animateFirstListener);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                } else {
                                                    ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
                                                    para.width = screenWidth;
                                                    // Without a stored size the picture gets a fixed 600
                                                    // px height and the original pagePic URL, not the
                                                    // swapped one.
                                                    para.height = 600;
                                                    holder.topicListItemContIv.setLayoutParams(para);
                                                    holder.topicListItemContIv.setMaxWidth(screenWidth);
                                                    holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
                                                    imageLoader.displayImage(pagePic,
                                                            holder.topicListItemContIv, options, animateFirstListener);
                                                }
											}
										}
									}else {
										if (pics != null) {
											// Shows how many pictures the post has. Only the first
											// one is displayed.
											holder.topicListItemContCountTv.setText(String.valueOf(pics.length()));
											// An empty pics array makes get(0) throw
											// JSONException. The outer catch takes it, so this
											// row's author and tap listener for the content are
											// not set up by the parsing step.
											JSONObject object = (JSONObject) pics.get(0);
											pagePic = object.optString("url");
											// The post's own pictures swap in large, where the
											// retweet branch swaps in bmiddle.
											if (pagePic.contains("wap180")) {
												firstImg = pagePic.replace("wap180", "large");
											}else if (pagePic.contains("thumb180")) {
												firstImg = pagePic.replace("thumb180", "large");
											}else {
												firstImg = pagePic;
											}
											WindowManager wm = (WindowManager) context
													.getSystemService(Context.WINDOW_SERVICE);
											// 获取屏幕的宽高
											int screenWidth = wm.getDefaultDisplay().getWidth();
											int screenHeight = wm.getDefaultDisplay().getHeight();

                                            String firstImageSize = myframe.frameFirstImageSize;
                                            if (firstImageSize != null) {
                                                JSONTokener sizeParser = new JSONTokener(firstImageSize);
                                                try {
                                                    JSONObject firstImageObject = (JSONObject) sizeParser.nextValue();
                                                    int width = firstImageObject.getInt("width");
                                                    int height = firstImageObject.getInt("height");

                                                    ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
                                                    para.width = screenWidth;
                                                    para.height = screenWidth * height / width;
                                                    holder.topicListItemContIv.setLayoutParams(para);
                                                    holder.topicListItemContIv.setMaxWidth(screenWidth);
                                                    holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                // Outside the try, so unlike the other branches the
                                                // picture is still requested when the size JSON
                                                // fails. Only the layout sizing is skipped.
                                                imageLoader.displayImage(firstImg,
                                                        holder.topicListItemContIv, options, animateFirstListener);
                                            }else {
												ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
												para.width = screenWidth;
												para.height = 600;
												holder.topicListItemContIv.setLayoutParams(para);
												holder.topicListItemContIv.setMaxWidth(screenWidth);
												holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
												imageLoader.displayImage(pagePic,
					      										  holder.topicListItemContIv, options, animateFirstListener);
											}
										}else {
											// A post with neither a retweet nor pictures falls
											// back to its own page_info. media_info in there is
											// what marks the row as a video.
											pageInfoData = mblog.optJSONObject("page_info");
											mediaInfo = pageInfoData != null ? pageInfoData.optJSONObject("media_info") : null;
											if (mediaInfo!=null) {
												// getString throws if a key is missing. All five
												// keys must be present, or the JSONException ends
												// this row's parsing before the play icon is shown.
												mp4SdUrl = mediaInfo.getString("mp4_sd_url");
												streamUrl = mediaInfo.getString("stream_url");
												h5Url = mediaInfo.getString("h5_url");
												streamHdUrl = mediaInfo.getString("stream_url_hd");
												mp4HdUrl = mediaInfo.getString("mp4_hd_url");
												
												// Finds links in the raw post text that start with
												// one of the listed prefixes and continue with URL
												// characters, ignoring case. Each full match is sent
												// to the resolver below.
												String regex = "(http://v.yinyuetai.com|http://video.weibo.com|http://miaopai.com|http://m.miaopai.com|http://www.miaopai.com|http://v.xiaokaxiu.com|http://share.acg.tv|http://www.bilibili.com)[\\w\\.\\-/:=?0-9A-Za-z]+"; //这个用来找出 http://格式的Url  
												Pattern pattern=Pattern.compile(regex,Pattern.CASE_INSENSITIVE);  
												Matcher matcher=pattern.matcher(text); 
												// Each match is sent to the resolver on its own and
												// its data.video value is stored in the field video,
												// which the row tap later passes to VideoActivity.
												// The request runs synchronously in this bind. Any
												// failure (network, non-JSON body, missing data) is
												// printed and leaves video unchanged.
												while(matcher.find())  
												{  
													// The matched link is appended to the query string
													// as it is, without URL encoding.
													String url = "http://t.clipfeed.example/get_video/?url="+matcher.group();
													HttpClient client = new DefaultHttpClient();
													StringBuilder buildd = new StringBuilder();
													HttpGet httpGet = new HttpGet(url);
													try {
														HttpResponse response = client
																.execute(httpGet);
														BufferedReader in = new BufferedReader(
																new InputStreamReader(response.getEntity().getContent()));
														String line = in.readLine();
														while (line != null) {
															buildd.append(line);
															line = in.readLine();
														}
														JSONObject jsonObj = new JSONObject(
																buildd.toString());
														JSONObject data = jsonObj.getJSONObject("data");
														video = data.optString("video");
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
												
												// A row with media shows the play overlay and hides
												// the block that holds the recommender avatars and
												// count.
												if (mp4SdUrl!=null||streamUrl!=null||h5Url!=null||streamHdUrl!=null||mp4HdUrl!=null) {
													holder.topicListItemContVideo.setVisibility(View.VISIBLE);
													holder.topicListItemContAllRl.setVisibility(View.GONE);
												}
											}
											if (pageInfoData != null) {
												pageTitle = pageInfoData.getString("page_title");
												pageDesc = pageInfoData.getString("page_desc");
												pagePic = pageInfoData.getString("page_pic");
												if (pagePic.contains("wap180")) {
													firstImg = pagePic.replace("wap180", "large");
												}else if (pagePic.contains("thumb180")) {
													firstImg = pagePic.replace("thumb180", "large");
												}else {
													firstImg = pagePic;
												}
												if (pageTitle != null) {
													// Shows the card title again for page_info posts.
													// The picture below uses the large variant when a
													// stored size exists and pagePic otherwise.
													holder.topicListItemDesc.setText(title);
													WindowManager wm = (WindowManager) context
													          .getSystemService(Context.WINDOW_SERVICE);
													      // 获取屏幕的宽高
													      int screenWidth = wm.getDefaultDisplay().getWidth();
													      int screenHeight = wm.getDefaultDisplay().getHeight();

                                                    String firstImageSize = myframe.frameFirstImageSize;
                                                    if (firstImageSize != null) {
                                                        JSONTokener sizeParser = new JSONTokener(firstImageSize);
                                                        try {
                                                            JSONObject firstImageObject = (JSONObject) sizeParser.nextValue();
                                                            int width = firstImageObject.getInt("width");
                                                            int height = firstImageObject.getInt("height");

                                                            ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
                                                            para.width = screenWidth;
                                                            para.height = screenWidth * height / width;
                                                            holder.topicListItemContIv.setLayoutParams(para);
                                                            holder.topicListItemContIv.setMaxWidth(screenWidth);
                                                            holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
                                                            imageLoader.displayImage(firstImg,
                                                                    holder.topicListItemContIv, options, animateFirstListener);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    } else {
                                                        ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
                                                        para.width = screenWidth;
                                                        para.height = 600;
                                                        holder.topicListItemContIv.setLayoutParams(para);
                                                        holder.topicListItemContIv.setMaxWidth(screenWidth);
                                                        holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
                                                        imageLoader.displayImage(pagePic,
                                                                holder.topicListItemContIv, options, animateFirstListener);
                                                    }
												}
											}
										}
									}
                              // Author name and avatar come from the last card parsed. They are
                              // shown only if parsing got as far as setting userName at least
                              // once.
                              if (userName != null) {
      							holder.topicListItemUserTv.setText(userName);
      							imageLoader.displayImage(userAvator,
      								  holder.topicListItemUserIv, options, animateFirstListener);
      						}
                          }
                      }
                  }
              } catch (JSONException e) {
                  e.printStackTrace();
              }
              // Stored for btnListener, which attaches it to any Recommendation it saves.
              topic = myframe.frameTopic;
              AVQuery<Frame> query = AVObject.getQuery(Frame.class);
              // The fetch finishes after getView has returned, and its result only lands in the
              // shared frame field, which later binds overwrite.
              query.getInBackground(myframe.frameId, new GetCallback<Frame>() {
                  public void done(Frame aFrame, AVException e) {
                      frame = aFrame;
                  }
              });
              // Captured now because the media fields and video are overwritten by the next 微博
              // bind. For example, a video row bound before a text row still opens VideoActivity.
              final boolean rowMedia = mp4SdUrl != null || streamUrl != null || h5Url != null || streamHdUrl != null || mp4HdUrl != null;
              final String rowVideo = video;
              holder.topicListItemContRl.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // Tap routing: a frameUrl containing one of the listed prefixes opens
                      // VideoActivity with frameUrl itself, without the resolved video. Otherwise
                      // a media row opens VideoActivity with rowVideo, which is null if no link
                      // was resolved, and any other row opens FrameActivity with its frameId.
                      if (mData.get(position).frameUrl.contains("http://miaopai.com") || mData.get(position).frameUrl.contains("http://video.weibo.com")
                              || mData.get(position).frameUrl.contains("http://www.miaopai.com") || mData.get(position).frameUrl.contains("http://m.miaopai.com")
                              || mData.get(position).frameUrl.contains("http://v.xiaokaxiu.com") || mData.get(position).frameUrl.contains("http://share.acg.tv")
                              || mData.get(position).frameUrl.contains("http://www.bilibili.com")) {

                          Intent intent = new Intent(context, VideoActivity.class);
                          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                          Bundle bundle = new Bundle();
                          bundle.putString("videoUrl", mData.get(position).frameUrl);
                          intent.putExtras(bundle);
                          context.startActivity(intent);
                      } else {
                          // The row's own values, as they were when it was bound.
                          if (rowMedia) {
                              Intent intent = new Intent(context, VideoActivity.class);
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              Bundle bundle = new Bundle();
                              bundle.putString("videoUrl", rowVideo);
                              intent.putExtras(bundle);
                              context.startActivity(intent);
                          } else {
                              Intent intent = new Intent(context, FrameActivity.class);
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                              Bundle bundle = new Bundle();
                              bundle.putString("frameId", mData.get(position).frameId);
                              intent.putExtras(bundle);
                              context.startActivity(intent);
                          }
                      }
                  }
              });
          }
		 }else if (myframe.frameSource.equals("B站")||myframe.frameSource.equals("秒拍")) {
			  // Metadata for these sources is read from a top-level data object, so a missing data
			  // key ends this row's parsing through the outer catch.
			  final String videoData = myframe.frameMetaData;
			  if (videoData!=null) {
				  JSONTokener jsonParser = new JSONTokener(videoData);
	              try {

                      JSONObject person = (JSONObject) jsonParser.nextValue();

                      if (person != null) {
                    	  JSONObject data = person.getJSONObject("data");
                    	  String mAuthor = data.optString("author");
    					String mAvatar = data.optString("avatar");
    					String mCover = data.optString("cover");
    					String mTitle = data.optString("title");
    					String mVideo = data.optString("video");
    					holder.topicListItemDesc.setText(mTitle);
    					imageLoader.displayImage(mAvatar,
    							holder.topicListItemUserIv, options, animateFirstListener);
    					holder.topicListItemUserTv.setText(mAuthor);
    					WindowManager wm = (WindowManager) context
    							.getSystemService(Context.WINDOW_SERVICE);
    					// 获取屏幕的宽高
    					int screenWidth = wm.getDefaultDisplay().getWidth();
    					ViewGroup.LayoutParams para = holder.topicListItemContIv.getLayoutParams();
    					para.width = screenWidth;
    	                
                        // 秒拍 covers are shown square. Other covers use a 16:10 box, e.g. 1080 wide
                        // gives 1080*10/16 = 675 high.
                        if (myframe.frameSource.equals("秒拍")) {
    						para.height = screenWidth;
    					}else {
    						ConnectivityManager connectivityManager = (ConnectivityManager) context  
    		                        .getSystemService(Context.CONNECTIVITY_SERVICE);  
    		                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();  
    		                // Warns with a toast each time such a row is bound while the active
    		                // network is mobile data. With no active network nothing is shown.
    		                if (networkInfo != null && networkInfo.isConnected()) {  
    		                    // 获取当前的网络类型(WIFI/移动网络)  
    		                    int netType = networkInfo.getType();  
    		                    if (netType == ConnectivityManager.TYPE_MOBILE) {   
    		                	Toast.makeText(context, "正在使用移动网络", Toast.LENGTH_SHORT).show();
    		                    }  
    		                }  
    											
    						para.height = screenWidth*10/16;
    					}
    					holder.topicListItemContIv.setLayoutParams(para);
    					holder.topicListItemContIv.setMaxWidth(screenWidth);
    					holder.topicListItemContIv.setMaxHeight(screenWidth * 5);
    					
    					// The cover is requested before the network call, so it shows even if
    					// resolving the video fails.
    					imageLoader.displayImage(mCover,
  						  holder.topicListItemContIv, options, animateFirstListener);

    					// Sends the data.video value to the same resolver used for 微博 links, and
    					// reads the play URL from its data.video.
    					String url = "http://t.clipfeed.example/get_video/?url="+mVideo;
						HttpClient client = new DefaultHttpClient();
						StringBuilder buildd = new StringBuilder();
						HttpGet httpGet = new HttpGet(url);
						try {
							HttpResponse response = client
									.execute(httpGet);
							BufferedReader in = new BufferedReader(
									new InputStreamReader(response.getEntity().getContent()));
							String line = in.readLine();
							while (line != null) {
								buildd.append(line);
								line = in.readLine();
							}
							JSONObject jsonObj = new JSONObject(
									buildd.toString());
							JSONObject dataObject = jsonObj.getJSONObject("data");
							final String videoPlay = dataObject.optString("video");
							// The tap listener is set only after the resolver answers. If the
							// request or its JSON fails, this method sets no listener on the
							// content block for this row, and the catch below only prints the
							// error.
							holder.topicListItemContRl.setOnClickListener(new View.OnClickListener() {
					                @Override
					                public void onClick(View v) {
					                    LogUtil.log.i("videoPlay============" + videoPlay);
					                    Intent intent = new Intent(context, VideoActivity.class);
					                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					                    Bundle bundle = new Bundle();
					                    bundle.putString("videoUrl", videoPlay);
					                    intent.putExtras(bundle);
					                    context.startActivity(intent);

					                }
					            });
						} catch (Exception e) {
							e.printStackTrace();
						}
    					
    				}
	              }catch (JSONException e) {
	                  e.printStackTrace();
	              }
			}
		 }
		return convertView;
	 }

	// Holds the views of one inflated row so getView finds each one once per bind.
	public class ViewHolder {
		private TextView topicListItemDesc;
		private ImageView topicListItemUserIv;
		private TextView topicListItemUserTv;
		private TextView topicListItemContDesc;
		private ImageView topicListItemContIv;
		private TextView topicListItemContRec;
		private RelativeLayout topicListItemContAllRl;
		private ImageView topicListItemContUser1;
		private ImageView topicListItemContUser2;
		private ImageView topicListItemContUser3;
		private TextView topicListItemContCount;
		private TextView topicListItemContLuTv;
		private TextView topicListItemContCountTv;
		private RelativeLayout topicListItemContLuRl;
		private RelativeLayout topicListRl;
		private RelativeLayout topicListItemContRl;
		private ImageView topicListItemContVideo;
	}
	
	 // Favourite toggle for one row. It reads the row's collection state when tapped, fetches the
	 // row's Frame, then shows a login toast (state 1), saves a Recommendation (state 2) or offers
	 // to delete it (state 3).
	 class btnListener implements View.OnClickListener{
	  private int position;
	  private List<MyFrame> myFrames;
	  private int isCollection;
	  private MyFrame myFrameCol;
	  private Frame colFrame;
	  private List<Recommendation> recommendations;
	  private Recommendation recommendation;
	  public btnListener(List<MyFrame> myFrames ,int position) {
	   
	   this.position = position;
	   this.myFrames = myFrames;
	  }
	  @Override
	  public void onClick(View v) {
	   // Read from the list captured at bind time, at the captured position.
	   myFrameCol = myFrames.get(position);
	   isCollection = myFrames.get(position).collection;
	   AVQuery<Frame> query = AVObject.getQuery(Frame.class);
	   try {
    // Blocking fetch of the Frame. If it fails, the tap changes nothing, so no Recommendation is
    // saved without its frame.
    colFrame =  query.get(myFrameCol.frameId);
  } catch (AVException e1) {
   e1.printStackTrace();
   return;
  }
	   
	   // State 1 only shows the toast and changes nothing. The Frame fetched above is not used in
	   // that case.
	   if (isCollection==1) {
	    Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
	   }else if (isCollection==2) {
	    // Links the fetched frame to the adapter's topic and curUser fields, which hold what the
	    // last bind left in them, not necessarily this row's values.
	    Recommendation recommendation = new Recommendation();
	    recommendation.put("frame", colFrame);
	    recommendation.put("topic", topic);
	    recommendation.put("user", curUser);
        recommendation.put("content", "456");
        // The save runs in the background. The callback below updates local state only when the
        // save succeeded.
        recommendation.saveInBackground(new SaveCallback() {
            public void done(AVException e) {
                if (e == null) {
					// Adds the current user's avatar URL to this row's recommender list only if it
					// is not already there, so repeat favourites don't duplicate it. The frame is
					// then saved, blocking; a failed save is printed and the local state still
					// moves to 3.
					String curUserAvator = (String)curUser.get("avatarUrl");//当前用户的头像
					List<String> recAvatars = myFrameCol.frameRecAvatars;
					if (!recAvatars.contains(curUserAvator)) {
						recAvatars.add(curUserAvator);
						colFrame.put("recAvatars", recAvatars);
						try {
							colFrame.save();
						} catch (AVException e1) {
							e1.printStackTrace();
						}
					}
                }else {
                    e.printStackTrace();
                    return;
                }

                // Called after a successful save.
                MainActivity.showIdol();

                //更新列表的item,改变其对应的状态值
                myFrameCol.setCollection(3);
                collection = 3;
                TopicAdapter.this.notifyDataSetChanged();
            }
        });
	      } else if (isCollection == 3) {
          // The negative button only closes the dialog. The positive one removes the favourite.
          new AlertDialog.Builder(context).setTitle("取消收藏").setNegativeButton("不", null).setPositiveButton("好", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                  // Matches on the current user and on the tapped row's frame.
                  AVQuery<Recommendation> query = AVObject.getQuery(Recommendation.class);
                  // Blocking query with find on curUser and colFrame as they are when the positive
                  // button is pressed.
                  query.whereEqualTo("user", curUser);
                  query.whereEqualTo("frame", colFrame);
                  try {
                      recommendations = query.find();
                      // Only the first match is deleted. If there are none, nothing is deleted and
                      // the state still goes back to 2; a failed query changes nothing.
                      if (recommendations.size() > 0) {
                          recommendation = recommendations.get(0);
                          // The delete runs in the background with no callback, so the row turns
                          // back to state 2 whether or not it succeeds.
                          recommendation.deleteInBackground();
                      }
                  } catch (AVException e1) {
                      e1.printStackTrace();
                      return;
                  }

                  //更新列表的item,改变其对应的状态值
                  myFrameCol.setCollection(2);
                  collection = 2;
                  TopicAdapter.this.notifyDataSetChanged();
              }
          }).show();
      }
	  }
	 }
}
