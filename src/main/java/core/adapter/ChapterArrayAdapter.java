/*
 * Shows a list of strings as list_chapter rows, writing each string into the row's label and
 * shading odd positions grey so that rows alternate in colour. Recycled rows are reused, with
 * their label cached in the view tag.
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

public class ChapterArrayAdapter extends ArrayAdapter<String> {
	private final Context context;
	private final List<String> values;
	private int oddColor;
	private int evenColor;
	
	public ChapterArrayAdapter(Context context, List<String> values){
		super(context, R.layout.list_chapter, values);
		this.context = context;
		this.values = values;
		// Both colours are read once here, and every getView call reuses them.
		oddColor = context.getResources().getColor(R.color.grey);
        evenColor = context.getResources().getColor(R.color.white);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View rowView = convertView;
		if (rowView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.list_chapter, parent, false);
			
			// A freshly inflated row is only shaded at odd positions; at even positions it keeps
			// the layout's own background.
			if (position % 2 == 1) {
            	rowView.setBackgroundColor(oddColor);
            }
			
			TextView label = (TextView)rowView.findViewById(R.id.label);
			label.setText(values.get(position));
			rowView.setTag(label);
		}
		else{
			TextView label = (TextView)rowView.getTag();			
			if (label == null){
				label = (TextView)rowView.findViewById(R.id.label);
			}
			label.setText(values.get(position));
			// A recycled row may still carry the grey of an odd position, so both colours are set
			// explicitly here. For example, a row moved from position 3 to position 4 turns white.
			if (position % 2 == 1) {
	            rowView.setBackgroundColor(oddColor);
	        }
	        else {
	            rowView.setBackgroundColor(evenColor);
	        }
		}
		
        
		return rowView;
	}
	
	
	
}
