/*
 * Runs the library's background jobs against the loopback server from TestHttp: file logging,
 * old-style requests, file upload by a thread, by a bound service and by an upload screen, image
 * loading into a view, and downloading an update file. Each test gets a new server and a new
 * temporary directory, and the server is stopped after the test. Results posted from worker
 * threads are picked up by waitFor, which pumps the main looper until its condition holds or ten
 * seconds pass.
 */
package aym;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import aym.util.getservicesdata.old.GetServicesDataQueue;
import aym.util.getservicesdata.old.GetServicesDataUtil;
import aym.util.log.Log2File;
import aym.util.log.LogFile;
import aym.util.upload.UploadQueue;
import aym.util.upload.UploadService;
import aym.util.uploadfile.UploadFileThread;
import aym.util.versionup.VersionUpdateUtil;
import aym.view.asyimgview.AsyImgView;
import aym.view.uploadvideoorimg.UploadVideoOrImgView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private TestHttp http;
	private File dir;

	@Before
	public void setUp() throws Exception {
		// External storage reports as mounted for the code under test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		http = new TestHttp();
		dir = Files.createTempDirectory("aym").toFile();
	}

	@After
	public void tearDown() {
		http.stop();
	}

	@Test
	public void logLinesReachTheirFiles() throws Exception {
		Log2File.init(app, dir.getPath());
		// After this call with WARN, the debug line below is expected to be dropped and the error
		// line written.
		Log2File.isLoggable(Log2File.WARN);
		Log2File.d("t", "skipped line");
		Log2File.e("t", "kept line");
		// Log2File writes to AYMLog.log inside the directory it was given.
		String log = new String(Files.readAllBytes(new File(dir, "AYMLog.log").toPath()), StandardCharsets.UTF_8);
		assertTrue(log.contains("ERROR") && log.contains("kept line"));
		assertFalse(log.contains("skipped line"));

		// Set up this way, lines stay in memory until flushLogSBToFile writes them to Log.log.
		LogFile.init(app, dir.getPath() + "/", false);
		LogFile.i("t", "buffered");
		assertFalse(new File(dir, "Log.log").exists());
		LogFile.flushLogSBToFile();
		assertTrue(new String(Files.readAllBytes(new File(dir, "Log.log").toPath()), StandardCharsets.UTF_8).contains("INFO"));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void oldStyleRequestIsAnsweredThroughItsTag() throws Exception {
		http.serve("/api/Hello", 200, "world".getBytes());
		final List<GetServicesDataQueue> done = new ArrayList<>();
		GetServicesDataQueue queue = new GetServicesDataQueue();
		queue.setIp(http.url("/api/"));
		queue.setActionName("Hello");
		Map<String, Object> params = new HashMap<>();
		// The space is form-encoded, so the posted body ends in name=a+b.
		params.put("name", "a b");
		queue.setParams(params);
		queue.setCallBack(done::add);
		// getData returns the tag it set on the queue.
		int tag = GetServicesDataUtil.init().getData(queue);
		assertEquals(tag, queue.getTag());

		GetServicesDataQueue missing = new GetServicesDataQueue();
		missing.setIp(http.url("/none/"));
		missing.setActionName("x");
		// A GET to a path the server does not serve ends with isOk false.
		missing.setGet(true);
		missing.setCallBack(done::add);
		GetServicesDataUtil.init().getData(missing);
		TestHttp.waitFor(() -> done.size() == 2);
		assertTrue(queue.isOk());
		assertEquals("world", queue.getInfo());
		// Only the first request reaches a handler, so its body is the only one kept.
		assertTrue(http.bodies.get(0).endsWith("name=a+b"));
		assertFalse(missing.isOk());
	}

	@Test
	public void fileIsUploadedByThreadServiceAndScreen() throws Exception {
		http.serve("/upload", 200, "OK".getBytes()).serve("/slow/upload", 200, "OK".getBytes());
		File file = new File(dir, "photo.jpg");
		// Fifty thousand zero bytes give the upload something to report progress on.
		Files.write(file.toPath(), new byte[50000]);
		Map<String, String> params = new HashMap<>();
		params.put("UserId", "7");

		// the thread: progress (what 2) then the server's answer (what 1)
		final List<Message> messages = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because a handled message is recycled once handleMessage returns.
				messages.add(Message.obtain(msg));
			}
		};
		// The last two arguments are the message codes, 1 for the server's answer and 2 for
		// progress.
		new Thread(new UploadFileThread(handler, file, "file", http.url("/slow/upload"), params, 1, 2)).start();
		TestHttp.waitFor(() -> !messages.isEmpty() && messages.get(messages.size() - 1).what == 1);
		assertEquals("OK", messages.get(messages.size() - 1).obj);
		Message progress = messages.get(0);
		assertEquals(2, progress.what);
		assertEquals("100.00", progress.obj);
		assertEquals(progress.arg2, progress.arg1);
		String posted = http.bodies.get(0);
		// The body is multipart, with each parameter as a named part and the file under its own
		// name.
		assertTrue(posted.contains("name=\"UserId\"") && posted.contains("filename=\"photo.jpg\""));

		// the service, through its binder; a failing address ends in an error
		UploadService service = ((UploadService.UploadServiceBinder) Robolectric.setupService(UploadService.class)
				.onBind(new Intent())).getService();
		UploadQueue queue = service.addUpLoadQueue(new UploadQueue(1, file, "file", http.url("/slow/upload"), params));
		UploadQueue bad = service.addUpLoadQueue(new UploadQueue(2, file, "file", http.url("/missing"), params));
		// Adding a queue whose id is already held returns the existing queue and ignores the new
		// arguments.
		assertSame(queue, service.addUpLoadQueue(new UploadQueue(1, file, "x", "y", params)));
		UploadQueue stopped = service.addUpLoadQueue(new UploadQueue(3, file, "file", http.url("/slow/upload"), params));
		// It is stopped within the 0.7 s that the slow path waits, so it ends as Error:cancel
		// rather than OK.
		service.stopQueue(3);
		TestHttp.waitFor(() -> queue.getResult() != null && bad.getResult() != null && stopped.getResult() != null);
		assertEquals("Error:cancel", stopped.getResult());
		assertEquals("OK", queue.getResult());
		assertEquals("100.00", queue.getProgress());
		// No handler serves /missing, so the server answers with an error status.
		assertTrue(bad.getResult().startsWith("Error:"));

		// the upload screen: pick a file, upload, and it closes with the server's answer
		Intent intent = new Intent(app, UploadVideoOrImgView.class).putExtra("isVideo", false)
				.putExtra("actionUrl", http.url("/slow/upload")).putExtra("fileParam", "file");
		// the picked file survives as saved state, as after the picker returned
		Bundle state = new Bundle();
		state.putString("filePath", file.getPath());
		ActivityController<UploadVideoOrImgView> controller = Robolectric.buildActivity(UploadVideoOrImgView.class, intent).setup(state);
		UploadVideoOrImgView screen = controller.get();
		// The fourth button starts the upload.
		buttons(screen).getChildAt(3).performClick();
		// the user leaves for the home screen during the upload and comes back
		controller.pause().stop().saveInstanceState(new Bundle());
		controller.restart().start().resume();
		// The screen finishes even after being stopped and resumed, so the upload carried on
		// through the pause.
		TestHttp.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("OK", shadowOf(screen).getResultIntent().getStringExtra("msg"));
	}

	private static android.widget.LinearLayout buttons(Activity screen) {
		// The buttons are the first child of the screen's content view.
		return (android.widget.LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void pickedVideoIsPreviewedAsAFile() {
		Bundle state = new Bundle();
		state.putString("filePath", "/sdcard/clip.mp4");
		UploadVideoOrImgView screen = Robolectric.buildActivity(UploadVideoOrImgView.class,
				new Intent(app, UploadVideoOrImgView.class).putExtra("isVideo", true)).setup(state).get();
		// The third button previews the picked file.
		buttons(screen).getChildAt(2).performClick();
		Intent preview = shadowOf(screen).getNextStartedActivity();
		// The saved path is opened as a file URI.
		assertEquals("file:///sdcard/clip.mp4", preview.getDataString());
	}

	@Test
	public void imageIsLoadedFromItsUrl() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 4 by 4 PNG, so the downloaded bytes decode to a bitmap.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		http.serve("/a.png", 200, png.toByteArray());
		AsyImgView view = new AsyImgView(app);
		view.setImgUrl(http.url("/a.png"));
		// Passes once the downloaded image has been set on the view.
		TestHttp.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void versionFileIsDownloadedAndOfferedForInstall() throws Exception {
		byte[] apk = new byte[30000];
		// One byte that is not zero lets the comparison below tell this file from an empty file of
		// the same size.
		apk[0] = 'P';
		http.serve("/app.apk", 200, apk);
		File target = new File(dir, "Telrivia/Telrivia.apk");
		// The call returns before the download ends, hence the wait for the install screen below.
		VersionUpdateUtil.init(app).doUpdateVersion(http.url("/app.apk"), target.getPath(), "Telrivia",
				android.R.drawable.stat_sys_download, true);
		TestHttp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent uses the package-archive MIME type and points at the downloaded file.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(target.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		Notification done = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		// The notification left after the download carries an intent that opens when it is tapped.
		assertNotNull(done.contentIntent);
	}
}
