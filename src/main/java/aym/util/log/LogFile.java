/*
 * Deprecated file logger that keeps the whole log in a memory buffer. The buffer is seeded at init
 * from an existing Log.log, and every flush deletes that file and rewrites it with the full
 * buffer. Records carry the level name, timestamp, package name and message; the tag argument is
 * not written. When autoFlush is on, each record triggers a rewrite; otherwise records stay in
 * memory until flushLogSBToFile is called. Nothing is recorded unless init found an SD card and
 * got a nonempty path.
 */
package aym.util.log;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import aym.util.sdcard.SdcardHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 把log输出到文件
 */
@Deprecated
public final class LogFile {
    public static final int VERBOSE = 2;
    public static final int DEBUG   = 3;
    public static final int INFO    = 4;
    public static final int WARN    = 5;
    public static final int ERROR   = 6;
    public static final int ASSERT  = 7;

    private static String logFilePath;
    private static String appName;

    private static boolean isShow     = false;
    /**
     * Decides whether each record rewrites the file immediately; it only changes when init accepts
     * a path.
     */
    private static boolean autoFlush = false;
    private static int     checkLevel;

    public static void init(Context context, String filePath, boolean autoFlushFile) {
        SdcardHelper helper = new SdcardHelper();
        if (!helper.ExistSDCard()) {
            logFilePath = null;// 没有sd卡则不显示
            isShow = false;
        } else {
            if (filePath != null && !"".equals(filePath)) {
                logFilePath = filePath;
                // A trailing slash is ensured, so "/sdcard/logs" becomes "/sdcard/logs/" before
                // "Log.log" is appended.
                if ('/' == filePath.charAt(filePath.length() - 1)) {
                    logFilePath = filePath;
                } else {
                    logFilePath = new StringBuilder(filePath).append("/").toString();// 日志记录文件的全路径
                }
                // 获取应用的包名
                PackageManager pm = context.getPackageManager();
                // If the package lookup fails, appName keeps its prior value and logging is still
                // enabled.
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    appName = pi.packageName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                isShow = true;
                autoFlush = autoFlushFile;
                initLogSB();
            } else {
                logFilePath = null;// 路径为空也不显示
                isShow = false;
            }
            // Set whenever a card exists, including when the path was rejected.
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
     * Sets the minimum level written; records with a lower type are dropped in writeLogToFile.
     */
    public static void isLoggable(int level) {
        checkLevel = level;
    }

    /**
     * Level-to-name table for records; an unmapped type prints as "null".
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
        // The default threshold is VERBOSE, the lowest level, so every record passes until
        // isLoggable raises it.
        checkLevel = VERBOSE;
    }

    private static DateFormat format;

    /**
     * Record log to file
     *
     * @param type
     * @param tag
     * @param msg
     */
    private synchronized static void writeLogToFile(int type, String tag, String msg) {
        // This guard works alongside isShow: a null path means init never accepted a directory.
        if (logFilePath == null) return;
        if (type < checkLevel) return;
        // Flush never clears the buffer, so this only runs when initLogSB has not been called; it
        // then reloads the file contents first.
        if (logSB == null) {
            initLogSB();
        }
        String log = "--\n" + types.get(type) + "\t" + format.format(new Date()) + "\t" + appName + "\t"
                + msg + "\n";
        logSB.append(log);
        // Without autoFlush, records accumulate in memory and are lost unless flushLogSBToFile
        // runs.
        if (autoFlush) {
            flushLogSBToFile();// 添加log输出时，进行记录
        }
    }

    private static StringBuffer logSB;

    /** 初始化StringBuffer, 如果存在文件，则拷贝文件中的内容到StringBuffer中 */
    public static synchronized void initLogSB() {
        logSB = new StringBuffer();
        try {
            // Each existing line is copied back with "\n", so the buffer holds the old file plus
            // new records and a later flush does not drop earlier output.
            File file = new File(new StringBuilder(String.valueOf(logFilePath)).append("Log.log").toString());
            if (file.exists()) {// 如果文件存在
                BufferedReader bf = new BufferedReader(new FileReader(file));
                String content = "";
                while (content != null) {
                    content = bf.readLine();
                    if (content == null)
                        break;
                    logSB.append(content).append("\n");
                }
                bf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 把StringBuffer内容写入SD卡上的文件，覆盖原有文件
     */
    public static synchronized void flushLogSBToFile() {
        try {
            File file = new File(new StringBuilder(String.valueOf(logFilePath)).append("Log.log").toString());
            // The file is deleted before writing, so an empty buffer leaves no file at all.
            if (file.exists()) {// 如果文件存在，先删除
                file.delete();
            }

            if (logSB != null && !"".equals(logSB.toString())) {// 当logSB数据不为空的时候，才刷新到文件中
                file.createNewFile();// 创建目标文件
                // Opened without append, so the file is replaced by the entire buffer. The buffer
                // is not cleared, so every flush rewrites the full history.
                PrintWriter pw = new PrintWriter(new FileOutputStream(file));// 向文件中写入数据
                pw.println(logSB.toString());
                pw.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
