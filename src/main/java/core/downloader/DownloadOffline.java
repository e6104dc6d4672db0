/*
 * Saves the images of a chapter for offline use. It fetches the chapter page and collects the page
 * URLs found by Constans.pattern_image. For each of those pages it fetches the HTML, extracts the
 * image src with pattern_image_src, and saves that image into the file getDownloadFile gives for
 * the chapter URL and the image. Progress reaches MainActivity through numbered publishProgress
 * codes, and every network step is tried up to three times.
 */
package core.downloader;

import android.os.AsyncTask;

import core.object.Constans;
import core.object.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cynorel.naruto.reader.MainActivity;

public class DownloadOffline extends AsyncTask<String, Integer, String>{

	MainActivity parent;
	int type;
	List<String> imageSrc;
	
	public DownloadOffline(int type, MainActivity parent){
		this.parent = parent;
		this.type = type;
		imageSrc = new ArrayList<String>();
	}
	
	@Override
	protected void onPostExecute(String result){
		
	}
	
	@Override
	protected void onProgressUpdate(Integer... values){
		switch(values[0]){
		case 1:
			parent.setIndeterminate(values[1] == 1);
			break;
		case 2:
			parent.setIndeterminate(values[1] == 1);
			parent.setMaxProgressBar(values[2] * 2);
			break;
		case 3:
			// With 5 images and 3 left, the page number is 5 - 3 + 1 = 3, shown as "3/5".
			parent.updateDownloadPage(values[1] - values[2] + 1 + "/" + values[1]);
			parent.updateDownloadProgress(values[3]);
			break;
		case 4:
			parent.updateDownloadProgress(values[1]);
			break;
		}
	}
	
	@Override
	protected String  doInBackground(String... params) {
		try{
			publishProgress(1, 1);
			String content = downloadUrl(params[0]);
			// An empty chapter page or one with no matches ends the task while the bar is still
			// indeterminate.
			if (!parseListImage(content))
				return "";
			if (imageSrc.isEmpty()) return "";
			int numberImage = imageSrc.size();
			publishProgress(2, 0, numberImage);
			// Each image takes two progress steps: fetching its page, then the image itself
			while(!imageSrc.isEmpty()){
				// cp counts the images already done. With 5 images and 2 done, progress is 5 when
				// the page fetch starts and 6 once its src is known, out of a maximum of 10.
				int cp = numberImage - imageSrc.size();
				publishProgress(3, numberImage, imageSrc.size(), cp * 2 + 1);
				content = downloadUrl(imageSrc.get(0));
				if (content.length() > 0){
					Pattern p = Pattern.compile(Constans.pattern_image_src, Pattern.MULTILINE);
					Matcher matcher = p.matcher(content);
					String imgSrc = "";
					if (matcher.find()){
						String temp = matcher.group();
						int index = temp.indexOf("src");
						// Adding 5 to the index skips past src and the opening quote, and the
						// value ends at the next quote, so src="a.jpg" yields a.jpg.
						imgSrc = temp.substring(index + 5, temp.indexOf("\"", index + 5)).trim();
					}
					publishProgress(4, cp * 2 + 2);
					if (imgSrc.length() > 0){
						System.out.println(imgSrc);
						downloadImage(params[0], imgSrc);						
					}					
				}
				// The head entry is removed whether or not its page gave a src, so a missing page
				// is skipped instead of fetched forever.
				imageSrc.remove(0);
			}
		}catch(Exception ex){ex.printStackTrace();}
		
		return "";
	}
	
	private boolean parseListImage(String content){
		// Returns false only for empty content; zero matches still return true and leave imageSrc
		// empty.
		if (content.length() == 0) return false;
		Pattern p = Pattern.compile(Constans.pattern_image, Pattern.MULTILINE);
		Matcher matcher = p.matcher(content);
		while(matcher.find()){
			String temp = matcher.group();
			int index = temp.indexOf("value");
			// Adding 7 to the index skips past value and the opening quote, so value="p2.html"
			// yields p2.html.
			temp = temp.substring(index + 7, temp.indexOf("\"", index + 7)).trim();
			imageSrc.add(temp);
		}
		return true;
	}
	
	/**
	 * Returns false only when all three attempts threw.
	 */
	private boolean downloadImage(String url, String image){	
		int count = 0;
		boolean result = true;
		while(count < 3){
			try{
				HttpURLConnection conn = (HttpURLConnection)new URL(image).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream in = conn.getInputStream();
				File cacheFile = Constans.fileCache.getDownloadFile(url, image);
				FileOutputStream fos = new FileOutputStream(cacheFile);
				try {
					Utils.CopyStream(in, fos);
				} finally {
					fos.close();
					in.close();
					conn.disconnect();
				}
				System.out.println("Cache: " + cacheFile.getAbsolutePath());
				break;
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				System.gc();
				Constans.decreaseScale();
			}catch (Exception ex){
				ex.printStackTrace();
			}
			count++;
		}
		if (count == 3)
			result = false;
		return result;
	}
	

	/**
	 * Returns the body of an HTTP 200 response with its lines joined without line breaks, or an
	 * empty string. Only a non-200 response or an out-of-memory error leads to another of the
	 * three attempts; any other exception returns an empty string at once.
	 */
	static String downloadUrl(String myurl) throws Exception 
	{
		InputStream is = null;
		int count = 0;

		while (count < 3) {
			try {
				URL url = new URL(myurl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				conn.addRequestProperty(
						"Accept",
						"text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				conn.addRequestProperty(
						"User-Agent",
						"Mozilla/5.0 (Windows NT 5.1) AppleWebKit/537.1 (KHTML, like Gecko) Chrome/21.0.1180.83 Safari/537.1");
				conn.connect();
				int response = conn.getResponseCode();
				if (response == HttpURLConnection.HTTP_OK) {
					is = conn.getInputStream();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line = "";
					StringBuilder builder = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					return builder.toString();
				}
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
				return "";
			} finally {
				if (is != null) {
					is.close();
				}
			}
			count++;
		}
		return "";		
	}
}
