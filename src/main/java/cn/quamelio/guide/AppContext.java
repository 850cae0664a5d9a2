/*
 * Serves as the process-wide Application object. On creation it records itself in a static field,
 * and a location listener caches the last fix. It also keeps a few chat-session fields and stores
 * settings as strings in a private preferences file. Every server call takes the same route: a
 * public method packs its arguments into an ordered map with params, and http_post sends that map
 * as a POST. It uses a URL-encoded form, or a multipart body if any value is a File, and parses
 * the reply as a JSON object. I/O and HTTP-status failures surface as AppException, and each call
 * blocks its thread until a reply or a timeout.
 */
package cn.quamelio.guide;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.quamelio.guide.http_urls.URLs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 全局应用程序类：保存配置、网络请求接口、定位与聊天账号
 */
public class AppContext extends Application {

	/**
	 * Used for both the connect and the read timeout in http_post, in milliseconds. One call can
	 * wait up to 20 s to connect and then up to 20 s on each read.
	 */
	private static final int TIMEOUT = 20000;
	/**
	 * Set in onCreate and returned by getInstance; it stays null until the platform has created
	 * the Application.
	 */
	private static AppContext instance;

	/** 当前聊天用户的昵称 */
	public static String currentUserNick = "";

	/**
	 * Created and given its listener in onCreate. latitude and longitude stay 0.0 until the
	 * listener receives a non-null fix.
	 */
	public LocationClient mLocationClient;
	/** 最近一次定位得到的经纬度 */
	private double latitude;
	private double longitude;

	/**
	 * Chat session fields set through setUserName, setPassword and setContactList, and reset to
	 * null together by logout.
	 */
	private String userName;
	private String password;
	private Map<String, User> contactList;

	/**
	 * Stores the singleton first so getInstance works for code that runs later in startup, then
	 * registers the location listener. A null fix is ignored, so the last good coordinates are
	 * kept.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		});
	}

	/**
	 * Returns the object saved in onCreate; an app process has a single Application instance.
	 */
	public static AppContext getInstance() {
		return instance;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available, and no active network (null
		// info) counts as offline.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * All settings live in one private preferences file named config, and every accessor below
	 * goes through it.
	 */
	private SharedPreferences config() {
		return getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public String getProperty(String key) {
		// Returns null when the key was never stored or has been removed.
		return config().getString(key, null);
	}

	public void setProperty(String key, String value) {
		// commit writes before returning instead of queueing the write in the background.
		config().edit().putString(key, value).commit();
	}

	public void removeProperty(String key) {
		config().edit().remove(key).commit();
	}

	/**
	 * 保存登录账号、密码与令牌
	 */
	public void saveAccountInfo(String mobile, String pwd, String token) {
		// The mobile number is stored under the key user.email, so readers must use that key. Each
		// setProperty commits on its own, so this is three separate writes.
		setProperty("user.email", mobile);
		setProperty("user.pwd", pwd);
		setProperty("token", token);
	}

	/**
	 * 是否提示版本更新，默认提示
	 */
	public boolean isCheckUp() {
		// Only the exact string "false" turns update prompts off. A missing key (null) or any
		// other value keeps prompting on.
		return !"false".equals(getProperty("perf_checkup"));
	}

	/**
	 * 保存新版本的下载地址
	 */
	public void saveUpdateVersionUrl(String url) {
		setProperty("updateVersionUrl", url);
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 退出聊天账号
	 */
	public void logout(EMCallBack callback) {
		// The local fields are cleared as soon as the chat logout call returns, whatever the
		// callback reports later.
		EMChatManager.getInstance().logout(callback);
		userName = null;
		password = null;
		contactList = null;
	}

	/**
	 * Builds the request map from alternating key and value arguments. The LinkedHashMap keeps
	 * argument order, which becomes the field order in the body. Keys must be Strings or the cast
	 * throws, and an odd count throws on the missing value. A repeated key keeps its first
	 * position but takes the last value. Example: params("token", t, "pageIndex", 2) gives
	 * {token=t, pageIndex=2}, and params() gives an empty map.
	 */
	private static Map<String, Object> params(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/**
	 * Null becomes an empty string and other values go through String.valueOf, so a double 30.5 is
	 * sent as "30.5". URLEncoder turns spaces into + and writes non-ASCII characters as UTF-8
	 * percent escapes.
	 */
	private static String encode(Object value) throws UnsupportedEncodingException {
		return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
	}

	/**
	 * 以表单方式提交，文件参数以 multipart 上传，返回服务器的 JSON
	 */
	private static JSONObject http_post(String url, Map<String, Object> params) throws AppException {
		HttpURLConnection conn = null;
		try {
			// openConnection does not connect yet, so the timeouts, method and headers below can
			// still be set.
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The body type is chosen once for the whole request. A single File value (|= keeps
			// the flag set) sends every field as a multipart part.
			boolean multipart = false;
			for (Object value : params.values()) {
				multipart |= value instanceof File;
			}
			// The body is built fully in memory and then written in one go, including the whole
			// content of any uploaded file.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (multipart) {
				// The current time in milliseconds is appended so each request gets its own
				// boundary string.
				String boundary = "----guide" + System.currentTimeMillis();
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(body);
				for (Map.Entry<String, Object> e : params.entrySet()) {
					// Each part starts with --boundary on its own line, followed by its headers, a
					// blank line and the content; the CRLF written after the branch closes it.
					out.writeBytes("--" + boundary + "\r\n");
					if (e.getValue() instanceof File) {
						File file = (File) e.getValue();
						// The file is sent as raw bytes labelled application/octet-stream, with
						// the file's own name, not the map key, as filename.
						out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
								+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						// copy reads the file to the end and closes the file stream.
						copy(new FileInputStream(file), out);
					} else {
						// Plain values are joined by string concatenation, so null becomes an
						// empty part and numbers appear in their toString form.
						out.write(("Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
								+ (e.getValue() == null ? "" : e.getValue())).getBytes("UTF-8"));
					}
					out.writeBytes("\r\n");
				}
				// The final delimiter appends -- to the boundary to mark the end of the multipart
				// body.
				out.writeBytes("--" + boundary + "--\r\n");
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, Object> e : params.entrySet()) {
					// An & goes before every field except the first, e.g. token=abc&pageIndex=2.
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
				}
				body.write(sb.toString().getBytes("UTF-8"));
			}
			// The body must be fully written before getResponseCode, which completes the request
			// and reads the status line.
			OutputStream os = conn.getOutputStream();
			body.writeTo(os);
			os.close();
			int code = conn.getResponseCode();
			// Any status other than 200, including other 2xx codes such as 204, becomes an
			// HTTP-code AppException that carries the status.
			if (code != HttpURLConnection.HTTP_OK) {
				throw AppException.http(code);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(conn.getInputStream(), reply);
			// The whole reply is buffered and decoded as UTF-8 before parsing. Malformed JSON
			// makes the parser throw a runtime exception, which this method does not catch.
			return JSON.parseObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			// Every IOException, including a failure while reading a file part, goes through
			// AppException.network. A read timeout is a SocketTimeoutException, not a
			// SocketException, so it gets the IO type.
			throw AppException.network(e);
		} finally {
			// Runs on success and failure alike, releasing the connection.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把输入流全部写入输出流，并关闭输入流
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		// Reads in 8 KB chunks until read returns -1. The output stream stays open for the caller.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}

	/* ---------------- 账号 ---------------- */

	public JSONObject login_pwd(String mobile, String password) throws AppException {
		// Each endpoint method below only picks a URL and names the form fields. Those names are
		// exactly what the server receives, so renaming one changes the request.
		return http_post(URLs.Login_HTTP, params("mobile", mobile, "password", password));
	}

	public JSONObject regist(String mobile, String pwd, String smscode) throws AppException {
		return http_post(URLs.Regist_HTTP, params("mobile", mobile, "password", pwd, "smscode", smscode));
	}

	public JSONObject sendCode(String mobile, String type) throws AppException {
		return http_post(URLs.SendCode_HTTP, params("mobile", mobile, "type", type));
	}

	public JSONObject updatePwd(String mobile, String smscode, String pwd) throws AppException {
		return http_post(URLs.UpdatePwd_HTTP, params("mobile", mobile, "smscode", smscode, "password", pwd));
	}

	public JSONObject modifyPwd(String token, String mobile, String oldpwd, String pwd) throws AppException {
		return http_post(URLs.ModifyPwd_HTTP,
				params("token", token, "mobile", mobile, "oldPassword", oldpwd, "password", pwd));
	}

	public JSONObject loginOut(String token) throws AppException {
		return http_post(URLs.LoginOut_HTTP, params("token", token));
	}

	/**
	 * 上传最近一次定位的经纬度
	 */
	public JSONObject uploadLBS(String token) throws AppException {
		// Sends whatever the listener stored last, or 0.0 for both before any fix arrives. The
		// values go out longitude first, as decimal text such as "116.4".
		return http_post(URLs.LBS_HTTP, params("token", token, "longitude", longitude, "latitude", latitude));
	}

	public JSONObject updateVersion(String appType) throws AppException {
		return http_post(URLs.UpdateVersion_HTTP, params("appType", appType));
	}

	/* ---------------- 个人资料 ---------------- */

	public JSONObject myinfo(String token) throws AppException {
		return http_post(URLs.MyInfo_HTTP, params("token", token));
	}

	public JSONObject perInfo(String token) throws AppException {
		return http_post(URLs.perInfo_HTTP, params("token", token));
	}

	/**
	 * 更新基本信息，只修改非空的字段
	 */
	public JSONObject updatePerInfo(String token, String headImagePath, String linkPhone, String name, String sex,
			String city, String birthday, String signature, String introduce) throws AppException {
		// Null arguments are still sent, as empty-string fields, because encode maps null to "".
		// The introduce argument travels as selfIntroduction.
		return http_post(URLs.updatePerInfo_HTTP, params("token", token, "headImagePath", headImagePath,
				"linkPhone", linkPhone, "name", name, "sex", sex, "city", city, "birthday", birthday,
				"signature", signature, "selfIntroduction", introduce));
	}

	public JSONObject saveFMimg(String token, String coverImgPath) throws AppException {
		return http_post(URLs.saveFMimgPath_HTTP, params("token", token, "coverImgPath", coverImgPath));
	}

	public JSONObject uploadFile(String filename, File photo, String type) throws AppException {
		// The one call here that passes a File, which switches http_post to multipart. filename
		// and type go as plain parts before the file part.
		return http_post(URLs.UploadFile_HTTP, params("filename", filename, "type", type, "file", photo));
	}

	/* ---------------- 认证、服务、标签 ---------------- */

	public JSONObject authInfo(String token) throws AppException {
		return http_post(URLs.AuthInfo_HTTP, params("token", token));
	}

	public JSONObject saveAuthInfo(String token, String realName, String email, String cardNo, String guideNo,
			String cardPath, String guidePath, String smscode, String guideType) throws AppException {
		// cardNo and guideNo are sent under the names card_no and guide_no.
		return http_post(URLs.saveAuthInfo_HTTP, params("token", token, "realName", realName, "email", email,
				"card_no", cardNo, "guide_no", guideNo, "cardPath", cardPath, "guidePath", guidePath,
				"smscode", smscode, "guideType", guideType));
	}

	public JSONObject getSerItemInfo(String token) throws AppException {
		return http_post(URLs.getSerItemInfo_HTTP, params("token", token));
	}

	/**
	 * 更新一项服务信息：fee、language、havaCar、service 或 city
	 */
	public JSONObject updateServerData(String token, String type, String data) throws AppException {
		return http_post(URLs.updateSerItem_HTTP, params("token", token, "type", type, "data", data));
	}

	public JSONObject updateServiceList(String token) throws AppException {
		return http_post(URLs.updateServiceList_HTTP, params("token", token));
	}

	public JSONObject removeGuiderGoods(String token, String type, String standardId) throws AppException {
		return http_post(URLs.removeGuiderGoods_HTTP, params("token", token, "type", type, "standardId", standardId));
	}

	public JSONObject saveGuiderGoods(String token, String fee, String content, String type, String standardId)
			throws AppException {
		return http_post(URLs.saveGuiderGoods_HTTP, params("token", token, "fee", fee, "content", content,
				"type", type, "standardId", standardId));
	}

	public JSONObject getGuiderLabels(String token) throws AppException {
		return http_post(URLs.getGuiderLabels_HTTP, params("token", token));
	}

	public JSONObject removeGuiderLabel(String token, String id) throws AppException {
		return http_post(URLs.removeGuiderLabel_HTTP, params("token", token, "id", id));
	}

	public JSONObject getBeSelectedLabels(String token) throws AppException {
		return http_post(URLs.getBeSelectedLabels_HTTP, params("token", token));
	}

	public JSONObject saveGuiderTag(String token, String styleId, String content) throws AppException {
		return http_post(URLs.saveGuiderTag_HTTP, params("token", token, "styleId", styleId, "content", content));
	}

	public JSONObject updateLabelContent(String token, String id, String content) throws AppException {
		return http_post(URLs.updateLabelContent_HTTP, params("token", token, "id", id, "content", content));
	}

	public JSONObject getCityList() throws AppException {
		// params() is empty, so the POST carries an empty form body.
		return http_post(URLs.GetCity_HTTP, params());
	}

	/* ---------------- 工作台 ---------------- */

	public JSONObject myWorkInfo(String token) throws AppException {
		return http_post(URLs.myWorkInfo_HTTP, params("token", token));
	}

	public JSONObject getBalandar(String token, String startDate, String endDate) throws AppException {
		return http_post(URLs.getBalandar_HTTP, params("token", token, "startDate", startDate, "endDate", endDate));
	}

	/**
	 * 保存startDate至endDate之间标记的空闲日期，dates 以逗号分隔
	 */
	public JSONObject updateBalandar(String token, String startDate, String endDate, String dates)
			throws AppException {
		return http_post(URLs.updateBalandar_HTTP,
				params("token", token, "startDate", startDate, "endDate", endDate, "dates", dates));
	}

	public JSONObject myOrderList(String token, String status, int pageIndex) throws AppException {
		return http_post(URLs.myOrderList_HTTP, params("token", token, "status", status, "pageIndex", pageIndex));
	}

	public JSONObject updateAmount(String token, String amount, String orderId) throws AppException {
		return http_post(URLs.updateAmount_HTTP, params("token", token, "amount", amount, "orderId", orderId));
	}

	public JSONObject refundAmount(String token, String type, String orderId, String reason) throws AppException {
		return http_post(URLs.refundAmount_HTTP,
				params("token", token, "type", type, "orderId", orderId, "reason", reason));
	}

	public JSONObject arbitrationAffirm(String token, String orderId) throws AppException {
		return http_post(URLs.arbitrationAffirm_HTTP, params("token", token, "orderId", orderId));
	}

	public JSONObject evaluationInfo(String token) throws AppException {
		return http_post(URLs.evaluationInfo_HTTP, params("token", token));
	}

	public JSONObject evaluationList(String token, String pageIndex) throws AppException {
		// pageIndex is a String here but an int in the list calls above. Both reach the form as
		// the same decimal text.
		return http_post(URLs.guideOrderEvaluation_HTTP, params("token", token, "pageIndex", pageIndex));
	}

	public JSONObject myMadeList(String token, String status, int pageIndex) throws AppException {
		return http_post(URLs.myMadeList_HTTP, params("token", token, "status", status, "pageIndex", pageIndex));
	}

	/* ---------------- 财务 ---------------- */

	public JSONObject getFinanceReport(String token) throws AppException {
		return http_post(URLs.financeReport_HTTP, params("token", token));
	}

	public JSONObject getFinanceOrderList(String token, String status, int pageIndex) throws AppException {
		return http_post(URLs.financeOrderList_HTTP, params("token", token, "status", status, "pageIndex", pageIndex));
	}

	public JSONObject getFinanceBalanceList(String token, String status, int pageIndex) throws AppException {
		return http_post(URLs.financeBlanceList_HTTP, params("token", token, "status", status, "pageIndex", pageIndex));
	}

	public JSONObject getBalanceOrderList(String token, String balanceId, int pageIndex) throws AppException {
		return http_post(URLs.balanceOrderList_HTTP,
				params("token", token, "balanceId", balanceId, "pageIndex", pageIndex));
	}

	public JSONObject applyBanlanceAcc(String token, String userAccNo, String smscode, String password)
			throws AppException {
		// userAccNo is sent under the name usr_acc_id.
		return http_post(URLs.applyBalanceAcc_HTTP,
				params("token", token, "usr_acc_id", userAccNo, "smscode", smscode, "password", password));
	}

	public JSONObject updateBalanceNo(String token, String balanceNoType, String balanceNo) throws AppException {
		// balanceNoType is sent under the name balanceType.
		return http_post(URLs.updateBalanceNo_HTTP,
				params("token", token, "balanceType", balanceNoType, "balanceNo", balanceNo));
	}
}
