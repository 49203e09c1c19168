/*
 * Checks that a saved third-party sign-in string, in query form with platform, user id, name, icon
 * and token, signs that platform user into the app and stores it in the application object.
 */
package org.selbemex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.selbemex.Common.Commdata;
import org.selbemex.bean.Userinfo;

@RunWith(RobolectricTestRunner.class)
public class wildLoginTest {

	@Test
	public void savedPlatformInfoLogsThePlatformUserIn() {
		Commdata app = (Commdata) RuntimeEnvironment.getApplication();
		// nanoTime makes the user id new on each run; the name is percent-encoded UTF-8 and must
		// arrive decoded.
		String saved = "?platformName=qq&usid=qq" + System.nanoTime()
				+ "&userName=%E8%88%9E%E5%8F%8B&iconUrl=&accessToken=t1";
		wildLogin.setContext(app);
		wildLogin.loginSelbemex(true, saved, "http://open.videoapp.example/img/icon.png");
		Userinfo user = app.getUser_2();
		assertEquals("舞友", user.getName());
		assertFalse(user.getHead().isEmpty());
	}
}
