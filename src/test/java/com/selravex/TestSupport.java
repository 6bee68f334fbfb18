package com.selravex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * What the tests share: starting the activity that a screen started, as the system would, and
 * waiting on the main looper for work that the app does on other threads (Volley, downloads).
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the activity that the given one started last, with that intent. */
	public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", next);
		if (!expected.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", not " + expected.getName());
		}
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Runs the main looper until the condition holds, for up to ten seconds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
			ShadowLooper.idleMainLooper();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
