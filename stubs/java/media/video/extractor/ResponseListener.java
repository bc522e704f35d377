// Stand-in for the video-page stream extractor (an outside library that cannot be had): the
// callback of HttpClient.fetchVideo, called on the main thread.
package media.video.extractor;

public interface ResponseListener {

    void onSuccess(HttpResponse response);

    void onFailure(Throwable error);
}
