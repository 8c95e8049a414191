/*
 * Checks FaceBookNativeAd under Robolectric against the NativeAd stub and a local GameServer.
 * Unity messages and ServerClient reports show up in ShadowLog under the tags "Unity" and
 * "server". Server requests are read back as path and query. Every test creates its ad through
 * create, which idles the main looper so that the stub's posted load answer has run before the
 * assertions. The ad's container is content child 0 and its close button is child 1.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbelor.player.UnityActivity;
import com.elbelor.server.GameServer;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceBookNativeAdTest {

    private UnityActivity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(UnityActivity.class).setup().get();
        server = new GameServer();
        // The two covers exercise both height cases. The wide cover, 1200x300, stays under the
        // third-of-screen cap, while the tall cover, 1200x628, exceeds it. "tall" has no rating,
        // so the star bar should hide.
        NativeAd.place("wide", "Title", "Body", "Social", "Install", image(50, 50), image(1200, 300), new NativeAd.Rating(3.5, 5));
        NativeAd.place("tall", "T", "B", "S", "Play", image(50, 50), image(1200, 628), null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NativeAd.Image image(int width, int height) {
        return new NativeAd.Image(getClass().getResource("/cover.png").toString(), width, height);
    }

    private FaceBookNativeAd create(String id, String click, String imp) {
        FaceBookNativeAd ad = new FaceBookNativeAd(id, click, imp, "AdObject", "action");
        shadowOf(Looper.getMainLooper()).idle();
        return ad;
    }

    private FaceBookNativeAd create(String id) {
        return create(id, server.url("/click"), server.url("/imp"));
    }

    private View content(int index) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(index);
    }

    /**
     * The cast to T happens at the call site, so asking for the wrong view type fails there with a
     * ClassCastException.
     */
    private <T extends View> T view(String name) {
        return content(0).findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Gives a report time to reach ServerClient, which logs every one it makes. */
    private void assertNothingReported() throws InterruptedException {
        // Reports run on a background thread, so a short wait gives any stray report a chance to
        // log before the count is checked. A report later than 500 ms would go unseen.
        Thread.sleep(500);
        assertEquals(0, ShadowLog.getLogsForTag("server").size());
    }

    @Test
    public void requestLaysHiddenContainerAndCloseButton() {
        create("wide");
        assertEquals(View.GONE, content(0).getVisibility());
        assertNotNull(view("nativeAdStarRating"));
        assertEquals(View.GONE, content(1).getVisibility());
        assertNotNull(((ImageButton) content(1)).getDrawable());
    }

    @Test
    public void nullIdClickAndImpRequestAndReportNothing() throws Exception {
        // A null id is expected to send nothing to Unity, not even the failure message that an
        // unplaced id gets. Opening should still show the container, with an empty title.
        FaceBookNativeAd ad = create(null, null, null);
        ad.openBanner();
        content(0).performClick();
        assertEquals(View.VISIBLE, content(0).getVisibility());
        assertEquals("", ((TextView) view("nativeAdTitle")).getText().toString());
        assertEquals(0, unityMessages().size());
        assertNothingReported();
    }

    @Test
    public void loadedAdFillsViewsAndSendsCoverUrl() {
        create("wide");
        assertEquals("Title", ((TextView) view("nativeAdTitle")).getText().toString());
        assertEquals("Body", ((TextView) view("nativeAdBody")).getText().toString());
        assertEquals("Social", ((TextView) view("nativeAdSocialContext")).getText().toString());
        assertEquals("Install", ((TextView) view("nativeAdCallToAction")).getText().toString());
        assertEquals(View.VISIBLE, view("nativeAdCallToAction").getVisibility());
        // The icon and the cover share one URL here, so this checks the URL but not which image it
        // came from. Width and height play no part in it.
        assertEquals(List.of("AdObject ReciveImage " + image(0, 0).getUrl()), unityMessages());
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The multiplication comes before the integer division. On a 320-pixel-wide screen this
        // gives 320*300/1200 = 80.
        assertEquals(screenWidth * 300 / 1200, view("nativeAdImage").getLayoutParams().height);
        RatingBar rating = view("nativeAdStarRating");
        assertEquals(View.VISIBLE, rating.getVisibility());
        assertEquals(5, rating.getNumStars());
        assertEquals(3.5f, rating.getRating(), 0);
    }

    @Test
    public void tallCoverIsCappedAtAThirdOfTheScreenAndNoRatingHidesTheBar() {
        create("tall");
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(screenHeight / 3, view("nativeAdImage").getLayoutParams().height);
        assertEquals(View.GONE, view("nativeAdStarRating").getVisibility());
    }

    @Test
    public void failedLoadTellsTheObjectSetLast() {
        // The failure answer is posted, not delivered yet. Renaming the object before idling shows
        // that the name is read when the answer arrives.
        FaceBookNativeAd ad = new FaceBookNativeAd("none", "", "", "AdObject", "action");
        ad.setNameObject("Other");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Other FailFaceBook fail"), unityMessages());
    }

    @Test
    public void openReportsImpressionAndShowsBanner() throws Exception {
        create("wide").openBanner();
        // The impression is sent on its own thread, so the test waits up to five seconds for the
        // server to record it.
        assertEquals("/imp", server.nextRequest(5000));
        assertEquals(View.VISIBLE, content(0).getVisibility());
        assertEquals(View.VISIBLE, content(1).getVisibility());
    }

    @Test
    public void closeButtonHidesBanner() {
        create("wide").openBanner();
        content(1).performClick();
        assertEquals(View.GONE, content(0).getVisibility());
        assertEquals(View.GONE, content(1).getVisibility());
    }

    @Test
    public void clickReportsClickClosesBannerAndToasts() throws Exception {
        // The impression URL is empty, so the only request the server can record is the click.
        create("wide", server.url("/click"), "").openBanner();
        content(0).performClick();
        assertEquals("/click", server.nextRequest(5000));
        assertEquals(View.GONE, content(0).getVisibility());
        assertEquals(View.GONE, content(1).getVisibility());
        assertEquals("Ad Clicked", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyUrlsAreNotReported() throws Exception {
        create("wide", "", "").openBanner();
        content(0).performClick();
        assertEquals("Ad Clicked", ShadowToast.getTextOfLatestToast());
        assertNothingReported();
    }
}
