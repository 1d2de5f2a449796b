/*
 * Launches InitActivity against the test server and checks both of its version paths, then the
 * crash handler. When the server reports the installed version, the launch screen finishes
 * straight into the login screen, and the server's config replaces the app's defaults. When it
 * reports a newer version, a dialog shows that version and its notes. Accepting the update opens
 * the login screen while the package downloads, and the installer is started on the finished file.
 * The crash test installs MyCrashHandler as the default handler and puts the previous one back
 * afterwards.
 */
package com.telrivia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telrivia.activity.UserLoginActivity;
import com.telrivia.util.Confing;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends AppTest {

	@Test
	public void sameVersionGoesToTheLoginScreen() throws Exception {
		InitActivity init = open(InitActivity.class);
		waitFor(init::isFinishing);
		Intent login = nextActivity(UserLoginActivity.class);
		// The launch path hands the login screen an msg1 of "1"; the logout path in MoreJobsTest
		// hands it "2".
		assertEquals("1", login.getStringExtra("msg1"));
		assertEquals("1.0", app.getAppVersion());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the back end's config replaces the defaults
		waitForRequests("GetAppConfig", 1);
		assertEquals("400-800-1234", app.getServiceTel());
		assertEquals(5, app.getCourierVieOrderMaxCount());
	}

	@Test
	public void newerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
		server.version.addProperty("Version", "1.1");
		InitActivity init = open(InitActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getTitle().toString().contains("1.1"));
		assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());

		// Accepting the update: idling the main looper runs what the click posted, after which the
		// launch screen is finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(init.isFinishing());
		File apk = new File(Confing.productPath + app.getString(R.string.app_name) + ".apk");
		List<Intent> started = new ArrayList<>();
		// The two activities start at different times, the installer only once the download ends,
		// so started activities are drained into the list until both have arrived.
		waitFor(() -> {
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				started.add(next);
			}
			return started.size() == 2;
		});
		// the login screen opens while the download goes on; the install comes when it is done
		Intent install = started.get(0).getComponent() == null ? started.get(0) : started.get(1);
		Intent login = started.get(0) == install ? started.get(1) : started.get(0);
		assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The file must hold the whole download, 64 × 1024 = 65536 bytes.
		assertEquals(64 * 1024, Files.readAllBytes(apk.toPath()).length);
	}

	@Test
	public void crashHandlerKeepsTheCrash() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			// as MyApplication sets it up when its logs are switched off
			MyCrashHandler handler = MyCrashHandler.getInstance();
			handler.init(app.getApplicationContext());
			Thread.setDefaultUncaughtExceptionHandler(handler);
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("order list broke"));
			File[] logs = new File(Confing.productPath, "crash").listFiles();
			// Exactly one log file is written under the crash folder of Confing.productPath,
			// holding both the exception message and the app version.
			assertEquals(1, logs.length);
			String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
			assertTrue(log.contains("order list broke") && log.contains("app: 1.0"));
		} finally {
			// Restoring the previous default handler keeps this one from catching failures in
			// later tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
