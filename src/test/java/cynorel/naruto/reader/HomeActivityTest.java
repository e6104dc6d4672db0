/*
 * Checks the home screen. It has four tabs, with the manga list current first, and each tab switch
 * sets the window title and the current activity. The settings menu item starts SettingActivity.
 * The About tab's rate button opens a market view, or shows a toast when no activity can take that
 * intent.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class HomeActivityTest extends AppTest {

	@Test
	public void opensFourTabsWithTheirTitles() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		TabHost tabs = home.getTabHost();
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertTrue(home.getLocalActivityManager().getCurrentActivity() instanceof TabMangaActivity);
		assertEquals("Naruto Manga", home.getTitle());
		String[] titles = { "Naruto Database", "Wallpaper", "About" };
		Class<?>[] screens = { TabDatabaseActivity.class, TabWallpaper.class, TabInforActivity.class };
		// Tab 0 was checked above, so tabs 1 to 3 are matched against titles[i - 1] and screens[i
		// - 1].
		for (int i = 1; i < 4; i++) {
			tabs.setCurrentTab(i);
			assertEquals(titles[i - 1], home.getTitle());
			assertEquals(screens[i - 1], home.getLocalActivityManager().getCurrentActivity().getClass());
		}

		shadowOf((Activity) home).clickMenuItem(R.id.menu_settings);
		// startNext asserts that the last started intent names SettingActivity.
		startNext(SettingActivity.class);
	}

	@Test
	public void aboutTabRatesTheAppInTheMarket() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		home.getTabHost().setCurrentTab(3);
		TabInforActivity about = (TabInforActivity) home.getLocalActivityManager().getCurrentActivity();
		// In the tab, start is hidden and rate is shown; MainActivityTest expects the reverse on
		// its own info page.
		assertEquals(View.GONE, about.findViewById(R.id.start).getVisibility());
		assertEquals(View.VISIBLE, about.findViewById(R.id.rate).getVisibility());

		about.findViewById(R.id.rate).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=cynorel.naruto.reader", market.getDataString());

		// With checkActivities(true), Robolectric's startActivity throws when nothing resolves the
		// intent, which drives the second click into its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		about.findViewById(R.id.rate).performClick();
		assertEquals("Couldn't launch the market", ShadowToast.getTextOfLatestToast());
	}
}
