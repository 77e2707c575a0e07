/*
 * Base list activity that sets the subclass's layout, runs an analytics session from creation to
 * stop, and offers the shared settings and about menu. It reads the ad upgrade state again on
 * every resume and sets the ad view and default banner from it, so the ad callbacks act on the
 * state from the latest resume. onSaveInstanceState stores the selected row, or the first visible
 * row when none is selected. onCreate reads that row back into a position that subclasses fetch
 * through getRestorePosition.
 */
package com.vallanor.android.dc.base;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.vallanor.android.dc.AboutActivity;
import com.vallanor.android.dc.MainPreferenceActivity;
import com.vallanor.android.dc.util.ProUpgradeUtil;
import com.vallanor.android.tsp.R;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

/** Base class for all ListActivities used to display Podcast feeds */
public abstract class DroidCatcherListActivity extends ListActivity implements MobclixAdViewListener {
    /**
     * Bundle key written by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_SELECTED_ROW = "selected_row";

    /** The ad view associated with this activity */
    MobclixMMABannerXLAdView mAdView;

    /** Upgrade status enum */
    private AdUpgradeState mAdUpgradeState;

    /** Default image (shown when upgrade is available) */
    private ImageView mDefaultBanner;

    /** Select list row to restore selection to, -1 == leave it alone */
    private int mRestorePosition = -1;

    /**
     * Called when the activity is first created.
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));

        // Only a recreated activity has saved state; a fresh start keeps -1, so subclasses leave
        // the selection alone.
        if(savedInstanceState != null) {
            mRestorePosition = savedInstanceState.getInt(STATE_SELECTED_ROW);
        }

        // The banner views are looked up here but first used in onResume, which always runs after
        // onCreate.
        setContentView(getContentView());

        mAdView = (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview);
        mDefaultBanner = (ImageView) findViewById(R.id.default_banner);
    }

    protected abstract int getContentView();

    /**
     * Return the position to restore
     * @return position if not -1, then caller should restore selection to this value.
     */
    public int getRestorePosition() {
        // Example: with no selection and row 12 first visible when state was saved, this returns
        // 12 after recreation.
        return mRestorePosition;
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    // Every list activity gets the same settings and about menu.
	    inflater.inflate(R.menu.standard_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings and about are handled here; any other item is passed to the superclass and its
		// answer returned.
		boolean processed = true;

		// Handle all of the possible menu actions.
		switch (item.getItemId()) {
			case R.id.menu_settings:
                startActivity(new Intent(this, MainPreferenceActivity.class));
				break;

            case R.id.menu_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}

		return processed;
	}

    /**
     * Called when activity paused
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

	/**
     * Called when activity resumed
     */
    @Override
    protected void onResume() {
        super.onResume();

        FlurryAgent.onPageView();
        // Read on each resume, so an upgrade installed while the activity was in the background
        // hides the ads when the user returns.
        mAdUpgradeState = ProUpgradeUtil.getAdUpgradeState(this);

        switch(mAdUpgradeState) {
            case UPGRADE_INSTALLED:
                mAdView.setVisibility(View.GONE);
                mDefaultBanner.setVisibility(View.GONE);
                break;
            case UPGRADE_AVAILABLE:
                // The upgrade banner shows until an ad loads; then onSuccessfulLoad shows the ad
                // in its place.
                mAdView.addMobclixAdViewListener(this);
                mAdView.setVisibility(View.GONE);
                mDefaultBanner.setVisibility(View.VISIBLE);
                mDefaultBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the banner opens the upgrade URL held in resources.
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_market_upgrade_url)));
                        startActivity(marketIntent);
                    }
                });
                break;
            case NO_UPGRADE_AVAILABLE:
                mAdView.addMobclixAdViewListener(this);
                mAdView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /** Called when activity is about to be put in background, save selected row */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list reports -1 when no row is selected, as in touch mode, so the first visible row
        // is saved instead to keep the scroll spot.
        int selectedRow = getListView().getSelectedItemPosition();
        if(selectedRow == -1) {
            selectedRow = getListView().getFirstVisiblePosition();
        }
        outState.putInt(STATE_SELECTED_ROW, selectedRow);
    }

    /**
     * Called when activity stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session started in onCreate.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public String keywords() {
        // Ad keywords come from a string resource.
        return getString(R.string.config_keywords);
    }

    @Override
    public void onAdClick(MobclixAdView view) {
        // Each ad click is logged as an analytics event.
        FlurryAgent.onEvent("Mobclix ad clicked");
    }

    @Override
    public void onCustomAdTouchThrough(MobclixAdView view, String string) {
        // Nothing to do for custom ads.
    }

    @Override
    public void onFailedLoad(MobclixAdView view, int errorCode) {
        // A failed load falls back to the upgrade banner only when an upgrade is available.
        switch(mAdUpgradeState) {
            case UPGRADE_AVAILABLE:
                mAdView.setVisibility(View.GONE);
                mDefaultBanner.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onOpenAllocationLoad(MobclixAdView view, int openAllocationCode) {
        return false;
    }

    @Override
    public void onSuccessfulLoad(MobclixAdView adView) {
        // A loaded ad replaces the upgrade banner only in the upgrade-available state.
        switch(mAdUpgradeState) {
            case UPGRADE_AVAILABLE:
                mAdView.setVisibility(View.VISIBLE);
                mDefaultBanner.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public String query() {
        // No query string is given to the ad SDK.
        return null;
    }
}
