/*
 * Checks paged loading in the list view and the grid view. The listener built by pager records
 * which page each load asks for, then posts the next rows to the main looper, so they arrive later
 * as a server reply would. Idling the looper lets layout and loading repeat until the set total is
 * reached. The grid test also checks that items are grouped into rows, and that a click inside a
 * row reports the item's own position.
 */
package aym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import aym.util.json.JsonMap;
import aym.view.gridview.LoadMoreGridView;
import aym.view.gridview.LoadMoreGridViewAdapter;
import aym.view.listview.LoadMoreListView;
import aym.view.listview.SimpleAsyImgAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Answers each loadMore as a server would: the next page of rows, until the total is reached. */
	private LoadMoreListView.OnLoadMoreDataListener pager(final LoadMoreListView list, final List<Integer> asked,
			final Runnable addPage) {
		return new LoadMoreListView.OnLoadMoreDataListener() {
			@Override
			public void loadMore(View loadMoreView) {
				// getNextPage is read when the load starts, so asked lists the pages in the order
				// they were requested.
				asked.add(list.getNextPage());
				// Posting, rather than adding rows at once, lets loadMore return before the data
				// changes.
				handler.post(addPage);
			}

			@Override
			public void loadMoreFinish(View loadMoreView) {
			}
		};
	}

	@Test
	public void listLoadsItsNextPagesUntilTheTotal() {
		final LoadMoreListView list = new LoadMoreListView(activity);
		final List<JsonMap<String, Object>> data = new ArrayList<>();
		final SimpleAsyImgAdapter adapter = new SimpleAsyImgAdapter(activity, data, android.R.layout.simple_list_item_1,
				new String[] { "Name" }, new int[] { android.R.id.text1 }, 0);
		final List<Integer> asked = new ArrayList<>();
		list.setAutoLoadMore(true);
		// Two rows a page: the two rows added before layout make page 1, so the first request is
		// for page 2.
		list.openAutoCorrectCurrentPage(2);
		list.setTotalSize(5);
		list.setOnLoadMoreDataListener(pager(list, asked, () -> {
			int start = data.size();
			// Each call adds up to two rows and stops at five: from 2 rows it adds rows 2 and 3,
			// and from 4 rows it adds only row 4.
			for (int i = start; i < Math.min(start + 2, 5); i++) {
				data.add(row("order " + i));
			}
			adapter.notifyDataSetChanged();
		}));
		data.add(row("order 0"));
		data.add(row("order 1"));
		activity.setContentView(list);
		list.setAdapter(adapter);
		// Idling runs layout, the automatic load and each posted page in turn, until no further
		// page is asked for.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(5, data.size());
		assertEquals(List.of(2, 3), asked);
		// Five rows at two a page end on page 3, and no fourth request is made.
		assertEquals(3, list.getCurrentPage());
		// Child 4 is the fifth row, so all rows are laid out together.
		assertEquals("order 4", ((TextView) list.getChildAt(4).findViewById(android.R.id.text1)).getText().toString());
		// the footer is gone once the total is reached
		assertEquals(View.GONE, list.getChildAt(5).getVisibility());
	}

	@Test
	public void gridLoadsItsNextPageAndReportsItemClicks() {
		final LoadMoreGridView grid = new LoadMoreGridView(activity);
		final List<String> items = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			items.add("item " + i);
		}
		// Three columns: the adapter counts items, and the grid groups them into rows.
		final LoadMoreGridViewAdapter adapter = new LoadMoreGridViewAdapter(activity, 3) {
			@Override
			public int getItemCount() {
				return items.size();
			}

			@Override
			public View getItemView(int position, ViewGroup parent) {
				TextView text = new TextView(activity);
				text.setText(items.get(position));
				return text;
			}
		};
		final List<Integer> asked = new ArrayList<>();
		final List<Integer> clicked = new ArrayList<>();
		grid.setAutoLoadMore(true);
		grid.openAutoCorrectCurrentPage(6);
		grid.setTotalSize(8);
		// The grid can be passed to pager, whose parameter is a LoadMoreListView, so
		// LoadMoreGridView is a LoadMoreListView.
		grid.setOnLoadMoreDataListener(pager(grid, asked, () -> {
			items.add("item 6");
			items.add("item 7");
			adapter.notifyDataSetChanged();
		}));
		grid.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		activity.setContentView(grid);
		grid.setAdapter(adapter);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(2), asked);
		// six items a page in three columns is two rows a page, so eight items are on page 2
		assertEquals(2, grid.getCurrentPage());
		assertEquals(8, items.size());
		// getCount counts rows, and eight items in three columns make three rows.
		assertEquals(3, adapter.getCount());
		// Child 2 is the third row, which holds items 6 and 7.
		LinearLayout lastRow = (LinearLayout) grid.getChildAt(2);
		lastRow.getChildAt(1).performClick();
		// The click in row 2, column 1 is reported as item 2 * 3 + 1 = 7, not as a row position.
		assertEquals(List.of(7), clicked);
	}

	private static JsonMap<String, Object> row(String name) {
		JsonMap<String, Object> map = new JsonMap<>();
		map.put("Name", name);
		return map;
	}
}
