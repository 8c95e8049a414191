/*
 * Plays the Unity game's side of the plug-in under Robolectric and prints each result instead of
 * asserting it. Two ads go through it: "placement-1" is placed, shown, tapped, shown again and
 * closed; "placement-2" is never placed, so its load fails. Each ad lays a container and a close
 * button into the activity's content view, so the children are paired by index (0 and 1 for the
 * first ad, 2 and 3 for the second). The GameServer records the impression and click reports,
 * which are read back at the end.
 */
package com.elbelor.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbelor.player.UnityActivity;
import com.elbelor.sdk.FaceBookNativeAd;
import com.elbelor.server.GameServer;
import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does what the Unity game does with the plug-in, and no more. Run it with
 * mvn -q test -Dtest=AdExample
 */
@RunWith(RobolectricTestRunner.class)
public class AdExample {

    private UnityActivity activity;
    private ViewGroup content;

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        GameServer server = new GameServer();
        String image = AdExample.class.getResource("/cover.png").toString();
        NativeAd.place("placement-1", "Elbelor Quest", "Build your kingdom and defend it.", "12,000 players like it",
                "Install Now", new NativeAd.Image(image, 128, 128), new NativeAd.Image(image, 1200, 628),
                new NativeAd.Rating(4.5, 5));

        FaceBookNativeAd ad = new FaceBookNativeAd("placement-1", server.url("/click?ad=placement-1"),
                server.url("/impression?ad=placement-1"), "AdObject", "install");
        idle("new FaceBookNativeAd(placement-1)", 0);
        // These text views must already hold the placed strings after the first idle, because the
        // load answer only runs once the main looper is idled.
        for (String name : new String[] {"nativeAdTitle", "nativeAdBody", "nativeAdSocialContext", "nativeAdCallToAction"}) {
            System.out.println(name + ": " + ((TextView) view(name)).getText());
        }
        // The tests expect the cover height to be the screen width times 628/1200, capped at a
        // third of the screen height. For a 320x470 screen that is 320*628/1200 = 167, which the
        // cap cuts to 470/3 = 156.
        System.out.println("cover image height: " + view("nativeAdImage").getLayoutParams().height
                + " (screen " + activity.getResources().getDisplayMetrics().widthPixels + "x"
                + activity.getResources().getDisplayMetrics().heightPixels + ")");
        RatingBar rating = (RatingBar) view("nativeAdStarRating");
        System.out.println("rating: " + rating.getRating() + " of " + rating.getNumStars());

        ad.openBanner();
        idle("openBanner", 0);
        // A tap on the container is expected to report the click URL, hide the banner and show the
        // "Ad Clicked" toast.
        content.getChildAt(0).performClick();
        idle("tap on the ad", 0);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ad.openBanner();
        idle("openBanner", 0);
        content.getChildAt(1).performClick();
        idle("tap on the close button", 0);

        // Its URLs are empty, so nothing is reported for it. Its views are children 2 and 3, which
        // is why idle is given index 2.
        new FaceBookNativeAd("placement-2", "", "", "AdObject", "install");
        idle("new FaceBookNativeAd(placement-2), no ad placed", 2);
        String request;
        // Each report is sent on its own thread, so the order of the recorded paths is not fixed.
        // The loop stops once a second passes with no new request.
        while ((request = server.nextRequest(1000)) != null) {
            System.out.println("server recorded: " + request);
        }
        server.stop();
    }

    private View view(String name) {
        // Looks only in child 0, so it always reads placement-1's views.
        return content.getChildAt(0).findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** Lets the main looper run, then prints what Unity was told and what shows of one ad's views. */
    private void idle(String step, int index) {
        // Runs the tasks posted to the main looper, among them the load answer. Server reports run
        // on other threads and are not awaited here.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("-- " + step);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity got: " + item.msg);
        }
        // Clearing the log makes each step print only the Unity messages it caused.
        ShadowLog.clear();
        System.out.println("container shows: " + content.getChildAt(index).isShown()
                + ", close button shows: " + content.getChildAt(index + 1).isShown());
    }
}
