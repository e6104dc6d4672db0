/*
 * Checks the file cache as Utils and FileCache use it. Clearing by prefix and clearing in full
 * both keep the saved chapter list. delCacheOld removes aged files. The chapter list survives a
 * save and a load. Downloads of the same image under two chapter URLs stay apart. Each test starts
 * from AppTest's reset, so Constans.fileCache is null and arrChapter is empty until a test fills
 * them.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import core.object.Chapter;
import core.object.Constans;
import core.object.FileCache;
import core.object.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileCacheTest extends AppTest {
	Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills the file with the given count of zero bytes, so it exists with a known length, and
	 * returns it so the caller can keep the handle.
	 */
	static File write(File f, int bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	@Test
	public void clearsByRuleKeepingTheSavedList() throws Exception {
		// Runs first because AppTest leaves Constans.fileCache null and the next line reads it.
		Utils.reCheckFileCache(context);
		FileCache cache = Constans.fileCache;
		Constans.arrChapter.add(new Chapter("http://a/c1/", "c1"));
		// The list is saved under CACHE_CHAPTER_NAME with an empty prefix; the rest of the test
		// checks that this file outlives every clear.
		Utils.saveListCacheChapter(context);
		File list = cache.getCacheFile(Constans.CACHE_CHAPTER_NAME, "");
		File page = write(cache.getCacheFile("http://a/1.png", "mana"), 1);
		File wall = write(cache.getCacheFile("http://a/1.png", "wall"), 1);

		cache.clearWithPrefix(context, "mana");
		assertFalse(page.exists());
		assertTrue(wall.exists() && list.exists());
		cache.clear(context);
		assertFalse(wall.exists());
		assertTrue(list.exists());

		// 3 * 1024 * 1024 / 2 is 1572864 bytes. The test expects getCacheSize to give 1 while this
		// file and the small list are present, and 0 once the file is gone.
		File old = write(cache.getCacheFile("old", "mana"), 3 * 1024 * 1024 / 2);
		// 25 * 60 * 60 * 1000 is 90000000 ms, an hour past a day, which still fits in an int.
		old.setLastModified(System.currentTimeMillis() - 25 * 60 * 60 * 1000);
		assertEquals(1, cache.getCacheSize());
		cache.delCacheOld();
		assertFalse(old.exists());
		assertTrue(list.exists());
		assertEquals(0, cache.getCacheSize());
	}

	@Test
	public void theChapterListSurvivesASaveAndLoad() {
		Chapter ch = new Chapter("http://a/c2/", "Naruto 2: Two");
		ch.addPage("http://a/c2/1.html");
		ch.addPage("http://a/c2/2.html");
		ch.setImageSrc(1, "http://a/c2/2.png");
		Constans.arrChapter.add(ch);
		Constans.arrChapter.add(new Chapter("http://a/c1/", "Naruto 1: One"));
		Utils.saveListCacheChapter(context);

		// Empties the in-memory list so that the load below has to come from the saved file;
		// getListCacheChapter is expected to return true when it loads.
		Constans.arrChapter.clear();
		assertTrue(Utils.getListCacheChapter(context));
		assertEquals(2, Constans.arrChapter.size());
		Chapter loaded = Constans.arrChapter.get(0);
		assertEquals("Naruto 2: Two", loaded.getName());
		assertEquals("http://a/c2/", loaded.getUrl());
		// Page 0 was given no image source, so it reads back as "".
		assertEquals(Arrays.asList("http://a/c2/2.html", "", "http://a/c2/2.png"),
				Arrays.asList(loaded.getPage(1), loaded.getImageSrc(0), loaded.getImageSrc(1)));
		assertEquals(0, Constans.arrChapter.get(1).size());

		// After clearPage, pages added again start with empty image sources, so the old "2.png" of
		// page 1 is not carried over.
		loaded.clearPage();
		loaded.addPage("http://a/c2/1.html");
		loaded.addPage("http://a/c2/2.html");
		assertEquals("", loaded.getImageSrc(1));
	}

	@Test
	public void eachMangaDownloadsIntoItsOwnFolder() throws Exception {
		Utils.reCheckFileCache(context);
		// The same image URL under two chapter URLs lands in different folders under the same file
		// name.
		File one = write(Constans.fileCache.getDownloadFile("http://a/c1/", "http://a/1.png"), 1);
		File two = write(Constans.fileCache.getDownloadFile("http://a/c2/", "http://a/1.png"), 1);
		assertNotEquals(one.getParentFile(), two.getParentFile());
		assertEquals(one.getName(), two.getName());

		// deleteDownloadfile is expected to return true when it removes the file and false on a
		// second call, and it leaves the other chapter's copy in place.
		assertTrue(Constans.fileCache.deleteDownloadfile("http://a/c1/", "http://a/1.png"));
		assertFalse(one.exists());
		assertTrue(two.exists());
		assertFalse(Constans.fileCache.deleteDownloadfile("http://a/c1/", "http://a/1.png"));
	}
}
