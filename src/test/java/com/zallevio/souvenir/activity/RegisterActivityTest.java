/*
 * Tests RegisterActivity's register, log-in and skip paths against the server side reached through
 * the Shop rule. Shop.post seeds that server directly, for example a taken email or an order
 * carrying profile data. setUp clears the first-start flag and then builds the activity. confirm
 * fills email and password, taps the confirm button and waits until the button is visible again or
 * the activity is finishing. It then returns the latest toast, so each assertion compares the
 * message that attempt produced. Success is checked as a started MainActivity plus the user and
 * flags stored in Preferences.
 */
package com.zallevio.souvenir.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zallevio.souvenir.R;
import com.zallevio.souvenir.Shop;
import com.zallevio.souvenir.model.User;
import com.zallevio.souvenir.util.Preferences;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, skip, and the server's errors as toasts. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Supplies the server side these tests talk to; the static Shop helpers post to it and wait on
     * the main looper.
     */
    @Rule public final Shop shop = new Shop();

    private Preferences prefs;
    private RegisterActivity activity;

    @Before public void setUp() throws Exception {
        prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Set before the activity is built, because setup() runs the activity's creation with
        // whatever Preferences hold at that moment.
        prefs.setFirstStart(false);
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    /** Fills the fields, confirms, waits for the answer and gives the latest toast. */
    private String confirm(String email, String password) throws Exception {
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassw)).setText(password);
        View button = activity.findViewById(R.id.bRegOrLog);
        button.performClick();
        // A validation error returns at once, while a server call ends either with the button
        // shown again (an error) or with the activity finishing (success).
        Shop.idleUntil(() -> button.getVisibility() == View.VISIBLE || activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private void assertMainStarted() {
        // Consumes the started intent, so it must hold MainActivity at the moment of the check.
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test public void registerSavesTheServersTokenOrTellsWhatIsWrong() throws Exception {
        ((EditText) activity.findViewById(R.id.etNick)).setText("Eva");
        // The nick is filled but the password is empty, which gives the register-mode message
        // fill_everything.
        assertEquals(text(R.string.fill_everything), confirm("eva@mail.sk", ""));
        assertEquals(text(R.string.not_valid_mail), confirm("eva.mail.sk", "pw"));
        // Both a missing "@" and a domain without a dot count as invalid.
        assertEquals(text(R.string.not_valid_mail), confirm("eva@mailsk", "pw"));
        // Registers the address directly on the server first, so the form's attempt meets an email
        // that is already taken.
        Shop.post("register.php", "email=taken@mail.sk&password=x");
        assertEquals(text(R.string.error_email_registered), confirm("taken@mail.sk", "pw"));

        confirm("eva@mail.sk", "pw");
        assertMainStarted();
        User user = prefs.getUser();
        assertEquals("eva@mail.sk", user.getEmail());
        assertTrue(prefs.isRegistered());
        // The stored token is accepted by the server: get_status answers with error 0.
        assertTrue(Shop.post("get_status.php", "token=" + user.getToken()).startsWith("{\"error\":0"));
    }

    @Test public void logInSavesTheServersProfileOrTellsWhatIsWrong() throws Exception {
        // The token comes from the "data" object of the register response and is compared with the
        // one the log-in later stores.
        String token = JsonParser.parseString(Shop.post("register.php", "email=eva@mail.sk&password=pw"))
                .getAsJsonObject().getAsJsonObject("data").get("token").getAsString();
        // An order carrying name, street and postal code gives the server a profile, which log-in
        // copies into the stored user.
        Shop.post("create_order.php", "token=" + token + "&items=[]&price=9"
                + "&user={\"name\":\"Eva\",\"street\":\"Main\",\"postalCode\":\"81101\"}");
        View nick = activity.findViewById(R.id.nickLayout);
        View toggle = activity.findViewById(R.id.bSwitch);
        // The first tap switches to log-in mode and hides the nick row, the second switches back,
        // and the third leaves the screen in log-in mode for the checks below.
        toggle.performClick();
        assertEquals(View.GONE, nick.getVisibility());
        toggle.performClick();
        assertEquals(View.VISIBLE, nick.getVisibility());
        toggle.performClick();

        // In log-in mode an empty field gives fill_email_password instead of fill_everything.
        assertEquals(text(R.string.fill_email_password), confirm("", "pw"));
        assertEquals(text(R.string.not_valid_mail), confirm("eva", "pw"));
        assertEquals(text(R.string.error_wrong_login), confirm("eva@mail.sk", "bad"));
        confirm("eva@mail.sk", "pw");
        assertMainStarted();
        User user = prefs.getUser();
        assertEquals(token, user.getToken());
        assertEquals("Eva", user.getFirstname());
        assertEquals("Main", user.getStreet());
        assertEquals("81101", user.getPostalCode());
        assertTrue(prefs.isRegistered());
    }

    @Test public void aCallThatFailsShowsTheConnectionError() throws Exception {
        // A stopped proxy would make the client try shop.example directly, so a local 503 instead
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", e -> e.sendResponseHeaders(503, -1));
        down.start();
        // Points the client's HTTP proxy at a local server that answers 503 to every request, so
        // the call fails and the activity shows error_connection.
        System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
        try {
            assertEquals(text(R.string.error_connection), confirm("eva@mail.sk", "pw"));
        } finally {
            // Stops the local server at once, with no grace period, even when the assertion fails.
            down.stop(0);
        }
    }

    @Test public void skipOpensMainWithoutAUser() {
        activity.findViewById(R.id.bSkip).performClick();
        assertMainStarted();
        // Skipping stores no user.
        assertNull(prefs.getUser());
    }
}
