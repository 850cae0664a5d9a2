/*
 * Runs the register, forgotten-password, change-password and logout flows against the seeded
 * server, opening each screen from the one that starts it where possible. fill types into a form
 * by an id array, and a null value keeps the field's earlier text, so each later step changes only
 * the field it tests. Checks the screen makes itself are tapped with tapRejected, while replies
 * from the server are awaited with tap. smsCode reads codes from the server log, and runCountdown
 * runs the code-timer service that a screen started. Results are checked in the server's guide
 * records, AppContext's saved password and token, and the screen that starts next.
 */
package cn.quamelio.guide.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.quamelio.guide.R;
import cn.quamelio.guide.activity.MainActivity;
import cn.quamelio.guide.personal_activity.ForgetPwdActivity;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.personal_activity.ModifyPwdActivity;
import cn.quamelio.guide.personal_activity.P03_BianJiRenZhengZiLiaoActivity;
import cn.quamelio.guide.personal_activity.PersonDataActivity;
import cn.quamelio.guide.personal_activity.RegisterActivity;
import cn.quamelio.guide.widget.RegisterCodeTimerService;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Register, reset, change the password and log out. */
public class PasswordTest extends AccountTestCase {

	private <T extends Activity> T openFrom(Activity caller, Class<T> screen) {
		// Takes the caller's next started intent, checks that it names this screen, and builds the
		// screen from that same intent so any extras arrive.
		return Robolectric.buildActivity(screen, next(caller, screen)).setup().get();
	}

	/** Fills a form of phone (or old password), code, password and its repeat; null leaves a field. */
	private static void fill(Activity screen, int[] ids, String... values) {
		// The loop follows ids, so values must have at least as many entries as the form has
		// fields; any extra values are ignored.
		for (int i = 0; i < ids.length; i++) {
			if (values[i] != null) {
				type(screen, ids[i], values[i]);
			}
		}
	}

	/**
	 * The id order fixes each value's position in fill: phone or old password first, then code,
	 * password and repeat; MODIFY has no code field.
	 */
	private static final int[] REGISTER = { R.id.activity_regist_phonenum, R.id.activity_regist_code_et,
			R.id.activity_regist_pwd, R.id.activity_regist_again_pwd };
	private static final int[] FORGET = { R.id.activity_forget_phonenum, R.id.activity_forget_code_et,
			R.id.activity_forget_pwd, R.id.activity_forget_again_pwd };
	private static final int[] MODIFY = { R.id.activity_modify_oldpwd, R.id.activity_modify_pwd,
			R.id.activity_modify_again_pwd };

	/** Runs the countdown service that the screen started, as the system would. */
	private void runCountdown() {
		// Robolectric records a started service without running it, so this pulls the intent,
		// checks its class and runs create and one start command with flags 0 and start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(RegisterCodeTimerService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(RegisterCodeTimerService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void registerWithTheSmsCodeThenFillInCertification() throws Exception {
		LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.avtivity_login_register).performClick();
		RegisterActivity register = openFrom(login, RegisterActivity.class);
		type(register, R.id.activity_regist_phonenum, "13900000000");
		assertEquals("短信验证码已发送，请注意查收", tap(register, R.id.activity_regist_code_bt));
		runCountdown();
		TextView codeButton = (TextView) register.findViewById(R.id.activity_regist_code_bt);
		assertEquals("60秒后重发", codeButton.getText().toString());
		assertFalse(codeButton.isEnabled());
		// Advancing the main looper's clock by 60 seconds plays out the whole countdown with no
		// real waiting, after which the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("重新获取", codeButton.getText().toString());
		assertTrue(codeButton.isEnabled());

		// The null keeps the phone typed above; the code is the one the server logged for that
		// phone.
		fill(register, REGISTER, null, smsCode("13900000000"), "abc_123", "abc_123");
		assertEquals("注册成功", tap(register, R.id.activity_regist_btn));
		next(register, P03_BianJiRenZhengZiLiaoActivity.class);
		assertTrue(register.isFinishing());
		JSONObject guide = server.find("guides", "mobile", "13900000000");
		assertEquals("abc_123", guide.getString("password"));
		// The new guide's id owns the saved token, so registering also logs the guide in.
		assertEquals(guide.getString("id"), server.tokens.get(app().getProperty("token")));
	}

	@Test
	public void registrationChecksItsFieldsTheCodeAndRegisteredPhones() throws Exception {
		// A login screen is kept under the register screen, to check that confirming the
		// already-registered dialog hands the phone back to it.
		ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class).setup();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Each step fixes the previous error and brings in the next one: an empty code, a
		// mismatched repeat, a five-character password, then a hyphen. Only then does a call go
		// out, and it is answered with a wrong-code toast.
		fill(register, REGISTER, "13900000000", "", "abc_123", "abc_123");
		assertEquals("验证码不能为空", tapRejected(register, R.id.activity_regist_btn));
		fill(register, REGISTER, null, "123456", null, "abc_124");
		assertEquals("两次输入密码不一致", tapRejected(register, R.id.activity_regist_btn));
		fill(register, REGISTER, null, null, "abc12", "abc12");
		assertEquals("密码长度为6至20个字符", tapRejected(register, R.id.activity_regist_btn));
		fill(register, REGISTER, null, null, "abc-123", "abc-123");
		assertEquals("密码不能包含其它特殊字符", tapRejected(register, R.id.activity_regist_btn));
		fill(register, REGISTER, null, "000000", "abc_123", "abc_123");
		assertEquals("验证码错误", tap(register, R.id.activity_regist_btn));
		// A wrong code must not create the guide.
		assertNull(server.find("guides", "mobile", "13900000000"));

		// 13800000001 belongs to a seeded guide, so the server refuses it, and the dialog offers
		// to log in instead.
		fill(register, REGISTER, "13800000001", "123456", null, null);
		tap(register, R.id.activity_regist_btn);
		dialog("亲，您的号码已注册，要去登录吗？").findViewById(R.id.querentuikuan_sure).performClick();
		assertTrue(register.isFinishing());
		// Only after the pause and resume does the login screen show the phone from the register
		// screen.
		back.pause().resume();
		assertEquals("13800000001", text(back.get(), R.id.avtivity_login_phonenum));
	}

	@Test
	public void resetAForgottenPasswordWithAnSmsCode() throws Exception {
		LoginActivity login = openLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		login.findViewById(R.id.avtivity_login_forgetpsd).performClick();
		ForgetPwdActivity forget = openFrom(login, ForgetPwdActivity.class);
		type(forget, R.id.activity_forget_phonenum, "13900000000");
		// An unregistered number gets a toast from the server in place of a code.
		assertEquals("该手机号码未注册", tap(forget, R.id.activity_forget_code_bt));
		type(forget, R.id.activity_forget_phonenum, "13800000002");
		assertEquals("短信验证码已发送，请注意查收", tap(forget, R.id.activity_forget_code_bt));
		runCountdown();
		assertFalse(forget.findViewById(R.id.activity_forget_code_bt).isEnabled());

		fill(forget, FORGET, null, "000000", "new_pwd1", "new_pwd1");
		assertEquals("验证码错误", tap(forget, R.id.activity_forget_btn));
		// Only the code changes; the new passwords typed for the failed try stay in their fields.
		fill(forget, FORGET, null, smsCode("13800000002"), null, null);
		assertEquals("重置成功", tap(forget, R.id.activity_forget_btn));
		assertTrue(forget.isFinishing());
		assertEquals("new_pwd1", server.find("guides", "id", "g2").getString("password"));
		// A reset also stores the new password and a token for g2, so the guide ends up logged in.
		assertEquals("new_pwd1", app().getProperty("user.pwd"));
		assertEquals("g2", server.tokens.get(app().getProperty("token")));
	}

	@Test
	public void resetChecksItsFields() {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		fill(forget, FORGET, "", "123456", "new_pwd1", "new_pwd1");
		assertEquals("手机号码不能为空", tapRejected(forget, R.id.activity_forget_btn));
		// These checks run on the screen itself, before any call is sent, so every step here uses
		// tapRejected.
		fill(forget, FORGET, "13800000002", null, null, "new_pwd2");
		assertEquals("两次输入的密码不一致", tapRejected(forget, R.id.activity_forget_btn));
		fill(forget, FORGET, null, null, "new_p", "new_p");
		assertEquals("密码长度为6至20个字符", tapRejected(forget, R.id.activity_forget_btn));
	}

	@Test
	public void changeThePasswordFromTheProfile() throws Exception {
		signIn("13800000001", "guide_123");
		PersonDataActivity profile = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		// The profile screen shows a loading dialog while it fetches on start; the wait lets that
		// reply finish before the tap.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		profile.findViewById(R.id.activity_person_data_pwd_ll).performClick();
		ModifyPwdActivity modify = openFrom(profile, ModifyPwdActivity.class);
		fill(modify, MODIFY, "", "new_pwd1", "new_pwd1");
		assertEquals("请输入旧密码", tapRejected(modify, R.id.activity_modify_btn));
		// guide_000 is also wrong, but the mismatched repeat is reported first without any call.
		fill(modify, MODIFY, "guide_000", null, "new_pwd2");
		assertEquals("两次输入的新密码不一致", tapRejected(modify, R.id.activity_modify_btn));
		fill(modify, MODIFY, null, null, "new_pwd1");
		// Now only the old password is wrong, so the server answers and the stored password stays
		// guide_123.
		assertEquals("原密码错误", tap(modify, R.id.activity_modify_btn));
		assertEquals("guide_123", server.find("guides", "id", "g1").getString("password"));

		fill(modify, MODIFY, "guide_123", null, null);
		assertEquals("修改密码成功", tap(modify, R.id.activity_modify_btn));
		assertTrue(modify.isFinishing());
		assertEquals("new_pwd1", server.find("guides", "id", "g1").getString("password"));
		assertEquals("new_pwd1", app().getProperty("user.pwd"));
		// After the change the saved token still maps to g1.
		assertEquals("g1", server.tokens.get(app().getProperty("token")));
	}

	@Test
	public void anUnknownTokenSendsThePasswordChangeToLogin() throws Exception {
		// The server never issued this token, so the call comes back with the timeout toast, the
		// screen opens login and the password is left unchanged.
		app().setProperty("token", "unknown");
		ModifyPwdActivity modify = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		fill(modify, MODIFY, "guide_123", "new_pwd1", "new_pwd1");
		assertEquals("登录超时，请重新登陆", tap(modify, R.id.activity_modify_btn));
		next(modify, LoginActivity.class);
		assertEquals("guide_123", server.find("guides", "id", "g1").getString("password"));
	}

	@Test
	public void logoutEndsTheSessionAndLoginOpensTheTabsAgain() throws Exception {
		String token = signIn("13800000001", "guide_123");
		PersonDataActivity profile = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		profile.findViewById(R.id.activity_person_data_loginout_ll).performClick();
		assertEquals("退出成功", tap(dialog("亲，您真的要退出登录吗？").findViewById(R.id.querentuikuan_sure)));
		// Logout removes the saved token.
		assertNull(app().getProperty("token"));
		assertTrue(profile.isFinishing());
		Intent again = next(profile, LoginActivity.class);
		// The server refuses the old token after logout: uploadLBS with it answers code 1001.
		assertEquals("1001", app().uploadLBS(token).getString("code"));

		// The LoginActivity intent from logout is reused, and the phone is still filled in
		// although the token is gone.
		LoginActivity login = openLogin(again);
		assertEquals("13800000001", text(login, R.id.avtivity_login_phonenum));
		type(login, R.id.avtivity_login_psd, "guide_123");
		assertEquals("登陆成功", tap(login, R.id.avtivity_login_bt));
		next(login, MainActivity.class);
	}
}
