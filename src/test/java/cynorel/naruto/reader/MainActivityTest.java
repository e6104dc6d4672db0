/*
 * Checks MainActivity. It opens on the info page unless loginCount is already "4", lists the stub
 * site's ten chapters, and starts ImageReader with the tapped chapter's index. A long press
 * downloads a chapter, with its progress in the sliding drawer.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

import core.object.Chapter;
import core.object.Constans;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppTest {

	@Test
	public void showsTheInfoPageThenTheChapterList() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals(0, main.viewPager.getCurrentItem());
		// The ten entries are expected right after start, without the waitFor that mangaList needs
		// for TabMangaActivity.
		assertEquals(10, main.arrData.getCount());
		assertEquals("Naruto 611: Arrival 9", main.arrData.getItem(9));
		View info = main.listPager.get(0);
		assertEquals(View.VISIBLE, info.findViewById(R.id.start).getVisibility());
		assertEquals(View.GONE, info.findViewById(R.id.rate).getVisibility());
		info.findViewById(R.id.start).performClick();
		assertEquals(1, main.viewPager.getCurrentItem());

		main.listView.performItemClick(null, 3, 3);
		// The tapped position 3 arrives as chapterNumber 3.
		assertEquals(3, startNext(ImageReader.class).chapterNumber);
	}

	@Test
	public void theFifthLaunchOpensOnTheList() {
		// The count is stored as a string; with "4" already saved, this start is expected to open
		// on page 1.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("loginCount", "4").commit();
		assertEquals(1, start(MainActivity.class).viewPager.getCurrentItem());
	}

	@Test
	public void downloadsAChapterWithProgressInTheDrawer() throws Exception {
		MainActivity main = start(MainActivity.class);
		main.listView.getOnItemLongClickListener().onItemLongClick(main.listView, null, 2, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting the dialog starts the download, and the drawer becomes visible only once it
		// runs.
		waitFor(() -> main.sliding.getVisibility() == View.VISIBLE);
		assertEquals("Naruto 611: Arrival 2", main.downloadTitle.getText());
		String chapter = Constans.arrChapter.get(2).getUrl();
		// The bar's maximum is 6 for three pages, two steps each, so progress 6 together with a
		// non-empty third image marks the end.
		waitFor(() -> main.downloadBar.getProgress() == 6
				&& Constans.fileCache.getDownloadFile(chapter, "http://www.mangahere.com/store/c611/3.png").length() > 0);
		assertEquals(6, main.downloadBar.getMax());
		assertEquals("3/3", main.downloadPage.getText());
		for (int i = 1; i <= 2; i++)
			assertTrue(Constans.fileCache.getDownloadFile(chapter, "http://www.mangahere.com/store/c611/" + i + ".png").length() > 0);
	}

	@Test
	public void aMissingPageDoesNotHoldUpLaterDownloads() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Index 2 now points at a c610 chapter; its download is expected to get as far as "2/2"
		// even with a page missing.
		Constans.arrChapter.set(2, new Chapter("http://www.mangahere.com/manga/naruto/v60/c610/", "Naruto 610"));
		main.listView.getOnItemLongClickListener().onItemLongClick(main.listView, null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "2/2".equals(main.downloadPage.getText().toString()));
		mangaList(); // its download runs only once the chapter's has ended
	}
}
