/*
 * Shows one Facebook Audience Network native ad as a hidden full-screen overlay inside a Unity
 * game and reports its events to a named Unity object. The constructor creates the close button,
 * then on the UI thread adds a container and that button to the content view, inflates the
 * "ad_unit" layout into the container and starts loading the ad with this object as listener.
 * openBanner and closeBanner show or hide the container and close button together, and each does
 * nothing but log until the UI-thread setup has created the container. Tracking strings go through
 * UnityActivity._serverClient when it is set, and load results reach Unity through
 * UnitySendMessage with nameObject as the target.
 */
package com.elbelor.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbelor.player.UnityActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.unity3d.player.UnityPlayer;

public class FaceBookNativeAd implements AdListener {

    protected static final String TAG = "facebook";
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private View adView;
    /**
     * Display width and height in pixels, set by each instance's UI-thread setup; being static,
     * all instances share the last values written.
     */
    private static int x;
    private static int y;
    /**
     * Inside the anonymous Runnable below, "this" is the Runnable, so this field is how the outer
     * object is passed to setAdListener.
     */
    private FaceBookNativeAd Instance = this;
    private String id;
    /**
     * Sent through sendClickInfo when the ad reports a click; null or empty skips sending.
     */
    private String click;
    /**
     * Sent through sendClickInfo on each openBanner call once the container exists; null or empty
     * skips sending.
     */
    private String imp;
    private String action;
    /**
     * Target object name for every UnitySendMessage call here; it can be changed at any time
     * through setNameObject.
     */
    private String nameObject;
    public String getNameObject()
    {
        return nameObject;
    }
    public void setNameObject(String no)
    {
        nameObject=no;
    }
    /**
     * Created on the calling thread but attached to the view tree only inside the UI-thread task;
     * it starts GONE and is always toggled together with the container.
     */
    final ImageButton closeButton;
    
    /**
     * Only the close button is built synchronously, so nativeAdContainer, adView and nativeAd stay
     * null until the posted task runs, and they stay null for good if that task throws.
     */
    public FaceBookNativeAd(final String _id,final String _click,final String _imp,final String _nameObject,final String _action ) {
        id=_id;
        click=_click;
        imp=_imp;
        nameObject=_nameObject;
        action=_action;
        closeButton = new ImageButton(UnityActivity.mn);
        closeButton.setImageResource(UnityActivity.mn.getResources().getIdentifier("close", "drawable", UnityActivity.mn.getPackageName()));
        closeButton.setBackground(null);
        
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(new Button.OnClickListener()
        {
            public void onClick(View v)
            {
                closeBanner();
            }
            
        });
        // The close button is added after the container, so the FrameLayout draws it on top of the
        // full-screen ad.
        ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Log.i(TAG, "ShowFaceBook click:"+click);
        Log.i(TAG, "ShowFaceBook imp:"+imp);
        Log.i(TAG, "ShowFaceBook id:"+id);
       
        // View-tree changes must happen on the UI thread; runOnUiThread runs the task at once when
        // already on it, otherwise posts it.
        UnityActivity.mn
        .runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    
                Log.i(TAG, "constructor face book 1");
                Display display = UnityActivity.mn
                    .getWindowManager().getDefaultDisplay();
                Point size = new Point();
                // Display.getSize needs API 13 (HONEYCOMB_MR2); older devices fall back to the
                // older getWidth and getHeight calls.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    display.getSize(size);
                } else {
                    size.x = display.getWidth();
                    size.y = display.getHeight();
                }
                x = size.x;
                y = size.y;
                                 
               
                Log.i(TAG, "constructor face book 2");    
                // Container is sized to the whole display, for example 1080 by 1920 pixels, rather
                // than matching its parent.
                FrameLayout.LayoutParams ViewParams = new FrameLayout.LayoutParams(
                                                                                   x, y);              
                Log.i(TAG, "constructor face book 3");                
                // The cast to FrameLayout below relies on the android.R.id.content view being a
                // FrameLayout.
                View currView = UnityActivity.mn.getWindow()
                .getDecorView().findViewById(android.R.id.content);
                Log.i(TAG, "constructor face book 4");
                
               
                
                nativeAdContainer = new LinearLayout(
                                                         UnityActivity.mn);
                // Stays hidden until openBanner, even after the ad has loaded.
                nativeAdContainer.setVisibility(View.GONE);
                Log.i(TAG, "constructor face book 5");
                ((FrameLayout) currView).addView(nativeAdContainer, ViewParams);
                ((FrameLayout) currView).addView(closeButton,lp);
                Log.i(TAG, "constructor face book 6");
                LayoutInflater inflater = (LayoutInflater) UnityActivity.mn.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                Log.i(TAG, "constructor face book 7");
                // Because a root is passed, inflate attaches the layout to the container and
                // returns the container itself, so adView is the container that inflateAd searches
                // and registers.
                adView = inflater.inflate(
                                          UnityActivity.mn.getResources().getIdentifier("ad_unit","layout", UnityActivity.mn.getPackageName()), nativeAdContainer);
                // The load result arrives later through onAdLoaded or onError on this object.
                if(id != null && UnityActivity.mn != null) {
                    nativeAd = new NativeAd(UnityActivity.mn, id);
                    nativeAd.setAdListener(Instance);
                    nativeAd.loadAd();
                }
                    
                }
                    catch(Exception e1)
                {
                    // Both Exception and Error are only logged, so a failed setup leaves the
                    // container null and later open or close calls just log.
                    e1.printStackTrace();
                    Log.i(TAG,"exp:"+e1.toString()+":"+e1.getMessage()+":"+e1.getMessage());
                }
                    catch(Error e2)
                {
                    e2.printStackTrace();
                    Log.i(TAG,"exp:"+e2.toString()+":"+e2.getMessage()+":"+e2.getMessage());
                }
                
            }
            
        });
    }
    
    /**
     * The impression is sent before the visibility change is posted, and again on every call,
     * whether or not the ad has loaded yet.
     */
    public void openBanner()
    {
        
        Log.i(TAG, "open banner name:"+nameObject);
        if(nativeAdContainer == null)
        {
            Log.i(TAG, "nativeAdContainer == null");
            
        }
        else
        {
            if(imp!=null && imp.length()>0 && UnityActivity._serverClient!=null)
            {
                UnityActivity._serverClient.sendClickInfo(imp);
                Log.i(TAG, "imp sended");
            }
            
            UnityActivity.mn
            .runOnUiThread(new Runnable() {
                public void run() {
                    closeButton.setVisibility(View.VISIBLE);
                    nativeAdContainer
                    .setVisibility(View.VISIBLE);
                }
                
            });
        }
        
    }
    
    /**
     * Runs both from the close button's click listener and from onAdClicked; it only hides the
     * views and keeps the loaded ad.
     */
    public void closeBanner()
    {
        Log.i(TAG, "open banner name:"+nameObject);
        if(nativeAdContainer == null)
        {
            Log.i(TAG, "nativeAdContainer == null");
            
        }
        else
        {
            UnityActivity.mn
            .runOnUiThread(new Runnable() {
                public void run() {
                    closeButton.setVisibility(View.GONE);
                    nativeAdContainer
                    .setVisibility(View.GONE);
                }
            });
        }
        
    }
    @Override
    public void onError(Ad ad, AdError error) {
        Log.i(TAG, "Ad failed to load: "+error.getErrorMessage());
        UnityPlayer.UnitySendMessage(nameObject,
                                     "FailFaceBook", "fail");
    }     
    @Override
    public void onAdClicked(Ad ad) {
        Log.i(TAG, "click:"+click);
        if(click!=null && click.length()>0 && UnityActivity._serverClient!=null)
        {
            UnityActivity._serverClient.sendClickInfo(click);
            Log.i(TAG, "click sended");
        }
        closeBanner();
        Toast.makeText(UnityActivity.mn, "Ad Clicked", Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onAdLoaded(Ad ad) {
        
        Log.i(TAG, "banner louded");
        if (nativeAd == null || nativeAd != ad) {
            String link = nativeAd.getAdCallToAction();
            Log.i(TAG, link);
            NativeAd.Image img = nativeAd.getAdCoverImage();
                
            String imgurl = img.getUrl();
            Log.i(TAG, imgurl);
           
            return;
        }
        // Reached only when the callback's ad is the same object this instance created.
        Log.i(TAG, "banner louded 1");
        // Unregister last ad

        nativeAd.unregisterView();

        Log.i(TAG, "banner louded 2");

        // Create native UI using the ad metadata.
        inflateAd(nativeAd, adView,UnityActivity.mn);

        Log.i(TAG, "banner louded 3");
        NativeAd.Image img = nativeAd.getAdCoverImage();
        Log.i(TAG, "banner louded 4");
        String imgurl = img.getUrl();
        Log.i(TAG, "banner louded 5");
        // Unity's "ReciveImage" method receives the cover image URL as a string.
        UnityPlayer.UnitySendMessage(nameObject,
                                     "ReciveImage", imgurl);
        Log.i(TAG, "banner louded 6");
        // Returning false leaves every touch unconsumed, so the listener never blocks the view's
        // own handling.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.getId();
                }
                return false; 
            }
        });
    }

    /**
     * The inflated layout must contain all seven named ids, since each lookup result is used
     * without a null check; context is used only to read the display metrics.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, Context context) {
        ImageView nativeAdIcon = (ImageView) adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdIcon", "id", UnityActivity.mn.getPackageName()));
        TextView nativeAdTitle = (TextView) adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdTitle", "id", UnityActivity.mn.getPackageName()));
        TextView nativeAdBody = (TextView) adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdBody", "id", UnityActivity.mn.getPackageName()));
        ImageView nativeAdImage = (ImageView) adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdImage", "id", UnityActivity.mn.getPackageName()));
        TextView nativeAdSocialContext = (TextView) adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdSocialContext", "id", UnityActivity.mn.getPackageName()));
        Button nativeAdCallToAction = (Button) adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdCallToAction", "id", UnityActivity.mn.getPackageName()));
        RatingBar nativeAdStarRating = (RatingBar)adView.findViewById(UnityActivity.mn.getResources().getIdentifier("nativeAdStarRating", "id", UnityActivity.mn.getPackageName()));

        // Setting the Text
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Downloading and setting the cover image.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int bannerWidth = adCoverImage.getWidth();
        int bannerHeight = adCoverImage.getHeight();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // Height keeps the cover's aspect ratio at full screen width, capped at a third of screen
        // height. With a 1080x1920 screen and a 1200x628 cover, 1080.0/1200*628 = 565.2 becomes
        // 565, under the cap of 640; a 1000x1000 cover would give 1080 and be capped to 640. The
        // double division avoids the integer 1080/1200 = 0; a zero cover width with nonzero height
        // gives infinity, cast to Integer.MAX_VALUE and capped to 640.
        nativeAdImage.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, Math.min((int)((double)screenWidth / bannerWidth * bannerHeight), screenHeight/3)));
        NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdImage);

        // Setting the rating if it's available
        NativeAd.Rating rating = nativeAd.getAdStarRating();
        if(rating!=null) {
            nativeAdStarRating.setVisibility(View.VISIBLE);
            // The rating scale is truncated to an int star count, while the value keeps its
            // fraction as a float.
            nativeAdStarRating.setNumStars((int) rating.getScale());
            nativeAdStarRating.setRating((float) rating.getValue());
        }else
            {
                // Without a rating the bar is removed from layout so it takes no space.
                nativeAdStarRating.setVisibility(View.GONE);
            }

        // Registering the view for impression and click callback.
        nativeAd.registerViewForInteraction(adView);
    }

}
