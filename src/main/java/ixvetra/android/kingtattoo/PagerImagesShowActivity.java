/*
 * Shows a swipeable full-screen pager of images from a list of URLs and lets the user place a
 * confirmed phone call from it. onCreate reads the start position and a view key from the
 * launching intent, then display() picks one of the shared static URL lists in Constant and binds
 * it to the GalleryViewPager through UrlPagerAdapter. The call button opens a Yes/No dialog. Yes
 * logs analytics events, starts a CallAsyncTask tagged with the selected view names and the
 * current image's file name, and dials the stored number. FullScreenImageAdapter is a separate
 * pager adapter that loads the same kind of URL lists through Universal Image Loader.
 */
package ixvetra.android.kingtattoo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixvetra.android.kingtattoo.commanUtility.CallAsyncTask;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.customView.TouchImageView;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class PagerImagesShowActivity extends Activity{
	private int position;
	private EasyTracker easyTracker = null;
	private List<String> imageUrls;
	private GalleryViewPager viewPager;
	public String viewSelected="";

	private RelativeLayout callRelativeLayout;
	private TextView callTextView;
	public void onCreate(Bundle savedBundle){
		super.onCreate(savedBundle);
		setContentView(R.layout.show_pager_images);
		easyTracker = EasyTracker.getInstance(this);
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent. display() later passes this index to
		// setCurrentItem.
		position = intent.getIntExtra("position",0);

		callRelativeLayout = (RelativeLayout) this.findViewById(R.id.show_pager_call_relative);
		callTextView = (TextView) this.findViewById(R.id.show_pager_call_textView);
		// Read before display() runs, because display()'s gallery branch and
		// FullScreenImageAdapter's constructor both test this instance field rather than
		// Constant.viewSelected.
		viewSelected = intent.getStringExtra("viewSelected");

		viewPager = (GalleryViewPager) findViewById(R.id.pager1);
		// Must follow the findViewById above, since display() sets the adapter on viewPager.
		display();
		
		callRelativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trackAction(getResources().getString(R.string.txtGallery), "call_click_initial");
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						PagerImagesShowActivity.this);
				alertDialog.setMessage("Do you want to Call " + getResources().getString(R.string.app_name) +" ?");
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								trackAction(getResources().getString(R.string.txtGallery), "call_click_success");
								Intent callIntent = new Intent(
										Intent.ACTION_CALL);
								String category = "";
								// Joins Constant.selectedViewName with underscores, so ["a","b"]
								// gives "a_b". An empty list leaves the category as "".
								for (int i = 0; i < Constant.selectedViewName
										.size(); i++) {
									if (i != Constant.selectedViewName.size() - 1) {
										category = category + Constant.selectedViewName.get(i) + "_";
									} else {
										category = category + Constant.selectedViewName.get(i);
									}
								}
								// Uses the page currently showing, so imageUrls must already have
								// been set by display(). For ".../img/t1.jpg" the last segment is
								// "t1.jpg", which makes the category "a_b_t1.jpg".
								Uri uri = Uri.parse(imageUrls.get(viewPager.getCurrentItem()));				 
								category=category + "_" + uri.getLastPathSegment();
								
								int page = 2;
								// Page 2 is sent for the gallery view and page 3 for every other
								// view.
								if (Constant.viewSelected.equals("gallery")) {
									page=2;
								} else {
									page=3;
								}
								
								CallAsyncTask task = new CallAsyncTask(PagerImagesShowActivity.this,page,"call_click",category)  ;
								// The task runs in the background, so the call intent below does
								// not wait for it.
								task.execute();

								// The number is read from the app's private preferences file,
								// which is named after the package.
								SharedPreferences mSharedPreferences = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
								String contac = mSharedPreferences.getString("contac_no", "");
								// With no stored number, no call is started, but the dialog is
								// still dismissed.
								if (!TextUtils.isEmpty(contac)) 
								{

									// only the first of several comma-separated numbers is dialled
									if (contac.contains(",")) {
										String[] split = contac.split(",");
										callIntent.setData(Uri.parse("tel:"	+ split[0]));
									} 
									else
									{

										callIntent.setData(Uri.parse("tel:"	+ contac));
									}
									startActivity(callIntent);
								}
								dialog.dismiss();
							}
						});

				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

				// Showing Alert Message
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		});


		// The label follows the static Constant.viewSelected, not the key passed in the intent.
		if(Constant.viewSelected.equals("home"))
		{
			callTextView.setText("Call to Order");
		}
		else
		{
			callTextView.setText("Call to Reserve");
		}

	}

	/**
	 * Prefixes category, action and label with "a_" and sends the event with value 0. For example,
	 * action "call_click_initial" is sent as "a_call_click_initial".
	 */
	public void trackAction(String category, String action) {
		String replCategory = "a_" + category;
		String replAction = "a_" + action;
		String replLabel = "a_" + getResources().getString(R.string.app_name);
		easyTracker.send(MapBuilder.createEvent(replCategory, replAction, replLabel,0L).build());
	}

	/**
	 * The sf_1, sf_2, sf_3 and home cases are tested on Constant.viewSelected, while the gallery
	 * case is tested on this activity's own field. Anything unmatched falls through to
	 * menuImageUrls.
	 */
	public void display(){
		if (Constant.viewSelected.equals("sf_1")) {
			imageUrls =   Constant.sf_1;
		}
		else if (Constant.viewSelected.equals("sf_2")) {
			imageUrls =   Constant.sf_2;
		}
		else if (Constant.viewSelected.equals("sf_3")) {
			imageUrls =   Constant.sf_3;
		}
		else if (Constant.viewSelected.equals("home")) {
			imageUrls =   Constant.homeMenuImageUrls;
		}
		else if (viewSelected.equals("gallery") ) {
			imageUrls =  Constant.galleryImageUrls;
		} 
		else {
			imageUrls =  Constant.menuImageUrls;
		}

		// When the chosen list is null or empty, no adapter is set and the start position is not
		// applied, so the pager stays blank.
		if (imageUrls != null && imageUrls.size() > 0) {
			UrlPagerAdapter pagerAdapter = new UrlPagerAdapter (this, imageUrls);
			viewPager.setAdapter(pagerAdapter);
			// Keeps up to three pages on each side of the current one alive, so swiping nearby
			// does not reload them.
			viewPager.setOffscreenPageLimit(3);
			viewPager.setCurrentItem(position);
		}
	}

	/**
	 * Pager adapter that chooses the gallery list or the menu list from viewSelected. It inflates
	 * a zoomable image page for each position and loads the URL into it asynchronously.
	 */
	public class FullScreenImageAdapter extends PagerAdapter {
		private Context mContext;
		private ArrayList<String> imageUrls;
		private DisplayImageOptions options;
		private ImageLoaderConfiguration config;
		private ImageLoader imageLoader;
		private File cacheDir;
		private LayoutInflater inflater ;

		public FullScreenImageAdapter(Context context) {
			mContext = context;
			if(viewSelected.equals("gallery")){
				imageUrls =   Constant.galleryImageUrls;
			} else {
				imageUrls =   Constant.menuImageUrls;
			}

			inflater=(LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Disk-cache directory named after the package. UnlimitedDiscCache puts no size limit
			// on it.
			cacheDir=StorageUtils.getOwnCacheDirectory(context, context.getPackageName());
			imageLoader=ImageLoader.getInstance();
			config=new ImageLoaderConfiguration.Builder(context)
			.discCache(new UnlimitedDiscCache(cacheDir))
			.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
			.enableLogging()
			.build();
			options=new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.loader)
			.cacheInMemory()
			.cacheOnDisc()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			// Initialises the process-wide ImageLoader singleton with this configuration. The
			// cache and file-naming settings above only take effect through this call.
			imageLoader.init(config);
		}

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the layout returned by instantiateItem. The cast requires the
			// root of the zoom layout to be a LinearLayout.
			return view  == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent, then attached to the container manually below and
			// returned as the page key.
			View imgLayout=inflater.inflate(R.layout.zoom, null);
			TouchImageView imageView=(TouchImageView)imgLayout.findViewById(R.id.img_zoom_Display);
			imageLoader.displayImage(imageUrls.get(position), imageView, options);
			((ViewPager) container).addView(imgLayout);
			return imgLayout;
		}

		/**
		 * Removes the page view that instantiateItem added, so the pager does not keep views for
		 * pages it has dropped.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);		
		}
	}
}
