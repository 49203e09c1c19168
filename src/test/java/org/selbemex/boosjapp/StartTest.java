package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstRunGuideEntersMain() {
		ActivityController<splashActivity> c = Robolectric.buildActivity(splashActivity.class).setup();
		splashActivity splash = c.get();
		android.widget.ViewFlipper flipper = (android.widget.ViewFlipper) splash.findViewById(R.id.viewFlipper);
		assertEquals(3, flipper.getChildCount());
		flipper.getChildAt(2).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.mainBody) != null);
	}
}
