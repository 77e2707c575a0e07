/*
 * Keeps a queue of preloaded 320x50 banner ad layouts for each appId and refills it in the
 * background. getInstance creates one shared loader whose queue size, reload delay and expired-ad
 * policy come from remote config. start binds it to a context and kicks off loading. Each load
 * attaches the appId's single listener, which appends loaded ads to the queue and schedules
 * another load after the delay until the queue is full, retrying after the same delay on failure.
 * getBannerAd polls the queue and can skip expired ads. Queues and listeners live in maps keyed by
 * appId.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import com.vallanor.android.billing.DebugLog;
import com.vallanor.android.common.RemoteConfig;
import com.vallanor.android.dc.AppFlags;
import com.vallanor.android.dc.R;
import com.vallanor.android.dc.util.AnalyticsTracker;
import com.vallanor.util.AndroidVersion;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AmazonAdLoader {

    /**
     * Passed as fallbacks to RemoteConfig in the constructor; the delay is in seconds and is
     * multiplied by 1000 when posted.
     */
    public static final int DEFAULT_QUEUE_SIZE = 10;
    public static final int DEFAULT_AD_LOAD_DELAY_SECS = 30;
    private final String mLogTag;
    /**
     * Created lazily by getInstance and then reused by every caller.
     */
    private static AmazonAdLoader sAmazonAdLoader;
    /**
     * Set by start rather than the constructor; loadAd casts it to Activity, so start must have
     * been given an Activity before any load runs.
     */
    private Context mContext;
    private final int mAmazonLoadDelaySecs;
    private final int mAmazonQueueSize;
    private final boolean mAmazonUseExpired;
    /**
     * Set when getBannerAd finds a full queue and read only to decide whether to send the drained
     * event; once set it stays true for the loader's lifetime.
     */
    private boolean mQueueMaxed;
    private HashMap<String, Queue> mQueueMap = new HashMap<String, Queue>();
    private HashMap<String, AmazonAdListener> mListenerMap = new HashMap<String, AmazonAdListener>();
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so every delayed reload
     * below runs on that thread.
     */
    private Handler mHandler = new Handler();

    private AmazonAdLoader(Context context, String logTag){
        mLogTag = logTag;
        // Config is read once here; because getInstance builds only one instance, the first
        // caller's context and logTag decide these values for good.
        mAmazonLoadDelaySecs = RemoteConfig.getLoadDelay(context, DEFAULT_AD_LOAD_DELAY_SECS);
        mAmazonQueueSize = RemoteConfig.getQueueSize(context, DEFAULT_QUEUE_SIZE);
        mAmazonUseExpired = RemoteConfig.getAmazonUseExpired(context, true);
        if (AppFlags.verboseAdLogging){
            DebugLog.debug(context.getString(R.string.config_log_tag), "AMAZON LOADER IS STARTING");
            DebugLog.debug(context.getString(R.string.config_log_tag), "queue size: "+mAmazonQueueSize);
            DebugLog.debug(context.getString(R.string.config_log_tag), "loaded server delay time: "+mAmazonLoadDelaySecs);
            DebugLog.debug(context.getString(R.string.config_log_tag), "loaded use expired: "+mAmazonUseExpired);
        }
    }

    /**
     * Synchronized so that two first calls cannot build two loaders; once the instance exists,
     * both arguments are ignored.
     */
    public static synchronized AmazonAdLoader getInstance(Context context, String logTag){
        if (sAmazonAdLoader == null){
            sAmazonAdLoader = new AmazonAdLoader(context, logTag);
        }
        return sAmazonAdLoader;
    }

    /**
     * Contexts are compared by reference. On the first call the context is only stored. With a
     * different context, this appId's queue and listener are discarded and a fresh load starts.
     * With the same context and an existing listener, nothing happens.
     */
    public void start(Context context, String appId){
        if (mContext == null){
            if (AppFlags.verboseAdLogging){
                DebugLog.debug(context.getString(R.string.config_log_tag), "AmazonAdLoader: Adding context variable");
            }
            mContext = context;
        } else if (mContext != context){
            mContext = context;
            if (AppFlags.verboseAdLogging){
                DebugLog.debug(context.getString(R.string.config_log_tag), "AmazonAdLoader: new context detected, resetting");
            }
            getAdQueue(appId).clear();
            if (getAdListener(appId) != null){
                getAdListener(appId).cancel();
            }
            mListenerMap.remove(appId);
            // loadAd registers a new listener here, so the check just below finds one and does not
            // start a second load.
            loadAd(appId);
        }
        if (getAdListener(appId) == null){
            if (AppFlags.verboseAdLogging){
                DebugLog.debug(context.getString(R.string.config_log_tag), "AmazonAdLoader: No existing AdListener, so calling loadAd");
            }
            loadAd(appId);
        } else {
            if (AppFlags.verboseAdLogging){
                DebugLog.debug(context.getString(R.string.config_log_tag), "AmazonAdLoader: existing listener found, so doing nothing");
            }
        }
    }

    /**
     * getAdQueue creates an empty queue for an unknown appId, so this returns 0 rather than
     * failing.
     */
    public int getQueueSize(String appId){
        return getAdQueue(appId).size();
    }

    public AdLayout getBannerAd(Context context, String appId){
        if (AppFlags.verboseAdLogging){
            DebugLog.debug(mLogTag, "AmazonAdLoader: Ad ("+appId+") requested and we have: "+getQueueSize(appId)+" in our queue");
        }
        // A full queue means onAdLoaded stopped scheduling reloads, so a load is started here to
        // restart the refill chain before an ad is taken out.
        if (getQueueSize(appId) == mAmazonQueueSize){
            mQueueMaxed = true;
            loadAd(appId);
        }

        AdLayout ad = null;
        // Polls until a usable ad turns up or the queue is empty. Example, with use-expired off:
        // for a queue of [expired, fresh], the first ad is dropped and the second is returned. If
        // nothing usable remains, null is returned.
        while (ad == null && getQueueSize(appId) > 0){
            ad = getAdQueue(appId).poll();
            if (ad != null){
                if (!mAmazonUseExpired && isAdExpired(ad)){
                    if (AppFlags.verboseAdLogging){
                        DebugLog.debug(context.getString(R.string.config_log_tag), "Amazon ad is expired, so skipping it");
                    }
                    ad = null;
                    continue;
                } else {
                    if (AppFlags.verboseAdLogging){
                        DebugLog.debug(context.getString(R.string.config_log_tag), "Advert is good, delivering to MoPub");
                    }
                }
            }
        }

        // Reported only when the caller gets nothing after the queue had once been seen full.
        if (ad == null && mQueueMaxed){
            AnalyticsTracker.peekInstance().sendEvent("AMAZON", "Queue was drained", "Max Queue Size", mAmazonQueueSize);
        }
        return ad;
    }

    protected void loadAd(String appId){
        if (AppFlags.verboseAdLogging){
            DebugLog.debug(mLogTag, "AmazonAdLoader: trying to load an amazon advert: "+appId);
        }

        // Every call builds a new layout, and a context that is not an Activity throws
        // ClassCastException here.
        AdLayout adLayout = new AdLayout((Activity)mContext, AdSize.SIZE_320x50);
        // Tablets get wrap-content sizing; other devices fill the parent.
        if (AndroidVersion.isTablet(mContext)){
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            adLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        }

        // The listener is created only on the first load for an appId and then reused for every
        // later layout, so its cancel flag and try count span all reloads.
        if (!mListenerMap.containsKey(appId)){
            mListenerMap.put(appId, new AmazonAdListener(adLayout, appId));
        }
        AmazonAdListener listener = getAdListener(appId);
        adLayout.setListener(listener);

        AdTargetingOptions adTargetingOptions = new AdTargetingOptions();
        adTargetingOptions.setAdvancedOption("appId", appId);
        adTargetingOptions.setAge(30);
        adTargetingOptions.enableGeoLocation(true);

        adLayout.loadAd(adTargetingOptions);
    }

    // Returns the ad queue for appId, creating an empty one if none exists yet
    private Queue<AdLayout> getAdQueue(String appId){
        Queue<AdLayout> queue;
        if (mQueueMap.containsKey(appId)){
            queue = mQueueMap.get(appId);
        } else {
            queue = new ConcurrentLinkedQueue<AdLayout>();
            mQueueMap.put(appId, queue);
        }
        return queue;
    }

    // Helper method to get the HashMap entry from appId
    private AmazonAdListener getAdListener(String appId){
        AmazonAdListener listener = null;
        if (mListenerMap.containsKey(appId)){
            listener = mListenerMap.get(appId);
        }
        return listener;
    }

    /**
     * Reads the layout's "controller" field by reflection to reach its ad data. A missing field, a
     * failed access or null data all count as expired, so such ads are dropped whenever expired
     * ads are not allowed.
     */
    private boolean isAdExpired(AdLayout adLayout){
        boolean isExpired;
        try {
            Field field = adLayout.getClass().getDeclaredField("controller");
            field.setAccessible(true);
            AdController controller = (AdController) field.get(adLayout);
            AdData data = controller.getAdData();
            if (data != null){
                isExpired = data.isExpired();
            } else {
                DebugLog.error(mLogTag, "adData is null, wtf");
                isExpired = true;
            }
        } catch (Exception e){
            DebugLog.error(mLogTag, "Failed to load adData", e);
            isExpired = true;
        }
        return isExpired;
    }

    class AmazonAdListener implements AdListener {

        private final AdLayout mmAdvert;
        private final String mmAppId;
        /**
         * Checked both in the callbacks and inside the posted runnables, so reloads already queued
         * by a replaced listener do nothing once start cancels it.
         */
        private boolean mIsCancelled = false;
        /**
         * Reset to 0 on each successful load and incremented only inside the verbose failure log
         * message.
         */
        private int mmTryCount = 0;

        AmazonAdListener(AdLayout advert, String appId){
            mmAdvert = advert;
            mmAppId = appId;
        }

        public void cancel(){
            mIsCancelled = true;
        }

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            if (mIsCancelled){
                return;
            }
            // The loaded Ad is cast to AdLayout and appended; the queue is a ConcurrentLinkedQueue
            // from getAdQueue.
            getAdQueue(mmAppId).add((AdLayout) ad);
            mmTryCount = 0;
            if (AppFlags.verboseAdLogging){
                DebugLog.debug(mLogTag, "AmazonAdLoader: Ad ("+mmAppId+") was loaded, queue size is: "+getQueueSize(mmAppId)+"/"+mAmazonQueueSize);
            }
            // Example with a queue size of 10 and a 30-second delay: after the 9th ad a reload is
            // posted for 30000 ms, and after the 10th none is, until getBannerAd sees the full
            // queue and calls loadAd.
            if (getQueueSize(mmAppId) < mAmazonQueueSize){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsCancelled){
                            loadAd(mmAppId);
                        }
                    }
                }, mAmazonLoadDelaySecs * 1000);
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            if (!mIsCancelled){
                if (AppFlags.verboseAdLogging){
                    DebugLog.debug(mLogTag, "AmazonAdLoader: Ad ("+mmAppId+") load failed: "+adError.getMessage()+" try count is: "+(++mmTryCount)+" and queue size is: "+getQueueSize(mmAppId)+"/"+mAmazonQueueSize);
                }
                // A failure retries after the same fixed delay, whatever the queue size, for as
                // long as the listener is not cancelled.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mIsCancelled){
                            loadAd(mmAppId);
                        }
                    }
                }, mAmazonLoadDelaySecs * 1000);
            }
        }
        @Override
        public void onAdExpanded(Ad ad) {}
        @Override
        public void onAdCollapsed(Ad ad) {}
        @Override
        public void onAdDismissed(Ad ad) {}
    }
}
