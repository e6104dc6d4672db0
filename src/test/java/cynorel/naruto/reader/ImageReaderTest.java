/*
 * Drives ImageReader against the stub site. It pages through a chapter with the buttons and a
 * swipe, switches chapters, keeps the chapter and page across a recreate, and retries failed
 * pages. A page counts as loaded once its notice is hidden, and as shown once its zoom view also
 * holds an image. waitFor runs the background tasks and the main looper until these conditions
 * hold.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import core.adapter.HorizontalPager;
import core.object.Constans;

import java.util.concurrent.CountDownLatch;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.StubSite;

public class ImageReaderTest extends AppTest {

	/**
	 * Page i is child i of the pager; getChildAt gives null past the last child, which loaded
	 * guards against.
	 */
	static View page(ImageReader reader, int i) {
		return ((HorizontalPager) reader.findViewById(R.id.awesomepager)).getChildAt(i);
	}

	/** Loaded: the page's notice is gone. Only the pages beside the current one keep a bitmap. */
	static boolean loaded(ImageReader reader, int i) {
		View page = page(reader, i);
		return page != null && page.findViewById(R.id.notify).getVisibility() == View.GONE;
	}

	static boolean shown(ImageReader reader, int i) {
		return loaded(reader, i) && !((ImageViewTouch) page(reader, i).findViewById(R.id.imageContent)).isEmpty();
	}

	/** A finger moved across the pager from one x to the other. */
	static void swipe(View pager, float from, float to) {
		// Goes down at from, makes four moves a quarter of the way each, 10 ms apart, and lifts at
		// to. From 10 to 200 the moves land at 57.5, 105, 152.5 and 200. HorizontalPager scrolls
		// by lastX minus x, so a finger moving right scrolls back.
		long time = android.os.SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, from, 100, 0));
		for (int i = 1; i <= 4; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, to, 100, 0));
	}

	@Test
	public void readsAChapterPageByPage() throws Exception {
		TabMangaActivity manga = mangaList();
		manga.listView.performItemClick(null, 0, 0);
		ImageReader reader = startNext(ImageReader.class);
		// Page 2 is only required to be loaded, not shown, because only the pages beside the
		// current one keep a bitmap.
		waitFor(() -> shown(reader, 0) && shown(reader, 1) && loaded(reader, 2));
		assertEquals("1/3", text(page(reader, 0), R.id.pageNumber));
		assertEquals("3/3", text(page(reader, 2), R.id.pageNumber));
		// Page images are cached under the "mana" prefix, the same one DownloadProgress writes
		// with.
		assertTrue(Constans.fileCache.getCacheFile("http://www.mangahere.com/store/c612/3.png", "mana").exists());

		shadowOf(reader).clickMenuItem(R.id.setWallpaper);
		CropWallpaper crop = startNext(CropWallpaper.class);
		assertEquals("http://www.mangahere.com/store/c612/1.png", crop.url);
		waitFor(() -> ((ImageView) crop.findViewById(R.id.ivImage)).getDrawable() != null);

		// The settle runnable of HorizontalPager moves the scroll on the main looper. The width
		// check matters because with width 0 the wait below would hold at once.
		reader.findViewById(R.id.next).performClick();
		assertTrue(reader.viewPager.getWidth() > 0);
		waitFor(() -> reader.viewPager.getScrollX() == reader.viewPager.getWidth());
		assertEquals(1, reader.curPage);
		assertTrue(reader.listCachePage.isEmpty());
		// From screen 1 a rightward swipe of 190 px lands on screen 0, through either the fling
		// rule or the nearest-screen rule of ACTION_UP.
		swipe(reader.viewPager, 10, 200);
		waitFor(() -> reader.curPage == 0 && reader.viewPager.getScrollX() == 0);
		reader.findViewById(R.id.back).performClick();
		assertEquals("This is first page", ShadowToast.getTextOfLatestToast());

		// arrChapter index 1 holds c611 and index 0 holds c612, so the previous chapter is index
		// 1, and the next chapter after index 0 only gives the toast.
		shadowOf(reader).clickMenuItem(R.id.menu_preChapter);
		waitFor(() -> reader.ch == Constans.arrChapter.get(1) && shown(reader, 0) && loaded(reader, 2));
		assertEquals("http://www.mangahere.com/store/c611/1.png", reader.ch.getImageSrc(0));
		shadowOf(reader).clickMenuItem(R.id.menu_nextChapter);
		waitFor(() -> reader.ch == Constans.arrChapter.get(0) && shown(reader, 0));
		shadowOf(reader).clickMenuItem(R.id.menu_nextChapter);
		assertEquals("This is the first Chapter", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChapterSwitchLoadsOnlyTheNewChapter() throws Exception {
		mangaList();
		// Set back to 2 at the end of this test, because AppTest does not reset it.
		Constans.preload = 1;
		// A slow network: chapter 612's page list is still on its way when chapter 611 is chosen.
		CountDownLatch network = new CountDownLatch(1);
		// AsyncTask.execute queues on SERIAL_EXECUTOR, which runs one task at a time, so this task
		// blocking on the latch holds every later task, including chapter 612's page list, until
		// countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				network.await();
			} catch (InterruptedException e) {
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageReader.class).putExtra("chapter", 0);
		ActivityController<ImageReader> controller = Robolectric.buildActivity(ImageReader.class, intent).setup();
		ImageReader reader = controller.get();
		// The switch happens while 612's load is still queued; the reader is then expected to show
		// c611's first image, not c612's.
		shadowOf(reader).clickMenuItem(R.id.menu_preChapter);
		network.countDown();
		waitFor(() -> shown(reader, 0));
		assertEquals("http://www.mangahere.com/store/c611/1.png", reader.ch.getImageSrc(0));
		reader.findViewById(R.id.next).performClick();
		waitFor(() -> shown(reader, 1));

		// Recreates the activity as on a rotation; the new one is expected to keep chapter index 1
		// and to return to page 1.
		ImageReader turned = controller.recreate().get();
		assertEquals(Constans.arrChapter.get(1), turned.ch);
		waitFor(() -> turned.viewPager.getCurrentScreen() == 1 && shown(turned, 1));
		turned.findViewById(R.id.next).performClick();
		waitFor(() -> shown(turned, 2));
		shadowOf(turned).clickMenuItem(R.id.menu_nextChapter);
		waitFor(() -> turned.ch == Constans.arrChapter.get(0) && shown(turned, 0));
		turned.findViewById(R.id.next).performClick();
		waitFor(() -> loaded(turned, 2));
		Constans.preload = 2;
	}

	static ImageReader open(int chapter) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageReader.class).putExtra("chapter", chapter);
		return Robolectric.buildActivity(ImageReader.class, intent).setup().get();
	}

	/**
	 * Failed means the page's text reads "Fail load page n", with n counted from one, and its
	 * retry button is visible.
	 */
	static boolean failed(ImageReader reader, int i) {
		return page(reader, i) != null && ("Fail load page " + (i + 1)).equals(text(page(reader, i), R.id.loadingText))
				&& page(reader, i).findViewById(R.id.retryButton).getVisibility() == View.VISIBLE;
	}

	@Test
	public void aFailedPageOffersARetry() throws Exception {
		mangaList();
		ImageReader missing = open(2);
		waitFor(() -> failed(missing, 0));
		assertFalse(shown(missing, 0));

		// The first reader fills the cache, and the clear then empties it. With the site stopped
		// as well, pages 0 and 2 both fail on the next open.
		ImageReader first = open(0);
		waitFor(() -> loaded(first, 2));
		Constans.fileCache.clear(first);
		StubSite.stop();
		ImageReader reader = open(0);
		waitFor(() -> failed(reader, 0) && failed(reader, 2));
		StubSite.start();
		// A single retry on page 0 is expected to bring back page 0 and to load page 2 as well.
		page(reader, 0).findViewById(R.id.retryButton).performClick();
		waitFor(() -> shown(reader, 0) && loaded(reader, 2));
	}
}
