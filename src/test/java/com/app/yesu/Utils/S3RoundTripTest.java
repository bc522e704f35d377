/*
 * Tests S3RoundTripTest runs an S3 round trip through the client CommonUtils builds. It puts a
 * file under a new key, reads it back over a presigned URL with a plain HttpURLConnection, then
 * deletes it and polls until it is gone. BackendServer.object reads the stored bytes on the server
 * side, so each step is checked apart from the client.
 */
package com.app.yesu.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.amazonaws.services.s3.model.PutObjectRequest;
import com.app.yesu.Device;
import com.app.yesu.api.Session;
import com.app.yesu.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An upload, its presigned read and its deletion, through CommonUtils' S3 client, as the upload screens do. */
@RunWith(RobolectricTestRunner.class)
public class S3RoundTripTest {

    @Before
    public void setUp() throws Exception {
        Device.pointAtBackend();
        Session.signIn(); // the login keeps the bucket and keys of the server's AWS details
    }

    @Test
    public void putPresignedGetAndDelete() throws Exception {
        byte[] content = "page one".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("page", ".jpg");
        Files.write(file.toPath(), content);
        // The same key is used for the put, the stored URL and every server-side check below.
        String key = CommonUtils.generateUserFileKey() + ".jpg";

        CommonUtils.createS3Client().putObject(new PutObjectRequest(CommonUtils.getBucketName(), key, file));
        assertArrayEquals(content, BackendServer.object(key));

        // The stored form is a bucket-host URL; getPresignedUrl and deleteS3Image both take this
        // form and must recover the key from it.
        String storedUrl = "https://" + CommonUtils.getBucketName() + ".s3.amazonaws.com/" + key;
        String presigned = CommonUtils.getPresignedUrl(storedUrl);
        // Presigning adds signing parameters, so the result must differ from the stored URL.
        assertNotEquals(storedUrl, presigned);
        HttpURLConnection read = (HttpURLConnection) new URL(presigned).openConnection();
        assertEquals(200, read.getResponseCode());
        try (InputStream in = read.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Copies until read signals end of stream; the loop stops on -1, and a blocking stream
            // returns 0 only for an empty buffer.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            assertArrayEquals(content, out.toByteArray());
        }

        CommonUtils.deleteS3Image(storedUrl);
        // Deletion may complete after deleteS3Image returns, so the test polls up to 40 times at
        // 50 ms, about two seconds, before asserting.
        for (int i = 0; i < 40 && BackendServer.object(key) != null; i++) Thread.sleep(50);
        assertNull(BackendServer.object(key));
    }
}
