package cynorel.naruto.reader;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import core.adapter.InterfaceDownload;
import core.downloader.DownloadImage;
import core.downloader.DownloadWebpageText;
import core.object.Chapter;
import core.object.Constans;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Preloads the chapter of the extra "chapter" for reading offline: its page list, each page's
 * image source and each image, into the same cache that ImageReader reads.
 */
public class DownloadProgress extends Activity implements InterfaceDownload {
	final String prefix = "mana";
	int chapterNumber;
	int page = 0;
	Chapter ch;
	TextView downloadPage;
	ProgressBar downloadBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_progress);
		chapterNumber = getIntent().getIntExtra("chapter", 0);
		ch = Constans.arrChapter.get(chapterNumber);
		((TextView) findViewById(R.id.downloadTitle)).setText(ch.getName());
		downloadPage = (TextView) findViewById(R.id.downloadPage);
		downloadBar = (ProgressBar) findViewById(R.id.downloadBar);
		if (ch.size() == 0)
			new DownloadWebpageText(1, this).execute(ch.getUrl());
		else
			nextPage();
	}

	/**
	 * Type 1 is the chapter's page list, which also holds the first page's image; type 2 a page
	 * holding its image.
	 */
	@Override
	public void onPostExecute(int type, String content) {
		if (type == 1) {
			for (String value : attributes(content, Constans.pattern_image, "value"))
				ch.addPage(value);
		}
		List<String> src = attributes(content, Constans.pattern_image_src, "src");
		if (ch.size() == 0 || src.isEmpty()) {
			fail();
		} else {
			ch.setImageSrc(page, src.get(0));
			nextPage();
		}
	}

	@Override
	public void onPostExecute(long id, Bitmap bm) {
		if (bm == null) {
			fail();
		} else {
			page++;
			nextPage();
		}
	}

	private void nextPage() {
		downloadPage.setText("page " + Math.min(page + 1, ch.size()) + "/" + ch.size());
		downloadBar.setMax(ch.size());
		downloadBar.setProgress(page);
		if (page == ch.size())
			finishChapter();
		else if (ch.getImageSrc(page).length() == 0)
			new DownloadWebpageText(2, this).execute(ch.getPage(page));
		else
			new DownloadImage(this, page).execute(ch.getImageSrc(page), prefix);
	}

	/**
	 * Writes the image sources, one a line, where Utils.getCacheChapter reads them, and lists the
	 * chapter in "offlineChapter", which TabMangaActivity checks before it clears the image cache.
	 */
	private void finishChapter() {
		try {
			FileOutputStream out = new FileOutputStream(
					Constans.fileCache.getNormalCacheFile(String.valueOf(chapterNumber)));
			for (int i = 0; i < ch.size(); i++)
				out.write((ch.getImageSrc(i) + "\n").getBytes());
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		Constans.aOfflineChapter = shared.getString("offlineChapter", "") + "," + chapterNumber + ",";
		shared.edit().putString("offlineChapter", Constans.aOfflineChapter).commit();
		Toast.makeText(this, ch.getName() + " is ready offline", Toast.LENGTH_LONG).show();
	}

	private void fail() {
		Toast.makeText(this, "Fail load page " + (page + 1), Toast.LENGTH_LONG).show();
	}

	/**
	 * The values of the attribute in the pattern's matches: attr="value".
	 */
	private List<String> attributes(String content, String pattern, String attr) {
		List<String> values = new ArrayList<String>();
		Matcher matcher = Pattern.compile(pattern, Pattern.MULTILINE).matcher(content);
		while (matcher.find()) {
			String data = matcher.group();
			int index = data.indexOf(attr) + attr.length() + 2;
			values.add(data.substring(index, data.indexOf("\"", index)).trim());
		}
		return values;
	}
}
