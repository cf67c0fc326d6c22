package com.zenvenex.mixnamewithsong.djnamemixerplus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void startScreenOpens() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppController);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.emptyText.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.banner_layout).getVisibility());
        com.facebook.ads.NativeAdLayout ad = activity.findViewById(R.id.native_ad_container);
        assertEquals(1, ad.getChildCount());
    }
}
