/*
 * Shows one row per entry of the static Constant.feedbackRatingModels list, each a question label
 * with a rating bar, and writes the user's star changes back into that list. FeedBackActivity
 * later builds its mail and request from the same list. Rows are recycled through a ViewHolder
 * kept in each view's tag.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import ixvetra.android.kingtattoo.constants.Constant;

/**
 * This class set the custom adapter for feedback list
 * 
 */
public class FeedBackListAdapter extends BaseAdapter {

	private final String TAG = "com.android.restokotclient.utils.FeedBackListAdapter";

	private Context mContext;

	public FeedBackListAdapter(Context c) {
		mContext = c;
	}

	@Override
	public int getCount() {
		return Constant.feedbackRatingModels.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than a model.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int finalPosition = position;
		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			/** Initialize layout **/
			convertView = li.inflate(R.layout.feedback_list_item_view, null);

			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(R.id.feedback_list_item_questionText);
			viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.feedback_list_item_ratingBar);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String display = Constant.feedbackRatingModels.get(position).getParameterName();
		viewHolder.textView.setText(display);
		// Points are stored as strings such as "0" or "3.5", so parseFloat turns "3.5" into three
		// and a half stars.
		viewHolder.ratingBar.setRating(Float.parseFloat(Constant.feedbackRatingModels.get(position).getPoint()));
		// A new listener is set on every bind so that a recycled bar writes to its current row.
		// The setRating call above runs while the previous row's listener is still attached, with
		// fromUser false, and the check below stops it from overwriting that earlier row.
		viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						if (fromUser) {
							Constant.feedbackRatingModels.get(finalPosition).setPoint(String.valueOf(rating));
						}
					}
				});

		return convertView;
	}

	private static class ViewHolder {
		TextView textView;
		RatingBar ratingBar;
	}
}
