/*
 * Checks the manga tab against chapter pages served by the stub site. The list shows the ten
 * newest chapters, then all twelve on request, and reload refills it. A missing list page falls
 * back to the saved cache, and only when both are gone does the screen show "No data found" with a
 * retry button. A long press preloads a chapter for offline reading. The reader must then show it
 * with the site stopped, even after the chapter list is cleared.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.object.Constans;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.StubSite;

public class TabMangaActivityTest extends AppTest {

	@Test
	public void listsTheFirstTenChaptersThenAll() throws Exception {
		TabMangaActivity manga = mangaList();
		ListView list = (ListView) manga.findViewById(R.id.listChapter);
		// The newest chapter comes first: 612 at position 0 down to 603 at position 9, ten rows in
		// all.
		assertEquals("Naruto 612: Part 612", list.getItemAtPosition(0));
		assertEquals("Naruto 603: Part 603", list.getItemAtPosition(9));
		assertEquals(View.GONE, manga.findViewById(R.id.notify).getVisibility());
		assertEquals(View.VISIBLE, manga.findViewById(R.id.showAllChapter).getVisibility());

		manga.findViewById(R.id.showAllChapter).performClick();
		// Showing all chapters adds the last two, 602 and 601, for twelve rows.
		assertEquals(12, list.getCount());
		assertEquals("Naruto 601: Part 601", list.getItemAtPosition(11));

		shadowOf(manga).clickMenuItem(R.id.menu_reload);
		assertEquals("Load List Chapter", ((TextView) manga.findViewById(R.id.msg)).getText().toString());
		waitFor(() -> list.getCount() == 10 && manga.findViewById(R.id.notify).getVisibility() == View.GONE);
	}

	@Test
	public void aMissingListPageFallsBackToTheSavedList() throws Exception {
		mangaList();
		// mangaList() has already saved the list to the cache; this URL points at a path with no
		// file, which the stub site answers with 404.
		Constans.LIST_CHAPTER = "http://www.mangahere.com/manga/missing/";
		TabMangaActivity manga = start(TabMangaActivity.class);
		waitFor(() -> manga.arrData.getCount() == 10);
		assertEquals("Naruto 612: Part 612", manga.arrData.getItem(0));

		// With the cache file deleted as well, the retry has neither page nor cache to show.
		Constans.fileCache.getCacheFile(Constans.CACHE_CHAPTER_NAME, "").delete();
		manga.findViewById(R.id.retryButton).performClick();
		waitFor(() -> "No data found".equals(((TextView) manga.findViewById(R.id.msg)).getText().toString()));
		assertEquals(View.VISIBLE, manga.findViewById(R.id.retryButton).getVisibility());
	}

	/** A finger held on a row of the list until the long press, then lifted. */
	static void longPress(ListView list, int position) {
		// getChildAt takes an index among the attached rows, which equals the list position only
		// while the list is scrolled to the top.
		View row = list.getChildAt(position);
		// The touch lands in the row's vertical middle, for example y = 48 + 96 / 2 = 96 for a row
		// at top 48 and 96 high.
		float y = row.getTop() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Idling for a second, longer than the platform's long-press timeout, lets the long press
		// fire while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The up event's time, time + 1000, matches the second idled after the down event.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void preloadsAChapterForReadingOffline() throws Exception {
		TabMangaActivity manga = mangaList();
		// Position 1 is chapter 611, the one after 612.
		longPress(manga.listView, 1);
		// A long press starts no activity by itself; it opens a dialog whose first item starts the
		// download.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		DownloadProgress progress = startNext(DownloadProgress.class);
		assertEquals("Naruto 611: Part 611", ((TextView) progress.findViewById(R.id.downloadTitle)).getText());
		// The offline record becomes ",1," both in Constans and in the default shared preferences.
		waitFor(() -> ",1,".equals(Constans.aOfflineChapter));
		assertEquals(",1,", PreferenceManager.getDefaultSharedPreferences(progress).getString("offlineChapter", ""));
		assertEquals("page 3/3", ((TextView) progress.findViewById(R.id.downloadPage)).getText());
		assertEquals(3, ((ProgressBar) progress.findViewById(R.id.downloadBar)).getProgress());
		// All three pages of chapter 611 must be in the file cache under the "mana" prefix.
		for (int i = 1; i <= 3; i++)
			assertTrue(Constans.fileCache.getCacheFile("http://www.mangahere.com/store/c611/" + i + ".png", "mana").exists());

		// With the site stopped, the reader can show pages only from the cached files.
		StubSite.stop();
		ImageReader reader = ImageReaderTest.open(1);
		waitFor(() -> ImageReaderTest.shown(reader, 0) && ImageReaderTest.loaded(reader, 2));
		Constans.arrChapter.clear(); // the list as the saved cache holds it, without pages
		ImageReader again = ImageReaderTest.open(1);
		waitFor(() -> ImageReaderTest.shown(again, 0) && ImageReaderTest.loaded(again, 2));
		// The third page's address is still known after the list was cleared.
		assertEquals("http://www.mangahere.com/store/c611/3.png", again.ch.getImageSrc(2));
	}
}
