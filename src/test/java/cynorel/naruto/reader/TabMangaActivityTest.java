package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import core.object.Constans;

import org.junit.Test;

public class TabMangaActivityTest extends AppTest {

	@Test
	public void listsTheFirstTenChaptersThenAll() throws Exception {
		TabMangaActivity manga = mangaList();
		ListView list = (ListView) manga.findViewById(R.id.listChapter);
		assertEquals("Naruto 612: Part 612", list.getItemAtPosition(0));
		assertEquals("Naruto 603: Part 603", list.getItemAtPosition(9));
		assertEquals(View.GONE, manga.findViewById(R.id.notify).getVisibility());

		manga.findViewById(R.id.showAllChapter).performClick();
		assertEquals(12, list.getCount());
		assertEquals("Naruto 601: Part 601", list.getItemAtPosition(11));

		shadowOf(manga).clickMenuItem(R.id.menu_reload);
		assertEquals("Load List Chapter", ((TextView) manga.findViewById(R.id.msg)).getText().toString());
		waitFor(() -> list.getCount() == 10 && manga.findViewById(R.id.notify).getVisibility() == View.GONE);
	}

	@Test
	public void aMissingListPageFallsBackToTheSavedList() throws Exception {
		mangaList();
		Constans.LIST_CHAPTER = "http://www.mangahere.com/manga/missing/";
		TabMangaActivity manga = start(TabMangaActivity.class);
		waitFor(() -> manga.arrData.getCount() == 10);
		assertEquals("Naruto 612: Part 612", manga.arrData.getItem(0));

		Constans.fileCache.getCacheFile(Constans.CACHE_CHAPTER_NAME, "").delete();
		manga.findViewById(R.id.retryButton).performClick();
		waitFor(() -> "No data found".equals(((TextView) manga.findViewById(R.id.msg)).getText().toString()));
		assertEquals(View.VISIBLE, manga.findViewById(R.id.retryButton).getVisibility());
	}
}
