/*
 * Checks the settings screen in two ways. Values chosen on the screen must reach the static fields
 * of Constans once the activity stops. The feedback entry must start a chooser around a mail
 * intent, or fall back to a toast when no app can take it.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;

import core.object.Constans;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

	@Test
	public void copiesTheSettingsToConstansOnStop() {
		// setup() takes the activity through create, start and resume, so the preference screen is
		// built before findPreference is called.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		((ListPreference) settings.findPreference("imgQuality")).setValue("4");
		((ListPreference) settings.findPreference("orientation")).setValue("3");
		((ListPreference) settings.findPreference("imgPreload")).setValue("0");
		((CheckBoxPreference) settings.findPreference("hideNotifyBar")).setChecked(true);
		((CheckBoxPreference) settings.findPreference("showButton")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("showPageNumber")).setChecked(false);
		((CheckBoxPreference) settings.findPreference("pageInZoom")).setChecked(false);
		// Nothing is checked before stop, so these assertions hold only if the copy to Constans
		// has happened by the end of pause and stop.
		controller.pause().stop();
		// The list preferences store strings ("4", "3", "0"), so these checks also prove they are
		// parsed into ints.
		assertEquals(4, Constans.scale);
		assertEquals(3, Constans.ImageView_Ori);
		assertEquals(0, Constans.preload);
		assertTrue(Constans.hideNotifyBar);
		// One assertion covers three flags; it fails if any of them is still true.
		assertFalse(Constans.showNavigateButton || Constans.showPageNumber || Constans.pageInZoom);
	}

	@Test
	public void feedbackOpensAMailChooser() {
		SettingActivity settings = start(SettingActivity.class);
		Preference feedback = settings.findPreference("feedback");
		// The listener is called directly, so no list view click or layout is needed.
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		// The started activity is the chooser; the mail intent itself travels as its EXTRA_INTENT
		// extra.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(settings.getString(R.string.emailFeedback), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// With checkActivities(true), Robolectric throws for an intent that no installed activity
		// resolves, so the same click must now end in the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		feedback.getOnPreferenceClickListener().onPreferenceClick(feedback);
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}
}
