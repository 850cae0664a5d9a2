/*
 * Replacement server (see GuideServer): order lists, the order detail page, price changes, refunds and arbitration.
 * An order moves on: 0 (unpaid) takes a new price; 3 (refund asked) goes to 5 (refunding) when the guide agrees and to
 * 4 (refused, reason kept in refuseReason) when the guide refuses; 4 with plat_status 2 (the platform arbitrates) is
 * confirmed by the guide (seller_iscertain Y). Codes: 0050 no such order of this guide, 0051 the order is in another
 * status, 0052 a missing or wrong value.
 */
package guideserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;

import static guideserver.GuideServer.esc;
import static guideserver.GuideServer.fail;
import static guideserver.GuideServer.ok;

class OrderRoutes {

	private static final String[] LABELS = { "待付款", "已付款", "交易成功", "退款待确认", "拒绝退款", "退款中", "交易关闭", "退款中" };

	static void register(GuideServer s) {
		s.guideRoute("user/guider/orderList", (req, guide) -> {
			JSONArray orders = new JSONArray();
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				if (guide.getString("id").equals(order.getString("guideId")) && (req.param("status").isEmpty()
						|| Arrays.asList(req.param("status").split(",")).contains(order.getString("status")))) {
					orders.add(order);
				}
			}
			return ok(GuideServer.page(orders, req.param("pageIndex")));
		});
		s.guideRoute("user/guest/ordersDetail/", (req, guide) -> {
			JSONObject o = order(s, guide, req.rest);
			return o == null ? fail("0050", "订单不存在") : page(o);
		});
		s.guideRoute("user/guider/updateAmount", (req, guide) -> {
			JSONObject o = order(s, guide, req.param("orderId"));
			if (o == null || !"0".equals(o.getString("status"))) {
				return refused(o);
			}
			if (!req.param("amount").matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(req.param("amount")) <= 0) {
				return fail("0052", "请输入正确的价格");
			}
			o.put("amount", req.param("amount"));
			return ok(null);
		});
		s.guideRoute("user/guider/refundAmount", (req, guide) -> {
			JSONObject o = order(s, guide, req.param("orderId"));
			if (o == null || !"3".equals(o.getString("status"))) {
				return refused(o);
			}
			if ("agreen".equals(req.param("type"))) {
				o.put("status", "5");
			} else if (!"refuse".equals(req.param("type")) || req.param("reason").trim().isEmpty()) {
				return fail("0052", "请填写拒绝退款的理由");
			} else {
				o.put("status", "4");
				o.put("refuseReason", req.param("reason"));
			}
			return ok(null);
		});
		s.guideRoute("user/guider/arbitrationAffirm", (req, guide) -> {
			JSONObject o = order(s, guide, req.param("orderId"));
			if (o == null || !"4".equals(o.getString("status")) || !"2".equals(o.getString("plat_status"))
					|| "Y".equals(o.getString("seller_iscertain"))) {
				return refused(o);
			}
			o.put("seller_iscertain", "Y");
			return ok(null);
		});
	}

	/** The guide's own order, or null. */
	private static JSONObject order(GuideServer s, JSONObject guide, String orderId) {
		JSONObject o = s.find("orders", "orderId", orderId);
		return o != null && guide.getString("id").equals(o.getString("guideId")) ? o : null;
	}

	private static JSONObject refused(JSONObject order) {
		return order == null ? fail("0050", "订单不存在") : fail("0051", "订单状态已改变，不能进行此操作");
	}

	/** The detail page, with a link that asks the app to dial the customer. */
	private static String page(JSONObject o) {
		String status = o.getString("status");
		String label = "4".equals(status) && "2".equals(o.getString("plat_status"))
				? ("Y".equals(o.getString("seller_iscertain")) ? "仲裁已确认" : "仲裁待确认")
				: LABELS[Integer.parseInt(status)];
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>订单详情</title>"
				+ "</head><body><h3>" + esc(o.getString("refTitle").split("\\|")[0]) + "</h3><p>状态：" + label + "</p>");
		row(html, "订单编号", o.getString("orderNumber"));
		row(html, "服务类型", o.getString("order_type_name"));
		row(html, "出发时间", o.getString("refDate"));
		row(html, "单价", "¥" + o.getString("unitPrice") + " x " + o.getString("num"));
		row(html, "订单金额", "¥" + o.getString("amount"));
		row(html, "游客", o.getString("buyer_real_name"));
		if ("3457".contains(status)) {
			row(html, "退款金额", "¥" + o.getString("refundAmount"));
			row(html, "退款原因", o.getString("reason"));
		}
		if (o.containsKey("refuseReason")) {
			row(html, "拒绝理由", o.getString("refuseReason"));
		}
		String tel = esc(o.getString("buyer_mobile"));
		return html.append("<p>联系电话：<a href=\"javascript:void(0)\" onclick=\"window.AppBridge.callHandler("
				+ "'telPickerHandler', JSON.stringify({&quot;tel&quot;:&quot;").append(tel)
				.append("&quot;}))\">").append(tel).append("</a></p></body></html>").toString();
	}

	private static void row(StringBuilder html, String name, String value) {
		html.append("<p>").append(name).append("：").append(esc(value)).append("</p>");
	}

}
