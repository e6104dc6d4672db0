/*
 * Fills an information screen with fixed, HTML-formatted text about the app and hides its start
 * button. It also offers rateUs, which opens the app's store page; it takes a View, the signature
 * Android requires for a handler named in a layout's onClick attribute.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class TabInforActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.story_infor);

		TextView txt1 = (TextView) findViewById(R.id.txt1);
		// Html.fromHtml turns the b and br tags into styled text, and the &nbsp; entities indent
		// each feature line.
		txt1.setText(Html.fromHtml("<b>Naruto Reader</b> (All In One) is an Android application that bring all about Naruto to one app."));
		TextView txt2 = (TextView) findViewById(R.id.txt2);
		txt2.setText(Html.fromHtml("<b>Feature</b><br>&nbsp; - Naruto Manga reader" +
				"<br>&nbsp; - Character Information Database" +
				"<br>&nbsp; - Naruto Wallpaper (Over 10000 random images)"));
		TextView txt3 = (TextView) findViewById(R.id.txt3);
		//Start reading belongs to MainActivity's pager, which has its handler
		findViewById(R.id.start).setVisibility(View.GONE);
		txt3.setText("This is the first version. We will update more exciting Feature soon. So please support us by rating at Google Play by Click the image below");
	}

	public void rateUs(View view) {
		// The market: scheme with this app's package name targets its own store listing. If no app
		// handles that scheme, startActivity throws and a long toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}
}
