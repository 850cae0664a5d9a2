/*
 * Replacement server (see GuideServer): finance report, settleable orders, settlements and the settlement account.
 * A settleable order is a finished one (status 2) in no settlement yet; an order awaiting confirmation is paid but
 * not finished (1, 3, 4, 5, 7). What an order brings is its amount less its refund. A settlement in progress has
 * status -1, a settled one 4.
 */
package guideserver;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

import static guideserver.GuideServer.fail;
import static guideserver.GuideServer.ok;
import static guideserver.GuideServer.page;

class FinanceRoutes {

	private static final Predicate<JSONObject> FINISHED = o -> "2".equals(o.getString("status"));
	private static final Predicate<JSONObject> SETTLEABLE = o -> FINISHED.test(o) && o.getString("balanceId") == null;
	private static final Predicate<JSONObject> WAITING = o -> Arrays.asList("1", "3", "4", "5", "7")
			.contains(o.getString("status"));

	static void register(GuideServer s) {
		s.guideRoute("user/guider/finance/report", (req, guide) -> {
			BigDecimal doing = BigDecimal.ZERO;
			for (JSONObject b : settlements(s, guide, "-1")) {
				doing = doing.add(b.getBigDecimal("balance_total_amount"));
			}
			JSONObject items = new JSONObject(true);
			items.put("amount", sum(orders(s, guide, FINISHED), "balance").toPlainString());
			items.put("balance_amount", sum(orders(s, guide, SETTLEABLE), "balance").toPlainString());
			items.put("balance_total_amount_doing", doing.toPlainString());
			items.put("amount_waittrue", sum(orders(s, guide, WAITING), "balance").toPlainString());
			items.put("balanceType", guide.getString("balanceType"));
			items.put("balanceNo", guide.getString("balanceNo"));
			items.put("usr_acc_id", guide.getString("usr_acc_id"));
			return ok(items);
		});
		// status 2: the settleable orders; 4: those awaiting confirmation
		s.guideRoute("user/guider/finance/orderList", (req, guide) -> paged(rows(orders(s, guide,
				"2".equals(req.param("status")) ? SETTLEABLE : "4".equals(req.param("status")) ? WAITING : o -> false)),
				req.param("pageIndex")));
		s.guideRoute("user/guider/finance/balanceList",
				(req, guide) -> paged(settlements(s, guide, req.param("status")), req.param("pageIndex")));
		s.guideRoute("user/guider/finance/balanceOrderList", (req, guide) -> paged(rows(orders(s, guide,
				o -> req.param("balanceId").equals(o.getString("balanceId")))), req.param("pageIndex")));
		s.guideRoute("user/guider/applyBalanceAcc", (req, guide) -> {
			List<JSONObject> settleable = orders(s, guide, SETTLEABLE);
			if (settleable.isEmpty()) {
				return fail("0001", "暂无可结算订单");
			}
			if (guide.getString("usr_acc_id") == null || !guide.getString("usr_acc_id").equals(req.param("usr_acc_id"))) {
				return fail("0030", "结算账号有误");
			}
			if (!guide.getString("password").equals(req.param("password"))) {
				return fail("0002", "登录密码错误");
			}
			if (!s.checkSms(guide.getString("mobile"), "apply_JS", req.param("smscode"))) {
				return fail("0005", "验证码错误");
			}
			JSONObject b = new JSONObject(true);
			b.put("ID", "s" + (s.list("settlements").size() + 1));
			b.put("guideId", guide.getString("id"));
			b.put("status", "-1");
			b.put("apply_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			b.put("order_total_amount", sum(settleable, "amount").toPlainString());
			b.put("refound_total_amount", sum(settleable, "refundAmount").toPlainString());
			b.put("balance_total_amount", sum(settleable, "balance").toPlainString());
			for (JSONObject o : settleable) {
				o.put("balanceId", b.getString("ID"));
			}
			s.list("settlements").add(b);
			return ok(b);
		});
		s.guideRoute("user/guider/finance/updateBalanceNo", (req, guide) -> {
			String no = req.param("balanceNo");
			if (!"alipay".equals(req.param("balanceType")) || no.isEmpty()) {
				return fail("0012", "保存数据失败");
			}
			JSONObject holder = s.find("guides", "balanceNo", no);
			if (holder != null && holder != guide) {
				return fail("0029", "结算账号已存在");
			}
			guide.put("balanceType", "alipay");
			guide.put("balanceNo", no);
			if (guide.getString("usr_acc_id") == null) {
				guide.put("usr_acc_id", "acc" + guide.getString("id").substring(1));
			}
			JSONObject items = new JSONObject(true);
			items.put("usr_acc_id", guide.getString("usr_acc_id"));
			return ok(items);
		});
	}

	/** One page of the list; 0001 when the list is empty. */
	private static JSONObject paged(List<JSONObject> list, String pageIndex) {
		return list.isEmpty() ? fail("0001", "暂无数据") : ok(page(list, pageIndex));
	}

	private static List<JSONObject> orders(GuideServer s, JSONObject guide, Predicate<JSONObject> test) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : s.list("orders")) {
			if (guide.getString("id").equals(((JSONObject) o).getString("guideId")) && test.test((JSONObject) o)) {
				list.add((JSONObject) o);
			}
		}
		return list;
	}

	/** The sum of a field of the orders; "balance" is the amount less the refund. */
	private static BigDecimal sum(List<JSONObject> orders, String field) {
		BigDecimal total = BigDecimal.ZERO;
		for (JSONObject o : orders) {
			total = total.add("balance".equals(field)
					? o.getBigDecimal("amount").subtract(o.getBigDecimal("refundAmount")) : o.getBigDecimal(field));
		}
		return total;
	}

	/** The orders as the finance lists show them. */
	private static List<JSONObject> rows(List<JSONObject> orders) {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject o : orders) {
			JSONObject row = new JSONObject(true);
			row.put("order_number", o.getString("orderNumber"));
			row.put("order_type_name", o.getString("order_type_name"));
			row.put("actual_time", o.getString("actual_time"));
			row.put("buyer_real_name", o.getString("buyer_real_name"));
			row.put("buyer_mobile", o.getString("buyer_mobile"));
			row.put("amount", o.getString("amount"));
			row.put("refund_amount", o.getString("refundAmount"));
			row.put("can_balance_amount", sum(Arrays.asList(o), "balance").toPlainString());
			row.put("balance_amount", row.getString("can_balance_amount"));
			row.put("status", o.getString("status"));
			rows.add(row);
		}
		return rows;
	}

	/** The guide's settlements of a status, the newest first. */
	private static List<JSONObject> settlements(GuideServer s, JSONObject guide, String status) {
		List<JSONObject> list = new ArrayList<>();
		for (Object o : s.list("settlements")) {
			JSONObject b = (JSONObject) o;
			if (guide.getString("id").equals(b.getString("guideId")) && status.equals(b.getString("status"))) {
				list.add(0, b);
			}
		}
		return list;
	}
}
