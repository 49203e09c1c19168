/*
 * Drives playerActivity with the same intent the app uses, where vid_key names the video. open
 * waits until the total time reads 01:00 and the related-videos body has rows, so tests start with
 * the detail loaded and the player prepared. Tests that need a user call Host.login before
 * opening. Side effects are also confirmed off the screen: likes and collects through
 * UserService.getvideostate, and downloads through the downList table opened with sqlHelper.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.selbemex.Host;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.bean.Videoinfo;
import org.selbemex.math.sqlHelper;

/** The video player, opened as the app opens it, with its comments, like, collect and download. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private playerActivity open(String vid) throws Exception {
		Host.start();
		final playerActivity player = Robolectric.buildActivity(playerActivity.class,
				new Intent().putExtra("vid_key", vid)).setup().get();
		// This wait is not asserted, so a player that never loads fails at the test's first check
		// instead.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) player.findViewById(R.id.totleTimeTv)).getText().toString().equals("01:00")
						&& ((ViewGroup) player.findViewById(R.id.resultBody)).getChildCount() > 0;
			}
		});
		return player;
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, so icon state can be
	 * compared with R.drawable ids.
	 */
	private static int icon(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void loadsTheDetailAndRelatedVideosAndPlays() throws Exception {
		playerActivity player = open("v1003");
		assertEquals("荷塘月色 广场舞", ((TextView) player.findViewById(R.id.vTitle)).getText());
		assertEquals("01:00", ((TextView) player.findViewById(R.id.totleTimeTv)).getText());
		assertEquals(View.VISIBLE, player.findViewById(R.id.stopBtnSmall).getVisibility());
		assertEquals(View.INVISIBLE, player.findViewById(R.id.preImage).getVisibility());
		ViewGroup related = (ViewGroup) player.findViewById(R.id.resultBody);
		// Exactly 15 related videos must be listed. Clicking one must open another playerActivity.
		assertEquals(15, related.getChildCount());
		related.getChildAt(0).performClick();
		Intent next = shadowOf(player).getNextStartedActivity();
		assertEquals(playerActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void theControlsAreOnScreenInBothOrientationsAndBackCloses() throws Exception {
		Host.device();
		Host.open(playerActivity.class, new Intent().putExtra("vid_key", "v1004"));
		Host.checkPlayerControls();
	}

	@Test
	public void aPostedCommentShowsInTheList() throws Exception {
		Host.login("lily@example.com", "654321");
		final playerActivity player = open("v1006");
		// System.nanoTime makes the text unique, so an older comment cannot satisfy the check on
		// item 0.
		String text = "跟着学了三遍" + System.nanoTime();
		((EditText) player.findViewById(R.id.ping)).setText(text);
		player.findViewById(R.id.pingbtn).performClick();
		final ListView list = (ListView) player.findViewById(R.id.pingluns);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		assertEquals(text, ((Videoinfo) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aNextPageOfCommentsThatFailsIsAskedForAgain() throws Exception {
		String head = Host.login("lily@example.com", "654321").getHead();
		// Six comments are added to v1010 beforehand, which is the total of 6 the paging check
		// expects.
		for (int i = 0; i < 6; i++) {
			UserService.commentVideo(1000, "v1010", "第" + i + "条", head);
		}
		// Not made visible, so the list is laid out, and so scrolled to its end, only here.
		final playerActivity player = Robolectric.buildActivity(playerActivity.class,
				new Intent().putExtra("vid_key", "v1010")).create().start().postCreate(null).resume().get();
		final ListView list = (ListView) player.findViewById(R.id.pingluns);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}));
		// The list's own layout-params height is passed, so it is laid out at the height its
		// layout gives it.
		Host.nextPageAfterADrop(list, list.getLayoutParams().height, 6, null);
	}

	@Test
	public void likeAndCollectChangeTheStandInAndTheIcons() throws Exception {
		Userinfo user = Host.login("teacher", "abcdef");
		final playerActivity player = open("v1007");
		final TextView count = (TextView) player.findViewById(R.id.zant);
		// The like count is read before any click, because a like must raise it by exactly one.
		final int before = Integer.parseInt(count.getText().toString());
		player.findViewById(R.id.collectBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// The collect icon is polled until it shows collect_after, since the change
				// arrives after the click returns.
				return icon(player.findViewById(R.id.collectOnVBtn)) == R.drawable.collect_after;
			}
		}));
		player.findViewById(R.id.zanBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return icon(player.findViewById(R.id.zanBtn)) == R.drawable.bfy_zan_over;
			}
		}));
		assertEquals(before + 1, Integer.parseInt(count.getText().toString()));
		// The server must record both the like and the collect for this user.
		Videoinfo state = UserService.getvideostate("v1007", user.getHead());
		assertTrue(state.getDigg());
		assertTrue(state.getIsstore());
	}

	@Test
	public void aDownloadFromThePlayerEntersTheDownloadTable() throws Exception {
		playerActivity player = open("v1008");
		player.findViewById(R.id.downloadBtn).performClick();
		// The table is queried straight after the click with no wait, so the row must already be
		// written when performClick returns.
		Cursor c = new sqlHelper(player).getReadableDatabase().query("downList",
				new String[] { "vname", "uname" }, "vid=?", new String[] { "v1008" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("free style 恰恰 广场舞", c.getString(0));
		c.close();
	}

	@Test
	public void loggedOutCollectAsksForTheLogin() throws Exception {
		playerActivity player = open("v1009");
		player.findViewById(R.id.collectBtn).performClick();
		// When logged out, collect opens an AlertDialog with this message instead of collecting.
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("此功能需要登录，您还未登录！", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button starts LoginActivity, and idling the looper lets that
		// click's work run first.
		ShadowLooper.idleMainLooper();
		assertEquals(LoginActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}
}
