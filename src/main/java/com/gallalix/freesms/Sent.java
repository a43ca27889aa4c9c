/*
 * Shows the last five entries, by index, of the sent-message history kept in the "texterSent"
 * preferences, where "list" holds the entry count and entry i sits under the keys from_i, to_i,
 * time_i and msg_i. onCreate finds the views, applies one asset font, calls show() to build one
 * card per entry, then loads a banner ad. clear() empties the whole store and resets the screen,
 * and getDrawable picks the drawable lookup by platform level.
 */
package com.gallalix.freesms;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Sent extends AppCompatActivity {

    /**
     * Loaded in onCreate before show() runs, because show() applies it to every text view it
     * creates.
     */
    Typeface font;
    LinearLayout history;
    RelativeLayout nofound;
    AdView mAdView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent);
        TextView title = (TextView) findViewById(R.id.sent_title);
        history = (LinearLayout) findViewById(R.id.history1);
        TextView found = (TextView) findViewById(R.id.found);
        TextView last = (TextView) findViewById(R.id.textView9);
        nofound = (RelativeLayout) findViewById(R.id.no_found);


        font = Typeface.createFromAsset(getAssets(), "GothamRoundedMedium.ttf");
        title.setTypeface(font);
        found.setTypeface(font);
        last.setTypeface(font);

        show();
        mAdView = (AdView) findViewById(R.id.adView);
        // The builder marks one device as a test device, so ad requests from it get test ads
        // rather than live ones.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("ED1804AFE5CC238ABF24AC2916ABDDBD").build();
        mAdView.loadAd(adRequest);
    }


    public void show(){
        SharedPreferences pref = getSharedPreferences("texterSent", MODE_PRIVATE);
        // The count defaults to 0 when the key is absent, which leads to the empty-state panel.
        int size = pref.getInt("list", 0);
        if(size==0){
            nofound.setVisibility(View.VISIBLE);
        }else {
            // only the last five sent messages are shown
            int i = 0;
            // Example: with size 8, i starts at 3 and entries 3 to 7 are shown, the lowest index
            // at the top, since cards are appended in index order.
            if(size>5){
                i = size-5;
            }
            // Removing the old cards first keeps a second call from stacking duplicates under the
            // ones already shown.
            history.removeAllViews();
            for (; i < size; i++) {
                // Shared by both header labels; with weight 1 each, they split the row's spare
                // width evenly.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;


                LinearLayout main = new LinearLayout(this);
                main.setOrientation(LinearLayout.VERTICAL);
                main.setBackground(getDrawable(this,R.drawable.history));
                main.setPadding(7, 7, 7, 7);
                main.setClickable(true);

                LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(

                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mainParams.setMargins(2, 2, 2, 0);

                main.setLayoutParams(mainParams);

                history.addView(main);

                LinearLayout row = new LinearLayout(this);

                row.setOrientation(LinearLayout.HORIZONTAL);
                main.addView(row);


                TextView from, to;
                from = new TextView(this);
                to = new TextView(this);

                from.setTypeface(font);
                to.setTypeface(font);

                from.setTextSize(20);
                to.setTextSize(20);

                from.setLayoutParams(params);
                to.setLayoutParams(params);
                // setTextAlignment exists only from API 17, so older versions rely on the gravity
                // set just after.
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.JELLY_BEAN){
                    to.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_END);
                }

                to.setGravity(Gravity.RIGHT);

                // A missing key reads as an empty string, so the label still appears with only its
                // prefix.
                from.setText("From: "+pref.getString("from_" + i, ""));
                to.setText("To: " + pref.getString("to_" + i, ""));

                row.addView(from);
                row.addView(to);

                TextView time = new TextView(this);
                time.setTypeface(font);
                time.setTextSize(20);
                time.setGravity(Gravity.CENTER_HORIZONTAL);
                time.setText("at " + pref.getString("time_" + i, ""));
                main.addView(time);

                TextView msg = new TextView(this);
                msg.setTypeface(font);
                msg.setTextSize(20);
                msg.setGravity(Gravity.CENTER_HORIZONTAL);
                msg.setText(pref.getString("msg_" + i, ""));
                main.addView(msg);
            }
        }
    }

    /**
     * Wipes every key in "texterSent", including "list", so the next show() finds zero.
     */
    public void clear(View v){
        SharedPreferences pref = getSharedPreferences("texterSent", MODE_PRIVATE);
        SharedPreferences.Editor editer = pref.edit();
        boolean cleared = editer.clear().commit();
        // The views are reset only when commit() reports the write succeeded, so the screen never
        // shows an empty history the store still holds.
        if(cleared){
            history.removeAllViews();
            nofound.setVisibility(View.VISIBLE);
        }
    }

    /**
     * From Lollipop on it goes through ContextCompat; below that it calls the older
     * Resources.getDrawable(int), which takes no theme.
     */
    public static final Drawable getDrawable(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
}
