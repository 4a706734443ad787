/*
 * A ListView with pull-to-refresh through an XListViewHeader and a load-more text footer.
 * onTouchEvent tracks raw finger movement. A downward drag at the top grows the header. Releasing
 * past 60dp calls onRefresh and holds the header open until stopRefresh. Load more starts from a
 * footer click, a fast upward drag at the end, or coming to rest on the last row, and stays locked
 * until stopLoadMore. The outer OnScrollListener is stored and called from this class's own scroll
 * callbacks.
 */
package com.elravo.ifa.app.standard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView：头部用XListViewHeader，底部是一行文字
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Finger travel is divided by this value, so a 90px drag grows the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Raw pixels of upward movement in a single MOVE event needed to trigger loading at the end.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private float lastY = -1;
	private OnScrollListener scrollListener;
	private IXListViewListener listViewListener;

	private XListViewHeader headerView;
	private int headerHeight;
	private boolean enablePullRefresh = true;
	private boolean pullRefreshing = false;

	private TextView footerView;
	private boolean enablePullLoad = false;
	private boolean pullLoading = false;
	private boolean footerAdded = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		// Uses super because setOnScrollListener is overridden here to store the caller's listener
		// instead.
		super.setOnScrollListener(this);
		headerView = new XListViewHeader(context);
		// Not selectable, so tapping the header does not count as an item click.
		addHeaderView(headerView, null, false);
		// Pull threshold and refreshing height: 60dp, for example 120px at density 2.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		footerView.setPadding(0, padding, 0, padding);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部要在setAdapter之前加入
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
		}
		super.setAdapter(adapter);
		// The footer is visible only when loading more is enabled.
		footerView.setVisibility(enablePullLoad ? VISIBLE : GONE);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
		if (!enable) {
			// Disabling refresh collapses any header that is showing.
			headerView.setVisiableHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		if (!enable) {
			// Disabling also clears a pending load, so a later enable is not blocked.
			pullLoading = false;
			footerView.setVisibility(GONE);
			footerView.setOnClickListener(null);
		} else {
			footerView.setVisibility(VISIBLE);
			footerView.setText("查看更多");
			footerView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 结束刷新 */
	public void stopRefresh() {
		if (pullRefreshing) {
			pullRefreshing = false;
		}
		// Always resets and collapses the header, even if no refresh was running.
		headerView.setState(XListViewHeader.STATE_NORMAL);
		headerView.setVisiableHeight(0);
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (pullLoading) {
			pullLoading = false;
			// The text resets only if a load was running.
			footerView.setText("查看更多");
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		listViewListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The caller's listener is stored so onScroll and onScrollStateChanged can forward to it.
		scrollListener = l;
	}

	private void startLoadMore() {
		// While pullLoading is set, every trigger is ignored. The host must call stopLoadMore when
		// the data arrives, or no further load will start.
		if (pullLoading || !enablePullLoad) {
			return;
		}
		pullLoading = true;
		footerView.setText("正在加载...");
		if (listViewListener != null) {
			listViewListener.onLoadMore();
		}
	}

	private void updateHeaderHeight(float delta) {
		// Delta may be negative, which shrinks the header while the finger moves back up.
		headerView.setVisiableHeight((int) delta + headerView.getVisiableHeight());
		// While a refresh is running, the header keeps its refreshing state.
		if (enablePullRefresh && !pullRefreshing) {
			if (headerView.getVisiableHeight() > headerHeight) {
				headerView.setState(XListViewHeader.STATE_READY);
			} else {
				headerView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list at the top while the header changes height.
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates are used, so resizing the header does not shift the measured
			// finger position.
			final float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Dragging applies to the header while it is showing or the finger moves down.
			// Otherwise, a fast upward move with the last row visible starts loading.
			if (enablePullRefresh && getFirstVisiblePosition() == 0
					&& (headerView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < -PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			break;
		default:
			// UP, CANCEL and any other action end the gesture.
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && enablePullRefresh) {
				// Released past the threshold, the header snaps to exactly headerHeight and the
				// refresh starts once. A shorter pull collapses it, but a running refresh keeps
				// its header.
				if (headerView.getVisiableHeight() > headerHeight && !pullRefreshing) {
					pullRefreshing = true;
					headerView.setState(XListViewHeader.STATE_REFRESHING);
					headerView.setVisiableHeight(headerHeight);
					if (listViewListener != null) {
						listViewListener.onRefresh();
					}
				} else if (!pullRefreshing) {
					headerView.setVisiableHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
		// 滚动到底部时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && enablePullLoad
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
