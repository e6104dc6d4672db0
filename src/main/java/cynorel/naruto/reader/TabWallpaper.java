/*
 * Shows a grid of random wallpaper thumbnails and opens a tapped one for cropping. A background
 * task reads one of 52 raw resource files, picked from the current time, into walls as
 * thumb/origin line pairs, then randomImage picks enough entries to fill the screen. Thumbnails
 * download one at a time: each success adds a tile and starts the next, while a failure adds a
 * retry tile and halts the chain until it is tapped. A batch id ties results to the current draw,
 * so results from an earlier draw are dropped.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import core.adapter.ImageAdapter;
import core.adapter.InterfaceDownload;
import core.downloader.DownloadImage;
import core.object.Constans;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class TabWallpaper extends Activity implements InterfaceDownload{
	ImageAdapter adapter;
	int pixel, numberOfImage;
	List<Wallpaper> walls, showWalls;
	List<Integer> downloadIds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallpaper);
		
		pixel = convertDpToPixel(100, this);
		// Number of 100dp tiles that fit the screen; at 320 dpi a tile is 200 px, and a 1080x1920
		// screen gives (1920/200=9)*(1080/200=5)=45. Relies on Constans.height and width set by
		// TabMangaActivity.loadConstans.
		numberOfImage = (Constans.height / pixel) * (Constans.width / pixel);
		
		// Filled by LoadWallpaperUrl while the menu may read it.
		walls = Collections.synchronizedList(new ArrayList<Wallpaper>());
		
		adapter = new ImageAdapter(this, new ArrayList<ImageView>());
	    GridView gridview = (GridView) findViewById(R.id.grid_view);
	    gridview.setColumnWidth(pixel);
	    gridview.setAdapter(adapter);
	    
	    findViewById(R.id.retryButton).setVisibility(View.GONE);
	    TextView tv = (TextView) findViewById(R.id.msg);
	    tv.setText("Loading thumb");
	    
	    new LoadWallpaperUrl().execute();
	    
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {        
	        @Override
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {	        	
	        	ImageView iv = adapter.getItem(position);	
	        	
	        	// Tiles are tagged "ok" for a loaded thumbnail and "retry" for a failed one; they
	        	// are appended in showWalls order, so grid position equals the showWalls index.
	        	if(iv.getTag().equals("ok")){
	        		Intent i = new Intent(TabWallpaper.this, CropWallpaper.class);
	    			i.putExtra("url", showWalls.get(position).origin);
	    			i.putExtra("prefix", "wall");
	    			startActivity(i);   	        		
	        	}
	        	else if(iv.getTag().equals("retry")){
	        		// Removing the retry tile before downloading the same pending entry again
	        		// keeps the new tile at the same position.
	        		adapter.remove(iv);
	        		startDownload();	        		
	        	}
	        }
	    });	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.randomImage:
			randomImage();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_tab_wallpaper, menu);
		return true;
	}
		
	public void randomImage(){
		if(walls.size() > 0){
			// Clears previously cached "wall" files before a new draw.
			Constans.fileCache.clearWithPrefix(this, "wall");
		    adapter.clear();
		    showWalls = new ArrayList<TabWallpaper.Wallpaper>();
		    Random r = new Random();
		    // Drawn with replacement, so the same wallpaper can appear more than once.
		    for(int i = 0; i < numberOfImage; i++){
		    	showWalls.add(walls.get(r.nextInt(walls.size())));
		    }	    
		    	    
		    // Queue of showWalls indexes still to download; its head is always the next download.
		    downloadIds = new ArrayList<Integer>();
		    for(int i =0 ; i < showWalls.size(); i++)
		    	downloadIds.add(i);
		    
		    // New batch id; onPostExecute drops results carrying any older id.
		    id = System.currentTimeMillis();
		    startDownload();  
		}
		else
			showToast("Couldn't find any wallpaper!!!");
	}
	
	long id;
	public void startDownload(){
		if(downloadIds != null && !downloadIds.isEmpty())
			new DownloadImage(this, id).execute(showWalls.get(downloadIds.get(0)).thumb, "wall");
	}
					
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();		
	}
	
	public void onPostExecute(int type, String result){
		
	}	
	
	public void onPostExecute(long position, Bitmap result){
		if(this.id == position){
			findViewById(R.id.notify).setVisibility(View.GONE);
			if(result != null){
		    	ImageView imageView = new ImageView(this);	 
		        imageView.setImageBitmap(result);
		        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		        imageView.setLayoutParams(new GridView.LayoutParams(pixel, pixel));
		        imageView.setTag("ok");
		        adapter.add(imageView);	
		        
		        // The head is removed only on success; on failure it stays so the retry tap
		        // downloads the same entry.
		        downloadIds.remove(0);
		        startDownload();
			}
			else{
				ImageView imageView = new ImageView(this);	 
			    imageView.setImageResource(R.drawable.retry);
			    imageView.setScaleType(ImageView.ScaleType.CENTER);
			    imageView.setLayoutParams(new GridView.LayoutParams(pixel, pixel));
			    imageView.setTag("retry");
			    adapter.add(imageView);	
			    
			    showToast("Download fail, please check network and retry!!!");
			}
		}
	}	
	
	/**
	 * One wallpaper: thumb is the grid image URL, origin the full image passed to CropWallpaper.
	 */
	class Wallpaper{
		String origin;
		String thumb;
	}
	
	public static int convertDpToPixel(int dp, Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Integer math, densityDpi*dp/160; 240 dpi and 100 dp give 150 px.
		int px = metrics.densityDpi * dp / DisplayMetrics.DENSITY_DEFAULT;
		return px;
	}
	
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Inverse of convertDpToPixel in floating point; 150 px at 240 dpi gives 100 dp.
	    float dp = px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
	    return dp;
	}	
			
	public class LoadWallpaperUrl extends AsyncTask<Void, String, String>{

		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);
			
			// Runs on the UI thread after loading; if no wallpaper was read, randomImage shows a
			// toast instead.
			randomImage();
		}				

		@Override
		protected String doInBackground(Void... params) {
			try{
				// Index from 1 to 52, so each run reads one of the files w1 to w52.
				int fileindex = (int) (System.currentTimeMillis() % 52 + 1);
				DataInputStream fileStream =
	            new DataInputStream(getResources().openRawResource(getResources().getIdentifier(
	                    "w" + fileindex, "raw", getApplicationInfo().packageName)));
				// Lines come in pairs, thumb first then origin; reading stops at end of file, and
				// any exception ends reading with the entries added so far kept.
				while (true) {
					String tmp = fileStream.readLine();
					if(tmp == null)break;
					
					Wallpaper w = new Wallpaper();
					w.thumb = tmp;
					w.origin = fileStream.readLine();
					walls.add(w);					
				}
	            fileStream.close();
			} catch(Exception e){
				
			}		
			return "";
		}		
	}	
}
