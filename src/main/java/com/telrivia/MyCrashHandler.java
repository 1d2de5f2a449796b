/*
 * Uncaught-exception handler that writes one log file per crash under the crash folder of
 * Confing.productPath. The file holds the time, app version, device, thread name and stack trace.
 * The exception then goes on to the handler that was the default when init ran. init must be
 * called first, since writing the file needs the context and the hand-off needs the saved handler.
 */
package com.telrivia;

import android.content.Context;
import android.os.Build;

import com.telrivia.util.Confing;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序异常监控：未捕获的异常连同设备信息写入 Telrivia/crash 目录下的文件，
 * 然后交给系统原来的处理器
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
	private static MyCrashHandler instance;
	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static synchronized MyCrashHandler getInstance() {
		if (instance == null) {
			instance = new MyCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			File dir = new File(Confing.productPath, "crash");
			dir.mkdirs();
			// Dashes and an underscore replace colons and spaces, so the time can appear in the
			// file name.
			String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA).format(new Date());
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			pw.println("time: " + time);
			pw.println("app: " + ((MyApplication) context.getApplicationContext()).getVersionName());
			pw.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE);
			pw.println("thread: " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// A failed write is only logged, so the previous handler is still called.
			android.util.Log.e("MyCrashHandler", "crash log not written", e);
		}
		// Skipping this instance avoids a loop if it was already the default when init ran.
		if (defaultHandler != null && defaultHandler != this) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
