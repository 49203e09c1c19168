/*
 * Test helpers that make Robolectric behave like a phone and drive the app through it. device sets
 * up storage, Wi-Fi and a fixed media length. start and open build activities the way the app
 * launches them. until runs the main looper between real sleeps so background requests can finish,
 * and network toggles reachability through the proxy-port system property. The static fields
 * played, mainScreen and opened carry state between calls, so checkPlayerControls needs open to
 * have run first.
 */
package org.selbemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.selbemex.Common.Commdata;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;
import org.selbemex.boosjapp.MainActivity;
import org.selbemex.boosjapp.R;
import org.selbemex.boosjapp.splashActivity;
import org.selbemex.config.deviceInfo;

/** Robolectric as the device the tests want: Wi-Fi on, 16G of storage with 8G free, videos that play a minute. */
public class Host {

	public static void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Block counts, in the order total, free, available: with Robolectric's 4096-byte blocks,
		// 4M blocks is 16 GiB and 2M is 8 GiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every data source handed to a MediaPlayer passes through here, so tests can tell
				// when a different video starts.
				played = source;
				// Each video lasts 60000 ms and takes 10 ms to prepare.
				return new ShadowMediaPlayer.MediaInfo(60000, 10);
			}
		});
	}

	/**
	 * Read once when the class loads, so network(true) puts back the port the run started with.
	 */
	private static final String PORT = System.getProperty("http.proxyPort");

	/** A network drop: while off, every request fails as the stand-in can't be reached. */
	public static void network(boolean on) {
		// While off, the port is set to 1, so requests that go through the HTTP proxy fail to
		// connect.
		System.setProperty("http.proxyPort", on ? PORT : "1");
	}

	/**
	 * A list laid out at a height that shows all its rows asks for its next page: with the network down, its loading
	 * row shows (while a tap may be tried on it) and goes again once the request fails; with the network back, the
	 * next layout loads the page, to the given count of rows.
	 */
	public static void nextPageAfterADrop(final ListView list, int height, int rows, Runnable whileLoading) throws Exception {
		network(false);
		boolean unlocked;
		try {
			// Laying out at this height brings the list to its end, which sends the page request
			// that has to fail.
			layout(list, height);
			// Exactly one footer, the loading row, must be present right after that layout.
			assertEquals(1, list.getFooterViewsCount());
			if (whileLoading != null) {
				whileLoading.run();
			}
			// The result is kept and checked only after the finally block has restored the
			// network, so a failed check never leaves later tests offline.
			unlocked = until(new Callable<Boolean>() {
				public Boolean call() {
					return list.getFooterViewsCount() == 0;
				}
			});
		} finally {
			network(true);
		}
		assertTrue(unlocked);
		// A second layout at the same height asks for the page again, now with the network on.
		layout(list, height);
		final int all = rows;
		assertTrue(until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == all;
			}
		}));
	}

	/** What the last MediaPlayer was given to play. */
	public static DataSource played;

	/** The main screen that start() opened, to pause and resume it. */
	public static ActivityController<MainActivity> mainScreen;

	/** The app's start: splash (its guide on the first run), the main screen with its data. */
	public static MainActivity start() throws Exception {
		device();
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		ViewGroup guide = (ViewGroup) splash.findViewById(R.id.viewFlipper);
		// Guide pages exist only on the first run, and clicking the last one leaves the guide;
		// otherwise the looper runs 500 ms so the splash moves on by itself.
		if (guide.getChildCount() > 0) {
			guide.getChildAt(guide.getChildCount() - 1).performClick();
		} else {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The main screen is built from the Intent the splash started, so its extras reach it as
		// they would on a device.
		mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
		final MainActivity main = mainScreen.get();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The outcome is not checked: after ten seconds main is returned even without IP
				// info or sections.
				return deviceInfo.getIpInfo() != null && ((ViewGroup) main.findViewById(R.id.level2)).getChildCount() > 0;
			}
		});
		return main;
	}

	/** The screen that open() opened last, to turn it. */
	public static ActivityController<? extends Activity> opened;

	/** Opens a screen as the device does: laid out in its first frame before replies come in. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Only create and start run before the layout, so the first frame is laid out before any
		// queued reply is handled on the looper.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create().start();
		opened = controller;
		layout(controller.get().findViewById(android.R.id.content));
		return controller.postCreate(null).resume().postResume().visible().get();
	}

	/**
	 * The player screen that open() opened, as a person uses it: with the player tapped, in portrait at 320x470 and
	 * in landscape after its full-screen button, each shown control of its bars lies inside the window, the seek bar
	 * (where it has one) has a width, the volume bar is on the right third and the brightness bar on the left third.
	 * Then the one 返回 on show closes the screen.
	 */
	public static void checkPlayerControls() {
		Activity player = opened.get();
		player.findViewById(R.id.playerPlan).performClick();
		// Two passes: portrait at 320x470, then 470x320 after the full-screen button and a switch
		// to landscape qualifiers. The break after the landscape checks ends the loop.
		for (int w = 320, h = 470; ; w = 470, h = 320) {
			View window = player.getWindow().getDecorView();
			window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			window.layout(0, 0, w, h);
			for (int bar : new int[] { R.id.vTitleBar, R.id.vCtrlBar }) {
				assertEquals(View.VISIBLE, player.findViewById(bar).getVisibility());
				assertInside(player.findViewById(bar), w, h);
			}
			View seek = player.findViewById(R.id.seekBar);
			assertTrue(seek == null || seek.getWidth() > 0);
			int[] at = new int[2];
			player.findViewById(R.id.soundCtrl).getLocationInWindow(at);
			// The sound control's left edge must pass two thirds of the width (213 px in portrait,
			// 313 in landscape). The brightness control must end before one third (106 or 156).
			assertTrue(at[0] > w * 2 / 3);
			View bright = player.findViewById(R.id.brightCtrl);
			bright.getLocationInWindow(at);
			assertTrue(at[0] + bright.getWidth() < w / 3);
			if (w == 470) {
				break;
			}
			player.findViewById(R.id.fullBtn).performClick();
			RuntimeEnvironment.setQualifiers("+land");
			opened.configurationChange();
		}
		ArrayList<View> back = new ArrayList<View>();
		player.getWindow().getDecorView().findViewsWithText(back, "返回", View.FIND_VIEWS_WITH_TEXT);
		// Walked backwards so that removing an entry does not shift the entries still to be
		// checked.
		for (int i = back.size() - 1; i >= 0; i--) {
			if (!back.get(i).isShown()) {
				back.remove(i);
			}
		}
		// Exactly one visible 返回 must remain, and the click goes to the parent of that text view.
		assertEquals(1, back.size());
		((View) back.get(0).getParent()).performClick();
		assertTrue(player.isFinishing());
	}

	private static void assertInside(View v, int w, int h) {
		// Hidden or gone views, and everything under them, are not checked.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		int[] at = new int[2];
		v.getLocationInWindow(at);
		assertTrue(v + " at " + at[0] + "," + at[1], at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= w && at[1] + v.getHeight() <= h);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			assertInside(((ViewGroup) v).getChildAt(i), w, h);
		}
	}

	/** One layout pass of a view at the screen's size, as the next frame would give it. */
	public static void layout(View view) {
		layout(view, 470);
	}

	/** One layout pass at the screen's width and a given height: a list this tall shows all its rows, so is at its end. */
	public static void layout(View view, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 320, height);
	}

	public static Userinfo login(String account, String pwd) {
		// The result is stored as the app's user, which is null after a wrong password.
		Userinfo user = UserService.login(account, pwd);
		((Commdata) RuntimeEnvironment.getApplication()).setUser(user);
		return user;
	}

	/** Runs the main looper, as the device would, until a condition holds or ten seconds pass. */
	public static boolean until(Callable<Boolean> done) throws Exception {
		// Runs 200 rounds of 50 ms looper time plus a 50 ms real sleep. The sleeps bound the wait
		// to ten seconds and let background threads progress while the looper is idle.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			if (done.call()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}
}
