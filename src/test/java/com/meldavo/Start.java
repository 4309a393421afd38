/*
 * Runs MapActivity under Robolectric, drains the main looper, then prints the class of the
 * fragment in R.id.rootView and the text of every visible TextView in the window, walking the view
 * tree depth-first.
 */
package com.meldavo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldavo.fragment.activity.MapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: `mvn -q test -Dtest=Start`. Not a test; it prints what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(activity.getSupportFragmentManager().findFragmentById(R.id.rootView).getClass().getName());
		print(activity.getWindow().getDecorView());
	}

	private void print(View view) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden children are
		// never printed.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
