/*
 * Turns drags at the top of the list into a growing header. On release it either starts a refresh
 * or collapses the header. Reaching the end while idle, or tapping the footer, starts a load of
 * more rows. mPullRefreshing and mPullLoading block repeated requests until the caller calls
 * stopRefresh or stopLoadMore. The list registers itself as its own scroll listener, so a scroll
 * listener set later replaces this one.
 */
package com.torbetec.car.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbetec.car.activity.R;

/**
 * A ListView whose first row (position 0) is a pull-to-refresh header, which also holds an
 * optional banner, and whose last row is a "load more" footer, tapped or reached by scrolling.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mHeaderProgress;
	private View mBanner;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private int mRefreshHeight;
	private float mLastY = -1;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The list is passed as parent only for layout params, without attaching. addHeaderView
		// then makes the header row 0 and not selectable.
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeaderView, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer stays hidden until a caller enables loading.
		setPullLoadEnable(false);
		// The pull distance past which a release refreshes: 60 dp, which is 180 px at density 3.
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Collapses a header left open, so no refresh area stays visible.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Both enabling and disabling clear any pending load and reset the footer.
		mPullLoading = false;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
	}

	/** Puts the banner under the refresh header, in row 0; a later banner replaces it. */
	public void addBanner(View banner) {
		if (mBanner != null) {
			mHeaderView.removeView(mBanner);
		}
		mBanner = banner;
		mHeaderView.addView(banner);
	}

	public boolean getPullRefreshing() {
		return mPullRefreshing;
	}

	/** Shows the header as refreshing, for a load the caller starts itself. */
	public void pullRefreshing() {
		mPullRefreshing = true;
		// When pull refresh is off the header stays hidden, but the flag stays set until
		// stopRefresh.
		if (mEnablePullRefresh) {
			showRefreshing();
		}
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		// Collapses the header whether or not a refresh was showing.
		setHeaderHeight(0);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		// Resets the footer only when a load was in progress.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	private void showRefreshing() {
		setHeaderHeight(mRefreshHeight);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在刷新...");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights from dragging back up clamp to 0, which hides the header.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// mLastY is -1 between gestures; the first event seen sets the start point even if no DOWN
		// reached this view.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Resizes the header only when the list is at its very top. While the header is open,
			// an upward move keeps shrinking it.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& mHeaderView.getTop() >= 0 && (deltaY > 0 || getHeaderHeight() > 0)) {
				// Divides the finger movement by 1.8 for resistance, so a 90 px drag grows the
				// header by 50 px.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				mHeaderHint.setText(getHeaderHeight() > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				// Keeps row 0 at the top while the header changes height. Returning true stops the
				// list from also scrolling.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > 0) {
				// Past the threshold the header snaps to the refresh height and the listener is
				// called once; shorter pulls collapse.
				if (getHeaderHeight() > mRefreshHeight) {
					mPullRefreshing = true;
					showRefreshing();
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires when scrolling stops with the footer, the last row, in view. startLoadMore ignores
		// it unless loading is enabled and no load is running.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}
