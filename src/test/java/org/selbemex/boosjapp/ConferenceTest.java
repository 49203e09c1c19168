/*
 * Covers the conference screens end to end on top of Host. playerPartyActivity is opened from a
 * home tile or directly by pid_key, and the tests check its member paging and player. They also
 * cover signing up through Video_shenheActivity, adding one's own videos, and
 * SeleFabuhuiActivity's search. Several tests switch the network off around one step, always
 * restoring it in a finally block, to check that a failed request leaves the screen ready to try
 * again.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.selbemex.Host;
import org.selbemex.net.httpData;
import org.selbemex.view.videoPreView;

/** Conferences: the conference page, sign-up, adding my videos, and the conference search. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceTest {

	/**
	 * Members sit in a table of rows, so the count adds up the cells of every row.
	 */
	private static int members(playerPartyActivity party) {
		TableLayout table = (TableLayout) party.findViewById(R.id.memberList);
		int n = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			n += ((TableRow) table.getChildAt(i)).getChildCount();
		}
		return n;
	}

	/**
	 * Waits until the name and at least one member show. The wait's result is not checked, so a
	 * timeout surfaces in the assertions that follow.
	 */
	private playerPartyActivity open(String pid) throws Exception {
		final playerPartyActivity party = Host.open(playerPartyActivity.class, new Intent().putExtra("pid_key", pid));
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				TextView name = (TextView) party.findViewById(R.id.partyname);
				return name != null && party.findViewById(R.id.memberList) != null && name.getText().length() > 0
						&& members(party) > 0;
			}
		});
		return party;
	}

	@Test
	public void aConferenceFromTheHomePageShowsItsInfoAndMembersPageByPage() throws Exception {
		MainActivity main = Host.start();
		ViewGroup sections = (ViewGroup) main.findViewById(R.id.level2);
		// The third row of the first section's tile table holds a tile of type 1, which leads to
		// conference c1.
		ViewGroup row = (ViewGroup) ((ViewGroup) sections.getChildAt(0).findViewById(R.id.listTab)).getChildAt(2);
		videoPreView tile = (videoPreView) row.getChildAt(0);
		assertEquals(1, tile.getType());
		tile.performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("c1", next.getStringExtra("pid_key"));
		final playerPartyActivity party = open("c1");
		assertEquals("2015 全国广场舞大赛发布会", ((TextView) party.findViewById(R.id.partyname)).getText());
		assertEquals("24", ((TextView) party.findViewById(R.id.memberCount)).getText());
		// 24 members in all, with 20 on the first page.
		assertEquals(20, members(party));
		Host.network(false);
		boolean again;
		try {
			// With the network off, the more button's request fails, and the button must become
			// visible again for another try.
			party.findViewById(R.id.moreBtn).performClick();
			again = Host.until(new Callable<Boolean>() {
				public Boolean call() {
					return party.findViewById(R.id.moreBtn).getVisibility() == View.VISIBLE;
				}
			});
		} finally {
			Host.network(true);
		}
		assertTrue(again);
		party.findViewById(R.id.moreBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return members(party) == 24;
			}
		}));
		// Once all 24 are listed the button is INVISIBLE, which keeps its space in the layout.
		assertEquals(View.INVISIBLE, party.findViewById(R.id.moreBtn).getVisibility());
	}

	@Test
	public void theControlsAreOnScreenInBothOrientationsAndBackCloses() throws Exception {
		Host.device();
		open("c1");
		Host.checkPlayerControls();
	}

	@Test
	public void playingKeepsTheScreenOnAndTheResumePointIsForTheOpenedVideoOnly() throws Exception {
		Host.start();
		final playerPartyActivity party = Host.open(playerPartyActivity.class,
				new Intent().putExtra("pid_key", "c1").putExtra("v_pre", "50"));
		// v_pre 50 is checked through the position: with Host.device's 60000 ms videos, a position
		// of at least 30000 ms means play resumed from the middle.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return position(party) >= 30000 && ((ViewGroup) party.findViewById(R.id.videoList)).getChildCount() > 1;
			}
		}));
		// While playing, the window keeps the screen on.
		assertTrue((party.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNull(Settings.System.getString(party.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED));
		// Remembers the first data source so the wait below can tell when another video has been
		// handed to the player.
		final DataSource first = Host.played;
		((ViewGroup) party.findViewById(R.id.videoList)).getChildAt(1).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return Host.played != first && position(party) >= 0;
			}
		}));
		// The second video starts before 30000 ms, so the resume point applied only to the video
		// the screen opened with.
		assertTrue(position(party) < 30000);
	}

	private static int position(playerPartyActivity party) {
		// Reads the private mPlayer field by reflection; -1 means there is no player or it is not
		// playing.
		MediaPlayer mp = ReflectionHelpers.getField(party, "mPlayer");
		return mp != null && mp.isPlaying() ? mp.getCurrentPosition() : -1;
	}

	@Test
	public void signUpWhenLoggedInAndTheRefusalOfAnEndedConference() throws Exception {
		Host.device();
		Host.login("demo", "123456");
		Host.network(false);
		try {
			// Tapped before its details load, with the network off, join starts nothing.
			playerPartyActivity early = Host.open(playerPartyActivity.class, new Intent().putExtra("pid_key", "c1"));
			early.findViewById(R.id.joinBtn).performClick();
			assertNull(shadowOf(early).getNextStartedActivity());
		} finally {
			Host.network(true);
		}
		playerPartyActivity party = open("c1");
		assertEquals("报名", ((TextView) party.findViewById(R.id.bmt)).getText());
		party.findViewById(R.id.joinBtn).performClick();
		final playerPartyActivity page = party;
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				// peek waits without taking the intent, which the next line then takes and checks.
				return shadowOf(page).peekNextStartedActivity() != null;
			}
		}));
		Intent next = shadowOf(party).getNextStartedActivity();
		assertEquals(Video_shenheActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("c1", next.getStringExtra("fid"));
		playerPartyActivity ended = open("c2");
		// c2 has ended, so join only shows a toast.
		ended.findViewById(R.id.joinBtn).performClick();
		assertEquals("对不起，该发布会已经结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myVideosAreAddedToAConference() throws Exception {
		Host.device();
		Host.login("runner", "qwerty");
		final Video_shenheActivity add = Robolectric.buildActivity(Video_shenheActivity.class,
				new Intent().putExtra("fid", "c1")).setup().get();
		final ListView list = (ListView) add.findViewById(R.id.videos);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		Host.layout(list);
		// The first listed video is already in c1, so it shows 已添加 and has no checkbox.
		assertEquals("荷塘月色 广场舞", ((org.selbemex.bean.Videoinfo) list.getAdapter().getItem(0)).getVideoName());
		TextView added = (TextView) list.getChildAt(0).findViewById(R.id.addsate);
		assertEquals(View.VISIBLE, added.getVisibility());
		assertEquals("已添加", added.getText());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cbCheckBox).getVisibility());
		((CheckBox) list.getChildAt(1).findViewById(R.id.cbCheckBox)).performClick();
		// The second video is ticked and the dialog confirmed. The test then polls the backend
		// until that video is the last of c1's first 20 related videos.
		add.findViewById(R.id.add).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONArray videos = httpData.partyRelated("c1", "", 1, 20).getJSONObject("body").getJSONArray("records");
				return "火火的姑娘 广场舞".equals(videos.getJSONObject(videos.length() - 1).getString("title"));
			}
		}));
		assertTrue(add.isFinishing());
	}

	@Test
	public void aFailedNextPageOfMyVideosIsAskedForAgain() throws Exception {
		Host.login("runner", "qwerty");
		// Not made visible, so the list is laid out, and so scrolled to its end, only by the test.
		final Video_shenheActivity add = Robolectric.buildActivity(Video_shenheActivity.class,
				new Intent().putExtra("fid", "c2")).create().start().postCreate(null).resume().get();
		final ListView list = (ListView) add.findViewById(R.id.videos);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}));
		// A 3000 px tall list reaches its end. After one failed request with the network off, the
		// retried page must bring the list to 12 rows.
		Host.nextPageAfterADrop(list, 3000, 12, null);
	}

	@Test
	public void theConferenceSearchWithAKeywordAndWithNone() throws Exception {
		Host.device();
		final SeleFabuhuiActivity all = Robolectric.buildActivity(SeleFabuhuiActivity.class,
				new Intent().putExtra("stext", "")).setup().get();
		final ListView list = (ListView) all.findViewById(R.id.fbhlist);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}));
		// An empty keyword lists all three conferences; 街舞 narrows the list to one.
		assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
		((TextView) all.findViewById(R.id.searchText)).setText("街舞");
		all.findViewById(R.id.goSearchBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == 1;
			}
		}));
		assertEquals("街舞交流会发布会", ((org.selbemex.bean.Videoinfo) list.getAdapter().getItem(0)).getVideoName());
	}
}
