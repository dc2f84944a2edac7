/*
 * Checks that InAppHost.playVideo gives a VideoView holding exactly the link passed in.
 */
package uk.co.minerel.apps.order;

import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import stubs.phone.InAppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoDialogTest extends AppTestBase {

    @Test
    public void videoDialogPlaysTheLinkItIsGiven() {
        VideoView video = InAppHost.playVideo("https://www.example.com/videos/order-tracking.mp4");
        assertEquals("https://www.example.com/videos/order-tracking.mp4", shadowOf(video).getVideoURIString());
        // Playback must already have been started, not just the link set.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
