package com.telrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.telrivia.activity.IndexActivity;
import com.telrivia.activity.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.CourierServer;

/** The app against the back-end replacement, reached through the proxy settings as on a device. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected CourierServer server;
	protected MyApplication app;

	@Before
	public void startServer() throws Exception {
		server = new CourierServer().useAsProxy();
		app = (MyApplication) RuntimeEnvironment.getApplication();
		Device.prepare(app);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		// the app's singletons hold the application of the test before
		reset("com.telromex.express.sql.DBManager", "manager");
		reset("com.telrivia.MyLocation", "instance");
	}

	private static void reset(String cls, String field) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Runs the main looper until the condition holds: requests answer on pool threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		aym.TestHttp.waitFor(condition);
	}

	/** Waits until the server has answered n requests to the function and the answers are handled. */
	protected void waitForRequests(String function, int n) throws Exception {
		waitFor(() -> count(function) >= n);
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected int count(String function) {
		int n = 0;
		for (String request : server.requests) {
			if (request.startsWith(function + " ")) {
				n++;
			}
		}
		return n;
	}

	/** the parameters of the latest request to the function */
	protected String last(String function) {
		String params = null;
		for (String request : server.requests) {
			if (request.startsWith(function + " ")) {
				params = request.substring(function.length() + 1);
			}
		}
		return params;
	}

	protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(cls, new Intent(app, cls));
	}

	/** The next screen the app asked for, skipping services and other intents. */
	protected Intent nextActivity(Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		return null;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}

	/** Logs in through the login screen, as a courier does; the app then asks for IndexActivity. */
	protected UserLoginActivity logIn(String phone, String password) throws Exception {
		UserLoginActivity login = open(UserLoginActivity.class);
		type(login, R.id.lg_ed_phonename, phone);
		type(login, R.id.lg_ed_password, password);
		click(login, R.id.lg_btn_login);
		waitFor(login::isFinishing);
		return login;
	}

	protected Intent indexIntent() {
		return nextActivity(IndexActivity.class);
	}
}
