// Stand-in for the video-page stream extractor (an outside library that cannot be had): from a
// video page URL (its id is the last path segment) it GETs <playerHost>/video/<id>/config on a
// background thread, reads {"streams":{"<quality>":"<url>",...}} and hands the map, or the
// failure, to the listener on the main thread. playerHost is read on first use from the app's
// string resource "player_host"; tests and runs may set it first.
package media.video.extractor;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fetches with a plain HTTP GET: the id is the page URL's last path segment, and the referer is
 * the only header set. Any failure reaches onFailure on the main thread: no id, no player_host
 * resource, a status other than 200, or JSON without streams.
 */
public class HttpClient {

    public static String playerHost;

    private static final HttpClient INSTANCE = new HttpClient();

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    public void fetchVideo(final String videoPageUrl, final String referer, final ResponseListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // AsyncTask's pool: the same background threads as the app's own requests.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final HttpResponse response = new HttpResponse(fetchStreams(videoPageUrl, referer));
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(e);
                        }
                    });
                }
            }
        });
    }

    private static Map<String, String> fetchStreams(String videoPageUrl, String referer) throws Exception {
        String id = videoPageUrl == null ? null : Uri.parse(videoPageUrl).getLastPathSegment();
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("no video id in " + videoPageUrl);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(
                host() + "/video/" + Uri.encode(id) + "/config").openConnection();
        try {
            if (referer != null) {
                connection.setRequestProperty("Referer", referer);
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("video " + id + ": HTTP " + status);
            }
            JSONObject streams = new JSONObject(read(connection.getInputStream())).getJSONObject("streams");
            Map<String, String> map = new LinkedHashMap<>();
            for (Iterator<String> keys = streams.keys(); keys.hasNext(); ) {
                String quality = keys.next();
                map.put(quality, streams.getString(quality));
            }
            return map;
        } finally {
            connection.disconnect();
        }
    }

    private static synchronized String host() throws Exception {
        if (playerHost == null) {
            // The running application is found through ActivityThread by reflection; setting
            // playerHost beforehand skips this resource lookup.
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            int id = app.getResources().getIdentifier("player_host", "string", app.getPackageName());
            if (id == 0) {
                throw new IllegalStateException("no player_host string resource");
            }
            playerHost = app.getString(id);
        }
        return playerHost;
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
