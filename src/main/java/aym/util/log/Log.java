/*
 * Thin wrapper over android.util.Log in which each method checks one static flag at call time. The
 * flag is on by default, so isShowLog(false) silences every later call from anywhere in the
 * process.
 */
package aym.util.log;

/**
 * 可全局关闭的 android.util.Log
 */
public final class Log {

	private static boolean showLog = true;

	public static void isShowLog(boolean isShow) {
		showLog = isShow;
	}

	public static boolean isShowLog() {
		return showLog;
	}

	public static void v(String tag, String msg) {
		// String.valueOf writes a null message as the text "null".
		if (showLog) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (showLog) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (showLog) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (showLog) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (showLog) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (showLog) android.util.Log.e(tag, String.valueOf(msg), tr);
	}
}
