/*
 * Shows the app's preference screen from a resource and turns the feedback entry into an email
 * chooser. When the screen stops, it copies the stored preference values into static fields of
 * Constans. The framework saves each preference as the user edits it, so the Constans fields only
 * reflect those edits once this screen has stopped.
 */
package cynorel.naruto.reader;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.Toast;

import core.object.Constans;

public class SettingActivity extends PreferenceActivity {
	/**
	 * Holds the activity itself so the anonymous listener can pass it as the Toast context, since
	 * plain this there would mean the listener.
	 */
	SettingActivity instance = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.activity_setting);

		Preference feedback = findPreference("feedback");

		feedback.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// ACTION_SEND with the message/rfc822 type asks for apps that handle email.
				// Recipient, subject and body come from string resources, and EXTRA_EMAIL must be
				// a String array.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { SettingActivity.this.getResources().getString(R.string.emailFeedback) });
				i.putExtra(Intent.EXTRA_SUBJECT, SettingActivity.this.getResources().getString(R.string.emailTitle));
				i.putExtra(Intent.EXTRA_TEXT, SettingActivity.this.getResources().getString(R.string.emailBody));
				try {
					// The chooser lets the user pick an email app; if none can take the intent,
					// startActivity throws ActivityNotFoundException and a short toast appears
					// instead.
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(instance, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	@Override
	protected void onStop() {
		// These preferences are stored as strings and parsed to int. Each default, such as "3" for
		// imgQuality, applies only when that key was never saved.
		Constans.scale = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("imgQuality", "3"));
		Constans.ImageView_Ori = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("orientation", "1"));
		Constans.hideNotifyBar = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("hideNotifyBar", false);
		Constans.preload =  Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("imgPreload", "2"));
		Constans.showNavigateButton = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("showButton", true);
		Constans.showPageNumber = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("showPageNumber", true);		
		Constans.pageInZoom = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("pageInZoom", true);	
		super.onStop();
	}

}
