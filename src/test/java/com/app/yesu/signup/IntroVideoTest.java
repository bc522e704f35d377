/*
 * Opens the sign-up video screen against the test backend and checks what reaches its VideoView.
 * HttpClient.playerHost is static. One test points it at a path the backend does not know so that
 * extraction fails, and tearDown restores the backend's player host so later tests get working
 * extraction again.
 */
package com.app.yesu.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.VideoView;

import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.server.BackendServer;

import media.video.extractor.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The intro video of the sign-up: the extractor's answer reaches the VideoView. */
@RunWith(RobolectricTestRunner.class)
public class IntroVideoTest {

    @Before
    public void setUp() {
        Device.pointAtBackend();
    }

    @After
    public void tearDown() {
        HttpClient.playerHost = BackendServer.playerHost();
    }

    @Test
    public void extractedStreamPlaysInTheVideoView() throws Exception {
        SignUpPrepareMyMapActivity activity = Robolectric.buildActivity(SignUpPrepareMyMapActivity.class).setup().get();
        Device.settle();

        VideoView video = (VideoView) activity.findViewById(R.id.videoViewIntro);
        // the player config offers 360p and 720p; the app's quality pick is 360p
        assertEquals(BackendServer.playerHost() + "/media/177295101-360p.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressVideo).getVisibility());
    }

    @Test
    public void failedExtractionLeavesTheVideoUnsetAndEnablesContinue() throws Exception {
        HttpClient.playerHost = BackendServer.playerHost() + "/unknown-player";
        SignUpPrepareMyMapActivity activity = Robolectric.buildActivity(SignUpPrepareMyMapActivity.class).setup().get();
        Device.settle();

        VideoView video = (VideoView) activity.findViewById(R.id.videoViewIntro);
        // With no stream the URI stays null; Continue is enabled at once, unlike the success path
        // where it waits for playback to complete, and a connection toast is shown.
        assertNull(shadowOf(video).getVideoURIString());
        assertTrue(activity.findViewById(R.id.btnContinue).isEnabled());
        assertEquals(activity.getString(R.string.problem_in_connection), ShadowToast.getTextOfLatestToast());
    }
}
