/*
 * Replacement server (see GuideServer): worktable figures, service calendar and the guide book page.
 */
package guideserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static guideserver.GuideServer.fail;
import static guideserver.GuideServer.ok;

class WorktableRoutes {

	private static final String[] LEVELS = { "初级导游", "中级导游", "高级导游", "特级导游" };

	static void register(GuideServer s) {
		// countOrder: all the guide's orders; countAmount: the amounts of completed orders (status 2);
		// dayOrder: orders created today; waitpayOrder: unpaid orders (status 0)
		s.guideRoute("user/guider/myWorkInfo", (req, guide) -> {
			int count = 0, today = 0, waitpay = 0;
			BigDecimal amount = BigDecimal.ZERO;
			for (JSONObject order : orders(s, guide)) {
				count++;
				if ("2".equals(order.getString("status"))) {
					amount = amount.add(new BigDecimal(order.getString("amount")));
				}
				if (String.valueOf(order.getString("createDate")).startsWith(LocalDate.now().toString())) {
					today++;
				}
				if ("0".equals(order.getString("status"))) {
					waitpay++;
				}
			}
			JSONObject items = new JSONObject(true);
			items.put("headImagePath", guide.getString("headImagePath"));
			items.put("realName", guide.getString("realName"));
			items.put("guideType", guide.getString("guideType"));
			items.put("countOrder", count);
			items.put("countAmount", amount.toPlainString());
			items.put("dayOrder", today);
			items.put("waitpayOrder", waitpay);
			return ok(items);
		});
		// the dates between startDate and endDate: booked (isOrder Y, a paid order's date) and marked free (N)
		s.guideRoute("user/guider/myWorkbenchInfo", (req, guide) -> {
			String start = date(req.param("startDate")), end = date(req.param("endDate"));
			if (start == null || end == null) {
				return fail("0001", "日期格式不正确");
			}
			List<String> booked = booked(s, guide, start, end);
			JSONArray items = new JSONArray();
			for (String date : booked) {
				items.add(day(date, "Y"));
			}
			for (Object o : marked(guide)) {
				String date = ((JSONObject) o).getString("serviceDate");
				if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0 && !booked.contains(date)) {
					items.add(day(date, "N"));
				}
			}
			return ok(items);
		});
		// the marked dates between startDate and endDate become those given (joined by ","; none clears them)
		s.guideRoute("user/guider/updateWorkbenchInfo", (req, guide) -> {
			String start = date(req.param("startDate")), end = date(req.param("endDate"));
			if (start == null || end == null) {
				return fail("0001", "日期格式不正确");
			}
			List<String> booked = booked(s, guide, start, end);
			TreeSet<String> dates = new TreeSet<>();
			for (String date : req.param("dates").split(",")) {
				if (date.isEmpty()) {
					continue;
				}
				if (date(date) == null || date.compareTo(start) < 0 || date.compareTo(end) > 0 || booked.contains(date)) {
					return fail("0002", date + " 不能标记为空闲日期");
				}
				dates.add(date);
			}
			JSONArray marked = marked(guide);
			marked.removeIf(o -> {
				String date = ((JSONObject) o).getString("serviceDate");
				return date.compareTo(start) >= 0 && date.compareTo(end) <= 0;
			});
			for (String date : dates) {
				marked.add(day(date, null));
			}
			return ok(null);
		});
		// the guide book: an index page and its sections, each built from the guide's state
		s.guideRoute("user/guider/dybd/", (req, guide) -> {
			String token = "?token=" + req.param("token");
			String body;
			if ("index".equals(req.rest)) {
				int level = "0123".indexOf(String.valueOf(guide.getString("guideType")));
				body = "<h1>游侠宝典</h1><p>" + guide.getString("realName") + (level < 0 ? "" : "，" + LEVELS[level])
						+ "</p><ul><li><a href=\"service" + token + "\">服务须知</a></li><li><a href=\"settle" + token
						+ "\">结算指南</a></li></ul>";
			} else if ("service".equals(req.rest)) {
				body = "<h1>服务须知</h1><p>服务城市：" + names(s, guide.getString("serviceCity")) + "</p><p>服务语言："
						+ names(s.state.getJSONObject("languages"), guide.getString("language")) + "</p><p>服务项目："
						+ names(s.state.getJSONObject("services"), guide.getString("service")) + "</p>";
			} else if ("settle".equals(req.rest)) {
				body = "<h1>结算指南</h1><p>" + (guide.getString("balanceNo") == null ? "尚未设置结算账户"
						: "结算账户：" + ("alipay".equals(guide.getString("balanceType")) ? "支付宝 " : "")
								+ guide.getString("balanceNo")) + "</p><p>已完成的订单可在财务中申请结算。</p>";
			} else {
				return null;
			}
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>游侠宝典</title></head><body>" + body
					+ "</body></html>";
		});
	}

	private static List<JSONObject> orders(GuideServer s, JSONObject guide) {
		List<JSONObject> orders = new ArrayList<>();
		for (Object o : s.list("orders")) {
			if (guide.getString("id").equals(((JSONObject) o).getString("guideId"))) {
				orders.add((JSONObject) o);
			}
		}
		return orders;
	}

	/** The dates of the guide's paid orders between start and end. */
	private static List<String> booked(GuideServer s, JSONObject guide, String start, String end) {
		TreeSet<String> dates = new TreeSet<>();
		for (JSONObject order : orders(s, guide)) {
			String date = order.getString("refDate");
			if ("1".equals(order.getString("status")) && date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
				dates.add(date);
			}
		}
		return new ArrayList<>(dates);
	}

	/** The guide's marked free dates ({"serviceDate"}), kept in its state. */
	private static JSONArray marked(JSONObject guide) {
		if (guide.getJSONArray("freeDates") == null) {
			guide.put("freeDates", new JSONArray());
		}
		return guide.getJSONArray("freeDates");
	}

	private static JSONObject day(String date, String isOrder) {
		JSONObject day = new JSONObject(true);
		day.put("serviceDate", date);
		if (isOrder != null) {
			day.put("isOrder", isOrder);
		}
		return day;
	}

	/** The date when it is a yyyy-MM-dd date, otherwise null. */
	private static String date(String text) {
		try {
			return LocalDate.parse(text).toString().equals(text) ? text : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The cities' names of the comma-separated codes. */
	private static String names(GuideServer s, String codes) {
		List<String> names = new ArrayList<>();
		for (String code : String.valueOf(codes).split(",")) {
			JSONObject city = s.find("cities", "code", code);
			if (city != null) {
				names.add(city.getString("name"));
			}
		}
		return String.join("、", names);
	}

	/** The names of the comma-separated codes in a code -> name catalogue. */
	private static String names(JSONObject catalogue, String codes) {
		List<String> names = new ArrayList<>();
		for (String code : String.valueOf(codes).split(",")) {
			if (catalogue.containsKey(code)) {
				names.add(catalogue.getString(code));
			}
		}
		return String.join("、", names);
	}
}
