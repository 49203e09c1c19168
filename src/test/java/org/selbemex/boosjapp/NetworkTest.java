/*
 * Simulates losing and regaining Wi-Fi by changing the shadow ConnectivityManager and sending a
 * connectivity broadcast. It then checks the main screen's netInfo text, the Wi-Fi toast, and that
 * Stringcommon.upvideos has been reset to an empty list. network must run after Host.start, so the
 * main screen exists to receive the broadcast.
 */
package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.selbemex.Host;
import org.selbemex.Common.Stringcommon;
import org.selbemex.bean.Videoinfo;

/** Network changes: the main screen's receiver and Wifichange from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	/**
	 * Sets Wi-Fi to connected or disconnected and mobile always to disconnected, so Wi-Fi is the
	 * only possible connection. It then sends CONNECTIVITY_ACTION and idles the main looper, so
	 * receivers have already run when the caller checks.
	 */
	private static void network(boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detail = wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void losingAndRegainingTheNetwork() throws Exception {
		MainActivity main = Host.start();
		network(false);
		assertEquals("当前无网络，请检查网络设置。", ((TextView) main.findViewById(R.id.netInfo)).getText());
		// upvideos is set to null first. The later equality with an empty list therefore shows the
		// receiver assigned it, and not that a leftover value survived.
		Stringcommon.upvideos = null;
		network(true);
		assertEquals("资源加载中，如长期无响应可尝试下拉刷新。", ((TextView) main.findViewById(R.id.netInfo)).getText());
		assertTrue(ShadowToast.showedToast("网络已经切换为WIFI"));
		assertEquals(new ArrayList<Videoinfo>(), Stringcommon.upvideos);
	}
}
