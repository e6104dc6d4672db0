/*
 * Main screen of the reader: a two-page ViewPager holding a story-info page and a chapter list,
 * both built from views kept in listPager and filled from the shared Constans.arrChapter list. The
 * chapter list comes from the cached copy or, when that is empty, from a DownloadWebpageText fetch
 * whose onPostExecute callback parses the HTML with Constans.pattern_chapter and writes the result
 * back to cache. Tapping a chapter opens ImageReader at that index, and long-pressing offers an
 * offline download shown in a sliding drawer whose bar is driven through the public progress
 * methods. Preferences and a launch counter are copied into Constans before the layout is built.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import core.adapter.ChapterArrayAdapter;
import core.adapter.DownloadAdapter;
import core.adapter.InterfaceDownload;
import core.downloader.DownloadOffline;
import core.downloader.DownloadWebpageText;
import core.object.Chapter;
import core.object.Constans;
import core.object.FileCache;
import core.object.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MainActivity extends Activity implements InterfaceDownload{

	/**
	 * Kept so anonymous listeners and callbacks can pass the activity as a Context.
	 */
	MainActivity instance = this;
	ViewPager viewPager;
	ListView listView;
	LinearLayout notify;
	ImageView btnShowAll;
	/**
	 * Index of the last chapter opened, restored from the "curPage" preference and compared on
	 * each tap to decide whether the file cache is cleared.
	 */
	int curPage = 0;
	ChapterArrayAdapter arrData;
		
	/**
	 * Lets onResume skip its reload on the resume that directly follows onCreate, which has
	 * already built the pagers.
	 */
	boolean firstRun = true;
	List<View> listPager;
	
	/**
	 * Chosen by startDownloadOffline: 0 starts a download immediately, any other value only queues
	 * the chapter name.
	 */
	int state = 0;
	
	SlidingDrawer sliding; 
	
	ProgressBar downloadBar;
	TextView downloadTitle, downloadPage;
	DownloadAdapter downloadAdapter;
	
	/**
	 * Chapter indices confirmed for download, appended in the order the user confirms them.
	 */
	List<Integer> downloadId = new ArrayList<Integer>();
	/**
	 * Set by the long-press handler and read later by the dialog's Yes button and by
	 * startDownloadOffline, so both act on the same chapter.
	 */
	int longPressedChapter = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);  
	    // Runs before the layout is built because it fills Constans (screen size, settings,
	    // fileCache) that later code reads, and it bumps the launch counter checked below.
	    loadConstans();
	    
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    firstRun = true;
	    setContentView(R.layout.activity_main);
		/*
		 * Load pager list view
		 */
		initPagers();
		  
	    sliding = (SlidingDrawer) findViewById(R.id.slidingDrawer);
	    // The download drawer stays hidden until startDownloadOffline shows it.
	    sliding.setVisibility(View.GONE);
	    
	    downloadTitle = (TextView) sliding.findViewById(R.id.downloadTitle);
	    downloadPage = (TextView) sliding.findViewById(R.id.downloadPage);
	    
	    downloadBar = (ProgressBar) sliding.findViewById(R.id.downloadBar);
	    // Indeterminate until updateDownloadPage reports a first page and switches the bar to
	    // determinate progress.
	    downloadBar.setIndeterminate(true);
	    ListView downloadQueue = (ListView) sliding.findViewById(R.id.downloadQueue);
	    
	    downloadAdapter = new DownloadAdapter(this, new ArrayList<String>());
	    downloadQueue.setAdapter(downloadAdapter);
	    
	    for(int i=0; i<30; i++){
			Chapter ch = new Chapter("http://www.mangahere.com/manga/naruto/v60/c611/", "Naruto 611: Arrival "+i);
			Constans.arrChapter.add(ch);
		}
		
		resetListChapter();
		
		//Jump to the chapter list on the fifth launch
		if(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("loginCount", "1")) == 5){
			// loadConstans has already stored the incremented count, so a fresh install reads 2
			// here on its first launch and 5 on its fourth.
			viewPager.setCurrentItem(1, true);
		}
	    
	 }
	
	@Override
	protected void onResume(){
		// On later resumes, restore whatever was lost: rebuild the pages if listPager is empty,
		// try the cached chapter list, and only fetch from the network if the list is still empty.
		if(!firstRun){
			boolean reset = false;
			if(listPager == null || listPager.size() == 0){
				initPagers();
				reset = true;
			}
			
			if(Constans.arrChapter == null || Constans.arrChapter.isEmpty()){
				Utils.getListCacheChapter(instance);
			}
			
			if(Constans.arrChapter == null || Constans.arrChapter.isEmpty()){
				loadConnectionData(Constans.LIST_CHAPTER);
			}else{
				// A fresh ChapterArrayAdapter starts empty, so the chapter names must be reloaded
				// into it after initPagers.
				if(reset)resetListChapter();
			}
			
		}
		firstRun = false;
		super.onResume();
	}
	
	private void initPagers(){
		// Page 0 is the story-info view and page 1 the chapter list; MainPageAdapter indexes this
		// list directly, so the order matters.
		listPager = new ArrayList<View>();
		
		LayoutInflater layoutinflater = getLayoutInflater();
		View view = layoutinflater.inflate(R.layout.story_infor, null);
		//Rate us belongs to the about tab, which has its handler
		view.findViewById(R.id.rate).setVisibility(View.GONE);
		
		listPager.add(view);
		/*
		 * Load list chapter
		 */
		view = layoutinflater.inflate(R.layout.story_list, null);
		btnShowAll = (ImageView) view.findViewById(R.id.showAllChapter);
		//Hidden until the chapter list is long enough
		btnShowAll.setVisibility(View.GONE);
		
		arrData = new ChapterArrayAdapter(this, new ArrayList<String>());
		
		notify = (LinearLayout) view.findViewById(R.id.notify);
		listView = (ListView) view.findViewById(R.id.listChapter);
		listView.setAdapter(arrData);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	// Opening a different chapter from the last one drops the cached images; reopening
		    	// the same chapter keeps them.
		    	if(curPage != position){
		    		Constans.fileCache.clear(instance);
		    	}
		    	
		    	curPage =position;
		    	setPreference("curPage", String.valueOf(curPage));
		    	Intent intent = new Intent(instance, ImageReader.class);
	        	// The list rows follow Constans.arrChapter order from index 0, so the row position
	        	// is also the chapter index ImageReader receives.
	        	intent.putExtra("chapter", position);
	            startActivity(intent);
		    }
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) {
				// Stored in the field because the dialog callback runs later and reads the chapter
				// from there.
				longPressedChapter = position;
				final Chapter ch = Constans.arrChapter.get(longPressedChapter);
				
				new AlertDialog.Builder(MainActivity.this)
		        .setMessage("Download \"" + ch.getName() + "\"?")
		        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	downloadId.add(longPressedChapter);
		            	startDownloadOffline();
		            }
		        })
		        .setNegativeButton("No", null)
		        .show();
				
				
				// Returning true consumes the long press so no ordinary click fires after it.
				return true;
			}
		    
		});
		
		listPager.add(view);
		
		viewPager = (ViewPager) findViewById(R.id.awesomepager);
	    viewPager.setAdapter(new MainPageAdapter());
	}
	
	public void startDownloadOffline(){
    	// Looks up the chapter stored by the last long press; with state 0 it names it in the
    	// drawer and starts DownloadOffline on its URL.
    	sliding.setVisibility(View.VISIBLE);
    	Chapter ch = Constans.arrChapter.get(longPressedChapter);
    	if(state == 0){
    		downloadTitle.setText(ch.getName());
    		new DownloadOffline(1, this).execute(ch.getUrl());
    	}else{
    		
    		downloadAdapter.add(ch.getName());
    	}
    	downloadAdapter.add(ch.getName());
    }
	
	public void showAllChapter(View view){
		// Replaces the ten-row preview from resetListChapter with every chapter name.
		arrData.clear();
		for(int i=0; i<Constans.arrChapter.size(); i++)
			arrData.add(Constans.arrChapter.get(i).getName());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public void onPostExecute(int type, String content) {
		// An empty page body is treated as a failure and shows the retry view instead of parsing.
		if(content.length() > 0){
			parseListChapter(content);
		}else{
			showNoConnection("No data found", 2);
		}
	}
	
	private void parseListChapter(String content){
		// Both the shared list and the visible adapter are emptied first, so a reload replaces the
		// chapters rather than appending to them.
		Constans.arrChapter.clear();
		arrData.clear();
		
		Pattern pattern = Pattern.compile(Constans.pattern_chapter, Pattern.MULTILINE);
	    Matcher matcher = pattern.matcher(content);
	    while(matcher.find()){
	        String data = matcher.group();
	        // Only matches that contain "left" are treated as chapter entries; the rest are
	        // skipped.
	        if(data.contains("left")){
	        	
	        	int index = data.indexOf("href");
	        	// The +6 skips the four letters of href plus the following =" pair; for
	        	// href="/manga/x/" the text up to the next quote gives /manga/x/, which the next
	        	// branch prefixes with Constans.WEBPAGE.
	        	String href = data.substring(index+6, data.indexOf("\"", index+6)).trim();
	        	if(href.startsWith("/")){
	        		href = Constans.WEBPAGE + href;
	        	}else if(!href.startsWith("http")){
	        		href = Constans.WEBPAGE + "/" + href;
	        	}
	        	index = data.indexOf(">", index);
	        	// The title is the text after the first > following href up to the next <; the
	        	// subtitle is the text after the next "span>" up to its following <, and the two
	        	// are joined as "title: subTitle".
	        	String title = data.substring(index+1, data.indexOf("<", index+1)).trim();
	        	index = data.indexOf("span>", index);
	        	String subTitle = data.substring(index+5, data.indexOf("<", index+5)).trim();
	        	title = title + ": " + subTitle;
	        	Chapter ch = new Chapter(href, title);
	        	
	        	Constans.arrChapter.add(ch);
	        }
	    }
		
	    resetListChapter();
	    hideConnection();
	    Utils.saveListCacheChapter(instance);
	}
	
	private void resetListChapter(){
		arrData.clear();
		for(int i=0; i<Constans.arrChapter.size(); i++){
			arrData.add(Constans.arrChapter.get(i).getName());
			// Caps the visible list at ten names (indices 0 to 9); the show-all button appears
			// once there are at least ten chapters.
			if(i == 9)break;
		}
		if(Constans.arrChapter.size() >= 10){
			btnShowAll.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.menu_reload:
	    	loadConnectionData(Constans.LIST_CHAPTER);
	        break;
	    case R.id.menu_setting:
	        Intent settingsActivity = new Intent(this, SettingActivity.class);
	        startActivity(settingsActivity);
	        break;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	public void retryConnection(View view){
		// Switches the notice to its loading form before fetching, so the retry button cannot be
		// pressed twice while the request runs.
		showNoConnection("Load List Chapter", 1);
		loadConnectionData(Constans.LIST_CHAPTER);
	}
	
	public void startReading(View view){
		viewPager.setCurrentItem(1, true);
	}
	
	private void showNoConnection(String reason, int type){
		((TextView) notify.findViewById(R.id.msg)).setText(reason);
		// Type 1 is the loading form (spinner shown, retry hidden); any other type is the error
		// form with the retry button and no spinner.
		if(type == 1){
			((Button) notify.findViewById(R.id.retryButton)).setVisibility(View.INVISIBLE);
			((ProgressBar) notify.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
		}else{
			((Button) notify.findViewById(R.id.retryButton)).setVisibility(View.VISIBLE);
			((ProgressBar) notify.findViewById(R.id.loader)).setVisibility(View.GONE);
		}
		notify.setVisibility(View.VISIBLE);
	}
	
	private void hideConnection(){
		notify.setVisibility(View.GONE);
	}
	
	 public void setIndeterminate(boolean indeterminate){
		 downloadBar.setIndeterminate(indeterminate);
	 }
	 
	 public void updateDownloadPage(String page){
		 downloadPage.setText(page);
		 // The first page report also ends the indeterminate phase begun in onCreate.
		 downloadBar.setIndeterminate(false);
	 }
	 
	 public void setMaxProgressBar(int max){
		 System.out.println("=============>" + max);
		 downloadBar.setMax(max);
	 }
	 
	 public void updateDownloadProgress(final int downloaded){
		 System.out.println("=============>" + downloaded);
		 downloadBar.setProgress(downloaded);
	 }
	
	private void loadConnectionData(String url){
		ConnectivityManager connMgr = (ConnectivityManager) 
        getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    // Fetches only when an active network is connected; otherwise it shows the error form with
	    // a retry button and makes no request.
	    if (networkInfo != null && networkInfo.isConnected()) {
	    	showNoConnection("Load List Chapter", 1);
	    	new DownloadWebpageText(1, this).execute(url);
	    } else {
	        showNoConnection("No connection", 2);
	    }
	}
	
	private void loadConstans(){
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    
	    //Set VIEW WIDTH, HEIGHT
	    DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Constans.height = displaymetrics.heightPixels;
        Constans.width = displaymetrics.widthPixels;
	    
	    // Numeric settings are stored as strings (list preferences), so they are parsed; a
	    // non-numeric stored value would throw NumberFormatException here.
	    Constans.scale = Integer.parseInt(prefs.getString("imgQuality", "3"));
	    Constans.ImageView_Ori = Integer.parseInt(prefs.getString("orientation", "1"));
	    Constans.hideNotifyBar = prefs.getBoolean("hideNotifyBar", false);
	    
	    Constans.preload = Integer.parseInt(prefs.getString("imgPreload", "2"));
	    Constans.showNavigateButton =prefs.getBoolean("showButton", true);
	    Constans.showPageNumber = prefs.getBoolean("showPageNumber", true);
	    Constans.pageInZoom = prefs.getBoolean("pageInZoom", true);
	    
	    Constans.fileCache = new FileCache(instance);
	    curPage = Integer.parseInt(prefs.getString("curPage", "0"));
	    
	    int loginCount = Integer.parseInt(prefs.getString("loginCount", "1"));
	    
	    SharedPreferences.Editor editor = prefs.edit();
	    // Each launch stores the count plus one; commit writes synchronously, so onCreate reads
	    // the new value right after.
	    editor.putString("loginCount", String.valueOf(loginCount+1));
	    editor.commit();
	}
	
	private void setPreference(String key, String value){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putString(key, value);
	    editor.commit();
	}
	
	@Override
	public void onPostExecute(long id, Bitmap content) {
		
	}
	
	public class MainPageAdapter extends PagerAdapter  {
		
		@Override
		public int getCount() {
			// Always two pages, taken from listPager by position.
			return 2;
		}

		@Override
		public Object instantiateItem(View pager, int position) {
			View view = listPager.get(position);
			((ViewPager) pager).addView(view, 0);
			return view;
		}
		
		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the view itself, matching what instantiateItem returns.
			return view == ((View) object);
		}

		@Override
		public void finishUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}
	}
}
