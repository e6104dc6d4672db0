package cynorel.naruto.reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import core.adapter.InterfaceDownload;
import core.downloader.CopyImage;
import core.downloader.DownloadImage;
import core.object.Constans;

/**
 * Shows the image of the extras "url" and "prefix" (its cache key) and sets it as the wallpaper,
 * cropped to the screen or whole, or saves a copy into "narutoreader".
 */
public class CropWallpaper extends Activity implements InterfaceDownload, View.OnClickListener {
	String url, prefix;
	Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_wallpaper_screen);
		url = getIntent().getStringExtra("url");
		prefix = getIntent().getStringExtra("prefix");
		findViewById(R.id.btnSetWallPaper).setOnClickListener(this);
		findViewById(R.id.btnOverall).setOnClickListener(this);
		findViewById(R.id.btnSaveWallPaper).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
		// DownloadImage reads the cache first, so an image already shown comes without the network.
		new DownloadImage(this, 0).execute(url, prefix);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			finish();
		} else if (bitmap != null) { // nothing to set or save until the image has arrived
			if (v.getId() == R.id.btnSetWallPaper) {
				// The widest centre part with the screen's proportions.
				int width = bitmap.getWidth(), height = bitmap.getHeight();
				if (width * Constans.height > height * Constans.width)
					width = height * Constans.width / Constans.height;
				else
					height = width * Constans.height / Constans.width;
				new SetWallpaper().execute(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
						(bitmap.getHeight() - height) / 2, width, height));
			} else if (v.getId() == R.id.btnOverall) {
				new SetWallpaper().execute(bitmap);
			} else {
				new CopyImage(this, 1, this).execute(url, prefix);
			}
		}
	}

	public void onPostExecute(int id, String result) {
		// CopyImage reports "ok" once the copy is written.
		showToast(result != null ? "Saved into narutoreader" : "Couldn't save the image");
	}

	public void onPostExecute(long id, Bitmap bm) {
		bitmap = bm;
		if (bm != null)
			((ImageView) findViewById(R.id.ivImage)).setImageBitmap(bm);
		else
			showToast("Couldn't load the image, please check network and retry!");
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	class SetWallpaper extends AsyncTask<Bitmap, Void, Boolean> {
		ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(CropWallpaper.this, getString(R.string.wallpaper_progress_title),
					getString(R.string.wallpaper_progress_message));
		}

		@Override
		protected Boolean doInBackground(Bitmap... bm) {
			try {
				WallpaperManager.getInstance(CropWallpaper.this).setBitmap(bm[0]);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean done) {
			progress.dismiss();
			showToast(done ? "Wallpaper set" : "Couldn't set the wallpaper");
		}
	}
}
