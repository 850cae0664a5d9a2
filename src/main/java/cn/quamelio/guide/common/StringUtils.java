/*
 * Validation and small string helpers. The two isXxxNO checks show their own toast and return
 * false on failure; the other methods return results silently.
 */
package cn.quamelio.guide.common;

import android.content.Context;

/**
 * 字符串校验与处理
 */
public class StringUtils {

	/**
	 * 手机号码校验，不通过时提示
	 */
	public static boolean isMobileNO(Context context, String mobiles) {
		if (mobiles == null || mobiles.equals("")) {
			UIHelper.ToastMessage(context, "手机号码不能为空");
			return false;
		} else if (!mobiles.matches("[1][34578]\\d{9}")) {
			UIHelper.ToastMessage(context, "请输入正确的手机号码！");
			return false;
		}
		return true;
	}

	/**
	 * 密码校验：至少6位，只能是字母、数字或下划线，不通过时提示
	 */
	public static boolean isPwdNO(Context context, String password) {
		// Length is checked before characters, so a short password that also contains symbols gets
		// only the length message.
		if (password.length() < 6) {
			UIHelper.ToastMessage(context, "密码长度为6至20个字符");
			return false;
		} else if (!password.matches("^[a-zA-Z_0-9]+$")) {
			UIHelper.ToastMessage(context, "密码不能包含其它特殊字符");
			return false;
		}
		return true;
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 导游证号，如 D-1234-567890
	 */
	public static boolean isGuiderNO(String guiderNo, Context context) {
		// Accepts D, a hyphen, four digits, a hyphen and six digits, for example D-1234-567890;
		// null returns false.
		return guiderNo != null && guiderNo.matches("^D-\\d{4}-\\d{6}$");
	}

	public static String[] split(String str, String separator) {
		// The separator is a regular expression, as in String.split; null input gives an empty
		// array.
		return str == null ? new String[0] : str.split(separator);
	}

	/**
	 * 多张图片以@相连时取第一张
	 */
	public static String subAt(String str) {
		return str.contains("@") ? str.substring(0, str.indexOf("@")) : str;
	}

	/**
	 * 标题以|分隔名称与游客：取|后的游客姓名，没有|时为空
	 */
	public static String cutOut(String str) {
		// Only the first "|" counts: "x|y|z" gives "y|z" here and "x" from cutOut2.
		return str != null && str.contains("|") ? str.substring(str.indexOf("|") + 1) : "";
	}

	/**
	 * 取|前的名称，没有|时为空
	 */
	public static String cutOut2(String str) {
		return str != null && str.contains("|") ? str.substring(0, str.indexOf("|")) : "";
	}

	public static int toInt(Object obj) {
		try {
			// String.valueOf turns null into "null", which fails to parse and gives 0 like any
			// other non-number; "12 " with a trailing space also gives 0, which is why
			// UpdateManager trims first.
			return Integer.parseInt(String.valueOf(obj));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
