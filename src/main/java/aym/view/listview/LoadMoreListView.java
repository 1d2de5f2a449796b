/*
 * Extends ListView with a footer view that asks a listener for the next page. The request fires
 * when the footer is clicked or, with auto-load on, whenever scrolling reaches the last row.
 * setAdapter installs the footer once and registers a DataSetObserver; the first data change after
 * a request closes it, counts a page and calls loadMoreFinish. The footer is visible only while an
 * adapter is set and hasMore allows more rows, so setTotalSize and every data change re-check it.
 * setLoadMoreView must come before the first setAdapter, because the footer is created or attached
 * only then.
 */
package aym.view.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import aym.util.R;

/**
 * 底部带“加载更多”的 ListView。加载更多的 view 出现时（自动加载）或被点击时回调
 * OnLoadMoreDataListener.loadMore，adapter 的数据变化后回调 loadMoreFinish。
 * 请求未返回时可能再次回调 loadMore，由调用者判断是否已在加载。
 * 页码：当前页为已加载的页数，开启检测当前页时由条目数与每页大小算出，否则每加载一次加一；
 * 条目数达到总数后不再加载。
 */
public class LoadMoreListView extends ListView {
	/**
	 * Footer view; if it is still null when setAdapter runs, a centred default TextView takes its
	 * place.
	 */
	private View loadMoreView;
	private boolean footerAdded;
	private boolean autoLoadMore;
	/**
	 * Set by doLoadMore and cleared by loadFinish or setAdapter; it marks that the next data
	 * change answers a request, and it does not block further requests.
	 */
	private boolean loading;
	private OnLoadMoreDataListener onLoadMoreDataListener;
	private ListAdapter adapter;
	private int pageSize;
	private boolean autoCorrectCurrentPage;
	/**
	 * Pages counted by finished load requests; getCurrentPage uses it only when auto-correction is
	 * off.
	 */
	private int loadedPages;
	/**
	 * Row limit compared with adapter.getCount(); zero or negative means no limit.
	 */
	private long totalSize;

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// super is used because the listener goes on ListView itself. The trigger fires on every
		// scroll callback while the last row is on screen, so loadMore can repeat before data
		// arrives.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer, so the check passes once the footer row is
				// visible; a list with 0 rows never triggers.
				if (autoLoadMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					doLoadMore();
				}
			}
		});
	}

	public interface OnLoadMoreDataListener {
		/** 需要加载下一页 */
		void loadMore(View loadMoreView);

		/** 下一页的数据已加入 adapter */
		void loadMoreFinish(View loadMoreView);
	}

	public void setOnLoadMoreDataListener(OnLoadMoreDataListener listener) {
		this.onLoadMoreDataListener = listener;
	}

	/** 设置底部“加载更多”的 view，须在 setAdapter 之前 */
	public void setLoadMoreView(View loadMoreView) {
		this.loadMoreView = loadMoreView;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** 按条目数与每页大小检测当前页 */
	public void openAutoCorrectCurrentPage(int pageSize) {
		this.pageSize = pageSize;
		autoCorrectCurrentPage = true;
	}

	public void closeAutoCorrectCurrentPage() {
		autoCorrectCurrentPage = false;
	}

	/** 总条目数，0 为不限 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
		updateLoadMoreView();
	}

	public int getCurrentPage() {
		if (autoCorrectCurrentPage) {
			int count = adapter == null ? 0 : adapter.getCount();
			// Ceiling division: 25 rows with pageSize 10 give (25 + 9) / 10 = 3; a pageSize of 0
			// or less gives 0.
			return pageSize > 0 ? (count + pageSize - 1) / pageSize : 0;
		}
		return loadedPages;
	}

	public int getNextPage() {
		return getCurrentPage() + 1;
	}

	private boolean hasMore() {
		// With totalSize 30 and 30 rows this is false and the footer is hidden. A missing adapter
		// counts as more to load, but doLoadMore still returns early for it.
		return totalSize <= 0 || adapter == null || adapter.getCount() < totalSize;
	}

	/**
	 * Every data change goes through loadFinish, requested or not, so footer visibility follows
	 * the new row count.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			loadFinish();
		}
	};

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so its later changes no longer reach loadFinish.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		if (loadMoreView == null) {
			TextView text = new TextView(getContext());
			text.setText(R.string.text_loadingdata);
			text.setPadding(0, 20, 0, 20);
			text.setGravity(android.view.Gravity.CENTER);
			loadMoreView = text;
		}
		// footerAdded stops the footer and its click listener from being added again on each
		// setAdapter call. The footer is added before super.setAdapter, which older ListView
		// versions require.
		if (!footerAdded) {
			loadMoreView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doLoadMore();
				}
			});
			// Null data and false isSelectable keep the footer row from being selected.
			addFooterView(loadMoreView, null, false);
			footerAdded = true;
		}
		this.adapter = adapter;
		// A new adapter starts with no pending request, and a non-empty one counts as one page
		// already loaded.
		loading = false;
		loadedPages = adapter == null || adapter.getCount() == 0 ? 0 : 1;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		super.setAdapter(adapter);
		updateLoadMoreView();
	}

	private void doLoadMore() {
		// No request is made without an adapter or a listener, or when no rows are left under
		// totalSize.
		if (adapter == null || !hasMore() || onLoadMoreDataListener == null) {
			return;
		}
		loading = true;
		onLoadMoreDataListener.loadMore(loadMoreView);
	}

	private void loadFinish() {
		// Only a change that follows a request counts as a finished page; any other change just
		// refreshes the footer.
		if (loading) {
			loading = false;
			loadedPages++;
			if (onLoadMoreDataListener != null) {
				onLoadMoreDataListener.loadMoreFinish(loadMoreView);
			}
		}
		updateLoadMoreView();
	}

	private void updateLoadMoreView() {
		if (loadMoreView != null) {
			// GONE rather than INVISIBLE, so the footer takes no space once everything is loaded.
			loadMoreView.setVisibility(adapter != null && hasMore() ? View.VISIBLE : View.GONE);
		}
	}
}
