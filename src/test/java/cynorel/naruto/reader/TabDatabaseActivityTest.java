/*
 * Drives the database tab, which is tab 1 of HomeActivity, and the screens it opens. The grid
 * lists seven entries as "drawableId|name" strings: characters open CharacterActivity, seals open
 * DynamicActivity with type 2, and "Others" opens a grouped list with a search filter. Images and
 * texts arrive after the screen opens, so each check first waits on the image helper or on text.
 * Names missing from the data are checked by building the activities straight from an intent.
 */
package cynorel.naruto.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TabDatabaseActivityTest extends AppTest {

	/**
	 * The tab's content is an embedded activity, so the grid is found in the
	 * LocalActivityManager's current activity, not in HomeActivity's own views.
	 */
	static GridView databaseTab() {
		HomeActivity home = start(HomeActivity.class);
		home.getTabHost().setCurrentTab(1);
		return (GridView) home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.grid_view);
	}

	/**
	 * An image counts only if it is visible and already holds a drawable; a slot that is GONE or
	 * not yet loaded returns false.
	 */
	static boolean image(View screen, int id) {
		View image = screen.findViewById(id);
		return image.getVisibility() == View.VISIBLE && ((ImageView) image).getDrawable() != null;
	}

	@Test
	public void listsCharactersSealsAndOthers() {
		GridView grid = databaseTab();
		assertEquals(7, grid.getCount());
		View tile = grid.getAdapter().getView(0, null, grid);
		assertEquals("Naruto Uzumaki", text(tile, R.id.title));
		// Each item is the drawable id joined to the name by "|", so position 0 reads as
		// R.drawable.character + "|Naruto Uzumaki".
		assertEquals(R.drawable.character + "|Naruto Uzumaki", grid.getItemAtPosition(0));
		assertEquals(R.drawable.seal + "|Eight Trigrams Seal", grid.getItemAtPosition(4));
		assertEquals(R.drawable.otheractivity + "|Others", grid.getItemAtPosition(6));
	}

	@Test
	public void aCharacterShowsItsRecordAndImages() throws Exception {
		GridView grid = databaseTab();
		// A null view is enough here: the item listener receives position 0, Naruto's tile.
		grid.performItemClick(null, 0, 0);
		View naruto = startNext(CharacterActivity.class).getWindow().getDecorView();
		waitFor(() -> image(naruto, R.id.img1) && image(naruto, R.id.img2) && image(naruto, R.id.img3) && image(naruto, R.id.img4));
		assertEquals("Latent Potential: 3/5", text(naruto, R.id.txt6));
		assertEquals("Luck: Unknown", text(naruto, R.id.txt7));
		assertTrue(text(naruto, R.id.txt1).startsWith("Birthdate: October 10"));

		// The same grid is clicked again after the first screen, at position 2, which opens
		// Sasuke's record.
		grid.performItemClick(null, 2, 2);
		View sasuke = startNext(CharacterActivity.class).getWindow().getDecorView();
		waitFor(() -> text(sasuke, R.id.txt5).length() > 0 && image(sasuke, R.id.img1));
		assertEquals("Total Stats: Unknown", text(sasuke, R.id.txt5));
		assertEquals("Latent Potential: 5/5", text(sasuke, R.id.txt6));
		// Sasuke shows only his first image; the second slot is hidden rather than left empty.
		assertEquals(View.GONE, sasuke.findViewById(R.id.img2).getVisibility());
	}

	@Test
	public void aNameMissingFromTheDataLeavesTheScreenEmpty() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CharacterActivity.class).putExtra("name", "Nobody");
		View character = Robolectric.buildActivity(CharacterActivity.class, intent).setup().get().getWindow().getDecorView();
		intent = new Intent(RuntimeEnvironment.getApplication(), DynamicActivity.class).putExtra("name", "Nobody").putExtra("type", 2);
		View seal = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get().getWindow().getDecorView();
		// The sleep gives any background loading time to finish before the main looper is idled,
		// so the empty texts are the final state.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(character, R.id.txt1));
		assertEquals("", text(seal, R.id.txt1));
	}

	@Test
	public void aSealShowsItsTextAndImage() throws Exception {
		databaseTab().performItemClick(null, 4, 4);
		DynamicActivity seal = startNext(DynamicActivity.class);
		// The type field is 2 for a seal, as passed by the grid's seal entry at position 4.
		assertEquals(2, seal.type);
		View screen = seal.getWindow().getDecorView();
		waitFor(() -> image(screen, R.id.img1));
		assertEquals("User: Minato Namikaze\nSeals the Nine-Tails inside Naruto.", text(screen, R.id.txt1));
		// A seal screen hides the second text view.
		assertEquals(View.GONE, screen.findViewById(R.id.txt2).getVisibility());
	}

	@Test
	public void othersAreGroupedAndFilteredBySearch() throws Exception {
		databaseTab().performItemClick(null, 6, 6);
		OtherFilterActivity others = startNext(OtherFilterActivity.class);
		ListView list = (ListView) others.findViewById(R.id.list_view);
		// Five rows include the group header: row 0 is the "Chunin Exams" header and row 1 is
		// "Forest of Death" under it.
		waitFor(() -> list.getCount() == 5);
		assertEquals("Chunin Exams", text(list.getAdapter().getView(0, null, list), R.id.header));
		assertEquals("Forest of Death", text(list.getAdapter().getView(1, null, list), R.id.text));
		assertEquals("1Pain Invasion", list.getItemAtPosition(3));

		((EditText) others.findViewById(R.id.inputSearch)).setText("FOREST");
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);
		DynamicActivity detail = startNext(DynamicActivity.class);
		assertEquals("Forest of Death", detail.name);
		View screen = detail.getWindow().getDecorView();
		waitFor(() -> image(screen, R.id.img1) && image(screen, R.id.img2));
		assertEquals("Chapters: 45-90", text(screen, R.id.txt1));
		assertEquals("Spoilers: Orochimaru appears", text(screen, R.id.txt2));
	}
}
