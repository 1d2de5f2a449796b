/*
 * Reports rows rather than items to the list and builds each row fresh as a horizontal
 * LinearLayout, ignoring convertView. Every getView call therefore asks the subclass for new item
 * views. Positions past the last item are filled with empty views so the last row keeps equal
 * column widths.
 */
package aym.view.gridview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 把条目按列数折合成行的 adapter，供 LoadMoreGridView 使用。子类给出条目数与单个条目的 view，
 * 每行由 numColumns 个等宽的格子组成，格子的点击与长按以条目的位置回调
 */
public abstract class LoadMoreGridViewAdapter extends BaseAdapter {
	private final Context context;
	private final int numColumns;
	private int rowBGResId;
	private LoadMoreGVOnItemClickListener onItemClickListener;
	private LoadMoreGVOnItemLongClickListener onItemLongClickListener;

	public LoadMoreGridViewAdapter(Context context, int numColumns) {
		this.context = context;
		this.numColumns = numColumns;
	}

	/** 条目总数 */
	public abstract int getItemCount();

	/** 第 position 个条目的 view */
	public abstract View getItemView(int position, ViewGroup parent);

	public int getNumColumns() {
		return numColumns;
	}

	public void setRowBGResId(int rowBGResId) {
		this.rowBGResId = rowBGResId;
	}

	public void setOnItemClickListener(LoadMoreGVOnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnItemLongClickListener(LoadMoreGVOnItemLongClickListener listener) {
		this.onItemLongClickListener = listener;
	}

	@Override
	public int getCount() {
		// Rounds up: 7 items in 3 columns give 3 rows. numColumns must be at least 1.
		return (getItemCount() + numColumns - 1) / numColumns;
	}

	@Override
	public Object getItem(int row) {
		return row;
	}

	@Override
	public long getItemId(int row) {
		return row;
	}

	@Override
	public View getView(int row, View convertView, ViewGroup parent) {
		LinearLayout rowView = new LinearLayout(context);
		rowView.setOrientation(LinearLayout.HORIZONTAL);
		if (rowBGResId != 0) {
			rowView.setBackgroundResource(rowBGResId);
		}
		for (int column = 0; column < numColumns; column++) {
			// Row 2 of that example covers positions 6, 7 and 8, of which only 6 is a real item.
			final int position = row * numColumns + column;
			// Zero width with weight 1 gives every cell an equal share of the row.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			if (position >= getItemCount()) {
				rowView.addView(new View(context), lp);
				continue;
			}
			final View item = getItemView(position, rowView);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are read at click time, so setting one later also affects rows
					// already shown.
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(v, position);
				}
			});
			item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Without a listener the long press is left unconsumed for other handlers.
					if (onItemLongClickListener == null)
						return false;
					onItemLongClickListener.onItemLongClick(v, position);
					return true;
				}
			});
			rowView.addView(item, lp);
		}
		return rowView;
	}
}
