/*
 * Drives the guide's profile screen and its editors under Robolectric against the test server,
 * checking both the views and the stored guide record. openProfile signs in, builds the profile
 * and waits for its reply. openDetail taps a row and builds the editor from the intent the profile
 * started for a result. save confirms the editor, waits for it to finish and hands its result back
 * with receiveResult, standing in for the system's result delivery. The data field links these
 * helpers: each openProfile replaces it, so later taps and results go to the newest profile.
 */
package cn.quamelio.guide.personal;

import static cn.quamelio.guide.personal.PersonalCentreTest.shownWidth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.personal_activity.PersonDataActivity;
import cn.quamelio.guide.personal_activity.PersonDataDetailActivity;
import cn.quamelio.guide.sortlist.address.ChooseServerCityActivity;

import com.alibaba.fastjson.JSONObject;

import guideserver.GuideServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Profile, nickname/sex/signature/introduction, birthday and city. */
public class PersonDataTest extends ServerTestCase {

	private PersonDataActivity data;

	private String text(android.app.Activity activity, int id) {
		// Casts to TextView, so an id of another view type throws ClassCastException.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the profile of a signed-in guide and waits until its reply is shown. */
	private PersonDataActivity openProfile(String mobile) throws Exception {
		signIn(mobile, "guide_123");
		data = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		// The name label gains its prefix only once the server reply is bound, so the prefix marks
		// the load as finished.
		await(() -> text(data, R.id.activity_person_data_relname).startsWith("姓名:"));
		return data;
	}

	/** Taps a row of the profile and starts the detail screen as the row does. */
	private PersonDataDetailActivity openDetail(int row, IntentForResult[] started) {
		data.findViewById(row).performClick();
		// Java returns one value, so the started request goes out through the one-element array;
		// save needs it for the request code and intent.
		started[0] = shadowOf(data).getNextStartedActivityForResult();
		return Robolectric.buildActivity(PersonDataDetailActivity.class, started[0].intent).setup().get();
	}

	/** Saves in the detail screen and hands its result back to the profile. */
	private void save(final PersonDataDetailActivity detail, IntentForResult started) throws Exception {
		// Clears earlier toasts so the success text checked below comes from this save.
		ShadowToast.reset();
		detail.findViewById(R.id.activity_person_datadetail_surebtn).performClick();
		await(() -> detail.isFinishing());
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		// The editor answers with its own request code as the result code.
		assertEquals(started.requestCode, shadowOf(detail).getResultCode());
		// Delivers the editor's result to the profile, which updates the edited label from it.
		shadowOf(data).receiveResult(started.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
	}

	private JSONObject g1() {
		return server.find("guides", "id", "g1");
	}

	@Test
	public void profileShowsEveryFieldWithImagesFromTheImageHost() throws Exception {
		openProfile("13800000001");
		assertEquals("小张", text(data, R.id.activity_person_data_nick));
		assertEquals("姓名:张伟", text(data, R.id.activity_person_data_relname));
		assertEquals("中级导游", text(data, R.id.activity_person_data_guiderType));
		assertEquals("男", text(data, R.id.activity_person_data_sex));
		assertEquals("1990-5-20", text(data, R.id.activity_person_data_birthday));
		assertEquals("杭州", text(data, R.id.activity_person_data_city));
		assertEquals("带你看懂西湖", text(data, R.id.activity_person_data_gexingqianming));
		assertEquals("杭州本地导游，从业八年。", text(data, R.id.activity_person_data_description));
		// seeded head 16 px and cover 36 px wide, served by the image host
		await(() -> shownWidth((ImageView) data.findViewById(R.id.activity_person_data_icon2)) == 16
				&& shownWidth((ImageView) data.findViewById(R.id.activity_person_data_icon)) == 36);
	}

	@Test
	public void nicknameSexSignatureAndIntroductionAreEditedAndShown() throws Exception {
		openProfile("13800000001");
		IntentForResult[] started = new IntentForResult[1];
		PersonDataDetailActivity detail = openDetail(R.id.activity_person_data_nick_ll, started);
		assertEquals("昵称", text(detail, R.id.activity_person_datadetail_title));
		EditText name = (EditText) detail.findViewById(R.id.activity_person_datadetail_name);
		assertEquals("小张", name.getText().toString());
		name.setText("阿伟");
		save(detail, started[0]);
		// The label changes from the returned result, without reloading the profile.
		assertEquals("阿伟", text(data, R.id.activity_person_data_nick));

		detail = openDetail(R.id.activity_person_data_sex_ll, started);
		// Choosing female is stored as sex 0 in the record, as the final check shows.
		detail.findViewById(R.id.activity_person_datadetail_female).performClick();
		save(detail, started[0]);
		assertEquals("女", text(data, R.id.activity_person_data_sex));

		detail = openDetail(R.id.activity_person_data_gexingqianming_ll, started);
		EditText discript = (EditText) detail.findViewById(R.id.activity_person_datadetail_discript);
		assertEquals("带你看懂西湖", discript.getText().toString());
		discript.setText("西湖边的故事");
		save(detail, started[0]);
		assertEquals("西湖边的故事", text(data, R.id.activity_person_data_gexingqianming));

		detail = openDetail(R.id.activity_person_data_description_ll, started);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.count_txv).getVisibility());
		((EditText) detail.findViewById(R.id.activity_person_datadetail_discript)).setText("十年导游");
		save(detail, started[0]);
		assertEquals("十年导游", text(data, R.id.activity_person_data_description));

		// Joins the stored fields with | so one comparison checks all four edits, and checks that
		// the real name and city stayed as seeded.
		assertEquals("阿伟|0|西湖边的故事|十年导游|张伟|330100", g1().getString("name") + "|" + g1().getString("sex") + "|"
				+ g1().getString("signature") + "|" + g1().getString("selfIntroduction") + "|"
				+ g1().getString("realName") + "|" + g1().getString("city"));
	}

	@Test
	public void birthdayIsPickedFromTheShownDateAndSaved() throws Exception {
		openProfile("13800000001");
		data.findViewById(R.id.activity_person_data_birthday_ll).performClick();
		// The latest dialog is taken as the picker the birthday row opened.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Packs year, month and day as year*10000 + month*100 + day so one assertion compares the
		// whole date; DatePicker months are zero-based, so month index 4 stands for the fifth
		// month shown in the profile.
		assertEquals(1990 * 10000 + 4 * 100 + 20, picker.getDatePicker().getYear() * 10000
				+ picker.getDatePicker().getMonth() * 100 + picker.getDatePicker().getDayOfMonth());
		// Month index 0 is the first month, which the label and the record show as 1.
		picker.updateDate(1991, 0, 9);
		// Confirming the picker saves at once, and the toast marks the server's reply.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1991-1-9", text(data, R.id.activity_person_data_birthday));
		assertEquals("1991-1-9", g1().getString("birthday"));
	}

	@Test
	public void cityIsChosenFromTheServersCitiesAndSavedByCode() throws Exception {
		openProfile("13800000001");
		data.findViewById(R.id.activity_person_data_city_ll).performClick();
		IntentForResult started = shadowOf(data).getNextStartedActivityForResult();
		// The city row asks for a result with request code 100, which the chooser echoes as its
		// result code.
		assertEquals(100, started.requestCode);
		final ChooseServerCityActivity choose = Robolectric.buildActivity(ChooseServerCityActivity.class, started.intent)
				.setup().get();
		final ListView list = (ListView) choose.findViewById(R.id.custom_destination_country_lvcountry);
		// The chooser loads ten cities from the server before any filtering.
		await(() -> list.getAdapter().getCount() == 10);
		((EditText) choose.findViewById(R.id.custom_destination_filter_edit)).setText("州");
		assertEquals(3, list.getAdapter().getCount());// 杭州, 苏州, 广州
		// populateItems creates the item views that performItemClick needs; position 1 of the
		// filtered list is then picked.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(1);
		assertEquals(100, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		assertEquals("苏州|320500", result.getStringExtra("cityname") + "|" + result.getStringExtra("citycode"));
		assertTrue(choose.isFinishing());

		// Handing the result to the profile updates the label at once and saves the city code to
		// the server.
		shadowOf(data).receiveResult(started.intent, 100, result);
		assertEquals("苏州", text(data, R.id.activity_person_data_city));
		await(() -> "修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("320500", g1().getString("city"));
		// the profile shows the city's name from the code the next time it loads
		openProfile("13800000001");
		assertEquals("苏州", text(data, R.id.activity_person_data_city));
	}

	@Test
	public void theServiceCityChooserFiltersToNothingAndAnswers200() throws Exception {
		// Opened with style add rather than from the profile's city row.
		Intent add = new Intent().putExtra("style", "add");
		final ChooseServerCityActivity choose = Robolectric.buildActivity(ChooseServerCityActivity.class,
				add.setClass(AppContext.getInstance(), ChooseServerCityActivity.class)).setup().get();
		final ListView list = (ListView) choose.findViewById(R.id.custom_destination_country_lvcountry);
		await(() -> list.getAdapter().getCount() == 10);
		EditText filter = (EditText) choose.findViewById(R.id.custom_destination_filter_edit);
		filter.setText("拉萨");
		// A filter that matches no city empties the list; clearing it restores all cities.
		assertEquals(0, list.getAdapter().getCount());
		filter.setText("");
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		// In add mode the chooser answers with result code 200 instead of 100.
		assertEquals(200, shadowOf(choose).getResultCode());
		assertEquals("北京", shadowOf(choose).getResultIntent().getStringExtra("cityname"));
	}

	@Test
	public void unsetFieldsComeEmptyAndAnEmptySaveKeepsTheStoredValue() throws Exception {
		openProfile("13800000002");// 李娜: no nickname, images, introduction or city
		assertEquals("姓名:李娜", text(data, R.id.activity_person_data_relname));
		assertEquals("初级导游", text(data, R.id.activity_person_data_guiderType));
		assertEquals("", text(data, R.id.activity_person_data_description));
		assertEquals("", text(data, R.id.activity_person_data_city));
		// With no cover stored, the view shows a 48-pixel-wide image instead of a server image.
		assertEquals(48, shownWidth((ImageView) data.findViewById(R.id.activity_person_data_icon)));
		// No head image path is kept for this guide.
		assertEquals("", AppContext.getInstance().getProperty("headPath"));

		// Switches to the guide who has a nickname, to test an empty save.
		openProfile("13800000001");
		IntentForResult[] started = new IntentForResult[1];
		PersonDataDetailActivity detail = openDetail(R.id.activity_person_data_nick_ll, started);
		((EditText) detail.findViewById(R.id.activity_person_datadetail_name)).setText("");
		save(detail, started[0]);
		// The empty nickname is saved with success, yet the stored name stays as it was.
		assertEquals("小张", g1().getString("name"));

		// a reply that leaves the unset fields out shows them empty too
		server.guideRoute("user/guider/getPerInfo", (req, guide) -> GuideServer.ok(new JSONObject().fluentPut("realName", "李娜")));
		openProfile("13800000002");
		assertEquals("", text(data, R.id.activity_person_data_description));
	}

	@Test
	public void anUnknownTokenSendsProfileAndEditorToLogin() throws Exception {
		openProfile("13800000001");
		IntentForResult[] started = new IntentForResult[1];
		final PersonDataDetailActivity detail = openDetail(R.id.activity_person_data_nick_ll, started);
		// Changed after the editor opened, so only the save request carries the unknown token.
		AppContext.getInstance().setProperty("token", "no-such-token");
		((EditText) detail.findViewById(R.id.activity_person_datadetail_name)).setText("阿伟");
		detail.findViewById(R.id.activity_person_datadetail_surebtn).performClick();
		await(() -> "登陆超时，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// The rejected save left the stored nickname unchanged.
		assertEquals("小张", g1().getString("name"));

		// Cleared so the next wait sees a toast raised by the new profile load, not the editor's
		// one with the same text.
		ShadowToast.reset();
		final PersonDataActivity again = Robolectric.buildActivity(PersonDataActivity.class).setup().get();
		await(() -> "登陆超时，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
