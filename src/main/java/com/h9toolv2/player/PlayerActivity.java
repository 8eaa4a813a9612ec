/*
 * Plays the launching intent's data URI with ExoPlayer on a SurfaceView, with a
 * StyledPlayerControlView stacked over it in a FrameLayout. onCreate builds the player, binds it
 * to the surface and the controls, and starts playback as soon as it is prepared; onDestroy
 * releases it and clears the field. The player lives in a static field, so code outside this
 * instance can reach it between those two calls.
 */
package com.h9toolv2.player;

import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import androidx.appcompat.app.AppCompatActivity;
import app.ui.adapter.ActionClickListener;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

// Plays the intent's URI.
public class PlayerActivity extends AppCompatActivity {
    public static SimpleExoPlayer player;
    public static boolean isPlayRequested;
    public StyledPlayerControlView controlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surface = new SurfaceView(this);
        controlView = new StyledPlayerControlView(this);
        root.addView(surface);
        // Added after the surface, so the controls draw on top of the video.
        root.addView(controlView);
        setContentView(root);
        surface.setOnClickListener(new ActionClickListener(this, 1));
        player = new SimpleExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(surface);
        controlView.setPlayer(player);
        player.setMediaItem(MediaItem.fromUri(getIntent().getData()));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) player.release();
        player = null;
    }
}
