/*
 * Drives the guide's order screens under Robolectric against the test server, checking results
 * both in the views and in the server's order records. A guide is signed in before each test, and
 * each screen is built from the intent the previous screen started. OrderListView reads a pager
 * tab's XListView through its wrapped adapter, and openTab and openDetail walk from the tab bar to
 * a detail screen. await polls until an asynchronous reply has reached the views. Tests change
 * order records directly through order(id) to move an order behind the app's back, then check how
 * lists, dialogs and the server react.
 */
package cn.quamelio.guide.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.quamelio.guide.AppContext;
import cn.quamelio.guide.R;
import cn.quamelio.guide.ServerTestCase;
import cn.quamelio.guide.adapter.OrderManageAdapter;
import cn.quamelio.guide.bean.OrderFragmentBean;
import cn.quamelio.guide.jsbridge.BridgeWebView;
import cn.quamelio.guide.personal_activity.LoginActivity;
import cn.quamelio.guide.widget.XListView;
import cn.quamelio.guide.worktable_activity.OrderDetailActivity;
import cn.quamelio.guide.worktable_activity.OrderManageActivity;
import cn.quamelio.guide.worktable_activity.RefuseRefundActivity;
import cn.quamelio.guide.worktable_activity.W01_WorktableActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The order tabs, the detail page, price change, refunds and arbitration against the server. */
public class OrdersTest extends ServerTestCase {

	/**
	 * Application singleton that holds the signed-in token; tests read it to build expected URLs
	 * and overwrite it to make the server reject requests.
	 */
	private AppContext app;

	@Before
	public void signInG1() throws Exception {
		// Runs before every test with the same account, so each test starts from a fresh sign-in.
		signIn("13800000001", "guide_123");
		app = AppContext.getInstance();
		// A screen used with a finger is in touch mode: lists keep no selection and stay at their top.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	/** The list of a tab of the orders screen (its fragment as the pager tags it). */
	private OrderListView list(OrderManageActivity orders, int tab) {
		// FragmentPagerAdapter tags each fragment android:switcher:<pager id>:<position>, and a
		// tab's fragment exists only after the tab was shown, so callers open the tab first or the
		// lookup yields null.
		return new OrderListView(orders.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.route_mViewPager_order + ":" + tab).getView()
				.findViewById(R.id.fragment_myorder_all_lv));
	}

	/** The XListView of a tab: its rows, their status labels, and a finger pulling it down. */
	private static class OrderListView {
		final XListView lv;

		OrderListView(View lv) {
			this.lv = (XListView) lv;
		}

		List<OrderFragmentBean> rows() {
			// Before the first reply the list has no adapter, so an empty list is returned and
			// await conditions can poll without throwing; afterwards XListView's
			// HeaderViewListAdapter wraps the OrderManageAdapter whose data backs the rows.
			return lv.getAdapter() == null ? new ArrayList<OrderFragmentBean>()
					: ((OrderManageAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()).getData();
		}

		List<String> labels() {
			List<String> labels = new ArrayList<>();
			// rows() is read again on each pass and each row view is inflated afresh, so the
			// labels reflect the data at call time.
			for (int i = 0; i < rows().size(); i++) {
				labels.add(text(row(i), R.id.activity_route_orderdetail_lv_item_type).trim());
			}
			return labels;
		}

		View row(int i) {
			// Adapter position 0 is the list's header, so data row i sits at i + 1; openDetail
			// uses the same offset for item clicks.
			return lv.getAdapter().getView(i + 1, null, lv);
		}

		void pull() {
			// A down at y 10, a move to y 600 and an up there form one long downward drag, which
			// the list handles as pull-to-refresh; callers then check the reloaded rows or the
			// header hint.
			lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
			lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 600, 0));
		}
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	private OrderManageActivity openTab(OrderManageActivity orders, int tab) throws Exception {
		((RadioGroup) orders.findViewById(R.id.rg_nav_content_order)).getChildAt(tab).performClick();
		final OrderListView list = list(orders, tab);
		// Waits for the tab's first reply; a tab whose rows are already loaded returns at once.
		await(() -> !list.rows().isEmpty());
		return orders;
	}

	/** Opens the orders screen as the worktable does, then the detail screen by a tap on the order's row. */
	private OrderDetailActivity openDetail(int tab, String orderId) throws Exception {
		// Each call builds a new orders screen, so only the first page of the chosen tab is
		// searched.
		OrderManageActivity orders = openTab(Robolectric.buildActivity(OrderManageActivity.class).setup().get(), tab);
		OrderListView list = list(orders, tab);
		int i = 0;
		// Stops at the first row with the id; an id missing from the first page runs past the rows
		// and throws IndexOutOfBoundsException.
		while (!orderId.equals(list.rows().get(i).getOrderId())) {
			i++;
		}
		list.lv.performItemClick(list.row(i), i + 1, i + 1);
		// Robolectric records the started intent instead of launching it, so the detail screen is
		// built from that intent to receive the same extras.
		Intent next = shadowOf(orders).getNextStartedActivity();
		return Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
	}

	private View popup() {
		// Content of the most recent popup window shown in the application, which is the dialog
		// opened by the last button tap.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private JSONObject order(String id) {
		// Live server record: put() on it changes what later requests see, and reads show what the
		// app's requests wrote.
		return server.find("orders", "orderId", id);
	}

	private static String fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			// Reads the whole body and decodes it as UTF-8 so Chinese text in the page can be
			// matched; the stream closes even when reading fails.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void tabsListByStatusPageRefreshAndLoadMore() throws Exception {
		W01_WorktableActivity work = Robolectric.buildActivity(W01_WorktableActivity.class).setup().get();
		work.findViewById(R.id.w01_my_dingdan).performClick();
		ActivityController<OrderManageActivity> controller = Robolectric
				.buildActivity(OrderManageActivity.class, shadowOf(work).getNextStartedActivity()).setup();
		OrderManageActivity orders = controller.get();

		final OrderListView all = list(orders, 0);
		// The first page holds 10 rows.
		await(() -> all.rows().size() == 10);
		View first = all.row(0);
		assertEquals("GD2026120001", text(first, R.id.activity_route_orderdetail_lv_item_no));
		assertEquals("西湖一日游", text(first, R.id.activity_route_orderdetail_lv_item_name));
		assertEquals("王小明", text(first, R.id.activity_route_orderdetail_list_item_order_buyername));
		assertEquals("¥600", text(first, R.id.activity_route_orderdetail_lv_item_allmoney));
		View more = all.lv.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, more.getVisibility());
		// A refused load-more shows the server's text and the next one asks for the same page.
		String token = app.getProperty("token");
		app.setProperty("token", "expired");
		more.performClick();
		await(() -> "登录超时，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		app.setProperty("token", token);
		more.performClick();
		// 10 rows plus a second page of 4 make 14, and the footer hides once no more rows remain.
		await(() -> all.rows().size() == 14);
		assertEquals(View.GONE, more.getVisibility());

		// Expected status labels per tab in list order; index 0 is empty because the loop starts
		// at tab 1, and the all-orders tab is checked above. Each tab holds fewer rows than a
		// page, so its footer stays hidden.
		String[][] tabs = { {}, { "待付款", "待付款" }, { "已付款", "已付款" },
				{ "退款待确认", "仲裁待确认", "拒绝退款", "退款中", "退款中" }, { "交易成功", "交易成功", "交易成功", "交易成功", "交易关闭" } };
		for (int tab = 1; tab < tabs.length; tab++) {
			openTab(orders, tab);
			assertEquals(Arrays.asList(tabs[tab]), list(orders, tab).labels());
			assertEquals(View.GONE, list(orders, tab).lv.findViewById(R.id.xlistview_footer_content).getVisibility());
		}

		// Back from another screen the list reloads its first page, without repeating rows.
		order("o1").put("status", "1");
		// Pausing and resuming stands in for a return from another screen; the first row labelled
		// 已付款 proves the reload reached the server, and 10 rows rather than 24 prove the loaded
		// pages were replaced, not appended to.
		controller.pause().resume();
		await(() -> all.rows().size() == 10 && "已付款".equals(all.labels().get(0)));
		order("o2").put("status", "6");
		// The pull reloads page one, so o2's new status 6 shows as 交易关闭 on row 1 while the count
		// stays 10.
		all.pull();
		await(() -> "交易关闭".equals(all.labels().get(1)));
		assertEquals(10, all.rows().size());
	}

	@Test
	public void detailPageIsBuiltFromTheOrderAndDialsTheCustomer() throws Exception {
		// Tab 3 lists the refund cases, where o9 awaits the guide's answer to a refund request.
		OrderDetailActivity detail = openDetail(3, "o9");
		assertEquals("同意退款", text(detail, R.id.order_detail_leftbtn));
		assertEquals("拒绝退款", text(detail, R.id.order_detail_rightbtn));
		BridgeWebView web = (BridgeWebView) detail.findViewById(R.id.order_detail_webview);
		// The loaded URL carries the current token and the client name; the page itself is
		// rendered by the test server.
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("http://orders.example/pdinf/user/guest/ordersDetail/o9?token=" + app.getProperty("token")
				+ "&client=guide", url);

		// These values change after the screen loaded, so fetching the URL again shows that the
		// page reflects the record at request time, refusal reason included.
		order("o9").put("status", "4");
		order("o9").put("refuseReason", "已按约定出发");
		String page = fetch(url);
		for (String shown : new String[] { "GD2026120009", "雷峰塔半日游", "褚亮", "拒绝退款", "行程有变，无法出行", "已按约定出发" }) {
			assertTrue(shown, page.contains(shown));
		}
		// Finds the first callHandler('name', JSON.stringify(arg)) in the page. Group 1 is the
		// handler name and group 2 the argument, which the page writes HTML-escaped, so &quot; is
		// turned back into quotes before the call.
		Matcher call = Pattern.compile("callHandler\\('(\\w+)', JSON.stringify\\((.*?)\\)\\)").matcher(page);
		assertTrue(call.find());
		((BridgeWebView.AppBridge) shadowOf(web).getJavascriptInterface("AppBridge"))
				.callHandler(call.group(1), call.group(2).replace("&quot;", "\""));
		// The handler starts the dialer asynchronously, hence the wait for the next started
		// activity.
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900001009", dial.getData().toString());

		// Only the BACK key leaves the page.
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(detail.isFinishing());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
	}

	@Test
	public void newPriceOfUnpaidOrder() throws Exception {
		OrderDetailActivity detail = openDetail(1, "o1");
		assertEquals("修改订单价格", text(detail, R.id.order_detail_leftbtn));
		// An unpaid order offers only the price change; the right button is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.order_detail_rightbtn).getVisibility());
		detail.findViewById(R.id.order_detail_leftbtn).performClick();
		View dialog = popup();
		assertEquals("西湖一日游", text(dialog, R.id.update_money_title));
		assertEquals("订单金额:600元", text(dialog, R.id.update_money_ordermoney));
		// Confirming an empty amount is caught on the screen with a toast, before any request.
		dialog.findViewById(R.id.update_money_surebtn).performClick();
		assertEquals("请输入修改后的价格", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.update_money_upmoney)).setText("550");
		dialog.findViewById(R.id.update_money_surebtn).performClick();
		// The screen finishes once the server accepts the amount, which the record then shows.
		await(detail::isFinishing);
		assertEquals("550", order("o1").getString("amount"));
	}

	@Test
	public void agreeToRefund() throws Exception {
		OrderDetailActivity detail = openDetail(3, "o9");
		detail.findViewById(R.id.order_detail_leftbtn).performClick();
		View dialog = popup();
		assertEquals("退款金额:600元", text(dialog, R.id.update_money_type));
		dialog.findViewById(R.id.update_money_surebtn).performClick();
		await(detail::isFinishing);
		// Agreeing moves the order to status 5.
		assertEquals("5", order("o9").getString("status"));
	}

	@Test
	public void refuseRefundWithTypedReason() throws Exception {
		OrderDetailActivity detail = openDetail(3, "o9");
		detail.findViewById(R.id.order_detail_rightbtn).performClick();
		RefuseRefundActivity refuse = Robolectric
				.buildActivity(RefuseRefundActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("雷峰塔半日游", text(refuse, R.id.refuse_refund_title));
		assertEquals("600元", text(refuse, R.id.refuse_refund_money3));
		assertEquals("行程有变，无法出行", text(refuse, R.id.refuse_refund_content));

		// An empty reason is refused on the screen: the toast appears and the record keeps status
		// 3.
		refuse.findViewById(R.id.refuse_refund_surebtn).performClick();
		assertEquals("请填写拒绝退款的理由...", ShadowToast.getTextOfLatestToast());
		assertEquals("3", order("o9").getString("status"));

		((EditText) refuse.findViewById(R.id.refuse_refund_reason)).setText("已按约定出发");
		refuse.findViewById(R.id.refuse_refund_surebtn).performClick();
		await(refuse::isFinishing);
		// A saved refusal sets status 4, sets plat_status to 0 and stores the typed reason.
		assertEquals("4", order("o9").getString("status"));
		assertEquals("0", order("o9").getString("plat_status"));
		assertEquals("已按约定出发", order("o9").getString("refuseReason"));
	}

	@Test
	public void confirmArbitration() throws Exception {
		OrderDetailActivity detail = openDetail(3, "o10");
		assertEquals("确认仲裁", text(detail, R.id.order_detail_leftbtn));
		detail.findViewById(R.id.order_detail_leftbtn).performClick();
		await(detail::isFinishing);
		assertEquals("确认仲裁成功", ShadowToast.getTextOfLatestToast());
		assertEquals("Y", order("o10").getString("seller_iscertain"));
	}

	@Test
	public void screensShowTheServersRefusals() throws Exception {
		// The order moved on after the list was read: the server refuses, the screen stays.
		OrderDetailActivity detail = openDetail(3, "o9");
		// Moves o9 on the server after its detail screen was built from the older list.
		order("o9").put("status", "5");
		detail.findViewById(R.id.order_detail_leftbtn).performClick();
		popup().findViewById(R.id.update_money_surebtn).performClick();
		await(() -> "订单状态已改变，不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.isFinishing());

		// An unknown token: arbitration sends the guide to log in; the list keeps its rows and stops refreshing.
		OrderDetailActivity arbitration = openDetail(3, "o10");
		// A separate orders screen with its first page loaded, used to see how a list behaves once
		// the token is invalid.
		final OrderListView list = list(Robolectric.buildActivity(OrderManageActivity.class).setup().get(), 0);
		await(() -> list.rows().size() == 10);
		app.setProperty("token", "expired");
		arbitration.findViewById(R.id.order_detail_leftbtn).performClick();
		await(() -> "登陆超时，请重新登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(arbitration).getNextStartedActivity().getComponent().getClassName());
		// The rejected arbitration left the record at N.
		assertEquals("N", order("o10").getString("seller_iscertain"));
		list.pull();
		final String idle = list.lv.getContext().getString(R.string.xlistview_header_hint_normal);
		// With the expired token the refresh fails, and the header returns to its normal hint
		// instead of staying in the refreshing state.
		await(() -> idle.equals(text(list.lv, R.id.xlistview_header_hint_textview)));
		assertEquals(10, list.rows().size());
	}

	@Test
	public void serverMovesOnlyTheGuidesOwnOrdersFromTheRightStatus() throws Exception {
		String token = app.getProperty("token");
		// Each row names the route, the order and the code the server must answer; codes are
		// compared as strings.
		String[][] refused = { // route, order, expected code
				{ "price", "o3", "0051" }, { "agree", "o11", "0051" }, { "refuse", "o1", "0051" },
				{ "arbitrate", "o11", "0051" }, { "price", "o15", "0050" }, { "agree", "o15", "0050" },
				{ "arbitrate", "o15", "0050" }, { "price", "o1", "0052" }, { "refuse", "o9", "0052" } };
		for (String[] r : refused) {
			// Snapshot of the whole record, so the check below proves that a refused call changed
			// nothing.
			String before = order(r[1]).toJSONString();
			// Price calls send -5 for o1 and 100 for the others; refusals send a reason for o1 and
			// a single space for o9.
			JSONObject reply = "price".equals(r[0]) ? app.updateAmount(token, "o1".equals(r[1]) ? "-5" : "100", r[1])
					: "agree".equals(r[0]) ? app.refundAmount(token, "agreen", r[1], "")
					: "refuse".equals(r[0]) ? app.refundAmount(token, "refuse", r[1], "o1".equals(r[1]) ? "理由" : " ")
					: app.arbitrationAffirm(token, r[1]);
			// The row itself is the failure message, naming the case that broke.
			assertEquals(Arrays.toString(r), r[2], reply.getString("code"));
			assertEquals(before, order(r[1]).toJSONString());
		}
		// An unknown token is answered with 1001 by both the list route and the price route.
		assertEquals("1001", app.myOrderList("expired", "", 1).getString("code"));
		assertEquals("1001", app.updateAmount("expired", "100", "o1").getString("code"));
		// The detail page reports the server's codes in its body.
		assertTrue(fetch("http://orders.example/pdinf/user/guest/ordersDetail/o15?token=" + token).contains("0050"));
		assertTrue(fetch("http://orders.example/pdinf/user/guest/ordersDetail/o1?token=x").contains("1001"));
	}
}
