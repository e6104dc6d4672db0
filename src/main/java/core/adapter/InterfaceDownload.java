/*
 * Callback that the download tasks invoke with their results once their background work ends.
 */
package core.adapter;

import android.graphics.Bitmap;

public interface InterfaceDownload {
	public void onPostExecute(int id, String fileName);
	public void onPostExecute(long id, Bitmap bm);
}
