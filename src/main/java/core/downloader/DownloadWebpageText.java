package core.downloader;

import android.os.AsyncTask;

import core.adapter.InterfaceDownload;

/**
 * Fetches a web page as one line, the way DownloadOffline reads its pages, and hands it to the
 * parent with this task's type. An unreachable page gives "".
 */
public class DownloadWebpageText extends AsyncTask<String, Void, String>{

	InterfaceDownload parent;
	int type;
	public DownloadWebpageText(int type, InterfaceDownload parent){
		this.parent = parent;
		this.type = type;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		try{
			return DownloadOffline.downloadUrl(urls[0]);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "";
	}
	
	@Override
	protected void onPostExecute(String content) {
		parent.onPostExecute(type, content);
	}
}
