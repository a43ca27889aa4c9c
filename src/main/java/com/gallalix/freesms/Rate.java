/*
 * Builds and shows a rating prompt as a Dialog assembled entirely in code, with no layout
 * resource: a vertical LinearLayout holds a message and two buttons. The rate button opens the
 * store listing and closes the dialog, while the later button only closes it. Nothing is recorded
 * either way, so a caller can show the prompt again. getDrawable picks the drawable lookup by
 * platform level and supplies both button backgrounds.
 */
package com.gallalix.freesms;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Rate {
    /**
     * Needs a Context that can host a dialog, such as an Activity, because the Dialog and every
     * view in it are created from this context.
     */
    public static void showRateDialog(final Context mContext)
    {
        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle("Rate Us On Play Store");

        // Create LinearLayout Layout
        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(25,25,25,25);

        TextView tv = new TextView(mContext);
        tv.setText("If You Enjoy Using Texter, Please Take a Moment To Rate Us. Thanks For Your Support!");
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        tv.setPadding(4, 0, 4, 10);
        ll.addView(tv);
        tv.setTextSize(18);
        // The font is loaded from the app's assets by file name, so that file must be present
        // there.
        tv.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "GothamRoundedMedium.ttf"));

        // Separate parameter objects give the two buttons different top margins: 35 above the rate
        // button and 15 above the later button.
        LinearLayout.LayoutParams rateParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rateParams.setMargins(0,35,0,0);

        LinearLayout.LayoutParams laterParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        laterParams.setMargins(0,15,0,0);

        Button rateButton = new Button(mContext);
        rateButton.setTextColor(Color.parseColor("#FFFFFF"));
        rateButton.setBackground(getDrawable(mContext, R.drawable.button));
        rateButton.setText("Rate :)");

        rateButton.setLayoutParams(rateParams);
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market scheme opens the store listing for this package. Where no app
                // handles it, nothing opens, and the dialog closes either way.
                try {
                    mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gallalix.freesms")));
                } catch (ActivityNotFoundException e) {
                }
                dialog.dismiss();
            }
        });
        ll.addView(rateButton);

        Button laterButton = new Button(mContext);
        laterButton.setTextColor(Color.parseColor("#FFFFFF"));
        laterButton.setBackground(getDrawable(mContext, R.drawable.button));
        laterButton.setLayoutParams(laterParams);
        laterButton.setText("Remind Me Later");
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(laterButton);

        dialog.setContentView(ll);
        dialog.show();
    }
    /**
     * On API 21 and above this uses ContextCompat; below that it falls back to the single-argument
     * Resources.getDrawable(int), which those levels provide.
     */
    public static final Drawable getDrawable(final Context context, final int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
}
