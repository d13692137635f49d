/*
 * Tests the contacts tab against the StationStub that WithStation starts. openContacts launches
 * MainActivity and turns the pager to the third page. loaded reads back the HTML last given to the
 * cont_show WebView, snackbar reads the Material snackbar's text, and send fills in and submits
 * the feedback form. SharedPreferences outlive each launch, so the stamps written through the
 * first activity decide whether later launches fetch the page again. That is how the cache's
 * four-day rule is probed.
 */
package com.valnetra.radio_studio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

/** The contacts tab: the station's contacts page and the feedback form, against the stand-in. */
public class FrContactsTest extends WithStation {

    private MainActivity openContacts() {
        MainActivity activity = launch();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Runs whatever the page change posted to the main looper before callers look up the
        // contacts views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static String loaded(MainActivity activity) {
        // Robolectric's shadow keeps only the last loadDataWithBaseURL call, and it is null until
        // the fragment has loaded anything, so loaded gives null while a fetch is still running.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.cont_show)).getLastLoadDataWithBaseURL();
        return page == null ? null : page.data;
    }

    private static String snackbar(MainActivity activity) {
        // The snackbar's text view exists only while a snackbar is shown, hence the null check.
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * The email is always the same. recipient is an index into the spinner, whose entries the
     * tests read from R.array.sendto.
     */
    private static void send(MainActivity activity, String name, String feedback, int recipient) {
        ((EditText) activity.findViewById(R.id.EditTextName)).setText(name);
        ((EditText) activity.findViewById(R.id.EditTextEmail)).setText("ann@example.org");
        ((EditText) activity.findViewById(R.id.feedbackField)).setText(feedback);
        ((Spinner) activity.findViewById(R.id.SpinnerFeedbackType)).setSelection(recipient);
        // The click runs its listener at once, but the post goes to the network in the background,
        // so callers poll with waitFor for the result.
        activity.findViewById(R.id.ButtonSend).performClick();
    }

    @Test
    public void contactsPageIsFetchedThenKeptForFourDays() throws Exception {
        // The expected page is read from the same file the stub serves, so a match proves the
        // fetched bytes were stored and shown unchanged.
        String page = new String(Files.readAllBytes(Paths.get("stubs/contacts.html")), StandardCharsets.UTF_8);
        MainActivity first = openContacts();
        waitFor(() -> page.equals(first.settings.getString("CONTACTS", "")));
        // The stamp is the day number now_dat, so the offsets below count in its units: minus 4 is
        // still fresh and minus 5 is stale.
        assertEquals(first.now_dat, first.settings.getInt("LAST_CONTACTS_UPDATE", 0));
        assertEquals(page, loaded(first));

        // Clearing the log lets the next assertion see only what the following launch asked for.
        station.requests.clear();
        first.settings.edit().putString("CONTACTS", "<p>kept</p>").putInt("LAST_CONTACTS_UPDATE", first.now_dat - 4).commit();
        // No waitFor here: a fresh cache must show the stored HTML as soon as the tab opens, with
        // no request to /contacts.html.
        assertEquals("<p>kept</p>", loaded(openContacts()));
        assertFalse(station.requests.contains("/contacts.html"));

        first.settings.edit().putInt("LAST_CONTACTS_UPDATE", first.now_dat - 5).commit();
        MainActivity stale = openContacts();
        // At 5 behind now_dat the page is fetched again and replaces the stored "<p>kept</p>" on
        // screen.
        waitFor(() -> page.equals(loaded(stale)));

        // A failed fetch keeps the cached page and its stamp.
        first.settings.edit().putString("CONTACTS", "<p>kept</p>").putInt("LAST_CONTACTS_UPDATE", first.now_dat - 5).commit();
        // With the server stopped, requests fail to connect, which drives the fetch's failure
        // path.
        station.stop();
        MainActivity offline = openContacts();
        // Waits for any page at all, then checks that it is the cached one and that neither
        // CONTACTS nor its stamp of now_dat - 5 was touched.
        waitFor(() -> loaded(offline) != null);
        assertEquals("<p>kept</p>", loaded(offline));
        assertEquals("<p>kept</p>", first.settings.getString("CONTACTS", ""));
        assertEquals(first.now_dat - 5, first.settings.getInt("LAST_CONTACTS_UPDATE", 0));
    }

    @Test
    public void feedbackReachesTheChosenRecipient() throws Exception {
        MainActivity activity = openContacts();
        // Spinner positions 0 and 1 correspond to these entries, and the app sends the chosen
        // entry's text as recipient.
        String[] sendto = activity.getResources().getStringArray(R.array.sendto);

        send(activity, "Ann", "Good morning show", 0);
        waitFor(() -> station.messages.size() == 1);
        // Map equality ignores order, so this checks the exact set of form fields the app posts,
        // with no extras and none missing, whatever their order.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("api_pass", "API_PASS_PLACEHOLDER");
        expected.put("app_id", activity.app_id);
        expected.put("andr_id", String.valueOf(activity.andr_id));
        expected.put("name", "Ann");
        expected.put("recipient", sendto[0]);
        expected.put("feedback", "Good morning show");
        expected.put("email", "ann@example.org");
        assertEquals(expected, station.messages.get(0));
        waitFor(() -> snackbar(activity) != null);
        // The snackbar shows the stub's reply text verbatim, and the feedback field is then
        // cleared.
        assertEquals("Thank you, Ann: your message to " + sendto[0] + " is received", snackbar(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.feedbackField)).getText().toString());

        send(activity, "Ann", "More jazz, please", 1);
        waitFor(() -> station.messages.size() == 2);
        assertEquals(sendto[1], station.messages.get(1).get("recipient"));
        assertEquals("More jazz, please", station.messages.get(1).get("feedback"));
        // Waits for the new recipient's text specifically, since the first snackbar may still be
        // on screen.
        waitFor(() -> ("Thank you, Ann: your message to " + sendto[1] + " is received").equals(snackbar(activity)));

        // When the station can't be reached, the error is shown and the message stays in the form.
        station.stop();
        send(activity, "Ann", "Are you there?", 0);
        // On failure the snackbar shows the error text and the typed message stays in place, so
        // the user can send it again.
        waitFor(() -> "ERROR: not connected".equals(snackbar(activity)));
        assertEquals("Are you there?", ((EditText) activity.findViewById(R.id.feedbackField)).getText().toString());
    }

    @Test
    public void shortNameOrMessageIsNotSent() {
        MainActivity activity = openContacts();
        // Both "Al" and "Hi" are rejected, so each field gets its own error and the click never
        // reaches the network.
        send(activity, "Al", "Hi", 0);
        // A plain idle is enough, because validation runs on the main thread with nothing in the
        // background.
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getText(R.string.Cont2err), ((EditText) activity.findViewById(R.id.EditTextName)).getError());
        assertEquals(activity.getText(R.string.Cont4err), ((EditText) activity.findViewById(R.id.feedbackField)).getError());
        assertTrue(station.messages.isEmpty());
        // Checks the request log as well as messages, so even a malformed post would be caught.
        assertFalse(station.requests.contains("/app_resp.php"));
    }
}
