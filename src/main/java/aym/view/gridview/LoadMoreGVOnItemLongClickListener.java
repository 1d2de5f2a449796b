/*
 * Receives the item index rather than the list row index.
 */
package aym.view.gridview;

import android.view.View;

/** LoadMoreGridViewAdapter 中单个条目的长按 */
public interface LoadMoreGVOnItemLongClickListener {
	void onItemLongClick(View view, int position);
}
