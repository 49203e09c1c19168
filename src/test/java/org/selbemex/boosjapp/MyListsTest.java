/*
 * Covers the user's watch records, collections and own videos, each shown in a ListView with id
 * videos. Data is put in place by UserService calls or by playing videos. loaded waits for the
 * adapter to hold at least one item and lays the list out so that getChildAt returns rows.
 * Deleting goes through the bianji button, then each row's cbCheckBox, then the delete button.
 * Server state is read back through UserService with the logged-in user's head.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.selbemex.Host;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.bean.VideosLooked;

/** Watch records, collections and my videos, from the user page. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	/**
	 * The screen's list must get an adapter with at least one item, or the test fails here.
	 */
	private static ListView loaded(final android.app.Activity screen) throws Exception {
		final ListView list = (ListView) screen.findViewById(R.id.videos);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		// A ListView creates row views only while it is laid out, so this must happen before any
		// getChildAt.
		Host.layout(list);
		return list;
	}

	/**
	 * Playing a video until its 01:00 total shows and then pausing the activity is how these tests
	 * produce a watch record. The pause comes after the player has prepared its media.
	 */
	private static void watch(String vid) throws Exception {
		ActivityController<playerActivity> c = Robolectric.buildActivity(playerActivity.class,
				new Intent().putExtra("vid_key", vid)).setup();
		final TextView total = (TextView) c.get().findViewById(R.id.totleTimeTv);
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return total.getText().toString().equals("01:00");
			}
		});
		c.pause();
	}

	@Test
	public void watchedVideosAreListedAndDeleted() throws Exception {
		Host.start();
		final Userinfo user = Host.login("dancer05", "dance05");
		watch("v1020");
		watch("v1021");
		watch("v1022");
		// The record count is polled until it is exactly 3, one for each video watched.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				VideosLooked records = UserService.vedioeds("1", "10", user.getHead());
				return records != null && records.getRecords().size() == 3;
			}
		}));
		final VideoActivity records = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list = loaded(records);
		assertEquals("中国范 广场舞", ((Videoinfo) list.getAdapter().getItem(0)).getVideoName());
		// addlookedvideo must return true for a video that is already in the records.
		assertTrue(UserService.addlookedvideo("v1020", user.getHead(), "50"));
		records.findViewById(R.id.bianji).performClick();
		records.findViewById(R.id.delete).performClick();
		// Clicking delete with nothing ticked only shows this toast.
		assertEquals("对不起，你没有任何要删除的视频", ShadowToast.getTextOfLatestToast());
		// The list is laid out again after entering edit mode, so the rows read next are current.
		Host.layout(list);
		((CheckBox) list.getChildAt(0).findViewById(R.id.cbCheckBox)).performClick();
		((CheckBox) list.getChildAt(2).findViewById(R.id.cbCheckBox)).performClick();
		records.findViewById(R.id.delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The adapter shrinks to 1 at once after the confirmation, and the server is polled
		// separately.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				VideosLooked left = UserService.vedioeds("1", "10", user.getHead());
				return left.getRecords().size() == 1 && left.getRecords().get(0).getVideoName().startsWith("奔跑");
			}
		}));
	}

	@Test
	public void aFailedNextPageOfRecordsIsAskedForAgainAndItsLoadingRowOpensNothing() throws Exception {
		Userinfo user = Host.login("dancer12", "dance12");
		// Eleven records are added, v1011 through v1021, matching the total of 11 passed to
		// Host.nextPageAfterADrop below.
		for (int i = 11; i <= 21; i++) {
			UserService.addlookedvideo("v10" + i, user.getHead(), "50");
		}
		// Not made visible, so the list is laid out, and so scrolled to its end, only by the test.
		final VideoActivity records = Robolectric.buildActivity(VideoActivity.class).create().start().postCreate(null).resume().get();
		final ListView list = (ListView) records.findViewById(R.id.videos);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}));
		Host.nextPageAfterADrop(list, 3000, 11, new Runnable() {
			public void run() {
				// The last position is the loading row. Clicking it must not start an activity.
				list.performItemClick(null, list.getCount() - 1, 0);
				assertNull(shadowOf(records).getNextStartedActivity());
			}
		});
	}

	@Test
	public void aCollectedVideoIsListedAndDeleted() throws Exception {
		final Userinfo user = Host.login("dancer06", "dance06");
		UserService.collect("v1030", user.getHead());
		final MycollectActivity collect = Robolectric.buildActivity(MycollectActivity.class).setup().get();
		ListView list = loaded(collect);
		assertEquals("徒步登山", ((Videoinfo) list.getAdapter().getItem(0)).getVideoName());
		// Clicking the collected video must start the player with its vid_key.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("v1030", shadowOf(collect).getNextStartedActivity().getStringExtra("vid_key"));
		collect.findViewById(R.id.bianji).performClick();
		Host.layout(list);
		((CheckBox) list.getChildAt(0).findViewById(R.id.cbCheckBox)).performClick();
		collect.findViewById(R.id.delete).performClick();
		// After the only collected video is deleted, the nulldata view must show and the server's
		// total count must read "0".
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return collect.findViewById(R.id.nulldata).isShown();
			}
		}));
		assertEquals("0", UserService.mycollect("1", "10", user.getHead()).getTotalCount());
	}

	@Test
	public void myVideosAreListed() throws Exception {
		Host.login("runner", "qwerty");
		MyVideoActivity mine = Robolectric.buildActivity(MyVideoActivity.class).setup().get();
		ListView list = loaded(mine);
		// The first page must hold exactly 10 videos.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("荷塘月色 广场舞", ((Videoinfo) list.getAdapter().getItem(0)).getVideoName());
	}

	@Test
	public void eachListAsksForLoginWhenLoggedOut() throws Exception {
		MainActivity main = Host.start();
		main.findViewById(R.id.userBtn).performClick();
		// userBtn switches to the user page. The looper is idled so the switch completes before
		// that page's buttons are clicked.
		ShadowLooper.idleMainLooper();
		// Each entry must show the login toast and start LoginActivity. getNextStartedActivity
		// consumes the intent it returns, so each pass checks only its own click.
		for (int id : new int[] { R.id.jilu_user, R.id.collect, R.id.myvideo }) {
			main.findViewById(id).performClick();
			assertEquals("此功能需要登录，您还未登录！", ShadowToast.getTextOfLatestToast());
			assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
