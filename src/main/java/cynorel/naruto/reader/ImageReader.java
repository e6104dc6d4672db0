/*
 * Shows one chapter's pages in a HorizontalPager, with one inflated child view per page, and
 * fetches the page images in the background. Loading runs in stages: the chapter's page list (a
 * type 1 text request, or a stored list), then each page's image source (a type 2 text request),
 * then the bitmap. The results come back through the two onPostExecute callbacks. Downloads queue
 * in listCachePage and run one after another: cachePage names the page in flight, iscache marks a
 * chain as running and error stops the chain. The id field is a generation token, so bitmaps from
 * requests made before a pause or a chapter switch are dropped. Only pages within one screen of
 * curPage keep decoded bitmaps; other pages are cleared on a screen switch and reloaded from the
 * file cache by LocalFileAsyncTask.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import core.adapter.HorizontalPager;
import core.adapter.InterfaceDownload;
import core.downloader.DownloadImage;
import core.downloader.DownloadWebpageText;
import core.object.Chapter;
import core.object.Constans;
import core.object.Utils;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageReader extends Activity implements InterfaceDownload {
	/**
	 * Passed with every bitmap download, wallpaper request and file cache lookup, so cached files
	 * are found under the same key they were saved with.
	 */
	final String prefix = "mana";
	HorizontalPager viewPager;
	ImageViewTouch image;
	/**
	 * Index of the screen on show, kept current by the screen-switch listener and the navigation
	 * buttons.
	 */
	int curPage = 0;
	/**
	 * Page whose download is in flight; both download callbacks write their result to this index,
	 * so it changes only when a new download starts.
	 */
	int cachePage = 0;
	int maxCache = 1;
	int chapterNumber = -1;
	/**
	 * Queue of page indexes still to download; the head is fetched next and a page leaves the
	 * queue only when its bitmap arrives.
	 */
	List<Integer> listCachePage = new ArrayList<Integer>();
	/**
	 * Each DownloadImage gets the current value; changing it in onPause or on a chapter switch
	 * makes onPostExecute ignore bitmaps from older requests.
	 */
	long id = System.currentTimeMillis();
	boolean onloading = false;
	/**
	 * True while a download chain runs, so cachePage only queues pages instead of starting a
	 * second download.
	 */
	boolean iscache = false;
	/**
	 * Set when a page fails; cachePage then starts nothing until retryConnection clears it.
	 */
	boolean error = false;
	/**
	 * Once the pages up to the end have been queued, the screen-switch listener stops queuing.
	 */
	boolean fullLoading = false;
	/**
	 * Lets onResume skip its reload on the resume that directly follows onCreate.
	 */
	boolean firstRun = true;
	Chapter ch;
	ImageReader instance = this;
	boolean returnFromPause = false;
	/** The page list or page HTML request in flight; a chapter switch cancels it. */
	AsyncTask<String, Void, String> textTask;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value of 2 forces portrait and 3 forces landscape; any other value leaves the
		// orientation to the system.
		switch (Constans.ImageView_Ori) {
		case 2:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 3:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
		if (Constans.hideNotifyBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		firstRun = true;
		error = false;
		setContentView(R.layout.activity_image_reader);
		// Set before the page list loads, so a chapter switch from the menu can reset it.
		viewPager = (HorizontalPager) findViewById(R.id.awesomepager);
		// Rebuilds the shared chapter list through Utils when it is empty, before it is indexed
		// below.
		checkListChapter();
		// onRestoreInstanceState runs only after onCreate, so the saved chapter is read here.
		if (savedInstanceState != null)
			chapterNumber = savedInstanceState.getInt("curChap", -1);
		if (chapterNumber == -1) {
			// The extra must hold an Integer, or this cast fails.
			chapterNumber = (Integer) getIntent().getSerializableExtra(
					"chapter");
		}
		ch = Constans.arrChapter.get(chapterNumber);
		startChapter();
	}

	/**
	 * Resets the per-chapter flags and the loading views, then either fetches the page list or, if
	 * the pages are already known, builds the pager directly.
	 */
	private void startChapter() {
		if (textTask != null)
			textTask.cancel(false);
		error = false;
		iscache = false;
		fullLoading = false;
		findViewById(R.id.loader).setVisibility(View.VISIBLE);
		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		findViewById(R.id.back).setVisibility(View.INVISIBLE);
		findViewById(R.id.retryButton).setVisibility(View.GONE);
		if (ch.size() == 0) {
			loadingListImageSource("Loading");
		} else {
			firstDownloadImage();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		chapterNumber = savedInstanceState.getInt("curChap", -1);
		curPage = savedInstanceState.getInt("curPage", 0);
		viewPager.setCurrentScreen(curPage, true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("curChap", chapterNumber);
		outState.putInt("curPage", curPage);
	}

	private void checkListChapter() {
		if (Constans.arrChapter == null || Constans.arrChapter.isEmpty()) {
			Utils.getListCacheChapter(instance);
		}
	}

	@Override
	protected void onPause() {
		// The new token drops bitmaps requested before the pause; onResume queues the visible
		// pages again.
		id = System.currentTimeMillis();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Coming back after onStop, the pager has no child views, so it is rebuilt and the current
		// page and its two neighbours are queued again.
		if (!firstRun) {
			error = false;
			iscache = false;
			checkListChapter();
			if (ch == null) {
				ch = Constans.arrChapter.get((Integer) getIntent()
						.getSerializableExtra("chapter"));
			}
			if (ch.size() == 0){
				curPage=0;
				loadingListImageSource("Loading");
			}else {
				initPagers();
				cachePage(curPage);
				if (curPage+1<ch.size()){
					cachePage(curPage+1);
				}
				if (curPage>=1){
					cachePage(curPage-1);
				}
			}
		}
		firstRun = false;
		super.onResume();
	}

	public void retryList(View view) {
		loadingListImageSource("Loading");
	}

	private void loadingListImageSource(String msg) {
		// A stored page list for this chapter number skips the network request.
		List<String> aStr = Utils
				.getCacheChapter(chapterNumber, this);
		if (aStr != null && !aStr.isEmpty()) {
			ch.setImageSrc(aStr);
			firstDownloadImage();
		} else {
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				showProgressBar();
				// type 1: chapter page list
				textTask = new DownloadWebpageText(1, this)
						.execute(ch.getUrl());
			} else {
				showRetryButton();
				Toast.makeText(this, "Check your connection and retry!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	private void showProgressBar() {
		findViewById(R.id.loader).setVisibility(View.VISIBLE);
		findViewById(R.id.retryButton).setVisibility(View.GONE);
		findViewById(R.id.loaderBar).setVisibility(View.VISIBLE);
	}

	private void showRetryButton() {
		findViewById(R.id.loader).setVisibility(View.VISIBLE);
		findViewById(R.id.retryButton).setVisibility(View.VISIBLE);
		findViewById(R.id.loaderBar).setVisibility(View.GONE);
	}

	/**
	 * With preload 0 every page is queued; otherwise pages 0 to preload are. For example, preload
	 * 2 with 10 pages queues 0, 1 and 2 and leaves fullLoading false, so the screen-switch
	 * listener queues the rest.
	 */
	private void firstDownloadImage() {
		initPagers();
		if (Constans.preload==0){
			for (int i=0;i<ch.size();i++){
				cachePage(i);
			}
			fullLoading=true;
		}else{
			for (int i=0;i<=Constans.preload;i++){
				cachePage(i);
			}
			if (Constans.preload>=ch.size()){
				fullLoading = true;
			}
		}
		findViewById(R.id.loader).setVisibility(View.GONE);
		if (Constans.showNavigateButton) {
			findViewById(R.id.next).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A page counts as loaded when its notify layout is hidden, which the bitmap callback and
	 * localFileTask do on success; the child view for the page must exist.
	 */
	private boolean isAlreadyCache(int page){
		if (viewPager==null){
			initPagers();
		}
		LinearLayout linear = (LinearLayout) viewPager.getChildAt(page)
				.findViewById(R.id.notify);
		return linear.getVisibility()!=View.VISIBLE;
	}

	/**
	 * Indexes past the last page are ignored and each page is queued at most once. When idle, the
	 * download starts at the queue head, which may be an earlier page than the one passed in.
	 */
	private void cachePage(int page) {
		if (page<ch.size()){
			if  (!listCachePage.contains(page) && !isAlreadyCache(page)){
				listCachePage.add(page);
			}
			if (!iscache && !listCachePage.isEmpty() && !error) {
				cachePage = listCachePage.get(0);
				this.startDownload();
			}
		}
	}

	/**
	 * Inflates one story_image view per page, with its image hidden and a loading text shown.
	 * Removing all views first keeps repeated calls from stacking pages.
	 */
	private void initPagers() {
		LayoutInflater layoutinflater = getLayoutInflater();
		viewPager = (HorizontalPager) findViewById(R.id.awesomepager);
		viewPager
		.setOnScreenSwitchListener(new HorizontalPager.OnScreenSwitchListener() {
			@Override
			public void onScreenSwitched(int screen) {
				// On each switch this queues the pages from screen to screen+preload, clears
				// images two screens away and loads the neighbours from the file cache.
				curPage = screen;
				Log.d(Constans.tag,screen+" "+ch.size() );
				if (!fullLoading) {
					for (int i=0;i<=Constans.preload;i++){
						cachePage(screen+i);
					}
					// For example, preload 2 on screen 8 of 10 gives 10 >= 10, so nothing is left
					// to queue.
					if (Constans.preload+screen>=ch.size()){
						fullLoading = true;
					}
				}
				checkDownloadPage();
				loadLocalFile();
			}
		});
		viewPager.removeAllViews();
		for (int i = 0; i < ch.size(); i++) {
			View view = layoutinflater.inflate(R.layout.story_image, null);
			TextView pagerText = ((TextView) view.findViewById(R.id.pageNumber));
			if (Constans.showPageNumber) {
				pagerText.setText((i + 1) + "/" + ch.size());
			}
			TextView text = ((TextView) view.findViewById(R.id.loadingText));
			text.setText("Loading page " + (i + 1));
			Button button = (Button) view.findViewById(R.id.retryButton);
			button.setVisibility(View.INVISIBLE);
			ImageViewTouch image = (ImageViewTouch) view
					.findViewById(R.id.imageContent);
			image.setVisibility(View.INVISIBLE);
			viewPager.addView(view);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_image_reader, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.setWallpaper:
			// The wallpaper screen gets the current page's image URL, and only once its image is
			// loaded.
			int curScreen = viewPager.getCurrentScreen();
			ImageViewTouch image = (ImageViewTouch) viewPager.getChildAt(
					curScreen).findViewById(R.id.imageContent);
			if (image.isEmpty()) {
				showToast("Please wait until image loaded and try again");
			} else {
				Intent intent = new Intent(this, CropWallpaper.class);
				intent.putExtra("url", ch.getImageSrc(curScreen));
				intent.putExtra("prefix", prefix);
				startActivity(intent);
			}
			break;
		case R.id.menu_preChapter:
			// This item moves to chapterNumber + 1 and the other item to chapterNumber - 1. Both
			// change the token so that late bitmaps are dropped, clear the queue, and reset to
			// screen 0 before the views are removed.
			if (chapterNumber + 1 < Constans.arrChapter.size()) {
				try {
					System.gc();
					id = System.currentTimeMillis();
					listCachePage.clear();
					chapterNumber = chapterNumber + 1;
					ch = Constans.arrChapter.get(chapterNumber);
					curPage = 0;
					viewPager.setCurrentScreen(0, false);
					viewPager.removeAllViews();
					startChapter();
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			} else {
				showToast("This is the lastest Chapter");
			}
			break;
		case R.id.menu_nextChapter:
			if (this.chapterNumber > 0) {
				try {
					System.gc();
					id = System.currentTimeMillis();
					listCachePage.clear();
					chapterNumber = chapterNumber - 1;
					ch = Constans.arrChapter.get(chapterNumber);
					curPage = 0;
					viewPager.setCurrentScreen(0, false);
					viewPager.removeAllViews();
					viewPager.setCurrentScreen(0, false);
					startChapter();
				} catch (Exception e) {
					e.printStackTrace();
				}catch (OutOfMemoryError e){
					e.printStackTrace();
				}
			} else {
				showToast("This is the first Chapter");
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPostExecute(int type, String content) {

		// Type 1 and type 2 match the codes this class passes to DownloadWebpageText.
		if (type == 1) {
			parseListImage(content);
		} else if (type == 2) {
			parseImageSrc(content);
		}
	}

	/**
	 * Takes the first pattern_image_src match and keeps the text from five characters after "src"
	 * up to the next quote; for src="a.jpg" that skips src=" and yields a.jpg. The result becomes
	 * the source of the page in flight.
	 */
	private void parseImageSrc(String content) {
		Pattern pattern = Pattern.compile(Constans.pattern_image_src,
				Pattern.MULTILINE);
		Matcher matcher = pattern.matcher(content);
		if (matcher.find()) {
			String data = matcher.group();
			int index = data.indexOf("src");
			data = data.substring(index + 5, data.indexOf("\"", index + 5))
					.trim();
			ch.setImageSrc(cachePage, data);
		}

		// With a source known, the bitmap download for the same page follows and iscache stays
		// true.
		if (ch.getImageSrc(cachePage).length() > 0) {
			new DownloadImage(this, id).execute(ch.getImageSrc(cachePage),
					prefix);
		} else {

			// With no source, the chain stops and every page not yet loaded shows its retry
			// button.
			error = true;
			iscache = false;
			for (int i = 0; i < ch.size(); i++) {
				if (isAlreadyCache(i)){
					continue;
				}
				View view = viewPager.getChildAt(i);
				TextView text1 = ((TextView) view
						.findViewById(R.id.loadingText));
				text1.setText("Fail load page " + (i + 1));
				Button button1 = (Button) view.findViewById(R.id.retryButton);
				button1.setVisibility(View.VISIBLE);
				ProgressBar bar = (ProgressBar) view
						.findViewById(R.id.notifyBar);
				bar.setVisibility(View.GONE);
			}

		}
	}
	
	/**
	 * Runs only while the chapter has no pages. Each pattern_image match gives one page URL: the
	 * text seven characters after "value" up to the next quote, which skips value=".
	 */
	private void parseListImage(String content) {
		if (ch.size() == 0) {
			if (content.length() > 0) {
				ch.clearPage();
				Pattern pattern = Pattern.compile(Constans.pattern_image,
						Pattern.MULTILINE);
				Matcher matcher = pattern.matcher(content);
				while (matcher.find()) {
					String data = matcher.group();
					int index = data.indexOf("value");
					data = data.substring(index + 7, data.indexOf("\"", index + 7)).trim();
					ch.addPage(data);
				}
				// The same HTML is also searched for an image source, which is stored as page 0's
				// source, so startDownload can fetch page 0's bitmap without another text request.
				if (ch.getPage(0).length() > 0) {
					pattern = Pattern.compile(
							Constans.pattern_image_src, Pattern.MULTILINE);
					matcher = pattern.matcher(content);
					if (matcher.find()) {
						String data = matcher.group();
						int index = data.indexOf("src");
						data = data.substring(index + 5,
								data.indexOf("\"", index + 5)).trim();

						ch.setImageSrc(0, data);
					}
					if (ch.getPage(0).length() > 0) {
						firstDownloadImage();
					} else {
						Toast.makeText(
								this,
								"No data found. Please check Connection and Retry!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
							this,
							"No data found. Please check Connection and Retry!",
							Toast.LENGTH_LONG).show();
					findViewById(R.id.retryButton).setVisibility(View.VISIBLE);
				}
			} else {
				Toast.makeText(this,
						"No data found. Please check Connection and Retry!",
						Toast.LENGTH_LONG).show();
				findViewById(R.id.retryButton).setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onPostExecute(long id, Bitmap content) {
		try {
			// Bitmaps carrying an old token are dropped.
			if (this.id == id) {
				if (content != null) {
					Log.d(Constans.tag, "finish loading " + cachePage);
					View view = viewPager.getChildAt(cachePage);
					ImageViewTouch image = (ImageViewTouch) view
							.findViewById(R.id.imageContent);
					// Only pages within one screen of curPage keep the bitmap; for example, with
					// curPage 3 pages 2 to 4 show it. The others still count as loaded and are
					// read back from the file cache later.
					if (cachePage < curPage + 2 && cachePage > curPage - 2) {
						image.setImageBitmap(content);
					} else {
						image.setImageBitmap(null);
					}
					image.setVisibility(View.VISIBLE);
					LinearLayout linear = (LinearLayout) view
							.findViewById(R.id.notify);
					linear.setVisibility(View.GONE);
					// The Integer cast makes this remove the value rather than the element at that
					// position.
					listCachePage.remove(((Integer) cachePage));
					if (!listCachePage.isEmpty()) {
						cachePage = listCachePage.get(0);
						this.startDownload();
					} else {
						iscache = false;
					}

				} else {
					Log.d(Constans.tag, "error loading " + cachePage);
					// A null bitmap stops the chain, but the queue is kept so retryConnection can
					// resume from its head.
					error = true;
					iscache = false;
					for (int i = 0; i < ch.size(); i++) {
						if (isAlreadyCache(i)){
							continue;
						}
						View view = viewPager.getChildAt(i);
						TextView text1 = ((TextView) view
								.findViewById(R.id.loadingText));
						text1.setText("Fail load page " + (i + 1));
						Button button1 = (Button) view
								.findViewById(R.id.retryButton);
						button1.setVisibility(View.VISIBLE);
						ProgressBar bar = (ProgressBar) view
								.findViewById(R.id.notifyBar);
						bar.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	public void nextPage(View view) {
		if (curPage + 1 < ch.size()) {
			// curPage moves first; the switch listener then sets it to the same screen again.
			viewPager.setCurrentScreen(++curPage, true);
		} else {
			showToast("This is last page");
		}
	}

	public void previousPage(View view) {
		if (curPage - 1 >= 0) {
			viewPager.setCurrentScreen(--curPage, true);
		} else {
			showToast("This is first page");
		}
	}

	@Override
	protected void onStop() {
		// Dropping the page views lets their bitmaps be collected; onResume rebuilds them.
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		System.gc();
		super.onStop();
	}

	/**
	 * Marks a chain as running. A known image source goes straight to the bitmap download;
	 * otherwise the page HTML is fetched and parseImageSrc continues from there.
	 */
	private void startDownload() {
		iscache = true;
		if (ch.getImageSrc(cachePage).length() > 0) {
			new DownloadImage(this, id).execute(ch.getImageSrc(cachePage),
					prefix);
		} else {
			// type 2: single page, parsed for its image source
			textTask = new DownloadWebpageText(2, this)
					.execute(ch.getPage(cachePage));
		}
	}

	/**
	 * Resets the failed pages' views, then clears error and restarts from the queue head; with an
	 * empty queue, error stays set.
	 */
	public void retryConnection(View v) {
		for (int i = 0; i < ch.size(); i++) {
			if (isAlreadyCache(i)){
				continue;
			}
			v = viewPager.getChildAt(i);
			TextView text1 = ((TextView) v.findViewById(R.id.loadingText));
			text1.setText("Loading page " + (i + 1));
			Button button = (Button) v.findViewById(R.id.retryButton);
			button.setVisibility(View.GONE);
			ProgressBar bar = (ProgressBar) v.findViewById(R.id.notifyBar);
			bar.setVisibility(View.VISIBLE);
		}
		if (!listCachePage.isEmpty()) {
			error = false;
			cachePage = listCachePage.get(0);
			this.startDownload();
		}
	}

	/**
	 * For the current page and each neighbour, an empty image is decoded from the file cache in
	 * the background, and a filled one is simply shown.
	 */
	public void loadLocalFile() {
		logDebug("loadLocalFile: curPage = " + curPage+" "+ch.size());
		View v = viewPager.getChildAt(curPage);
		ImageViewTouch image1 = (ImageViewTouch) v
				.findViewById(R.id.imageContent);
		if (image1.isEmpty()) {
			new LocalFileAsyncTask().execute(String.valueOf(curPage));
		}else{
			image1.setVisibility(View.VISIBLE);
			v.findViewById(R.id.notify).setVisibility(View.GONE);
		}
		if (curPage+1<ch.size()){
			v = viewPager.getChildAt(curPage+1);
			image1 = (ImageViewTouch) v
					.findViewById(R.id.imageContent);
			if (image1.isEmpty()) {
				new LocalFileAsyncTask().execute(String.valueOf(curPage+1));
			}else{
				image1.setVisibility(View.VISIBLE);
				v.findViewById(R.id.notify).setVisibility(View.GONE);
			}
		}
		if (curPage>=1){
			v = viewPager.getChildAt(curPage-1);
			image1 = (ImageViewTouch) v
					.findViewById(R.id.imageContent);
			if (image1.isEmpty()) {
				new LocalFileAsyncTask().execute(String.valueOf(curPage-1));
			}else{
				image1.setVisibility(View.VISIBLE);
				v.findViewById(R.id.notify).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Clears decoded images two screens away from curPage, to match the three pages that
	 * loadLocalFile fills.
	 */
	public void checkDownloadPage (){
		if (curPage+2<ch.size()){
			View v = viewPager.getChildAt(curPage+2);
			ImageViewTouch image = (ImageViewTouch) v
					.findViewById(R.id.imageContent);
			if (image.getVisibility()==View.VISIBLE) {
				image.clear();
			}
		}
		if (curPage>=2){
			View v = viewPager.getChildAt(curPage-2);
			ImageViewTouch image = (ImageViewTouch) v
					.findViewById(R.id.imageContent);
			if (image.getVisibility()==View.VISIBLE) {
				image.clear();
			}
		}
	}

	/**
	 * Reads one cached page file on a background thread; the index is kept in a field so
	 * onPostExecute knows which page the bitmap belongs to.
	 */
	private class LocalFileAsyncTask extends AsyncTask<String, Void, Bitmap> {

		int index;
		@Override
		protected synchronized Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			int count = 0;
			// ++count <= 3 allows attempts 1, 2 and 3.
			while (++count <= 3) {
				try {
					index = Integer.parseInt(params[0]);
					File file = Constans.fileCache.getCacheFile(ch.getImageSrc(index), prefix);
					logDebug("llllllllllllllll>>>read cache="+file.getAbsolutePath());
					bitmap = Utils.decodeFileBitmap(file);
				} catch (Exception ex) {
					ex.printStackTrace();
					continue;
				}catch (OutOfMemoryError ex) {
					ex.printStackTrace();
					// After an OutOfMemoryError the next attempt follows a gc call.
					System.gc();
					continue;
				}
				// Stops after the first attempt that throws nothing, even if the decode returned
				// null.
				break;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				localFileTask(result,index);
			} else {
				logDebug("Cache file is null");
			}
		}
	}
	
	/**
	 * The decode may finish after the reader has moved on, so the bitmap is set only when its page
	 * is still within one screen of curPage.
	 */
	private void localFileTask(Bitmap bitmap,int index){
		try {
			if (Math.abs(index-curPage)<2){
				View v = viewPager.getChildAt(index);
				ImageViewTouch image1 = (ImageViewTouch) v
						.findViewById(R.id.imageContent);
				image1.setImageBitmap(bitmap);
				image1.setVisibility(View.VISIBLE);
				v.findViewById(R.id.notify).setVisibility(View.GONE);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void logDebug(String msg) {
		Log.d(Constans.tag, msg);
	}
}
