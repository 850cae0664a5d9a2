/*
 * A ListView with a hidden header that slides into view as the user drags down from the top,
 * moving through the states PULL, RELEASE, REFRESHING and DONE. onScroll records the first visible
 * row. onTouchEvent turns the drag distance into header padding and a state, and setState updates
 * the arrow, progress bar, tip text and padding for that state. Releasing in RELEASE calls the
 * listener's onRefresh, and the header stays open until onRefreshComplete returns it to DONE.
 */
package cn.quamelio.guide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.quamelio.guide.R;

/**
 * 下拉刷新列表：在顶部下拉超过头部高度后松开即刷新
 */
public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener {

	/** 下拉刷新 */
	private static final int PULL = 0;
	/** 松开刷新 */
	private static final int RELEASE = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 完成 */
	private static final int DONE = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	private View head;
	private ImageView arrow;
	private ProgressBar progress;
	private TextView tips;
	private TextView lastUpdated;
	private int headHeight;

	private int firstItemIndex;
	private boolean recording;
	private int startY;
	private int state = DONE;

	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		head = LayoutInflater.from(context).inflate(
				R.layout.pull_to_refresh_head, this, false);
		arrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		progress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with unspecified specs gives the header's natural height before any layout
		// pass. That height is both the pull threshold and the offset used to hide the header.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		addHeaderView(head, null, false);
		// DONE sets the top padding to -headHeight, so the header starts fully hidden.
		setState(DONE);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag is tracked only when it starts while the first row, the header, is showing.
			if (firstItemIndex == 0) {
				recording = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Lets a drag that began lower in the list start tracking once the list reaches the
			// top, measuring from that point.
			if (!recording && firstItemIndex == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// Finger travel is halved. For example, with headHeight 100, a 300px drag gives
				// pull 150, state RELEASE and top padding 50. A 120px drag gives pull 60, state
				// PULL and padding -40, so the header is partly shown.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE : PULL);
					head.setPadding(0, pull - headHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			recording = false;
			// Only a release past the threshold starts a refresh. A short pull snaps back to DONE,
			// and a release during REFRESHING leaves the header open.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		}
		// Always passes the event on, so normal list scrolling continues alongside the header
		// changes.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新完成，显示最近更新时间
	 */
	public void onRefreshComplete(String lastUpdated) {
		this.lastUpdated.setText(lastUpdated);
		onRefreshComplete();
	}

	/**
	 * 刷新完成，收起头部
	 */
	public void onRefreshComplete() {
		setState(DONE);
	}

	private void setState(int state) {
		this.state = state;
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		if (state == RELEASE) {
			tips.setText(R.string.pull_to_refresh_release_label);
		} else if (state == REFRESHING) {
			tips.setText(R.string.pull_to_refresh_refreshing_label);
			// Padding 0 keeps the whole header in view while refreshing.
			head.setPadding(0, 0, 0, 0);
		} else {
			tips.setText(R.string.pull_to_refresh_pull_label);
		}
		if (state == DONE) {
			head.setPadding(0, -headHeight, 0, 0);
		}
	}
}
