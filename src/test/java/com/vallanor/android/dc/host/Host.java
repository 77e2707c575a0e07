/*
 * Sets up the device side of Robolectric tests and drives it between test steps. setUp resets the
 * shared server and clears the static maps of service controllers and binders. It then registers a
 * LazyBinder for each bound service class, so a bind creates the service only when the app first
 * calls through it. Starts and binds both land in Robolectric's started-service list;
 * deliverStarts drains that list, skips as many entries as binds were made since its last call,
 * and hands real starts to onStartCommand. idle interleaves this draining with main-looper time
 * and real sleeps, and mediaInfo gives ShadowMediaPlayer a duration computed from each source's
 * first bytes.
 */
package com.vallanor.android.dc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.vallanor.standin.Routing;
import com.vallanor.standin.StandinServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: does the device's part around the app. Starts the stand-in server and the routing
 * of the app's fixed hosts, creates and connects the app's own services when it starts or binds
 * them, delivers broadcasts and alarms, tells the media player what each data source holds, and
 * reads the screen (visible texts, screenshots).
 */
public final class Host {
    /**
     * Null until the first server() call; setUp only resets it afterwards, so every test in this
     * class loader shares one instance.
     */
    private static StandinServer server;
    /**
     * One controller per service class, so repeated starts and binds reach the same instance;
     * filled by service(), cleared by setUp.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * What each service's onBind returned, cached by LazyBinder so onBind runs at most once per
     * class until setUp clears the map.
     */
    private static final Map<Class<?>, IBinder> binders = new HashMap<>();
    /**
     * Classes registered through connectServices; deliverStarts treats a plain intent to one of
     * these as the record of a bind, not a start.
     */
    private static final List<Class<?>> bindable = new ArrayList<>();
    /**
     * Increasing start id passed to onStartCommand; setUp does not reset it, so ids keep rising
     * across tests in the same class loader.
     */
    private static int startId;
    /**
     * Number of bound plus unbound connections already accounted for by deliverStarts; setUp sets
     * it to 0 for a new test.
     */
    private static int binds;

    private Host() {
    }

    /** The stand-in server on its data folder, started once per sandbox, with the routing. */
    public static StandinServer server() {
        // The null check makes the start and Routing.install happen once; a failed start throws
        // and leaves server null, so the next call tries again.
        if (server == null) {
            try {
                server = new StandinServer(StandinServer.defaultData()).start();
            } catch (IOException e) {
                throw new IllegalStateException("stand-in server", e);
            }
            Routing.install();
        }
        return server;
    }

    /** The device's part for a test: server, routing, services, alarms, mounted storage, store install, media player. */
    public static void setUp(Class<?>... boundServices) {
        try {
            // Only the IOException from reset is caught and printed, so tests that do not need the
            // live stream still run.
            server().reset();
        } catch (IOException e) {
            System.out.println("live stream stand-in not started: " + e);
        }
        // Clears the per-test wiring before connectServices fills it again; binds starting at 0
        // means the first deliverStarts counts every recorded connection as new.
        services.clear();
        binders.clear();
        bindable.clear();
        binds = 0;
        connectServices(boundServices);
        ShadowAlarmManager.setAutoSchedule(true);
        // Makes getExternalStorageState report MEDIA_MOUNTED, so the app takes its mounted-storage
        // path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // installed from the store, as on users' devices (HockeyApp's update check, debug mode only, then stays off)
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        // The source string is read from the shadow's private dataSource field by reflection; the
        // provider is static, so it applies to every player prepared afterwards.
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(ReflectionHelpers.getField(source, "dataSource")));
    }

    /** A bind to one of these services reaches the service's own onBind, made when first used. */
    public static void connectServices(Class<?>... classes) {
        // Each class gets its own LazyBinder, so the service is not created at bind time. Adding
        // the class to bindable also lets deliverStarts recognise the plain intent Robolectric
        // records for the bind; a class added twice changes nothing for contains.
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : classes) {
            bindable.add(c);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(app, c), new ComponentName(app, c), new LazyBinder(c));
        }
    }

    /** The service, created as Android creates it (onCreate) on first start or bind. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> c) {
        // Creates lazily: the first caller builds the controller and runs onCreate, and later
        // callers get the same instance.
        ServiceController<? extends Service> controller = services.get(c);
        if (controller == null) {
            // in the map before onCreate, which may itself start or bind services
            services.put(c, controller = Robolectric.buildService(c));
            controller.create();
        }
        // The unchecked cast holds because only this method puts entries, always keyed by the
        // controller's own service class.
        return (T) controller.get();
    }

    /**
     * Hands each startService intent to its service's onStartCommand, as Android does. Robolectric
     * records each bind in the same list; the binds made since the last call are taken to be the
     * first plain intents (no action, data or extras) to a bound service among the new entries.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliverStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // Counts every connection Robolectric has recorded, bound or since unbound, so an unbind
        // does not lower the total. The difference from binds is the number of binds made since
        // the last call; for example, 3 recorded with binds at 1 leaves 2 bind entries to skip
        // below.
        int total = shadowOf(app).getBoundServiceConnections().size() + shadowOf(app).getUnboundServiceConnections().size();
        int newBinds = total - binds;
        binds = total;
        // getNextStartedService hands out each entry once, so no intent is delivered twice across
        // calls.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            Class c = ownClass(i);
            boolean plain = i.getAction() == null && i.getData() == null && i.getExtras() == null;
            // While newBinds lasts, an entry is taken as a bind's record when it is implicit or
            // foreign, or is a plain intent to a connected class. Otherwise an intent naming a
            // loadable class is started, and the rest are dropped. For example, with newBinds 1,
            // the first plain intent to a connected service is skipped and a second identical one
            // is started.
            if (newBinds > 0 && (c == null || bindable.contains(c) && plain)) {
                newBinds--;
            } else if (c != null) {
                // Creates the service first if needed, because startCommand needs a created
                // controller; withIntent sets the intent onStartCommand receives.
                service(c);
                ((ServiceController) services.get(c)).withIntent(i).startCommand(0, ++startId);
            }
        }
    }

    /** The app's service class an intent names, or null (implicit, or not on this machine). */
    private static Class<?> ownClass(Intent i) {
        try {
            // A component whose class is not on the test classpath counts as not the app's.
            return i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Runs the main looper for ms of app time, in real time, so background threads keep pace. */
    public static void idle(long ms) {
        // Steps are at least 50 ms and at most 200 in number: 1000 ms gives 20 steps of 50 ms, and
        // 20000 ms gives 200 steps of 100 ms.
        long step = Math.max(50, ms / 200);
        for (long done = 0; done < ms; done += step) {
            deliverStarts();
            // The last step is cut to what remains, so looper time advances by exactly ms; 120 ms
            // runs as 50, 50 and 20.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(step, ms - done)));
            try {
                // A real sleep of at most 50 ms per step gives threads off the looper time to post
                // their results; for 20000 ms, 200 steps sleep 10 s in all.
                Thread.sleep(Math.min(50, ms - done));
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop goes on, and each remaining sleep then
                // returns at once.
                Thread.currentThread().interrupt();
            }
        }
        // A final drain and idle run whatever the last step posted for now, without advancing the
        // clock further.
        deliverStarts();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles as idle does, in short steps, until done holds or maxMs have passed: background work
     * (downloads, fetches) may take longer on a slow or loaded machine. The caller asserts after.
     */
    public static void idleUntil(BooleanSupplier done, long maxMs) {
        // done is checked before each 100 ms slice, so the method returns at once when it already
        // holds. Each idle(100) also sleeps about 100 ms of real time, so the real wait is close
        // to maxMs; a maxMs of 0 or less does not idle at all.
        for (long waited = 0; waited < maxMs && !done.getAsBoolean(); waited += 100) {
            idle(100);
        }
    }

    /** Sends a broadcast to the receivers the app registers and the manifest declares. */
    public static void broadcast(Intent intent) {
        // The idle that follows lets the receivers run and delivers any service starts they make.
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        idle(100);
    }

    /** Fires the next scheduled alarm now, as when its time comes; false when none is set. */
    public static boolean fireNextAlarm() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Only the earliest alarm fires; repeated calls go through the schedule one alarm at a
        // time.
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(am).peekNextScheduledAlarm();
        if (next != null) {
            shadowOf(am).fireAlarm(next);
            idle(100);
        }
        return next != null;
    }

    /** What a device learns on opening a data source: its length from the CBR MP3 header. */
    static MediaInfo mediaInfo(String source) {
        if (source.contains("/url=")) {
            // the player reads the live stream from the app's proxy until it ends; a stream the
            // proxy cannot open leaves it connecting (the proxy's own error starts the retry)
            MediaInfo live = new MediaInfo(-1, listen(source) ? 300 : -1);
            // Clears whatever events the constructor added, so only the event scheduled below
            // governs completion.
            live.events.clear();
            // a live stream has no end: the player completes when no event lies ahead
            live.scheduleEventAtOffset(Integer.MAX_VALUE, (mp, smp) -> { });
            return live;
        }
        String path = source.replaceFirst("^file://", "");
        try {
            long length;
            byte[] h = new byte[4];
            if (path.startsWith("http")) {
                URLConnection c = new URL(path).openConnection();
                // For http sources the length comes from the Content-Length header, which is -1
                // when the header is missing.
                length = c.getContentLengthLong();
                try (InputStream in = c.getInputStream()) {
                    // readNBytes may return fewer than 4 bytes for a short body; the shorter array
                    // then makes the indexing below throw, which yields the broken info.
                    h = in.readNBytes(4);
                }
            } else {
                try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
                    length = f.length();
                    // readFully throws EOFException, an IOException, for files shorter than 4
                    // bytes.
                    f.readFully(h);
                }
            }
            // Two bits of the second header byte choose which of the two tables is used.
            int[] kbps = ((h[1] >> 3) & 3) == 3
                    ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
                    : new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            // The high four bits of the third byte index the table, and the mask removes sign
            // extension. Duration in ms is bits over kbps: 480000 bytes at entry 128 gives
            // 480000*8/128 = 30000 ms. Entry 0 divides by zero and index 15 lies past the 15-entry
            // table; both throw RuntimeExceptions, which are caught below.
            return new MediaInfo((int) (length * 8 / kbps[(h[2] >> 4) & 15]), 300);
        } catch (IOException | RuntimeException e) {
            // as on a device, a source that cannot be read fails with an I/O error once played
            MediaInfo broken = new MediaInfo(1000, 300);
            broken.events.clear();
            broken.scheduleErrorAtOffset(1, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return broken;
        }
    }

    /** The intent a share menu item (support ShareActionProvider) hands to the picked app. */
    public static Intent shareIntent(MenuItem item) {
        // Reads the provider's private context and history file name by reflection and asks
        // ActivityChooserModel.get for the model with those two keys; getIntent on that model
        // returns the intent set for sharing.
        Object provider = MenuItemCompat.getActionProvider(item);
        Object model = ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(Host.class.getClassLoader(),
                        "android.support.v7.widget.ActivityChooserModel"), "get",
                ReflectionHelpers.ClassParameter.from(Context.class, ReflectionHelpers.getField(provider, "mContext")),
                ReflectionHelpers.ClassParameter.from(String.class, ReflectionHelpers.getField(provider, "mShareHistoryFileName")));
        return ReflectionHelpers.callInstanceMethod(model, "getIntent");
    }

    /** Opens a stream as a player does; true when it answers 200, then read on to its end in the background. */
    private static boolean listen(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request and waits for the headers; any status other than
            // 200 counts as not open, and the body is left unread.
            if (c.getResponseCode() != 200) {
                return false;
            }
            // Draining the body in a thread keeps the server sending, as to a playing client,
            // while the test goes on; setDaemon keeps the thread from holding the JVM open.
            Thread reader = new Thread(() -> {
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(OutputStream.nullOutputStream());
                } catch (IOException ended) {
                    // the proxy was stopped
                }
            }, "host-player");
            reader.setDaemon(true);
            reader.start();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** A store on the device whose billing service answers getPurchases with the given response. */
    public static void installStore(final Bundle purchases) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        // Registers the billing component and its BIND action with the package manager, so the
        // app's implicit bind intent resolves to it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForService(store,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // Binds to the component receive this in-process Stub: isBillingSupported always answers
        // 0, getPurchases returns the same bundle object on every call, and getBuyIntent throws.
        shadowOf(app).setComponentNameAndServiceForBindService(store, new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return 0;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                return purchases;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                throw new UnsupportedOperationException();
            }
        });
    }

    /** A getPurchases response reporting one owned item with its signature. */
    public static Bundle owned(String purchaseJson, String signature) {
        // Response code 0 plus two parallel one-element lists: entry i of the data list goes with
        // entry i of the signature list.
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(List.of(purchaseJson)));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(List.of(signature)));
        return owned;
    }

    /** The dialog showing on top, or null. */
    public static Dialog topDialog() {
        // getLatestDialog returns the most recently created dialog even after it is dismissed;
        // isShowing filters that case out.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Texts of the visible TextViews, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden or fully clipped view ends the walk for its whole subtree; isShown also covers
        // views with hidden ancestors.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        // Empty texts are left out; a TextView that is also a ViewGroup is read and then walked.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            // Depth first, in child index order, so a parent's text comes before its children's.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Saves the activity's window, with a showing dialog drawn over it, as a PNG; false without native graphics. */
    public static boolean screenshot(Activity activity, File png) {
        // Only NATIVE graphics mode draws real pixels; in any other mode no file is written.
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        // max(1, …) keeps createBitmap from rejecting a window that is not laid out yet and has
        // size 0.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        root.draw(canvas);
        Dialog d = topDialog();
        if (d != null) {
            View dv = d.getWindow().getDecorView();
            // Centres the dialog's decor view over the window: a 1080x1920 root and a 900x600
            // dialog translate by (90, 660).
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        // The mkdirs result is not checked; a folder that is still missing surfaces as the
        // FileNotFoundException caught below, which returns false.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // For PNG the quality argument has no effect, because the format is lossless.
            return b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /** The binder a bind receives: it creates the service and calls onBind when the app first uses it. */
    private static final class LazyBinder extends Binder {
        /**
         * The service class whose onBind result this binder forwards to; it is the key in both
         * binders and services.
         */
        private final Class<?> service;

        LazyBinder(Class<?> service) {
            this.service = service;
        }

        @SuppressWarnings("unchecked")
        private IBinder real() {
            // Drains queued starts first, so a start already waiting reaches its service before
            // this bind's onBind runs.
            deliverStarts();
            IBinder binder = binders.get(service);
            if (binder == null) {
                // onBind receives a new explicit intent for the class, not the intent the app
                // bound with.
                binder = service((Class<Service>) service).onBind(new Intent(RuntimeEnvironment.getApplication(), service));
                binders.put(service, binder);
            }
            return binder;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // Returning the real binder's interface lets a same-process Stub.asInterface use the
            // service's own object, so calls skip Parcel marshalling.
            return real().queryLocalInterface(descriptor);
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Transactions that do arrive here are passed on unchanged to the real binder.
            return real().transact(code, data, reply, flags);
        }
    }
}
