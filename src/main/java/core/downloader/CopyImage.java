/*
 * Copies an image that is already cached by Constans.fileCache into a narutoreader folder in
 * external storage, on a background thread. It then broadcasts a media-scan request for the copy
 * and reports "ok" or null to the callback. This task never downloads the image itself.
 */
package core.downloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import core.adapter.InterfaceDownload;
import core.object.Constans;
import core.object.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CopyImage extends AsyncTask<String, Void, String>{
	InterfaceDownload parent;
	int id;
	Context mContext;
	public CopyImage(InterfaceDownload parent, int id, Context context){
		this.parent = parent;
		this.id = id;
		mContext = context;
	}
	
	@Override
	protected synchronized String doInBackground(String... urls) {
		String urldisplay = urls[0];
		String url;
		String result = null;
		// The optional second argument is passed with the first to the cache lookup, and defaults
		// to an empty string.
		if (urls.length > 1){
			url = urls[1];
		}
		else{
			url = "";
		}
		int count = 0;
		// The loop makes up to three attempts. A missing cache file ends the loop at once with a
		// null result, and only a thrown error leads to another attempt; an out-of-memory error
		// also triggers a garbage collection and a lower scale first.
		while(count < 3){
			try {
				File cacheFile = Constans.fileCache.getCacheFile(urldisplay, url);
				if (cacheFile.exists()){
					File f = new File(Environment.getExternalStorageDirectory(), "narutoreader");
					if (!f.exists())
						f.mkdir();
					// The extension runs from the last dot of the first URL and is cut at any
					// query, so "p.jpg?x=1" gives ".jpg". A URL with no dot throws, which counts
					// as a failed attempt.
					String ending = urls[0].substring(urls[0].lastIndexOf("."));
					if (ending.contains("?")){
						ending = ending.substring(0, ending.indexOf("?"));
					}
					File smallImageFile = new File(Environment.getExternalStorageDirectory() + "/"
					    + "narutoreader", "naruto_" + System.currentTimeMillis() + ending);
					FileOutputStream fos = new FileOutputStream(smallImageFile);
					FileInputStream in = new FileInputStream(cacheFile);
					try {
						Utils.CopyStream(in, fos);
					} finally {
						in.close();
						fos.close();
					}
					// Make the copied image visible in the gallery
					Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(smallImageFile);
					mediaScanIntent.setData(contentUri);
					mContext.sendBroadcast(mediaScanIntent);
					result = "ok";
				}
				break;
			}catch (OutOfMemoryError ex){
				ex.printStackTrace();
				System.gc();
				Constans.decreaseScale();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			count++;
		}
		return result;
	}
    
    @Override
    protected void onPostExecute(String result) {
        // Reports under id 1, together with "ok" or null.
        parent.onPostExecute(1, result);
    }

}
