/*
 * Shows a list of AgreeDialog.Agree entries as rows with a user name, an optional score and a
 * profile picture. The constructor configures the shared Universal Image Loader singleton with an
 * unlimited disk cache, and getView recycles rows through a ViewHolder kept as each row's tag
 * while the pictures load asynchronously.
 */
package ixvetra.android.kingtattoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

import ixvetra.android.kingtattoo.AgreeDialog;
import ixvetra.android.kingtattoo.R;

public class AgreedUserAdapter extends BaseAdapter {

	private Context myContext;
	private ArrayList<AgreeDialog.Agree> agreeList;
	private LayoutInflater inflater;
	private ViewHolder viewHolder;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public AgreedUserAdapter(Context context, ArrayList<AgreeDialog.Agree> agrees) {
		this.myContext = context;
		this.agreeList = agrees;

		inflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The cache directory is named after the package, and HashCodeFileNameGenerator names each
		// cached file by the hash code of its image URL.
		File cacheDir = StorageUtils.getOwnCacheDirectory(myContext,
				myContext.getPackageName());

		imageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				myContext).discCache(new UnlimitedDiscCache(cacheDir))
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())

				.enableLogging().build();
		imageLoader.init(config);

		// The stub icon stands in while a picture loads, and loaded pictures are kept both in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.profile_icon).cacheInMemory()
				.cacheOnDisc().build();
	}

	/**
	 * Only swaps the list reference; the ListView picks up the new size once the adapter is
	 * notified of the change.
	 */
	public void setListsize(ArrayList<AgreeDialog.Agree> agrees) {
		this.agreeList = agrees;
	}

	@Override
	public int getCount() {
		return agreeList.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// With no recycled row a new one is inflated, and its child views are looked up once into
		// a holder set as the row's tag; a recycled row hands that holder back.
		if (row == null) {
			row = inflater.inflate(R.layout.agree_row, null);
			viewHolder = new ViewHolder();

			viewHolder.txtUserName = (TextView) row
					.findViewById(R.id.txtUserName_AgreeRow);
			viewHolder.txtUserSCore = (TextView) row
					.findViewById(R.id.txtScore_AgreeRow);
			viewHolder.imgUserProfile = (ImageView) row
					.findViewById(R.id.imgUserProfile_AgreeRow);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		viewHolder.txtUserName.setText(agreeList.get(position).getUserName());
		// A null score leaves the text view untouched, so a recycled row keeps the score text it
		// already showed.
		if (agreeList.get(position).getUserScore() != null)
			viewHolder.txtUserSCore
					.setText(agreeList.get(position).getUserScore());

		// The picture loads off the main thread and is then bound to this ImageView.
		imageLoader.displayImage(agreeList.get(position).getImgUserProfile(),
				viewHolder.imgUserProfile, options);
		return row;
	}

	public class ViewHolder {
		TextView txtUserName, txtUserSCore;
		ImageView imgUserProfile;
	}
}
