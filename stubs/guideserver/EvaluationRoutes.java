/*
 * Replacement server (see GuideServer): evaluations, customized requests and their pages.
 */
package guideserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static guideserver.GuideServer.esc;
import static guideserver.GuideServer.ok;
import static guideserver.GuideServer.page;

class EvaluationRoutes {

	private static final String[] SCORES = { "score_fwzl", "score_fwtd", "score_msxf" };

	static void register(GuideServer s) {
		// each request's document (download/made-<made_id>.doc, served by pub/download/): its details as text
		for (Object o : s.list("mades")) {
			JSONObject made = (JSONObject) o;
			s.files.put(document(made), ("定制需求 " + made.getString("made_no") + "\n目的地：" + made.getString("destination")
					+ "\n" + made.getString("startDate") + " 至 " + made.getString("endDate") + "\n" + made.getString("demand"))
					.getBytes(StandardCharsets.UTF_8));
		}
		// good: percentage of evaluations whose three scores average 4 or more; fwzl/fwtd/msxf: the average of each
		// score ("" without evaluations); level: the average of all scores; orders: the number of evaluations
		s.guideRoute("user/guider/evaluationInfo", (req, guide) -> {
			List<JSONObject> evaluations = evaluations(s, guide);
			double[] sums = new double[SCORES.length];
			int good = 0;
			for (JSONObject evaluation : evaluations) {
				double sum = 0;
				for (int i = 0; i < SCORES.length; i++) {
					sum += evaluation.getDoubleValue(SCORES[i]);
					sums[i] += evaluation.getDoubleValue(SCORES[i]);
				}
				good += sum >= 4 * SCORES.length ? 1 : 0;
			}
			int n = evaluations.size();
			JSONObject items = new JSONObject(true);
			items.put("headImagePath", guide.getString("headImagePath"));
			items.put("name", guide.getString("realName"));
			items.put("orders", String.valueOf(n));
			items.put("good", String.valueOf(n == 0 ? 0 : Math.round(100.0 * good / n)));
			items.put("level", n == 0 ? "0" : average(sums[0] + sums[1] + sums[2], n * SCORES.length));
			items.put("fwzl", n == 0 ? "" : average(sums[0], n));
			items.put("fwtd", n == 0 ? "" : average(sums[1], n));
			items.put("msxf", n == 0 ? "" : average(sums[2], n));
			return ok(items);
		});
		// the guide's evaluations, newest first, by page
		s.guideRoute("user/guider/orderEvaluation",
				(req, guide) -> ok(page(evaluations(s, guide), req.param("pageIndex"))));
		// the guide's customized requests by replyStatus ("" all; "0" awaiting a reply, "1" replied, "2" ordered,
		// "3" cancelled), by page
		s.guideRoute("user/guider/myMadeList", (req, guide) -> {
			JSONArray mades = new JSONArray();
			for (Object o : s.list("mades")) {
				JSONObject made = (JSONObject) o;
				if (guide.getString("id").equals(made.getString("guideId"))
						&& (req.param("status").isEmpty() || req.param("status").equals(made.getString("replyStatus")))) {
					mades.add(made);
				}
			}
			return ok(page(mades, req.param("pageIndex")));
		});
		// the request's page (no token): its details, a dial link, its document and the guide's reply
		s.route("guider/madeInfo", req -> {
			JSONObject made = s.find("mades", "answer_id", req.param("answerId"));
			if (made == null || !made.getString("made_id").equals(req.param("madeId"))) {
				return null;
			}
			return "<html><head><meta charset=\"utf-8\"><title>定制详情</title></head><body>" + details(made)
					+ "<p>客户电话：<a href=\"#\" onclick=\"" + call("telPickerHandler", "tel", made.getString("mobile"))
					+ "\">" + made.getString("mobile") + "</a></p>"
					+ (made.getString("reply").isEmpty() ? "" : "<h4>我的方案</h4><p>" + esc(made.getString("reply")) + "</p>")
					+ "</body></html>";
		});
		// the reply form of one of the guide's requests: it posts to user/guider/madeReplySave
		s.guideRoute("user/guider/madeReply/", (req, guide) -> {
			JSONObject made = made(s, guide, req.rest);
			if (made == null) {
				return null;
			}
			return "<html><head><meta charset=\"utf-8\"><title>回复方案</title></head><body>" + details(made)
					+ "<form method=\"post\" action=\"/pdinf/user/guider/madeReplySave\">"
					+ "<input type=\"hidden\" name=\"token\" value=\"" + esc(req.param("token")) + "\">"
					+ "<input type=\"hidden\" name=\"answerId\" value=\"" + esc(req.rest) + "\">"
					+ "<textarea name=\"reply\">" + esc(made.getString("reply")) + "</textarea>"
					+ "<button type=\"submit\">提交方案</button></form></body></html>";
		});
		// stores the reply (the request becomes replied, status 1); the answer page reports its code to the app:
		// 0000, 0001 for an empty reply, 0004 for a request that is not the guide's
		s.guideRoute("user/guider/madeReplySave", (req, guide) -> {
			JSONObject made = made(s, guide, req.param("answerId"));
			String code = made == null ? "0004" : req.param("reply").trim().isEmpty() ? "0001" : "0000";
			if ("0000".equals(code)) {
				made.put("reply", req.param("reply").trim());
				made.put("replyStatus", "1");
			}
			return "<html><head><meta charset=\"utf-8\"></head><body><p>"
					+ ("0000".equals(code) ? "回复成功" : "0001".equals(code) ? "请填写方案内容" : "定制需求不存在")
					+ "</p><script>" + call("replyCode", "data", code) + "</script></body></html>";
		});
	}

	private static List<JSONObject> evaluations(GuideServer s, JSONObject guide) {
		List<JSONObject> evaluations = new ArrayList<>();
		for (Object o : s.list("evaluations")) {
			if (guide.getString("id").equals(((JSONObject) o).getString("seller_id"))) {
				evaluations.add((JSONObject) o);
			}
		}
		evaluations.sort(Comparator.comparing((JSONObject e) -> e.getString("createTime")).reversed());
		return evaluations;
	}

	private static String average(double sum, int n) {
		return String.valueOf(Math.round(sum * 100 / n) / 100.0);
	}

	private static JSONObject made(GuideServer s, JSONObject guide, String answerId) {
		JSONObject made = s.find("mades", "answer_id", answerId);
		return made != null && guide.getString("id").equals(made.getString("guideId")) ? made : null;
	}

	private static String document(JSONObject made) {
		return "download/made-" + made.getString("made_id") + ".doc";
	}

	private static String details(JSONObject made) {
		return "<h3>定制编号 " + made.getString("made_no") + "</h3><p>客户：" + esc(made.getString("name"))
				+ "</p><p>目的地：" + made.getString("destination") + "</p><p>行程：" + made.getString("startDate")
				+ " 至 " + made.getString("endDate") + "（" + made.getString("days") + "天，" + made.getString("people")
				+ "人）</p><p>需求：" + esc(made.getString("demand")) + "</p><p><a href=\"#\" onclick=\""
				+ call("documentHandler", "filePath", "pub/" + document(made)) + "\">查看需求文档</a></p>";
	}

	/** The script that calls the app's bridge handler with {key: value}. */
	private static String call(String handler, String key, String value) {
		return "window.AppBridge.callHandler('" + handler + "', JSON.stringify({" + key + ":'" + value + "'}))";
	}

}
