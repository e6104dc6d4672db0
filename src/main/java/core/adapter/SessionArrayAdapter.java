/*
 * Shows a list that mixes section headers and plain entries, choosing header_layout or text_layout
 * for each row from the first character of its string.
 */
package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import cynorel.naruto.reader.R;

public class SessionArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;
	private int oddColor;
	private int evenColor;
	
	public SessionArrayAdapter(Context context, List<String> values){
		super(context, R.layout.list_chapter, values);
		this.context = context;
		this.values = values;
		oddColor = context.getResources().getColor(R.color.grey);
        evenColor = context.getResources().getColor(R.color.white);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		String value = values.get(position);
		View rowView = null;
		// A new row is inflated on every call and convertView is never used, so a header row is
		// never reused for a plain entry, or the reverse.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Entries prefixed with "1" are section headers
		if (value.startsWith("1"))
		{
			rowView = inflater.inflate(R.layout.header_layout, parent, false);
			TextView label = (TextView) rowView.findViewById(R.id.header);
			// The leading marker is dropped, so "1Chapters" shows as "Chapters". Entries that
			// don't start with "1", including empty ones, are shown whole in the text layout.
			label.setText(value.substring(1));
		}
		else{
			rowView = inflater.inflate(R.layout.text_layout, parent, false);
			TextView label = (TextView) rowView.findViewById(R.id.text);
			label.setText(value);
		}		
		return rowView;
	}
	
}
