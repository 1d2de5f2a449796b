/*
 * Adapts a row-based load-more list into a grid by turning item-based page sizes and totals into
 * row counts before passing them to the parent list. Settings given before an adapter is attached
 * are kept in fields and replayed once setAdapter reads the column count from the adapter, because
 * every conversion is skipped while numColumns is zero. Item click and long-click events arrive
 * through the adapter's own listener types and are relayed to standard AdapterView listeners, with
 * this view as the parent.
 */
package aym.view.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import aym.util.log.Log;
import aym.view.listview.LoadMoreListView;

public class LoadMoreGridView extends LoadMoreListView {
    private final String TAG=this.getClass().getSimpleName();
    private LoadMoreGridViewAdapter adapter;
    private int numColumns;
    private int pageSize_G;
    private long totalSize;
    private AdapterView.OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private int rowBGResId;
    /**
     * Tells setAdapter whether to replay openAutoCorrectCurrentPage or plain setPageSize once the
     * column count is known.
     */
    private boolean autoCorrectCurrentPage=false;

    public LoadMoreGridView(Context context) {
        super(context);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getPageSize() {
        // Returns the item count as given, not the row count handed to the parent.
        return pageSize_G;
    }

    /**
     * 设置每页大小
     * @param pageSize 单个条目的大小。将按列数折合为行
     */
    @Override
    public void setPageSize(int pageSize) {
        pageSize_G=pageSize;
        // Rounds up to whole rows: with 3 columns, 10 items become 10/3+1 = 4 rows, while 9 items
        // give exactly 3. With no columns known yet, only the item count is stored.
        if(numColumns>0) {
            if (pageSize % numColumns == 0) {
                super.setPageSize(pageSize_G / numColumns);
            } else {
                super.setPageSize(pageSize_G / numColumns + 1);
            }
        }
    }

    /**
     * 开启检测当前页
     * @param pageSize 单个条目的每页大小。将按列数折合为行
     */
    @Override
    public void openAutoCorrectCurrentPage(int pageSize) {
        pageSize_G=pageSize;
        autoCorrectCurrentPage=true;
        // Same row rounding as setPageSize, so a page of 5 items over 2 columns turns on
        // auto-correction with 3 rows.
        if(numColumns>0) {
            if (pageSize % numColumns == 0) {
                super.openAutoCorrectCurrentPage(pageSize_G / numColumns);
            } else {
                super.openAutoCorrectCurrentPage(pageSize_G / numColumns + 1);
            }
        }
    }

    /**
     * 关闭检测当前页
     */
    @Override
    public void closeAutoCorrectCurrentPage() {
        autoCorrectCurrentPage=false;
        super.closeAutoCorrectCurrentPage();
    }

    /**
     * 设置总条目数
     * @param totalSize 单个条目的总数。将按列数折合为行
     */
    @Override
    public void setTotalSize(long totalSize) {
        this.totalSize=totalSize;
        if(numColumns>0) {
            // Same ceiling for the total: 7 items over 2 columns make 4 rows.
            if (totalSize % numColumns == 0) {
                super.setTotalSize(totalSize / numColumns);
            } else {
                super.setTotalSize(totalSize / numColumns + 1);
            }
        }
    }

    public void setRowBGResId(int rowBGResId) {
        this.rowBGResId = rowBGResId;
        if(adapter!=null)
            adapter.setRowBGResId(rowBGResId);
    }

    public void setAdapter(LoadMoreGridViewAdapter adapter) {
        this.adapter = adapter;
        if(adapter!=null) {
            setAdapterListener();
            // The column count must be read before the size replays below, since they divide by
            // it; a stored total of 0 is not replayed.
            this.numColumns = adapter.getNumColumns();
            if(autoCorrectCurrentPage)
                openAutoCorrectCurrentPage(pageSize_G);
            else if (pageSize_G > 0)
                setPageSize(pageSize_G);
            if(totalSize!=0)
                setTotalSize(totalSize);
            if(rowBGResId!=0)
                adapter.setRowBGResId(this.rowBGResId);
        }
        // The parent receives the adapter even when it is null, clearing the view.
        super.setAdapter(adapter);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if(adapter==null){
            super.setAdapter(null);
        }else{
            // Any other adapter type makes the cast throw; the exception is logged and the view is
            // left with no adapter.
            try {
                setAdapter((LoadMoreGridViewAdapter) adapter);
            }catch (Exception e){
                Log.e(TAG,"adapter不适配，请确定adapter类型为 ListToGridAdapter");
                super.setAdapter(null);
            }
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
        // The listener is kept even without an adapter, so setAdapterListener can attach the relay
        // later.
        if(adapter!=null)
            adapter.setOnItemClickListener(listener2);
    }

    @Override
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        if(adapter!=null)
            adapter.setOnItemLongClickListener(listener3);
    }

    private LoadMoreGVOnItemClickListener listener2=new LoadMoreGVOnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if(onItemClickListener!=null)
                onItemClickListener.onItemClick(LoadMoreGridView.this,view,position,position);
        }
    };

    private LoadMoreGVOnItemLongClickListener listener3=new LoadMoreGVOnItemLongClickListener() {
        @Override
        public void onItemLongClick(View view, int position) {
            if(onItemLongClickListener!=null)
                onItemLongClickListener.onItemLongClick(LoadMoreGridView.this,view,position,position);
        }
    };

    /**
     * Attaches only the relays whose listener is already set; the others are attached later by the
     * listener setters.
     */
    private void setAdapterListener() {
        if(adapter!=null) {
            if (onItemClickListener != null)
                adapter.setOnItemClickListener(listener2);
            if (onItemLongClickListener != null)
                adapter.setOnItemLongClickListener(listener3);
        }
    }
}
