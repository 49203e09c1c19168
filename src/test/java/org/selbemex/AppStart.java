package org.selbemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.selbemex.boosjapp.MainActivity;
import org.selbemex.boosjapp.R;
import org.selbemex.boosjapp.splashActivity;

/**
 * The app's start under Robolectric, its host here: the launcher activity on its first run, its
 * guide into MainActivity, and the home page filled from the backend stand-in. Prints what the
 * page shows and writes target/home.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	public static void main(String[] args) {
		JUnitCore.main(AppStart.class.getName());
	}

	/** Runs the main looper until the view with this id holds children, or ten seconds pass. */
	public static void waitFor(Activity activity, int id) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			View v = activity.findViewById(id);
			if (v instanceof ViewGroup && ((ViewGroup) v).getChildCount() > 0) {
				return;
			}
			Thread.sleep(50);
		}
	}

	@Test
	public void start() throws Exception {
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		ViewGroup guide = (ViewGroup) splash.findViewById(R.id.viewFlipper);
		guide.getChildAt(guide.getChildCount() - 1).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitFor(main, R.id.level2);
		waitFor(main, R.id.liveBtnSpace);
		for (int i = 0; i < 40; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		print(main.getWindow().getDecorView(), "");
		View root = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target/home.png");
		FileOutputStream png = new FileOutputStream(out);
		shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
		System.out.println("screenshot: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "text";
			System.out.println(indent + name + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + (v.getId() > 0 ? "  " : ""));
			}
		}
	}
}
