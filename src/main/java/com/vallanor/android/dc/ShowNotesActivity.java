/*
 * Displays one feed item's title, publication date and summary, with HTML stripped, in a dimmed
 * window without a title bar. onCreate builds the view inside a ViewSwitcher and then switches to
 * it, so the content slides up into place. The item has to arrive as a Parcelable extra. onStart
 * and onStop set up and release the analytics tracker around the time the screen is visible.
 */
package com.vallanor.android.dc;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.vallanor.android.dc.adapter.DroidCatcherFeedItem;
import com.vallanor.android.dc.util.AnalyticsTracker;
import com.vallanor.android.dc.util.HtmlText;

import java.text.SimpleDateFormat;

public class ShowNotesActivity extends Activity {

    private ViewSwitcher viewSwitcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window wind = getWindow();
        wind.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        wind.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dims what lies behind the window to 0.75, on a scale where 0 is no dimming and 1 is
        // black.
        getWindow().getAttributes().dimAmount = 0.75f;

        viewSwitcher = new ViewSwitcher(this);
        setContentView(viewSwitcher);

        viewSwitcher.setInAnimation(this, AppResources.Animation.slide_up_in);
        viewSwitcher.setOutAnimation(this, AppResources.Animation.slide_up_out);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout layout = (LinearLayout) inflater.inflate(AppResources.Layout.show_notes_activity, null);

        viewSwitcher.addView(layout);

        TextView txtShowNotes = (TextView) layout.findViewById(AppResources.Id.show_notes);

        TextView txtTitle = (TextView) layout.findViewById(AppResources.Id.title);

        TextView txtDate = (TextView) layout.findViewById(AppResources.Id.date);

        // The item has to be supplied under the key tsp_feed_item; a missing item stops the
        // activity with a RuntimeException.
        DroidCatcherFeedItem item = getIntent().getExtras().getParcelable("tsp_feed_item");

        if (item == null) {
            throw new RuntimeException("feed item is null, can't continue");
        }

        // Formats the date as the full month name, the day without padding and a four-digit year,
        // in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");

        txtShowNotes.setText(HtmlText.stripHtml(item.getItunesSummary()));

        txtTitle.setText(item.getTitle());

        txtDate.setText(sdf.format(item.getPubDate()));

        // The layout is the switcher's only child, so showNext animates it in with the slide-up
        // pair set above.
        viewSwitcher.showNext();

    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().initTracker(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsTracker.getInstance().releaseTracker(this);
    }


}
