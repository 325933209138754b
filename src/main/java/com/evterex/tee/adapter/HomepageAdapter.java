/*
 * Feeds a ListView with two kinds of home-feed rows built from a Vector of MyFeed: topic rows,
 * where contentType is "topic", and frame rows for every other contentType. getView inflates a
 * fresh layout on every call and fills it from the MyFeed at that position. To do so it parses
 * JSON strings carried on the feed for per-source counts, post text, pictures and image sizes, and
 * hands image URLs to the ImageLoader singleton configured in the constructor. Many instance
 * fields serve as scratch space that each getView call overwrites, and btnListener reads curUser,
 * which frame rows set. Collect and uncollect clicks save or delete Recommendation objects, change
 * the row's collection code and call notifyDataSetChanged so the list redraws.
 */
package com.evterex.tee.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogUtil;
import com.avos.avoscloud.SaveCallback;
import com.evterex.tee.R;
import com.evterex.tee.activity.FrameActivity;
import com.evterex.tee.activity.TopicActivity;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFeed;
import com.evterex.tee.data.MyHomeItem;
import com.evterex.tee.data.Recommendation;
import com.evterex.tee.data.Topic;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
import com.evterex.tee.model.WebContent;
import com.evterex.tee.view.AlertDialogFragment;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("InflateParams")
public class HomepageAdapter extends BaseAdapter {
	private static final String TAG = "HomepageAdapter";

	/**
	 * Must stay larger than the largest value getItemViewType returns (TYPE_2), because ListView
	 * treats each view type as an index below getViewTypeCount.
	 */
	final int VIEW_TYPE = 3;  
    final int TYPE_1 = 1;  
    final int TYPE_2 = 2;  
	private Context context;
	private LayoutInflater mInflater;
    private ImageLoader imageLoader;
	private ImageLoaderConfiguration config;
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	private File cacheDir;
	/**
	 * Holds the contentType last read by getItemViewType; every call overwrites it, so it only
	 * reflects the most recent position asked about.
	 */
	private String viewType;
	private String sourceCounter = null;
	// 这个地方是自定义的适配器数据，sourceCounter是JSON数据，根据JSON给图片文字评分赋值。
	private Vector<MyFeed> mData;
	/**
	 * topicId, topicName and frameId are rewritten on each getView call for the row being built;
	 * the click listeners read mData instead of these fields.
	 */
	private String topicId;
	private String topicName;
	private String frameId;
	/**
	 * Set from AVUser.getCurrentUser() each time a frame row is built, and read later by
	 * btnListener when saving or querying Recommendations, so it holds whatever user was current
	 * at the last frame-row bind.
	 */
	private AVUser curUser;
	private List<String> recAvatars;
	private Frame feedFrame;
	private String feedFrameId;
	private MyHomeItem homeItems;
	private MyFeed myFeed;
	private FragmentManager fragmentManager;
	private AlertDialogFragment alterDialogFragment;
	/**
	 * Scratch values for the post currently parsed in getView; texts and builder are reset for
	 * each post, while pageInfoData, pagePic and firstImg keep their last value until a branch
	 * assigns them again.
	 */
	private String htmlContent;
	private ArrayList<String> texts;
	private SpannableString builder;
	private JSONObject pageInfoData;
	private String pageTitle;
	private String pageDesc;
	private String pagePic;
	private String firstImg;

	/**
	 * Stores the caller's vector itself, so later changes to that vector show up after
	 * notifyDataSetChanged. It then builds display options and a cache configuration and
	 * initialises the shared ImageLoader with them.
	 */
	public HomepageAdapter(Context context, Vector<MyFeed> myAdapterFeeds) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = myAdapterFeeds;

		// 加载图片
		this.cacheDir = StorageUtils.getOwnCacheDirectory(context, "evterex/Cache");

		// Every displayImage call in getView passes these options: one placeholder drawable for
		// loading, empty URI and failure, caching in memory and on disk, and a rounded displayer
		// with radius 0.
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

		// The memory cache is capped at 5 * 1024 * 1024 = 5,242,880 bytes and the disc cache size
		// is set to 50 MB. Three download threads run at reduced priority, and LIFO ordering
		// starts the most recently requested image first.
		this.config = new ImageLoaderConfiguration.Builder(context)
		.memoryCacheExtraOptions(480, 800) // max width, max height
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
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)
		.writeDebugLogs() // Remove for release app
		.build();

		// getInstance returns the process-wide loader, so this configuration applies to every user
		// of ImageLoader in the app.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);

		animateFirstListener = new AnimateFirstDisplayListener();
	}

	/**
	 * Only swaps the backing vector; the list shows the new data only after the caller invokes
	 * notifyDataSetChanged.
	 */
	public void setList(Vector<MyFeed> list) {
		mData = list;
	}

	/**
	 * contentType must be non-null, since equals is called on it. Any value other than "topic" is
	 * treated as a frame row (TYPE_2).
	 */
	@Override
	public int getItemViewType(int position) {
		//拿到这个position的type
        this.viewType = mData.get(position).contentType;
        return this.viewType.equals("topic") ? TYPE_1 : TYPE_2;
	}

	@Override
	public int getViewTypeCount() {  
        return VIEW_TYPE;  
    }

	@Override
	public int getCount() {
		// A null vector yields an empty list instead of an exception.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift whenever items are inserted or removed ahead
		// of a row.
		return position;
	}

	@SuppressLint("ResourceAsColor") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type = this.getItemViewType(position);
		// Stored in a field rather than a local, so any later getView call replaces it; the click
		// listeners therefore read mData at click time instead of this field.
		this.myFeed = mData.get(position);
		// 每次都重新创建条目视图
		switch (type) {
		case TYPE_1:
			convertView = mInflater.inflate(R.layout.homepage_list_item, parent, false);
			holder1 = new ViewHolder1();
			//拿到条目布局里各个控件
			holder1.homepageRl = (RelativeLayout) convertView.findViewById(R.id.homepage_Rl);
			holder1.homepageItemIv = (ImageView) convertView.findViewById(R.id.homepage_item_iv);//图片
			holder1.homepageItemMeng = (ImageView) convertView.findViewById(R.id.homepage_item_meng);//图片
			holder1.homepageItemTitleText =  (TextView) convertView.findViewById(R.id.homepage_item_title_text);//图片名称
			holder1.homepageItemCounter =  (RelativeLayout) convertView.findViewById(R.id.homepage_item_counter);
			holder1.homepageItemShouluText = (TextView) convertView.findViewById(R.id.homepage_item_shoulu_text);
			holder1.homepageItemIm1 =  (ImageView) convertView.findViewById(R.id.homepage_item_im1);//图片
			holder1.homepageItemtext1 = (TextView) convertView.findViewById(R.id.homepage_item_text1);
			holder1.homepageItemIm2 =  (ImageView) convertView.findViewById(R.id.homepage_item_im2);//图片
			holder1.homepageItemtext2 = (TextView) convertView.findViewById(R.id.homepage_item_text2);
			holder1.homepageItemIm3 =  (ImageView) convertView.findViewById(R.id.homepage_item_im3);//图片
			holder1.homepageItemtext3 = (TextView) convertView.findViewById(R.id.homepage_item_text3);
			convertView.setTag(holder1);
			break;

		case TYPE_2:
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.homepage_list2, parent,false);
			holder2 = new ViewHolder2();				
			holder2.homepageList2Title = (TextView) convertView.findViewById(R.id.homepage_list2_title);//标题
			holder2.homepageList2TitleTime = (TextView) convertView.findViewById(R.id.homepage_list2_title_time);//时间
			holder2.homepageList2FromIv = (ImageView) convertView.findViewById(R.id.homepage_list2_from_iv);//来源
			holder2.homepageList2Desc = (TextView) convertView.findViewById(R.id.homepage_list2_desc);//描述
			holder2.homepageList2UserIv = (ImageView) convertView.findViewById(R.id.homepage_list2_user_iv);//用户图标
			holder2.homepageList2UserTv = (TextView) convertView.findViewById(R.id.homepage_list2_user_tv);//用户名
			holder2.homepageList2ContDesc = (TextView) convertView.findViewById(R.id.homepage_list2_cont_desc);//内容描述
			holder2.homepageList2ContIv = (ImageView) convertView.findViewById(R.id.homepage_list2_cont_iv);//内容图片
			holder2.homepageList2ContRec = (TextView) convertView.findViewById(R.id.homepage_list2_cont_rec);//推荐理由
			holder2.homepageList2ContUser1 = (ImageView) convertView.findViewById(R.id.homepage_list2_cont_user1);//图片
			holder2.homepageList2ContUser2 = (ImageView) convertView.findViewById(R.id.homepage_list2_cont_user2);//图片
			holder2.homepageList2ContUser3 = (ImageView) convertView.findViewById(R.id.homepage_list2_cont_user3);//图片
			holder2.homepageList2ContCount = (TextView) convertView.findViewById(R.id.homepage_list2_cont_count);
			holder2.homepageList2ContCountTv = (TextView) convertView.findViewById(R.id.homepage_list2_cont_count_tv);
			holder2.homepageList2ContCollectionTv = (TextView) convertView.findViewById(R.id.homepage_list2_cont_collection_tv);
			holder2.homepageList2ContCollectionRl = (RelativeLayout) convertView.findViewById(R.id.homepage_list2_cont_collection_rl);//收藏
			holder2.homepageList2DataRl =  (RelativeLayout) convertView.findViewById(R.id.homepage_list2_data_rl);
			convertView.setTag(holder2);
			break;
		}
		// Only the holder created for this type is non-null here, so each case must use its own
		// holder.
		switch (type) {
		case TYPE_1:
			this.topicId = myFeed.topicId;
			this.topicName = myFeed.topicName;
			// topicSourceCounter is a JSON object string mapping source names to counts. It is
			// null when the feed has no per-source data, and then the three slots keep their
			// inflated defaults.
			this.sourceCounter = myFeed.topicSourceCounter;
			if (this.sourceCounter != null) {
				JSONTokener jsonParser = new JSONTokener(this.sourceCounter);
				JSONObject sourceCountDesc;
				try {
					sourceCountDesc = (JSONObject) jsonParser.nextValue();
					// optInt gives 0 for a missing key, so a source absent from the JSON counts as
					// zero.
					int w = sourceCountDesc.optInt("微博");
					int b = sourceCountDesc.optInt("B站");
					int m = sourceCountDesc.optInt("秒拍");
					// The slot layout depends on how many keys the object has, not on how many
					// counts are positive. A single key fills the middle slot (Im2/text2), and if
					// that key is none of the three known names, nothing is shown.
					if(sourceCountDesc.length() == 1){
						if(w > 0){
							holder1.homepageItemIm2.setBackgroundResource(R.drawable.weibo);
							holder1.homepageItemtext2.setText(String.valueOf(w)+"微博");
						}else if(b > 0){
							holder1.homepageItemIm2.setBackgroundResource(R.drawable.bzhan);
							holder1.homepageItemtext2.setText(String.valueOf(b)+"B站");
						}else if(m > 0){
							holder1.homepageItemIm2.setBackgroundResource(R.drawable.miaopai);
							holder1.homepageItemtext2.setText(String.valueOf(m)+"秒拍");
						}
						
					}else if(sourceCountDesc.length() == 2){
						if(w > 0){
							holder1.homepageItemIm1.setBackgroundResource(R.drawable.weibo);
							holder1.homepageItemtext1.setText(String.valueOf(w)+"微博");
							if(b > 0){
								holder1.homepageItemIm3.setBackgroundResource(R.drawable.bzhan);
								holder1.homepageItemtext3.setText(String.valueOf(b)+"B站");
							}else if(m > 0){
								holder1.homepageItemIm3.setBackgroundResource(R.drawable.miaopai);
								holder1.homepageItemtext3.setText(String.valueOf(m)+"秒拍");
							}
						}else if(b > 0){
							holder1.homepageItemIm1.setBackgroundResource(R.drawable.bzhan);
							holder1.homepageItemtext1.setText(String.valueOf(b)+"B站");
							if(w > 0){
								holder1.homepageItemIm3.setBackgroundResource(R.drawable.weibo);
								holder1.homepageItemtext3.setText(String.valueOf(w)+"微博");
							}else if(m > 0){
								holder1.homepageItemIm3.setBackgroundResource(R.drawable.miaopai);
								holder1.homepageItemtext3.setText(String.valueOf(m)+"秒拍");
							}
						}else if(m > 0){
							holder1.homepageItemIm1.setBackgroundResource(R.drawable.miaopai);
							holder1.homepageItemtext1.setText(String.valueOf(m)+"秒拍");
							if(w > 0){
								holder1.homepageItemIm3.setBackgroundResource(R.drawable.weibo);
								holder1.homepageItemtext3.setText(String.valueOf(w)+"微博");
							}else if(b > 0){
								holder1.homepageItemIm3.setBackgroundResource(R.drawable.bzhan);
								holder1.homepageItemtext3.setText(String.valueOf(b)+"B站");
							}
						}
					}else if(sourceCountDesc.length() == 3){
						holder1.homepageItemIm1.setBackgroundResource(R.drawable.weibo);
						holder1.homepageItemtext1.setText(String.valueOf(w)+"微博");
						holder1.homepageItemIm2.setBackgroundResource(R.drawable.bzhan);
						holder1.homepageItemtext2.setText(String.valueOf(b)+"B站");
						holder1.homepageItemIm3.setBackgroundResource(R.drawable.miaopai);
						holder1.homepageItemtext3.setText(String.valueOf(m)+"秒拍");
					}
				} catch (JSONException e1) {
					// A malformed string only skips the source slots; the counter, cover and title
					// below are still set.
					e1.printStackTrace();
				}
			}
			// The "collected" counter is shown as given, concatenated with the label.
			holder1.homepageItemShouluText.setText(myFeed.topicRecCounter+ "人收藏");
			// 有封面则加载封面，否则随机铺一个底色
			if (myFeed.topicCover != null) {
				imageLoader.displayImage(myFeed.topicCover, holder1.homepageItemIv, options, animateFirstListener);
			} else {
				Random random = new Random();
				// Picks an index into colors; "#" is prefixed so Color.parseColor
				// accepts the hex string.
				int def = random.nextInt(colors.length);
				String defColor = colors[def];
				
				holder1.homepageItemMeng.setBackgroundColor(Color.parseColor("#"+defColor));
				
			}

			// The title is set whether or not a cover image exists, and it is drawn over either
			// the cover or the random colour.
			holder1.homepageItemTitleText.setText(myFeed.topicName);
			
			// Only the cover image is clickable. The listener reads mData when clicked, so it
			// opens the topic of whatever item is at this position then.
			holder1.homepageItemIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, TopicActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putInt("tag", 1);// 跳转
					bundle.putString("topicId", mData.get(position).topicId);
					bundle.putString("topicName", mData.get(position).topicName);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			break;
		case TYPE_2:
			// Refreshed on every frame-row bind so that btnListener, which reads this field, uses
			// the current login.
			curUser = AVUser.getCurrentUser();
			this.frameId = myFeed.frameId;
			holder2.homepageList2Title.setText(myFeed.frameTopicName);//设置文章标题
			holder2.homepageList2ContRec.setText("推荐理由："+myFeed.frameTitle);
			// Shows the age of pushTime as minutes under an hour, hours under a day, otherwise
			// days. For example, a diff of 3,000,000 ms gives days 0, hours 0, minutes 50, so
			// "50分钟前". A diff of 90,061,000 ms gives days 1, which wins over hours, so "1天前". With
			// no pushTime the time text keeps its layout default.
			Date nowDate = new Date(System.currentTimeMillis());
			Date postDate = myFeed.pushTime;
			if (postDate != null) {
				long diff = nowDate.getTime() - postDate.getTime();// 毫秒
				long days = diff / (1000* 60 * 60 * 24);
		        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
		        if (days == 0 && hours == 0) {
		        	holder2.homepageList2TitleTime.setText(String.valueOf(minutes) + "分钟前");
				} else if(days != 0){
					holder2.homepageList2TitleTime.setText(String.valueOf(days) + "天前");
				}else {
					holder2.homepageList2TitleTime.setText(String.valueOf(hours) + "小时前");
				}
			}
			// Only the "微博" read type sets an icon; other values leave the view's layout default.
			if (myFeed.frameReadType != null && myFeed.frameReadType.equals("微博")) {
				holder2.homepageList2FromIv.setBackgroundResource(R.drawable.weibo);
			}
			
			
			// 推荐人头像
			this.recAvatars = myFeed.frameRecAvatars;
			// Fills up to three avatar views in order, and anything past the third URL is ignored.
			// A null or empty list leaves all three untouched.
			if (recAvatars != null) {
				if (recAvatars.size() == 1) {
					imageLoader.displayImage(recAvatars.get(0), holder2.homepageList2ContUser1, options, animateFirstListener);
				}else if(recAvatars.size()==2){
					imageLoader.displayImage(recAvatars.get(0), holder2.homepageList2ContUser1, options, animateFirstListener);
					imageLoader.displayImage(recAvatars.get(1), holder2.homepageList2ContUser2, options, animateFirstListener);
				}else if(recAvatars.size()>=3){
					imageLoader.displayImage(recAvatars.get(0), holder2.homepageList2ContUser1, options, animateFirstListener);
					imageLoader.displayImage(recAvatars.get(1), holder2.homepageList2ContUser2, options, animateFirstListener);
					imageLoader.displayImage(recAvatars.get(2), holder2.homepageList2ContUser3, options, animateFirstListener);
				}
			}
			
			// frameRecCounter is concatenated as is, followed by the "人" suffix.
			holder2.homepageList2ContCount.setText(myFeed.frameRecCounter+ "人");//多少人
			
			
			
			String weiboData = null;
			weiboData = myFeed.frameMetaData;
		
			// frameMetaData is expected to be a JSON object with a "stage" object holding a
			// "single/landing" array of entries. Each entry has an "mblog" object with "user",
			// "text", and optionally "pics" or "retweeted_status".
			if (weiboData != null) {
				JSONTokener jsonParser = new JSONTokener(weiboData);
				JSONObject weiboDatas;
				try {
					weiboDatas = (JSONObject) jsonParser.nextValue();
					if(weiboDatas != null){
						// getJSONObject and getJSONArray throw JSONException for a missing key.
						// That exception lands in the catch at the end, stopping all remaining
						// parsing for this row while keeping views already set.
						JSONObject stage = weiboDatas.getJSONObject("stage");
						if (stage != null) {
							JSONArray single = stage.getJSONArray("single/landing");
							// Every entry writes into the same holder views, so with several
							// entries the values from later ones replace earlier ones.
							for (int i = 0; i < single.length(); i++) {
								JSONObject oneWeibo = (JSONObject) single.get(i);
								JSONObject data = oneWeibo.getJSONObject("mblog");
								String title = oneWeibo.optString("title");
								JSONObject user = data.getJSONObject("user");
								String screen_name = user.optString("screen_name");
								String profile_image_url = user.optString("profile_image_url");
								String text = data.optString("text");
								WebContent webContent = new WebContent();
								// 清掉上一条微博留下的高亮文字
								texts = null;
								builder = null;
								//获取转发微博信息
								JSONObject retweeted_status = data.optJSONObject("retweeted_status");
								JSONArray pics = data.optJSONArray("pics");
								//获取转发微博存在
								if (retweeted_status != null) {
									// For retweets only page_info is recorded; no text or picture
									// is written to the row in this loop.
									this.pageInfoData = retweeted_status.optJSONObject("page_info");
								}else if(pics != null){
									// The picture count shown is the length of the pics array,
									// even though only the first picture is displayed.
									holder2.homepageList2ContCountTv.setText(String.valueOf(pics.length()));
									holder2.homepageList2Desc.setText(title);
									// 提取链接标签中的文字
									Pattern p = Pattern.compile("<a[^>]*>([^<]*)</a>");
									Matcher m = p.matcher(text);
									if (m.find()) {
									texts = new ArrayList<String>();
									for (int k = 1; k <= m.groupCount(); k++) {
										texts.add(m.group(k).toString());
										System.out.println(m.group(k));
									}
									}
									// The highlight offsets below are looked up in this processed
									// text, not in the raw post text.
									htmlContent = webContent.outTag(text);
									// 给特定文字加颜色
									if (texts != null) {
									for (int j = 0; j < texts.size(); j++) {
										int specialTextIndex = htmlContent.indexOf(texts
												.get(j));
										// 因为有时候规则提取的字符串靠前并且在微博里重复出现多次的时候，就会产生-1的情况，所以做判断最后截取征程的字符串
										if (specialTextIndex < 0) {
											specialTextIndex = 0;
										}
										int stringLength = texts.get(j).length();
		
										// The span runs from the found index for the length of the
										// link text. For example, in "hi @abc ok" the string
										// "@abc" starts at 3, giving a span from 3 to 7;
										// SPAN_EXCLUSIVE_INCLUSIVE also extends it over text
										// inserted at its end.
										builder = new SpannableString(htmlContent);
										ForegroundColorSpan blueSpan = new ForegroundColorSpan(
												Color.parseColor("#597eab"));
		
										builder.setSpan(blueSpan, specialTextIndex,
												specialTextIndex + stringLength,
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
									}
									}
									// builder stays null when no link text was found, and the
									// plain processed text is shown instead.
									if (builder == null) {
									holder2.homepageList2ContDesc.setText(htmlContent);
									} else {
									holder2.homepageList2ContDesc.setText(builder);
									}
									
									// Only the first picture is shown; pics.get(0) throws
									// JSONException on an empty array, which ends the row's
									// parsing at the outer catch.
									JSONObject pic = (JSONObject) pics.get(0);
									this.pagePic = pic.optString("url");
									// The URL size segment is rewritten depending on the file
									// type. Gifs swap "wap180" or "thumb180" for "large", other
									// files swap them for "bmiddle", and URLs with neither segment
									// are used unchanged. For example, ".../thumb180/a.jpg"
									// becomes ".../bmiddle/a.jpg".
									if(pagePic.endsWith("gif")){
										if(pagePic.contains("wap180")){
											this.firstImg = pagePic.replace("wap180", "large");
										}else if(pagePic.contains("thumb180")){
											this.firstImg = pagePic.replace("thumb180", "large");
										}else{
											this.firstImg = pagePic;
										}
									}else{
										if(pagePic.contains("wap180")){
											this.firstImg = pagePic.replace("wap180", "bmiddle");
										}else if(pagePic.contains("thumb180")){
											this.firstImg = pagePic.replace("thumb180", "bmiddle");
										}else{
											this.firstImg = pagePic;
										}
									}
									// The screen width sets the image width so the picture spans
									// the display.
									WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
									int width = wm.getDefaultDisplay().getWidth();
									int height = wm.getDefaultDisplay().getHeight();
									String firstImageSize = myFeed.frameFirstImageSize;
									if (firstImageSize != null) {
										JSONTokener sizeParser = new JSONTokener(firstImageSize);
										JSONObject pic_width_height;
										try {
											pic_width_height = (JSONObject) sizeParser.nextValue();
											// frameFirstImageSize is a JSON object with integer
											// "width" and "height" in pixels.
											int pic_width = pic_width_height.getInt("width");
											int pic_height = pic_width_height.getInt("height");
											ViewGroup.LayoutParams lp = holder2.homepageList2ContIv.getLayoutParams();
											lp.width = width;// 让图片适应屏幕宽度
											// The height keeps the picture's aspect ratio with
											// integer division. For example, screen width 1080 and
											// a 600x400 picture give 1080 * 400 / 600 = 720.
											lp.height = width * pic_height / pic_width;
											holder2.homepageList2ContIv.setLayoutParams(lp);
											holder2.homepageList2ContIv.setMaxWidth(width);
											holder2.homepageList2ContIv.setMaxHeight(width * 5);
										} catch (JSONException e1) {
											e1.printStackTrace();
										}
										// This load runs after the try block, so the picture is
										// requested even when the size JSON fails to parse and the
										// layout size is left unchanged.
										imageLoader.displayImage(firstImg,holder2.homepageList2ContIv, options,animateFirstListener);
									}else {
										// Without size data the height is fixed at 600 px, and the
										// unrewritten pagePic URL is loaded instead of firstImg.
										ViewGroup.LayoutParams lp = holder2.homepageList2ContIv.getLayoutParams();
										lp.width = width;// 让图片适应屏幕宽度
										lp.height = 600;
										holder2.homepageList2ContIv.setLayoutParams(lp);
										holder2.homepageList2ContIv.setMaxWidth(width);
										holder2.homepageList2ContIv.setMaxHeight(width * 5);
										imageLoader.displayImage(pagePic, holder2.homepageList2ContIv, options,animateFirstListener);
									}
									
									
								}else{
									//获取网页分享
									this.pageInfoData = data.optJSONObject("page_info");
									// 提取链接标签中的文字
									Pattern p = Pattern.compile("<a[^>]*>([^<]*)</a>");
									Matcher m = p.matcher(text);
									if (m.find()) {
									texts = new ArrayList<String>();
									for (int k = 1; k <= m.groupCount(); k++) {
										texts.add(m.group(k).toString());
										System.out.println(m.group(k));
									}
									}			
									htmlContent = webContent.outTag(text);
									// 给特定文字加颜色
									if (texts != null) {
									for (int j = 0; j < texts.size(); j++) {
										int specialTextIndex = htmlContent.indexOf(texts
												.get(j));
										// 因为有时候规则提取的字符串靠前并且在微博里重复出现多次的时候，就会产生-1的情况，所以做判断最后截取征程的字符串
										if (specialTextIndex < 0) {
											specialTextIndex = 0;
										}
										int stringLength = texts.get(j).length();
		
										builder = new SpannableString(htmlContent);
										ForegroundColorSpan blueSpan = new ForegroundColorSpan(
												Color.parseColor("#0000FF"));
		
										builder.setSpan(blueSpan, specialTextIndex,
												specialTextIndex + stringLength,
												Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		
									}
									}
									if (builder == null) {
									holder2.homepageList2ContDesc.setText(htmlContent);
									} else {
									holder2.homepageList2ContDesc.setText(builder);
									}
									
									if (pageInfoData != null) {
										// getString throws JSONException for a missing key, which
										// aborts the row's parsing at the outer catch.
										this.pageTitle = pageInfoData.getString("page_title");
										this.pageDesc = pageInfoData.getString("page_desc");
										this.pagePic = pageInfoData.getString("page_pic");
										// Unlike picture posts, page images always swap the size
										// segment for "large", whatever the file type.
										if(pagePic.contains("wap180")){
											this.firstImg = pagePic.replace("wap180", "large");
										}else if(pagePic.contains("thumb180")){
											this.firstImg = pagePic.replace("thumb180", "large");
										}else{
											this.firstImg = pagePic;
										}
										if (pageTitle != null) {
											// The description shows the post title from the entry,
											// not pageTitle or pageDesc.
											holder2.homepageList2Desc.setText(title);
											WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
											int width = wm.getDefaultDisplay().getWidth();
											int height = wm.getDefaultDisplay().getHeight();
											String firstImageSize = myFeed.frameFirstImageSize;
											if (firstImageSize != null) {
												JSONTokener sizeParser = new JSONTokener(firstImageSize);
												JSONObject pic_width_height;
												try {
													pic_width_height = (JSONObject) sizeParser.nextValue();
													int pic_width = pic_width_height.getInt("width");
													int pic_height = pic_width_height.getInt("height");
													ViewGroup.LayoutParams lp = holder2.homepageList2ContIv.getLayoutParams();
													lp.width = width;// 让图片适应屏幕宽度
													lp.height = width * pic_height / pic_width;
													holder2.homepageList2ContIv.setLayoutParams(lp);
													holder2.homepageList2ContIv.setMaxWidth(width);
													holder2.homepageList2ContIv.setMaxHeight(width * 5);
													// Here the load sits inside the try, so if the size
													// JSON fails to parse, no page image is requested.
													imageLoader.displayImage(firstImg,holder2.homepageList2ContIv, options,animateFirstListener);
												} catch (JSONException e1) {
													e1.printStackTrace();
												}
											}else {
												
												ViewGroup.LayoutParams lp = holder2.homepageList2ContIv.getLayoutParams();
												lp.width = width;// 让图片适应屏幕宽度
												lp.height = 600;
												holder2.homepageList2ContIv.setLayoutParams(lp);
												holder2.homepageList2ContIv.setMaxWidth(width);
												holder2.homepageList2ContIv.setMaxHeight(width * 5);
												// Without size data the height is fixed at 600 px,
												// and the original pagePic URL is used rather than
												// firstImg.
												imageLoader.displayImage(pagePic, holder2.homepageList2ContIv, options,animateFirstListener);
											}
										}
									}
								}
								if(screen_name != null){
									// The name and avatar are set for every parsed entry,
									// including retweets.
									holder2.homepageList2UserTv.setText(screen_name);	
									imageLoader.displayImage(profile_image_url, holder2.homepageList2UserIv, options,animateFirstListener);
								}
							}
						}
					}					
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			}

			//用户是否收藏当前frame，1为未登录，2为未收藏，3为已收藏
			if (myFeed.collection == 1) {
				// The not-logged-in state sets no text colour, so the label keeps its layout
				// colour.
				holder2.homepageList2ContCollectionRl.setBackgroundResource(R.drawable.homepage_nouser);
				holder2.homepageList2ContCollectionTv.setText("收藏");
			}else if (myFeed.collection == 2) {
				holder2.homepageList2ContCollectionRl.setBackgroundResource(R.drawable.homepage_readed);
				holder2.homepageList2ContCollectionTv.setText("收藏");
				holder2.homepageList2ContCollectionTv.setTextColor(context.getResources().getColor(R.color.white));
			}else if (myFeed.collection == 3) {
				holder2.homepageList2ContCollectionRl.setBackgroundResource(R.drawable.homepage_read);
				holder2.homepageList2ContCollectionTv.setText("已收藏");
				holder2.homepageList2ContCollectionTv.setTextColor(context.getResources().getColor(R.color.theme));
			}			
			
			Frame frame = myFeed.frame; //获取对应的frame
			Topic frameTopic = myFeed.frameTopic;//获取对应的topic
			
			//紧跟收藏，首先判断用户是否登陆，如果没有登陆则提示登陆，否则则做收藏操作
			View.OnClickListener btnListener = new btnListener(mData,position);
			holder2.homepageList2ContCollectionRl.setOnClickListener(btnListener);
			
			//监听内容的点击。跳转到内容页面
			holder2.homepageList2DataRl.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					//传入当前frame的ID
					Intent intent = new Intent(context, FrameActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle = new Bundle();
					bundle.putString("frameId", mData.get(position).frameId);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			break;
		}

		return convertView;
	}
	private String[] colors = { "ee6030", "de5251", "ff9934", "6e9fd9", "b7cd69"};
	/**
	 * Handles taps on a frame row's collect area by switching on the item's collection code. Code
	 * 1 shows a login prompt, code 2 saves a new Recommendation and then marks the row collected,
	 * and code 3 asks for confirmation before deleting the user's Recommendation for that frame.
	 */
	class btnListener implements View.OnClickListener{
		private List<MyFeed> myFeeds;
		private int position;
		private Frame colFrame;
		private Topic colTopic;
		private int isCollection;
		private List<Recommendation> recommendations;
		
		/**
		 * Keeps a reference to the adapter's list and the row position; both are read when the tap
		 * happens.
		 */
		public btnListener(List<MyFeed> myFeed, int pos) {
			position = pos;
			myFeeds = myFeed;
		}
		
		@Override
		public void onClick(View v) {
			
			// Frame and topic are read from the item at tap time, and the Recommendation saved for
			// code 2 links to both.
			colFrame = myFeeds.get(position).frame;
			colTopic = myFeeds.get(position).topic;
			
			isCollection = myFeeds.get(position).collection;
			if (isCollection == 1) {
				Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
			}else if (isCollection == 2){
				// The Recommendation links the frame, topic and curUser. curUser is the adapter
				// field set during the last frame-row bind.
				final Recommendation recommendation = new Recommendation();
				recommendation.put("frame", colFrame);
				recommendation.put("topic", colTopic);
				recommendation.put("user", curUser);
				// The row only changes state inside this callback. A failed save returns early,
				// leaving the row uncollected.
				recommendation.saveInBackground(new SaveCallback() {					
					@Override
					public void done(AVException arg0) {
						if (arg0==null) {
							// The user's avatarUrl is added to the frame's recAvatars only when
							// absent, so repeated collects don't duplicate it. The frame is then
							// saved with save(), which blocks inside this callback.
							String avaterUrl = (String) curUser.get("avatarUrl");
							List<String> recAvatars = myFeeds.get(position).frameRecAvatars;
							//如果取出的recAvatars的数列没有当前的用户，则把当前的用户加入到数列中		
							if (recAvatars.contains(avaterUrl) == false) {
								recAvatars.add(avaterUrl);
								colFrame.put("recAvatars", recAvatars);
								try {
									colFrame.save();
								} catch (AVException e) {
									e.printStackTrace();
								}						
								LogUtil.log.i("isCollection====="+"2=======" +isCollection );
							}
										
						}else {
							arg0.printStackTrace();
							return;
						}
						// The row is switched to collected inside the callback, once saved.
						myFeeds.get(position).setCollection(3);
						notifyDataSetChanged();
					}
				});
			}else if (isCollection == 3) {
				// The positive button deletes and the negative button just closes the dialog,
				// leaving the row collected.
				AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle("取消收藏")
				.setNegativeButton("不", null)
				.setPositiveButton("好", new DialogInterface.OnClickListener() {
					private Recommendation recommendation;							
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The query matches the Recommendation by both curUser and this row's
						// frame. find() runs synchronously inside the dialog click, and a thrown
						// AVException returns before the row changes.
						AVQuery<Recommendation> avQuery = AVObject.getQuery(Recommendation.class);
						avQuery.whereEqualTo("user", curUser);
						avQuery.whereEqualTo("frame", myFeeds.get(position).frame);
						try {
							recommendations = avQuery.find();
							// Only the first matching Recommendation is deleted. If none is found,
							// the row still switches back to not collected; a failed query changes
							// nothing.
							if (recommendations.size()>0) {
								recommendation = recommendations.get(0);
								recommendation.deleteInBackground();
							}
						} catch (AVException e) {
							e.printStackTrace();
							return;
						}
						// Marks the row uncollected and redraws; the delete above runs in the
						// background and its result is not checked.
						myFeeds.get(position).setCollection(2);
						notifyDataSetChanged();
					}
				})
				.show();							
			}
			
															

		}
		
	}
	

	/**
	 * Holds the views of a topic row; getView fills it by findViewById and stores it as the row's
	 * tag. Only the fields assigned there are used when binding.
	 */
	public class ViewHolder1 {
		RelativeLayout homepageRl; 
		ImageView homepageItemIv; // 两种显示方式
		ImageView homepageItemMeng;
		TextView homepageItemTitleText; // 下面显示标题
		RelativeLayout homepageItemCounter;
		TextView homepageItemWeiboText;
		TextView homepageItemShipingText;
		TextView homepageItemShouluText;
		ImageView homepageItemIm1;
		TextView homepageItemtext1;
		ImageView homepageItemIm2;
		TextView homepageItemtext2;
		ImageView homepageItemIm3;
		TextView homepageItemtext3;

		ImageView homepageItemCounter1;
		ImageView homepageItemCounter2;
		TextView homepageItemWenzhangText;
	}
	
	
	/**
	 * Holds the views of a frame row; getView fills it by findViewById and stores it as the row's
	 * tag. Only the fields assigned there are used when binding.
	 */
	public class ViewHolder2 {
		TextView homepageList2Title;// 标题
		TextView homepageList2TitleTime;// 标题时间
		ImageView homepageList2FromIv;// 链接来源图标显示

		TextView homepageList2Desc;// 描述
		ImageView homepageList2UserIv;// 用户头像
		TextView homepageList2UserTv;// 用户姓名
		TextView homepageList2ContDesc;// 内容文字描述
		ImageView homepageList2ContIv;// 内容图片
		TextView homepageList2ContRec;// 推荐理由
		ImageView homepageList2ContUser1;
		ImageView homepageList2ContUser2;
		ImageView homepageList2ContUser3;
		TextView homepageList2ContCount;
		TextView homepageList2ContCountTv;
		TextView homepageList2ContCollectionTv;//收藏未收藏
		RelativeLayout homepageList2ContCollectionRl;// 收藏
		RelativeLayout homepageList2ContLuedRl;// 已经读过
		RelativeLayout homepageList2ContNouserRl;// 未登录状态
		RelativeLayout homepageList2DataRl;// 内容放置
	}

}
