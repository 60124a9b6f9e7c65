/*
 * Checks that the notification list, profile and search screens still build, fill their lists and
 * react to input when no ad ever loads. Each ad view is found as an AdView, and every interstitial
 * checked reports not loaded.
 */
package com.obridex.motorazy;

import static com.obridex.motorazy.MainAdminTest.noti;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.SearchView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: the screens with ads work with the ads stand-in, which never has an ad to show. */
public class AdsTest extends AppTest {

    @Test
    public void screensWithAdsWorkWhenNoAdLoads() {
        String bob = user("+912222222222", "Bob");
        // Bob is made first and Ann last, so Ann is the signed-in user when the screens are built.
        String me = user("+911111111111", "Ann");
        noti(me, bob, "p1", "Like", "no");
        Notification_user list = Robolectric.buildActivity(Notification_user.class).setup().get();
        idle();
        assertTrue(list.findViewById(R.id.adView1) instanceof AdView);
        assertTrue(list.findViewById(R.id.adView2) instanceof AdView);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.notirecycler)).getAdapter().getItemCount());
        assertFalse(list.mInterstitialAd2.isLoaded());

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        BottomNavigationView nav = main.findViewById(R.id.navigationuser);
        nav.setSelectedItemId(R.id.navigation_profile);
        idle();
        assertEquals("Ann", main.fragmentProfile.ETusername.getText().toString());
        assertFalse(main.fragmentProfile.mInterstitialAd3.isLoaded());
        nav.setSelectedItemId(R.id.navigation_search);
        idle();
        ((SearchView) main.findViewById(R.id.searchview)).setQuery("bo", false);
        idle();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.searchrecycler)).getAdapter().getItemCount());
        assertTrue(main.findViewById(R.id.adView1) instanceof AdView);
        assertFalse(main.fragmentSearch.mInterstitialAd1.isLoaded());
    }
}
