package com.quarolor.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The video surface, sized for one of the screen sizes "Fit Screen", "Stretch" and "100%", and
 * zoomed in steps of 10% of that size.
 */
public class ResizeSurfaceView extends SurfaceView {
    private int mMinWidth;
    private int mMinHeight;
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * 100 is the unzoomed size from measure, and each zoom step moves it by 10.
     */
    private int mZoomPercentage = 100;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void adjustSize(int width, int height, int videoWidth, int videoHeight, String screenSize) {
        int[] size = measure(width, height, videoWidth, videoHeight, screenSize);
        if (size != null) {
            // Choosing a screen size always resets the zoom to 100%.
            mZoomPercentage = 100;
            setSize(size[0], size[1]);
        }
    }

    /** Zoom stays between a quarter of the video's size and four times it. */
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        // Must run before zooming. Until then all four bounds are 0, the range check in zoomVideo
        // fails, and nothing zooms.
        mMinWidth = videoWidth / 4;
        mMinHeight = videoHeight / 4;
        mMaxWidth = videoWidth * 4;
        mMaxHeight = videoHeight * 4;
    }

    public void zoomVideo(int width, int height, int videoWidth, int videoHeight, String screenSize, String zoomType) {
        int[] size = measure(width, height, videoWidth, videoHeight, screenSize);
        if (size == null) {
            return;
        }
        // Any zoomType other than "in" zooms out.
        int percentage = mZoomPercentage + ("in".equals(zoomType) ? 10 : -10);
        // The percentage applies to the unzoomed size, not the current one, so steps do not
        // compound. For example, 1280 wide at 110 gives 1408.
        int zoomedWidth = size[0] * percentage / 100;
        int zoomedHeight = size[1] * percentage / 100;
        // A step out of range is dropped and mZoomPercentage stays, so the next step starts from
        // the last accepted one.
        if (zoomedWidth >= mMinWidth && zoomedHeight >= mMinHeight && zoomedWidth <= mMaxWidth && zoomedHeight <= mMaxHeight) {
            mZoomPercentage = percentage;
            setSize(zoomedWidth, zoomedHeight);
        }
    }

    public int getZoomPercentage() {
        return mZoomPercentage;
    }

    /** The unzoomed size in a space of width x height, or null while the video's size is unknown. */
    private int[] measure(int width, int height, int videoWidth, int videoHeight, String screenSize) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        if ("100%".equals(screenSize)) {
            return new int[]{videoWidth, videoHeight};
        }
        if ("Fit Screen".equals(screenSize)) {
            // Cross-multiplied to compare aspect ratios without division. A wider video fills the
            // width: 1280x720 in 1080x1920 gives 1080x607.
            if (videoWidth * height > width * videoHeight) {
                return new int[]{width, width * videoHeight / videoWidth};
            }
            return new int[]{height * videoWidth / videoHeight, height};
        }
        // Anything else, "Stretch" included, fills the space and ignores the aspect ratio.
        return new int[]{width, height};
    }

    private void setSize(int width, int height) {
        // The view must already have layout params, that is, it must be in a layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }
}
