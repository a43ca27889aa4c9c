/*
 * Lets a user spend a point balance on one of four redeem options. onCreate reads the stored user
 * id, key and balance from the texterBase preferences and starts the banner and interstitial ads.
 * redItemSelect records the chosen option in rid, and redeem checks the stored balance against
 * that option's cost and then posts the request. update fetches the balance and mobile number,
 * saves the balance back to preferences and animates it on screen. A successful redeem calls
 * update, and adShown links any ad shown then to the next onResume.
 */
package com.gallalix.freesms;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Redeem extends AppCompatActivity {
    /**
     * Holds the texterBase preferences, whose userPoints entry is the balance that redeem checks
     * and that update overwrites.
     */
    SharedPreferences pref;
    String userId, userKey;
    private InterstitialAd mInterstitialAd;
    Button submit;
    /**
     * A string copy of the stored balance, re-read at the start of each redeem rather than kept in
     * step with preferences.
     */
    String userPoints;
    TextView mobile;
    public TextView points;
    RelativeLayout red_one, red_two, red_three, red_four;
    /**
     * The selected option as text: "0" until one is chosen, then "1" to "4" from redItemSelect; it
     * is sent to the server as the redeem parameter.
     */
    public String rid;
    TextView server_msg;
    RelativeLayout loader;
    AdView mAdView;
    /**
     * Set whenever an interstitial is shown and cleared by the next onResume, which then skips
     * showing another ad.
     */
    boolean adShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        points =(TextView)findViewById(R.id.redeem_count);

        red_one = (RelativeLayout)findViewById(R.id.red_one);
        red_two = (RelativeLayout)findViewById(R.id.red_two);
        red_three = (RelativeLayout)findViewById(R.id.red_three);
        red_four = (RelativeLayout)findViewById(R.id.red_four);
        // Starting at "0" makes redeem refuse with a toast until an option is selected.
        rid = "0";

        loader = (RelativeLayout) findViewById(R.id.prog_redeem);
        pref = getSharedPreferences("texterBase", MODE_PRIVATE);
        // Missing keys read as empty strings, and userId and userKey are sent as they are in both
        // requests.
        userPoints = pref.getString("userPoints", "");
        userId = pref.getString("userId", "");
        userKey = pref.getString("userKey", "");
        mobile = (TextView)findViewById(R.id.mobile);

        Typeface font = Typeface.createFromAsset(getAssets(), "GothamRoundedMedium.ttf");
        TextView tex1 = (TextView)findViewById(R.id.textView26);
        TextView tex2 = (TextView)findViewById(R.id.textView27);
        TextView tex3 = (TextView)findViewById(R.id.textView36);
        TextView tex4 = (TextView)findViewById(R.id.textView30);
        TextView tex5 = (TextView)findViewById(R.id.textView31);
        TextView tex6 = (TextView)findViewById(R.id.textView32);
        TextView tex7 = (TextView)findViewById(R.id.textView33);
        TextView tex8 = (TextView)findViewById(R.id.textView34);
        TextView tex9 = (TextView)findViewById(R.id.textView35);
        server_msg = (TextView)findViewById(R.id.textView28);
        TextView tex11 = (TextView)findViewById(R.id.textView37);
        TextView tex12 = (TextView)findViewById(R.id.textView29);
        submit = (Button)findViewById(R.id.button3);

        tex1.setTypeface(font);
        tex2.setTypeface(font);
        tex3.setTypeface(font);
        tex4.setTypeface(font);
        tex5.setTypeface(font);
        tex6.setTypeface(font);
        tex7.setTypeface(font);
        tex8.setTypeface(font);
        tex9.setTypeface(font);
        server_msg.setTypeface(font);

        tex11.setTypeface(font);
        tex12.setTypeface(font);
        submit.setTypeface(font);
        mobile.setTypeface(font);
        points.setTypeface(font);

        mAdView = (AdView) findViewById(R.id.adView);
        // The banner loads once here, and the interstitial is loaded ahead of time so that showAd
        // or a successful redeem can show it at once.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    /**
     * Takes the tapped option view, resets all four options to the plain background, highlights
     * the tapped one and maps its resource entry name to rid. A view with any other name is still
     * highlighted but leaves rid unchanged.
     */
    public void redItemSelect(View v)
    {
        // Setting a background can replace a view's padding with the drawable's own, so red_one's
        // left padding is read before any background changes and then applied to all four sides of
        // every option.
        int padding = red_one.getPaddingLeft();
        String name = v.getResources().getResourceEntryName(v.getId());
        red_one.setBackground(getDrawable(getApplicationContext(), R.drawable.redeem_item));
        red_two.setBackground(getDrawable(getApplicationContext(), R.drawable.redeem_item));
        red_three.setBackground(getDrawable(getApplicationContext(), R.drawable.redeem_item));
        red_four.setBackground(getDrawable(getApplicationContext(), R.drawable.redeem_item));

        v.setBackground(getDrawable(getApplicationContext(), R.drawable.redeem_item_selected));

        red_one.setPadding(padding,padding,padding,padding);
        red_two.setPadding(padding,padding,padding,padding);
        red_three.setPadding(padding,padding,padding,padding);
        red_four.setPadding(padding,padding,padding,padding);

        switch (name)
        {
            case "red_one":
                rid = "1";
                break;
            case "red_two":
                rid = "2";
                break;
            case "red_three":
                rid = "3";
                break;
            case "red_four":
                rid = "4";
                break;
        }
    }
    /**
     * Animates the points text from 0 up to fpoint over 1500 ms, writing each intermediate
     * integer; for fpoint 120 the text climbs from 0 to 120. Each call restarts from 0, not from
     * the value already shown.
     */
    public void counter(int fpoint)
    {
        ValueAnimator v = ValueAnimator.ofInt(0, fpoint);
        v.setDuration(1500);
        v.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                points.setText(animation.getAnimatedValue().toString());
            }
        });
        v.start();
    }
    /**
     * Uses the same level switch as Rate.getDrawable: ContextCompat on API 21 and above,
     * Resources.getDrawable(int) below.
     */
    public static Drawable getDrawable(Context context, int id)
    {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            return ContextCompat.getDrawable(context, id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }
    /**
     * Posts userId and userKey to base.appUrl plus redPoints.php with the loader shown; each reply
     * path hides it again. Runs from onResume and after each successful redeem.
     */
    public void update() {
        loader.setVisibility(View.VISIBLE);
        String furl = base.appUrl + "redPoints.php";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("userKey", userKey);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(furl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody) {
                String response;
                try {
                    response = new String(responseBody, "UTF-8");

                    try {
                        JSONObject jObject = new JSONObject(response);
                        int error = jObject.getInt("error");
                        if (error == 0) {
                            String mobileN = jObject.getString("userMobile");
                            String pointsText = jObject.getString("userPoints");
                            String red_msg = jObject.getString("red_msg");
                            // The +91- prefix is added here; the server sends only the number.
                            mobile.setText("+91-" + mobileN);
                            SharedPreferences.Editor editor = pref.edit();
                            // The new balance is saved before the animation starts, so the next
                            // redeem checks against it.
                            editor.putString("userPoints", pointsText);
                            editor.apply();
                            // An empty red_msg leaves the message view's existing text in place.
                            if(red_msg.length() > 0)
                                server_msg.setText(red_msg);
                            // pointsText must be integer text to be parsed as the animation's
                            // target.
                            counter(Integer.parseInt(pointsText));
                            loader.setVisibility(View.GONE);
                        } else {
                            loader.setVisibility(View.GONE);
                            String msg = jObject.getString("msg");
                            Toast.makeText(Redeem.this, "Error:" + msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        // A reply that is not JSON, or that lacks a key read above, is reported
                        // as a failure.
                        onFailure(statusCode, headers, responseBody, e);
                    }

                } catch (UnsupportedEncodingException e) {
                    // Every Java platform supports UTF-8, so this branch is not expected to run.
                    throw new AssertionError("UTF-8 not supported");
                }

            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody, Throwable error) {
                loader.setVisibility(View.GONE);
                Toast.makeText(Redeem.this, "Unable To Update, Error in Connection", Toast.LENGTH_SHORT).show();

            }
        });
    }
    /**
     * Takes a view it does not read. It returns early with a toast when no option is chosen or the
     * balance is below the option's cost; otherwise it posts the redeem request.
     */
    public void redeem(View v)
    {
        // Re-read because update may have stored a newer balance since onCreate; the value must
        // parse as an integer for the checks below.
        userPoints = pref.getString("userPoints", "");
        // Costs checked here: option 1 needs 30 points, 2 needs 85, 3 needs 140 and 4 needs 20.
        // For a balance of 50, options 1 and 4 pass while 2 and 3 toast. Any rid outside "0" to
        // "4" goes ahead with no check.
        switch (rid)
        {
            case "0":
                Toast.makeText(this, "Please Select Amount that You Want To Redeem", Toast.LENGTH_SHORT).show();
                return;
            case "1":
                if(Integer.parseInt(userPoints)<30)
                {
                    Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case "2":
                if(Integer.parseInt(userPoints)<85)
                {
                    Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case "3":
                if(Integer.parseInt(userPoints)<140)
                {
                    Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case "4":
                if(Integer.parseInt(userPoints)<20)
                {
                    Toast.makeText(this, "Insufficient Points", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        loader.setVisibility(View.VISIBLE);
        String furl = base.appUrl + "pointRedeem.php";
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("userKey", userKey);
        params.put("redeem", rid);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(furl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody) {
                String response;
                try {
                    response = new String(responseBody, "UTF-8");

                    try {
                        JSONObject jObject = new JSONObject(response);
                        int error = jObject.getInt("error");
                        if (error == 0) {
                            String msg = jObject.getString("msg");
                            Toast.makeText(Redeem.this, msg,
                                    Toast.LENGTH_SHORT).show();
                            loader.setVisibility(View.GONE);
                            // A ready interstitial is shown and adShown is set, so the onResume
                            // that follows closing it refreshes the balance without showing a
                            // second ad.
                            if (mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                                adShown = true;
                                mInterstitialAd.setAdListener(new AdListener()
                                {
                                    @Override
                                    public void onAdClosed()
                                    {
                                        super.onAdClosed();
                                    }
                                });
                            }
                            // A new interstitial load is requested whether or not one was just
                            // shown.
                            mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                            // Pulls the reduced balance and the number from the server after the
                            // redeem succeeds.
                            update();

                        } else {
                            // A nonzero error hides the loader and shows the server's msg.
                            loader.setVisibility(View.GONE);
                            String msg = jObject.getString("msg");
                            Toast.makeText(Redeem.this, "Error:" + msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        onFailure(statusCode, headers, responseBody, e);
                    }

                } catch (UnsupportedEncodingException e) {
                    throw new AssertionError("UTF-8 not supported");
                }

            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Connection failures and malformed replies both end here, hiding the loader and
                // showing the same toast as update.
                loader.setVisibility(View.GONE);
                Toast.makeText(Redeem.this, "Unable To Update, Error in Connection", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Every return to this screen refreshes the balance. It may show an interstitial, unless the
     * return is from closing one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        update();
        if (adShown) {
            adShown = false;
        } else {
            showAd();
        }
    }

    /**
     * Shows the interstitial only if one is loaded; its listener requests another when it closes.
     * The load on the last line is requested on every call, whether or not an ad was shown.
     */
    public void showAd()
    {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            adShown = true;
            mInterstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                }
            });
        }
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }
}
