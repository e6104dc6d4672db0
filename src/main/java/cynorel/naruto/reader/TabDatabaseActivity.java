package cynorel.naruto.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import core.adapter.TextImageAdapter;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Database grid: a tile per character of raw aa, one per seal of raw st and one for the others.
 * A tile's image tells which screen it opens.
 */
public class TabDatabaseActivity extends Activity {
	List<String> items = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_database);

		addNames(R.raw.aa, R.drawable.character);
		addNames(R.raw.st, R.drawable.seal);
		items.add(R.drawable.otheractivity + "|Others");

		GridView gridview = (GridView) findViewById(R.id.grid_view);
		gridview.setAdapter(new TextImageAdapter(this, items));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String item = items.get(position);
				int image = Integer.parseInt(item.substring(0, item.indexOf("|")));
				Intent intent;
				if (image == R.drawable.character) {
					intent = new Intent(TabDatabaseActivity.this, CharacterActivity.class);
				} else if (image == R.drawable.seal) {
					intent = new Intent(TabDatabaseActivity.this, DynamicActivity.class);
					intent.putExtra("type", 2);
				} else {
					intent = new Intent(TabDatabaseActivity.this, OtherFilterActivity.class);
				}
				intent.putExtra("name", item.substring(item.indexOf("|") + 1));
				startActivity(intent);
			}
		});
	}

	/**
	 * Adds "image|name" for each name of the raw file. readUTF throws at the end of the file,
	 * which ends the list.
	 */
	private void addNames(int raw, int image) {
		DataInputStream dis = new DataInputStream(getResources().openRawResource(raw));
		try {
			while (true)
				items.add(image + "|" + dis.readUTF());
		} catch (Exception e) {
		} finally {
			try { dis.close(); } catch (Exception e) {}
		}
	}
}
