/*
 * position is the item index, row × columns + column, not the row.
 */
package aym.view.gridview;

import android.view.View;

/** LoadMoreGridViewAdapter 中单个条目的点击 */
public interface LoadMoreGVOnItemClickListener {
	void onItemClick(View view, int position);
}
