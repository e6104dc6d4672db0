/*
 * Shows grid cells made of an image and a title, both parsed from each data string. Recycled cells
 * are reused through child views cached in tags keyed by id.
 */
package core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cynorel.naruto.reader.R;

public class TextImageAdapter extends ArrayAdapter<String> {
	Context mContext;
	List<String> data;

	public TextImageAdapter(Context context, List<String> data)
	{
		super(context, R.id.grid_view, data);
		mContext = context;
		this.data = data;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// Items are encoded as "<drawableResourceId>|<title>"
		String temp = data.get(position);
		// The string splits at its first "|": "42|Intro" gives image resource 42 and the title
		// "Intro", and any later "|" stays in the title. A missing "|" or a non-numeric prefix
		// throws.
		int imageId = Integer.parseInt(temp.substring(0, temp.indexOf("|")));
		String title = temp.substring(temp.indexOf("|")+1);
		View rowView = convertView;
		ImageView img;
		TextView text;
		if (rowView == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.text_image, null);
			img = (ImageView) rowView.findViewById(R.id.image);
			img.setImageResource(imageId);
			
			text = (TextView) rowView.findViewById(R.id.title);
			text.setText(title);
			
			// Tags keyed by the child ids cache both children, so a recycled cell skips
			// findViewById.
			rowView.setTag(R.id.image, img);
			rowView.setTag(R.id.title, text);
		}
		else{
			img = (ImageView)rowView.getTag(R.id.image);
			// A recycled view that lacks the tags falls back to a lookup by id.
			if (img == null){
				img = (ImageView) rowView.findViewById(R.id.image);
			}
			img.setImageResource(imageId);
			
			text = (TextView)rowView.getTag(R.id.title);			
			if (text == null){
				text = (TextView)rowView.findViewById(R.id.title);
			}
			text.setText(title);
		}
		return rowView;
	}
}
