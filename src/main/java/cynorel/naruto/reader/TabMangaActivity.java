/*
 * Shows the manga's chapter list and opens a chosen chapter in the reader. On creation it loads
 * settings into Constans, then, if a network is up, downloads the chapter index page. The text
 * comes back through onPostExecute(int, String), which parses it into Constans.arrChapter, saves
 * it to cache and fills the list, or falls back to the cached list when the text is empty. The
 * list shows the first ten chapters until the show-all button is pressed. A tap opens ImageReader
 * for that position, and a long press offers to preload it through DownloadProgress.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import core.adapter.ChapterArrayAdapter;
import core.adapter.InterfaceDownload;
import core.downloader.DownloadWebpageText;
import core.object.Chapter;
import core.object.Constans;
import core.object.FileCache;
import core.object.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabMangaActivity extends Activity implements InterfaceDownload{
	
	/**
	 * Lets the anonymous listeners below reach the activity, since this inside them means the
	 * listener.
	 */
	TabMangaActivity instance = this;
	ListView listView;
	ChapterArrayAdapter arrData;

	/**
	 * Position of the last opened chapter; restored from the "curPage" preference in loadConstans
	 * and saved again on every tap.
	 */
	int curPage = 0;
	int state = 0;
	/**
	 * Set in onCreate so the first onResume, which follows it directly, does not fetch the list a
	 * second time.
	 */
	boolean firstRun = true;
	LinearLayout notify;
	
	/**
	 * Hidden until the list holds at least ten chapters; its layout click handler is
	 * showAllChapter.
	 */
	ImageView btnShowAll;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		loadConstans();
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.story_list);
		initLayout();
		
		firstRun = true;
		loadConnectionData(Constans.LIST_CHAPTER);
	}		
		
	@Override
	protected void onResume() {
	    // On later resumes the chapter list in Constans may be empty; it is refilled from the
	    // cache first, and only fetched from the network if the cache gives nothing.
	    if(!firstRun){
	    	boolean reset = false;	    
	    	
		    if(Constans.arrChapter == null || Constans.arrChapter.isEmpty())
		    	Utils.getListCacheChapter(instance);
		    
		    if(Constans.arrChapter == null || Constans.arrChapter.isEmpty())
		    	loadConnectionData(Constans.LIST_CHAPTER);
		    else if(reset)
		    	resetListChapter();
	    }
	    
		firstRun = false;	
	    super.onResume();
	}
		
	private void initLayout(){
		// Holds only display names; a name's position matches its index in Constans.arrChapter,
		// which the click handlers pass on as "chapter".
		arrData = new ChapterArrayAdapter(this, new ArrayList<String>());
		notify = (LinearLayout)findViewById(R.id.notify);
		listView = (ListView)findViewById(R.id.listChapter);
		listView.setAdapter(arrData);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {									
				// Before switching to another chapter, cached files with the "mana" prefix are
				// cleared unless the previous chapter (curPage still holds it here) is in the
				// offline list, stored as comma-wrapped numbers such as ",3,".
				if(curPage != position && !Constans.aOfflineChapter.contains("," + curPage + ","))
					Constans.fileCache.clearWithPrefix(instance, "mana");
					
				curPage = position;
				// Saved right away so loadConstans can restore the last read chapter on the next
				// start.
				setPreference("curPage", String.valueOf(curPage));
				Intent i = new Intent(instance, ImageReader.class);
				i.putExtra("chapter", position);
			    startActivity(i);  	
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {		
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				final String [] items			= new String [] {"Preload Chapter", "Cancel"};			    	
				builder.setItems(items, new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int item) {
			            // Index 0 is "Preload Chapter"; "Cancel" does nothing beyond closing the
			            // dialog.
			            if(item == 0){
			            	Intent myIntent = new Intent(getApplicationContext(), DownloadProgress.class);    				  
			            	myIntent.putExtra("chapter", position);
				    		startActivity(myIntent);
			            }
			        }
			    }).show();
				// Consumes the long press so the item click does not also open the chapter.
				return true;
			}
		});
	
		//show all button
		btnShowAll = (ImageView) findViewById(R.id.showAllChapter);
		btnShowAll.setVisibility(View.GONE);			
	}	
	
	/**
	 * Called from the layout button; lists every chapter name, unlike resetListChapter which stops
	 * at ten.
	 */
	public void showAllChapter(View v){
		arrData.clear();
		for(int i =0; i < Constans.arrChapter.size(); i++)
    		arrData.add(Constans.arrChapter.get(i).getName());
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
		
	/**
	 * Callback from DownloadWebpageText; an empty text means the download gave nothing, so the
	 * cached list is tried and the retry notice shown if that is empty too.
	 */
	public void onPostExecute(int type, String text) {
		if(text.length() > 0)
			parseListChapter(text);
		else{
			Utils.getListCacheChapter(instance); //try to get from cache
			
			if(Constans.arrChapter.isEmpty())
				showNoConnection("No data found", 2);
			else
				resetListChapter();	
		}
	}
	
	/**
	 * Rebuilds Constans.arrChapter from the page: each match of Constans.pattern_chapter that
	 * contains "left" becomes one Chapter of link and "title: subtitle".
	 */
	private void parseListChapter(String html){
		Constans.arrChapter.clear();
		arrData.clear();
	    
		Pattern pattern = Pattern.compile(Constans.pattern_chapter, Pattern.MULTILINE);
	    Matcher matcher = pattern.matcher(html);
	    
	    while(matcher.find()){
	    	String data = matcher.group();
	    	if(data.contains("left")){
	    		int index = data.indexOf("href");	    		
	    		// Skipping six characters past "href" steps over href=" so the link runs up to the
	    		// next quote; for href="/ch/5" the link is /ch/5, which then gets Constans.WEBPAGE
	    		// prepended.
	    		String href = data.substring(index + 6, data.indexOf("\"", index + 6)).trim();
	    		if(href.startsWith("/"))
	      			href = Constans.WEBPAGE + href;
	      		else if(!href.startsWith("http"))
	      			href = Constans.WEBPAGE + "/" + href;
	    		
	    		index = data.indexOf(">", index);
	    		// The title is the text between the next '>' after the link and the following '<'.
	    		String title = data.substring(index + 1, data.indexOf("<", index + 1)).trim();
	    		
	    		index = data.indexOf("span>", index);
	    		// The subtitle is read after the next "span>", five characters long, up to the
	    		// next '<'.
	    		String subTitle = data.substring(index + 5, data.indexOf("<", index + 5)).trim();	    	
	    		title = title + ": " + subTitle;
	    		
	    		Chapter ch = new Chapter(href, title);	    		
	    		Constans.arrChapter.add(ch);
	    	}	    	
	    }
	    
	    resetListChapter();
	    hideConnection();	 
	    // Only after a parse is the list written to the cache that onResume and onPostExecute read
	    // back.
	    Utils.saveListCacheChapter(instance);
	}
	
	private void resetListChapter(){
		arrData.clear();
		// Stops after index 9, so at most ten names are shown; with 25 chapters only the first ten
		// appear and the show-all button turns visible.
		for(int i =0; i < Constans.arrChapter.size(); i++){
    		arrData.add(Constans.arrChapter.get(i).getName());
    		if(i==9)
    			break;
		}
    	//enable show button
    	if(Constans.arrChapter.size() >= 10)
    		btnShowAll.setVisibility(View.VISIBLE);		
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
		default:
			break;
		}

		// Returning the super result keeps default handling for items not matched above.
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Layout click handler for the retry button: shows the loading state and fetches again.
	 */
	public void retryConnection(View view){	
		showNoConnection("Load List Chapter", 1);
		loadConnectionData(Constans.LIST_CHAPTER);
	}
	
	private void showNoConnection(String text, int state){
		TextView tv = (TextView) notify.findViewById(R.id.msg);
		tv.setText(text);
		
		// State 1 is the loading view with a spinner and no retry button; any other value shows
		// the retry button and hides the spinner.
		if(state == 1){
			((Button) notify.findViewById(R.id.retryButton)).setVisibility(View.INVISIBLE);
			((ProgressBar) notify.findViewById(R.id.loader)).setVisibility(View.VISIBLE);
		}
		else{
			((Button) notify.findViewById(R.id.retryButton)).setVisibility(View.VISIBLE);
			((ProgressBar) notify.findViewById(R.id.loader)).setVisibility(View.GONE);
		}
		
		notify.setVisibility(View.VISIBLE);		
	}
	
	private void hideConnection(){
		notify.setVisibility(View.GONE);
	}	
	
	private void loadConnectionData(String url){
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Without a connected active network no download starts and the retry notice is shown.
		if (networkInfo != null && networkInfo.isConnected()) {
			showNoConnection("Load List Chapter", 1);
			
			// Type 1 with this as callback; the page text returns to onPostExecute(int, String).
			new DownloadWebpageText(1, this).execute(url);
		} 
		else
			showNoConnection("No connection", 2);
	}
	
	/**
	 * Required by InterfaceDownload; this activity only fetches text, so image results are
	 * ignored.
	 */
	@Override
	public void onPostExecute(long position, Bitmap result) {
		
	}

	/*
	 * Load constants
	 */
	private void loadConstans(){
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
				
		//Get dimension of screen
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Screen size is kept in Constans for other screens, such as the wallpaper grid sizing its
		// tiles.
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Constans.height = displaymetrics.heightPixels;
        Constans.width = displaymetrics.widthPixels;
        
        Constans.aOfflineChapter = shared.getString("offlineChapter", "");
        // Numeric settings are stored as strings, so each is parsed, with a default used when the
        // key is missing.
        Constans.scale = Integer.parseInt(shared.getString("imgQuality", "3"));
        Constans.ImageView_Ori = Integer.parseInt(shared.getString("orientation", "1")); 
        Constans.hideNotifyBar = shared.getBoolean("hideNotifyBar", false);  
        Constans.preload = Integer.parseInt(shared.getString("imgPreload", "2"));        
        Constans.showNavigateButton = shared.getBoolean("showButton", true);
        Constans.showPageNumber = shared.getBoolean("showPageNumber", true);
        Constans.pageInZoom = shared.getBoolean("pageInZoom", true);
        Constans.fileCache = new FileCache(instance);
        
        //get last read
        curPage = Integer.parseInt(shared.getString("curPage", "0"));
        //count login times;
        int loginCount = Integer.parseInt(shared.getString("loginCount", "1"));    
        // Counts every onCreate of this activity; the default of 1 means the first run stores 2.
        // commit writes synchronously.
        SharedPreferences.Editor editor = shared.edit();
		editor.putString("loginCount", String.valueOf(loginCount + 1));
		editor.commit();
	}
	
	private void setPreference(String key, String value){
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = shared.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
