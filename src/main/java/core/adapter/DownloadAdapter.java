/*
 * Shows a list of strings as rows that are a single TextView each, reusing any recycled row by
 * rewriting its text.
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

public class DownloadAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;
	
	public DownloadAdapter(Context context, List<String> values){
		super(context, R.layout.download_item, values);
		this.context = context;
		this.values = values;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		TextView label;
		if (rowView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The root of row_simple_text is cast straight to TextView, so that layout's root must
			// itself be a TextView or the cast fails.
			rowView = inflater.inflate(R.layout.row_simple_text, parent, false);
			label = (TextView) rowView;
			label.setText(values.get(position));
		}
		else{
			// A recycled view is cast in the same way, and only its text changes.
			label = (TextView) rowView;
			label.setText(values.get(position));
		}
		return label;
	}
}
