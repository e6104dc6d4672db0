/*
 * The start: stands in for a phone's launcher. Under Robolectric (the host), with external storage
 * mounted and the stub site up, it opens HomeActivity, or the activity named by -Dactivity, lets
 * the app load for a few seconds and prints what the screen shows. README gives the command.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void open() throws Exception {
		StubSite.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String name = "cynorel.naruto.reader." + System.getProperty("activity", "HomeActivity");
		Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		for (int i = 0; i < 60; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		System.out.println("\n== " + activity.getTitle() + " (" + name + ")");
		show(activity.getWindow().getDecorView(), "");
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		StubSite.stop();
	}

	/** Prints the shown texts, images and list rows, indented by depth. */
	static void show(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "[image]");
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				System.out.println(indent + "- " + (item instanceof ImageView ? "[image]" : item));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
