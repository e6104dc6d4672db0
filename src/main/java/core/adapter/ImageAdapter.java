/*
 * Serves a list of prebuilt ImageViews to a view such as a grid, one view per position.
 */
package core.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import cynorel.naruto.reader.R;

public class ImageAdapter extends ArrayAdapter<ImageView>{
    private Context mContext;
    List<ImageView> imgs;
 
    public ImageAdapter(Context c, List<ImageView> imgs) {
    	super(c, R.id.grid_view, imgs);
        mContext = c;
        this.imgs = imgs;
        
    }
    
    /**
     * The stored view is returned as it is and the recycled one is ignored, so a position always
     * gets the same ImageView instance.
     */
    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
    	return imgs.get(position);
    }
}
