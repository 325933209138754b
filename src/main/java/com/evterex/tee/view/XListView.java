/*
 * ListView that adds a pull-down header and a load-more footer, reporting both through
 * IXListViewListener. The header's content height is the pull state. Touch moves grow it by the
 * finger travel divided by PULL_RATE. Releasing past headerHeight starts a refresh and holds the
 * header at that height; releasing short of it collapses the header. The refreshing and loading
 * flags block repeat calls. Every onRefresh must therefore be answered with stopRefresh, and every
 * onLoadMore with stopLoadMore. The footer is added on the first setAdapter call.
 */
package com.evterex.tee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evterex.tee.R;
import com.evterex.tee.utils.Tools;

/**
 * ListView with a pull-to-refresh header (list position 0) and a load-more footer. Pulling the
 * header further than its full height and releasing calls onRefresh; tapping the footer, or
 * scrolling to it, calls onLoadMore.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Both callbacks are called from this view's touch, click and scroll handling.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this value: a 90 px drag opens the header by 50 px.
	 */
	private static final float PULL_RATE = 1.8f;
	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private View footerView;
	private View footerContent;
	private TextView footerHint;
	/**
	 * Pixel threshold for a refresh, computed as 60 dp at the screen density. It is also the
	 * height the header holds while a refresh runs.
	 */
	private int headerHeight;
	/**
	 * Raw y position of the previous touch event. A value of -1 means no down event was seen, so
	 * the next move counts as zero travel.
	 */
	private float lastY = -1;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	/**
	 * Set when a release starts a refresh and cleared only by stopRefresh. While it is set,
	 * pulling and releasing are both ignored.
	 */
	private boolean refreshing;
	/**
	 * Set by startLoadMore and cleared only by stopLoadMore.
	 */
	private boolean loading;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerHeight = Tools.getInstance().dip2px(context, 60);
		// The header starts closed: it is in the list, but its content has zero height.
		setVisibleHeight(0);
		addHeaderView(header);
		footerView = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// A later setOnScrollListener call from a caller replaces this listener, and loading when
		// scrolled to the end then stops working.
		super.setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only the first call adds the footer; a later adapter reuses the one already added.
		if (getFooterViewsCount() == 0) {
			// The footer is no list item: tapping it loads more and selects no row.
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		// Besides hiding the header content, the flag stops touch handling from opening the header
		// at all.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	/**
	 * startLoadMore runs only while the footer content is visible, so hiding it also stops loading
	 * by tap and by scroll.
	 */
	public void setFootVisble(int visibility) {
		footerContent.setVisibility(visibility);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		// Closing the header and clearing the flag lets the next pull start another refresh.
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		// Only the flag and the hint text change here; new rows come from the owner's update of
		// the adapter.
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private int getVisibleHeight() {
		// init sets this height to 0 before anything reads it, and afterwards it is the only
		// record of how far the header is open.
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		// Heights below 0 are clamped to 0. A negative value would be read as a MATCH_PARENT or
		// WRAP_CONTENT constant.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	private void startLoadMore() {
		// The loading flag merges repeated taps and idle scrolls at the end into a single
		// onLoadMore until stopLoadMore is called.
		if (pullLoadEnable && !loading && footerContent.getVisibility() == View.VISIBLE && listener != null) {
			loading = true;
			footerHint.setText(R.string.xlistview_footer_hint_loading);
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Travel is measured from the previous event, not from the down, so each move adds its
			// own share: 36 px and then 54 px open the header by 20 and then 30 px. The int cast
			// truncates, so 10 px adds 5, not 5.55.
			float deltaY = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header moves only when the list is at its top and the header is already open or
			// the finger moves down. An upward move while closed falls through to normal
			// scrolling.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// An upward drag while open shrinks the header, and setVisibleHeight stops it at
				// 0.
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / PULL_RATE));
				// The hint changes to ready once the open height passes headerHeight, which is the
				// point where a release triggers a refresh.
				headerHint.setText(getVisibleHeight() > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Consuming the move stops the list from scrolling while the header is being
				// dragged.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Resetting lastY means the next gesture measures its travel from its own down event.
			lastY = -1;
			if (pullRefreshEnable && !refreshing && getVisibleHeight() > headerHeight) {
				refreshing = true;
				headerHint.setText(R.string.xlistview_header_hint_loading);
				// The header snaps to exactly the threshold height while the refresh runs.
				setVisibleHeight(headerHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				// A pull released short of the threshold closes the header. During a refresh this
				// branch is skipped, and the header stays open until stopRefresh.
				setVisibleHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and the footer, so the last position is the footer. Coming
		// to rest with the footer in view loads more.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
