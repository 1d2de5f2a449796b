/*
 * Static file logger. A successful init picks a directory, records the package name and enables
 * output. Each level method then builds a record (level name, timestamp, package name, message) in
 * a buffer and appends it straight away to AYMLog.log in that directory. Nothing is written unless
 * init found an SD card and got a nonempty path. The tag argument is accepted but not written.
 * Records below the threshold set by isLoggable are dropped. The shared static state is used by
 * synchronized static methods.
 */
package aym.util.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import aym.util.sdcard.SdcardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 把log输出到文件的工具类
 */
public final class Log2File {
    /**
     * These values match android.util.Log's priorities, and their numeric order matters because
     * writeLogToFile drops any record whose type is below checkLevel.
     */
    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;
    public static final int ASSERT  = 7;

    private static final String logFileName = "AYMLog.log";

    private static String logFilePath;
    private static String appName;

    /**
     * Gates every level method; it is only set true by an init that accepted a path.
     */
    private static boolean isShow = false;
    private static int     checkLevel;

    /**
     * Maps a level to the name printed in each record; a type missing from the map prints as
     * "null".
     */
    @SuppressLint("UseSparseArrays")
    private static Map<Integer, String> types = new HashMap<Integer, String>();

    static {
        types.put(VERBOSE, "VERBOSE");
        types.put(DEBUG, "DEBUG");
        types.put(INFO, "INFO");
        types.put(WARN, "WARN");
        types.put(ERROR, "ERROR");
        types.put(ASSERT, "ASSERT");
        isShow = false;
        checkLevel = VERBOSE;
    }

    public static void init(Context context, String filePath) {
        SdcardHelper helper = new SdcardHelper();
        // With no SD card, logging stays off and format is left as it was.
        if (!helper.ExistSDCard()) {
            logFilePath = null;// 没有sd卡则不显示
            isShow = false;
        } else {
            if (filePath != null && !"".equals(filePath)) {
                logFilePath = filePath;
                // The directory is made to end in a slash, so "/sdcard/logs" becomes
                // "/sdcard/logs/" and the file name can be appended directly. The emptiness check
                // above keeps charAt from running on an empty string.
                if ('/' == filePath.charAt(filePath.length() - 1)) {
                    logFilePath = filePath;
                } else {
                    logFilePath = new StringBuilder(filePath).append("/").toString();// 日志记录文件的全路径
                }
                // 获取应用的包名
                PackageManager pm = context.getPackageManager();
                // If the lookup fails, appName keeps its previous value (null before any success)
                // and logging is still enabled.
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    appName = pi.packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                isShow = true;
                initLogSB();
            } else {
                logFilePath = null;// 路径为空则不显示
                isShow = false;
            }
            // The timestamp format is set whenever a card exists, even when the path was rejected.
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        }
    }

    public static void v(String tag, String msg) {
        if (isShow) writeLogToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isShow) writeLogToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isShow) writeLogToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isShow) writeLogToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        if (isShow) writeLogToFile(ERROR, tag, msg);
    }

    @SuppressLint("NewApi")
    public static void wtf(String tag, String msg) {
        if (isShow) writeLogToFile(ASSERT, tag, msg);
    }

    /**
     * Sets the minimum level rather than querying it; for example isLoggable(WARN) drops VERBOSE,
     * DEBUG and INFO records.
     */
    public static void isLoggable(int level) {
        checkLevel = level;
    }

    private static DateFormat format;

    /**
     * 记录日志到文件
     *
     * @param type
     * @param tag
     * @param msg
     */
    private synchronized static void writeLogToFile(int type, String tag, String msg) {
        if (logFilePath == null)
            return;
        if (type < checkLevel)
            return;
        // The buffer is null after every flush, so each call recreates it here, which also creates
        // the file if needed.
        if (logSB == null) {
            initLogSB();
        }
        // The timestamp uses the pattern yyyy-MM-dd HH:mm:ss.SSS, and fields are separated by tabs
        // after a "--" line.
        String log = "--\n" + types.get(type) + "\t" + format.format(new Date()) + "\t" + appName + "\t"
                + msg + "\n";
        logSB.append(log);
        flushLogSBToFile();// 添加log输出时，进行记录
    }

    private static StringBuffer logSB;

    /** 初始化StringBuffer和创建文件 */
    public static synchronized void initLogSB() {
        logSB = new StringBuffer();
        try {
            // String.valueOf turns a null directory into the text "null", so calling this before a
            // successful init targets "nullAYMLog.log".
            File file = new File(new StringBuilder(String.valueOf(logFilePath)).append(logFileName).toString());
            if (!file.exists()) {// 如果文件不存在
                file.createNewFile();// 创建目标文件
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把StringBuffer内容追加到SD卡上的文件，然后重置数据
     */
    public static synchronized void flushLogSBToFile() {
        try {
            File file = new File(new StringBuilder(String.valueOf(logFilePath)).append(logFileName).toString());
            if (!file.exists()) {// 如果文件不存在
                file.createNewFile();// 创建目标文件
            }

            // An empty buffer writes nothing. After a write the buffer is set to null, so each
            // flush sends only the records added since the last one.
            if (logSB != null && !"".equals(logSB.toString())) {// 当logSB数据不为空的时候，才刷新到文件中
                // Opened in append mode, so the file keeps growing; println adds a line break
                // after the record's own trailing newline.
                PrintWriter pw = new PrintWriter(new FileOutputStream(file, true));// 向文件中追加数据
                pw.println(logSB.toString());
                pw.close();
                logSB = null;// 每次写入文件之后，则清空
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
