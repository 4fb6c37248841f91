/*
 * Makes a span of text clickable so that a tap opens its URL with an ACTION_VIEW intent.
 */
package ixvetra.android.kingtattoo.commanUtility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import ixvetra.android.kingtattoo.constants.Constant;

public class IxvetraSpan extends ClickableSpan {

	private Context mContext;
	private String mUrl;

	public IxvetraSpan(final Context context, final String url) {
		mContext = context;
		mUrl = url;
	}

	@Override
	public void onClick(final View widget) {
		// The flag is set before the activity is started, so it is already true when the viewer
		// opens.
		Constant.isLinkClicked = true;
		Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		mContext.startActivity(viewIntent);
	}

}
