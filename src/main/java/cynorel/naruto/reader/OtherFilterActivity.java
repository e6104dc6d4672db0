/*
 * Searchable list of names read from a raw resource, grouped under session headers and opening
 * DynamicActivity for the chosen name. LoadCharacterName reads records in the background and hands
 * each to the UI thread, where it is split into session and name and appended both to the adapter
 * and to the full list in values. The search box filters values again on each change, and clicks
 * on header rows are ignored.
 */
package cynorel.naruto.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import core.adapter.SessionArrayAdapter;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

public class OtherFilterActivity extends Activity {
	EditText inputSearch;
	
	private ListView lv;
	SessionArrayAdapter adapter;
	/**
	 * Full unfiltered list, headers included, which the search filter rebuilds the adapter from.
	 */
	List<String> values = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		
		values = new ArrayList<String>();
		lv = (ListView) findViewById(R.id.list_view);
		inputSearch = (EditText) findViewById(R.id.inputSearch);
		
		adapter = new SessionArrayAdapter(this, new ArrayList<String>());
		
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				//Entries starting with "1" are session headers
				if(adapter.getItem(position).startsWith("1"))return;
				Intent intent = new Intent(OtherFilterActivity.this, DynamicActivity.class);
				intent.putExtra("name", adapter.getItem(position));
				intent.putExtra("type", 1);
				startActivity(intent);
			}
		});
		
		inputSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
				// Case-insensitive substring match over every stored entry; headers are tested
				// too, so a query such as "1" keeps header rows.
				adapter.clear();
				for(int i=0; i<values.size(); i++){
					if(values.get(i).toLowerCase().contains(cs.toString().toLowerCase())){
						adapter.add(values.get(i));
					}
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		new LoadCharacterName().execute();
	}
	
	public class LoadCharacterName extends AsyncTask<Void, String, String> {
		 
		/**
		 * Last session seen, so a header is added only when the session changes between
		 * consecutive records.
		 */
		String session = "";
		@Override
	    protected void onProgressUpdate(String... args) {
	        super.onProgressUpdate(args);
	        // Each record must hold a "|"; for "A|Name" the session is "A" and the row is "Name",
	        // and a new session first adds the header "1A".
	        String s = args[0].substring(0, args[0].indexOf("|"));
	        String value = args[0].substring(args[0].indexOf("|") + 1);
	        if(!session.equals(s)){
	        	session = s;
	        	adapter.add("1" + session);
	        	values.add("1" + session);
	        }
        	adapter.add(value); 
        	values.add(value);
	    }
		
		@Override
	    protected String doInBackground(Void... params) {
			DataInputStream dis = null;
			try {
				dis = new DataInputStream(getResources().openRawResource(R.raw.ot));
				String tmp = "";
				// readUTF never returns null, so the loop ends when it throws at the end of the
				// stream, which the empty catch absorbs.
				while((tmp = dis.readUTF()) != null){
					publishProgress(tmp);
				}
			}catch (Exception e) {
			}finally {
				if (dis != null) try { dis.close(); } catch (Exception e) {}
			}
	        return "";
	    }
	}
}
