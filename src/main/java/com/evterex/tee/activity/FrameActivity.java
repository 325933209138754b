/*
 * Shows one saved post: it loads a Frame record by the id from the launching intent and parses its
 * JSON metadata. It fills a list header with the title, the author's name and avatar, and the body
 * text with link text colored, then puts picture and video items in the list below. onCreate
 * builds the views and starts FrameAsycnTask. The task clears the shared frameItems vector and
 * issues the query, and the query callback appends items to the vector that the adapter also
 * wraps. Video links found in the text are resolved through an HTTP JSON service, and every image
 * is downloaded with returnBitmap so its size is known.
 */
package com.evterex.tee.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.evterex.tee.R;
import com.evterex.tee.adapter.FrameAdapter;
import com.evterex.tee.application.ExitApplication;
import com.evterex.tee.data.Frame;
import com.evterex.tee.data.MyFrameItem;
import com.evterex.tee.listener.AnimateFirstDisplayListener;
import com.evterex.tee.model.WebContent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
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

@SuppressLint("InflateParams")
public class FrameActivity extends Activity {
	private static String TAG = "FrameActivity";
	private ListView frameList;
	/**
	 * Shared with FrameAdapter, which is built over this same instance, so items the query
	 * callback adds show up after notifyDataSetChanged.
	 */
	private Vector<MyFrameItem> frameItems;
	private FrameAdapter adapter;
	private View view;
	private View frameHeadView;
	private ImageView frameExit;
	private TextView frameDesc;
	private TextView frameContDesc;
	private ImageView frameUserIv;
	private TextView frameUserTv;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private AnimateFirstDisplayListener animateFirstListener;
	/**
	 * Read from the "frameId" extra; it stays null when the intent has no extras and is passed to
	 * the query as is.
	 */
	private String frameId;
	private Context context;
	private String htmlContent;
	private List<String> videoUrls;
	private RelativeLayout frameListRl;
	private ImageView loading;
	private AnimationDrawable loadingAnim;
	private String userAvator;
	private String userName;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frame_layout);
		frameListRl = (RelativeLayout) findViewById(R.id.frame_list_rl);
		ExitApplication.getInstance().addActivity(this);
		// A missing extras bundle is tolerated here rather than failing at startup.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			frameId = bundle.getString("frameId");
		}
		frameItems = new Vector<MyFrameItem>();
		videoUrls = new ArrayList<String>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.normal2)
				.showImageForEmptyUri(R.drawable.normal2)
				.showImageOnFail(R.drawable.normal2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(0))
				.imageScaleType(ImageScaleType.NONE_SAFE)
				.build();
		// This second builder replaces the options from the first, so avatar loads use the normal2
		// placeholder for loading, empty URI and failure, with memory and disk caching.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.normal2)
				.showImageForEmptyUri(R.drawable.normal2)
				.showImageOnFail(R.drawable.normal2).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
		imageLoader = ImageLoader.getInstance();
		animateFirstListener = new AnimateFirstDisplayListener();
		// Order matters: initView inflates frameHeadView, which initHead searches, and it creates
		// the adapter that loadListView's task updates.
		initView();
		initHead();
		loadListView();
	}

	private void loadListView() {
		FrameAsycnTask frameAsycnTask = new FrameAsycnTask();
		frameAsycnTask.execute();

	}

	private void initView() {
		loading = (ImageView) findViewById(R.id.iv_loading);
		// The cast on the next line relies on this background resource being an animation
		// drawable.
		loading.setBackgroundResource(R.anim.myloading);
		loadingAnim = (AnimationDrawable) loading.getBackground();
		loading.setVisibility(View.VISIBLE);
		loadingAnim.start();
		frameExit = (ImageView) findViewById(R.id.frame_exit);
		frameExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FrameActivity.this.finish();
			}
		});
		frameList = (ListView) findViewById(R.id.frame_list);
		frameHeadView = getLayoutInflater().inflate(R.layout.frame_head, null);
		// The header is added before setAdapter, which older ListView versions require.
		frameList.addHeaderView(frameHeadView);

		adapter = new FrameAdapter(this, frameItems);
		frameList.setAdapter(adapter);

	}

	private void initHead() {
		frameDesc = (TextView) frameHeadView.findViewById(R.id.frame_desc);
		frameUserIv = (ImageView) frameHeadView.findViewById(R.id.frame_user_iv);
		frameUserTv = (TextView) frameHeadView.findViewById(R.id.frame_user_tv);
		frameContDesc = (TextView) frameHeadView
				.findViewById(R.id.frame_cont_desc);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with AVAnalytics.onResume so the analytics session covers only the time the
		// activity is visible.
		AVAnalytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AVAnalytics.onResume(this);
	}

	private class FrameAsycnTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			AVQuery<Frame> frameQuery = AVObject.getQuery(Frame.class);
			// The frame arrives in done(), not here, and done() notifies the adapter once its items
			// are added; this method returns 1 right away, and onPostExecute ignores that value.
			frameQuery.getInBackground(frameId, new GetCallback<Frame>() {
				// These fields belong to the callback object and persist across loop iterations,
				// so pageInfoData from one entry can carry into the next.
				private JSONObject pageInfoData;
				private ArrayList<String> texts;
				private SpannableString builder;
				private int textStart;
				private int textEnd;
				private String picUrl;
				private MyFrameItem frameItem;

				@Override
				public void done(Frame frame, AVException avException) {
					if (avException == null) {
						String weiboData = frame.getMetaData();
						if (weiboData != null) {
							JSONTokener jsonParser = new JSONTokener(weiboData);
							try {
								if (jsonParser != null) {

									// Expects an object holding "stage" and then a
									// "single/landing" array; a missing key throws JSONException,
									// which skips the rest of the entries.
									JSONObject data = (JSONObject) jsonParser
											.nextValue();
									JSONObject stageData = data
											.getJSONObject("stage");
									JSONArray singlelandingData = stageData
											.getJSONArray("single/landing");
									// Each entry overwrites the header views, so the last entry's
									// title, author and text are the ones left showing.
									for (int i = 0; i < singlelandingData
											.length(); i++) {
										JSONObject temp = (JSONObject) singlelandingData
												.get(i);
										JSONObject mblog = temp
												.getJSONObject("mblog");
										String title = temp
												.optString("title");

										// optString returns an empty string for a missing key,
										// never null, so a missing title sets empty header text.
										if (title != null) {
											frameDesc.setText(title);
										}
										JSONObject userData = mblog
												.getJSONObject("user");
										String userName = userData
												.optString("screen_name");
										if (userName != null) {
											frameUserTv.setText(userName);
										}
										String userAvator = userData
												.optString("profile_image_url");
										if (userAvator != null) {
											imageLoader.displayImage(userAvator,
													frameUserIv);
										}

										JSONArray picsData = mblog
												.optJSONArray("pics");

										WebContent webContent = new WebContent();
										String text = mblog.optString("text");
										// Link spans are later found by plain substring search in
										// this converted text, not in the raw text.
										htmlContent = webContent.outTag(text);
										Pattern p = Pattern
												.compile("<a[^>]*>([^<]*)</a>");
										Matcher m = p.matcher(text);
										texts = null;
										// Only the first anchor is matched, and the pattern has
										// one group, so texts holds at most one string; for 'see
										// <a href="x">@bob</a> now' it is ["@bob"].
										if (m.find()) {
											texts = new ArrayList<String>();
											for (int k = 1; k <= m
													.groupCount(); k++) {
												texts.add(m.group(k)
														.toString());
											}
										}
										if (texts != null) {
											// Each pass replaces the TextView's text, so with
											// several strings only the last one's coloring would
											// remain.
											for (int j = 0; j < texts.size(); j++) {
												textStart = htmlContent
														.indexOf(texts.get(j));
												if (textStart < 0) {
													textStart = 0;
													textEnd = texts.get(j)
															.length() - 1;
													frameContDesc
															.setText(htmlContent);
												} else {
													// textEnd is exclusive; for htmlContent "see @bob
													// now", "@bob" starts at 4, so the span covers 4 to
													// 8.
													textEnd = textStart
															+ texts.get(j)
																	.length();
													builder = new SpannableString(
															htmlContent);

													ForegroundColorSpan blueSpan = new ForegroundColorSpan(
															Color.parseColor("#597eab"));
													builder.setSpan(blueSpan,
															textStart, textEnd,
															Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

													frameContDesc
															.setText(builder);
												}
											}
										}
										else {
											frameContDesc.setText(htmlContent);
										}

										JSONObject retweetedStatus = mblog
												.optJSONObject("retweeted_status");
										// Matches links on a fixed set of video hosts followed by
										// URL characters, ignoring case.
										String regex = "(http://v.yinyuetai.com|http://video.weibo.com|http://miaopai.com|http://m.miaopai.com|http://www.miaopai.com|http://v.xiaokaxiu.com|http://share.acg.tv|http://www.bilibili.com)[\\w\\.\\-/:=?0-9A-Za-z]+";
										Pattern pattern = Pattern.compile(
												regex, Pattern.CASE_INSENSITIVE);
										Matcher matcher = pattern.matcher(text);
										// Each video link is resolved by the video service into a cover image and a stream URL
										while (matcher.find()) {
											// The matched link is appended to the query string
											// without encoding.
											String videoUrl = "http://t.video-service.example/get_video/?url="
													+ matcher.group();
											HttpClient client = new DefaultHttpClient();
											StringBuilder builder = new StringBuilder();
											String s = null;
											HttpGet get = new HttpGet(videoUrl);
											try {
												HttpResponse response = client
														.execute(get);
												BufferedReader reader = new BufferedReader(
														new InputStreamReader(
																response.getEntity()
																		.getContent()));
												// Lines are concatenated without separators, which
												// is enough for a JSON body.
												s = reader.readLine();
												while (s != null) {
													builder.append(s);
													s = reader.readLine();
												}

												// The service reply must hold a "data" object with
												// "cover" and "video" strings.
												JSONObject jsonObj = new JSONObject(
														builder.toString());
												JSONObject dataObject = jsonObj
														.getJSONObject("data");
												String cover = dataObject
														.optString("cover");
												String video = dataObject
														.optString("video");
												// The cover is downloaded only to learn its size;
												// unlike picture items, video items keep the cover
												// URL, not the bitmap.
												Bitmap bitmap = returnBitmap(cover);
												int picW = bitmap.getWidth();
												int picH = bitmap.getHeight();
												frameItem = new MyFrameItem();
												frameItem.tag = 2;
												frameItem.coverUrl = cover;
												frameItem.videoUrl = video;
												frameItem.imgH = picH;
												frameItem.imgW = picW;
												// contains relies on MyFrameItem's equals, which
												// decides whether a repeated link adds a second
												// item.
												if (!frameItems
														.contains(frameItem)) {
													frameItems.add(frameItem);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

										}
										// Pictures are appended after the videos, so videos appear
										// first in the list.
										if (picsData != null) {
											for (int j = 0; j < picsData
													.length(); j++) {
												JSONObject picData = (JSONObject) picsData
														.get(j);
												if (picData != null) {

													String tempPicUrl = picData
															.optString("url");
													// Thumbnail URLs are switched to a larger size:
													// ".../wap180/a.jpg" becomes ".../bmiddle/a.jpg";
													// wap180 is checked before thumb180.
													if (tempPicUrl
															.contains("wap180")) {
														picUrl = tempPicUrl
																.replace(
																		"wap180",
																		"bmiddle");
													} else if (tempPicUrl
															.contains("thumb180")) {
														picUrl = tempPicUrl
																.replace(
																		"thumb180",
																		"bmiddle");

													} else {
														picUrl = tempPicUrl;
													}
													Bitmap bitmap = returnBitmap(picUrl);
													// A picture that fails to download or decode is left
													// out.
													if (bitmap == null) {
														continue;
													}
													int picW = bitmap
															.getWidth();
													int picH = bitmap
															.getHeight();
													frameItem = new MyFrameItem();
													frameItem.tag = 1;
													frameItem.bitmap = bitmap;
													frameItem.imgH = picH;
													frameItem.imgW = picW;
													frameItem.picUrl = picUrl;
													// Pictures are added without the duplicate check
													// used for videos.
													frameItems.add(frameItem);

												}
											}
											// page_info of the retweeted post wins over the post's
											// own; it may be missing.
											if (retweetedStatus != null) {
												pageInfoData = retweetedStatus
														.optJSONObject("page_info");
											} else {
												pageInfoData = mblog
														.optJSONObject("page_info");
											}
										}
										else {
											// Same choice of page_info source as above, for posts
											// without pictures.
											if (retweetedStatus != null) {
												pageInfoData = retweetedStatus
														.optJSONObject("page_info");
											} else {
												pageInfoData = mblog
														.optJSONObject("page_info");
											}
										}
										if (pageInfoData != null) {
											String pageTitle = pageInfoData
													.optString("page_title");
											pageInfoData.optString("page_desc");
											pageInfoData.optString("page_pic");
											// A non-empty page title overrides the entry title set
											// earlier.
											if (!pageTitle.isEmpty()) {
												frameDesc.setText(pageTitle);
											}
										}
										// Loads the avatar again, this time with the options built
										// in onCreate and the first-display listener.
										if (userName != null) {
											frameUserTv.setText(userName);
											imageLoader.displayImage(userAvator,
													frameUserIv, options,
													animateFirstListener);

										}

									}
								}

							} catch (JSONException e) {
								// Items added before the parse error stay in the list.
								e.printStackTrace();
							}
						}
					}
					// Runs whether the query succeeded or failed, so the list always reflects what
					// was added.
					adapter.notifyDataSetChanged();
				}
			});
			return 1;
		}

		@Override
		protected void onPreExecute() {
			// Clearing happens before the query starts, so running the task again starts from an
			// empty list.
			frameItems.clear();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The spinner stops once the query has been issued, which can be before any items
			// arrive.
			loadingAnim.stop();
			loading.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

	/**
	 * Downloads the whole URL and decodes it on the calling thread, blocking it. It returns null
	 * when the connection or read throws IOException or when BitmapFactory cannot decode the
	 * stream.
	 */
	private Bitmap returnBitmap(String url) {
		URL fileUrl = null;
		Bitmap bitmap = null;
		try {
			fileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) fileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
