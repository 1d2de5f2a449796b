/*
 * A queue holds the intents still to open, starting with the launch intent, and is worked in
 * order. Each activity is built and set up and given time for its requests to answer before it is
 * printed. After that, any services it started are run, and any screens of the app it started are
 * queued behind the rest.
 */
package com.telrivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import server.CourierServer;

/**
 * The start (README): runs the app as its host would. Starts the back-end replacement, points the
 * proxy settings at it, gives the location and media what a device would, launches the manifest's
 * launcher activity with its application, starts each service and activity that the app asks for,
 * and prints every screen it reaches with a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CourierServer server = new CourierServer().useAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		Device.prepare(app);
		File screens = new File("target/screens");
		screens.mkdirs();
		Deque<Intent> pending = new ArrayDeque<>();
		pending.add(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		int n = 0;
		// At most ten screens are opened, so screens that open each other can't loop forever; n
		// also numbers the PNG files from 01.
		while (!pending.isEmpty() && n < 10) {
			Intent intent = pending.poll();
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup takes the activity through creation to resumed and visible, so it has a
			// laid-out view tree to print.
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			settle();
			n++;
			print(activity, new File(screens, String.format("%02d-%s.png", n, cls.getSimpleName())));
			// Each started service is created and given one start command with flags 0 and start
			// id 1.
			for (Intent next; (next = shadowOf(app).getNextStartedService()) != null;) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> service = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
				Robolectric.buildService(service, next).create().startCommand(0, 1);
				System.out.println("started service " + service.getSimpleName());
			}
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
				// Implicit intents, such as a call or an installer, have no component, and intents
				// for other packages are skipped, so only the app's own screens are queued.
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					pending.add(next);
				}
			}
			// A second settle lets answers to requests made after printing reach the main thread
			// before the next screen opens.
			settle();
		}
		server.stop();
	}

	/** Lets the app's requests answer and the main thread handle them. */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 100 ms, about two seconds, each followed by running what the main
		// looper has queued, since answers come back from other threads.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<>();
		collect(root, texts);
		System.out.println("== screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
		for (String text : texts) {
			System.out.println("   " + text);
		}
		// Bitmap.createBitmap rejects a zero width or height, so a view that hasn't been laid out
		// still gives a 1 by 1 image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   -> " + png.getPath());
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped together with all its children.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0) {
				texts.add(text.getText().toString());
			} else if (view instanceof EditText && text.getHint() != null) {
				texts.add("[" + text.getHint() + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
