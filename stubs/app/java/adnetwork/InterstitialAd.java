package adnetwork;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the interstitial ad network: a plain stand-in with no network and no key. An ad is
 * "ready" once loadAd() has run, and show() only logs that it was shown.
 */
public class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void loadAd() {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        Log.i("InterstitialAd", "interstitial shown (stand-in)");
    }
}
