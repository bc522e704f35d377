/*
 * Checks the full-screen viewer of a stored page. The view helper uploads a file to the S3 bucket
 * under a chosen key, points a UserDocument at the plain bucket URL and shows the viewer through
 * the host. Images are expected inline in the zoomable view, with a signed source and a future
 * expiry. Other files are expected to leave the vault on screen and start an Intent chooser. The
 * tests also check how the title follows the key, and that coming back from an outside viewer
 * after a long pause locks the organizer again.
 */
package com.app.yesu.organizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.yesu.Device;
import com.app.yesu.R;
import com.app.yesu.Utils.CommonUtils;
import com.app.yesu.fragmentactivity.OrganizerFragmentActivity;
import com.app.yesu.model.UserDocument;
import com.app.yesu.ui.TouchImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

/**
 * Native graphics mode runs real Bitmap encoding and decoding, so the PNG written in the image
 * test decodes back to an 8-pixel-wide bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrganizerViewerTest {

    /** Stores the file under KEY in the bucket and opens the viewer on its page. */
    private static UserDocument view(OrganizerFragmentActivity host, String key, File file) throws Exception {
        // The upload comes first so the object exists when the viewer resolves the page's URL.
        CommonUtils.createS3Client().putObject(new PutObjectRequest(CommonUtils.getBucketName(), key, file));
        UserDocument page = new UserDocument();
        // Only the unsigned bucket URL is set here; the signed source name and the expiry are
        // expected to be filled in by the viewer.
        page.setUrl("https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/" + key);
        FragmentFileViewFullScreen viewer = new FragmentFileViewFullScreen();
        viewer.setFileItem(page);
        host.replaceFragmentAndUpdate(viewer, true, "344");
        Device.settle();
        return page;
    }

    @Test
    public void anImageIsShownFromItsPresignedUrl() throws Exception {
        OrganizerFragmentActivity host = Vault.unlocked();
        // An 8 by 6 image in one opaque colour; its width of 8 is what the final assertion looks
        // for after decoding.
        Bitmap red = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        red.eraseColor(0xFFC83030);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The key has an underscore before the timestamp, and the title is expected to come out as
        // the bare file name scan.png.
        UserDocument page = view(host, "scan_7-1500000000000.png", Vault.file("scan.png", png.toByteArray()));

        assertTrue(Vault.shown(host) instanceof FragmentFileViewFullScreen);
        assertEquals("scan.png", ((TextView) host.findViewById(R.id.txtTitle)).getText().toString());
        // Either form of S3 signature parameter is accepted: X-Amz-Signature from version 4
        // signing, or Signature= from the older scheme.
        assertTrue(page.getSourceName().contains("X-Amz-Signature") || page.getSourceName().contains("Signature="));
        assertTrue(page.getExpiryTime() > System.currentTimeMillis());
        TouchImageView image = (TouchImageView) host.findViewById(R.id.imgDisplay);
        assertNotNull(image.getDrawable());
        assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void otherTypesGoToAViewerApp() throws Exception {
        OrganizerFragmentActivity host = Vault.unlocked();
        // Unlike the image key, here the file name follows the timestamp.
        view(host, "7_1500000000000_form.pdf", Vault.pdf("form.pdf"));

        // The PDF is not shown inline: the host starts a chooser for a result, wrapping an
        // ACTION_VIEW intent whose data is the signed URL, hence the query mark after form.pdf.
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().contains("form.pdf?"));
        // While the outside app is open the upload flag is set, and the vault, not the viewer,
        // stays in the frame.
        assertTrue(OrganizerFragmentActivity.isUploading);
        assertTrue(Vault.shown(host) instanceof FragmentDocsTab);
    }

    @Test
    public void afterTheViewerAppTheOrganizerAsksForThePasswordOnceThePeriodRanOut() throws Exception {
        OrganizerFragmentActivity host = Vault.unlocked();
        view(host, "7_1500000000000_form.pdf", Vault.pdf("form.pdf"));
        Vault.started.pause().stop(); // the viewer app covers the vault, then answers request 888
        // A cancelled result matches a user backing out of the viewer app.
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        Vault.started.restart().resume();
        Device.settle();

        // Advancing the main looper by five minutes and two seconds lets the lock period run out
        // before the organizer is opened again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(2));
        // A newly built activity stands for reopening the organizer; it must start on the password
        // screen.
        OrganizerFragmentActivity later = Robolectric.buildActivity(OrganizerFragmentActivity.class).setup().get();
        Device.settle();
        assertTrue(Vault.shown(later) instanceof FragmentOrganizerEnterPassword);
    }

    @Test
    public void anUnderscoreOnlyInTheFolderKeepsTheOrganizerTitle() throws Exception {
        OrganizerFragmentActivity host = Vault.unlocked();
        // Here the only underscore is in the folder part my_docs, and one byte of content is
        // enough because only the title is checked.
        view(host, "my_docs/scan.png", Vault.file("scan.png", new byte[] {1}));

        assertTrue(Vault.shown(host) instanceof FragmentFileViewFullScreen);
        assertEquals(host.getString(R.string.organizer), ((TextView) host.findViewById(R.id.txtTitle)).getText().toString());
    }
}
