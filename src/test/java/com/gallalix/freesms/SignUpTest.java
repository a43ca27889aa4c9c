/*
 * Walks through sign-up and OTP verification against the local backend. SignUp posts the name,
 * email and mobile number, and on success starts Verify with the number, a signup flag and a
 * 32-character token. The OTP is read back from the backend's outbox of sent SMS texts and then
 * entered into Verify. On success the account details, the login flag and a push token end up in
 * preferences and on the server. Other tests cover local input checks, server refusals, an
 * unreachable port and HTML error pages in place of JSON.
 */
package com.gallalix.freesms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends WithBackend {
    private final Context app = RuntimeEnvironment.getApplication();

    private SignUp signUpScreen(String mobile, String name, String email) {
        // The mobile number arrives only through the intent extra, as splash sends it; name and
        // email are typed into the fields before submit is clicked.
        SignUp signUp = Robolectric.buildActivity(SignUp.class,
                new Intent(app, SignUp.class).putExtra("mobile", mobile)).setup().get();
        signUp.name.setText(name);
        signUp.email.setText(email);
        // Returns straight after the click, so callers wait for the asynchronous reply themselves;
        // results of local checks are already in msg.
        signUp.submit.performClick();
        return signUp;
    }

    /** Signs up through SignUp and returns the intent it starts Verify with. */
    private Intent signUp(String mobile) throws InterruptedException {
        SignUp signUp = signUpScreen(mobile, "Asha Verma", "asha@example.com");
        // SignUp finishes itself once the server accepts, so isFinishing marks the reply as
        // handled and the Verify intent as recorded.
        waitFor(signUp::isFinishing);
        return shadowOf(signUp).getNextStartedActivity();
    }

    /** The OTP in the last SMS the server sent to this number. */
    private String sentOtp(String mobile) {
        // Keeps only the digits, so this relies on the SMS text holding no digits besides the OTP.
        return backend.outbox.get(mobile).replaceAll("\\D", "");
    }

    /**
     * Package-visible and static so that StartExample can drive Verify with an intent it builds
     * itself.
     */
    static Verify verifyScreen(Intent intent, String otp) {
        Verify verify = Robolectric.buildActivity(Verify.class, intent).setup().get();
        verify.otp.setText(otp);
        verify.submit.performClick();
        return verify;
    }

    @Test
    public void signUpHandsTokenToVerify() throws InterruptedException {
        Intent next = signUp("9876543210");
        assertEquals(Verify.class.getName(), next.getComponent().getClassName());
        assertEquals("9876543210", next.getStringExtra("mobile"));
        assertEquals("true", next.getStringExtra("signup"));
        // Only the token's length is fixed; its content comes from the server.
        assertEquals(32, next.getStringExtra("token").length());
    }

    @Test
    public void verifiedOtpLogsInAndRegistersForPush() throws InterruptedException {
        Intent intent = signUp("9876543210");
        String otp = sentOtp("9876543210");
        Verify verify = verifyScreen(intent, otp);
        waitFor(verify::isFinishing);

        SharedPreferences account = app.getSharedPreferences("texterBase", Context.MODE_PRIVATE);
        assertTrue(account.getBoolean("login", false));
        assertEquals("Asha Verma", account.getString("userName", null));
        assertEquals("asha@example.com", account.getString("userEmail", null));
        // A new account starts with 0 points and 10 bonus points, both stored as strings.
        assertEquals("0", account.getString("userPoints", null));
        assertEquals("10", account.getString("userBonusPoints", null));
        // The userId in preferences must be a key of the backend's account map, and the stored
        // userKey must match that account.
        Backend.Account stored = backend.accounts.get(account.getString("userId", null));
        assertEquals(stored.userKey, account.getString("userKey", null));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(455));
        assertTrue(FirebaseMessaging.getInstance().topics.contains("users"));
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, app.getSharedPreferences("texterGCM", Context.MODE_PRIVATE).getString("gToken", null));
        // The token is saved locally at once but reaches the server later through gcmUpdate.php,
        // hence the wait.
        waitFor(() -> token.equals(stored.gcm));
        assertEquals(Intro.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signUpRefusesBadDetailsBeforePosting() {
        // Each case fails one check before any request: a malformed email, a 40-character email
        // over the 35 limit, a 21-character name over 20, and an empty name. The empty outbox
        // shows that no OTP was sent.
        assertEquals("Enter Valid Email", signUpScreen("9876543210", "Asha", "asha@").msg.getText().toString());
        assertEquals("Max 35 Character in Email",
                signUpScreen("9876543210", "Asha", "a-very-long-address-for-asha@example.com").msg.getText().toString());
        assertEquals("Max 20 Character in Name",
                signUpScreen("9876543210", "Asha Verma Sharma Rao", "asha@example.com").msg.getText().toString());
        assertEquals("Enter Valid Name", signUpScreen("9876543210", "", "asha@example.com").msg.getText().toString());
        assertTrue(backend.outbox.isEmpty());
    }

    @Test
    public void signUpShowsServerRefusalAndConnectionError() throws Exception {
        // Registering the same number beforehand makes the server refuse; the submit button must
        // show again so the user can retry.
        backend.accounts.put("1", new Backend.Account("1", "key", "Ravi", "ravi@example.com", "9876543210"));
        // A 20-character name is allowed; the server refuses the registered number.
        SignUp signUp = signUpScreen("9876543210", "Asha Verma Sharma Ra", "asha@example.com");
        waitFor(() -> signUp.msg.getText().length() > 0);
        assertEquals("Mobile Number Already Registered", signUp.msg.getText().toString());
        assertEquals(View.VISIBLE, signUp.submit.getVisibility());

        // Binding port 0 gets a free port, and closing it at once leaves nothing listening there,
        // so the request fails to connect; WithBackend sets appUrl again before the next test.
        try (ServerSocket closed = new ServerSocket(0)) {
            base.appUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        SignUp offline = signUpScreen("9123456780", "Asha", "asha@example.com");
        waitFor(() -> offline.msg.getText().length() > 0);
        assertEquals("Error in Connection", offline.msg.getText().toString());
        assertEquals(View.VISIBLE, offline.submit.getVisibility());
    }

    @Test
    public void verifyRefusesShortAndWrongOtp() throws InterruptedException {
        Intent intent = signUp("9876543210");
        assertEquals("Please Enter 6 Digit OTP", verifyScreen(intent, "12345").msg.getText().toString());

        String otp = sentOtp("9876543210");
        // Picks a six-digit code that is sure to differ from the real OTP.
        String wrong = otp.equals("000000") ? "111111" : "000000";
        Verify verify = verifyScreen(intent, wrong);
        waitFor(() -> verify.msg.getText().length() > 0);
        assertEquals("Wrong OTP", verify.msg.getText().toString());
        assertEquals(View.VISIBLE, verify.submit.getVisibility());
        // A failed verification must not create the account on the server.
        assertTrue(backend.accounts.isEmpty());
    }

    @Test
    public void unreadableRepliesShowAnErrorInsteadOfCrashing() throws InterruptedException {
        Intent intent = signUp("9876543210");
        String otp = sentOtp("9876543210");
        // gcmUpdate.php answers only after login has succeeded, so the screen still finishes and
        // only a toast reports the HTML reply.
        backend.errorPages.put("gcmUpdate.php", ERROR_PAGE);
        Verify verify = verifyScreen(intent, otp);
        waitFor(() -> "Unable To Update, Error in Connection".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(verify.isFinishing());

        // Reuses the intent and OTP from the first verification, now against a verify.php that
        // answers with HTML.
        backend.errorPages.put("verify.php", ERROR_PAGE);
        Verify again = verifyScreen(intent, otp);
        waitFor(() -> again.msg.getText().length() > 0);
        assertEquals("Error in Connection", again.msg.getText().toString());
        assertEquals(View.VISIBLE, again.submit.getVisibility());

        backend.errorPages.put("SignUp.php", ERROR_PAGE);
        SignUp signUp = signUpScreen("9123456780", "Asha", "asha@example.com");
        waitFor(() -> signUp.msg.getText().length() > 0);
        assertEquals("Error in Connection", signUp.msg.getText().toString());
        assertEquals(View.VISIBLE, signUp.submit.getVisibility());
    }
}
