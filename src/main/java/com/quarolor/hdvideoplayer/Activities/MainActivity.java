package com.quarolor.hdvideoplayer.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.quarolor.hdvideoplayer.Fragments.AllVideos;
import com.quarolor.hdvideoplayer.Fragments.Folders;
import com.quarolor.hdvideoplayer.R;

import adnetwork.InterstitialAd;

/**
 * The start: a home with "All Videos" and "Folders", each opening its fragment in flContent on the
 * back stack. The fragments clear isHome when they show.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Public so the fragments can clear it; onBackPressed reads it to choose between leaving the
     * app and popping the back stack.
     */
    public boolean isHome = true;
    private View home;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        home = findViewById(R.id.home);
        findViewById(R.id.all_videos).setOnClickListener(this);
        findViewById(R.id.folders).setOnClickListener(this);
        interstitialAd = new InterstitialAd(this);
        // Loaded at start so the first showInter call can find an ad ready.
        interstitialAd.loadAd();
    }

    @Override
    public void onClick(View v) {
        // Any view other than folders opens All Videos.
        Fragment fragment = v.getId() == R.id.folders ? new Folders() : new AllVideos();
        home.setVisibility(View.GONE);
        // Each entry goes on the back stack, and onBackPressed counts these entries.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
    }

    public void showInter() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        // The next ad loads whether or not one was just shown.
        interstitialAd.loadAd();
    }

    /**
     * Away from the home Back goes back one step, and from the last fragment to the home; at the
     * home it leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (isHome) {
            super.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            // Popping the last fragment leaves flContent empty, so the home comes back.
            getSupportFragmentManager().popBackStack();
            home.setVisibility(View.VISIBLE);
            isHome = true;
            setTitle(R.string.app_name);
        }
    }
}
