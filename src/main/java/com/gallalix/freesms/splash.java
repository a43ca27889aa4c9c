/*
 * Routes the launcher on one stored boolean and otherwise collects a mobile number, which is
 * passed on as typed, untrimmed and unchecked, as the "mobile" extra.
 */
package com.gallalix.freesms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * The launcher. A logged-in user ("login" in "texterBase") goes straight to Intro; anyone else
 * enters a mobile number, which SignUp posts and the server checks.
 */
public class splash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSharedPreferences("texterBase", MODE_PRIVATE).getBoolean("login", false)) {
            startActivity(new Intent(this, Intro.class));
            finish();
            // Returning before setContentView means a logged-in user's launcher never inflates its
            // layout, and finish() keeps Back in Intro from landing here.
            return;
        }
        setContentView(R.layout.activity_splash);
    }

    public void next(View v) {
        EditText mobile = (EditText) findViewById(R.id.mobile);
        Intent intent = new Intent(this, SignUp.class);
        intent.putExtra("mobile", mobile.getText().toString());
        startActivity(intent);
    }
}
