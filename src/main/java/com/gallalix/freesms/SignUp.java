/*
 * Collects a name and email for the mobile number passed in the launching intent, checks them
 * locally, and posts them with the device model and phone identifier to SignUp.php under
 * base.appUrl. While the request runs, the submit button is hidden and the progress bar shown. A
 * server error or a failed request restores the button and puts a message in msg. On success, the
 * server's token, the mobile number and a signup flag of "true" go to Verify, and this screen
 * finishes.
 */
package com.gallalix.freesms;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends AppCompatActivity {

    /**
     * Set once from the intent in onCreate and sent unchanged with the request and onward to
     * Verify.
     */
    public String mobile;
    public EditText name,email;
    public ProgressBar load;
    public Button submit;
    public TextView msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);




        TextView intro = (TextView) findViewById(R.id.intro);
        TextView tag3 = (TextView) findViewById(R.id.tag3);
        name = (EditText) findViewById(R.id.name);
        email = (EditText) findViewById(R.id.email);
        submit = (Button) findViewById(R.id.button);
        msg = (TextView) findViewById(R.id.msg);
        load = (ProgressBar) findViewById(R.id.progressBar3);


        Typeface font = Typeface.createFromAsset(getAssets(), "GothamRoundedMedium.ttf");
        intro.setTypeface(font);
        tag3.setTypeface(font);
        submit.setTypeface(font);
        name.setTypeface(font);
        email.setTypeface(font);
        msg.setTypeface(font);

        Bundle data = getIntent().getExtras();
        // The launching intent must carry extras holding "mobile"; getExtras() returns null when
        // it has none.
        mobile = data.getString("mobile");
    }


    public void validate(View v){
        // Clearing first means a message from an earlier attempt never lingers once the checks
        // pass. Example: a well-formed email with an empty name passes the first three checks and
        // stops at "Enter Valid Name".
        msg.setText("");
        // The checks run in order and stop at the first failure. The email must match the platform
        // pattern and have at most 35 characters. The name must have 1 to 20 characters.
        if(!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()){
            msg.setText("Enter Valid Email");
        }else if(email.getText().length()>35){
            msg.setText("Max 35 Character in Email");
        }else  if(name.getText().length()>20) {
            msg.setText("Max 20 Character in Name");
        }else  if(name.getText().length()==0) {
            msg.setText("Enter Valid Name");
        }else  if(email.getText()==null) {
            msg.setText("Enter Valid Email");
        }else {
        // The builder adds nothing, so furl is just base.appUrl followed by "SignUp.php".
        Uri base = Uri.parse(com.gallalix.freesms.base.appUrl+"SignUp.php");
        Uri.Builder uri = base.buildUpon();

        String furl = uri.build().toString();
            RequestParams bparams= new RequestParams();
            bparams.put("mobile", mobile);
            bparams.put("name",name.getText());
            bparams.put("device",deviceInfo());
            bparams.put("email",email.getText());
            bparams.put("imei",deviceId());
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
                        response = new String(responseBody,"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // Every Java platform must support UTF-8, so this branch only marks a case
                        // that cannot occur.
                        throw new AssertionError("UTF-8 not supported");
                    }
                    JSONObject jObject = null;
                    try {
                        jObject = new JSONObject(response);
                        // An "error" of 0 means success and carries "token". Any other value
                        // carries "msg" for display. A body that is not JSON, or lacks these
                        // fields, is reported as a failure.
                        int error = jObject.getInt("error");
                        if(error==0){
                            String token = jObject.getString("token");
                            Intent intent = new Intent(SignUp.this,Verify.class);
                            intent.putExtra("token",token);
                            intent.putExtra("mobile",mobile);
                            intent.putExtra("signup", "true");
                            startActivity(intent);
                            // Finishing here removes the form from the back stack, so Back from
                            // Verify skips it.
                            finish();
                        }else{
                            submit.setVisibility(View.VISIBLE);
                            load.setVisibility(View.GONE);
                            String errorMsg = jObject.getString("msg");
                            msg.setText(errorMsg);
                        }
                    } catch (JSONException e) {
                        // Routing parse errors through onFailure resets the button and progress
                        // bar the same way a network failure does.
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
     * Returns the manufacturer when it begins with the model string, otherwise the model. For
     * example, manufacturer "Abc" and model "Abc" give "Abc", while "Abc" and "X2" give "X2".
     */
    public String deviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (manufacturer.startsWith(model)) {
            return manufacturer;
        } else {
            return model;
        }
    }
    /**
     * The platform call needs the phone-state permission at run time and can return null on
     * devices without telephony.
     */
    public String deviceId(){
        TelephonyManager mngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return mngr.getDeviceId();
    }
}
