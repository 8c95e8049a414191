// Stand-in for Audience Network's NativeAd (an ad service, not rebuilt): no ad server is reached.
// place() puts up an ad for a placement id; loadAd answers with it, or with "No fill" where none is placed.
package com.facebook.ads;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers from ads put up by the static place method, which Audience Network's class lacks,
 * instead of reaching an ad server. Any id not placed, null included, gets "No fill". loadAd posts
 * its answer to the main looper, so the listener hears nothing until that looper runs. The getters
 * read the ad found at that moment.
 */
public class NativeAd implements Ad {

    private static final Map<String, NativeAd> placed = new HashMap<String, NativeAd>();

    private final String placementId;
    private AdListener listener;
    private NativeAd loaded;
    private String title, body, socialContext, callToAction;
    private Image icon, coverImage;
    private Rating starRating;
    private View registeredView;
    private View.OnTouchListener touchListener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Places the ad that loadAd answers with for placementId; starRating may be null. */
    public static void place(String placementId, String title, String body, String socialContext,
            String callToAction, Image icon, Image coverImage, Rating starRating) {
        NativeAd ad = new NativeAd(null, placementId);
        ad.title = title;
        ad.body = body;
        ad.socialContext = socialContext;
        ad.callToAction = callToAction;
        ad.icon = icon;
        ad.coverImage = coverImage;
        ad.starRating = starRating;
        placed.put(placementId, ad);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Answers the listener on the main thread after it returns. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = placed.get(placementId);
                if (loaded == null) {
                    listener.onError(NativeAd.this, new AdError("No fill"));
                } else {
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded.title;
    }

    public String getAdBody() {
        return loaded.body;
    }

    public String getAdSocialContext() {
        return loaded.socialContext;
    }

    public String getAdCallToAction() {
        return loaded.callToAction;
    }

    public Image getAdIcon() {
        return loaded.icon;
    }

    public Image getAdCoverImage() {
        return loaded.coverImage;
    }

    public Rating getAdStarRating() {
        return loaded.starRating;
    }

    /** A tap on view then calls the listener's onAdClicked. */
    public void registerViewForInteraction(View view) {
        registeredView = view;
        view.setOnTouchListener(touchListener);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(NativeAd.this);
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnTouchListener(null);
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (registeredView != null) {
            registeredView.setOnTouchListener(touchListener);
        }
    }

    /** Opens the image's URL (file: or http:) and sets the decoded bitmap on imageView. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        try {
            InputStream in = new URL(image.getUrl()).openStream();
            try {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.i("NativeAd", "image " + image.getUrl() + ": " + e);
        }
    }

    public static class Image {

        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public static class Rating {

        private final double value;
        private final double scale;

        public Rating(double value, double scale) {
            this.value = value;
            this.scale = scale;
        }

        public double getValue() {
            return value;
        }

        public double getScale() {
            return scale;
        }
    }
}
