/*
 * The view keeps no playback state of its own: every action goes through the
 * MediaPlayerControlListener, which it also polls for position, duration and play state. Three
 * posted runnables drive the timing: one hides the controls, one hides the info text, and one
 * refreshes the seek bar each second while the controls show. Builder.withVideoSurfaceView must be
 * called before build, since the constructor sets the touch listener on that surface and then adds
 * the view to the anchor.
 */
package com.quarolor.hdvideoplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarolor.hdvideoplayer.R;
import com.quarolor.hdvideoplayer.Utils.TheUtility;

/**
 * The player's controls, laid over the FrameLayout given to build(). They hide by themselves after
 * a few seconds. Drags on the video surface change the brightness (left half), the volume (right
 * half) or the position (horizontal); a tap shows or hides the controls. While locked, only the
 * lock control answers.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Milliseconds without interaction before mHide runs.
     */
    private static final int HIDE_TIMEOUT = 3000;
    /**
     * Cycled by the screen-size button. The index starts at 0, so the first press sends "Stretch".
     */
    private static final String[] SCREEN_SIZES = {"Fit Screen", "Stretch", "100%"};
    /**
     * The kind of drag a touch has become; it is chosen once past the slop and stays fixed until
     * the next down.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_BRIGHTNESS = 1;
    private static final int GESTURE_VOLUME = 2;
    private static final int GESTURE_SEEK = 3;

    /**
     * Everything the controls need from the player; the controller calls these and never reaches
     * the media player directly.
     */
    public interface MediaPlayerControlListener {
        void start();

        void pause();

        int getDuration();

        int getCurrentPosition();

        void seekTo(int position);

        boolean isPlaying();

        boolean isComplete();

        int getBufferPercentage();

        boolean isLandscape();

        void toggleRotateScreen();

        /**
         * Receives one of the SCREEN_SIZES strings.
         */
        void changeScreenSize(String type);

        /**
         * Receives "in" or "out".
         */
        void zoomVideo(String zoomType);

        void exit();

        void loadNextVideo();

        void loadPreviousVideo();
    }

    /**
     * The can... flags default to false, so each gesture kind does nothing unless its call enables
     * it; the title defaults to empty.
     */
    public static class Builder {
        private Activity context;
        private MediaPlayerControlListener listener;
        private String title = "";
        private SurfaceView surfaceView;
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity context, MediaPlayerControlListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }

        public Builder canControlBrightness(boolean canControlBrightness) {
            this.canControlBrightness = canControlBrightness;
            return this;
        }

        public Builder canControlVolume(boolean canControlVolume) {
            this.canControlVolume = canControlVolume;
            return this;
        }

        public Builder canSeekVideo(boolean canSeekVideo) {
            this.canSeekVideo = canSeekVideo;
            return this;
        }

        /**
         * The returned view has already been added to anchorView.
         */
        public VideoControllerView build(FrameLayout anchorView) {
            return new VideoControllerView(this, anchorView);
        }
    }

    private Activity mContext;
    private MediaPlayerControlListener mPlayer;
    private AudioManager mAudioManager;
    private boolean mCanControlBrightness;
    private boolean mCanControlVolume;
    private boolean mCanSeekVideo;
    private boolean mIsLocked;
    /**
     * Index into SCREEN_SIZES of the last size sent to the player.
     */
    private int mScreenSizeIndex;
    private View mControls;
    private Button mLockButton;
    private Button mPauseButton;
    private TextView mTitle;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private TextView mInfo;
    private SeekBar mSeekBar;
    /**
     * Where the current touch went down; each move measures dx and dy from here.
     */
    private float mDownX;
    private float mDownY;
    private int mGesture;
    /**
     * The position, brightness or volume at the moment the drag's kind was chosen. Each move sets
     * an absolute value from it plus the whole drag so far, so moves do not add up errors.
     */
    private int mGestureStartValue;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable mHideInfo = new Runnable() {
        @Override
        public void run() {
            mInfo.setVisibility(GONE);
        }
    };
    /**
     * Reposts itself every second; show() posts it and hide() removes it, so it runs only while
     * the controls show and the seek bar is not held.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            setProgress();
            postDelayed(this, 1000);
        }
    };

    private VideoControllerView(Builder builder, FrameLayout anchorView) {
        super(builder.context);
        mContext = builder.context;
        mPlayer = builder.listener;
        mCanControlBrightness = builder.canControlBrightness;
        mCanControlVolume = builder.canControlVolume;
        mCanSeekVideo = builder.canSeekVideo;
        // Volume gestures act on the music stream.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Inflates into this view itself, so the lookups below find the inflated children.
        LayoutInflater.from(mContext).inflate(R.layout.media_controller, this);
        mControls = findViewById(R.id.controls);
        mLockButton = (Button) findViewById(R.id.lock);
        mPauseButton = (Button) findViewById(R.id.pause);
        mTitle = (TextView) findViewById(R.id.title);
        mCurrentTime = (TextView) findViewById(R.id.time_current);
        mEndTime = (TextView) findViewById(R.id.time_end);
        mInfo = (TextView) findViewById(R.id.info);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        // One listener serves all the buttons; onClick tells them apart by id.
        for (int id : new int[]{R.id.exit, R.id.previous, R.id.pause, R.id.next, R.id.rotate,
                R.id.screen_size, R.id.zoom_in, R.id.zoom_out, R.id.lock}) {
            findViewById(id).setOnClickListener(this);
        }
        setVideoTitle(builder.title);
        // Touches on the video surface go to onTouch.
        builder.surfaceView.setOnTouchListener(this);
        // Fills the anchor so the controls lie over the whole video.
        anchorView.addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the controls, following playback, until HIDE_TIMEOUT passes without a touch. */
    private void show() {
        mControls.setVisibility(VISIBLE);
        mLockButton.setVisibility(VISIBLE);
        // Brings the play/pause label up to date each time the controls appear.
        togglePausePlay();
        // Removing before posting leaves exactly one refresh loop and one hide timer, however
        // often show() runs.
        removeCallbacks(mShowProgress);
        post(mShowProgress);
        removeCallbacks(mHide);
        postDelayed(mHide, HIDE_TIMEOUT);
    }

    private void hide() {
        mControls.setVisibility(GONE);
        // When locked, the lock button stays on screen, because it is the only control that can
        // unlock.
        if (!mIsLocked) {
            mLockButton.setVisibility(GONE);
        }
        removeCallbacks(mShowProgress);
    }

    public void toggleControllerView() {
        // Taps while locked do not bring the controls up.
        if (mIsLocked) {
            return;
        }
        if (mControls.getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setVideoTitle(String title) {
        mTitle.setText(title);
    }

    public void togglePausePlay() {
        // Reads the play state at the time of the call, so it reflects a start or pause only after
        // that call has run.
        mPauseButton.setText(mPlayer.isPlaying() ? R.string.pause : R.string.play);
    }

    /** Shows a short text over the video for a second. */
    public void showInfo(String text) {
        mInfo.setText(text);
        mInfo.setVisibility(VISIBLE);
        // Restarting the timer keeps repeated messages, as during a drag, visible until a second
        // after the last one.
        removeCallbacks(mHideInfo);
        postDelayed(mHideInfo, 1000);
    }

    /** At the end of a video the controls stay up, offering to play it again. */
    public void resetMediaController() {
        show();
        // show() armed the hide timer; cancelling it keeps the controls up until the next
        // interaction arms it again.
        removeCallbacks(mHide);
    }

    private void setProgress() {
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // The max is the duration in milliseconds, so progress maps one to one onto the position
        // passed to seekTo.
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        mCurrentTime.setText(TheUtility.stringForTime(position));
        mEndTime.setText(TheUtility.stringForTime(duration));
    }

    private void doPauseResume() {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            // After completion, play starts over from 0 instead of from the end.
            if (mPlayer.isComplete()) {
                mPlayer.seekTo(0);
            }
            mPlayer.start();
        }
        togglePausePlay();
    }

    @Override
    public void onClick(View v) {
        // Lock is handled first: it toggles even while locked, and locking hides the controls at
        // once.
        if (v.getId() == R.id.lock) {
            mIsLocked = !mIsLocked;
            mLockButton.setText(mIsLocked ? R.string.unlock : R.string.lock);
            if (mIsLocked) {
                hide();
            } else {
                show();
            }
            return;
        }
        // Every other button restarts the refresh and the hide timer before its action.
        show();
        switch (v.getId()) {
            case R.id.pause:
                doPauseResume();
                break;
            case R.id.next:
                mPlayer.loadNextVideo();
                break;
            case R.id.previous:
                mPlayer.loadPreviousVideo();
                break;
            case R.id.rotate:
                mPlayer.toggleRotateScreen();
                break;
            case R.id.screen_size:
                // Wraps after the last entry: Fit Screen, Stretch, 100%, then Fit Screen again.
                mScreenSizeIndex = (mScreenSizeIndex + 1) % SCREEN_SIZES.length;
                mPlayer.changeScreenSize(SCREEN_SIZES[mScreenSizeIndex]);
                showInfo(SCREEN_SIZES[mScreenSizeIndex]);
                break;
            case R.id.zoom_in:
                mPlayer.zoomVideo("in");
                break;
            case R.id.zoom_out:
                mPlayer.zoomVideo("out");
                break;
            case R.id.exit:
                mPlayer.exit();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; the refresh in setProgress also triggers this callback, with
        // fromUser false.
        if (fromUser) {
            mPlayer.seekTo(progress);
            mCurrentTime.setText(TheUtility.stringForTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // While the thumb is held, the refresh does not overwrite the bar and the controls do not
        // hide.
        removeCallbacks(mHide);
        removeCallbacks(mShowProgress);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts both the refresh and the hide timer.
        show();
    }

    /** Gestures on the video surface; a drag's kind is set once it passes the touch slop. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are consumed and ignored while locked.
        if (mIsLocked) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mGesture = GESTURE_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                // Inverted so that dragging upward is positive and raises brightness or volume.
                float dy = mDownY - event.getY();
                // The distance from the down point must exceed the slop before a kind is chosen;
                // smaller moves leave GESTURE_NONE, so the up still counts as a tap.
                if (mGesture == GESTURE_NONE && Math.hypot(dx, dy) > ViewConfiguration.get(mContext).getScaledTouchSlop()) {
                    // A mostly horizontal drag seeks. A mostly vertical drag controls brightness
                    // when it started on the left half of the surface, and volume when it started
                    // on the right half.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        mGesture = GESTURE_SEEK;
                        mGestureStartValue = mPlayer.getCurrentPosition();
                    } else if (mDownX < v.getWidth() / 2) {
                        mGesture = GESTURE_BRIGHTNESS;
                        // 128 is returned when the setting has no value.
                        mGestureStartValue = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
                    } else {
                        mGesture = GESTURE_VOLUME;
                        mGestureStartValue = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                if (mGesture == GESTURE_SEEK && mCanSeekVideo) {
                    int duration = mPlayer.getDuration();
                    // A drag across the full width moves by the whole duration; in a 100 s video,
                    // 540 px right on a 1080 px surface adds 50 s. The result is clamped to 0
                    // through duration.
                    int position = Math.max(0, Math.min(duration, mGestureStartValue + (int) (dx / v.getWidth() * duration)));
                    mPlayer.seekTo(position);
                    showInfo(TheUtility.stringForTime(position));
                } else if (mGesture == GESTURE_BRIGHTNESS && mCanControlBrightness) {
                    // The full height spans 255 levels; 960 px up on a 1920 px surface adds 127,
                    // since 127.5 is truncated, and the result is clamped to 0 through 255.
                    setBrightness(Math.max(0, Math.min(255, mGestureStartValue + (int) (dy / v.getHeight() * 255))));
                } else if (mGesture == GESTURE_VOLUME && mCanControlVolume) {
                    int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Uses the same scale but rounds; with a max of 15, a 640 px rise on 1920 px
                    // adds round(5.0), which is 5.
                    int volume = Math.max(0, Math.min(max, mGestureStartValue + Math.round(dy / v.getHeight() * max)));
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                    showInfo("Volume : " + volume);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop counts as a tap.
                if (mGesture == GESTURE_NONE) {
                    toggleControllerView();
                }
                break;
        }
        // Returning true on the down is what keeps the move and up events arriving at this
        // listener.
        return true;
    }

    /** The system setting (when it may be written) and this window's brightness, 0 to 255. */
    private void setBrightness(int brightness) {
        // Below API 23 the system setting is written without a check; from 23 it is written only
        // when the app may write settings. The window brightness below is set in both cases.
        if (Build.VERSION.SDK_INT < 23 || Settings.System.canWrite(mContext)) {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
        }
        WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        // Window brightness runs from 0 to 1, so 255 gives 1.0 and 128 gives about 0.5.
        params.screenBrightness = brightness / 255f;
        mContext.getWindow().setAttributes(params);
        // Integer percent, so 128 gives 128 * 100 / 255, which is 50%.
        showInfo("Brightness : " + brightness * 100 / 255 + "%");
    }
}
