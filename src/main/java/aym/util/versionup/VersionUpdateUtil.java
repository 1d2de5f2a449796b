/*
 * Downloads an installer file on a background thread while one ongoing notification shows
 * progress. When done, it turns the notification into a tap-to-install entry or, with autoInstall,
 * opens the installer at once. The worker thread updates the notification manager and builder
 * created in doUpdateVersion in place. download throws on any failure, and the caller then deletes
 * the partial file and shows an error text in the same notification.
 */
package aym.util.versionup;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import aym.util.R;
import aym.util.log.Log;
import aym.util.sdcard.SdcardHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 新版本下载：在通知栏显示下载进度，下载完成后请系统安装
 */
public final class VersionUpdateUtil {
	private static final String TAG = "VersionUpdateUtil";
	private static final String CHANNEL = "aym_version_update";
	/**
	 * One fixed id, so each new download replaces the earlier notification instead of adding
	 * another.
	 */
	private static final int NOTIFY_ID = 0x7f0a0001;
	private final Context context;

	private VersionUpdateUtil(Context context) {
		// The application context is kept so that a short-lived Activity passed in is not held by
		// the download thread.
		this.context = context.getApplicationContext();
	}

	public static VersionUpdateUtil init(Context context) {
		return new VersionUpdateUtil(context);
	}

	/**
	 * @param fileUrl     安装文件的地址
	 * @param savePath    保存的路径
	 * @param appName     通知的标题
	 * @param icon        通知的图标
	 * @param autoInstall 下载完成后直接打开安装，否则点击通知安装
	 */
	public void doUpdateVersion(final String fileUrl, final String savePath, final String appName, final int icon,
			final boolean autoInstall) {
		// Without mounted external storage the user gets a toast and no download starts.
		if (!new SdcardHelper().ExistSDCard()) {
			Toast.makeText(context, R.string.text_downLoad_nosdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, appName, NotificationManager.IMPORTANCE_LOW));
		final Notification.Builder builder = new Notification.Builder(context, CHANNEL).setSmallIcon(icon)
				.setContentTitle(appName).setContentText(context.getString(R.string.text_downLoad_background))
				.setOngoing(true).setProgress(100, 0, false);
		manager.notify(NOTIFY_ID, builder.build());
		Toast.makeText(context, R.string.text_downLoad_background, Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(savePath);
				try {
					download(fileUrl, file, manager, builder);
				} catch (Exception e) {
					Log.e(TAG, "download " + fileUrl + " failed", e);
					file.delete();
					// setProgress(0, 0, false) removes the bar, and clearing ongoing lets the user
					// dismiss the message.
					builder.setOngoing(false).setProgress(0, 0, false)
							.setContentText(context.getString(R.string.text_downLoad_queue_error));
					manager.notify(NOTIFY_ID, builder.build());
					return;
				}
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				// Needed because the installer is started from the application context, outside
				// any Activity task.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
						.setContentText(context.getString(R.string.text_downLoaded_open))
						.setContentIntent(PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_IMMUTABLE));
				manager.notify(NOTIFY_ID, builder.build());
				if (autoInstall) {
					context.startActivity(install);
				}
			}
		}).start();
	}

	private void download(String fileUrl, File file, NotificationManager manager, Notification.Builder builder)
			throws Exception {
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + conn.getResponseCode());
		}
		// -1 when the server sends no length; percent then stays 0 and the bar never moves.
		long total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		long done = 0;
		int lastPercent = 0;
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			done += len;
			int percent = total > 0 ? (int) (done * 100 / total) : 0;
			// 每多 5% 更新一次通知
			if (percent >= lastPercent + 5) {
				lastPercent = percent;
				builder.setProgress(100, percent, false);
				manager.notify(NOTIFY_ID, builder.build());
			}
		}
		out.close();
		in.close();
		conn.disconnect();
	}
}
