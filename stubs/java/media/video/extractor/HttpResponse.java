// Stand-in for the video-page stream extractor (an outside library that cannot be had): the
// player config of one video, as quality (e.g. "360p") -> stream URL.
package media.video.extractor;

import java.util.Map;

public class HttpResponse {

    private final Map<String, String> streams;

    HttpResponse(Map<String, String> streams) {
        this.streams = streams;
    }

    public Map<String, String> getStreams() {
        return streams;
    }
}
