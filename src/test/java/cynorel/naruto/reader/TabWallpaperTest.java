/*
 * Checks the wallpaper tab, which is tab 2 of HomeActivity, and the crop screen it opens. Each
 * grid item is an ImageView whose tag tells its state: "ok" once loaded, "retry" after a failed
 * download. A tapped retry tile loads again. The crop screen sets a bitmap cut to the screen's
 * ratio, sets the whole image, saves it to external storage and closes. Shadows.WallpaperService
 * keeps the last bitmap set, so the tests read it back from there.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;

import core.object.Constans;
import core.object.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubSite;

public class TabWallpaperTest extends AppTest {

	static TabWallpaper wallpaperTab() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		home.getTabHost().setCurrentTab(2);
		return (TabWallpaper) home.getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The grid counts as filled only if every item is tagged "ok" and the count equals
	 * numberOfImage; an empty grid with numberOfImage 0 would also pass, which is why the first
	 * test asserts more than one image.
	 */
	static boolean filled(TabWallpaper wall) {
		GridView grid = (GridView) wall.findViewById(R.id.grid_view);
		for (int i = 0; i < grid.getCount(); i++)
			if (!"ok".equals(((ImageView) grid.getItemAtPosition(i)).getTag()))
				return false;
		return grid.getCount() == wall.numberOfImage;
	}

	@Test
	public void fillsTheGridAndRetriesAFailedThumbnail() throws Exception {
		TabWallpaper wall = wallpaperTab();
		assertTrue(wall.numberOfImage > 1);
		waitFor(() -> filled(wall));
		// The thumbnail URL is on the stub wallpaper host, so the images come through the stub
		// proxy.
		assertTrue(wall.showWalls.get(0).thumb.startsWith("http://wallpaper.stub/t/"));

		// With the site down, the random image request fails and leaves one tile tagged "retry"
		// and a toast.
		StubSite.stop();
		shadowOf(wall).clickMenuItem(R.id.randomImage);
		GridView grid = (GridView) wall.findViewById(R.id.grid_view);
		waitFor(() -> grid.getCount() == 1);
		assertEquals("retry", ((ImageView) grid.getItemAtPosition(0)).getTag());
		assertEquals("Download fail, please check network and retry!!!", ShadowToast.getTextOfLatestToast());

		// start() binds a new port and resets the proxy properties, so the retry reaches the site
		// again.
		StubSite.start();
		grid.performItemClick(null, 0, 0);
		waitFor(() -> filled(wall));
	}

	@Test
	public void cropsSetsAndSavesATappedWallpaper() throws Exception {
		TabWallpaper wall = wallpaperTab();
		waitFor(() -> filled(wall));
		((GridView) wall.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		CropWallpaper crop = startNext(CropWallpaper.class);
		// The crop screen receives the full-size origin URL of the tapped wallpaper, not its
		// thumbnail.
		assertEquals(wall.showWalls.get(0).origin, crop.url);
		waitFor(() -> ((ImageView) crop.findViewById(R.id.ivImage)).getDrawable() != null);
		crop.findViewById(R.id.btnSetWallPaper).performClick();
		waitFor(() -> "Wallpaper set".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap set = Shadows.WallpaperService.wallpaper;
		assertEquals(crop.bitmap.getHeight(), set.getHeight());
		// The set bitmap keeps the full height and takes the screen's ratio for its width; for
		// example, a height of 1200 on an 800 by 480 screen gives a width of 1200 * 480 / 800 =
		// 720, in integer arithmetic.
		assertEquals(set.getHeight() * Constans.width / Constans.height, set.getWidth());

		crop.findViewById(R.id.btnOverall).performClick();
		// "Overall" sets the loaded bitmap itself, the same object, without cropping.
		waitFor(() -> Shadows.WallpaperService.wallpaper == crop.bitmap);

		crop.findViewById(R.id.btnSaveWallPaper).performClick();
		waitFor(() -> "Saved into narutoreader".equals(ShadowToast.getTextOfLatestToast()));
		File saved = new File(Environment.getExternalStorageDirectory(), "narutoreader");
		// Exactly one file is saved in the narutoreader folder.
		assertEquals(1, saved.list().length);

		crop.findViewById(R.id.btnCancel).performClick();
		assertTrue(crop.isFinishing());
	}

	@Test
	public void aMissingImageCannotBeSet() throws Exception {
		// The static field outlives each activity, so it is cleared here; only then does a null
		// result prove the set click did nothing.
		Shadows.WallpaperService.wallpaper = null;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropWallpaper.class)
				.putExtra("url", "http://wallpaper.stub/o/missing.png").putExtra("prefix", "wall");
		Utils.reCheckFileCache(RuntimeEnvironment.getApplication());
		CropWallpaper crop = Robolectric.buildActivity(CropWallpaper.class, intent).setup().get();
		// The test waits for any toast, then checks it is the load failure message.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Couldn't load the image, please check network and retry!", ShadowToast.getTextOfLatestToast());
		crop.findViewById(R.id.btnSetWallPaper).performClick();
		assertNull(Shadows.WallpaperService.wallpaper);
	}
}
