/*
 * Checks the category list's paging, the autocomplete search screen and the video search screen.
 * Paging is triggered by scrolling to the end with touch moves, or by laying out a grid.
 * Host.network is switched off for a first attempt that must hide its progress view and add
 * nothing. It is switched back on in a finally block for the retry, which must bring the remaining
 * rows. childCount builds a condition for Host.until that treats a missing view as not yet loaded.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.selbemex.Host;
import org.selbemex.net.httpData;

/** The category list and the two search screens. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private static Callable<Boolean> childCount(final android.app.Activity a, final int id, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup v = (ViewGroup) a.findViewById(id);
				// The check uses at least n rather than exactly n, and callers assert the exact
				// count afterwards.
				return v != null && v.getChildCount() >= n;
			}
		};
	}

	@Test
	public void categoryListPagesOnScroll() throws Exception {
		Intent intent = new Intent().putExtra("name_key", "广场舞");
		level2Activity level2 = Robolectric.buildActivity(level2Activity.class, intent).setup().get();
		assertTrue(Host.until(childCount(level2, R.id.resultBody, 20)));
		ViewGroup list = (ViewGroup) level2.findViewById(R.id.resultBody);
		// The first page holds exactly 20 rows.
		assertEquals(20, list.getChildCount());
		final ScrollView scroll = (ScrollView) level2.findViewById(R.id.videoPreSroll);
		final ViewGroup first = list;
		// The wait lasts until the list is taller than the ScrollView, so that scrolling to the
		// end actually moves it.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return first.getHeight() > scroll.getHeight();
			}
		}));
		final View progress = level2.findViewById(R.id.progressBar);
		boolean stopped;
		// The network is off while the next page is asked for. The finally block turns it back on
		// even if an assertion fails inside.
		Host.network(false);
		try {
			// scrollTo clamps the huge offset to the bottom. Two ACTION_MOVE events follow so the
			// screen's touch handling sees the list at its end.
			scroll.scrollTo(0, 1000000);
			for (int i = 0; i < 2; i++) {
				scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
			}
			// The progress view shows at once and must turn GONE after the failure.
			assertEquals(View.VISIBLE, progress.getVisibility());
			stopped = Host.until(new Callable<Boolean>() {
				public Boolean call() {
					return progress.getVisibility() == View.GONE;
				}
			});
		} finally {
			Host.network(true);
		}
		assertTrue(stopped);
		// The failed page must add no rows.
		assertEquals(20, list.getChildCount());
		scroll.scrollTo(0, 1000000);
		for (int i = 0; i < 2; i++) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
		}
		// The total comes from the search service with the same type, id 1362 and page size 20. It
		// must lie between 21 and 40, so a single further page completes the list; a total of 27,
		// for example, means 7 new rows.
		final int total = httpData.getSearchInfo("type", "1362", 20, 1, "").getJSONObject("body").getInt("totalCount");
		assertTrue(total > 20 && total <= 40);
		assertTrue(Host.until(childCount(level2, R.id.resultBody, total)));
		assertEquals(total, list.getChildCount());
	}

	@Test
	public void aFailedNextPageOfVideoSearchIsAskedForAgain() throws Exception {
		// Not made visible, so the grid is laid out, and so scrolled to its end, only by the test.
		SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).create().start().postCreate(null).resume().get();
		((TextView) search.findViewById(R.id.searchText)).setText("广场舞");
		search.findViewById(R.id.goSearchBtn).performClick();
		final GridView grid = (GridView) search.findViewById(R.id.gridvideo);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		}));
		final View more = search.findViewById(R.id.more);
		boolean stopped;
		Host.network(false);
		try {
			// Laying the grid out at 3000 is what brings it to its end, and that makes the more
			// view appear.
			Host.layout(grid, 3000);
			assertEquals(View.VISIBLE, more.getVisibility());
			stopped = Host.until(new Callable<Boolean>() {
				public Boolean call() {
					return more.getVisibility() == View.GONE;
				}
			});
		} finally {
			Host.network(true);
		}
		assertTrue(stopped);
		// requestLayout makes the next Host.layout run a full layout again, so the end is reached
		// a second time and the page is asked for anew.
		grid.requestLayout();
		Host.layout(grid, 3000);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() >= 24;
			}
		}));
	}

	@Test
	public void searchCompletesAndOpensThePlayer() throws Exception {
		final searchActivity search = Robolectric.buildActivity(searchActivity.class).setup().get();
		final AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(R.id.searchText);
		// A partial word must bring suggestions, and the first one must contain the full title.
		field.setText("小苹");
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return field.getAdapter() != null;
			}
		}));
		assertTrue(((String) field.getAdapter().getItem(0)).contains("小苹果"));
		field.setText("荷塘月色");
		search.findViewById(R.id.goSearchBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				ViewGroup list = (ViewGroup) search.findViewById(R.id.resultBody);
				// Exactly one result row must appear, and its title must match.
				return list != null && list.getChildCount() == 1
						&& "荷塘月色 广场舞".equals(((TextView) list.getChildAt(0).findViewById(R.id.videotitle)).getText().toString());
			}
		}));
		((ViewGroup) search.findViewById(R.id.resultBody)).getChildAt(0).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(playerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("v1003", next.getStringExtra("vid_key"));
	}

	@Test
	public void videoSearchKeepsHistoryAndShowsTheEmptyState() throws Exception {
		final SearchVideoActivity search = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
		// The hot-search grid must hold 6 entries before any search is made.
		final GridView hot = (GridView) search.findViewById(R.id.hotg);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return hot.getAdapter() != null && hot.getAdapter().getCount() == 6;
			}
		}));
		((TextView) search.findViewById(R.id.searchText)).setText("套马杆");
		search.findViewById(R.id.goSearchBtn).performClick();
		final GridView grid = (GridView) search.findViewById(R.id.gridvideo);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		}));
		// This query must match exactly one video.
		assertEquals(1, grid.getAdapter().getCount());
		((TextView) search.findViewById(R.id.searchText)).setText("没有的舞");
		search.findViewById(R.id.goSearchBtn).performClick();
		final TextView empty = (TextView) search.findViewById(R.id.notext);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return empty.isShown();
			}
		}));
		// The empty-state text must include the query itself.
		assertEquals("暂时无关于没有的舞的视频", empty.getText().toString());
		// A fresh screen must show history holding only the query that found results. The query
		// with no results is left out of it.
		SearchVideoActivity again = Robolectric.buildActivity(SearchVideoActivity.class).setup().get();
		ListAdapter history = ((GridView) again.findViewById(R.id.hisg)).getAdapter();
		assertEquals(1, history.getCount());
		assertTrue(history.getItem(0).toString().contains("套马杆"));
		assertEquals(View.VISIBLE, again.findViewById(R.id.his).getVisibility());
	}
}
