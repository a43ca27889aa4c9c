/*
 * Runs a screen where the user earns points by watching ads, using a banner, two AdMob
 * interstitials, a Vungle incentivized player and two AdColony zones. onCreate reads the stored
 * user credentials and starts loading the ads. Five seconds later it shows the first interstitial
 * and requests the second AdColony zone, while a countdown shows what remains of a five-minute
 * wait since the last reward. showAd plays a rewarded ad only after the user clicks the first
 * interstitial and stays away five seconds. Reward callbacks set adViewed and store the time under
 * "ts" in "adTimer". onResume refreshes availability and shows interstitials, and update fetches
 * the point total from the server and animates it.
 */
package com.gallalix.freesms;

import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.Orientation;
import com.vungle.publisher.VunglePub;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are written by ad-network callbacks and read by showAd, check and onResume, so
 * all the ad state lives in this activity instance.
 */
public class Earn extends AppCompatActivity {

    TextView headtext,info,headtext2,points;
    RelativeLayout loader;
    Button view;
    CountDownTimer time;
    private TextView timer_text;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd mInterstitialAd2;
    private AdView mAdView;
    /**
     * Filled by the onRequestFilled callbacks of the first and second AdColony zones; showAd calls
     * show on one only after its matching flag has become true.
     */
    private AdColonyInterstitial adColonyAd,adColonyAd2;
    /**
     * Reassigned to whichever preferences file is used next, either "texterBase" for the user
     * credentials or "adTimer" for the last reward time, so its value depends on which step ran
     * last.
     */
    SharedPreferences pref;
    final VunglePub vunglePub = VunglePub.getInstance();
    /**
     * True once the matching AdColony zone has a filled ad ready; showAd clears it before calling
     * show, so the same ad is not picked twice.
     */
    Boolean adColony = false;
    Boolean adColony2 = false;
    /**
     * Set by every reward callback and read in onResume's interstitial close handler, where it
     * triggers the second interstitial and the end of the activity.
     */
    Boolean adViewed = false;

    /**
     * Keeps the button and info text in step with Vungle's ad state, and counts a completed view
     * as a reward in the same way as the AdColony callbacks.
     */
    private EventListener vungleListener = new EventListener() {
    @Override
    public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
        // Only a view reported as successful stores the timestamp, so an ad closed early leaves
        // the five-minute wait unchanged.
        if(wasSuccessfulView){
            adViewed = true;
            pref = getSharedPreferences("adTimer", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("ts",System.currentTimeMillis());
            editor.apply();
        }

    }

    @Override
    public void onAdStart() {
      loader.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdUnavailable(String s) {
        view.setEnabled(false);
        info.setText("Sorry! :( No Ad Currently Available, Please Wait Few Minutes");
        info.setTextColor(Color.parseColor("#882727"));
    }

    @Override
    public void onAdPlayableChanged(boolean isAdPlayable) {
        if(isAdPlayable){
            view.setEnabled(true);
            info.setText("YO! :) An Ad is Available, Click Button Below To View");
            info.setTextColor(Color.parseColor("#398827"));
        }else {
            view.setEnabled(false);
            info.setText("Sorry! :( No Ad Currently Available, Please Wait Few Minutes");
            info.setTextColor(Color.parseColor("#882727"));
        }
    }

    };

    /**
     * adClicked is set when the user leaves the app from the gate interstitial, and
     * keptOpenFiveSeconds only after five seconds away; clickWait holds that pending task so
     * onAdClosed can cancel it.
     */
    boolean adClicked = false,keptOpenFiveSeconds = false;
    final Handler clickWait = new Handler();

    /**
     * Read from "texterBase" in onCreate, each defaulting to an empty string when absent, and
     * passed as is to the server and the ad SDKs.
     */
    String userKey, userId, userPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);

        //ads
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

        mInterstitialAd2 = new InterstitialAd(this);
        mInterstitialAd2.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        mInterstitialAd2.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

        Typeface font=Typeface.createFromAsset(getAssets(),"GothamRoundedMedium.ttf");

        points = (TextView) findViewById(R.id.earn_headintro);
        headtext = (TextView) findViewById(R.id.headtext);
        headtext2 = (TextView) findViewById(R.id.headtext2);
        TextView intro1 = (TextView) findViewById(R.id.introd1);
        timer_text = (TextView) findViewById(R.id.timer_text);
        view = (Button) findViewById(R.id.view);
        info = (TextView) findViewById(R.id.info);
        loader = (RelativeLayout) findViewById(R.id.loader);

        points.setTypeface(font);
        headtext.setTypeface(font);
        headtext2.setTypeface(font);
        intro1.setTypeface(font);
        timer_text.setTypeface(font);
        info.setTypeface(font);
        view.setTypeface(font);

        pref = getSharedPreferences("texterBase", MODE_PRIVATE);
        userPoints = pref.getString("userPoints", "");
        userId = pref.getString("userId", "");
        userKey = pref.getString("userKey", "");

        // Starts the label at zero; the real total replaces it when update, called from onResume,
        // gets a reply.
        counter(0);

        // The overlay stays up until either the no-wait delayed task or the countdown's onFinish
        // hides it.
        loader.setVisibility(View.VISIBLE);

        vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
        vunglePub.setEventListeners(vungleListener);

        AdConfig config = vunglePub.getGlobalAdConfig();
        config.setSoundEnabled(false);
        config.setOrientation(Orientation.autoRotate);
        // Marks Vungle ads as incentivized and attaches userId, the same id handed to AdColony
        // below.
        config.setIncentivized(true);
        config.setIncentivizedUserId(userId);

        //adcolony init
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

        //setup listener

        AdColonyRewardListener listener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                adViewed = true;
                pref = getSharedPreferences("adTimer", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("ts",System.currentTimeMillis());
                editor.apply();
            }
        };

        // Once the first zone is filled, the button is enabled right away rather than waiting for
        // the next check.
        AdColonyInterstitialListener listen = new AdColonyInterstitialListener() {
            //Ad passed in is available
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd = ad;
                adColony = true;
                view.setEnabled(true);
                info.setText("YO! :) An Ad is Available, Click Button Below To View");
                info.setTextColor(Color.parseColor("#FF398827"));
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {

            }
        };

        // loadAdColony2 sets its own reward listener with the same body, so a reward is handled
        // alike whichever listener is active.
        AdColony.setRewardListener(listener);

        AdColonyAppOptions appOptions = AdColony.getAppOptions().setUserID(userId);
        AdColony.setAppOptions(appOptions);

        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", listen);

        pref = getSharedPreferences("adTimer",MODE_PRIVATE);
        // Time since the last reward; with no stored "ts" the default 0 makes this the whole epoch
        // time, so a first run takes the no-wait branch.
        Long diff = System.currentTimeMillis() - pref.getLong("ts",0);
        // 300000 ms is five minutes. Past it, the delayed task requests the second zone, shows the
        // first interstitial if ready, reloads it and hides the overlay.
        if(diff > 300000) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAdColony2();
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }
                    mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                    loader.setVisibility(View.GONE);
                }
            },5000);

        }else {

            // Within the wait this task leaves the overlay up; only the countdown's onFinish hides
            // it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mInterstitialAd.isLoaded()){
                        mInterstitialAd.show();
                    }
                    mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
                    loadAdColony2();
                }
            }, 5000);

            // Remaining wait: a reward 120000 ms ago leaves 300000 - 120000 = 180000 ms, counted
            // down once a second.
            diff = 300000 - diff;

            time = new CountDownTimer(diff, 1000) {

            public void onTick(long millisUntilFinished) {

                // Splits the remainder into whole minutes and leftover seconds: 180000 ms gives 3
                // min and 180 - 180 = 0 sec, and 95000 ms gives 1 min and 95 - 60 = 35 sec.
                String timer = String.format("Wait %d min & %d sec to View Next AD",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))

                );
                timer_text.setText(timer);
            }

            public void onFinish() {
                // Removes the overlay that has stayed up since onCreate during the wait.
                loader.setVisibility(View.GONE);

                Toast.makeText(Earn.this, "Now You Can View Next Ad", Toast.LENGTH_SHORT).show();
            }
        }.start();
    }
    }



    /**
     * Animates the points label from 0 up to finalPoints over 1500 ms, rewriting the text on each
     * frame; every call restarts from 0 rather than from the value shown.
     */
    public void counter(int finalPoints){
        ValueAnimator animator = ValueAnimator.ofInt(0,finalPoints);
        animator.setDuration(1500);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                points.setText(animation.getAnimatedValue().toString()+ " Points");
            }
        });

        animator.start();

    }

    /**
     * Posts userId and userKey to points.php under base.appUrl and, when the reply has error 0,
     * shows userPoints plus userBonusPoints through counter. It runs on every onResume, so the
     * total refreshes each time the screen returns.
     */
    public void update(){

        String furl= base.appUrl+"points.php";

        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("userKey", userKey);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(furl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");

                        try {
                            JSONObject jObject = new JSONObject(response);

                            int error = jObject.getInt("error");

                            if(error == 0) {

                                String userPoints = jObject.getString("userPoints");
                                String userBonusPoints = jObject.getString("userBonusPoints");

                                // Both fields arrive as strings and are summed, e.g. "12" and "3"
                                // give 15.
                                int points= Integer.parseInt(userPoints)+Integer.parseInt(userBonusPoints);

                                counter(points);

                            }
                            else{

                                String msg = jObject.getString("msg");
                                Toast.makeText(Earn.this, "Error:"+msg, Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            // Malformed JSON or a missing key is reported through the same toast
                            // as a connection failure.
                            onFailure(statusCode, headers, responseBody, e);
                        }

                } catch (UnsupportedEncodingException ignored) {
                    // Every Java platform must support UTF-8, so this branch is not reached in
                    // practice.
                    throw new AssertionError("UTF-8 not supported");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(Earn.this, "Unable To Update, Error in Connection", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Enables the button when any source has an ad ready, meaning Vungle reports playable or
     * either AdColony flag is set; otherwise it shows the wait message.
     */
    public void check(){

        if(vunglePub.isAdPlayable() || adColony || adColony2) {
            view.setEnabled(true);
            info.setText("YO! :) An Ad is Available, Click Button Below To View");
            info.setTextColor(Color.parseColor("#FF398827"));
        }else {
            view.setEnabled(false);
            info.setText("Sorry! :( No Ad Currently Available, Please Wait Few Minutes");
            info.setTextColor(Color.parseColor("#882727"));
        }

    }

    /**
     * Button handler. The first interstitial acts as a gate: on close, a rewarded ad is chosen
     * only if the user left the app from the ad and stayed away five seconds.
     */
    public void showAd(View v){

       if(mInterstitialAd.isLoaded()){
           mInterstitialAd.show();
           mInterstitialAd.setAdListener(new AdListener() {
               @Override
               public void onAdOpened() {
                   Toast.makeText(Earn.this, "Click This Ad & View Webpage For 5 Sec To Earn A Point" , Toast.LENGTH_LONG).show();
               }

               @Override
               public void onAdClosed() {
                   // Cancels the pending five-second task, so a return before it fires leaves
                   // keptOpenFiveSeconds false.
                   clickWait.removeCallbacksAndMessages(null);
                   if(!adClicked) {
                       Toast.makeText(Earn.this, "You Have To Click The Ad To Earn Point", Toast.LENGTH_SHORT).show();
                   }
                   // Clicked but back too early: the timestamp is reset, which starts a new
                   // five-minute wait in the next onCreate.
                   if(adClicked && !keptOpenFiveSeconds){
                       Toast.makeText(Earn.this, "You Must Keep The Web Page Open For 5 Sec To Earn A Point. Try Again After 5 min", Toast.LENGTH_SHORT).show();
                       adClicked= false;
                       pref = getSharedPreferences("adTimer", MODE_PRIVATE);
                       SharedPreferences.Editor editor = pref.edit();
                       editor.putLong("ts",System.currentTimeMillis());
                       editor.apply();
                    }else if(adClicked && keptOpenFiveSeconds){
                        // Both flags are cleared before playing so the next gate starts fresh.
                        // Sources are tried in order: first AdColony zone, then Vungle, then the
                        // second zone; if none is ready, nothing plays.
                        adClicked = false;
                        keptOpenFiveSeconds = false;
                        if(adColony){
                            adColony=false;
                            adColonyAd.show();
                       } else if(vunglePub.isAdPlayable()){
                            vunglePub.playAd();
                        } else {
                            if(adColony2){
                                adColony2=false;
                                adColonyAd2.show();
                            }
                        }
                   }
                   super.onAdClosed();
               }

               @Override
               public void onAdLeftApplication() {

                   adClicked = true;
                   // After five seconds outside the app this marks the condition met; onAdClosed
                   // removes the task if the ad closes first.
                   clickWait.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           keptOpenFiveSeconds = true;
                       }
                   }, 5000);
               }
           });
       }
        // Reloads after every tap, whether or not an ad was shown, so the next tap or onResume has
        // a fresh request.
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        vunglePub.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        vunglePub.onResume();
        // Runs on each resume so the button reflects ad states that changed while the activity was
        // paused.
        check();

       // Shows the first interstitial on each resume. If a reward was earned meanwhile, its close
       // handler shows the second interstitial and finishes the activity once that one closes.
       if(mInterstitialAd.isLoaded()){
           mInterstitialAd.show();
           mInterstitialAd.setAdListener(new AdListener() {
               @Override
               public void onAdClosed() {
                   if(adViewed) {
                       Toast.makeText(Earn.this, "You Can View Next Ad after 5 Min", Toast.LENGTH_LONG).show();
                       mInterstitialAd2.show();
                       // Cleared so a later close of this interstitial does not repeat the
                       // sequence.
                       adViewed = false;
                       mInterstitialAd2.setAdListener(new AdListener(){
                           @Override
                           public void onAdClosed() {
                               finish();
                           }
                       });
                   }
                   super.onAdClosed();
               }
           });
       }
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());

        update();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches the Vungle listener so its callbacks stop touching this activity's views. The
        // countdown is cancelled too, and it is null when the no-wait branch ran.
        vunglePub.removeEventListeners(vungleListener);
        if (time != null) {
            time.cancel();
        }
    }

    /**
     * Repeats the first-zone AdColony setup from onCreate: configures the SDK, sets a reward
     * listener that stores "ts", and requests the zone, setting adColony once it is filled.
     */
    public void loadAdColony(){
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");

        //setup listener

        AdColonyRewardListener listener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                adViewed = true;
                pref = getSharedPreferences("adTimer", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("ts",System.currentTimeMillis());
                editor.apply();
            }
        };

        AdColonyInterstitialListener listen = new AdColonyInterstitialListener() {
            //Ad passed in is available
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd = ad;
                adColony = true;
                view.setEnabled(true);
                info.setText("YO! :) An Ad is Available, Click Button Below To View");
                info.setTextColor(Color.parseColor("#FF398827"));
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {


            }
        };

        AdColony.setRewardListener(listener);

        AdColonyAppOptions appOptions = AdColony.getAppOptions().setUserID(userId);
        AdColony.setAppOptions(appOptions);

        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", listen);
    }

    /**
     * Same as loadAdColony but for the second zone: it stores the filled ad in adColonyAd2 and
     * sets adColony2. Both delayed tasks in onCreate call it.
     */
    public void loadAdColony2(){
        // Reconfigures the SDK with the second zone id before that zone is requested.
        AdColony.configure(this, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID_2");

        AdColonyRewardListener listener = new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                adViewed = true;
                pref = getSharedPreferences("adTimer", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("ts",System.currentTimeMillis());
                editor.apply();
            }
        };

        AdColonyInterstitialListener listen = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                adColonyAd2 = ad;
                adColony2 = true;
                view.setEnabled(true);
                info.setText("YO! :) An Ad is Available, Click Button Below To View");
                info.setTextColor(Color.parseColor("#FF398827"));
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {

            }
        };

        AdColony.setRewardListener(listener);

        AdColonyAppOptions appOptions = AdColony.getAppOptions().setUserID(userId);
        AdColony.setAppOptions(appOptions);

        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID_2", listen);
    }
    }
