/*
 * Plays a video full screen, picked from a list passed in the intent's "video_info" bundle or
 * taken from the intent's data URI, and serves as the listener for its VideoControllerView.
 * Surface creation drives setup: surfaceCreated calls setupMediaPlayer, which builds the
 * MediaPlayer and the controller and prepares the source, and onPrepared then sizes, orients and
 * starts playback. Controller commands (play, pause, seek, zoom, screen mode, next/previous, exit)
 * come back through the listener methods and act on the shared mMediaPlayer and surface.
 * Next/previous reuse the same player through reset, setDataSource and prepare. A null mController
 * marks a player already torn down by the back press, so surfaceDestroyed releases rather than
 * pauses.
 */
package com.quarolor.hdvideoplayer.Activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.quarolor.hdvideoplayer.Model.Video;
import com.quarolor.hdvideoplayer.R;
import com.quarolor.hdvideoplayer.Utils.ExtractThumbUtility;
import com.quarolor.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import com.quarolor.hdvideoplayer.VideoPlayer.ScreenUtil;
import com.quarolor.hdvideoplayer.VideoPlayer.VideoControllerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideoPlayerActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener,
        MediaPlayer.OnVideoSizeChangedListener , MediaPlayer.OnCompletionListener {
    ResizeSurfaceView mVideoSurface;
    MediaPlayer mMediaPlayer;
    VideoControllerView mController;
    private View mContentView;
    private View mLoadingView;
    private String mVideoPath;
    private String mVideoTitle;
    private Uri mVideoUri;
    private int mVideoWidth;
    private int mVideoHeight;
    private boolean mIsComplete;
    /**
     * Screen mode passed to the surface's adjustSize; changeScreenSize replaces it, and rotation
     * reapplies it.
     */
    private String mScreenSize = "Fit Screen";
    /**
     * Stays empty when the activity is started with a plain data URI, and then next/previous do
     * nothing.
     */
    private List<Video> videos = new ArrayList<Video>();
    private int videoIndex;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_player);
        // The bundle carries a serializable List<Video> under "video_list" and the position to
        // play under "video_index".
        Bundle videoInfo = getIntent().getBundleExtra("video_info");
        if(videoInfo!=null) {
            videos = (List<Video>) videoInfo.getSerializable("video_list");
            videoIndex = videoInfo.getInt("video_index");
            mVideoPath  = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();

            if(mVideoPath!=null && !mVideoPath.isEmpty()) {
                // The file path of the chosen video is turned into a content URI for the player;
                // an empty or null path finishes the activity instead.
                mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
            } else {
                finish();
            }
        } else{
            mVideoUri = getIntent().getData();
        }
        mVideoSurface = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);
        // Player setup waits for the surface: surfaceCreated builds the player once the display
        // exists.
        mVideoSurface.getHolder().addCallback(this);
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mController.toggleControllerView();
            }
        });
    }


    public void onBackPressed() {
        if(mController!=null) {
            // While the controller is locked, back presses are ignored.
            if(mController.isLocked()) {
            } else {
                // The player is released and mController nulled before finishing, so
                // surfaceDestroyed takes the release branch and resetPlayer finds nothing left to
                // free.
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                mController = null;
                super.onBackPressed();
            }
        }
    }
    private void setupMediaPlayer() {
        mVideoSurface.getHolder().addCallback(this);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnVideoSizeChangedListener(this);

        // The activity is both the context and the control listener; the controller attaches
        // itself to videoSurfaceContainer with brightness, volume and seek gestures enabled.
        mController = new VideoControllerView.Builder(this, this)
                .withVideoTitle(mVideoTitle)
                .withVideoSurfaceView(mVideoSurface)
                .canControlBrightness(true)
                .canControlVolume(true)
                .canSeekVideo(true)
                .build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        // Any failure while setting the source goes to exit(), which releases and nulls
        // mMediaPlayer.
        try {
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setDataSource(this, mVideoUri);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            exit();
        } catch (SecurityException e) {
            e.printStackTrace();
            exit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            exit();
        } catch (IOException e) {
            e.printStackTrace();
            exit();
        }

        // Playback is started only from onPrepared; a video that can't be opened or prepared
        // closes the player, which releases it, so prepare() is skipped.
        if(mMediaPlayer!=null) {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());

            try {
                // prepare() blocks until the source is ready, and the onPrepared listener
                // registered above then starts playback.
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                exit();
            }
        }
    }

    /**
     * Wraps to the start: with 3 videos at index 2, the next index is 0. Does nothing when the
     * list is empty.
     */
    public void loadNextVideo() {
        if(videos.size()!=0) {
            if ((videoIndex + 1) < videos.size() && videos.size() != 0) {
                videoIndex++;
                loadVideo();
            } else {
                videoIndex = 0;
                loadVideo();
            }
        }
    }

    /**
     * Does not wrap: at index 0 the first video is simply reloaded.
     */
    public void loadPreviousVideo() {
       if(videos.size()!=0) {
           if ((videoIndex - 1) >= 0) {
               videoIndex--;
               loadVideo();
           } else {
               videoIndex = 0;
               loadVideo();
           }
       }
    }

    /**
     * The controller's title is updated first; an existing player is reset to its idle state so
     * setDataSource is allowed again, while a released player is rebuilt through setupMediaPlayer.
     */
    private void loadVideo() {
        mVideoPath  = videos.get(videoIndex).getData();
        mVideoTitle = videos.get(videoIndex).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        mController.setVideoTitle(mVideoTitle);
        if(mMediaPlayer == null) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setDataSource(this, mVideoUri);
                mMediaPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                exit();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are not consumed here; taps reach the content view's click listener, which
        // toggles the controller.
        return false;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Runs only once onPrepared has stored a nonzero video size; it fits the video to the
        // content view in "Fit Screen" mode and records that size as the surface's min/max bounds.
        if ((mVideoHeight > 0) && (mVideoWidth > 0)) {
            mVideoSurface.adjustSize(mContentView.getWidth(),mContentView.getHeight(), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), "Fit Screen");
            mVideoSurface.saveMinMaxVideoSize(mMediaPlayer.getVideoWidth(),mMediaPlayer.getVideoHeight());
        }
    }

   @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the video is refitted to the device's pixel size using the current
        // screen mode.
        if(mVideoWidth > 0 && mVideoHeight > 0) {
            mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this,"pixel"), ScreenUtil.getDeviceHeight(this,"pixel"), mVideoWidth, mVideoHeight,mScreenSize);
        }
    }
    /**
     * Nulling the field after release lets every later null check skip player calls.
     */
    private void resetPlayer() {
        if(mMediaPlayer!=null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // On first creation the player is built; when the surface comes back while the paused
        // player still exists, the display is reattached and playback resumes.
        if(mMediaPlayer==null) {
            setupMediaPlayer();
        } else {
            mMediaPlayer.setDisplay(mVideoSurface.getHolder());
            mMediaPlayer.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A null controller means the back press already stopped playback, so the player is
        // released; otherwise it is only paused to be resumed in surfaceCreated.
        if(mController==null) {
            resetPlayer();
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mLoadingView.setVisibility(View.GONE);
        mVideoSurface.setVisibility(View.VISIBLE);
        mIsComplete = false;
        mVideoHeight = mp.getVideoHeight();
        mVideoWidth = mp.getVideoWidth();
        // Orientation follows the video's shape: 1920x1080 requests landscape, while square or
        // taller video requests portrait.
        if(mVideoWidth > mVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mMediaPlayer.start();
        mController.togglePausePlay();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is always reported as 0.
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        // These getters return 0 or false once the player is released, so the controller's polling
        // never touches a freed player.
        return mMediaPlayer!=null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return mMediaPlayer!=null ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer!=null ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public boolean isComplete() {
        return mIsComplete;
    }

    @Override
    public void pause() {
        if(mMediaPlayer!=null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int position) {
        if(mMediaPlayer!=null) {
            mMediaPlayer.seekTo(position);
        }
    }

    @Override
    public void start() {
        if(mMediaPlayer!=null) {
            mMediaPlayer.start();
            // Clearing the flag tells the controller playback is no longer at its end.
            mIsComplete = false;
        }
    }

    @Override
    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void toggleRotateScreen() {
        if(isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void changeScreenSize(String type) {
        // The mode is stored so a later rotation reapplies it.
        mScreenSize = type;
        mVideoSurface.adjustSize(ScreenUtil.getDeviceWidth(this,"pixel"),ScreenUtil.getDeviceHeight(this,"pixel"),mVideoWidth,mVideoHeight,mScreenSize);
    }

    @Override
    public void zoomVideo(String zoomType) {
        // Zoom is computed against the device's pixel size and the current mode, and the resulting
        // percentage is shown through the controller.
        mVideoSurface.zoomVideo(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mMediaPlayer.getVideoWidth(), mMediaPlayer.getVideoHeight(), mScreenSize, zoomType);
        mController.showInfo(mVideoSurface.getZoomPercentage() + "%");
    }

    @Override
    protected void onDestroy() {
        // Calling this when back press or exit already released the player is harmless, since
        // resetPlayer checks for null.
        resetPlayer();
        super.onDestroy();
    }

    @Override
    public void exit() {
        // Used both by the controller and by the error paths in setupMediaPlayer and loadVideo.
        resetPlayer();
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // isComplete reports this flag until start() or the next onPrepared clears it.
        mIsComplete = true;
        mController.resetMediaController();
    }
}
