/*
 * Exercises the live player as it is reached from the main screen. openLive waits for the home
 * page's live_name view and clicks liveBtnSpace. It then checks that the started intent targets
 * playerLiveActivity, opens it through Host.open, and waits for preImage to turn invisible. Every
 * test goes through openLive. Tests that need a user call Host.login before it, so the live screen
 * is created with that login already in place.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.selbemex.Host;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Videoinfo;

/** Live programs: the home page's live button into the live player, its chat, sign-in and info. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	private playerLiveActivity openLive() throws Exception {
		final MainActivity main = Host.start();
		// The live button is clicked only after live_name exists. This wait's result is not
		// asserted, so a timeout goes on to the click and fails there.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.live_name) != null;
			}
		});
		main.findViewById(R.id.liveBtnSpace).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(playerLiveActivity.class.getName(), next.getComponent().getClassName());
		final playerLiveActivity live = Host.open(playerLiveActivity.class, next);
		// preImage turning INVISIBLE marks the start of playback. This wait is not asserted
		// either, and the first test checks the state itself.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return live.findViewById(R.id.preImage).getVisibility() == View.INVISIBLE;
			}
		});
		return live;
	}

	@Test
	public void theLiveButtonOpensThePlayingProgram() throws Exception {
		playerLiveActivity live = openLive();
		assertEquals("广场舞直播：周末大联欢", ((TextView) live.findViewById(R.id.nameText)).getText());
		assertEquals(View.INVISIBLE, live.findViewById(R.id.preImage).getVisibility());
		assertEquals(View.VISIBLE, live.findViewById(R.id.stopBtnSmall).getVisibility());
	}

	@Test
	public void theControlsAreOnScreenInBothOrientationsAndBackCloses() throws Exception {
		openLive();
		Host.checkPlayerControls();
	}

	@Test
	public void aChatCommentIsPostedAndListed() throws Exception {
		Host.login("runner", "qwerty");
		final playerLiveActivity live = openLive();
		// System.nanoTime makes the text unique, so a comment left by an earlier run at the top of
		// the list cannot pass the check.
		String text = "直播真热闹" + System.nanoTime();
		((EditText) live.findViewById(R.id.ping)).setText(text);
		live.findViewById(R.id.pingbtn).performClick();
		final ListView list = (ListView) live.findViewById(R.id.pingluns);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		}));
		// Item 0 must be the comment just posted, so the newest comment comes first.
		assertEquals(text, ((Videoinfo) list.getAdapter().getItem(0)).getContent());
	}

	@Test
	public void aFailedNextPageOfTheChatIsAskedForAgain() throws Exception {
		String head = Host.login("runner", "qwerty").getHead();
		// Six comments are posted to 6000 and s1 beforehand, so the chat has more entries than a
		// single page.
		for (int i = 0; i < 6; i++) {
			UserService.commentVideo(6000, "s1", "加油" + i, head);
		}
		// all counts every stored comment by asking for page 1 with a page size of 100.
		int all = UserService.videoComments(6000, "1", "100", "s1", null).getRecords().size();
		playerLiveActivity live = openLive();
		final ListView list = (ListView) live.findViewById(R.id.pingluns);
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		}));
		// The expected count is all capped at 10: with 16 stored comments it is 10, and with 7 it
		// is 7.
		Host.nextPageAfterADrop(list, 3000, Math.min(all, 10), null);
	}

	@Test
	public void liveSignInShowsTheStandInsAnswer() throws Exception {
		Host.login("demo", "123456");
		playerLiveActivity live = openLive();
		live.findViewById(R.id.toSignBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "签到成功".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		// A second sign-in by the same user must get the other toast, so the first click changed
		// state on the server side.
		live.findViewById(R.id.toSignBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	@Test
	public void theInfoPageListsTheNames() throws Exception {
		playerLiveActivity live = openLive();
		assertEquals("1.舞者小王\n2.莉莉舞队\n3.张老师\n", ((TextView) live.findViewById(R.id.listT)).getText().toString());
		assertEquals("2015-06-06 19:30", ((TextView) live.findViewById(R.id.vTime)).getText().toString());
	}
}
