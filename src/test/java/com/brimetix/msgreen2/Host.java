package com.brimetix.msgreen2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part, as Android plays it: starts each activity the app asks for, pauses and stops the
 * one below, resumes it when the top one finishes, and keeps the intents meant for other apps.
 */
public class Host {
	public final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** browser, mailer and store intents */
	public final ArrayList<Intent> external = new ArrayList<Intent>();

	public Activity launch() {
		return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	public Activity start(Intent intent) {
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		Class<? extends Activity> cls;
		try {
			cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		return c.get();
	}

	/** Runs what the app posted for a little while, then starts and finishes what it asked for. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals("com.brimetix.msgreen2")) {
				start(next);
			} else {
				external.add(next);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				if (i < stack.size()) {
					c.destroy();
				} else {
					c.pause().stop().destroy();
					if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
				}
			}
		}
	}

	/** Steps until done is true; false when 10 s went by first. */
	public boolean until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			step();
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T top(Class<T> cls) {
		if (stack.isEmpty()) return null;
		Activity a = stack.get(stack.size() - 1).get();
		return cls.isInstance(a) ? (T) a : null;
	}

	public <T extends Activity> T waitFor(Class<T> cls) {
		until(() -> top(cls) != null);
		return top(cls);
	}
}
