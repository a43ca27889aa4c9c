/*
 * Confirms a phone number by checking a six-character code against the server and, on success,
 * stores the returned account in the "texterBase" preferences. The launching intent supplies
 * mobile, token and signup; token and signup are posted with the code to verify.php. A success
 * reply is saved with login set to true, may raise a bonus notification, subscribes to the "users"
 * topic, and stores and uploads the Firebase token, then Intro opens and this screen finishes.
 * sendToken reads the stored credentials, so it depends on the save that comes before it.
 */
package com.gallalix.freesms;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Verify extends AppCompatActivity {

    public EditText otp;
    public TextView otpPrompt, intro,msg;
    /**
     * Read from the intent extras in onCreate; signup is whatever string the caller passed, "true"
     * when coming from SignUp.
     */
    public String token,mobile,signup;
    public Button submit;
    public ProgressBar load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);


        intro = (TextView) findViewById(R.id.intro);
         otpPrompt = (TextView) findViewById(R.id.tag3);
        submit = (Button) findViewById(R.id.button);
        otp = (EditText) findViewById(R.id.otp);
        msg = (TextView) findViewById(R.id.msg);
        load = (ProgressBar) findViewById(R.id.progressBar3);

        Typeface font = Typeface.createFromAsset(getAssets(), "GothamRoundedMedium.ttf");
        intro.setTypeface(font);
        otpPrompt.setTypeface(font);
        submit.setTypeface(font);
        otp.setTypeface(font);
        msg.setTypeface(font);

        // The intent must carry extras, since getExtras() returns null otherwise.
        Bundle extras = getIntent().getExtras();
        mobile = extras.getString("mobile");
        token = extras.getString("token");
        signup = extras.getString("signup");
        otpPrompt.setText("Enter OTP Sent to "+mobile);
    }


    public void validate(View v){
        msg.setText("");
        // Only the length is checked, so "12345" is rejected while any six characters are sent.
        if(otp.getText().length()!=6){
            msg.setText("Please Enter 6 Digit OTP");
        }else {
            Uri base = Uri.parse(com.gallalix.freesms.base.appUrl + "verify.php");
            Uri.Builder uri = base.buildUpon();
            String furl = uri.build().toString();
            RequestParams bparams= new RequestParams();
            bparams.put("otp",otp.getText());
            bparams.put("token", token);
            bparams.put("signup", signup);
            AsyncHttpClient client = new AsyncHttpClient();

            client.post(furl,bparams,new AsyncHttpResponseHandler(){
                @Override
                public void onStart() {
                    submit.setVisibility(View.GONE);
                    load.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = null;
                    try {
                        response = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // UTF-8 support is required on every Java platform, so this only guards an
                        // impossible case.
                        throw new AssertionError("UTF-8 not supported");
                    }
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(response);
                        // An "error" of 0 means success and brings the user fields below; any
                        // other value brings a "msg" that is shown in msg.
                        int error = jObject.getInt("error");
                        if (error == 0) {

                            // Each getString throws JSONException when its key is missing, which
                            // sends the whole reply to onFailure before anything is saved.
                            String userId = jObject.getString("userId");
                            String userKey = jObject.getString("userKey");
                            String userName = jObject.getString("userName");
                            String userPoints = jObject.getString("userPoints");
                            String userBonusPoints = jObject.getString("userBonusPoints");
                            String userEmail = jObject.getString("userEmail");

                            SharedPreferences pref = getSharedPreferences("texterBase", MODE_PRIVATE);
                            SharedPreferences.Editor editer = pref.edit();
                            editer.putString("userId", userId);
                            editer.putString("userKey", userKey);
                            editer.putString("userPoints", userPoints);
                            editer.putString("userName", userName);
                            editer.putString("userEmail", userEmail);
                            editer.putString("userBonusPoints",userBonusPoints);
                            editer.putBoolean("login", true);
                            // commit() writes synchronously, so the login flag and credentials are
                            // already stored when sendToken reads them a few steps later.
                            editer.commit();
                            // The bonus notification appears only when the server's msg matches
                            // this text exactly; any other success reply logs in silently.
                            if("Sign Up Successfull".equals(jObject.getString("msg"))){
                                showNotification("Texter Team" , "You Just Got " + userBonusPoints +" Bonus Points Which Can Be Used For Sending SMS Only");
                            }

                            // Subscribing to the topic lets messages addressed to all users reach
                            // this device.
                            FirebaseMessaging.getInstance().subscribeToTopic("users");


                            // getToken() can return null while no token has been generated yet;
                            // the value is saved and sent as it is.
                            String gcmtoken = FirebaseInstanceId.getInstance().getToken();
                            saveToken(gcmtoken);
                            sendToken(gcmtoken);

                            Intent intent = new Intent(Verify.this, Intro.class);
                            startActivity(intent);
                            // Finishing removes the code-entry screen from the back stack, so Back
                            // from Intro does not return here.
                            finish();

                        } else {
                            submit.setVisibility(View.VISIBLE);
                            load.setVisibility(View.GONE);
                            String errorMsg = jObject.getString("msg");
                            msg.setText(errorMsg);
                        }
                    } catch (JSONException e) {
                        // Parse errors share onFailure, so the button comes back and the generic
                        // connection message is shown.
                        onFailure(statusCode, headers, responseBody, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    submit.setVisibility(View.VISIBLE);
                    load.setVisibility(View.GONE);
                    msg.setText("Error in Connection");
                }


                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });
        }
    }

    /**
     * Stores the token under "gToken" in a separate "texterGCM" file; apply() writes in the
     * background, unlike the commit() used for the account.
     */
    public void saveToken(String token) {
        SharedPreferences pref = getSharedPreferences("texterGCM", MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("gToken", token);
        edit.apply();
    }

    /**
     * Posts the token with the stored userId and userKey to gcmUpdate.php, and does nothing unless
     * the stored login flag is true. Success stays silent; a server error or a failed request
     * shows a short toast.
     */
    public void sendToken(String token) {
        SharedPreferences pref = getSharedPreferences("texterBase", MODE_PRIVATE);
        boolean login = pref.getBoolean("login", false);
        if (login) {
            String userId = pref.getString("userId", "");
            String userKey = pref.getString("userKey", "");
            String furl = base.appUrl + "gcmUpdate.php";
            RequestParams bparams = new RequestParams();
            bparams.put("userId", userId);
            bparams.put("userKey", userKey);
            bparams.put("gcm", token);
            AsyncHttpClient client = new AsyncHttpClient();

            client.post(furl, bparams, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = null;
                    try {
                        response = new String(responseBody, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new AssertionError("UTF-8 not supported");
                    }
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(response);
                        // A body that is not JSON, or that lacks "error", is reported as a
                        // failure.
                        int error = jObject.getInt("error");
                        if (error != 0) {
                            // Only a nonzero error is reported; a reply of 0 needs no action.
                            Toast.makeText(Verify.this, "Error:" + jObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        onFailure(statusCode, headers, responseBody, e);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(Verify.this, "Unable To Update, Error in Connection", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Builds a notification with the default sound that opens the splash activity when tapped and
     * is dismissed on that tap.
     */
    private void showNotification(String title, String body){
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent = new Intent(this, splash.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent);
        // A fixed id means a later notification from this method replaces the earlier one instead
        // of adding another.
        int id = 455;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.notify(id, builder.build());
    }
}
