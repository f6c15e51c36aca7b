/*
 * Wraps a YouTubePlayerView so it is set up once with a given video, and keeps the YouTubePlayer
 * once it reports ready. It also mirrors fullscreen changes into a flag before forwarding them to
 * the caller's listener. initPlayer must be called first: pausePlayer and hasPlayer act only after
 * the ready callback has run, while isInitialized only reports that setup was started.
 */
package app.util;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YouTubePlayerHolder {
    public final Logger log = LoggerFactory.getLogger(YouTubePlayerHolder.class);
    /**
     * initialized and youTubePlayer together make initPlayer a one-time call, and neither is reset
     * anywhere in this class.
     */
    public boolean initialized = false;
    public boolean fullscreen = false;
    public YouTubePlayer youTubePlayer;
    public YouTubePlayerHolder() { }
    public void initPlayer(YouTubePlayerView youtubePlayerView, final String videoId, final Lifecycle lifecycle, final FullscreenListener listener, final boolean looping) {
        // Either flag blocks re-entry, so a second call with another video id is ignored without
        // notice.
        if (initialized || hasPlayer())
            return;
        try {
            youtubePlayerView.setEnableAutomaticInitialization(false); //Initialize YoutubePlayer with a video and custom options later

            // Only onReady has a body. It stores the player passed in, so hasPlayer() becomes true
            // only after that callback runs.
            YouTubePlayerListener youtubePlayerListener = new YouTubePlayerListener() {
                @Override
                public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlaybackQuality playbackQuality) {

                }

                @Override
                public void onCurrentSecond(YouTubePlayer youTubePlayer, float v) {

                }

                @Override
                public void onVideoDuration(YouTubePlayer youTubePlayer, float v) {

                }

                @Override
                public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlaybackRate playbackRate) {

                }

                @Override
                public void onError(YouTubePlayer youTubePlayer, PlayerError playerError) {

                }

                @Override
                public void onApiChange(YouTubePlayer youTubePlayer) {

                }

                @Override
                public void onStateChange(YouTubePlayer youTubePlayer, PlayerState playerState) {

                }

                @Override
                public void onReady(YouTubePlayer youTubePlayer) {
                    YouTubePlayerHolder.this.youTubePlayer = youTubePlayer;
                    // Starts the requested video from 0 seconds, loading or only cueing it
                    // according to the lifecycle state.
                    YouTubePlayerUtils.loadOrCueVideo(youTubePlayer, lifecycle, videoId, 0F);
                    // With looping set, playback is paused right after the video is requested, so
                    // it waits for a later play call.
                    if (looping) {
                        youTubePlayer.pause();
                    }
                }

                @Override
                public void onVideoId(YouTubePlayer youTubePlayer, String s) {

                }

                @Override
                public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float v) {

                }
            };

            // controls(1) shows the player controls and fullscreen(1) the fullscreen button.
            youtubePlayerView.initialize(youtubePlayerListener, new IFramePlayerOptions.Builder().controls(1).fullscreen(1).build());
            // Set before onReady has necessarily run, so isInitialized() can be true while
            // hasPlayer() is still false. A later exception leaves it true.
            initialized = true;

            youtubePlayerView.addFullscreenListener(new FullscreenListener() {
                @Override
                public void onEnterFullscreen(View view, kotlin.jvm.functions.Function0<kotlin.Unit> exitFullScreen) {
                    // The flag is updated before forwarding, so isFullscreen() is already current
                    // inside the caller's callback; listener must be non-null or these callbacks
                    // throw.
                    fullscreen = true;
                    listener.onEnterFullscreen(view, exitFullScreen);
                }

                @Override
                public void onExitFullscreen() {
                    fullscreen = false;
                    listener.onExitFullscreen();
                }
            });
            lifecycle.addObserver(youtubePlayerView); //bind YoutubePlayerView to app lifecycle
        } catch (Exception e) {
            // initialization failures are ignored
        }
    }
    public boolean hasPlayer() {
        return !(youTubePlayer == null);
    }
    /**
     * Reflects only changes reported through the fullscreen listener, and stays false before any
     * are reported.
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    public void pausePlayer() {
        // Does nothing until onReady has stored the player.
        if (hasPlayer())
            youTubePlayer.pause();
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * onStop and onResume do nothing; lifecycle handling comes from the observer registered in
     * initPlayer.
     */
    public void onStop() {
    }
    public void onResume() {
    }

}
