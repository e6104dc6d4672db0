/*
 * Hosts the app's four main screens as tabs in fixed order: manga, database, wallpaper and about.
 * Each tab launches its own activity. A tab-change listener keeps the window title in step with
 * the selected tab index. The options menu opens the settings screen.
 */
package cynorel.naruto.reader;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

public class HomeActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		TabHost tabHost = getTabHost(); 
		// Tab order matters: the listener below maps indices 0 to 3 to titles, so reordering these
		// calls requires matching edits there.
		tabHost.addTab(createTab(TabMangaActivity.class, "manga", "", R.drawable.tab_manga));
		tabHost.addTab(createTab(TabDatabaseActivity.class, "database", "", R.drawable.tab_database));
		tabHost.addTab(createTab(TabWallpaper.class, "wallpaper", "", R.drawable.tab_wallpaper));
		tabHost.addTab(createTab(TabInforActivity.class, "infor", "", R.drawable.tab_infor));		
		setTitle("Naruto Manga");
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String tabId) {
				// Any index other than 0, 1 or 2 falls through to "About".
				int i=getTabHost().getCurrentTab();
				if(i==0)
					setTitle("Naruto Manga");
				else if(i==1)
					setTitle("Naruto Database");
				else if(i==2)
					setTitle("Wallpaper");				
				else 
					setTitle("About");				
			}});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case R.id.menu_settings:
			Intent settingsActivity = new Intent(this,SettingActivity.class);
			startActivity(settingsActivity);
			break;			
		}
		// Returns the superclass result even after handling settings, so the menu chain sees the
		// default outcome.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * Builds the indicator from the inflated tab layout, showing only the icon; label is accepted
	 * but not applied.
	 */
	private TabHost.TabSpec createTab(final Class<?> intentClass, final String tag, final String label, final int icon) {
		final Intent intent = new Intent().setClass(this, intentClass);

		final View tab = LayoutInflater.from(getTabHost().getContext()).inflate(R.layout.tab, null);
		((ImageView) tab.findViewById(R.id.tab_icon)).setImageResource(icon);
		return getTabHost().newTabSpec(tag).setIndicator(tab).setContent(intent);
	}
}
