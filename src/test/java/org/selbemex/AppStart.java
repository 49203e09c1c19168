/*
 * Runs the whole app start under Robolectric as one test. Host.start opens the splash and main
 * screens, and the test then waits until a view with id live_name exists. It prints each visible
 * text in the window's view tree with indentation. Finally it draws the decor view into an ARGB
 * bitmap and writes it out as a PNG.
 */
package org.selbemex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.selbemex.boosjapp.MainActivity;
import org.selbemex.boosjapp.R;

/**
 * The app's start under Robolectric, its host here: the launcher activity on its first run, its
 * guide into MainActivity, and the home page filled from the backend stand-in. Prints what the
 * page shows and writes target/home.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Lets the class run as a plain Java program by handing it to JUnit's command-line runner.
	 */
	public static void main(String[] args) {
		JUnitCore.main(AppStart.class.getName());
	}

	@Test
	public void start() throws Exception {
		final MainActivity main = Host.start();
		// The wait's result is ignored, so if the view never appears within ten seconds the print
		// and the screenshot still run.
		Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.live_name) != null;
			}
		});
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
			// Views without an id are labelled "text"; otherwise the resource entry name labels
			// the line.
			String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "text";
			System.out.println(indent + name + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children are indented one more step only under a parent with an id, so unnamed
				// wrapper layouts add no depth.
				print(((ViewGroup) v).getChildAt(i), indent + (v.getId() > 0 ? "  " : ""));
			}
		}
	}
}
