package ixvetra.android.kingtattoo.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the layout zoom. Its callers only inflate it and hand it to the image loader, so it adds
 * nothing to ImageView.
 */
public class TouchImageView extends ImageView {

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
