/*
 * Checks that SDKTool reads free space from StatFs stats registered with Robolectric and that its
 * OpenURL starts a view intent from the given activity.
 */
package com.sdk.sdkmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class SDKToolTest {

    @Test
    public void readFreeSpaceMultipliesBlockSizeByAvailableBlocks() {
        // The stats are 1000 blocks, 500 free and 300 available. ShadowStatFs reports a fixed
        // 4096-byte block size, so 4096 × 300 = 1,228,800 bytes are expected.
        ShadowStatFs.registerStats("/sdcard", 1000, 500, 300);

        assertEquals(4096L * 300, new SDKTool().readFreeSpace("/sdcard"));
    }

    @Test
    public void readFreeSpaceFailureGivesLargeValue() {
        // A null path must not throw; the fixed value asserted here is the expected result.
        assertEquals(1000000000000L, new SDKTool().readFreeSpace(null));
    }

    @Test
    public void openURLStartsViewIntent() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

        new SDKTool().OpenURL("https://example.com/news", activity);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/news", started.getDataString());
    }
}
