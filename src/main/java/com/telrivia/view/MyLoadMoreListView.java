/*
 * Wraps LoadMoreListView so callers supply only a plain LoadMoreDataListener callback. The first
 * setAdapter call hides both scroll bars and clears the background. If a listener is already set,
 * that call also inflates a footer view, turns on auto loading and registers this view for
 * load-more events. Each such event is then passed to the callback, and page size is pinned to
 * Confing.PageSize.
 */
package com.telrivia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import aym.view.listview.LoadMoreListView;

import com.telrivia.R;
import com.telrivia.util.Confing;

public class MyLoadMoreListView extends LoadMoreListView implements LoadMoreListView.OnLoadMoreDataListener {
    private boolean isInited = false;
    private LoadMoreDataListener loadMoreDataListener;
    private Context context;

    public MyLoadMoreListView(Context context) {
        super(context);
        this.context = context;
    }

    public MyLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MyLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Runs once per instance. isInited becomes true even when no listener was set, so a listener
     * set after the first setAdapter never gets the footer or auto loading.
     */
    private void init() {
        if (!isInited) {
            if (loadMoreDataListener != null) {
                setLoadMoreView(LayoutInflater.from(context).inflate(R.layout.layout_loadmore, null));
                setAutoLoadMore(true);
                setOnLoadMoreDataListener(this);
            }
            // 隐藏滚动条并去掉背景.
            setHorizontalScrollBarEnabled(false);
            setVerticalScrollBarEnabled(false);
            setBackgroundDrawable(null);
            isInited = true;
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        init();
        super.setAdapter(adapter);
    }

    @Override
    public void loadMore(View loadMoreView) {
        // With no callback set the event is dropped.
        if (loadMoreDataListener != null) {
            loadMoreDataListener.loadMore();
        }
    }

    @Override
    public void loadMoreFinish(View loadMoreView) {
    }

    public interface LoadMoreDataListener {
        void loadMore();
    }

    public void setLoadMoreDataListener(LoadMoreDataListener loadMoreDataListener) {
        this.loadMoreDataListener = loadMoreDataListener;
    }

    @Override
    public void setPageSize(int pageSize) {
        // The argument is ignored and Confing.PageSize is passed instead;
        // openAutoCorrectCurrentPage below does the same.
        super.setPageSize(Confing.PageSize);
    }
    @Override
	public void openAutoCorrectCurrentPage(int pageSize) {
    	 super.openAutoCorrectCurrentPage(Confing.PageSize);
	}
    
}
