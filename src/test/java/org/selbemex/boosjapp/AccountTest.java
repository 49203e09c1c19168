package org.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.selbemex.Host;
import org.selbemex.Common.Commdata;
import org.selbemex.Service.UserService;
import org.selbemex.bean.Userinfo;

/** Login, register, the profile, daily sign-in, settings and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Builds a condition for Host.until that holds once the latest toast shows exactly this text.
	 */
	private static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	private static Commdata app() {
		return (Commdata) RuntimeEnvironment.getApplication();
	}

	@Test
	public void loginWithAWrongThenTheRightPassword() throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_login)).setText("demo");
		((EditText) login.findViewById(R.id.pwd_login)).setText("654321");
		login.findViewById(R.id.btnlogin).performClick();
		assertTrue(Host.until(toast("用户名或密码错误")));
		// A failed login leaves no user in the application object.
		assertNull(app().getUser_2());
		((EditText) login.findViewById(R.id.pwd_login)).setText("123456");
		login.findViewById(R.id.btnlogin).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		}));
		assertEquals("舞者小王", app().getUser_2().getName());
		// A good login saves the account name under userinfo/username and sends a getuser
		// broadcast, the first broadcast in this test.
		assertEquals("demo", login.getSharedPreferences("userinfo", 0).getString("username", ""));
		assertEquals("getuser", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void registerChecksItsFieldsThenRegisters() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.sercon).performClick();
		// The agreement link opens its screen without closing registration.
		assertEquals(ServicexuzhiActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertFalse(register.isFinishing());
		((EditText) register.findViewById(R.id.username_reg)).setText("not-an-email");
		((EditText) register.findViewById(R.id.pwd_reg)).setText("secret1");
		((EditText) register.findViewById(R.id.rpwd_reg)).setText("secret1");
		register.findViewById(R.id.reg_btn).performClick();
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
		String account = "new" + System.nanoTime() + "@example.com";
		((EditText) register.findViewById(R.id.username_reg)).setText(account);
		register.findViewById(R.id.reg_btn).performClick();
		// A valid email still fails until the agreement checkbox is ticked.
		assertEquals("您必须同意服务协议方可注册", ShadowToast.getTextOfLatestToast());
		((CheckBox) register.findViewById(R.id.cservice)).setChecked(true);
		// This click sends the registration, whose reply comes later. Clearing the name and
		// clicking again shows the empty-name toast at once, before the success toast below
		// arrives.
		register.findViewById(R.id.reg_btn).performClick();
		((EditText) register.findViewById(R.id.username_reg)).setText("");
		register.findViewById(R.id.reg_btn).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(Host.until(toast("请登录注册邮箱激活账号")));
		// After success, the next started activity opens the mail site.
		assertEquals("http://mail.example.com", shadowOf(register).getNextStartedActivity().getDataString());
		Userinfo user = UserService.login(account, "secret1");
		// The new account is named after the part of the email before @.
		assertEquals(account.split("@")[0], user.getName());
	}

	@Test
	public void theProfileIsLoadedEditedAndSaved() throws Exception {
		Userinfo user = Host.login("lily@example.com", "654321");
		final Person_CenterActivity profile = Robolectric.buildActivity(Person_CenterActivity.class,
				new Intent().putExtra("type", "upinfo")).setup().get();
		final TextView birthday = (TextView) profile.findViewById(R.id.birday);
		// The stored birthday is filled in by a background load and shows before anything is
		// edited.
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1980-05-02".equals(birthday.getText().toString());
			}
		}));
		((EditText) profile.findViewById(R.id.realname)).setText("李莉");
		((EditText) profile.findViewById(R.id.telephone)).setText("13800000000");
		profile.findViewById(R.id.linebir).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(1979, 8, 9);
		// DatePicker months start at 0, so the month 8 set above is September and the field reads
		// 1979-09-09.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs queued main-thread work so the chosen date reaches the field.
		ShadowLooper.idleMainLooper();
		assertEquals("1979-09-09", birthday.getText().toString());
		profile.findViewById(R.id.exit).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return profile.isFinishing();
			}
		}));
		// Read back from the backend to prove that leaving the screen saved all three fields.
		Userinfo saved = UserService.getuserinfo(user.getId(), user.getHead());
		assertEquals("李莉", saved.getRealname());
		assertEquals("13800000000", saved.getTephone());
		assertEquals("1979-09-09", saved.getBirday());
	}

	@Test
	public void dailySignInLoggedOutAndLoggedIn() throws Exception {
		final MainActivity main = Host.start();
		main.findViewById(R.id.userBtn).performClick();
		ShadowLooper.idleMainLooper();
		final TextView signText = (TextView) main.findViewById(R.id.signText);
		// While logged out, the sign-in button shows 请先登录 and opens LoginActivity.
		main.findViewById(R.id.signBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "请先登录".equals(signText.getText().toString());
			}
		}));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		Host.login("teacher", "abcdef");
		// Pausing and resuming the main screen happens after Host.login, so the screen resumes
		// with a user set.
		Host.mainScreen.pause().resume();
		main.findViewById(R.id.signBtn).performClick();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return "签到成功".equals(signText.getText().toString());
			}
		}));
		// Once logged in, signing in succeeds and starts no other screen.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aSettingsSwitchIsSavedAndLogOutHolds() throws Exception {
		Host.login("demo", "123456");
		Context ctx = RuntimeEnvironment.getApplication();
		// Saved credentials are in place before log out, as a remembered login would leave them.
		ctx.getSharedPreferences("userinfo", 0).edit().putString("username", "demo").putString("userpwd", "123456").commit();
		settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) settings.findViewById(android.R.id.list);
		Host.layout(list);
		// playerLoop starts at 1. The item at position 1 turns it to 0, the item at 3 sets
		// autoUpdata to 0, and the item at 5 logs out and closes settings.
		assertEquals(1, ctx.getSharedPreferences("SelbemexPlayerSetting", 0).getInt("playerLoop", -1));
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(0, ctx.getSharedPreferences("SelbemexPlayerSetting", 0).getInt("playerLoop", -1));
		list.performItemClick(list.getChildAt(3), 3, 3);
		assertEquals(0, ctx.getSharedPreferences("SelbemexPlayerSetting", 0).getInt("autoUpdata", -1));
		list.performItemClick(list.getChildAt(5), 5, 5);
		assertTrue(settings.isFinishing());
		assertNull(app().getUser_2());
		// cameBefore makes the splash skip its guide, so 600 ms of looper time is enough for it to
		// start MainActivity.
		ctx.getSharedPreferences("SelbemexPlayerSetting", 0).edit().putInt("cameBefore", 1).commit();
		splashActivity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Half a second of real time and another looper pass give any background work begun by the
		// splash time to finish; the user must still be null despite the stored credentials.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertNull(app().getUser_2());
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(Host.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) main.findViewById(R.id.level2)).getChildCount() > 1
						&& ((ViewGroup) main.findViewById(R.id.liveBtnSpace)).getChildCount() > 0;
			}
		}));
		// The main screen fills its sections and live buttons with no dialog shown.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void thirdPartySignInReachesTheStandInsError() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.qqBtn).performClick();
		assertEquals("授权错误", ShadowToast.getTextOfLatestToast());
		// Two toasts in all, the last one reporting 授权错误, and still no user.
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(app().getUser_2());
	}
}
