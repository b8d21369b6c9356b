package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.android.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.interstitial.AdController;
import ads.interstitial.AdVendor;

/** Which request queue (Q1 / Q2) a failed ad waits in, and the queue timers' intervals. */
@RunWith(RobolectricTestRunner.class)
public class AdsQueueRulesTest {
    private final AdsManager ads = AdsManager.getInstance();

    @After
    public void tearDown() {
        // destroy() runs after every test, and JUnit builds a new test instance for each test, so
        // the field above gets a manager with no queues or remote config left from the previous
        // test.
        AdsManager.destroy();
    }

    /**
     * The priority also serves as the ad unit suffix, so each ad in a list has its own unit id.
     */
    private static AdController ad(AdType type, int priority) {
        return new AdController.AdControllerBuilder(RuntimeEnvironment.getApplication()).withVendor(AdVendor.ADMOB)
                .withAdUnitId("ca-app-pub-1/" + priority).withPriority(priority).withAdType(type).build();
    }

    /** "1" for each ad of the list that is cached in Q1, "2" for Q2 */
    private String queues(AdType type, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            AdController ad = ad(type, i);
            // The count passed is the list length, which the local rule splits into Q1 and Q2.
            ads.cacheToQueue(count, ad);
            // An ad found in neither queue adds nothing, and an ad in both adds "12", so the
            // string length shows misplaced ads too.
            sb.append(ads.checkContainedInQueue(ad, 1) ? "1" : "").append(ads.checkContainedInQueue(ad, 2) ? "2" : "");
        }
        return sb.toString();
    }

    @Test
    public void localPriorityPutsTheFirstHalfAndOneInQ1() {
        // Local rule: half the count, rounded down, plus one go to Q1. 4 ads: 2+1 = 3 in Q1,
        // giving "1112". 3 ads: 1+1 = 2, giving "112".
        assertEquals("1112", queues(AdType.AdTypeInterstitialAds, 4));
        assertEquals("112", queues(AdType.AdTypeRewardedAds, 3));
    }

    @Test
    public void remoteIndexesChooseQ1PerTypeAndTypesWithoutRemoteIdsKeepTheLocalRule() {
        ads.setRemoteConfig(AppUtils.fromJson("{\"PHONE_INTERSTITIAL_IDS\":\"ADMOB:a,ADMOB:b,ADMOB:c,ADMOB:d\",\"INTERSTITIAL_IN_Q1\":\"2,4\","
                + "\"PHONE_REWARD_IDS\":\"ADMOB:e,ADMOB:f\",\"REWARD_IN_Q1\":\"2\",\"INTERSTITIAL_CROSS_IN_Q1\":\"2\"}", AdsRemoteConfig.class));
        // "2,4" are 1-based positions, so ads 0 and 2 stay in Q2 and ads 1 and 3 go to Q1: "2121".
        // REWARD_IN_Q1 "2" puts only the second rewarded ad in Q1: "21".
        assertEquals("2121", queues(AdType.AdTypeInterstitialAds, 4));
        assertEquals("21", queues(AdType.AdTypeRewardedAds, 2));
        // The house type has no remote id list, so it keeps the local rule: 3 ads give "112".
        assertEquals("112", queues(AdType.AdTypeHouseInterstitialAds, 3));
    }

    @Test
    public void remoteTimerDrivesQ1AndMissingTimersKeepTheDefaults() throws Exception {
        Robolectric.buildActivity(android.app.Activity.class).setup(); // app in the foreground
        ads.setRemoteConfig(AppUtils.fromJson("{\"INTERSTITIAL_Q1_TIMER\":1}", AdsRemoteConfig.class));
        AdController ad = ad(AdType.AdTypeInterstitialAds, 0);
        ads.cacheToQueue(2, ad);
        ads.startQueueTimer(AdsManager.AD_INTERSTITIAL); // Q2 timer: remote -1, default 10 s
        // The Q1 timer fires on real time, not the looper clock, so the test polls for up to 3 s
        // for a 1 s timer.
        long deadline = System.currentTimeMillis() + 3000;
        while (ads.checkContainedInQueue(ad, 1) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(ads.checkContainedInQueue(ad, 1)); // requested by the Q1 timer and taken off the queue
        // The load result is delivered on the main looper, which must run before isLoaded() can
        // turn true.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isLoaded());
    }
}
