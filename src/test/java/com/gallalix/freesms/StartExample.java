/*
 * Runs the app's first screens from the command line and prints what a user would see, with system
 * properties choosing the path. With none it only shows splash. With mobile it types the number,
 * follows the intent to SignUp and submits. With otp it skips splash and verifies. Each screen is
 * printed by walking its view tree and listing the visible texts, or the hints in brackets where a
 * field is empty.
 */
package com.gallalix.freesms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: launches splash, the launcher, under Robolectric and prints what its screen
 * shows. Run with: mvn -q test -Dtest=StartExample
 * With -Dmobile, -Dname and -Demail it goes on to sign up against the backend at base.appUrl and
 * prints the token; with -Dmobile, -Dtoken and -Dotp (the SMS the backend printed) it verifies.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void printFirstScreen() throws InterruptedException {
        String mobile = System.getProperty("mobile");
        // otp takes precedence: when it is set, splash is never started, and mobile must also be
        // given for Verify.
        if (System.getProperty("otp") != null) {
            verify(mobile);
            return;
        }
        splash start = Robolectric.setupActivity(splash.class);
        print(start);
        if (mobile != null) {
            ((EditText) start.findViewById(R.id.mobile)).setText(mobile);
            // Robolectric does not launch the started activity, so the intent is taken from the
            // shadow and SignUp is built from it by hand.
            start.findViewById(R.id.button).performClick();
            SignUp signUp = Robolectric.buildActivity(SignUp.class, shadowOf(start).getNextStartedActivity()).setup().get();
            signUp.name.setText(System.getProperty("name", ""));
            signUp.email.setText(System.getProperty("email", ""));
            signUp.submit.performClick();
            // Stops on either outcome: finishing means the server accepted, while text in msg
            // means a local or server refusal.
            WithBackend.waitFor(() -> signUp.isFinishing() || signUp.msg.getText().length() > 0);
            print(signUp);
            if (signUp.isFinishing()) {
                System.out.println("token: " + shadowOf(signUp).getNextStartedActivity().getStringExtra("token"));
            }
        }
    }

    private void verify(String mobile) throws InterruptedException {
        // Rebuilds the intent SignUp would have sent from properties, so verification can run in a
        // later, separate invocation.
        Intent intent = new Intent().putExtra("mobile", mobile).putExtra("signup", "true")
                .putExtra("token", System.getProperty("token"));
        Verify verify = SignUpTest.verifyScreen(intent, System.getProperty("otp"));
        WithBackend.waitFor(() -> verify.isFinishing() || verify.msg.getText().length() > 0);
        print(verify);
        if (verify.isFinishing()) {
            System.out.println("logged in: " + verify.getSharedPreferences("texterBase", Context.MODE_PRIVATE).getAll());
            print(Robolectric.buildActivity(Intro.class, shadowOf(verify).getNextStartedActivity()).setup().get());
        }
    }

    private void print(Activity screen) {
        System.out.println("Screen: " + screen.getTitle());
        print(screen.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets; a field with neither text nor hint
            // becomes "[null]", which the check below skips.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (!shown.equals("[null]")) {
                System.out.println(view.getClass().getSimpleName() + ": " + shown);
            }
        }
        // Recurses depth-first, so texts print in layout order; isShown also leaves out views
        // inside hidden parents.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
