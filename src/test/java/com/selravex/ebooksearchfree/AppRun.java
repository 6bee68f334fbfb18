/*
 * Launches MainActivity through Robolectric, runs the main looper and prints the visible text of
 * each screen. It then follows each activity the current screen started, building and printing
 * that one in turn, until nothing is started or the next intent names no component. The print walk
 * goes depth-first and skips hidden subtrees. For list views it prints each adapter row, marked "-
 * ", instead of their children.
 */
package com.selravex.ebooksearchfree;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a device does (the manifest's application, then its launcher activity) and
 * prints what the first screens show. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		Activity activity = Robolectric.buildActivity(com.selravex.core.activity.MainActivity.class).setup().get();
		// Runs work posted to the main looper, so text filled in after setup is printed.
		ShadowLooper.idleMainLooper();
		print(activity);
		Intent next;
		// Intents without a component, such as choosers, end the walk, because classOf needs a
		// class name.
		while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getComponent() != null) {
			activity = Robolectric.buildActivity(classOf(next), next).setup().get();
			ShadowLooper.idleMainLooper();
			print(activity);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A hidden view hides its whole subtree, so none of its children are printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof AbsListView && ((AbsListView) view).getAdapter() != null) {
			Adapter adapter = ((AbsListView) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				// Rows are built through the adapter with no recycled view, so every row is
				// printed, not only those on screen.
				print(adapter.getView(i, null, (ViewGroup) view), indent + "- ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
