package app.util;

import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants$PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants$PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants$PlayerError;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants$PlayerState;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import logging.Logger;
import logging.LoggerFactory;

public class YouTubePlayerHolder {
    public final Logger log = LoggerFactory.getLogger(YouTubePlayerHolder.class);
    public boolean initialized = false;
    public boolean fullscreen = false;
    public bd.a_2 youTubePlayer;
    public YouTubePlayerHolder() { }
    public void initPlayer(YouTubePlayerView youtubePlayerView, final String videoId, final Lifecycle lifecycle, final cd.b_2 listener, final boolean looping) {
        // Runs at most once: an earlier call that got past setup, or a stored player, makes this
        // return.
        if (initialized || hasPlayer())
            return;
        try {
            youtubePlayerView.setEnableAutomaticInitialization(false); //Initialize YoutubePlayer with a video and custom options later

            // Only h has a body. It stores the player passed in, so hasPlayer() becomes true only
            // after that callback runs.
            cd.d_2 youtubePlayerListener = new cd.d_2() {
                @Override
                public void a(bd.a_2 youTubePlayer, PlayerConstants$PlaybackQuality playbackQuality) {

                }

                @Override
                public void b(bd.a_2 youTubePlayer, float v) {

                }

                @Override
                public void c(bd.a_2 youTubePlayer, float v) {

                }

                @Override
                public void d(bd.a_2 youTubePlayer, PlayerConstants$PlaybackRate playbackRate) {

                }

                @Override
                public void e(bd.a_2 youTubePlayer, PlayerConstants$PlayerError playerError) {

                }

                @Override
                public void f(bd.a_2 youTubePlayer) {

                }

                @Override
                public void g(bd.a_2 youTubePlayer, PlayerConstants$PlayerState playerState) {

                }

                @Override
                public void h(bd.a_2 youTubePlayer) {
                    YouTubePlayerHolder.this.youTubePlayer = youTubePlayer;
                    com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.f_2.a(youTubePlayer, lifecycle, videoId, 0F);
                    if (looping) {
                        youTubePlayer.d();
                    }
                }

                @Override
                public void i(bd.a_2 youTubePlayer, String s) {

                }

                @Override
                public void j(bd.a_2 youTubePlayer, float v) {

                }
            };

            youtubePlayerView.f(youtubePlayerListener, new dd.a_2.a_3().e(1).d(1).c());
            // Set before h has necessarily run, so isInitialized() can be true while hasPlayer()
            // is still false. A later exception leaves it true.
            initialized = true;

            // The flag is updated before forwarding, so isFullscreen() already shows the new state
            // inside the caller's listener. listener must be non-null, and a throw here is outside
            // the try.
            youtubePlayerView.e(new cd.b_2() {
                @Override
                public void a(View view, zf.a_2<qf.k_2> exitFullScreen) {
                    fullscreen = true;
                    listener.a(view, exitFullScreen);
                }

                @Override
                public void b() {
                    fullscreen = false;
                    listener.b();
                }
            });
            lifecycle.a(youtubePlayerView); //bind YoutubePlayerView to app lifecycle
        } catch (Exception e) {
            // initialization failures are ignored
        }
    }
    public boolean hasPlayer() {
        return !(youTubePlayer == null);
    }
    public boolean isFullscreen() {
        return fullscreen;
    }

    public void pausePlayer() {
        // Does nothing until h has stored the player.
        if (hasPlayer())
            youTubePlayer.d();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onStop() {
    }
    public void onResume() {
    }

}
