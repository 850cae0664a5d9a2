/*
 * Walks the finance flow against the test server: the overview C01, settleable orders C02, the
 * application form C03, the settlement lists C05 to C08, and the account screens C09 and C10. It
 * also calls AppContext's finance requests directly to check their result codes. Each screen is
 * opened with the intent the previous screen started, taken from its shadow, and every load is
 * awaited until the loading dialog closes. Server data is read and changed directly, both to set
 * up cases and to check what a submission stored.
 */
package cn.quamelio.guide.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.worktable_activity.C01_CaiWuManageActivity;
import cn.quamelio.guide.worktable_activity.C02_KeJieSuanActivity;
import cn.quamelio.guide.worktable_activity.C03_ShenQingJieSuanActivity;
import cn.quamelio.guide.worktable_activity.C04_ShenQingJSSuccessActivity;
import cn.quamelio.guide.worktable_activity.C05_JieSuanZhongActivity;
import cn.quamelio.guide.worktable_activity.C06_JieSuanMingXiActivity;
import cn.quamelio.guide.worktable_activity.C07_DaiQueRenJinEActivity;
import cn.quamelio.guide.worktable_activity.C08_YiJieSuanLiShiActivity;
import cn.quamelio.guide.worktable_activity.C09_JieSuanZhangHuActivity;
import cn.quamelio.guide.worktable_activity.C10_JieSuanYinHangActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The finance screens, from the worktable's finance entry on. */
public class FinanceTest extends ServerTestCase {

	/**
	 * Mobiles of the two seeded guides and their shared password. G1 has orders, settlements and
	 * an Alipay account; G2 starts with no account and no settleable orders.
	 */
	private static final String G1 = "13800000001", G2 = "13800000002", PWD = "guide_123";

	/**
	 * Kept so a test can pause and resume the overview after a screen it opened has saved
	 * something.
	 */
	private ActivityController<C01_CaiWuManageActivity> c01;

	/** Signs in and opens the finance overview as the worktable does, with the guide's name. */
	private C01_CaiWuManageActivity c01(String mobile) throws Exception {
		signIn(mobile, PWD);
		c01 = Robolectric.buildActivity(C01_CaiWuManageActivity.class, new Intent(AppContext.getInstance(),
				C01_CaiWuManageActivity.class).putExtra("name", server.find("guides", "mobile", mobile).getString("realName"))).setup();
		// Waits for the first load so a test can read the amounts at once.
		awaitLoaded();
		return c01.get();
	}

	private <T extends Activity> T open(Class<T> screen, Intent started) throws Exception {
		// Fails at once if the tap started a different screen than expected; if nothing was
		// started, started is null and this line throws.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		awaitLoaded();
		return activity;
	}

	/** Taps a view and gives the screen that the tap started. */
	private Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Returns null when the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}

	private void awaitLoaded() throws Exception {
		// Loading counts as finished when no dialog has been shown yet or the latest one is
		// closed.
		await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		// Looks the view up through the decor view, so one helper serves both activities and row
		// views.
		return text(activity.getWindow().getDecorView(), id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The rows that a list screen shows (without the list's header and footer). */
	private static ListAdapter rows(Activity activity, int list) {
		// Unwraps the HeaderViewListAdapter, so position 0 is the first data row and counts leave
		// out the header and footer.
		return ((HeaderViewListAdapter) ((ListView) activity.findViewById(list)).getAdapter()).getWrappedAdapter();
	}

	private static View row(Activity activity, int list, int position) {
		// Renders a fresh row view with no convertView and no parent.
		return rows(activity, list).getView(position, null, null);
	}

	/** Pulls the list down past its header and lets go: a refresh. */
	private static void pull(ListView list) {
		// Scrolls far up first so the list sits at its top. Then it sends a down at y 0, a single
		// move to y 1000 and an up there, straight to onTouchEvent.
		list.scrollListBy(-10000);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 1000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	/** On the account screen: picks Alipay on C10, types the number and saves. */
	private void saveAlipay(C09_JieSuanZhangHuActivity c09, String number) throws Exception {
		// C09 starts C10 for a result. The result C10 sets is handed back to C09 by hand with
		// receiveResult, using the intent C09 started it with.
		Intent toC10 = tap(c09, R.id.c09_js_style);
		C10_JieSuanYinHangActivity c10 = open(C10_JieSuanYinHangActivity.class, toC10);
		c10.findViewById(R.id.c10_js_zhifubao).performClick();
		c10.findViewById(R.id.c10_js_btn).performClick();
		shadowOf(c09).receiveResult(toC10, shadowOf(c10).getResultCode(), shadowOf(c10).getResultIntent());
		// The chosen type shows on C09 as its Alipay label before the number is typed and saved.
		assertEquals("支付宝", text(c09, R.id.c09_js_style));
		type(c09, R.id.c09_js_number, number);
		c09.findViewById(R.id.c09_js_btn).performClick();
		awaitLoaded();
	}

	@Test
	public void overviewShowsAmountsFromOrdersAndSettlementsAndTheAccount() throws Exception {
		C01_CaiWuManageActivity c01 = c01(G1);
		// G1's settleable 1000 equals the two orders C02 lists, o5 at 600 and o6 at 400. The
		// in-progress 800 is settlement s1.
		assertEquals("2800", text(c01, R.id.caiwu_manage_allmoney));
		assertEquals("￥1000", text(c01, R.id.caiwu_manage_kejiesuanmoney));
		assertEquals("￥800", text(c01, R.id.caiwu_manage_jisuanzhongmoney));
		assertEquals("￥1750", text(c01, R.id.caiwu_manage_daiquerenmoney));
		assertEquals("zhangwei@alipay.example", text(c01, R.id.caiwu_manage_jiesuanzhanghu));

		Intent c02 = tap(c01, R.id.caiwu_manage_kejiesuanmoney);
		// C02 gets the amount without the currency sign, plus the name and account fields it
		// passes on to C03.
		assertEquals("1000", c02.getStringExtra("money"));
		assertEquals("张伟", c02.getStringExtra("name"));
		assertEquals("alipay", c02.getStringExtra("balanceType"));
		assertEquals("acc1", c02.getStringExtra("balanceNo"));
		assertEquals("zhangwei@alipay.example", c02.getStringExtra("alipay"));
	}

	@Test
	public void applyingSettlesTheSettleableOrders() throws Exception {
		C02_KeJieSuanActivity c02 = open(C02_KeJieSuanActivity.class, tap(c01(G1), R.id.caiwu_manage_kejiesuanmoney));
		assertEquals("1000", text(c02, R.id.c02_kejiesuan_money));
		assertEquals(2, rows(c02, R.id.c02_kejiesuan_listview).getCount());
		View o5 = row(c02, R.id.c02_kejiesuan_listview, 0);
		assertEquals("订单号:GD2026120005", text(o5, R.id.c02_item_orderno));
		assertEquals("结算总金额:600元", text(o5, R.id.c02_item_jiesuan_allmoney));

		C03_ShenQingJieSuanActivity c03 = open(C03_ShenQingJieSuanActivity.class, tap(c02, R.id.c02_shenqingjiesuan_btn));
		assertEquals(G1, text(c03, R.id.c03_shenqingjs_phonenum));
		assertEquals("张伟", text(c03, R.id.c03_shenqingjs_guidename));
		assertEquals("支付宝", text(c03, R.id.c03_shenqingjs_yinhang));
		assertEquals("zhangwei@alipay.example", text(c03, R.id.c03_shenqingjs_zhanghu));
		// The code is requested first; smsCode then reads what the server sent to this mobile.
		c03.findViewById(R.id.c03_shenqingjs_code_btn).performClick();
		awaitToast("短信验证码已发送，请注意查收");
		type(c03, R.id.c03_shenqingjs_code_et, smsCode(G1));
		type(c03, R.id.c03_shenqingjs_pwd, PWD);
		c03.findViewById(R.id.c03_shenqingjs_surebtn).performClick();
		awaitLoaded();
		// A successful application opens C04.
		assertEquals(C04_ShenQingJSSuccessActivity.class.getName(),
				shadowOf(c03).getNextStartedActivity().getComponent().getClassName());

		// Applying creates settlement s3 with status -1 and the full 1000, and links both
		// settleable orders, o5 (600) and o6 (400), to it.
		JSONObject s3 = server.find("settlements", "ID", "s3");
		assertEquals("-1", s3.getString("status"));
		assertEquals("1000", s3.getString("balance_total_amount"));
		assertEquals("s3", server.find("orders", "orderId", "o5").getString("balanceId"));
		assertEquals("s3", server.find("orders", "orderId", "o6").getString("balanceId"));
	}

	@Test
	public void withoutAnAccountTheGuideSavesOneFirstAndTheFormCarriesIt() throws Exception {
		// Removing the account fields from g1 makes C02 demand an account before it applies.
		JSONObject g1 = server.find("guides", "id", "g1");
		g1.remove("balanceType");
		g1.remove("balanceNo");
		g1.remove("usr_acc_id");
		C02_KeJieSuanActivity c02 = open(C02_KeJieSuanActivity.class, tap(c01(G1), R.id.caiwu_manage_kejiesuanmoney));

		c02.findViewById(R.id.c02_shenqingjiesuan_btn).performClick();
		assertEquals("请先填写结算账号", ShadowToast.getTextOfLatestToast());
		Intent toC09 = shadowOf(c02).getNextStartedActivity();
		// The type extra c02 marks C09 as opened from C02. C09's result is then delivered back to
		// C02, so the next tap carries the new account.
		assertEquals("c02", toC09.getStringExtra("type"));
		C09_JieSuanZhangHuActivity c09 = open(C09_JieSuanZhangHuActivity.class, toC09);
		saveAlipay(c09, "zw2@alipay.example");
		assertEquals("提交结算账号成功", ShadowToast.getTextOfLatestToast());
		shadowOf(c02).receiveResult(toC09, shadowOf(c09).getResultCode(), shadowOf(c09).getResultIntent());

		Intent toC03 = tap(c02, R.id.c02_shenqingjiesuan_btn);
		// The balanceNo passed on to C03 is the account id the server stored on g1 when the
		// account was saved, not the Alipay number.
		assertEquals(g1.getString("usr_acc_id"), toC03.getStringExtra("balanceNo"));
		C03_ShenQingJieSuanActivity c03 = open(C03_ShenQingJieSuanActivity.class, toC03);
		assertEquals("支付宝", text(c03, R.id.c03_shenqingjs_yinhang));
		assertEquals("zw2@alipay.example", text(c03, R.id.c03_shenqingjs_zhanghu));
	}

	@Test
	public void accountScreenSavesAnAlipayNumberAndTheOverviewShowsIt() throws Exception {
		C01_CaiWuManageActivity c01 = c01(G2);
		// G2 starts with no account, so the account line is empty.
		assertEquals("", text(c01, R.id.caiwu_manage_jiesuanzhanghu));
		C09_JieSuanZhangHuActivity c09 = open(C09_JieSuanZhangHuActivity.class, tap(c01, R.id.caiwu_manage_jiesuanzhanghu));
		saveAlipay(c09, "lina@alipay.example");
		assertEquals("提交结算账号成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c09.isFinishing());
		JSONObject g2 = server.find("guides", "id", "g2");
		assertEquals("lina@alipay.example", g2.getString("balanceNo"));
		assertEquals("acc2", g2.getString("usr_acc_id"));

		// Resuming the overview reloads it, and it then shows the number saved on C09.
		this.c01.pause().resume();
		await(() -> "lina@alipay.example".equals(text(c01, R.id.caiwu_manage_jiesuanzhanghu)));
	}

	@Test
	public void settlementsInProgressOpenTheirOrders() throws Exception {
		C05_JieSuanZhongActivity c05 = open(C05_JieSuanZhongActivity.class, tap(c01(G1), R.id.caiwu_manage_jisuanzhongmoney));
		// For G1 only s1 is in progress; its 800 is the overview's in-progress amount.
		assertEquals(1, rows(c05, R.id.c05_js_listview).getCount());
		View s1 = row(c05, R.id.c05_js_listview, 0);
		assertEquals("申请单号:s1", text(s1, R.id.c05_item_orderno));
		assertEquals("结算总金额:800元", text(s1, R.id.c05_item_jiesuan_allmoney));

		ListView list = (ListView) c05.findViewById(R.id.c05_js_listview);
		// Position 1 is the first data row because position 0 is the header. The item's balanceId,
		// s1, is passed to C06.
		list.performItemClick(null, 1, 1);
		Intent toC06 = shadowOf(c05).getNextStartedActivity();
		assertEquals("s1", toC06.getStringExtra("balanceId"));
		C06_JieSuanMingXiActivity c06 = open(C06_JieSuanMingXiActivity.class, toC06);
		// C06 lists the orders of s1: only o7, whose 800 is the whole settlement.
		assertEquals(1, rows(c06, R.id.c06_mx_listview).getCount());
		View o7 = row(c06, R.id.c06_mx_listview, 0);
		assertEquals("订单号:GD2026120007", text(o7, R.id.c02_item_orderno));
		assertEquals("结算总金额:800元", text(o7, R.id.c02_item_jiesuan_allmoney));
	}

	@Test
	public void amountsAwaitingConfirmationListThePaidUnfinishedOrders() throws Exception {
		C07_DaiQueRenJinEActivity c07 = open(C07_DaiQueRenJinEActivity.class, tap(c01(G1), R.id.caiwu_manage_daiquerenmoney));
		// Seven paid, unfinished orders; the last, row 6, is one being refunded.
		assertEquals(7, rows(c07, R.id.c07_dq_listview).getCount());
		View o14 = row(c07, R.id.c07_dq_listview, 6);
		assertEquals("订单号:GD2026120014", text(o14, R.id.c07_item_orderno));
		assertEquals("订单状态:退款中", text(o14, R.id.c07_item_status));
		assertEquals("结算总金额:350元", text(o14, R.id.c07_item_jiesuan_allmoney));
	}

	@Test
	public void settledHistoryListsTheFinishedSettlements() throws Exception {
		C08_YiJieSuanLiShiActivity c08 = open(C08_YiJieSuanLiShiActivity.class, tap(c01(G1), R.id.caiwu_manage_lishijilu));
		assertEquals(1, rows(c08, R.id.c08_ls_listview).getCount());
		View s2 = row(c08, R.id.c08_ls_listview, 0);
		assertEquals("申请单号:s2", text(s2, R.id.c08_item_orderno));
		assertEquals("1000元", text(s2, R.id.c08_item_jiesuan_allmoney));
		assertEquals("申请时间:2026-11-10", text(s2, R.id.c08_item_shenqingdate));
		assertEquals("结算时间:2026-11-20", text(s2, R.id.c08_item_jiesuandate));
	}

	@Test
	public void listsPageByTenWithLoadMoreAndRefresh() throws Exception {
		// Eleven copies of o5 give 13 settleable orders (o5, o6 and the copies). Page 1 therefore
		// shows 10, and load-more adds the remaining 3.
		for (int i = 0; i < 11; i++) {
			JSONObject o = (JSONObject) server.find("orders", "orderId", "o5").clone();
			o.put("orderId", "p" + i);
			server.list("orders").add(o);
		}
		C02_KeJieSuanActivity c02 = open(C02_KeJieSuanActivity.class, tap(c01(G1), R.id.caiwu_manage_kejiesuanmoney));
		ListView list = (ListView) c02.findViewById(R.id.c02_kejiesuan_listview);
		assertEquals(10, rows(c02, R.id.c02_kejiesuan_listview).getCount());

		c02.findViewById(R.id.xlistview_footer_content).performClick();
		await(() -> rows(c02, R.id.c02_kejiesuan_listview).getCount() == 13);
		// Once the last page is in, the footer hides; a refresh back to page 1 shows it again.
		assertEquals(View.GONE, c02.findViewById(R.id.xlistview_footer_content).getVisibility());

		pull(list);
		await(() -> rows(c02, R.id.c02_kejiesuan_listview).getCount() == 10);
		assertEquals(View.VISIBLE, c02.findViewById(R.id.xlistview_footer_content).getVisibility());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void failedRefreshAndLoadMoreStopLoadingAndKeepThePage() throws Exception {
		// Ten copies each of three orders and two settlements, with a -i suffix on the key, give
		// every one of the five list screens more than 10 rows. C02 reaches 12, C05 11, C06 11
		// (o7's copies keep balanceId s1), C07 17 and C08 11.
		for (int i = 0; i < 10; i++) {
			for (String[] row : new String[][] { { "orders", "orderId", "o5" }, { "orders", "orderId", "o3" },
					{ "orders", "orderId", "o7" }, { "settlements", "ID", "s1" }, { "settlements", "ID", "s2" } }) {
				JSONObject copy = (JSONObject) server.find(row[0], row[1], row[2]).clone();
				copy.put(row[1], row[2] + "-" + i);
				server.list(row[0]).add(copy);
			}
		}
		String token = signIn(G1, PWD);
		Object[][] screens = { { C02_KeJieSuanActivity.class, R.id.c02_kejiesuan_listview },
				{ C05_JieSuanZhongActivity.class, R.id.c05_js_listview }, { C06_JieSuanMingXiActivity.class, R.id.c06_mx_listview },
				{ C07_DaiQueRenJinEActivity.class, R.id.c07_dq_listview }, { C08_YiJieSuanLiShiActivity.class, R.id.c08_ls_listview } };
		for (Object[] screen : screens) {
			// The same intent, with balanceId s1 for C06, is used for every screen.
			int id = (Integer) screen[1];
			// The session ends on the server (1001 opens the login screen) and comes back: the first load fails,
			// a refresh brings page 1, a refresh and a load-more fail, and the next load-more brings page 2.
			server.tokens.remove(token);
			Activity c = Robolectric.buildActivity((Class<? extends Activity>) screen[0],
					new Intent(AppContext.getInstance(), (Class<?>) screen[0]).putExtra("balanceId", "s1")).setup().get();
			ListView list = (ListView) c.findViewById(id);
			// getNextStartedActivity also removes the intent it returns, so each wait here sees
			// only the login start caused by the latest failure.
			await(() -> shadowOf(c).getNextStartedActivity() != null);
			server.tokens.put(token, "g1");
			pull(list);
			// The adapter is checked for null because the first load failed before any rows were
			// shown.
			await(() -> list.getAdapter() != null && rows(c, id).getCount() == 10);
			server.tokens.remove(token);
			pull(list);
			await(() -> shadowOf(c).getNextStartedActivity() != null);
			c.findViewById(R.id.xlistview_footer_content).performClick();
			await(() -> shadowOf(c).getNextStartedActivity() != null);
			server.tokens.put(token, "g1");
			c.findViewById(R.id.xlistview_footer_content).performClick();
			// More than 10 rows shows that the retried load-more fetched page 2 and did not stop
			// after the failure.
			await(() -> rows(c, id).getCount() > 10);
		}
	}

	@Test
	public void withNoSettleableOrdersTheApplyButtonHides() throws Exception {
		C02_KeJieSuanActivity c02 = open(C02_KeJieSuanActivity.class, tap(c01(G2), R.id.caiwu_manage_kejiesuanmoney));
		// For G2 the apply button is hidden and no toast appears. A direct application with an
		// empty account answers 0001, the same code a repeated application gets once nothing is
		// left to settle.
		assertEquals(View.INVISIBLE, c02.findViewById(R.id.c02_shenqingjiesuan_btn).getVisibility());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("0001", AppContext.getInstance().applyBanlanceAcc(AppContext.getInstance().getProperty("token"),
				"", "", PWD).getString("code"));
	}

	@Test
	public void applicationChecksTheCodeThePasswordAndTheAccount() throws Exception {
		String token = signIn(G1, PWD);
		Intent fromC02 = new Intent(AppContext.getInstance(), C03_ShenQingJieSuanActivity.class).putExtra("name", "张伟")
				.putExtra("balanceType", "alipay").putExtra("balanceNo", "acc1").putExtra("alipay", "zhangwei@alipay.example");
		C03_ShenQingJieSuanActivity c03 = open(C03_ShenQingJieSuanActivity.class, fromC02);
		// Without a code, the form stops before sending any request.
		c03.findViewById(R.id.c03_shenqingjs_surebtn).performClick();
		assertEquals("请填写验证码", ShadowToast.getTextOfLatestToast());
		type(c03, R.id.c03_shenqingjs_code_et, "000000");
		type(c03, R.id.c03_shenqingjs_pwd, PWD);
		c03.findViewById(R.id.c03_shenqingjs_surebtn).performClick();
		awaitLoaded();
		// A wrong code is refused: nothing opens and no settlement s3 is created.
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c03).getNextStartedActivity());
		assertNull(server.find("settlements", "ID", "s3"));

		AppContext app = AppContext.getInstance();
		app.sendCode(G1, "apply_JS");
		String code = smsCode(G1);
		// Using one apply_JS code: a wrong password gives 0002, and another guide's account acc2
		// gives 0030. A code sent for REG_USER gives 0005, and only the right combination gives
		// 0000.
		assertEquals("0002", app.applyBanlanceAcc(token, "acc1", code, "wrong_1").getString("code"));
		assertEquals("0030", app.applyBanlanceAcc(token, "acc2", code, PWD).getString("code"));
		app.sendCode(G1, "REG_USER");
		assertEquals("0005", app.applyBanlanceAcc(token, "acc1", smsCode(G1), PWD).getString("code"));
		// The apply_JS code is still accepted after the failed tries and after a second code was
		// sent.
		assertEquals("0000", app.applyBanlanceAcc(token, "acc1", code, PWD).getString("code"));
		assertEquals("0001", app.applyBanlanceAcc(token, "acc1", code, PWD).getString("code"));
		// After applying, nothing is left to settle. The in-progress total is 1800: s1's 800 plus
		// the new 1000.
		JSONObject report = app.getFinanceReport(token).getJSONObject("data").getJSONObject("items");
		assertEquals("0", report.getString("balance_amount"));
		assertEquals("1800", report.getString("balance_total_amount_doing"));
	}

	@Test
	public void accountRulesNumberOfAnotherGuideAndEmptyChoices() throws Exception {
		signIn(G2, PWD);
		C09_JieSuanZhangHuActivity c09 = open(C09_JieSuanZhangHuActivity.class,
				new Intent(AppContext.getInstance(), C09_JieSuanZhangHuActivity.class));
		// Saving with no type chosen is refused; C10 likewise refuses to confirm without a choice.
		c09.findViewById(R.id.c09_js_btn).performClick();
		assertEquals("请选择银行卡类型", ShadowToast.getTextOfLatestToast());
		C10_JieSuanYinHangActivity c10 = open(C10_JieSuanYinHangActivity.class, tap(c09, R.id.c09_js_style));
		c10.findViewById(R.id.c10_js_btn).performClick();
		assertEquals("请选择结算银行", ShadowToast.getTextOfLatestToast());

		// Saving G1's Alipay number for G2 is refused, and G2's balanceNo stays unset.
		saveAlipay(c09, "zhangwei@alipay.example");
		assertEquals("结算账号已存在", ShadowToast.getTextOfLatestToast());
		assertNull(server.find("guides", "id", "g2").getString("balanceNo"));

		String token = signIn(G1, PWD);
		// G1 saving its own number again succeeds and keeps the same account id, acc1.
		assertEquals("0000", AppContext.getInstance().updateBalanceNo(token, "alipay", "zhangwei@alipay.example")
				.getString("code"));
		assertEquals("acc1", server.find("guides", "id", "g1").getString("usr_acc_id"));
	}

	@Test
	public void unknownTokenAnswers1001AndOpensLogin() throws Exception {
		AppContext app = AppContext.getInstance();
		// Stores a token the server never issued, so every request made with it answers 1001.
		app.saveAccountInfo(G1, PWD, "unknown");
		C01_CaiWuManageActivity c01 = Robolectric.buildActivity(C01_CaiWuManageActivity.class).setup().get();
		awaitLoaded();
		// C01 reacts with the timeout toast and opens login; C05 does the same below.
		assertEquals("登陆超时，请重新登陆", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(c01).getNextStartedActivity().getComponent().getClassName());

		C05_JieSuanZhongActivity c05 = open(C05_JieSuanZhongActivity.class,
				new Intent(app, C05_JieSuanZhongActivity.class));
		assertEquals(LoginActivity.class.getName(), shadowOf(c05).getNextStartedActivity().getComponent().getClassName());
		// The remaining finance requests are called directly, and all answer 1001 for the unknown
		// token.
		for (JSONObject reply : new JSONObject[] { app.getFinanceOrderList("unknown", "2", 1),
				app.getBalanceOrderList("unknown", "s1", 1), app.applyBanlanceAcc("unknown", "acc1", "", PWD),
				app.updateBalanceNo("unknown", "alipay", "x@alipay.example") }) {
			assertEquals("1001", reply.getString("code"));
		}
	}
}
