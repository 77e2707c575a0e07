/*
 * Hosts the app's main screen: a navigation drawer built from the configured podcast, news, video
 * and social feeds, a fragment container whose content replaceFragment swaps, banner and
 * interstitial ads, and in-app billing for an ad-free upgrade. onStart binds a download service
 * and a playback service, and onStop unbinds them. While bound, the two connection classes
 * register listeners that push download progress, play-state changes and current-item changes into
 * whichever fragments are present, mostly gated by the paused flag. Fragments reach playback and
 * downloads through the controller methods here, which forward to the bound service and return a
 * default when it is unbound or a remote call fails. On mobile data a background check of the
 * stream URL can trigger a fetch of proxy addresses into a local database, at most once every
 * three hours.
 */
package com.vallanor.android.dc;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.vallanor.android.audio.shoutcast.ShoutcastHttpServer;
import com.vallanor.android.billing.BillingHelper;
import com.vallanor.android.billing.BillingResult;
import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.billing.Inventory;
import com.vallanor.android.billing.Purchase;
import com.vallanor.android.billing.StringCipher;
import com.vallanor.android.common.RemoteConfig;
import com.vallanor.android.feed.FeedItemStore;
import com.vallanor.android.feed.ProxyDatabase;
import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.adapter.NavDrawerAdapter;
import com.vallanor.android.dc.base.AbstractAudioService;
import com.vallanor.android.dc.base.DownloadController;
import com.vallanor.android.dc.base.PlaybackController;
import com.vallanor.android.dc.base.WebPageEvents;
import com.vallanor.android.dc.base.PurchaseState;
import com.vallanor.android.dc.base.AdController;
import com.vallanor.android.dc.facebook.StatusFeedFragment;
import com.vallanor.android.dc.newsfeed.FeedFragment;
import com.vallanor.android.dc.newsfeed.FeedTypes;
import com.vallanor.android.dc.newsfeed.NewsItemStore;
import com.vallanor.android.dc.podcast.PodcastListFragment;
import com.vallanor.android.dc.receivers.ShowStartReceiver;
import com.vallanor.android.dc.service.feedpoller.PollRequestReceiver;
import com.vallanor.android.dc.settings.SettingsFragment;
import com.vallanor.android.dc.twitter.TwitterListFragment;
import com.vallanor.android.dc.util.AesDecoder;
import com.vallanor.android.dc.util.AnalyticsTracker;
import com.vallanor.android.dc.util.FeedItemInfo;
import com.vallanor.android.dc.util.Prefs;
import com.vallanor.android.dc.util.SignatureVerifier;
import com.vallanor.android.dc.util.WebViewFragment;
import com.vallanor.android.dc.youtube.YoutubeFragment;
import com.vallanor.android.http.download.DownloadJob;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.http.download.DownloadStateListener;
import com.vallanor.android.http.download.IDownloadService;
import com.vallanor.android.service.FeedItemListener;
import com.vallanor.android.service.PlayStateChangedListener;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.android.service.IPlaybackService;
import com.vallanor.android.service.ProxySelector;
import com.vallanor.util.AndroidVersion;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.dranerex.kitchensink.image.ImageCache;
import com.dranerex.kitchensink.utils.NetworkDiagnostics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the controller for ads, downloads, playback and web-page events, and is also the
 * listener for its own banner view.
 */
public class MainActivity extends AppCompatActivity implements AdController,
        DownloadController, PlaybackController, WebPageEvents, MoPubView.BannerAdListener {

    /**
     * Set in onPause and cleared in onResume. The three service listeners, showPlaybackFragment,
     * startLiveStreamFromAlarm and onBackPressed all check it and do nothing while it is true.
     */
    private boolean paused = false;
    private ListView drawerList;

    /**
     * Last title passed to setTitle; onDrawerClosed puts it back on the action bar.
     */
    private CharSequence title;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Stays null until updateNowPlayingHeader inflates it. While it is null the play-state
     * listener cannot add the header, so the header first appears only after a current-item update
     * during active playback.
     */
    private View nowPlayingHeader;
    private NavDrawerAdapter drawerAdapter;
    /**
     * Becomes PURCHASED when the upgrade is installed, when an inventory query finds the upgrade,
     * or when a purchase of it completes; nothing here sets it back. It blocks the interstitial,
     * banner autorefresh and the donate menu item.
     */
    private PurchaseState purchaseState = PurchaseState.NOT_PURCHASED_OR_UNKNOWN;
    /**
     * Null until DownloadServiceConnection fills it, and reset to null in onStop; each download
     * method checks it before calling.
     */
    private IDownloadService downloadService;
    /**
     * Null until PlaybackServiceConnection fills it, and reset to null in onStop; each playback
     * method checks it directly or through isPlaybackActive and returns a default instead.
     */
    private IPlaybackService playbackService;
    private PlaybackServiceConnection playbackConnection;
    private DownloadServiceConnection downloadConnection;
    private BillingHelper billingHelper;
    /**
     * True while an inventory query is running, so setup completion cannot start a second one;
     * purchaseQueryListener clears it.
     */
    private boolean billingBusy = false;
    private MoPubView bannerView;
    private MoPubInterstitial interstitialAd;
    /**
     * Keyed by news-feed display title. The same map instance is handed to NavDrawerAdapter, so
     * refreshFeedCounts only has to call notifyDataSetChanged after updating it.
     */
    private Map<String, Integer> feedUnreadCounts = new HashMap<>();
    /**
     * Display title to news-feed key, filled by buildDrawerItems for each configured news feed.
     */
    private Map<String, String> feedKeys = new HashMap<>();
    /**
     * Display title to the fragment tag that onDrawerItemSelected uses for that news feed;
     * refreshFeedCounts finds the fragment through it.
     */
    private Map<String, String> feedTags = new HashMap<>();
    /**
     * Tracks whether progressBar is attached to the decor view, so onPageLoading never adds it
     * twice or removes it when it is absent.
     */
    private boolean progressBarShown;
    private ProgressBar progressBar;
    /**
     * True from the launch of the purchase flow until purchaseListener runs; donate taps in
     * between are ignored.
     */
    private boolean donating = false;
    /**
     * Created when the activity is constructed on the main thread, so posted runnables run on the
     * UI thread.
     */
    private Handler handler = new Handler();

    //listen for download service events and refresh the visible podcast lists
    private final DownloadStateListener downloadListener = new DownloadStateListener.DownloadStateListenerStub() {
        // Hands the finished job to each visible podcast list; hidden lists are skipped.
        @Override
        public void downloadComplete(DownloadJob job) {
            if (!paused) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof PodcastListFragment && fragment.isVisible()) {
                        ((PodcastListFragment) fragment).updateDownloadJob(job);
                    }
                }
            }
        }

        // Same dispatch as downloadComplete. It is called repeatedly during a download, so only
        // visible lists do the work of redrawing.
        @Override
        public void downloadProgressUpdated(DownloadJob job) {
            if (!paused) {
                //look for download items in the list and update
                //the byteCount
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof PodcastListFragment && fragment.isVisible()) {
                        ((PodcastListFragment) fragment).updateDownloadJob(job);
                    }
                }
            }
        }
    };

    //listen to audio playback event and try to update any relevant fragments
    private final FeedItemListener playbackListener = new FeedItemListener.FeedItemListenerStub() {
        // Unlike the download listener, this reaches every PodcastListFragment whether visible or
        // not, then the shoutcast and playback screens found by tag, then the drawer header.
        @Override
        public void activeItemUpdated(DroidCatcherFeedItem feedItem) {
            if (!paused) {
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof PodcastListFragment) {
                        ((PodcastListFragment) fragment).updateActiveItem(feedItem);
                    }
                }

                //look for the shoutcast fragment
                ShoutcastFragment shoutcastFragment = null;
                // The fragment found by tag is cast directly. A ClassCastException, raised if
                // another type holds the tag, is swallowed so the remaining updates still run.
                try {
                    shoutcastFragment = (ShoutcastFragment) getSupportFragmentManager().findFragmentByTag("shoutcastmode");
                    if (shoutcastFragment != null) {
                        shoutcastFragment.showBitrate(feedItem);
                    }
                } catch (ClassCastException ignored) {
                }

                // Same pattern for the regular player: a missing fragment is skipped and a wrong
                // type is ignored.
                PlaybackFragment playbackFragment = null;
                try {
                    playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback_mode");
                    if (playbackFragment != null) {
                        playbackFragment.updateProgress(feedItem);
                    }
                } catch (ClassCastException ignored) {
                }

                // The drawer header is refreshed only while playback is in an active state, as
                // defined by isPlaybackActive.
                if (isPlaybackActive()) {
                    updateNowPlayingHeader(feedItem);
                }
            }
        }
    };

    //listen to audio playback state changed events and update any relevant fragments
    private final PlayStateChangedListener playbackStateListener = new PlayStateChangedListener.PlayStateChangedListenerStub() {
        // playState must be a valid index into AbstractAudioService.PLAY_STATES; both switches and
        // the fragment updates read the state through that array.
        @Override
        public void playStateChanged(int playState) {
            if (!paused) {
                // The title-bar spinner shows only while buffering; every other state hides it.
                switch (AbstractAudioService.PLAY_STATES[playState]) {
                    case BUFFERING:
                        setProgressBarIndeterminateVisibility(true);
                        break;

                    default:
                        setProgressBarIndeterminateVisibility(false);
                }

                //show navbar now playing header if not shown
                switch (AbstractAudioService.PLAY_STATES[playState]) {
                    case BUFFERING:
                    case PLAYING:
                    case PAUSED:
                    case PAUSE_WAIT:
                        // The header is added only once it has been inflated; before the first
                        // activeItemUpdated it is null and this step is skipped.
                        if (drawerList.getHeaderViewsCount() == 0 && nowPlayingHeader != null) {
                            addNowPlayingHeader();
                        }
                        break;
                    default:
                        // Any state outside the four listed above, such as IDLE or ERROR, takes
                        // the header out of the drawer again.
                        if (drawerList.getHeaderViewsCount() > 0)
                            removeNowPlayingHeader();
                }

                ShoutcastFragment shoutcastFragment;
                // Only a visible shoutcast screen gets the new state; a hidden one is left as it
                // was.
                try {
                    //look for the currently displayed shoutcast fragment
                    shoutcastFragment = (ShoutcastFragment) getSupportFragmentManager().findFragmentByTag("shoutcastmode");
                    if (shoutcastFragment != null && shoutcastFragment.isVisible()) {
                        shoutcastFragment.onStateChanged(playState);
                    }
                } catch (ClassCastException ignored) {
                }

                //look for the visible playback fragment
                PlaybackFragment playbackFragment;
                try {
                    playbackFragment = (PlaybackFragment) getSupportFragmentManager().findFragmentByTag("playback_mode");
                    if (playbackFragment != null && playbackFragment.isVisible()) {
                        playbackFragment.onPlaybackStateChanged(playState);
                    }
                } catch (ClassCastException ignored) {
                }

                // Podcast lists get every state change, visible or not, so their play indicators
                // match when they reappear.
                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof PodcastListFragment) {
                        ((PodcastListFragment) fragment).updatePlayState(playState);
                    }
                }
            }
        }
    };

    private final BillingHelper.InventoryListener purchaseQueryListener = new BillingHelper.InventoryListener() {
        // On a failed query the cached premium flag decides; on success the flag is recomputed
        // from the inventory and stored. A later start whose query fails still honours an earlier
        // purchase.
        @Override
        public void onQueryInventoryFinished(BillingResult result,
                              Inventory inventory) {
            boolean premium = false;
            if (result.isFailure()) {
                DebugLog.debug(getString(R.string.config_log_tag), "Error querying inventory");
                premium = Prefs.getBoolean(MainActivity.this, "com.vallanor.com.is_premium");
            } else {
                premium = inventory.hasPurchase("ad_free_upgrade");
                Prefs.putBoolean(MainActivity.this, "com.vallanor.com.is_premium", premium);
                DebugLog.debug(getString(R.string.config_log_tag), "inventory check for: ad_free_upgrade result is: " + premium);
            }
            // A non-premium result neither resets purchaseState nor shows the banner again.
            if (premium) {
                hideBannerAd();
                purchaseState = PurchaseState.PURCHASED;
            }
            // Cleared whether the query succeeded or failed, so a later setup callback may query
            // again.
            billingBusy = false;
        }
    };

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        // A failed purchase is only logged, and a successful purchase of any other SKU changes
        // nothing. donating is cleared in every case, so the menu item works again.
        @Override
        public void onPurchaseFinished(BillingResult result, Purchase purchase) {
            if (result.isFailure()) {
                DebugLog.debug(getString(R.string.config_log_tag), "Error purchasing: " + result);
            } else if (purchase.getSku().equals("ad_free_upgrade")) {
                purchaseState = PurchaseState.PURCHASED;
                hideBannerAd();
            }
            donating = false;
        }
    };

    /**
     * Only shown and clicked events go to analytics, each with a value of 0. Loaded and failed
     * events are only logged, and dismissal does nothing.
     */
    private final MoPubInterstitial.InterstitialAdListener interstitialListener = new MoPubInterstitial.InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            DebugLog.debug(getString(R.string.config_log_tag), "an interstitial Ad was loaded");
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            DebugLog.debug(getString(R.string.config_log_tag), "an interstitial Ad failed to load: " + errorCode);
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            AnalyticsTracker.peekInstance().sendEvent("Ad Impression", "Ad Provider", "MOPUB_INTERSTITIAL", 0L);

        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            AnalyticsTracker.peekInstance().sendEvent("Ad Clicked", "Ad Provider", "MOPUB_INTERSTITIAL", 0L);

        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            //do nothing
        }
    };

    /**
     * Resumed podcast lists reload at once; the others are only marked stale.
     */
    private BroadcastReceiver newEpisodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.debug(getString(R.string.config_log_tag), "New episode is available, trying to notify the episodes fragment");

            for (Fragment frag : getSupportFragmentManager().getFragments()) {
                if (frag instanceof PodcastListFragment) {
                    if (frag.isResumed()) {
                        ((PodcastListFragment) frag).reload(-1, false);
                    } else {
                        ((PodcastListFragment) frag).markStale();
                    }
                }
            }
        }
    };

    /**
     * Plays a download as soon as it finishes: the job key is used as a guid to look up the feed
     * item, which is passed to PlaybackService under the feed_item_to_play extra.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The job arrives as a Parcelable extra of the local broadcast.
            DownloadJob job = intent.getParcelableExtra("com.vallanor.http.downloadservice.DOWNLOAD_JOB");

            DebugLog.debug(getString(R.string.config_log_tag), "Completed download of: " + job.getTitle());
            DroidCatcherFeedItem feedItem = FeedItemStore.findItemByGuid(MainActivity.this, job.getKey());
            Intent service = new Intent(context, PlaybackService.class);
            // The cast selects the Parcelable overload of putExtra for the feed item.
            service.putExtra("feed_item_to_play", (Parcelable) feedItem);
            context.startService(service);
        }

    };

    /**
     * Sets up the screen, ads, billing and background work. The order matters in places, as noted
     * at each step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView or the framework throws. This
        // one enables the title-bar spinner that the play-state listener switches on while
        // buffering.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // These receivers stay registered until onDestroy, so they keep working while the activity
        // is stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(newEpisodeReceiver, new IntentFilter("new_episode_available"));
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadCompleteReceiver, new IntentFilter("download_has_completed"));

        // While is_first_run is not yet true, notify_when_live is switched on and is_first_run is
        // set. The default is applied once, and a later change by the user is kept.
        if (!Prefs.getBoolean(this, "is_first_run")) {
            Prefs.putBoolean(this, "notify_when_live", true);
            Prefs.putBoolean(this, "is_first_run", true);
        }

        //enable debug logging when the debug pref is set
        if (Prefs.getBoolean(this, "debug_mode_enabled")) {
            AppFlags.debugMode = true;
            DebugLog.setEnabled(true);
            DebugLog.debug(getString(R.string.config_log_tag), "Debug mode enabled");
        }

        // Starts as the activity label until a screen sets its own title.
        title = getTitle();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);

        //init the drawer nav
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // buildDrawerItems fills feedUnreadCounts, feedKeys and feedTags as a side effect, so all
        // three maps are populated once the adapter exists.
        drawerAdapter = new NavDrawerAdapter(this, feedUnreadCounts, buildDrawerItems());
        drawerList.setAdapter(drawerAdapter);

        // Restores the highlighted row after recreation. -1 means none, which is what
        // showPlaybackFragment stores while a player screen is shown.
        if (savedInstanceState != null) {
            int selectedRow = savedInstanceState.getInt("com.vallanor.nav.selectedrow", -1);
            drawerAdapter.setSelectedPosition(selectedRow);
            if (selectedRow != -1) {
                drawerList.setSelection(selectedRow);
            }
        }

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        // Ties the toolbar's navigation icon to the drawer; its callbacks below keep the title and
        // menu in step with the drawer.
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // While the drawer was open the menu was reduced; closing it restores the current
                // section title and rebuilds the menu.
                getSupportActionBar().setTitle(title);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this); // creates call to onPrepareOptionsMenu()

                //update the unread count of all feeds
                refreshFeedCounts();
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);

        // Both calls are needed for the toolbar icon to act as the drawer toggle.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The ad unit id and keywords come from string resources; this activity receives the
        // banner's load, failure and click callbacks.
        bannerView = (MoPubView) findViewById(R.id.adview);
        bannerView.setAdUnitId(getString(R.string.config_mopub_banner));
        bannerView.loadAd();
        bannerView.setBannerAdListener(this);
        bannerView.setKeywords(getString(R.string.config_keywords));

        // The interstitial is loaded only here. showInterstitial shows it once it is ready, and this class
        // never loads a replacement.
        interstitialAd = new MoPubInterstitial(this, getString(R.string.config_mopub_fullscreen));
        interstitialAd.setInterstitialAdListener(interstitialListener);
        interstitialAd.load();

        //view for overlaying progress bar
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The height of 24 is in pixels. The bar is built here but is only attached to the window
        // by onPageLoading.
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                24));
        // Shows 15 of the default maximum of 100 until the first onPageLoadProgress arrives.
        progressBar.setProgress(15);

        //check if premium is enabled, we don't want the in app billing overhead
        if (SignatureVerifier.isUpgradeInstalled(this) && AppFlags.featureThree) {
            // Billing setup is skipped only when both the upgrade is installed and
            // AppFlags.featureThree holds; if either is false, billing is set up as usual.
            purchaseState = PurchaseState.PURCHASED;
            hideBannerAd();
        } else {
            //init the in-app billing
            if (!TextUtils.isEmpty(getString(R.string.config_license_key))) {
                // The license key resource is stored encrypted and decrypted before BillingHelper
                // receives it. Any exception here is logged, and the app stays in the
                // NOT_PURCHASED_OR_UNKNOWN state with ads.
                try {
                    final String licenseKey = AesDecoder.decrypt(getString(R.string.config_license_key));
                    billingHelper = new BillingHelper(this, licenseKey);
                    billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
                        @Override
                        public void onSetupFinished(BillingResult result) {
                            if (!result.isSuccess()) {
                                DebugLog.debug(getString(R.string.config_log_tag), "Problem setting up In-app Billing: " + result);
                            } else {
                                // Setup finishes asynchronously. The query starts only if none is
                                // in flight and the helper still exists; onDestroy nulls it, so a
                                // late callback does nothing.
                                if (!billingBusy && (billingHelper != null && !billingHelper.isBusy())) {
                                    billingHelper.queryInventoryAsync(purchaseQueryListener);
                                    billingBusy = true;
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    DebugLog.error(getString(R.string.config_log_tag), "error enabling in-app billing", e);
                }
            }
        }

        // Only a fresh start opens the first drawer entry; on recreation the fragment manager
        // restores the previous screen itself.
        if (savedInstanceState == null)
            onDrawerItemSelected(0, false);

        //start the live stream when launched by the on-air alarm,
        //slight delay while fragments get init'd
        if (getIntent().getBooleanExtra("com.vallanor.onAirAlarm", false)) {
            // The alarm extra stays in the launch intent across recreation, so without this check
            // every rotation would restart the live stream.
            if (savedInstanceState == null) {
                // startLiveStreamFromAlarm returns at once if the playback service is not bound
                // yet. The stream therefore starts only if the binding requested in onStart
                // completes within these 500 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLiveStreamFromAlarm();
                    }
                }, 500);
            }
        }

        //open the playback screen directly when requested by the launching intent
        if (getIntent().getBooleanExtra("com.vallanor.showPlayback", false)) {
            if (savedInstanceState == null) {
                // playback_livestream picks the shoutcast screen over the regular player. This
                // runs before onStart has bound the service, so the regular player is created
                // without the current item as an argument.
                showPlaybackFragment(getIntent().getBooleanExtra("playback_livestream", false), false, true);
            }
        }

        //kick off service polling operations as necessary
        if (shouldPollFeeds()) {
            // Polling is scheduled only if auto-download or new-episode notification is switched
            // on.
            PollRequestReceiver.schedulePolling(this);
        }

        //restore the netstream alarm
        if (!TextUtils.isEmpty(getString(R.string.config_shoutcast_url))) {
            if (Prefs.getBoolean(this, "notify_when_live")) {
                ShowStartReceiver.scheduleAlarms(this);
            }
        }

        //fetch current remote config settings
        new Thread(new Runnable() {
            // Runs on a separate thread so the fetch does not block onCreate.
            @Override
            public void run() {
                RemoteConfig.fetchRemoteConfig(MainActivity.this);
            }
        }).start();

        // Starts its own background thread, so onCreate does not wait for the censorship check or
        // the proxy download.
        loadProxiesIfNeeded();
    }

    /**
     * The toggle must see configuration changes to redraw its icon for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        if (drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * This overload runs only for activities that persist across reboots; the one-argument
     * onPostCreate below handles the normal case.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    /**
     * Only news feed titles are in feedUnreadCounts, so each tag that is found belongs to a
     * FeedFragment. A feed whose fragment is not in the manager keeps the count computed at
     * startup.
     */
    private void refreshFeedCounts() {
        // Calling put for keys that already exist does not change the map's structure, so
        // iterating the key set while updating it does not throw ConcurrentModificationException.
        Set<String> names = feedUnreadCounts.keySet();
        for (String title : names) {
            //ask the matching news fragment for its unread count
            String tag = feedTags.get(title);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                // Only news fragments are found here; a feed whose fragment does not exist yet
                // keeps its count.
                int unreadCount = ((FeedFragment) fragment).countUnread();
                feedUnreadCounts.put(title, unreadCount);
            }
        }
        drawerAdapter.notifyDataSetChanged();
    }

    //update the overlaid progress bar while it is shown
    @Override
    public void onPageLoadProgress(int progress) {
        // Progress reported while the bar is detached is dropped, so values arriving before
        // onPageLoading(true) never show.
        if (progressBarShown) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onPageLoading(boolean loading) {
        // Show or hide the horizontal progress bar overlaid on the decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The bar goes into the decor view rather than the content layout, so it can sit just
            // above the content area and over the toolbar edge.
            final FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
            if (loading && !progressBarShown) {
                decorView.addView(progressBar);
                progressBarShown = true;
                // The content view's Y is known only after a layout pass, so the position is set
                // from a one-shot global layout listener that removes itself. For example, content
                // at y=200 puts the bar at y=190.
                progressBar.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                View contentView = decorView.findViewById(android.R.id.content);
                                //place the bar slightly above the content view
                                progressBar.setY(contentView.getY()-10);
                                progressBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        });
            } else if (progressBarShown) {
                // Any call while the bar is shown hides it, whether loading is false or true.
                decorView.removeView(progressBar);
                progressBarShown = false;
            }
        }
    }

    /**
     * The poller is needed only when new episodes must be downloaded or announced.
     */
    private boolean shouldPollFeeds() {
        return Prefs.getBoolean(this, "auto_download") ||
                Prefs.getBoolean(this, "notify_new_episode");
    }

    /**
     * Orders entries by TreeMap key. Podcasts take the fixed keys 0–4, and the other feeds use
     * priority integers from resources. For example, podcasts 1 and 2 (keys 0 and 1) plus news
     * feed 1 with priority 5 and Twitter with priority 3 give the order podcast 1, podcast 2,
     * Twitter, news 1.
     */
    public ArrayList<String> buildDrawerItems() {

        TreeMap<Integer, String> drawerItems = new TreeMap<>();

        //populate the drawer items as necessary
        if (!TextUtils.isEmpty(getString(R.string.config_podcast_feed_1_url))) {
            // An entry appears only when its URL or id resource is non-empty. Two entries that use
            // the same key overwrite each other, and only the later one stays.
            drawerItems.put(0, getString(R.string.config_podcast_feed_1_name));
        }
        if (!TextUtils.isEmpty(getString(R.string.config_podcast_feed_2_url))) {
            drawerItems.put(1, getString(R.string.config_podcast_feed_2_name));
        }
        if (!TextUtils.isEmpty(getString(R.string.config_podcast_feed_3_url))) {
            drawerItems.put(2, getString(R.string.config_podcast_feed_3_name));
        }
        if (!TextUtils.isEmpty(getString(R.string.config_podcast_feed_4_url))) {
            drawerItems.put(3, getString(R.string.config_podcast_feed_4_name));
        }
        if (!TextUtils.isEmpty(getString(R.string.config_podcast_feed_5_url))) {
            drawerItems.put(4, getString(R.string.config_podcast_feed_5_name));
        }

        //news
        if (!TextUtils.isEmpty(getString(R.string.news_feed_1_url))) {
            String title = getString(R.string.news_feed_1_name);
            drawerItems.put(getResources().getInteger(R.integer.news_feed_1_priority), title);
            // The unread count is read from the store once at startup; refreshFeedCounts later
            // replaces it with the live fragment's count when the drawer opens.
            int unreadCount = NewsItemStore.countUnread(this, getString(R.string.config_log_tag), getString(R.string.news_feed_1_key));
            feedUnreadCounts.put(title, unreadCount);
            feedKeys.put(title, getString(R.string.news_feed_1_key));
            // The tag stored here must match the one onDrawerItemSelected uses for the same feed,
            // or refreshFeedCounts finds no fragment.
            feedTags.put(title, "fragment_feed_1");
        }

        if (!TextUtils.isEmpty(getString(R.string.news_feed_2_url))) {
            String title = getString(R.string.news_feed_2_name);
            drawerItems.put(getResources().getInteger(R.integer.news_feed_2_priority), title);
            int unreadCount = NewsItemStore.countUnread(this, getString(R.string.config_log_tag), getString(R.string.news_feed_2_key));
            feedUnreadCounts.put(title, unreadCount);
            feedKeys.put(title, getString(R.string.news_feed_2_key));
            feedTags.put(title, "fragment_feed_2");
        }

        if (!TextUtils.isEmpty(getString(R.string.config_youtube_feed_url))) {
            drawerItems.put(getResources().getInteger(R.integer.config_youtube_priority), getString(R.string.videos));
        }

        if (!TextUtils.isEmpty(getString(R.string.news_feed_3_url))) {
            String title = getString(R.string.news_feed_3_name);
            drawerItems.put(getResources().getInteger(R.integer.news_feed_3_priority), title);
            int unreadCount = NewsItemStore.countUnread(this, getString(R.string.config_log_tag), getString(R.string.news_feed_3_key));
            feedUnreadCounts.put(title, unreadCount);
            feedKeys.put(title, getString(R.string.news_feed_3_key));
            feedTags.put(title, "fragment_feed_3");
        }

        if (!TextUtils.isEmpty(getString(R.string.news_feed_4_url))) {
            String title = getString(R.string.news_feed_4_name);
            drawerItems.put(getResources().getInteger(R.integer.news_feed_4_priority), title);
            int unreadCount = NewsItemStore.countUnread(this, getString(R.string.config_log_tag), getString(R.string.news_feed_4_key));
            feedUnreadCounts.put(title, unreadCount);
            feedKeys.put(title, getString(R.string.news_feed_4_key));
            feedTags.put(title, "fragment_feed_4");
        }

        if (!TextUtils.isEmpty(getString(R.string.news_feed_5_url))) {
            String title = getString(R.string.news_feed_5_name);
            drawerItems.put(getResources().getInteger(R.integer.news_feed_5_priority), title);
            int unreadCount = NewsItemStore.countUnread(this, getString(R.string.config_log_tag), getString(R.string.news_feed_5_key));
            feedUnreadCounts.put(title, unreadCount);
            feedKeys.put(title, getString(R.string.news_feed_5_key));
            feedTags.put(title, "fragment_feed_5");
        }


        //social feeds
        if (!TextUtils.isEmpty(getString(R.string.config_facebook_id))) {
            drawerItems.put(getResources().getInteger(R.integer.config_facebook_priority), getString(R.string.facebook));
        }
        if (!TextUtils.isEmpty(getString(R.string.config_twitter_id))) {
            drawerItems.put(getResources().getInteger(R.integer.config_twitter_priority), getString(R.string.twitter));
        }

        // The values come out in ascending key order. The list holds display titles only, which
        // onDrawerItemSelected matches again by text.
        return new ArrayList<>(drawerItems.values());
    }

    /**
     * Handles relaunches of the running activity from a notification or alarm. There is no
     * savedInstanceState check here, because each new intent is a new request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        //user has navigated from Notification to NowPlaying
        //so open the Fragment
        if (intent.getBooleanExtra("com.vallanor.showPlayback", false)) {
            // Android pauses the activity around onNewIntent, so the screen is shown once resumed.
            final boolean live = intent.getBooleanExtra("playback_livestream", false);
            // Posting defers showPlaybackFragment so it runs after onNewIntent returns instead of
            // inside it.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showPlaybackFragment(live, false, true);
                }
            });
        }

        // Same 500 ms delay as in onCreate. The flag is read from the new intent because getIntent
        // still returns the launch intent, since setIntent is not called.
        if (intent.getBooleanExtra("com.vallanor.onAirAlarm", false)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLiveStreamFromAlarm();
                }
            }, 500);
        }
    }

    /**
     * The adapter is detached before addHeaderView because older platform versions accept header
     * views only before setAdapter. Reattaching makes the list wrap the adapter with the header.
     */
    private void addNowPlayingHeader() {
        //add the header to the drawer list
        drawerList.setAdapter(null);
        drawerList.addHeaderView(nowPlayingHeader);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setSelection(drawerAdapter.getSelectedPosition());
    }

    /**
     * Detaches and reattaches the adapter for the same reason as addNowPlayingHeader, so the
     * wrapper is rebuilt without the header.
     */
    private void removeNowPlayingHeader() {
        drawerList.setAdapter(null);
        drawerList.removeHeaderView(nowPlayingHeader);
        drawerList.setAdapter(drawerAdapter);
    }

    /**
     * Inflates the header on first use and adds it if it is missing. getAlbumArtResId gives the
     * drawable resource id for the album art, and -1 leaves the current art in place.
     */
    private void updateNowPlayingHeader(DroidCatcherFeedItem feedItem) {
        if (nowPlayingHeader == null) {
            nowPlayingHeader = getLayoutInflater().inflate(R.layout.nav_drawer_nowplaying, null);
        }

        if (drawerList.getHeaderViewsCount() == 0) {
            addNowPlayingHeader();
        }

        // Besides -1, which is covered by the javadoc, any value is passed to setImageResource as
        // a drawable id.
        if (feedItem.getAlbumArtResId() != -1) {
            ImageView imageView = (ImageView) nowPlayingHeader.findViewById(R.id.header_album_art);
            imageView.setImageResource(feedItem.getAlbumArtResId());
        }
        TextView titleView = (TextView) nowPlayingHeader.findViewById(R.id.nav_now_playing_title);
        TextView positionView = (TextView) nowPlayingHeader.findViewById(R.id.playback_position);
        // Live playback is recognized by comparing the item's enclosure with the current remote
        // stream URL. An item started under a different URL shows as a normal episode with its
        // progress.
        if (feedItem.getEnclosure().equals(RemoteConfig.getStreamUrl(this))) {
            positionView.setText(R.string.listening_live);

            //show the on-air text during broadcast hours (US/Central)
            TimeZone timezone = TimeZone.getTimeZone("US/Central");
            // The calendar holds the current time in US/Central whatever the device's zone, so the
            // on-air windows below are fixed to that zone.
            GregorianCalendar calendar = new GregorianCalendar(timezone);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            // DAY_OF_WEEK values 2–6 are Monday to Friday. Hour bounds cover the whole hour, so
            // 11–14 means 11:00–14:59 and 16–18 means 16:00–18:59. For example, Tuesday 14:30
            // shows on-air, while any time on Saturday keeps listening_live.
            if (dayOfWeek > Calendar.SUNDAY && dayOfWeek < Calendar.SATURDAY) {
                //weekday
                if (hourOfDay >= 11 && hourOfDay <= 14) {
                    positionView.setText(R.string.listening_on_air);
                }
            } else if (dayOfWeek == Calendar.SUNDAY) {
                //sunday
                if (hourOfDay >= 16 && hourOfDay <= 18) {
                    positionView.setText(R.string.listening_on_air);
                }
            }
            // The live text is red both on air and off air.
            positionView.setTextColor(ContextCompat.getColor(this, R.color.red500));
        } else {
            positionView.setTextColor(ContextCompat.getColor(this, R.color.dc_color_text_secondary));
            // Regular episodes show their formatted progress in the secondary text colour.
            positionView.setText(FeedItemInfo.formatProgress(feedItem));
        }
        titleView.setText(feedItem.getTitle());
    }

    /**
     * An empty id skips registration entirely.
     */
    private void registerCrashManager() {
        if (!TextUtils.isEmpty(getString(R.string.config_hockey_app_id))) {
            CrashManager.register(this, getString(R.string.config_hockey_app_id));
        }
    }

    /**
     * Registers only when AppFlags.debugMode is set, which onCreate does when the debug pref is
     * on.
     */
    private void registerUpdateManager() {
        if (AppFlags.debugMode) {
            UpdateManager.register(this, getString(R.string.config_hockey_app_id));
        }
    }

    /**
     * The banner is destroyed as well as hidden, so this activity instance cannot show it again.
     */
    private void hideBannerAd() {
        if (bannerView != null) {
            bannerView.setVisibility(View.GONE);
            bannerView.destroy();
        }
    }

    /**
     * An unbound service means the cancel request is dropped; a remote failure is only logged.
     */
    @Override
    public void cancelDownload(String jobId) {
        //cancels the download job with the given id
        if (downloadService != null) {
            try {
                downloadService.cancel(jobId);
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error cancelling download job", e);
            }
        }
    }

    /**
     * Returns null unless isPlaybackActive holds, which covers the idle, finished and error states
     * as well as the time before binding.
     */
    public DroidCatcherFeedItem getActivePlaybackItem() {
        try {
            if (isPlaybackActive()) {
                return playbackService.getCurrentItem();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Error in getActivePlaybackItemGuid", e);
        }
        return null;
    }

    @Override
    public String getActivePlaybackItemGuid() {
        try {
            if (isPlaybackActive()) {
                return playbackService.getCurrentItem().getGuid();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Error in getActivePlaybackItemGuid", e);
        }
        return null;
    }

    @Override
    public String getActivePlaybackTitle() {
        try {
            if (isPlaybackActive()) {
                return playbackService.getCurrentItem().getTitle();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Error in getActivePlaybackTitle", e);
        }
        return null;
    }

    @Override
    public int getBufferPercent() {
        if (playbackService != null) {
            try {
                return playbackService.getBufferPercent();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "remote exception", e);
            }
        }
        return 0;
    }

    @Override
    public String[] getDownloadJobIds() {
        // Stays null, not an empty array, when the service is unbound or the call fails, so
        // callers must check for null.
        String[] results = null;
        if (downloadService != null) {
            try {
                //gets the download jobids (guids)
                results = downloadService.getDownloadJobIds();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error in getDownloadJobIds", e);
            }
        }
        return results;
    }

    @Override
    public int getDuration() {
        try {
            if (isPlaybackActive()) {
                return playbackService.getDuration();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Remote exception", e);
        }
        return 0;
    }

    @Override
    public String getLastErrorMessage() {
        if (playbackService != null) {
            try {
                return playbackService.getLastErrorMessage();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error in getLastErrorMessage", e);
            }
        }
        return null;
    }

    @Override
    public int getPosition() {
        try {
            if (isPlaybackActive()) {
                return playbackService.getPosition();
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Remote exception", e);
        }
        return 0;
    }

    @Override
    public AbstractAudioService.PlayState getPlayState() {
        AbstractAudioService.PlayState result = AbstractAudioService.PlayState.UNKNOWN;
        if (playbackService != null) {
            try {
                result = AbstractAudioService.PLAY_STATES[playbackService.getPlaybackState()];
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error obtaining PlayState");
            }
        }
        return result;
    }

    @Override
    public boolean isStreaming() {
        boolean result = false;
        if (playbackService != null) {
            try {
                result = playbackService.isStreaming();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "remote exception", e);
            }
        }
        return result;
    }

    /**
     * Returns true if either player screen is currently visible; the drawer header click and the
     * sleep-timer menu item both depend on it.
     */
    private boolean isPlaybackOrShoutcastVisible() {
        boolean result = false;
        Fragment playbackFragment = getSupportFragmentManager().findFragmentByTag("playback_mode");
        if (playbackFragment != null && playbackFragment.isVisible()) {
            result = true;
        } else {
            Fragment shoutcastFragment = getSupportFragmentManager().findFragmentByTag("shoutcastmode");
            if (shoutcastFragment != null && shoutcastFragment.isVisible()) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean isPlaybackActive() {
        if (playbackService != null) {
            switch (getPlayState()) {
                case BUFFERING:
                case PLAYING:
                case PAUSED:
                case PAUSE_WAIT:
                case RETRY_WAIT:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    @Override
    public boolean isPlayingItem(String guid) {
        boolean result = false;
        if (playbackService != null) {
            try {
                switch (getPlayState()) {
                    case IDLE:
                    case ERROR:
                    case FINISHED:
                    case UNKNOWN:
                        break;
                    default:
                        result = playbackService.getCurrentItem().getGuid().equals(guid);
                        break;
                }
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error in isPlayingItem", e);
            }
        }
        return result;
    }

    @Override
    public boolean isLiveStreamActive() {
        boolean result = false;
        if (playbackService != null) {
            try {
                if (isPlaybackActive()) {
                    result = playbackService.getCurrentItem().isShoutcastLiveStream();
                }
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error in isPlayingItem", e);
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(newEpisodeReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadCompleteReceiver);
        UpdateManager.unregister();

        bannerView.destroy();
        interstitialAd.destroy();

        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * The null check lets these run before onCreate has found the layout.
     */
    public void openDrawer() {
        if (drawerLayout != null) {
            drawerLayout.openDrawer(drawerList);
        }
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerList);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Starts the spinner hidden and indeterminate, so only a later BUFFERING state makes it
        // appear.
        super.onPostCreate(savedInstanceState);
        setProgressBarIndeterminateVisibility(false);
        setProgressBarIndeterminate(true);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void seekTo(int position) {
        //seeks the active item while it is playing
        try {
            if (playbackService != null) {
                if (AbstractAudioService.PLAY_STATES[playbackService.getPlaybackState()] == AbstractAudioService.PlayState.PLAYING) {
                    playbackService.seekTo(position);
                }
            }
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "error while seeking", e);
        }
    }

    @Override
    public void showInterstitial() {
        //show the interstitial unless the upgrade was purchased
        if (purchaseState != PurchaseState.PURCHASED) {
            if (interstitialAd.isReady()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void stopPlayback() {
        if (playbackService != null) {
            try {
                playbackService.stop();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Remote exception", e);
            }
        }
    }

    @Override
    public void pausePlayback() {
        if (playbackService != null) {
            try {
                playbackService.pause();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Remote exception", e);
            }
        }
    }

    @Override
    public void resumePlayback() {
        if (playbackService != null) {
            try {
                playbackService.resume();
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Remote exception", e);
            }
        }
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback actionModeCallback) {
        return null;
    }

    /**
     * Forwards drawer item clicks to the navigation handler
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        /**
         * position is the ListView position, which counts the now-playing header as row 0 when it
         * is present.
         */
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            onDrawerItemSelected(position, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        //other menu selection
        if (item.getItemId() == R.id.menu_settings) {
            // The bar title becomes the current item's title. When nothing is playing that is
            // null, and replaceFragment then leaves the title unchanged.
            replaceFragment(new SettingsFragment(), getActivePlaybackTitle(), "fragment_settings", false, true);
        } else if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (item.getItemId() == R.id.menu_website) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.config_web_site_url)));
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_sleep_timer) {
            SleepTimerDialogFragment sleepTimerDialog = new SleepTimerDialogFragment();
            sleepTimerDialog.show(getSupportFragmentManager(), "SleepTimerDialog");
        } else if (item.getItemId() == android.R.id.home) {
            // nothing to do
        } else if (item.getItemId() == R.id.menu_play_app) {
            // The store link is built from the package id kept in config_play_app_link.
            String url = "https://play.google.com/store/apps/details?id=" + getString(R.string.config_play_app_link);

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        } else if (item.getItemId() == R.id.menu_exit) {
            exitApp();
        } else if (item.getItemId() == R.id.menu_donate) {
            // A second tap during an open purchase flow is consumed without doing anything.
            if (donating) {
                return true;
            }

            // The last argument to launchPurchaseFlow is the device's line-1 number, replaced by
            // an empty string when it is null or empty.
            final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            donating = true;

            billingHelper.launchPurchaseFlow(this, "ad_free_upgrade", 10001,
                    purchaseListener, TextUtils.isEmpty(tm.getLine1Number())?"":tm.getLine1Number());
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.menu_contact_dev) {
            Intent msg = new Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "contact@mail.example", null));
            msg.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            startActivity(Intent.createChooser(msg, "Send email..."));
        } else if (item.getItemId() == R.id.menu_email_log) {
            // Builds one text body: build info, app version, system info, the shoutcast engine
            // mode when a stream is configured, then either a missing-log warning or the log's
            // path, size, partition space and full contents. The text goes to a mail chooser with
            // the file also attached as a stream; any exception is shown in a dialog with its
            // stack trace.
            try {
                File logFile = DebugLog.getLogFile();
                BufferedReader buf = null;
                StringBuilder builder = new StringBuilder(AndroidVersion.getBuildInfo() + "App Version: " + NetworkDiagnostics.getAppVersion(this) + "\n");
                builder.append(AndroidVersion.getSystemInfo(this));
                if (!TextUtils.isEmpty(getString(R.string.config_shoutcast_url))) {
                    builder.append("ShoutcastEngine: " + ProxySelector.detectMode(this));
                }
                if (!logFile.exists()) {
                    //log doesn't exist, so report it
                    builder.append("\nWARNING: Logfile doesn't exist: " + logFile.getAbsolutePath());
                } else {
                    builder.append("\nFound log: " + logFile.getAbsolutePath() + " containing " + logFile.length() + " bytes");
                    // Both values are in bytes and describe the partition that holds the log file.
                    builder.append("\nlog Partition space used/remaining: " + logFile.getTotalSpace() + "/" + logFile.getUsableSpace());
                    builder.append("\n\n---LOG OUTPUT---\n\n");
                    try {
                        buf = new BufferedReader(new FileReader(logFile));
                    } catch (FileNotFoundException e) {
                        //catch, because we already check if the file exists
                    }
                    String line;
                    // Each log line is written back with the platform line separator, because
                    // readLine strips the original line endings.
                    final String NEW_LINE = System.getProperty("line.separator");

                    try {
                        while ((line = buf.readLine()) != null) {
                            builder.append(line).append(NEW_LINE);
                        }
                    } catch (IOException e) {
                        builder.append("Failure reading log: " + e.getMessage());
                    } finally {
                        if (buf != null) {
                            try {
                                buf.close();
                            } catch (IOException e) {
                                //log handle is gone
                            }
                        }
                    }
                }

                Intent msg = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "contact@mail.example", null));
                msg.putExtra(Intent.EXTRA_SUBJECT, "debug log for at " + new Date().toString());
                msg.putExtra(Intent.EXTRA_TEXT, builder.toString());
                // The log is attached as a file URI as well as pasted into the body.
                msg.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + logFile.getAbsolutePath()));

                startActivity(Intent.createChooser(msg, "Send email..."));
            } catch (Exception e) {

                //draw a friendly dialog
                StringWriter stackTrace = new StringWriter();
                e.printStackTrace(new PrintWriter(stackTrace));
                new AlertDialog.Builder(this)
                        .setMessage(stackTrace.toString())
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
            return super.onOptionsItemSelected(item);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Autorefresh is switched back on only while no purchase is known; after a purchase the
        // banner has already been destroyed.
        if (bannerView != null && purchaseState == PurchaseState.NOT_PURCHASED_OR_UNKNOWN) {
            bannerView.setAutorefreshEnabled(true);
        }

        // Crash reporting registers on every resume when an id is configured;
        // registerUpdateManager adds the update check only in debug mode.
        if (!TextUtils.isEmpty(getString(R.string.config_hockey_app_id))) {
            registerCrashManager();
            registerUpdateManager();
        }
        paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticsTracker.getInstance().initTracker(this);

        //connect to the download service
        Intent service = new Intent(this, DownloadService.class);
        // Each connection holds the activity through a weak reference and fills the matching
        // service field when binding completes.
        downloadConnection = new DownloadServiceConnection(this);
        bindService(service, downloadConnection, BIND_AUTO_CREATE);

        //start and bind the playback service
        Intent playbackService = new Intent(this, PlaybackService.class);
        // The playback service is started as well as bound, so it keeps running after onStop
        // unbinds it.
        startService(playbackService);
        playbackConnection = new PlaybackServiceConnection(this);
        // BIND_IMPORTANT exists from API 14 and asks the system to raise the service process to
        // the client's foreground priority while bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            bindService(playbackService, playbackConnection, BIND_AUTO_CREATE | BIND_IMPORTANT);
        } else {
            bindService(playbackService, playbackConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        AnalyticsTracker.getInstance().releaseTracker(this);

        if (downloadService != null) {
            try {
                downloadService.unregisterDownloadStateListener(downloadListener);
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error unregistering download state listener", e);
            }
            unbindService(downloadConnection);
            downloadService = null;
        }

        if (playbackService != null) {
            try {
                playbackService.unregisterPlayStateListener(playbackStateListener);
                playbackService.unregisterFeedItemListener(playbackListener);
            } catch (RemoteException e) {
                DebugLog.debug(getString(R.string.config_log_tag), "Error clearing state changed listeners");
            }
            unbindService(playbackConnection);
            playbackService = null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.standard_menu, menu);

        //the donation menu item is never displayed
        menu.findItem(R.id.menu_donate).setVisible(false);

        //show send log menu when the debug pref has been set
        if (Prefs.getBoolean(this, "debug_mode_enabled")) {
            menu.findItem(R.id.menu_email_log).setVisible(true);
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set after super.onPause, so the listeners and showPlaybackFragment stop touching
        // fragments from here until onResume.
        paused = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sleepMenuItem = menu.findItem(R.id.menu_sleep_timer);
        MenuItem settingsItem = menu.findItem(R.id.menu_settings);
        MenuItem webMenuItem = menu.findItem(R.id.menu_website);
        MenuItem aboutMenuItem = menu.findItem(R.id.menu_about);
        MenuItem sendLogItem = menu.findItem(R.id.menu_email_log);
        MenuItem donationMenuItem = menu.findItem(R.id.menu_donate);
        MenuItem playAppItem = menu.findItem(R.id.menu_play_app);
        MenuItem contactDevItem = menu.findItem(R.id.menu_contact_dev);

        // If the nav drawer is open, hide action items related to the content view
        boolean drawerOpen = drawerLayout.isDrawerOpen(drawerList);

        // With the drawer open, all content items are hidden and no other rule is checked.
        if (drawerOpen) {
            sleepMenuItem.setVisible(false);
            settingsItem.setVisible(false);
            webMenuItem.setVisible(false);
            donationMenuItem.setVisible(false);
            aboutMenuItem.setVisible(false);
            sendLogItem.setVisible(false);
            playAppItem.setVisible(false);
            contactDevItem.setVisible(false);
            return super.onPrepareOptionsMenu(menu);
        }

        //hide the donation item when purchased or billing isn't configured
        if (purchaseState == PurchaseState.PURCHASED || TextUtils.isEmpty(getString(R.string.config_license_key))) {
            donationMenuItem.setVisible(false);
        }

        //check if settings fragment is visible; hide if it is
        Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag("fragment_settings");
        if (settingsFragment != null && settingsFragment.isVisible()) {
            settingsItem.setVisible(false);
        }

        // The store item appears only when a link is configured, with its title taken from config.
        if (!TextUtils.isEmpty(getString(R.string.config_play_app_link))) {
            playAppItem.setVisible(true);
            playAppItem.setTitle(getString(R.string.config_play_app_link_title));
        }

        // The sleep timer is offered only while a player screen is visible.
        if (isPlaybackOrShoutcastVisible()) {
            sleepMenuItem.setVisible(true);
            return super.onPrepareOptionsMenu(menu);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void playItem(DroidCatcherFeedItem feedItem, int seekPosition) {
        if (playbackService != null) {
            try {
                playbackService.playItem(feedItem, seekPosition);
            } catch (RemoteException e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error in startPlayingItem", e);
            }
        }
    }

    /**
     * Forwards stopPlayback to the playback service before finishing.
     */
    public void exitApp() {
        stopPlayback();
        finish();
    }

    //show the playback screen, or the shoutcast screen when shoutcastStream is true
    public void showPlaybackFragment(boolean shoutcastStream, boolean clearBackstack, boolean addToBackstack) {
        // Does nothing while paused. onSaveInstanceState runs after onPause, and commit() would
        // throw IllegalStateException after state has been saved.
        if (!paused) {
            String fragmentTag = "playback_mode";
            Fragment playbackFragment = null;

            // A fragment already under the tag is reused when it is not visible; only a missing
            // one is created.
            if (shoutcastStream) {
                fragmentTag = "shoutcastmode";
                playbackFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (playbackFragment != null && playbackFragment.isVisible()) {
                    return;
                }
            } else {
                playbackFragment = getSupportFragmentManager().findFragmentByTag("playback_mode");
                if (playbackFragment != null && playbackFragment.isVisible()) {
                   //already showing the fragment, do nothing
                    return;
                }
            }
            if (playbackFragment == null) {
                if (shoutcastStream) {
                    playbackFragment = new ShoutcastFragment();
                } else {
                    playbackFragment = new PlaybackFragment();
                    // The player receives the current item as an argument only when playback is
                    // active, and otherwise starts with no arguments.
                    if (getActivePlaybackItem() != null) {
                        Bundle args = new Bundle();
                        args.putParcelable("com.vallanor.tspfeeditem", getActivePlaybackItem());
                        playbackFragment.setArguments(args);
                    }
                }
            }

            //clear the current nav selection
            drawerAdapter.setSelectedPosition(-1);

            // The bar title becomes the current item's title, or stays unchanged when nothing is
            // active, because replaceFragment ignores a null title.
            replaceFragment(playbackFragment, getActivePlaybackTitle(), fragmentTag, clearBackstack, addToBackstack);
        }
    }

    @Override
    public void openUrl(String url) {
        //display url in an external browser, or in the in-app web view
        boolean launchExternalBrowser = Prefs.getBoolean(this, "use_external_browser");
        if (launchExternalBrowser) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        } else {
            Bundle args = new Bundle();
            args.putString("webfragment_url", url);

            Fragment webFragment = new WebViewFragment();
            webFragment.setArguments(args);

            FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
            // The webview_mode tag is what onBackPressed looks up to step back through page
            // history first.
            fragTransaction.replace(R.id.fragment_container, webFragment, "webview_mode");

            fragTransaction.addToBackStack(null);
            fragTransaction.commit();
        }
    }

    //starts the live stream and shows the shoutcast screen
    public void startLiveStreamFromAlarm() {
        // An unbound service or a paused activity makes the alarm request do nothing at all, not
        // even show the screen.
        if (playbackService == null) {
            return;
        }
        try {
            if (paused) {
                return;
            }

            // isLiveStreamActive is true only while a live stream is already active, so the stream is started
            // only in the other case. The shoutcast screen is shown either way.
            if (!isLiveStreamActive()) {
                //the live stream isn't playing yet, play it now
                String shoutcastUrl = RemoteConfig.getStreamUrl(this);
                // The stream URL as enclosure is what updateNowPlayingHeader compares against to
                // label this item as live.
                DroidCatcherFeedItem playbackItem = new DroidCatcherFeedItem();
                playbackItem.setEnclosure(shoutcastUrl);
                playbackItem.setGuid("SHOUTCAST_LIVE_STREAM");
                playbackItem.setTitle(getString(R.string.config_live_stream_name));
                playbackService.playItem(playbackItem, 0);
            }
            // Passing true selects the shoutcast screen, and the call is skipped if that screen is
            // already visible.
            showPlaybackFragment(true, false, true);
        } catch (RemoteException e) {
            DebugLog.error(getString(R.string.config_log_tag), "Remote exception occured", e);
        }
    }

    /**
     * Keeps the activity through a weak reference, so a connection object does not keep a finished
     * activity alive.
     */
    static class PlaybackServiceConnection implements ServiceConnection {

        private final WeakReference<MainActivity> activityRef;

        PlaybackServiceConnection(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // asInterface wraps the binder. Registering both listeners here means state callbacks
            // begin only once binding completes, and onStop removes them again.
            activityRef.get().playbackService = IPlaybackService.IPlaybackServiceStub.asInterface(service);
            try {
                activityRef.get().playbackService.registerPlayStateListener(activityRef.get().playbackStateListener);
                //listen for item selections - when playback moves between items in playlist
                activityRef.get().playbackService.registerFeedItemListener(activityRef.get().playbackListener);
            } catch (RemoteException e) {
                DebugLog.debug(activityRef.get().getString(R.string.config_log_tag), "Failure to add state changed listener");
            }
            DebugLog.debug(activityRef.get().getString(R.string.config_log_tag), "MainActivity has bound to the PlaybackService");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            //not used
        }
    }

    //registers the download listener once the activity is bound to the service
    static class DownloadServiceConnection implements ServiceConnection {

        private final WeakReference<MainActivity> activityRef;

        DownloadServiceConnection(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Bind the download service and attach listeners
         * @param className
         * @param service
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Stores the interface first, so getDownloadJobIds returns data by the time the
            // podcast lists refresh below.
            activityRef.get().downloadService = IDownloadService.IDownloadServiceStub.asInterface(service);
            try {
                activityRef.get().downloadService.registerDownloadStateListener(activityRef.get().downloadListener);
            } catch (RemoteException e) {
                DebugLog.error(activityRef.get().getString(R.string.config_log_tag), "Failure to add state changed listener", e);
            }

            //let the podcast lists refresh their download state now that the service is bound
            for (Fragment fragment : activityRef.get().getSupportFragmentManager().getFragments()) {
                if (fragment instanceof PodcastListFragment) {
                    ((PodcastListFragment) fragment).refreshDownloads();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        }
    }

    /**
     * Requests a JSON object through the shared Volley queue from the ImageCache singleton, using
     * a URL held encrypted and decrypted at call time. The response must contain data.proxies, an
     * array of objects with ip and port fields, each turned into a ShoutcastHttpServer.Proxy.
     */
    private void fetchProxies() {
        RequestQueue requestQueue = ImageCache.getInstance(this).getRequestQueue();

        String url = StringCipher.decrypt("5wVQKYyPNJA5hRnporvK2kCIoLtbGgRsmM0cvUHNNq1PNy8po+4fBoPUw6W2r0pqhogLZPRGw3rs+xtU/DZHHd0FF6L0haJF6tu+HnzE7FhvSnd7oGi2T0LzMum6hHBWixVoaSOKCwecj0+zOhMhH55WaadruQWl0E8PLCBg2Mk=");

        requestQueue.add(new com.android.volley.toolbox.JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //save the fetched proxies to the db
                        try {
                            // A missing key or wrong type throws JSONException. That aborts the
                            // whole save and leaves both the database and the stored update time
                            // unchanged.
                            JSONArray proxies = response.getJSONObject("data").getJSONArray("proxies");
                            ArrayList<ShoutcastHttpServer.Proxy> list = new ArrayList<>(proxies.length());
                            for (int idx = 0; idx < proxies.length(); idx++) {
                                ShoutcastHttpServer.Proxy proxy = new ShoutcastHttpServer.Proxy();
                                JSONObject jsonProxy = proxies.getJSONObject(idx);
                                proxy.proxyHost = jsonProxy.getString("ip");
                                proxy.proxyPort = jsonProxy.getInt("port");
                                list.add(proxy);
                            }
                            DebugLog.debug(getString(R.string.config_log_tag), "fetched " + list.size() + " proxies");
                            // Stored rows are cleared only when more than 20 proxies come back.
                            // With 5 the new ones are added to what is stored; with 21 they
                            // replace it.
                            if (list.size() > 20) {
                                //only clear the db if there are more than 20 entries
                                ProxyDatabase.clearProxies(MainActivity.this);
                            }
                            // The time is written before the save. loadProxiesIfNeeded compares it
                            // with its three-hour window, and the key must be spelled exactly as
                            // it is here.
                            com.vallanor.android.billing.Prefs.putLong(MainActivity.this, "key_last_proxy_udpate_time", System.currentTimeMillis());
                            ProxyDatabase.saveProxies(MainActivity.this, list);
                        } catch (JSONException e) {
                            DebugLog.error(getString(R.string.config_log_tag), "Error loading proxies", e);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is only logged; the stored time is not touched, so the
                // next launch tries again.
                DebugLog.error(getString(R.string.config_log_tag), "Error loading proxies: " + error);
            }
        }) {

        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The selected row is restored in onCreate; the live-stream flag is saved under the same
        // key as the intent extra.
        outState.putInt("com.vallanor.nav.selectedrow", drawerAdapter.getSelectedPosition());
        if (isLiveStreamActive()) {
            outState.putBoolean("playback_livestream", true);
        } else {
            outState.putBoolean("playback_livestream", false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        if (paused) {
            return;
        }

        if (drawerLayout.isDrawerOpen(drawerList)) {
            //backpress should close nav drawer
            drawerLayout.closeDrawer(drawerList);
        } else {
            //backpress should retreat WebViewFragment first
            WebViewFragment webFragment = (WebViewFragment) getSupportFragmentManager().findFragmentByTag("webview_mode");
            if (webFragment != null && webFragment.isVisible()) {
                if (webFragment.goBack()) {
                    return;
                }
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onBannerLoaded(MoPubView moPubView) {
        if (AppFlags.debugMode && AppFlags.verboseAdLogging) {
            DebugLog.debug(getString(R.string.config_log_tag), "mopub banner ad loaded");
        }
        AnalyticsTracker.peekInstance().sendEvent("Ad Impression", "Ad Provider", "MOPUB", 0L);
    }

    @Override
    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
        DebugLog.debug(getString(R.string.config_log_tag), "banner ad failed to load");
    }

    @Override
    public void onBannerClicked(MoPubView moPubView) {
        AnalyticsTracker.peekInstance().sendEvent("Ad Clicked", "Ad Provider", "MOPUB", 0L);
    }

    @Override
    public void onBannerExpanded(MoPubView moPubView) {
        //do nothing
    }

    @Override
    public void onBannerCollapsed(MoPubView moPubView) {
        //do nothing
    }

    /**
     * Maps a list position to a screen by the entry's display text, compared with each configured
     * name resource in turn. Podcast lists become the root of the back stack, and every other
     * screen is pushed on top. userSelection is false for the call from onCreate, which is
     * therefore not reported to analytics.
     */
    private void onDrawerItemSelected(int position, boolean userSelection) {

        // With a header present, row 0 opens or reveals a player screen instead of a feed: the
        // shoutcast screen when a live stream is active, the regular player otherwise.
        if (position == 0 && drawerList.getHeaderViewsCount() > 0) {
            //close the drawer if a playback screen is visible, otherwise show the playback screen
            if (isPlaybackOrShoutcastVisible()) {
                drawerLayout.closeDrawer(drawerList);
            } else {
                //show the appropriate playback screen
                showPlaybackFragment(isLiveStreamActive(), false, true);
            }
            return;
        }

        // When a header is present the list wraps the adapter, so getItem takes the raw position
        // and position 1 is the first drawer entry.
        String drawerItem = (String) drawerList.getAdapter().getItem(position);
        if (userSelection) {
            AnalyticsTracker.peekInstance().sendEvent("Nav Selection", "Nav Chosen", drawerItem, 0L);
        }
        Fragment fragment = null;
        String fragmentTag = null;
        if (drawerItem.equals(getString(R.string.config_podcast_feed_1_name))) {
            //check if fragment is visible already
            Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (tempFragment != null && tempFragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }

            // Podcast lists are always created new. Only feed 1 receives key_show_stream, and each
            // feed gets its own album-art drawable.
            fragment = new PodcastListFragment();
            Bundle args = new Bundle();
            args.putString("key_feed_url", getString(R.string.config_podcast_feed_1_url));
            args.putString("key_feed_title", getString(R.string.config_podcast_feed_1_name));
            args.putString("key_feed_tag", getString(R.string.config_podcast_feed_1_key));
            args.putInt("key_album_art", R.drawable.album_cover);
            args.putBoolean("key_show_stream", true);
            fragment.setArguments(args);
        } else if (drawerItem.equals(getString(R.string.config_podcast_feed_2_name))) {
            //check if fragment is visible already
            Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (tempFragment != null && tempFragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }

            fragment = new PodcastListFragment();
            Bundle args = new Bundle();
            args.putString("key_feed_title", getString(R.string.config_podcast_feed_2_name));
            args.putString("key_feed_url", getString(R.string.config_podcast_feed_2_url));
            args.putString("key_feed_tag", getString(R.string.config_podcast_feed_2_key));
            args.putInt("key_album_art", R.drawable.album_cover_2);
            fragment.setArguments(args);
        } else if (drawerItem.equals(getString(R.string.config_podcast_feed_3_name))) {
            //check if fragment is visible already
            Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (tempFragment != null && tempFragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            fragment = new PodcastListFragment();
            Bundle args = new Bundle();
            args.putString("key_feed_url", getString(R.string.config_podcast_feed_3_url));
            args.putString("key_feed_title", getString(R.string.config_podcast_feed_3_name));
            args.putString("key_feed_tag", getString(R.string.config_podcast_feed_3_key));
            args.putInt("key_album_art", R.drawable.album_cover_3);
            fragment.setArguments(args);
        } else if (drawerItem.equals(getString(R.string.config_podcast_feed_4_name))) {
            //check if fragment is visible already
            Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (tempFragment != null && tempFragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            fragment = new PodcastListFragment();
            Bundle args = new Bundle();
            args.putString("key_feed_url", getString(R.string.config_podcast_feed_4_url));
            args.putString("key_feed_title", getString(R.string.config_podcast_feed_4_name));
            args.putString("key_feed_tag", getString(R.string.config_podcast_feed_4_key));
            args.putInt("key_album_art", R.drawable.album_cover_4);
            fragment.setArguments(args);
        } else if (drawerItem.equals(getString(R.string.config_podcast_feed_5_name))) {
            //check if fragment is visible already
            Fragment tempFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (tempFragment != null && tempFragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            fragment = new PodcastListFragment();
            Bundle args = new Bundle();
            args.putString("key_feed_title", getString(R.string.config_podcast_feed_5_name));
            args.putString("key_feed_url", getString(R.string.config_podcast_feed_5_url));
            args.putString("key_feed_tag", getString(R.string.config_podcast_feed_5_key));
            args.putInt("key_album_art", R.drawable.album_cover_5);
            fragment.setArguments(args);
        } else if (drawerItem.equals(getString(R.string.videos))) {
            // For the video, social and news screens an existing fragment under the tag is reused.
            // If it is already visible, the drawer simply closes.
            fragmentTag = "fragment_videos";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new YoutubeFragment();
            }
        } else if (drawerItem.equals(getString(R.string.twitter))) {
            fragmentTag = "fragment_twitter";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new TwitterListFragment();
            }
        } else if (drawerItem.equals(getString(R.string.news_feed_1_name))) {
            fragmentTag = "fragment_feed_1";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            // Feed options come from RemoteConfig and are read even when the fragment is reused,
            // but they are applied only to a newly created one.
            FeedTypes feedType = new FeedTypes(RemoteConfig.getNewsfeed1Opts(this));
            //check if fragment is visible already
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("key_feed_type", feedType.getType());
                args.putString("key_feed_url", RemoteConfig.getNewsfeed1Url(this));
                args.putString("key_header_title", getString(R.string.news_feed_1_name));
                args.putString("key_feed_key", getString(R.string.news_feed_1_key));
                args.putString("key_feed_encoding", getString(R.string.news_feed_1_encoding));
                // The retention days and encoding come from resources per feed, while the URL and
                // feed type come from remote config.
                args.putInt("key_retention_days", getResources().getInteger(R.integer.news_feed_1_retain));
                fragment.setArguments(args);
            }
        } else if (drawerItem.equals(getString(R.string.news_feed_2_name))) {
            fragmentTag = "fragment_feed_2";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FeedTypes feedType = new FeedTypes(RemoteConfig.getNewsfeed2Opts(this));
            //check if fragment is visible already
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("key_feed_type", feedType.getType());
                args.putString("key_feed_url", RemoteConfig.getNewsfeed2Url(this));
                args.putString("key_header_title", getString(R.string.news_feed_2_name));
                args.putString("key_feed_key", getString(R.string.news_feed_2_key));
                args.putString("key_feed_encoding", getString(R.string.news_feed_2_encoding));
                args.putInt("key_retention_days", getResources().getInteger(R.integer.news_feed_2_retain));
                fragment.setArguments(args);
            }
        } else if (drawerItem.equals(getString(R.string.news_feed_3_name))) {
            fragmentTag = "fragment_feed_3";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FeedTypes feedType = new FeedTypes(RemoteConfig.getNewsfeed3Opts(this));
            //check if fragment is visible already
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("key_feed_type", feedType.getType());
                args.putString("key_feed_url", RemoteConfig.getNewsfeed3Url(this));
                args.putString("key_header_title", getString(R.string.news_feed_3_name));
                args.putString("key_feed_key", getString(R.string.news_feed_3_key));
                args.putString("key_feed_encoding", getString(R.string.news_feed_3_encoding));
                args.putInt("key_retention_days", getResources().getInteger(R.integer.news_feed_3_retain));
                fragment.setArguments(args);
            }
        } else if (drawerItem.equals(getString(R.string.news_feed_4_name))) {
            fragmentTag = "fragment_feed_4";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FeedTypes feedType = new FeedTypes(RemoteConfig.getNewsfeed4Opts(this));
            //check if fragment is visible already
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("key_feed_type", feedType.getType());
                args.putString("key_feed_url", RemoteConfig.getNewsfeed4Url(this));
                args.putString("key_header_title", getString(R.string.news_feed_4_name));
                args.putString("key_feed_key", getString(R.string.news_feed_4_key));
                args.putString("key_feed_encoding", getString(R.string.news_feed_4_encoding));
                args.putInt("key_retention_days", getResources().getInteger(R.integer.news_feed_4_retain));
                fragment.setArguments(args);
            }
        } else if (drawerItem.equals(getString(R.string.news_feed_5_name))) {
            fragmentTag = "fragment_feed_5";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            FeedTypes feedType = new FeedTypes(RemoteConfig.getNewsfeed5Opts(this));
            //check if fragment is visible already
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }
            if (fragment == null) {
                fragment = new FeedFragment();
                Bundle args = new Bundle();
                args.putString("key_feed_type", feedType.getType());
                args.putString("key_feed_url", RemoteConfig.getNewsfeed5Url(this));
                args.putString("key_header_title", getString(R.string.news_feed_5_name));
                args.putString("key_feed_key", getString(R.string.news_feed_5_key));
                args.putString("key_feed_encoding", getString(R.string.news_feed_5_encoding));
                args.putInt("key_retention_days", getResources().getInteger(R.integer.news_feed_5_retain));
                fragment.setArguments(args);
            }
        } else if (drawerItem.equals(getString(R.string.facebook))) {
            fragmentTag = "fragment_facebook";
            fragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
            //check if fragment is visible already
            if (fragment != null && fragment.isVisible()) {
                drawerLayout.closeDrawer(drawerList);
                return;
            }

            // The Facebook fragment gets an empty argument bundle.
            if (fragment == null) {
                fragment = new StatusFeedFragment();
                Bundle args = new Bundle();
                fragment.setArguments(args);
            }
        }

        //podcast lists clear the back stack, other fragments are added to it
        boolean clearBackstack, addToBackstack;
        // A podcast list clears the back stack and is not added to it, so Back from it leaves the
        // activity; other screens can be undone with Back.
        if (fragment instanceof PodcastListFragment) {
            clearBackstack = true;
            addToBackstack = false;
        } else {
            clearBackstack = false;
            addToBackstack = true;
        }

        //update the index of the selected item
        drawerAdapter.setSelectedPosition(drawerList.getHeaderViewsCount() > 0 ? position - 1 : position);

        // The drawer entry's text becomes the screen title.
        replaceFragment(fragment, drawerItem, fragmentTag, clearBackstack, addToBackstack);
    }

    /**
     * clearBackstack pops every back-stack entry before the replace, so Back from the new root
     * finishes the activity. A null drawerItem leaves the title unchanged, and the drawer is
     * closed in every case.
     */
    private void replaceFragment(Fragment fragment, String drawerItem, String fragmentTag, boolean clearBackstack, boolean addToBackstack) {
        FragmentManager fragManager = getSupportFragmentManager();
        if (clearBackstack) {
            fragManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        fragTransaction.replace(R.id.fragment_container, fragment, fragmentTag);

        if (addToBackstack) {
            fragTransaction.addToBackStack(null);
        }
        fragTransaction.commit();

        if (drawerItem != null) {
            setTitle(drawerItem);
        }

        drawerLayout.closeDrawer(drawerList);

    }

    @Override
    public void setTitle(CharSequence t) {
        title = t;
        getSupportActionBar().setTitle(title);
    }

    private void loadProxiesIfNeeded() {
        // Runs on a new thread because shouldLoadProxies may open a network connection with
        // 3-second timeouts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (shouldLoadProxies()) {
                    //don't try and fetch the proxies if they were loaded
                    //within the last 3hrs
                    if (System.currentTimeMillis() - com.vallanor.android.billing.Prefs.getLong(MainActivity.this, "key_last_proxy_udpate_time") > 3L * AlarmManager.INTERVAL_HOUR) {
                        // Volley's add may be called from this background thread; the response is
                        // still delivered on the main thread.
                        fetchProxies();
                    } else {
                        DebugLog.debug(getString(R.string.config_log_tag),
                                "Last proxy fetched at " + new Date(com.vallanor.android.billing.Prefs.getLong(MainActivity.this, "key_last_proxy_udpate_time")).toString());
                    }
                }
            }
        }).start();
    }

    /**
     * Returns true only when isStreamCensored saw a 503 on mobile data, and records that in the
     * aojfojafa flag. On mobile data without a 503 it removes aojfojafa and gojaojojg. On Wi-Fi it
     * returns false and leaves both flags alone.
     */
    private boolean shouldLoadProxies() {
        boolean shouldLoadProxies = true;
        if (isStreamCensored()) {
            com.vallanor.android.billing.Prefs.putBoolean(this, "aojfojafa", true);
            DebugLog.debug(getString(R.string.config_log_tag), "Stream was censored, should load proxies");
        } else {
            if (!NetworkDiagnostics.isWifiConnected(this)) {
                com.vallanor.android.billing.Prefs.remove(this, "aojfojafa");
                com.vallanor.android.billing.Prefs.remove(this, "gojaojojg");
                shouldLoadProxies = false;
                DebugLog.debug(getString(R.string.config_log_tag), "No issues detected on data connection, will not load proxies");
            } else {
                shouldLoadProxies = false;
                DebugLog.debug("DroidCatcher", "Wifi enabled, can't check for censorship");
            }
        }
        return shouldLoadProxies;
    }

    /**
     * Opens the stream URL with 3-second connect and read timeouts and counts only HTTP 503 as a
     * block. Any other code, a timeout or another exception counts as unblocked. On Wi-Fi no
     * request is made and the result is false.
     */
    private boolean isStreamCensored() {
        boolean result = false;
        //the check is only made on a mobile data connection
        if (!NetworkDiagnostics.isWifiConnected(this)) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(RemoteConfig.getStreamUrl(this));
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(3000);
                int responseCode = urlConnection.getResponseCode();
                //check for 503 now
                if (responseCode == HttpURLConnection.HTTP_UNAVAILABLE) {
                    return true;
                }
            } catch (Exception e) {
                DebugLog.error(getString(R.string.config_log_tag), "Error testing stream", e);
            } finally {
                // The finally block also runs after the early return on 503, so the connection is
                // always disconnected.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }
        return result;
    }

    /**
     * Exposes the state that onCreate, the billing listeners and the installed-upgrade check set.
     */
    public PurchaseState getPurchaseState() {
        return purchaseState;
    }

}
