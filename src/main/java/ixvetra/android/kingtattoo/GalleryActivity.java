/*
 * Shows image URLs fetched from the server in a three-column grid and opens a pager on a tapped
 * image. GetGalleryImages posts the profile name and client id to the stored base URL. parseData
 * stores the JSON text in preferences, refills the shared URL lists on Constant, sorts them by the
 * number in each file name and sets a new ImageAdapter. Constant.viewSelected is the shared state:
 * onClick and parseData set it, and the adapter reads it when built to pick its list, so it must
 * be set before an adapter is made. Offline, onResume parses the last stored JSON instead.
 */
package ixvetra.android.kingtattoo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ixvetra.android.kingtattoo.commanUtility.BaseUrlAsyncTask;
import ixvetra.android.kingtattoo.commanUtility.IxvetraFunctions;
import ixvetra.android.kingtattoo.constants.Constant;
import ixvetra.android.kingtattoo.model.UserBasicInfo;
import ixvetra.android.kingtattoo.model.UserUpdateInfo;

/**
 * Shows the gallery, menu and home image grids whose image URLs are loaded from the server.
 */
public class GalleryActivity extends IxvetraBaseActivity implements View.OnClickListener{

    /**
     * Hidden whenever the grid is shown, both in onClick and in onActivityResult.
     */
    public RelativeLayout mainRelativeLayout;
    public ImageView galleryImageView, menuImageView, homeImageView;
    public TextView titleTV;
   
    /**
     * The activity itself, kept so the adapter and the task can reach resources, the layout
     * inflater and the image cache directory.
     */
    private Context myContext;
    private GridView gridView;
    /**
     * One-shot request to show the spinner for the next fetch. onClick sets it and
     * GetGalleryImages.onPreExecute clears it, so fetches started from onResume run without the
     * spinner.
     */
    private Boolean showProgressBar = false;
    
    public static Bitmap[] bitmaps = null;
    
    private ProgressBar progressBarDiscussion;
    
    private ArrayList<UserUpdateInfo> userUpdateFavouriteList;
   
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_images);
        
        myContext = this;
        // a new gallery screen has no section picked yet; its first answer shows the gallery
        Constant.viewSelected = "";
        
        // The custom action bar view holds the title, which onClick later swaps for the section
        // name, and the notification count label, which setupUI makes clickable. It must therefore
        // be inflated and titleNotifiCount assigned before setupUI runs.
        View  view = LayoutInflater.from(this).inflate(R.layout.title_sharlocak_action_bar, null);
        titleTV = (TextView) view.findViewById(R.id.action_custom_title);
        titleTV.setTypeface(helvetica);
        titleTV.setText(getResources().getString(R.string.txtGallery));
        
        titleNotifiCount = (TextView) view.findViewById(R.id.action_custom_count);
        titleNotifiCount.setTypeface(helvetica);
        
        actionBar.setCustomView(view);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        setupUI();
       
        // Both branches show the app name. Only with a network is the profile picture downloaded
        // when UserBasicInfo holds none; without one, a toast is shown instead.
        if (networkStatus.isNetworkAvailable()) {
                
                   
                    txtUserName.setText(getResources().getString(R.string.app_name));

                    if (UserBasicInfo.getUserProfilePicture() != null) {
                        imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
                    } else{
                        ixvetraFunctions.downloadProfilePicture(imgUserProfile, txtUserName, txtUserScore);
                    }
            }else{
                    txtUserName.setText(getResources().getString(R.string.app_name));

                    if (UserBasicInfo.getUserProfilePicture() != null) {
                        imgUserProfile.setImageBitmap(UserBasicInfo.getUserProfilePicture());
                    } 
                    
                    Toast.makeText(myContext, "Please check your network.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on every return to this screen, so the URL lists are refetched each time while online.
     * Offline, the JSON that parseData last stored under "gallery" is parsed again, and nothing
     * happens if none was ever stored.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        if (networkStatus.isNetworkAvailable()) {
            new GetGalleryImages().execute();
        } else {
            if (!TextUtils.isEmpty(preferences.getString("gallery", ""))) {
                parseData(preferences.getString("gallery", ""));
            }   
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        ixvetraFunctions.getReminderNotifTime();
        
        EasyTracker.getInstance(this).activityStop(this);
    }

    
    
    /**
     * Any action bar item, including the home button enabled in onCreate, only calls the inherited
     * toggle() and reports the item as handled.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        toggle();
        return true;
    }
    
   
    /**
     * Must run after setContentView and after onCreate assigns titleNotifiCount. The label reads
     * Log In only when both the user id and the access token are empty. The update row shows when
     * the stored availableVersion (default 1) exceeds the running version, for example a stored 5
     * against a current 4.
     */
    private void setupUI(){
        gridView = (GridView) findViewById(R.id.grid_view);
        progressBarDiscussion = (ProgressBar) findViewById(R.id.progressBarDiscussion);
        
        galleryImageView = (ImageView) findViewById(R.id.gallery_imgVw);
        menuImageView = (ImageView) findViewById(R.id.menu_gallery_imgVw);
        homeImageView = (ImageView) findViewById(R.id.gallery_pckg_imgVw);
        
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.gallery_relative);
        
        menuImageView.setOnClickListener(this);
        galleryImageView.setOnClickListener(this);
        titleNotifiCount.setOnClickListener(this);
        homeImageView.setOnClickListener(this);
        
        txtNotifiCount.setTypeface(helvetica);
        
        if(TextUtils.isEmpty(UserBasicInfo.getIxvetraUserId()) && TextUtils.isEmpty(UserBasicInfo.getIxvetraAccessToken())){
            txtLogout.setText("Log In");
        } else{
            txtLogout.setText("Logout");
        }
        
        if(sharedPreferencesVersion.getInt("availableVersion", 1) > IxvetraFunctions.getCurrentVersion()){
            rowUpdateApp.setVisibility(View.VISIBLE);
        } else{
            rowUpdateApp.setVisibility(View.GONE);
        }
    }
   
    // OnClickListener is Hear call on different Tab click that vale put in static String in Constant class
    @Override
    public void onClick(View view) {
        super.onClick(view);
        
        // Each of the three section images takes the same steps: fetch if its list is empty, hide
        // the panel, show the grid, record the section in Constant.viewSelected, put its name at
        // the front of Constant.selectedViewName and set a new adapter. The adapter is made at
        // once over the possibly empty list, and parseData sets a fresh one when the fetch
        // returns.
        if(view == galleryImageView){
            // An empty list means nothing has been parsed yet for this section, so a fetch starts
            // with the spinner. A non-empty list is shown as it stands, without refetching.
            if(Constant.galleryImageUrls.size() < 1){
                showProgressBar = true;
                new GetGalleryImages().execute();
            }
            
            mainRelativeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            
            Constant.viewSelected = "gallery";
            // Each tap inserts at index 0, so the most recently chosen section name is first in
            // the list.
            Constant.selectedViewName.add(0,getResources().getString(R.string.gallery_1));
            titleTV.setText(getResources().getString(R.string.gallery_1));
            
            gridView.setAdapter(new ImageAdapter(myContext));
            
        } else if(view == menuImageView){
            
            if(Constant.menuImageUrls.size() < 1){
                showProgressBar = true;
                new GetGalleryImages().execute();
            }
            
            mainRelativeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            
            Constant.viewSelected = "menu";
            Constant.selectedViewName.add(0,getResources().getString(R.string.gallery_2));
            titleTV.setText(getResources().getString(R.string.gallery_2));
            
            gridView.setAdapter(new ImageAdapter(myContext));
        }else if(view == homeImageView){
            
            if(Constant.homeMenuImageUrls.size() < 1){
                showProgressBar = true;
                new GetGalleryImages().execute();
            }
            
            mainRelativeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            
            Constant.viewSelected = "home";
            Constant.selectedViewName.add(0,getResources().getString(R.string.gallery_3));
            titleTV.setText(getResources().getString(R.string.gallery_3));
            
            gridView.setAdapter(new ImageAdapter(myContext));
        }

    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request code 1 is the one the grid cells use to open PagerImagesShowActivity. Coming
        // back from the pager therefore shows the grid again, with a new adapter over whichever
        // section Constant.viewSelected now names.
        if(requestCode == 1){
            mainRelativeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            
            gridView.setAdapter(new ImageAdapter(myContext));
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
    
    // Parsing the json and get all different type images
    public void parseData(String result) {

        Log.i("ga", "rres"+result );
        // Every array starts null, and a null array leaves its Constant list exactly as it was.
        JSONArray jsonArray = null, homeJsonArray = null, menuJsonArray = null, sf1 = null, sf2 = null, sf3 = null;
        try {
            // If the text is not a JSON object or lacks imagepaths, this throws: nothing is
            // stored, every array stays null and the lists keep their old contents, yet the grid
            // below is still rebuilt.
            jsonArray = new JSONObject(result).getJSONArray("imagepaths");
            // only an answer with the images is kept for offline use
            editor.putString("gallery", result);
            editor.commit();
            // contains is a plain substring test on the whole text, so a key is looked up whenever
            // those characters appear anywhere. If the value there is not an array, the exception
            // skips the later sf keys, but imagepaths has already been read and stored.
            if(result.contains("sf1")){
                sf1 = new JSONObject(result).getJSONArray("sf1");
            }
            if(result.contains("sf2")){
                sf2 = new JSONObject(result).getJSONArray("sf2");
            }
            if(result.contains("sf3")){
                sf3 = new JSONObject(result).getJSONArray("sf3");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        

        if (homeJsonArray != null) {

            if (homeJsonArray.length() > 0) {
                Constant.homeMenuImageUrls.clear();
            }
            for ( int i = 0 ; i < homeJsonArray.length(); i++ ) {
                    try {
                    	String url = homeJsonArray.get(i).toString();
                        Constant.homeMenuImageUrls.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
        
        if (jsonArray != null) {

            // A list is cleared only when its new array has at least one entry, so an empty array
            // leaves the previous URLs in place rather than emptying the grid. An element that
            // fails to read is logged and skipped, and the others are still added.
            if (jsonArray.length() > 0) {
                Constant.galleryImageUrls.clear();
            }
            for ( int i = 0 ; i < jsonArray.length(); i++ ) {
                    try {

                        String url = jsonArray.get(i).toString();
                        Constant.galleryImageUrls.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
        if (sf1 != null) {

            if (sf1.length() > 0) {
                Constant.sf_1.clear();
            }
            for ( int i = 0 ; i < sf1.length(); i++ ) {
                    try {

                        String url = sf1.get(i).toString();
                        Log.i("Images:::::::::", url);
                        Constant.sf_1.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
        if (sf2 != null) {

            if (sf2.length() > 0) {
                Constant.sf_2.clear();
            }
            for ( int i = 0 ; i < sf2.length(); i++ ) {
                    try {

                        String url = sf2.get(i).toString();
                        Log.i("Images:::::::::", url);
                        Constant.sf_2.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
        if (sf3 != null) {

            if (sf3.length() > 0) {
                Constant.sf_3.clear();
            }
            for ( int i = 0 ; i < sf3.length(); i++ ) {
                    try {

                        String url = sf3.get(i).toString();
                        Log.i("Images:::::::::", url);
                        Constant.sf_3.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
        if (menuJsonArray != null) {

            if (menuJsonArray.length() > 0) {
                Constant.menuImageUrls.clear();
            }
            for ( int i = 0 ; i < menuJsonArray.length(); i++ ) {
                    try {

                        String url = menuJsonArray.get(i).toString();
                        Constant.menuImageUrls.add(url);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } 
            }
        
        // Sorting runs after every list is refilled and before the adapter is built, so the
        // positions the grid hands out follow the sorted order.
        sortImageList();
        
        //Setup the view: the gallery, unless the user has picked a section
            if (TextUtils.isEmpty(Constant.viewSelected)) {
                Constant.viewSelected = "gallery";
                Constant.selectedViewName.add(0,getResources().getString(R.string.gallery_1));
            }
            // A new adapter is set because ImageAdapter fixes its list at construction from
            // Constant.viewSelected.
            gridView.setAdapter(new ImageAdapter(myContext));
        
    }
    
    // Sort the all different type image that come from portal
    public void sortImageList(){

        Collections.sort(Constant.galleryImageUrls, new Comparator<String>() {
              @Override
              public int compare(String lhs, String rhs) {
                  String[] lhssplit = lhs.split("//|\\.|\\/");
                  int i = 0 ;
                 
                  try{
                        String lhsString = lhssplit[lhssplit.length-2].toString();
                        Integer lhsInt = Integer.parseInt(lhsString);
                        
                        String[] rhssplit = rhs.split("//|\\.|\\/");
                        String rhsString = rhssplit[rhssplit.length-2].toString();
                        Integer rhsInt = Integer.parseInt(rhsString);
                        
                        i = lhsInt.compareTo(rhsInt);
                      }
                  catch(Exception e ){}
                 return i;
            }
           });
        
        // Same numeric file-name order, applied to the menu list.
        Collections.sort( Constant.menuImageUrls,new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String[] lhssplit = lhs.split("//|\\.|\\/");
                int i = 0 ;
               
                try{
                    String lhsString = lhssplit[lhssplit.length-2].toString();
                    Integer lhsInt = Integer.parseInt(lhsString);

                    String[] rhssplit = rhs.split("//|\\.|\\/");
                    String rhsString = rhssplit[rhssplit.length-2].toString();
                    Integer rhsInt = Integer.parseInt(rhsString);

                    i = lhsInt.compareTo(rhsInt);
                  }
                catch(Exception e )
                {
                
                }
               return i;
          }
         });
        
        // Same numeric order, applied to sf_1.
        Collections.sort(Constant.sf_1, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String[] lhssplit = lhs.split("//|\\.|\\/");
                int i = 0 ;
               
                try{
                    String lhsString = lhssplit[lhssplit.length-2].toString();
                    Integer lhsInt = Integer.parseInt(lhsString);

                    String[] rhssplit = rhs.split("//|\\.|\\/");
                    String rhsString = rhssplit[rhssplit.length-2].toString();
                    Integer rhsInt = Integer.parseInt(rhsString);

                    i = lhsInt.compareTo(rhsInt);
                  }
                catch(Exception e )
                {
                
                }
               return i;
          }
         });
        // Same numeric order, applied to sf_2.
        Collections.sort(Constant.sf_2, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String[] lhssplit = lhs.split("//|\\.|\\/");
                int i = 0 ;
               
                try{
                    String lhsString = lhssplit[lhssplit.length-2].toString();
                    Integer lhsInt = Integer.parseInt(lhsString);

                    String[] rhssplit = rhs.split("//|\\.|\\/");
                    String rhsString = rhssplit[rhssplit.length-2].toString();
                    Integer rhsInt = Integer.parseInt(rhsString);

                    i = lhsInt.compareTo(rhsInt);
                  }
                catch(Exception e )
                {
                
                }
               return i;
          }
         });
        // Same numeric order, applied to sf_3.
        Collections.sort(Constant.sf_3, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String[] lhssplit = lhs.split("//|\\.|\\/");
                int i = 0 ;
               
                try{
                    String lhsString = lhssplit[lhssplit.length-2].toString();
                    Integer lhsInt = Integer.parseInt(lhsString);

                    String[] rhssplit = rhs.split("//|\\.|\\/");
                    String rhsString = rhssplit[rhssplit.length-2].toString();
                    Integer rhsInt = Integer.parseInt(rhsString);

                    i = lhsInt.compareTo(rhsInt);
                  }
                catch(Exception e )
                {
                
                }
               return i;
          }
         });
        
        // Same numeric order, applied to the home list.
        Collections.sort( Constant.homeMenuImageUrls,new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                String[] lhssplit = lhs.split("//|\\.|\\/");
                int i = 0 ;
               
                try{
                    String lhsString = lhssplit[lhssplit.length-2].toString();
                    Integer lhsInt = Integer.parseInt(lhsString);

                    String[] rhssplit = rhs.split("//|\\.|\\/");
                    String rhsString = rhssplit[rhssplit.length-2].toString();
                    Integer rhsInt = Integer.parseInt(rhsString);

                    i = lhsInt.compareTo(rhsInt);
                  }
                catch(Exception e )
                {
                
                }
               return i;
          }
         });
    };
    

    /**
     * Grid adapter over one of the shared URL lists, chosen from Constant.viewSelected when it is
     * built. Each instance also builds an image loader configuration and initialises the shared
     * ImageLoader instance with it.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> imageUrls;
        private File cacheDir;
        View view;
        private LayoutInflater layoutInflater;
        private ImageLoader imageLoader;
        private ImageLoaderConfiguration config;
        
        private DisplayImageOptions options;
        

        public ImageAdapter(Context c) {
            mContext = c;
            
            // The Constant list is referenced rather than copied, so later changes to it show
            // through. If viewSelected names none of the three sections, imageUrls stays null and
            // getCount reports 0.
            if(Constant.viewSelected.equals("gallery")){
                imageUrls = Constant.galleryImageUrls;
            } else if(Constant.viewSelected.equals("menu")){
                imageUrls = Constant.menuImageUrls;
            }else if(Constant.viewSelected.equals("home")){
                imageUrls = Constant.homeMenuImageUrls;
            }
            // Downloaded files go under a directory named after the package, named by URL hash
            // code and kept without a size limit.
            cacheDir = StorageUtils.getOwnCacheDirectory(myContext, myContext.getPackageName());
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader = ImageLoader.getInstance();
            config = new ImageLoaderConfiguration.Builder(myContext)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .enableLogging() 
                .build();
            
            // Images are cached in memory and on disc and decoded as RGB_565. That format uses two
            // bytes per pixel instead of four for ARGB_8888, halving each bitmap's memory.
            options = new DisplayImageOptions.Builder()
            .cacheInMemory()
            .cacheOnDisc()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
            
            imageLoader.init(config);
        }

        public int getCount() {
            if(imageUrls == null){
                return 0;
            }
            return imageUrls.size();
        }

        /**
         * No item object or stable id is offered; getView reads imageUrls by position directly.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            
            // A fresh cell layout is inflated on every call and the passed convertView is
            // overwritten. Each cell's spinner and click listener therefore belong to that cell
            // alone.
            convertView = view = layoutInflater.inflate(R.layout.gallery_image, null);
            
            imageView = (ImageView) view.findViewById(R.id.gallery_image_imageView);
            
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.gallery_image_progressBar);
            
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.gallery_image_rel);
           
             Display display = getWindowManager().getDefaultDisplay();
                DisplayMetrics outMetrics = new DisplayMetrics ();
                display.getMetrics(outMetrics);

                // each cell is a third of the screen width
                float width  = outMetrics.widthPixels / 3.0F;
            
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // For example, a 1080-pixel-wide screen gives 360 by 360 pixel cells. FIT_XY stretches
            // each image to fill that square whatever its aspect ratio.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)width,(int)width));
            
            // The cell spinner shows while loading and is hidden again on success or failure. A
            // failed image leaves an empty cell with no spinner.
            imageLoader.displayImage(imageUrls.get(position), imageView, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    
                    progressBar.setVisibility(View.GONE);
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    
                    progressBar.setVisibility(View.GONE);
                    
                }
            });
            
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position and the current section are passed so the pager can open the
                    // tapped image of the same section. Request code 1 routes the return to
                    // onActivityResult.
                    Intent intent = new Intent(GalleryActivity.this,PagerImagesShowActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("viewSelected", Constant.viewSelected);
                    startActivityForResult(intent, 1); 
                }
            });

            return view;
        }
        
        
    }
    
    /**
     * Posts one request per execute. Callers create a new instance each time because an AsyncTask
     * can only be executed once.
     */
    private class GetGalleryImages extends AsyncTask<String, String, String>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if(showProgressBar){
                progressBarDiscussion.setVisibility(View.VISIBLE);
                showProgressBar = false;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String baseUrl = myContext.
                    getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
            // The endpoint is the base_url stored in the BaseUrlPreference file with
            // image_gallery.php appended. The request is posted as the form fields profilename and
            // custom_app_id.
            String basicUrl = baseUrl+"image_gallery.php";
            
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("profilename", preferences.getString("profile_name", "")));
            nameValuePairs.add(new BasicNameValuePair("custom_app_id", getResources().getString(R.string.Client_ID)));
            Log.i("Gallery", "Request Parameter profilename - "+preferences.getString("profile_name", ""));
            // Runs off the main thread, and the response text is passed unchanged to
            // onPostExecute.
            String response = httpConnectRequest.makeHttpPostRequest(basicUrl, nameValuePairs);
            Log.i("Gallery", "Response of Gallery :-"+response);
            

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            
            // Any non-empty text goes to parseData, which handles malformed JSON itself. An empty
            // answer hides the spinner and starts BaseUrlAsyncTask, leaving the lists and the grid
            // as they were.
            if(!TextUtils.isEmpty(result)){
                parseData(result);
                
                // The spinner may not be visible, because only fetches started from onClick show
                // it.
                if(progressBarDiscussion.isShown()){
                    progressBarDiscussion.setVisibility(View.GONE);
                }
                
            } else{
                progressBarDiscussion.setVisibility(View.GONE);
                BaseUrlAsyncTask baseUrlAsyncTask = new BaseUrlAsyncTask(myContext);
                baseUrlAsyncTask.execute();
            }
            
            
        }
    }
}
