/*
 * A ListView with a refresh header and a load-more footer. The header's visible height is stored
 * as top padding through setHeaderHeight and getHeaderHeight. onTouchEvent grows it while dragging
 * at the top and, on release past mHeaderHeight, enters the refreshing state and calls onRefresh.
 * The footer calls startLoadMore when tapped or when scrolling stops on the last row. mRefreshing
 * and mLoadingMore block a second start until the owner calls stopRefresh or stopLoadMore.
 */
package cn.quamelio.guide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.R;

/**
 * 下拉刷新、上拉加载更多的 ListView：头部下拉超过其高度后松开即刷新，
 * 开启加载更多后点击底部或滑到底部即加载下一页。头部占第 0 行，数据从 position 1 开始。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderView, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;// 头部内容的高度，头部下拉超过它松开即刷新
	private View mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	/**
	 * -1 means no touch is in progress, so a move without a preceding down gives a delta of zero.
	 */
	private float mLastY = -1;
	private boolean mPullLoad, mRefreshing, mLoadingMore;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// Read from layout params, so the layout must give the content a fixed height. The
		// match_parent and wrap_content constants are negative.
		mHeaderHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		// The header starts fully hidden.
		setHeaderHeight(0);
		addHeaderView(mHeaderView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load more is off until the owner enables it, so the footer content starts hidden.
		setPullLoadEnable(false);
		setOnScrollListener(this);
	}

	/**
	 * 开启或关闭加载更多，关闭时隐藏底部
	 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoad = enable;
		// GONE rather than INVISIBLE, so hidden content takes no space. The footer view itself
		// stays in the list and is counted by getCount.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	/**
	 * 加载更多结束，底部恢复为“查看更多”
	 */
	public void stopLoadMore() {
		mLoadingMore = false;
		mFooterProgress.setVisibility(View.INVISIBLE);
		mFooterHint.setVisibility(View.VISIBLE);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/**
	 * 头部露出的高度：负的上边距把头部内容推出可见区
	 */
	private void setHeaderHeight(int height) {
		// A visible height h maps to top padding h - mHeaderHeight. For example, with
		// mHeaderHeight 60, h 0 gives -60 (hidden), h 60 gives 0 (fully shown), and h 90 gives 30
		// px of extra space above.
		mHeaderView.setPadding(0, height - mHeaderHeight, 0, 0);
	}

	private int getHeaderHeight() {
		// The inverse of setHeaderHeight: it turns the top padding back into a visible height.
		return mHeaderView.getPaddingTop() + mHeaderHeight;
	}

	private void startLoadMore() {
		// A load cannot overlap another load or a refresh.
		if (mLoadingMore || mRefreshing) {
			return;
		}
		mLoadingMore = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Uses raw screen coordinates, so the list's own scrolling does not change the delta.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Once the header shows any height, upward moves shrink it (never below 0). While it
			// is hidden, only a downward move opens it.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || dy > 0)) {
				// 下拉时头部按手指移动距离的一半露出
				setHeaderHeight(Math.max(0, (int) (getHeaderHeight() + dy / 2)));
				// Past mHeaderHeight, the hint and arrow switch to the ready state. For example,
				// with mHeaderHeight 60 and 50 visible, a 30px drag adds 15 for a total of 65,
				// which is ready.
				mHeaderHint.setText(getHeaderHeight() > mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				mHeaderArrow.setRotation(getHeaderHeight() > mHeaderHeight ? 180 : 0);
				// Keeps the list at the top so the growing header stays in view.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A release past mHeaderHeight starts a refresh and sets the header to exactly
			// mHeaderHeight; otherwise the header closes. While refreshing, the header is left as
			// it is.
			if (!mRefreshing && getHeaderHeight() > mHeaderHeight) {
				mRefreshing = true;
				mHeaderArrow.setRotation(0);
				mHeaderArrow.setVisibility(View.INVISIBLE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停在底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && mPullLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			// getCount includes the header and footer, so a last visible position of getCount() -
			// 1 means the footer is on screen.
			startLoadMore();
		}
	}

	/**
	 * Required by the interface; it does nothing here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
