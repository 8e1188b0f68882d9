/*
 * Robolectric tests that drive SPLASH_Activity through its online, failed-request, "NA" and
 * offline routes and check that each one starts LOUNCH_Activity and finishes the splash.
 * offlineSplash reports a disconnected Wi-Fi network before the activity is set up, so the
 * activity takes its offline route. assertOpensStartScreen reads the next recorded start and
 * checks its target, its "ads" extra and that the splash is finishing. The online and failure
 * tests poll the main looper while sleeping, because Volley answers on its own dispatcher threads
 * and delivers results back to the main thread.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.NoCache;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    static void assertOpensStartScreen(SPLASH_Activity splash) {
        // getNextStartedActivity removes the intent from Robolectric's record, so call it once per
        // expected start; if the splash started nothing, next is null and the following line
        // throws instead of failing an assertion.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LOUNCH_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("ads", next.getStringExtra("ads"));
        assertTrue(splash.isFinishing());
    }

    static SPLASH_Activity offlineSplash() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The disconnected network must be active before setup() runs the lifecycle, so the
        // activity sees no connection from its first check; the offline route then opens the start
        // screen at 1800 ms, as the last test checks.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        return Robolectric.buildActivity(SPLASH_Activity.class).setup().get();
    }

    // The stand-in server answers only a post naming the app; each ad stand-in reports no ad.
    @Test
    public void startsOnlineAndOpensStartScreen() throws Exception {
        StandInServer.start();
        SPLASH_Activity splash = Robolectric.buildActivity(SPLASH_Activity.class).setup().get();
        // Up to 1000 rounds of 10 ms looper time plus 10 ms real sleep, so at most about 10 s of
        // wall time; the loop stops as soon as a start is recorded, and peek leaves that start in
        // place for assertOpensStartScreen.
        for (int i = 0; i < 1000 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // These values come from the getAds answer file that StandInServer serves, so a change to
        // that file needs the same change here.
        assertEquals("admob-inter-1", SPLASH_Activity.admobInterstitialId);
        assertEquals("fb-inter-1", SPLASH_Activity.fbInterstitialId);
        assertEquals("appnext-inter-1", SPLASH_Activity.appnextInterstitialId);
        assertEquals("https://adserver.example/privacy.html", SPLASH_Activity.privacyPolicyUrl);
        assertOpensStartScreen(splash);
    }

    // An answer without the ids, or no answer at all, still leaves the splash for the start screen.
    @Test
    public void badAnswerOrFailedRequestOpensStartScreen() throws Exception {
        // The first network answers HTTP 200 with one empty result object, so none of the ids are
        // present; the second throws TimeoutError, which Volley passes to the request's error
        // listener.
        Network[] answers = {request -> new NetworkResponse("{\"result\":[{}]}".getBytes()), request -> {
            throw new TimeoutError();
        }};
        for (Network answer : answers) {
            // Not set up, so no lifecycle callback runs; requestQueue is replaced before
            // fetchAdConfig is called by hand, so the request goes through the test's network.
            SPLASH_Activity splash = Robolectric.buildActivity(SPLASH_Activity.class).get();
            splash.requestQueue = new RequestQueue(new NoCache(), answer);
            splash.requestQueue.start();
            splash.fetchAdConfig();
            for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            // Stopping the queue ends its dispatcher threads before the next round, which gets a
            // new activity and a new queue.
            splash.requestQueue.stop();
            assertEquals(LOUNCH_Activity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());
        }
    }

    // With "NA" no ad is asked for: the start screen opens at once, not after an ad's answer.
    @Test
    public void naIdSkipsTheAds() {
        SPLASH_Activity splash = offlineSplash();
        // The field is static, so it is set right before the call; otherwise a value left by the
        // offline start or an earlier test would decide the route.
        SPLASH_Activity.admobInterstitialId = "NA";
        // No looper time passes before the check, so the recorded start can only come from this
        // call and not from the offline start, which is due at 1800 ms.
        splash.loadAdmobInterstitial(new Intent(splash, LOUNCH_Activity.class).putExtra("ads", "ads"));
        assertOpensStartScreen(splash);
    }

    @Test
    public void offlineOpensStartScreenAfterOnePointEightSeconds() {
        long start = SystemClock.uptimeMillis();
        SPLASH_Activity splash = offlineSplash();
        // Idles up to 1799 ms after start, whatever the clock moved during setup: if setup took
        // 300 ms, it idles 1499 ms more. The extra millisecond after that reaches 1800 ms, and the
        // start must appear exactly then.
        ShadowLooper.idleMainLooper(start + 1799 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
        assertOpensStartScreen(splash);
    }
}
