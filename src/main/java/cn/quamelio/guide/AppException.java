/*
 * Wraps failures from the HTTP helpers into one checked exception, tagged with a byte type and,
 * for HTTP errors, the status code. The static factories choose the type from the cause, and
 * makeToast maps each type to a localized string shown through UIHelper.
 */
package cn.quamelio.guide;

import android.content.Context;

import cn.quamelio.guide.common.UIHelper;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 应用程序异常：网络、HTTP状态码与运行时错误，makeToast 提示对应的文字
 */
public class AppException extends Exception {

	/**
	 * Type tags read by makeToast; TYPE_RUN and any unknown value get the default message.
	 */
	public final static byte TYPE_NETWORK = 0x01;
	public final static byte TYPE_SOCKET = 0x02;
	public final static byte TYPE_HTTP_CODE = 0x03;
	public final static byte TYPE_IO = 0x04;
	public final static byte TYPE_RUN = 0x05;

	private byte type;
	private int code;

	private AppException(byte type, int code, Exception excp) {
		super(excp);
		this.type = type;
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public byte getType() {
		return this.type;
	}

	/**
	 * 提示友好的错误信息，
	 */
	public void makeToast(Context ctx) {
		String text;
		switch (type) {
		case TYPE_HTTP_CODE:
			// The status code is formatted into the string resource, e.g. 500 for a server error
			// reply.
			text = ctx.getString(R.string.http_status_code_error, code);
			break;
		case TYPE_SOCKET:
			text = ctx.getString(R.string.socket_exception_error);
			break;
		case TYPE_NETWORK:
			text = ctx.getString(R.string.network_not_connected);
			break;
		case TYPE_IO:
			text = ctx.getString(R.string.io_exception_error);
			break;
		default:
			text = ctx.getString(R.string.app_run_code_error);
			break;
		}
		UIHelper.ToastMessage(ctx, text);
	}

	public static AppException http(int code) {
		return new AppException(TYPE_HTTP_CODE, code, null);
	}

	public static AppException network(Exception e) {
		// Unknown hosts and refused connections count as no network, and other SocketExceptions as
		// socket errors. Everything else, including timeouts, gets the IO type.
		if (e instanceof UnknownHostException || e instanceof ConnectException) {
			return new AppException(TYPE_NETWORK, 0, e);
		} else if (e instanceof SocketException) {
			return new AppException(TYPE_SOCKET, 0, e);
		}
		return new AppException(TYPE_IO, 0, e);
	}

	public static AppException run(Exception e) {
		// An existing AppException is returned unchanged, so wrapping never nests; IOExceptions
		// are classified by network.
		if (e instanceof AppException) {
			return (AppException) e;
		} else if (e instanceof IOException) {
			return network(e);
		}
		return new AppException(TYPE_RUN, 0, e);
	}
}
