/*
 * Plays a video whose data-source URL is the name of a file in the app's assets, opening it
 * through an asset file descriptor rather than a path. prepare releases the old player, starts a
 * fresh media thread and builds the MediaPlayer on that thread, with this object as every
 * listener. A failure to open the asset is reported to the Jzvd through a Handler on the thread
 * that called prepare.
 */
package com.belvonix.nolohome.launcher.huawei.player;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;

import cn.jzvd.JZMediaSystem;
import cn.jzvd.Jzvd;

/**
 * A JZMediaSystem whose URL is the name of a file in the app's assets folder.
 */
public class JZMediaSystemAssertFolder extends JZMediaSystem {

    public JZMediaSystemAssertFolder(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        release();
        mMediaHandlerThread = new HandlerThread("JZVD");
        mMediaHandlerThread.start();
        mMediaHandler = new Handler(mMediaHandlerThread.getLooper());
        handler = new Handler();
        mMediaHandler.post(() -> {
            String asset = jzvd.jzDataSource.getCurrentUrl().toString();
            // try-with-resources closes the descriptor when the block ends, after setDataSource
            // has been given its offset and length.
            try (AssetFileDescriptor fd = jzvd.getContext().getAssets().openFd(asset)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setLooping(jzvd.jzDataSource.looping);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setOnSeekCompleteListener(this);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnVideoSizeChangedListener(this);
                // The offset and length select the asset's slice of the package file that the
                // descriptor points into.
                mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                mediaPlayer.prepareAsync();
                // A surface is attached only if one was saved earlier. prepareAsync reports back
                // through onPrepared or onError.
                if (SAVED_SURFACE != null) {
                    mediaPlayer.setSurface(new Surface(SAVED_SURFACE));
                }
            } catch (IOException e) {
                Log.e("JZMediaSystemAssert", "prepare: no asset " + asset, e);
                handler.post(() -> jzvd.onError(1000, 1000));
            }
        });
    }
}
