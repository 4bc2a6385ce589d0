/*
 * Drives the two interstitial adapters and the native-ad layout under Robolectric the way a
 * mediation host would, and prints every callback and placement. run builds one activity and one
 * localExtras map that both adapters share, and gives each adapter its own server extras. play
 * then loads, checks readiness, shows, checks again and forwards onResume, in that order, so the
 * output shows how readiness changes around a show. layOutNativeAd asks the layout which box the
 * title flows around, breaks the title and body into lines against that box, places the views, and
 * prints each child's margins and any stacked lines.
 */
package com.tradplus.ads.mobileads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tradplus.ads.adcolony.AdcolonyInterstitial;
import com.tradplus.ads.adcolony.AdcolonyInterstitialVideo;
import com.tradplus.ads.mopub.FSAdViewLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Does the mediation host's part for the two adapters, and the native-ad renderer's for
 * FSAdViewLayout, under Robolectric as the Android host, printing what comes back. The ad network
 * SDK is the stand-in in stubs/. Run it with `mvn -q -Pexample test`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the adapters receive an
        // activity that is already resumed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, Object> localExtras = new HashMap<String, Object>();
        // The same map is passed to both loads, so these entries reach the video adapter too. The
        // GDPR test shows gdpr_consent 0 with isue true reaching the SDK as consent "1" with GDPR
        // required.
        localExtras.put("gdpr_consent", 0);
        localExtras.put("isue", true);

        Map<String, String> extras = new HashMap<String, String>();
        extras.put("appId", "app-example");
        extras.put("placementId", "zone-interstitial");
        // adcolonyZ is the comma-separated zone list configured with appId. Both zones are listed
        // because the video load reuses this app id, and the tests show that a second
        // configuration for an app id is skipped, so a zone left out here would get no fill.
        extras.put("adcolonyZ", "zone-interstitial,zone-video");
        play("interstitial", new AdcolonyInterstitial(), activity, localExtras, extras);

        // The copy keeps appId and adcolonyZ identical to the interstitial's, which the
        // once-per-app configuration relies on; only the zone and reward keys change.
        Map<String, String> videoExtras = new HashMap<String, String>(extras);
        videoExtras.put("placementId", "zone-video");
        // The tests show vedioType "rewarded" is matched regardless of case and that amount must
        // be a whole number: "10.5" is reported as 0.
        videoExtras.put("vedioType", "rewarded");
        videoExtras.put("currencyName", "coins");
        videoExtras.put("amount", "10");
        play("video", new AdcolonyInterstitialVideo(), activity, localExtras, videoExtras);

        layOutNativeAd(activity);
    }

    /**
     * Runs one adapter in the host's call order, printing each callback under the given name. The
     * tests show callbacks arrive during the call that triggers them, so loaded, shown, rewarded
     * and dismissed print between the two ready lines. After the show the second ready line prints
     * false, and the resume then reports the spent ad as a no-fill failure.
     */
    private static void play(final String name, CustomEventInterstitial ad, Activity activity,
                             Map<String, Object> localExtras, Map<String, String> extras) {
        ad.loadInterstitial(activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
            public void onInterstitialLoaded() {
                System.out.println(name + ": loaded");
            }

            public void onInterstitialFailed(TradPlusErrorCode errorCode) {
                // The message lives on the shared enum constant and is set only when the adapter
                // attaches one, so it can be null; the ternary keeps "null" out of the output.
                String message = errorCode.getErrormessage();
                System.out.println(name + ": failed " + errorCode + (message == null ? "" : " (" + message + ")"));
            }

            public void onInterstitialShown() {
                System.out.println(name + ": shown");
            }

            public void onInterstitialDismissed() {
                System.out.println(name + ": dismissed");
            }

            public void onInterstitialRewarded(String currencyName, int amount) {
                System.out.println(name + ": rewarded " + amount + " " + currencyName);
            }
        }, localExtras, extras);
        System.out.println(name + ": ready " + ad.isReadyInterstitial());
        ad.showInterstitial();
        System.out.println(name + ": ready " + ad.isReadyInterstitial() + ", activity resumes");
        ad.getLifecycleListener().onResume(activity);
    }

    /**
     * The call-to-action at x 240 sits to the right of both title and text, which share left edge
     * 20, so the flow decider names it. The title and body are then broken against it and placed
     * on a 720 by 1280 screen at scale 1.
     */
    private static void layOutNativeAd(Activity activity) {
        Map<String, TradPlusAdPosition.Position> boxes = new HashMap<String, TradPlusAdPosition.Position>();
        boxes.put("title", box("title", 20, 0, 200, 30, 20));
        boxes.put("text", box("text", 20, 40, 200, 60, 14));
        boxes.put("calltoaction", box("calltoaction", 240, 0, 160, 40, 16));

        FSAdViewLayout layout = new FSAdViewLayout(activity);
        String flow = layout.getNeedFeedBackStr(boxes);
        HashMap<String, ArrayList<String>> lines = layout.getNeedFeedBackHash(boxes, flow,
                "Fresh coffee beans, roasted daily", "Order today and save ten percent on every bag", 1f);
        System.out.println("native: flows around " + flow + ", lines " + lines);
        layout.setAdsPosition2(boxes, 720, 1280, lines, 1f);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) child.getLayoutParams();
            System.out.println("native: " + child.getClass().getSimpleName() + " at left " + params.leftMargin
                    + ", top " + params.topMargin + ", " + params.width + " x " + params.height);
            // Only the stacked title-and-body group is a RelativeLayout child, and its first child
            // holds one TextView per line.
            if (child instanceof RelativeLayout) {
                ViewGroup titleLayout = (ViewGroup) ((ViewGroup) child).getChildAt(0);
                for (int j = 0; j < titleLayout.getChildCount(); j++) {
                    System.out.println("native:   line \"" + ((TextView) titleLayout.getChildAt(j)).getText() + "\"");
                }
            }
        }
    }

    /**
     * Position is an inner class, so a TradPlusAdPosition instance is needed just to create it.
     * With index_x and index_y of 1 and hasRight true, the layout test shows x, y, width and
     * height being used as given.
     */
    private static TradPlusAdPosition.Position box(String name, double x, double y, double width, double height, float textSize) {
        TradPlusAdPosition.Position position = new TradPlusAdPosition().new Position();
        position.name = name;
        position.x = x;
        position.y = y;
        position.width = width;
        position.heigth = height;
        position.textSize = textSize;
        position.color = "#202020";
        position.index_x = 1;
        position.index_y = 1;
        position.hasRight = true;
        return position;
    }
}
