/*
 * Shows a menu of three images and, when one is tapped, swaps the menu for a grid of remote images
 * drawn from one of the shared URL lists in Constant. onClick writes the chosen list's key into
 * Constant.viewSelected before building an ImageAdapter, because the adapter's constructor reads
 * that key to pick its list; menuImageView_1 maps to sf_2, menuImageView_2 to sf_3 and
 * menuImageView_3 to sf_1. The adapter loads each cell through Universal Image Loader, and tapping
 * a cell opens PagerImagesShowActivity with request code 1. When that activity returns, the grid
 * is rebuilt from the still-set key. The back key and the home button both restore the menu and
 * clear the key.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.io.File;
import java.util.ArrayList;

import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;
import ixvetra.android.kingtattoo.networkInfo.CheckNetworkStatus;
import ixvetra.android.kingtattoo.networkInfo.HttpConnectRequest;

public class GallerySubActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private ImageView imgUserProfile;
	public ImageView menuImageView_1, menuImageView_2, menuImageView_3;
	private GridView gridView;
	private ProgressBar progressBarDiscussion;

	private CheckNetworkStatus networkStatus;
	private HttpConnectRequest httpConnectRequest;
	private IxvetraFunctions ixvetraFunctions;

	private RelativeLayout mainGalleryRelativeLayout;

	private ActionBar actionBar;
	public TextView titleTV;
	private Context myContext;
	private SlidingMenu slidingMenu;

	private Boolean showProgressBar = false;

	private Typeface helvetica, helvitica_Lt;

	private ArrayList<UserUpdateInfo> userUpdateFavouriteList;

	public static Bitmap[] bitmaps = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_sub);

		helvetica = Typeface.createFromAsset(getAssets(), "helvetica_normal.ttf");
		helvitica_Lt = Typeface.createFromAsset(getAssets(), "helvetica_light.otf");
		myContext = this;

		actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.slide_icon);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.dark_title)));
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// The custom title view is inflated without a parent, and titleTV is kept as a field so
		// later steps can switch the title between the menu and grid captions.
		View customActionBarView = layoutInflater.inflate(R.layout.title_sharlocak_action_bar, null);
		titleTV = ((TextView) customActionBarView.findViewById(R.id.action_custom_title));
		titleTV.setTypeface(helvetica);
		titleTV.setText(getResources().getString(R.string.gallery_1));
		actionBar.setCustomView(customActionBarView);
		actionBar.setDisplayShowCustomEnabled(true);

		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// All three helpers are obtained as per-context instances from static accessors, passing
		// this activity as the context.
		networkStatus = CheckNetworkStatus.getInstanceCheckNetworkStatus(myContext);
		httpConnectRequest = HttpConnectRequest.getInstanceOfHttpConnectRequest(myContext);
		ixvetraFunctions = IxvetraFunctions.getInstanceOfIxvetraFunctions(myContext);

		// This must follow setContentView, since setupUI looks up every view by id in that layout.
		setupUI();
	}

	protected void onResume() {
		super.onResume();
	}

	// The home button closes the activity from the menu, otherwise returns from the grid to the menu
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The menu layout's visibility is the only state that tells menu mode from grid mode;
		// VISIBLE means the menu is showing, so there is nothing left to back out of.
		if (mainGalleryRelativeLayout.getVisibility() == View.VISIBLE) {
			finish();
		} else {
			// Clearing the key means an adapter built afterwards matches no list and shows zero
			// cells until a menu image sets the key again.
			Constant.viewSelected = "";
			mainGalleryRelativeLayout.setVisibility(View.VISIBLE);
			titleTV.setText(getResources().getString(R.string.gallery_1));
			progressBarDiscussion.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}
		return true;
	}

	private void setupUI() {
		gridView = (GridView) findViewById(R.id.gallery_sub_grid_view);

		mainGalleryRelativeLayout = (RelativeLayout) findViewById(R.id.gallery_sub_gallery_relative);

		progressBarDiscussion = (ProgressBar) findViewById(R.id.gallery_sub_progressBarDiscussion);

		menuImageView_1 = (ImageView) findViewById(R.id.gallery_sub_imgVw_1);
		menuImageView_2 = (ImageView) findViewById(R.id.gallery_sub_imgVw_2);
		menuImageView_3 = (ImageView) findViewById(R.id.gallery_sub_imgVw_3);

		imgUserProfile = (ImageView) findViewById(R.id.imgForUser_menu);

		menuImageView_1.setOnClickListener(this);
		menuImageView_2.setOnClickListener(this);
		menuImageView_3.setOnClickListener(this);

		gridView.setClickable(true);
	}

	@Override
	public void onClick(View v) {
		if (v == menuImageView_1) {
			// An empty list only raises a toast, chosen by network state; the grid is still shown,
			// and with size 0 getCount returns 0, so the user sees an empty grid.
			if (Constant.sf_2.size() < 1) {
				if (!networkStatus.isNetworkAvailable()) {
					Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this, "No Images.", Toast.LENGTH_LONG).show();
				}
			}

			mainGalleryRelativeLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			// The key must be set before the adapter is constructed, because the constructor
			// chooses imageUrls from it.
			Constant.viewSelected = "sf_2";
			titleTV.setText(getResources().getString(R.string.gallery_sub_1));
			gridView.setAdapter(new ImageAdapter(myContext));

		} else if (v == menuImageView_2) {
			if (Constant.sf_3.size() < 1) {
				if (!networkStatus.isNetworkAvailable()) {
					Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this, "No Images.", Toast.LENGTH_LONG).show();
				}
			}

			mainGalleryRelativeLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			Constant.viewSelected = "sf_3";
			titleTV.setText(getResources().getString(R.string.gallery_sub_2));
			gridView.setAdapter(new ImageAdapter(myContext));

		} else if (v == menuImageView_3) {

			if (Constant.sf_1.size() < 1) {
				if (!networkStatus.isNetworkAvailable()) {
					Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(this, "No Images.", Toast.LENGTH_LONG).show();
				}
			}

			mainGalleryRelativeLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			Constant.viewSelected = "sf_1";
			titleTV.setText(getResources().getString(R.string.gallery_sub_3));
			gridView.setAdapter(new ImageAdapter(myContext));
		}
	}

	@Override
	public void onBackPressed() {
		// The branches match onMenuItemSelected, except that menu mode hands off to the default
		// back handling instead of calling finish.
		if (mainGalleryRelativeLayout.getVisibility() == View.VISIBLE) {
			super.onBackPressed();
		} else {
			Constant.viewSelected = "";
			mainGalleryRelativeLayout.setVisibility(View.VISIBLE);
			titleTV.setText(getResources().getString(R.string.gallery_1));
			progressBarDiscussion.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one used when a grid cell opens the pager. Constant.viewSelected
		// still holds the chosen key, so the new adapter shows the same list.
		if (requestCode == 1) {
			mainGalleryRelativeLayout.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
			gridView.setAdapter(new ImageAdapter(myContext));
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Grid adapter that reads its list from the shared Constant lists and loads each URL into a
	 * square cell, with its own disc cache and display options.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> imageUrls;
		private File cacheDir;
		private LayoutInflater layoutInflater;
		private ImageLoader imageLoader;
		private ImageLoaderConfiguration config;
		private DisplayImageOptions options;
		View view;

		public ImageAdapter(Context c) {
			mContext = c;
			// If the key matches none of the three values, imageUrls stays null and getCount
			// reports 0 cells.
			if (Constant.viewSelected.equals("sf_1")) {
				// The adapter keeps a reference to the shared list rather than a copy, so later
				// changes to Constant.sf_1 show up through getCount and getView.
				imageUrls = Constant.sf_1;
			} else if (Constant.viewSelected.equals("sf_2")) {
				imageUrls = Constant.sf_2;
			} else if (Constant.viewSelected.equals("sf_3")) {
				imageUrls = Constant.sf_3;
			}
			// Cached image files are kept in a directory named after the app's package name.
			cacheDir = StorageUtils.getOwnCacheDirectory(myContext,
					myContext.getPackageName());
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			imageLoader = ImageLoader.getInstance();
			// A configuration is built, and init is called on the shared loader, each time an
			// adapter is created. The disc cache has no size limit and names files by a hash of
			// the URL.
			config = new ImageLoaderConfiguration.Builder(myContext)
					.discCache(new UnlimitedDiscCache(cacheDir))
					.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.enableLogging()
					.build();
			// Images are cached in memory and on disc. RGB_565 uses 2 bytes per pixel instead of
			// the 4 used by ARGB_8888, at the cost of alpha.
			options = new DisplayImageOptions.Builder()
					.cacheInMemory()
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			imageLoader.init(config);
		}

		public int getCount() {
			return (imageUrls == null ? 0 : imageUrls.size());
		}

		/**
		 * getItem and getItemId carry no data; cell taps are handled by each image view's own
		 * listener, which captures the position.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh cell is inflated on every call and convertView is ignored; the view field is
			// simply overwritten each time.
			view = layoutInflater.inflate(R.layout.gallery_image, null);
			final ImageView imageView = (ImageView) view.findViewById(R.id.gallery_image_imageView);
			imageView.setClickable(true);
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.gallery_image_progressBar);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.gallery_image_rel);
			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// Square cells, three across the screen width
			float cellSize = (outMetrics.widthPixels - 20) / 3.0f;
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Worked example: a screen 720 pixels wide gives (720 - 20) / 3 = 233.33, cast to 233,
			// so each cell is 233 by 233 pixels and stretched to fit with FIT_XY.
			imageView.setLayoutParams(new RelativeLayout.LayoutParams((int) cellSize, (int) cellSize));
			// The listener shows this cell's progress bar when loading starts and hides it on
			// either success or failure, so the spinner never stays up after a failed load.
			imageLoader.displayImage(imageUrls.get(position), imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failType) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
					progressBar.setVisibility(View.GONE);
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GallerySubActivity.this, PagerImagesShowActivity.class);
					// The pager gets the tapped index and the list key so it can open the same
					// list at the same image. Request code 1 ties its return to onActivityResult.
					intent.putExtra("position", position);
					intent.putExtra("viewSelected", Constant.viewSelected);
					startActivityForResult(intent, 1);
				}
			});
			return view;
		}
	}
}
