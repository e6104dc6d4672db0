/*
 * Loads a bitmap on a background thread. It tries the file cache first; otherwise it downloads the
 * URL into that cache and decodes the saved file. It then hands the bitmap to the callback with
 * the task's id.
 */
package core.downloader;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import core.adapter.InterfaceDownload;
import core.object.Constans;
import core.object.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImage extends AsyncTask<String, Void, Bitmap>{

	InterfaceDownload parent;
	long id;
	public DownloadImage(InterfaceDownload parent, long id){
		this.parent = parent;
		this.id = id;
	}
	
	@Override
	protected synchronized Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		String url;
		Bitmap bm = null;
		if (urls.length > 1){
			url = urls[1];
		}
		else{
			url = "";
		}
		int count = 0;
		// There are at most three attempts. A download that decodes to null uses one, and so does
		// any exception or out-of-memory error; the out-of-memory case also forces a garbage
		// collection and a lower scale.
		while(count < 3){
			try{
				// Use the cached copy if present, otherwise download it into the cache
				bm = Utils.decodeFileBitmap(Constans.fileCache.getCacheFile(urldisplay, url));
				if (bm == null){
					HttpURLConnection conn = (HttpURLConnection)new URL(urldisplay).openConnection();
					conn.setConnectTimeout(30000);
					conn.setReadTimeout(30000);
					conn.setInstanceFollowRedirects(true);
					InputStream in = conn.getInputStream();
					File cacheFile = Constans.fileCache.getCacheFile(urldisplay, url);
					FileOutputStream fos = new FileOutputStream(cacheFile);
					try {
						Utils.CopyStream(in, fos);
					} finally {
						fos.close();
						in.close();
						conn.disconnect();
					}
					System.out.println("Cache: " + cacheFile.getAbsolutePath());
					bm = Utils.decodeFileBitmap(cacheFile);
					if (bm == null){
						// The continue skips the count++ at the bottom, so this failure costs
						// exactly one attempt.
						count++;
						continue;
					}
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
		// The result is null when every attempt failed.
		return bm;
	}
	@Override
	protected void onPostExecute(Bitmap bm) {
        parent.onPostExecute(id, bm);
    }
}
