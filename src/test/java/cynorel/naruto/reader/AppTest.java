package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import core.object.Constans;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stub.StubSite;

/**
 * A phone's state for each test: external storage mounted, the stub site up behind the proxy
 * settings, and the app's static state as at a fresh start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String LIST_CHAPTER = Constans.LIST_CHAPTER;

	@Before
	public void startPhone() throws Exception {
		StubSite.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Constans.LIST_CHAPTER = LIST_CHAPTER;
		Constans.arrChapter = new ArrayList<>();
		Constans.fileCache = null;
	}

	@After
	public void stopSite() {
		StubSite.stop();
	}

	/** Runs the app's background tasks and main looper until the condition holds. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.getAsBoolean());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	/** Opens the activity that the app last asked to start, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T startNext(Class<T> activity) throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** The chapter list of the stub site, loaded by the manga screen. */
	static TabMangaActivity mangaList() throws Exception {
		TabMangaActivity manga = start(TabMangaActivity.class);
		waitFor(() -> manga.arrData.getCount() == 10);
		return manga;
	}
}
