/*
 * Runs the app in Robolectric as a scripted session. run builds MainActivity, then for each step
 * in the steps property calls take, idles 500 ms and calls show. Activities live in stack, a back
 * stack of controllers kept by hand; follow, called from show, turns started-activity intents into
 * new controllers on top and pops finished ones, so take always acts on the activity at
 * stack.peek(). show compares notifications and the toast with what it printed last, kept in
 * notifications and lastToast, so only new ones are reported.
 */
package com.vallanor.android.dc.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.ActionMenuView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.vallanor.android.dc.MainActivity;
import com.vallanor.android.http.download.DownloadService;
import com.vallanor.android.service.PlaybackService;
import com.vallanor.standin.IcyStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Starts the program as a device would and takes the steps given in -Dsteps, separated by ';':
 * drawer:TITLE (drawer: alone only opens it), menu:TITLE (options or action-mode menu), click:TEXT (a button by its text or
 * description, a dialog or context-menu entry),
 * row:N, longrow:N (row N of the list on screen), back, wait:MS, alarm (fires the next alarm),
 * broadcast:ACTION, stream:up|blocked|down (the live stream stand-in), rotate, scroll (lists on
 * screen one screen down), extra:NAME,... (a new
 * intent to the activity on top with these boolean extras set, as a notification sends). After each step it
 * opens the app's own activities the step started, prints the visible texts (and new
 * notifications) and saves
 * target/run/NN.png when run with -Drobolectric.graphicsMode=NATIVE (texts only without it, where
 * native graphics are unavailable). -Dlog=true prints the app's log.
 * Run: mvn -B -q test -Dtest=RunApp -Drobolectric.graphicsMode=NATIVE -Dsteps="drawer:...;wait:1000"
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /** The app's own activities on screen, the top one first, as Android's back stack. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Text of the last toast printed; a toast is reported only when its text differs, so the same
     * text shown twice in a row prints once.
     */
    private String lastToast;
    /**
     * Notification lines seen at the last show; the set is replaced each time, so a notification
     * that is cancelled and then posted again prints again.
     */
    private Set<String> notifications = new HashSet<>();

    @Test
    public void run() {
        // Boolean.getBoolean reads a system property and is true only when -Dlog equals true,
        // ignoring case.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // Both services are connected lazily, so binds create them on first use rather than at
        // bind time.
        Host.setUp(PlaybackService.class, DownloadService.class);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.vallanor.android.dc", MainActivity.class.getName());
        // setup runs create, start, postCreate, resume and visible, so the first screen is ready
        // before the idle.
        stack.push(Robolectric.buildActivity(MainActivity.class, launch).setup());
        Host.idle(1000);
        // Step 0 shows the launch screen; numbered steps follow and name their screenshots 01.png,
        // 02.png and so on.
        show(0, "start");
        int n = 0;
        // An empty property gives a single blank step, which is skipped; whitespace around each
        // step is trimmed, so "back; wait:500" works.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.isBlank()) {
                take(step.trim());
                Host.idle(500);
                show(++n, step.trim());
            }
        }
    }

    private void take(String step) {
        // Everything after the first colon is the argument, so later colons stay in it; a step
        // without a colon gets an empty argument.
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        Activity activity = stack.peek().get();
        View root = activity.getWindow().getDecorView();
        // The step name is the part before the first colon; unknown names fall to default and are
        // printed as not possible.
        switch (step.replaceFirst(":.*", "")) {
            case "drawer":
                // opened as when the slide has settled, so the drawer hears it is open
                for (DrawerLayout d : find(root, DrawerLayout.class)) {
                    d.openDrawer(Gravity.START, false);
                }
                Host.idle(300);
                if (arg.isEmpty()) {
                    return;
                }
                // Searches every adapter view on screen, in a drawer or not. Each row is built
                // from the adapter and matches when any TextView in it equals arg, ignoring case;
                // the first match is clicked.
                for (AdapterView<?> list : find(root, AdapterView.class)) {
                    for (int i = 0; i < list.getCount(); i++) {
                        if (hasText(list.getAdapter().getView(i, null, list), arg)) {
                            clickRow(list, i, false);
                            return;
                        }
                    }
                }
                break;
            case "menu":
                // Invalidating makes the app rebuild its menu, so visibility that depends on the
                // current state is up to date after the idle.
                activity.invalidateOptionsMenu();
                Host.idle(100);
                // the menus on screen: an action mode's first, then the toolbar's, overflow included
                List<String> titles = new ArrayList<>();
                for (ActionMenuView bar : find(root, ActionMenuView.class)) {
                    Menu menu = bar.getMenu();
                    for (int i = 0; i < menu.size(); i++) {
                        MenuItem item = menu.getItem(i);
                        // Items in a hidden bar are skipped; performIdentifierAction also reaches
                        // overflow items, which are in the menu though not laid out.
                        if (bar.isShown() && item.isVisible()) {
                            if (arg.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                                menu.performIdentifierAction(item.getItemId(), 0);
                                return;
                            }
                            titles.add(String.valueOf(item.getTitle()));
                        }
                    }
                }
                // When nothing matches, prints the titles that could have been chosen.
                System.out.println("   (menu items on screen: " + titles + ")");
                break;
            case "click":
                Dialog dialog = Host.topDialog();
                // Searches a showing dialog instead of the activity, since the dialog is in front;
                // when withText finds nothing it returns null and the loop does nothing.
                View view = withText(dialog != null ? dialog.getWindow().getDecorView() : root, arg);
                // Climbs from the matched view through its ancestors: a view inside a list is
                // item-clicked as its row, otherwise the nearest clickable view is clicked, so a
                // label inside a button presses the button.
                for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        // getPositionForView maps the row to its adapter position, which differs
                        // from its child index once the list has scrolled.
                        int pos = list.getPositionForView(v);
                        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                        return;
                    }
                    if (v.isClickable()) {
                        v.performClick();
                        return;
                    }
                }
                break;
            case "row":
            case "longrow":
                // the list on top: a dialog's, an open drawer's, else the last one on screen
                AdapterView<?> list = null;
                Dialog modal = Host.topDialog();
                // A later visible list replaces the one held unless that one is in an open drawer,
                // so an open drawer's list wins over lists found after it.
                for (AdapterView<?> l : find(modal != null ? modal.getWindow().getDecorView() : root, AdapterView.class)) {
                    if (l.isShown() && l.getGlobalVisibleRect(new Rect()) && (list == null || !inOpenDrawer(list))) {
                        list = l;
                    }
                }
                // Row numbers are adapter positions from 0; a number past the count, or no list at
                // all, is reported as not possible. A non-number throws NumberFormatException and
                // fails the run.
                if (list != null && Integer.parseInt(arg) < list.getCount()) {
                    clickRow(list, Integer.parseInt(arg), step.startsWith("long"));
                    return;
                }
                break;
            case "back":
                if (Host.topDialog() != null) {
                    // A showing dialog takes back first and the activity is left alone.
                    Host.topDialog().onBackPressed();
                } else {
                    // This may finish the activity; follow then pops it during show.
                    activity.onBackPressed();
                }
                return;
            case "wait":
                Host.idle(Long.parseLong(arg));
                return;
            case "alarm":
                if (Host.fireNextAlarm()) {
                    return;
                }
                break;
            case "broadcast":
                Host.broadcast(new Intent(arg));
                return;
            case "stream":
                try {
                    // The mode name is upper-cased in the root locale, so stream:up selects UP
                    // under any default locale; an unknown name fails the run.
                    Host.server().stream.setMode(IcyStream.Mode.valueOf(arg.toUpperCase(Locale.ROOT)));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return;
            case "rotate":
                // recreate destroys and rebuilds the top activity as a configuration change does,
                // and the same controller stays in the stack.
                stack.peek().recreate();
                return;
            case "scroll":
                // the lists and settings on screen, one screen further down
                for (android.widget.AbsListView v : find(root, android.widget.AbsListView.class)) {
                    // Each view scrolls by its own height; a view that is not laid out has height
                    // 0 and does not move.
                    v.scrollListBy(v.getHeight());
                }
                for (android.support.v7.widget.RecyclerView v : find(root, android.support.v7.widget.RecyclerView.class)) {
                    v.scrollBy(0, v.getHeight());
                }
                return;
            case "extra":
                // a new intent to the activity on top, as a notification's sends, with these extras true;
                // Android pauses the activity around onNewIntent
                Intent extras = new Intent();
                for (String name : arg.split(",")) {
                    extras.putExtra(name.trim(), true);
                }
                // The intent carries only the extras, with no component or action; the controller
                // drives pause, onNewIntent and resume in that order.
                stack.peek().pause().newIntent(extras).resume();
                return;
            default:
        }
        System.out.println("   (step not possible here: " + step + ")");
    }

    private static void clickRow(AdapterView<?> list, int pos, boolean longClick) {
        // The child index is the position minus the first visible position; for an off-screen row
        // getChildAt gives null, so the list jumps there and the row is looked up again.
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        if (row == null) {
            list.setSelection(pos);
            Host.idle(100);
            row = list.getChildAt(pos - list.getFirstVisiblePosition());
        }
        // The adapter id is passed with the click, as the list's own click handling does.
        long id = list.getItemIdAtPosition(pos);
        if (!longClick) {
            list.performItemClick(row, pos, id);
        } else if (list.getOnItemLongClickListener() == null
                || !list.getOnItemLongClickListener().onItemLongClick(list, row, pos, id)) {
            list.showContextMenuForChild(row);
        }
    }

    /** Opens the app's own activities that were started, closes finished ones, names the rest. */
    @SuppressWarnings("unchecked")
    private void follow() {
        // Each started intent is taken from the queue once, in the order it was started; implicit
        // intents and other apps' intents are only printed.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            Class<?> c = null;
            try {
                c = i.getComponent() == null ? null : Class.forName(i.getComponent().getClassName());
            } catch (ClassNotFoundException notOurs) {
                // another app's
            }
            if (c != null && Activity.class.isAssignableFrom(c)) {
                // The old top is paused and stopped but kept, so a later pop can restart and
                // resume it.
                stack.peek().pause().stop();
                // setup takes the new activity to resumed with the started intent, so its
                // getIntent sees the extras that were sent.
                stack.push(Robolectric.buildActivity((Class<Activity>) c, i).setup());
                Host.idle(300);
            } else {
                System.out.println("   [started] " + i);
            }
        }
        // Pops finished activities from the top but never the last one, so a finished launch
        // activity stays and show marks it as finished; the activity beneath each pop is restarted
        // and resumed.
        while (stack.size() > 1 && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            stack.peek().restart().resume();
            Host.idle(300);
        }
    }

    private void show(int n, String step) {
        // follow runs first, so the printed texts and the screenshot belong to the activity now on
        // top.
        follow();
        Activity activity = stack.peek().get();
        System.out.println("== " + n + ": " + step + "  [" + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? ", finished" : "") + "]");
        List<String> texts = Host.texts(activity.getWindow().getDecorView());
        Dialog dialog = Host.topDialog();
        if (dialog != null) {
            texts.add("[dialog]");
            texts.addAll(Host.texts(dialog.getWindow().getDecorView()));
        }
        // the status bar: notifications that are new since the last step
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        Set<String> shown = new HashSet<>();
        for (Notification note : shadowOf(nm).getAllNotifications()) {
            CharSequence title = note.extras.getCharSequence(Notification.EXTRA_TITLE);
            // Uses title and text when a title is set, otherwise the ticker text, otherwise (own
            // layout); a null text prints as null.
            shown.add("[notification] " + (title != null ? title + ": " + note.extras.getCharSequence(Notification.EXTRA_TEXT)
                    : note.tickerText != null ? note.tickerText : "(own layout)"));
        }
        for (String note : shown) {
            if (!notifications.contains(note)) {
                texts.add(note);
            }
        }
        notifications = shown;
        // Only the latest toast is read, so of two different toasts between steps only the second
        // is printed.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            texts.add("[toast] " + (lastToast = toast));
        }
        for (WebView web : find(activity.getWindow().getDecorView(), WebView.class)) {
            if (web.isShown()) {
                // A shown WebView is listed by its URL, because its content holds no TextViews to
                // read.
                texts.add("[web page] " + web.getUrl());
            }
        }
        for (String t : texts) {
            // Line breaks become spaces, so each text takes one output line.
            System.out.println("   " + t.replace('\n', ' '));
        }
        // %02d pads the step number, so step 3 saves target/run/03.png; from step 100 on the name
        // has three digits.
        File png = new File(String.format("target/run/%02d.png", n));
        System.out.println(Host.screenshot(activity, png) ? "   screenshot " + png : "   (texts only: no native graphics)");
    }

    /**
     * Depth first, parent before children, so results follow child order; the root itself is
     * included when it matches.
     */
    private static <T> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) v).getChildAt(i), type));
            }
        }
        return out;
    }

    private static boolean inOpenDrawer(View v) {
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            // Only children of a DrawerLayout whose layout gravity is set are asked isDrawerOpen;
            // the content view, with NO_GRAVITY, is passed over.
            if (child.getParent() instanceof DrawerLayout && ((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY
                    && ((DrawerLayout) child.getParent()).isDrawerOpen(child)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasText(View v, String text) {
        for (TextView t : find(v, TextView.class)) {
            // The whole text must match, ignoring case; a substring does not count.
            if (text.equalsIgnoreCase(t.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static View withText(View root, String text) {
        for (View v : find(root, View.class)) {
            // A TextView matches by its text and any other view by its content description, so an
            // icon button is found by its description; the first shown match in tree order wins.
            CharSequence s = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (v.isShown() && s != null && text.equalsIgnoreCase(s.toString())) {
                return v;
            }
        }
        return null;
    }

}
