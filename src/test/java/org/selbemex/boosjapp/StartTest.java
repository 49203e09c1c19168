/*
 * Robolectric tests of the app's launch and home screens. The splash shows the first-run guide,
 * or, once the cameBefore setting is stored, goes on to MainActivity by itself, by skip, or after
 * an ad's countdown. The home, channel and user pages are then driven by clicks and checked
 * through the views they fill and the intents they start. The screens fill in asynchronously, so
 * tests wait on conditions with Host.until instead of idling the looper. Started activities are
 * never run: each is read back with getNextStartedActivity, which also takes it off the queue, so
 * a second empty read proves there was no second launch.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import java.io.File;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.selbemex.Host;
import org.selbemex.Common.Commdata;
import org.selbemex.Service.UserService;
import org.selbemex.net.httpData;
import org.selbemex.net.streamDownLoadManager;
import org.selbemex.view.pageSlideFragment;

/** The start, the home page, the channels page and the user page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Kept from openMain so a test can move the same activity through further lifecycle steps, as
	 * the user page test does with pause and resume.
	 */
	private ActivityController<MainActivity> controller;

	/**
	 * Builds MainActivity through create, start and resume. It then waits until the sections list
	 * has more than one child and the live button space has at least one, which marks that the
	 * home data has been shown; every test that reads those views depends on this wait.
	 */
	private MainActivity openMain() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) main.findViewById(R.id.level2)).getChildCount() > 1
						&& ((ViewGroup) main.findViewById(R.id.liveBtnSpace)).getChildCount() > 0;
			}
		});
		return main;
	}

	@Test
	public void firstRunGuideEntersMain() {
		// No setting is stored, so this is a first run and the splash builds the three-page guide.
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		ViewGroup flipper = (ViewGroup) splash.findViewById(R.id.viewFlipper);
		assertEquals(3, flipper.getChildCount());
		// A click on the first guide page must start nothing; only the last page, index 2, leads
		// on to MainActivity.
		flipper.getChildAt(0).performClick();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		flipper.getChildAt(2).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void laterStartLogsInWithTheSavedCredentials() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// cameBefore set to 1 marks a later start, so no guide page is built (0 children) and the
		// saved name and password are used to sign in.
		app.getSharedPreferences("SelbemexPlayerSetting", 0).edit().putInt("cameBefore", 1).commit();
		app.getSharedPreferences("userinfo", 0).edit().putString("username", "demo").putString("userpwd", "123456").commit();
		final splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		assertEquals(0, ((ViewGroup) splash.findViewById(R.id.viewFlipper)).getChildCount());
		// Moves the main looper's clock on 500 ms so that posts due by then run; MainActivity must
		// have been started within that time.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// The sign-in result reaches the application object asynchronously, so the test waits for
		// a user before reading its name.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((Commdata) splash.getApplication()).getUser_2() != null;
			}
		}));
		assertEquals("舞者小王", ((Commdata) splash.getApplication()).getUser_2().getName());
	}

	@Test
	public void aSkipEntersMainOnce() {
		RuntimeEnvironment.getApplication().getSharedPreferences("SelbemexPlayerSetting", 0).edit().putInt("cameBefore", 1).commit();
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		splash.findViewById(R.id.skipBtn).performClick();
		// The skip click and the timed launch both fall within these 600 ms; the second read must
		// be empty, so MainActivity is started only once.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void aStoredAdWithoutItsImageEntersAsTheBuiltInSplash() throws Exception {
		// An ad name and time are stored but no image of that name is written, so the splash must
		// not hang on the ad; the test waits for any start rather than a fixed delay.
		RuntimeEnvironment.getApplication().getSharedPreferences("SelbemexPlayerSetting", 0).edit().putInt("cameBefore", 1)
				.putString("adName", "没有图片").putLong("adTime", 1).commit();
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).getNextStartedActivity() != null;
			}
		}));
	}

	@Test
	public void homeShowsTheStandInsSectionsBannerAndLiveButton() throws Exception {
		MainActivity main = openMain();
		ViewGroup sections = (ViewGroup) main.findViewById(R.id.level2);
		// Three sections, three banner dots and the live item's title are expected from the data
		// that openMain waited for.
		assertEquals(3, sections.getChildCount());
		assertEquals("广场舞", ((TextView) sections.getChildAt(0).findViewById(R.id.level_title)).getText());
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.viewpager_indicator);
		assertEquals(3, banner.getChildCount());
		assertEquals("广场舞直播：周末大联欢", ((TextView) main.findViewById(R.id.live_name)).getText());
		// A section title click opens that section's list and passes the section name in the
		// name_key extra.
		sections.getChildAt(0).findViewById(R.id.level_title).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(level2Activity.class.getName(), next.getComponent().getClassName());
		assertEquals("广场舞", next.getStringExtra("name_key"));
	}

	@Test
	public void aBannerRecordThatIsNoObjectGetsNeitherAPageNorADot() throws Exception {
		MainActivity main = openMain();
		// Fetches the home data again, adds one entry that is a plain string, and hands the list
		// straight to the page's slide fragment, read from the private field topSlide. For
		// example, three records plus the string give four entries but must still give three dots,
		// so entries that are not objects are skipped.
		JSONArray slides = httpData.homeInfo().getJSONArray("body").getJSONObject(0).getJSONArray("results");
		int pages = slides.length();
		slides.put("没有这一页");
		((pageSlideFragment) ReflectionHelpers.getField(main, "topSlide")).gotImageInfo(slides);
		assertEquals(pages, ((ViewGroup) main.findViewById(R.id.viewpager_indicator)).getChildCount());
	}

	@Test
	public void aChannelOpensItsCategoryList() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.channelBtn).performClick();
		// Switching to the channels page runs through the looper, so it is idled before that
		// page's views are checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.liveBtn).getVisibility());
		// The live channel opens the live player, while a dance channel opens the category list
		// and carries its name.
		main.findViewById(R.id.channel_live).performClick();
		assertEquals(playerLiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.channel_jw).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals("街舞", next.getStringExtra("name_key"));
		// Builds the list screen from the very intent that was started, so the extra arrives
		// exactly as the app passed it.
		level2Activity level2 = Robolectric.buildActivity(level2Activity.class, next).setup().get();
		assertEquals("街舞", ((TextView) level2.findViewById(R.id.nameText)).getText());
	}

	@Test
	public void userPageLoggedOutAndLoggedIn() throws Exception {
		MainActivity main = openMain();
		main.findViewById(R.id.userBtn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.username_user).getVisibility());
		// With no user held by the application object, the collect entry sends the user to the
		// sign-in screen.
		main.findViewById(R.id.collect).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		((Commdata) main.getApplication()).setUser(UserService.login("demo", "123456"));
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("舞者小王", ((TextView) main.findViewById(R.id.name_user)).getText());
		main.findViewById(R.id.collect).performClick();
		assertEquals(MycollectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aHigherVersionAtTheStandInRaisesTheAlert() throws Exception {
		// Opening the home page is enough for the update check to run; the alert is read as the
		// latest dialog, so any dialog shown after it would make this fail.
		openMain();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("检测到新版本 2.0"));
	}

	@Test
	public void aLaterStartShowsTheFetchedAdWithItsSkipCountdown() throws Exception {
		// After Host.start, the ad image is fetched in the background. The test waits until it
		// appears in the download folder as the ad name plus .jpg, and then checks that the name
		// is saved in the settings.
		Host.start();
		final Context app = RuntimeEnvironment.getApplication();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return new File(streamDownLoadManager.getDownloadPath() + "周末舞蹈大赛.jpg").exists();
			}
		}));
		assertEquals("周末舞蹈大赛", app.getSharedPreferences("SelbemexPlayerSetting", 0).getString("adName", ""));
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		final Button skip = (Button) splash.findViewById(R.id.skipBtn);
		// The label must reach 2 while nothing is started yet. Idling 2100 ms more must bring it
		// to 0 and start MainActivity, so the count drops by one about every second.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return skip.getText().toString().equals("跳过 2");
			}
		}));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		assertEquals("跳过 0", skip.getText().toString());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOptionsMenuOpensTheOtherScreensAndBackAsksToQuit() throws Exception {
		MainActivity main = openMain();
		// Menu ids and the screens they open are paired by index, so both arrays must keep the
		// same order and length.
		int[] items = { R.id.action_search, R.id.action_searchvideo, R.id.action_fabuhui, R.id.action_upload, R.id.action_settings };
		Class<?>[] screens = { searchActivity.class, SearchVideoActivity.class, SeleFabuhuiActivity.class, UploadvideoActivity.class, settingActivity.class };
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem returns true only when the activity handled the item.
			assertTrue(shadowOf(main).clickMenuItem(items[i]));
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
		}
		// The back key does not leave at once; it must show a dialog asking to confirm quitting.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您确定要退出吗？", shadowOf(alert).getMessage().toString());
	}
}
