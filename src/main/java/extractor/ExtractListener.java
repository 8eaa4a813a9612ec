/*
 * Receives one lookup's outcome: report calls onError or onSuccess and then onFinish.
 */
package extractor;

public interface ExtractListener {
    void onError(String statusMessage);

    void onSuccess(VideoDetail vidDetail);

    void onFinish();
}
