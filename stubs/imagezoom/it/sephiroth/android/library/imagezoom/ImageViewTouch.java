/*
 * Stand-in for the zoomable image view of it.sephiroth.android.library.imagezoom: the served
 * releases have no isEmpty(), which ImageReader calls. A plain ImageView without zoom, with the
 * two members the app calls.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** True while no bitmap is shown, also after setImageBitmap(null). */
	public boolean isEmpty() {
		return !(getDrawable() instanceof BitmapDrawable)
				|| ((BitmapDrawable) getDrawable()).getBitmap() == null;
	}

	/** Shows no bitmap. */
	public void clear() {
		setImageDrawable(null);
	}
}
