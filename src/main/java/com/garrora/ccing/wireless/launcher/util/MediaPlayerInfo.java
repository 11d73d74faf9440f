/*
 * Listener contract through which MediaPlayerController forwards the current session's metadata
 * and playback state, either of which may be null.
 */
package com.garrora.ccing.wireless.launcher.util;

import android.media.MediaMetadata;
import android.media.session.PlaybackState;

public interface MediaPlayerInfo {
    void updateMediaMetaData(MediaMetadata metadata);
    void updatePlaybackState(PlaybackState playbackState);
}
