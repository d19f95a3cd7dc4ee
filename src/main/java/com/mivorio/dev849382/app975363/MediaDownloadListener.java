/*
 * Passes the download outcome for one audio item to the player activity: results go to its
 * onDownloadResult, while errors only store their message on the activity, and only for status
 * codes -3 and -1.
 */
package com.mivorio.dev849382.app975363;

/**
 * Passes the download result for an audio item back to the player activity.
 */
final class MediaDownloadListener implements DownloadCallback {
    final Audioplayer_1604265304_09b84e2cf6 activity;
    final AudioItem item;

    MediaDownloadListener(
            Audioplayer_1604265304_09b84e2cf6 activity,
            AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(DownloadResult result) {
        activity.onDownloadResult(item, result);
    }

    @Override
    public final void onError(String message, int statusCode) {
        // Other error codes are ignored, so errorMessage keeps its earlier value.
        if (statusCode == -3 || statusCode == -1) {
            activity.errorMessage = message;
        }
    }
}
