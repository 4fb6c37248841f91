/*
 * Stand-in for TouchGallery's UrlPagerAdapter (ru.truba.touchgallery.GalleryWidget), written for this project;
 * not the real library. One ImageView per URL, with a spinner until the image, fetched off the main thread, is
 * shown.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class UrlPagerAdapter extends PagerAdapter {

	private final Context mContext;
	private final List<String> mResources;

	public UrlPagerAdapter(Context context, List<String> resources) {
		mContext = context;
		mResources = resources;
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout page = new FrameLayout(mContext);
		final ImageView image = new ImageView(mContext);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		final ProgressBar progress = new ProgressBar(mContext);
		page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		page.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		container.addView(page);
		new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(String... urls) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
					try {
						InputStream in = connection.getInputStream();
						return BitmapFactory.decodeStream(in);
					}
					finally {
						connection.disconnect();
					}
				}
				catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				progress.setVisibility(View.GONE);
				image.setImageBitmap(bitmap);
			}
		}.execute(mResources.get(position));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
