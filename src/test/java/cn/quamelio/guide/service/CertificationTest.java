/*
 * Robolectric tests for the certification screens: P02 shows a guide's certification data and any
 * rejection notice, and P03 edits and submits it. They use the seeded guides: g3 has a rejection
 * reason and no photos, and g4 has authStatus "none". Submitting requires the ID photo and then
 * the guide-card photo, each uploaded through pickPhoto, followed by a confirm dialog. On success
 * P03 sends the guide to login and the record's authStatus becomes "0"; P02 shows the new data
 * after it is paused and resumed.
 */
package cn.quamelio.guide.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioButton;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.personal_activity.P02_RenZhengZiLiaoActivity;
import cn.quamelio.guide.personal_activity.P03_BianJiRenZhengZiLiaoActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Certification data with the rejection notice, and editing and submitting it. */
public class CertificationTest extends ServiceScreens {

	/** Taps a photo, picks the gallery in the popup and hands back the cropped image as the gallery app does. */
	private void pickPhoto(Activity p03, int imageId, String type) throws Exception {
		// Tapping the image opens the photo popup, which is found through the application shadow
		// as the latest popup.
		tap(p03, imageId);
		shadowOf(AppContext.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_photos_photo).performClick();
		IntentForResult gallery = next(p03);
		assertEquals(127, gallery.requestCode);
		Uri output = gallery.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Fills the requested output file with an image the server already holds, so the screen
		// has real image bytes to read and upload.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			out.write(server.files.get("upload/seed/card1.jpg"));
		}
		// An empty data intent: the screen must read the photo from the output file it named.
		shadowOf(p03).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent());
		// Done once some stored file starts with upload/<type>/ ("card" or "guide") and the latest
		// dialog is no longer showing. Any file with that prefix matches, so a second pick of the
		// same type would pass at once.
		await(() -> server.files.keySet().stream().anyMatch(path -> path.startsWith("upload/" + type + "/"))
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rejectedGuideSeesItsDataAndTheNotice() throws Exception {
		// Signs in as the guide whose record holds a rejection reason, which P02 shows as the
		// notice.
		signIn("13800000003", PWD);
		P02_RenZhengZiLiaoActivity p02 = open(P02_RenZhengZiLiaoActivity.class);
		await(() -> "王强".equals(text(p02, R.id.p02_name)));
		assertEquals("13800000003", text(p02, R.id.p02_phone));
		assertEquals("wangqiang@guidehub.example", text(p02, R.id.p02_email));
		assertEquals("330106198811110033", text(p02, R.id.p02_shenfenzheng_card));
		assertEquals("D-3301-334455", text(p02, R.id.p02_daoyouzheng_card));
		assertEquals("高级导游", text(p02, R.id.p02_guider_level));
		assertEquals("导游证照片不清晰，请重新上传", text(p02, R.id.notice_content));
		assertEquals(View.VISIBLE, p02.findViewById(R.id.auth_notice_rl).getVisibility());
		tap(p02, R.id.close_notice);
		assertEquals(View.GONE, p02.findViewById(R.id.auth_notice_rl).getVisibility());
	}

	@Test
	public void editedDataIsSubmittedAndTheGuideAwaitsReview() throws Exception {
		signIn("13800000003", PWD);
		// Built through a controller rather than open, so the test can later pause and resume it
		// to make P02 reload.
		ActivityController<P02_RenZhengZiLiaoActivity> p02 = Robolectric.buildActivity(P02_RenZhengZiLiaoActivity.class).setup();
		await(() -> "王强".equals(text(p02.get(), R.id.p02_name)));
		tap(p02.get(), R.id.p02_bianji);
		// P03 is built from the intent P02 started, so it receives whatever extras the edit button
		// passed.
		P03_BianJiRenZhengZiLiaoActivity p03 = open(P03_BianJiRenZhengZiLiaoActivity.class, next(p02.get()).intent);
		await(() -> "王强".equals(text(p03, R.id.p03_name)));
		// The guide card number is shown split into a 4-character head and a 6-character end
		// field.
		assertEquals("3301", text(p03, R.id.guider_cardno_head));
		assertEquals("334455", text(p03, R.id.guider_cardno_end));
		assertTrue(((RadioButton) p03.findViewById(R.id.p03_radio3)).isChecked());

		// the seeded data has no photos: both must be uploaded first
		tap(p03, R.id.p03_sure_btn);
		awaitToast("请上传身份证照片");
		pickPhoto(p03, R.id.p03_shenfenzheng_image, "card");
		tap(p03, R.id.p03_sure_btn);
		awaitToast("请上传导游证照片");
		pickPhoto(p03, R.id.p03_daoyouzheng_image, "guide");

		// The spaces around the address test trimming: the record must end up holding the address
		// without them.
		type(p03, R.id.p03_email, " wq@guidehub.example ");
		// radio4 is the level that the record later stores as guideType "3".
		tap(p03, R.id.p03_radio4);
		tap(p03, R.id.p03_sure_btn);
		// Nothing is sent until the confirm dialog's sure button is clicked.
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.querentuikuan_sure).performClick();
		awaitToast("资料提交成功，请等待审核...");
		Intent login = shadowOf(p03).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login intent carries the extra "bj" with the value "bj".
		assertEquals("bj", login.getStringExtra("bj"));

		JSONObject g3 = guide("g3");
		assertEquals("0", g3.getString("authStatus"));
		// statusDesc is removed from the record, which is why P02 later hides the notice.
		assertFalse(g3.containsKey("statusDesc"));
		assertEquals("wq@guidehub.example", g3.getString("email"));
		assertEquals("3", g3.getString("guideType"));
		assertTrue(g3.getString("cardPath").startsWith("upload/card/"));
		assertTrue(g3.getString("guidePath").startsWith("upload/guide/"));
		// A fresh login now reports isAuth "0" as well.
		assertEquals("0", AppContext.getInstance().login_pwd("13800000003", PWD).getJSONObject("data")
				.getJSONObject("items").getString("isAuth"));

		// back on the data screen: refreshed, without the notice
		p02.pause().resume();
		await(() -> "wq@guidehub.example".equals(text(p02.get(), R.id.p02_email)));
		assertEquals("特级导游", text(p02.get(), R.id.p02_guider_level));
		assertEquals(View.GONE, p02.get().findViewById(R.id.auth_notice_rl).getVisibility());
	}

	@Test
	public void submitChecksEachFieldInOrder() throws Exception {
		signIn("13800000004", PWD);
		P03_BianJiRenZhengZiLiaoActivity p03 = open(P03_BianJiRenZhengZiLiaoActivity.class);
		await(() -> "13800000004".equals(text(p03, R.id.p03_phone)));
		// Each step is {R.id field name, text to type, expected toast}. An empty name types
		// nothing, and a null toast types without submitting. The order follows the screen's
		// checks, and each toast names the first check that fails. For example, a 14-digit ID
		// number fails and the 18-digit one passes. Then the guide card needs head "3301" and a
		// 6-digit end, so "12345x" is refused. The last step stops at the photo check, so nothing
		// reaches the server.
		String[][] steps = { { "", "", "请填写名字" }, { "p03_name", "赵六", null }, { "p03_phone", "12345", "请输入正确的手机号码！" },
				{ "p03_phone", "13800000004", "请填写正确的邮箱地址" }, { "p03_email", "zl@guidehub", "请填写正确的邮箱地址" },
				{ "p03_email", "zl@guidehub.example", "请填写身份证号码" }, { "p03_shenfenzheng_no", "33010619950101", "请填写正确的身份证号码" },
				{ "p03_shenfenzheng_no", "330106199501010044", "请填写正确的导游证号" }, { "guider_cardno_head", "3301", "请填写正确的导游证号" },
				{ "guider_cardno_end", "12345x", "请填写正确的导游证号" }, { "guider_cardno_end", "123456", "请上传身份证照片" } };
		for (String[] step : steps) {
			if (!step[0].isEmpty()) {
				// Finds the view id by reflection from its field name in R.id; a misspelled name
				// throws NoSuchFieldException.
				type(p03, R.id.class.getField(step[0]).getInt(null), step[1]);
			}
			if (step[2] != null) {
				tap(p03, R.id.p03_sure_btn);
				assertEquals(step[2], ShadowToast.getTextOfLatestToast());
			}
		}
		// g4 keeps authStatus "none", showing that none of the refused submits reached the record.
		assertEquals("none", guide("g4").getString("authStatus"));
	}

	@Test
	public void anUnknownTokenSendsTheDataScreenToLogin() throws Exception {
		// The unknown token is set before P02 is opened, so its first load is refused.
		AppContext.getInstance().setProperty("token", "no-such-token");
		P02_RenZhengZiLiaoActivity p02 = open(P02_RenZhengZiLiaoActivity.class);
		awaitToast("登陆超时，请重新登陆");
		assertEquals(LoginActivity.class.getName(), shadowOf(p02).getNextStartedActivity().getComponent().getClassName());
	}
}
