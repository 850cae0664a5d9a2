/*
 * Drives LoginActivity against the seeded server. One test has a certified guide log in to
 * MainActivity with chat sign-in, contact sync and a location upload. Another covers the outcomes
 * for guides under review, rejected or not yet certified, for a wrong password and for bad fields.
 * The others cover the forced re-login after the account was used elsewhere, and the update check
 * that offers a newer APK and downloads it. Outcomes are read from toasts, the next started
 * screen, AppContext properties and the server's stored records.
 */
package cn.quamelio.guide.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.MainActivity;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.personal_activity.P02_RenZhengZiLiaoActivity;
import cn.quamelio.guide.personal_activity.P03_BianJiRenZhengZiLiaoActivity;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** Login, the update check and the forced re-login on the login screen. */
public class LoginActivityTest extends AccountTestCase {

	private final Application context = RuntimeEnvironment.getApplication();

	private LoginActivity openFromLauncher() throws Exception {
		// Opened with the "access" extra, a certified login goes on to MainActivity; without it,
		// as the second test shows, the screen only finishes.
		return openLogin(new Intent(context, LoginActivity.class).putExtra("access", "access"));
	}

	private String login(LoginActivity login, String mobile, String password) throws Exception {
		type(login, R.id.avtivity_login_phonenum, mobile);
		type(login, R.id.avtivity_login_psd, password);
		return tap(login, R.id.avtivity_login_bt);
	}

	@Test
	public void certifiedGuideLogsInToTheTabsWithChatSignInAndLocation() throws Exception {
		// A granted fine-location permission and a fixed GPS last-known position give the upload
		// after login coordinates to send (30.25, 120.16). Logging chat out and storing an empty
		// contact list make the later checks of the chat user and the three contacts reflect this
		// login alone.
		shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		EMChatManager.getInstance().logout(null);
		new UserDao(context).saveContactList(new ArrayList<User>());

		LoginActivity login = openFromLauncher();
		assertEquals("登陆成功", login(login, "13800000001", "guide_123"));
		next(login, MainActivity.class);
		assertTrue(login.isFinishing());
		// server.tokens maps each token the server issued to a guide id, so this shows that the
		// saved token belongs to g1.
		assertEquals("g1", server.tokens.get(app().getProperty("token")));
		assertEquals("guide_123", app().getProperty("user.pwd"));
		assertEquals("g_13800000001", EMChatManager.getInstance().getCurrentUser());
		assertEquals(3, new UserDao(context).getContactList().size());
		JSONObject guide = server.find("guides", "id", "g1");
		// The location reaches the server after the login reply, so the test waits until the
		// stored latitude is set.
		await(() -> guide.getString("latitude") != null);
		assertEquals("30.25", guide.getString("latitude"));
		assertEquals("120.16", guide.getString("longitude"));

		// Opening the screen again shows the saved phone number already filled in.
		LoginActivity again = openFromLauncher();
		assertEquals("13800000001", text(again, R.id.avtivity_login_phonenum));
	}

	@Test
	public void eachCertificationStateAndEachRejectedLoginHasItsOutcome() throws Exception {
		LoginActivity login = openLogin(new Intent(context, LoginActivity.class));
		// Guides g2 and g3 each get a toast and are sent to edit or resubmit certification; g2's
		// token is saved even though it never reaches the tabs.
		assertEquals("您的认证信息正在审核中，请耐心等待哦...", login(login, "13800000002", "guide_123"));
		next(login, P03_BianJiRenZhengZiLiaoActivity.class);
		assertEquals("g2", server.tokens.get(app().getProperty("token")));
		assertEquals("您的认证信息未通过审核，请重新提交认证信息...", login(login, "13800000003", "guide_123"));
		next(login, P02_RenZhengZiLiaoActivity.class);

		// Guide g4 gets no toast, only the dialog whose confirm button opens the certification
		// editor and leaves g4's token saved.
		assertNull(login(login, "13800000004", "guide_123"));
		dialog("亲爱的游客，欢迎登录去游旅行导游版客户端，您需要填写认证资料并经平台审核通过才能成为导游!")
				.findViewById(R.id.querentuikuan_sure).performClick();
		next(login, P03_BianJiRenZhengZiLiaoActivity.class);
		assertEquals("g4", server.tokens.get(app().getProperty("token")));

		assertEquals("密码错误", login(login, "13800000001", "guide_000"));
		// Ten digits fail the phone check before any call is sent, which is why tapRejected is
		// used.
		type(login, R.id.avtivity_login_phonenum, "1380000000");
		assertEquals("请输入正确的手机号码！", tapRejected(login, R.id.avtivity_login_bt));
		type(login, R.id.avtivity_login_phonenum, "13800000001");
		// A password of a single space counts as no password.
		type(login, R.id.avtivity_login_psd, " ");
		assertEquals("请输入密码", tapRejected(login, R.id.avtivity_login_bt));
		assertFalse(login.isFinishing());

		// opened by a screen whose token ran out (no extras): a certified login returns to that screen
		assertEquals("登陆成功", login(login, "13800000001", "guide_123"));
		// Nothing is started: the screen only finishes, yet the location upload still follows the
		// login.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());
		await(() -> server.find("guides", "id", "g1").getString("latitude") != null);
	}

	@Test
	public void forcedOfflineLogsInAgainWithTheSavedAccount() throws Exception {
		// Signing in first saves the account that the conflict dialog's confirm button logs in
		// with again.
		String old = signIn("13800000001", "guide_123");
		LoginActivity login = openLogin(new Intent(context, LoginActivity.class).putExtra("conflict", "unlogin"));
		assertEquals("登陆成功", tap(dialog("您的账号已在其它设备上登陆，您已被迫下线，请重新登陆!")
				.findViewById(R.id.querentuikuan_sure)));
		next(login, MainActivity.class);
		// The repeated login issues a new token, and it still maps to g1.
		assertNotEquals(old, app().getProperty("token"));
		assertEquals("g1", server.tokens.get(app().getProperty("token")));
		await(() -> server.find("guides", "id", "g1").getString("latitude") != null);
	}

	@Test
	public void aNewerServerVersionOffersItsDownload() throws Exception {
		JSONObject version = server.state.getJSONObject("versions").getJSONObject("AndroidGuider");
		// At versionnum 1.0 the check completes, marked by updateVersionUrl being stored, and
		// shows no dialog, so 1.0 is not treated as an update.
		version.put("versionnum", "1.0");
		Robolectric.buildActivity(LoginActivity.class).setup();
		await(() -> app().getProperty("updateVersionUrl") != null);
		// One more idle lets a dialog posted after the property was set appear before the null
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());

		// Raising the server's versionnum to 1.1 makes the next start show the offer with the
		// version's remark as its text.
		version.put("versionnum", "1.1");
		Robolectric.buildActivity(LoginActivity.class).setup();
		Dialog offer = updateDialog();
		assertEquals(version.getString("remark"),
				((TextView) offer.findViewById(R.id.update_dialog_content)).getText().toString());
		offer.findViewById(R.id.update_dialog_right_sure).performClick();
		// The download finishes off the main thread, so the test waits for the install intent; the
		// file it points to must match the server's APK byte for byte.
		await(() -> shadowOf(context).peekNextStartedActivity() != null);
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(server.files.get("download/guide-1.1.apk"),
				Files.readAllBytes(Paths.get(install.getData().getPath())));
	}
}
