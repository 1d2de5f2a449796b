/*
 * Working replacement for afinal's FinalActivity (the afinal library is not served): after
 * setContentView every @ViewInject field of the class and its superclasses is filled with
 * findViewById, and its click and item click call the named public method of the activity.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		initInjectedView(this);
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		initInjectedView(this);
	}

	public static void initInjectedView(Activity activity) {
		// Unlike afinal's FinalActivity, which reads only the fields declared on the activity's
		// own class, this loop also fills the @ViewInject fields of every superclass below
		// Activity.
		for (Class<?> cls = activity.getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = activity.findViewById(inject.id());
				if (view == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					field.set(activity, view);
				} catch (IllegalAccessException e) {
					// afinal catches a failure while injecting a field and only prints its stack
					// trace; here an inaccessible field makes setContentView throw
					// IllegalStateException instead.
					throw new IllegalStateException(e);
				}
				if (!"".equals(inject.click())) {
					view.setOnClickListener(new EventListener(activity, inject.click()));
				}
				if (!"".equals(inject.itemClick()) && view instanceof AdapterView) {
					((AdapterView<?>) view).setOnItemClickListener(new EventListener(activity, inject.itemClick()));
				}
			}
		}
	}

	/** Calls the named public method of the handler when the event comes. */
	static class EventListener implements View.OnClickListener, AdapterView.OnItemClickListener {
		private final Object handler;
		private final String methodName;

		EventListener(Object handler, String methodName) {
			this.handler = handler;
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			invoke(new Class<?>[] { View.class }, v);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			invoke(new Class<?>[] { AdapterView.class, View.class, int.class, long.class }, parent, view, position, id);
		}

		private void invoke(Class<?>[] types, Object... args) {
			try {
				Method method = handler.getClass().getMethod(methodName, types);
				method.invoke(handler, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
