/*
 * Base activity that sets the subclass's layout and runs an analytics session from onCreate to
 * onStop. It also decides once, at creation, how the banner area looks from the ad upgrade state.
 * That state is kept in a field and read again by the ad callbacks, so a later ad load success or
 * failure swaps the ad view and the default banner only when an upgrade is available. Subclasses
 * supply only the layout id, and that layout must contain the banner ad view and default banner
 * ids looked up here.
 */
package com.vallanor.android.dc.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallanor.android.dc.util.ProUpgradeUtil;
import com.vallanor.android.tsp.R;
import com.flurry.android.FlurryAgent;
import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

/** Abstract base class for all DroidCatcher activities */
public abstract class AbstractDroidCatcherActivity extends Activity implements MobclixAdViewListener {
    /** The ad view associated with this activity */
    private MobclixMMABannerXLAdView mAdView;

    /** Upgrade status enum */
    private AdUpgradeState mAdUpgradeState;

    /** Default image (shown when upgrade is available) */
    private ImageView mDefaultBanner;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, or the banner views come
        // back null.
        setContentView(getContentView());
        // The session opened here is closed in onStop, and onResume logs page views inside it.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
        mAdView = (MobclixMMABannerXLAdView)findViewById(R.id.banner_adview);
        mDefaultBanner = (ImageView) findViewById(R.id.default_banner);
        // Read only once per creation, so a change in upgrade state is seen only after the
        // activity is recreated.
        mAdUpgradeState = ProUpgradeUtil.getAdUpgradeState(this);

        switch(mAdUpgradeState) {
            case UPGRADE_INSTALLED:
                // No listener is registered in this state, so the ad callbacks never bring either
                // view back.
                mAdView.setVisibility(View.GONE);
                mDefaultBanner.setVisibility(View.GONE);
                break;
            case UPGRADE_AVAILABLE:
                // The ad starts hidden and the upgrade banner shows; the registered listener lets
                // onSuccessfulLoad swap them once an ad arrives.
                mAdView.addMobclixAdViewListener(this);
                mAdView.setVisibility(View.GONE);
                mDefaultBanner.setVisibility(View.VISIBLE);
                mDefaultBanner.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the default banner opens the upgrade URL held in resources as a
                        // VIEW intent.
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

    /**
     * Layout resource id passed to setContentView in onCreate.
     */
    protected abstract int getContentView();

    /**
     * Called when activity resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.onPageView();
    }

    /**
     * Called when activity paused
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called when activity stopped
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the analytics session opened in onCreate.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public String keywords() {
        // Ad keywords come from a string resource.
        return getString(R.string.config_keywords);
    }

    @Override
    public void onAdClick(MobclixAdView view) {
        // Each ad click is recorded as an analytics event.
        FlurryAgent.onEvent("Mobclix ad clicked");
    }

    @Override
    public void onCustomAdTouchThrough(MobclixAdView view, String string) {
        // Nothing to do for custom ads.
    }

    @Override
    public void onFailedLoad(MobclixAdView view, int errorCode) {
        // A failed load falls back to the upgrade banner only in the upgrade-available state;
        // other states keep the views as onCreate left them.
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
        // Mirror of onFailedLoad: a loaded ad replaces the upgrade banner only when an upgrade is
        // available.
        switch(mAdUpgradeState) {
            case UPGRADE_AVAILABLE:
                mAdView.setVisibility(View.VISIBLE);
                mDefaultBanner.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public String query() {
        return null;
    }
}
