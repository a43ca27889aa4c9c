/*
 * Gives the home screen one click handler per button: three open another screen with a plain
 * intent, and the rate handler passes this activity to Rate so the dialog is shown over it.
 */
package com.gallalix.freesms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The home screen after login: opens Earn, Redeem and Sent, and shows the Rate dialog.
 */
public class Intro extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }

    public void earn(View v) {
        startActivity(new Intent(this, Earn.class));
    }

    public void redeem(View v) {
        startActivity(new Intent(this, Redeem.class));
    }

    public void sent(View v) {
        startActivity(new Intent(this, Sent.class));
    }

    public void rate(View v) {
        Rate.showRateDialog(this);
    }
}
