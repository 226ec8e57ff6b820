/*
 * Fills the three fields of RequestRingtoneActivity and taps its Send button. A valid request
 * shows a toast, finishes the form and reaches the server as a "request" report. Rejected input
 * shows error marks and moves focus to a field. When offline, only a toast appears and the marks
 * are left as they were. request finds a report by its kind and its name field.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17: the request form, its checks and the request that reaches the server. */
public class RequestRingtoneTest extends AppTestBase {
    /**
     * Used to build the form's intent and to reach its connectivity service.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void validRequestReachesTheServer() {
        RequestRingtoneActivity form = open();
        // Choosing the update option is what makes the request's type "update".
        form.findViewById(R.id.txt_request_update).performClick();
        fill(form, "Barn owl", "Night choir", "fan@example.com");

        send(form);

        assertEquals(form.getString(R.string.msg_after_request), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        // The request is sent in the background, so the test waits for it.
        assertTrue(waitFor(() -> request("Barn owl") != null));
        Map<String, String> sent = request("Barn owl");
        assertEquals("update", sent.get("type"));
        assertEquals("Night choir", sent.get("singer"));
        assertEquals("fan@example.com", sent.get("email"));
    }

    @Test
    public void rejectedRequestsMarkTheFieldAndSendNothing() {
        RequestRingtoneActivity form = open();
        EditText name = form.findViewById(R.id.edt_name);
        EditText mail = form.findViewById(R.id.edt_mail);

        fill(form, "", "", "not-a-mail");
        send(form);
        assertMarks(form, true, true);
        // With both fields invalid, focus goes to the name field.
        assertTrue(name.isFocused());

        fill(form, "Red fox", "", "not-a-mail");
        send(form);
        assertMarks(form, false, true);
        // Once the name is valid, only the mail is marked and focus moves to it.
        assertTrue(mail.isFocused());

        // A name of spaces is rejected like an empty one, and the valid mail clears its mark.
        fill(form, "   ", "", "fan@example.com");
        send(form);
        assertMarks(form, true, false);

        // Offline only a toast: the form is not checked.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(form, "Red fox", "", "fan@example.com");
        send(form);
        assertEquals(form.getString(R.string.msg_toast_connect_network), ShadowToast.getTextOfLatestToast());
        // The name mark from the previous attempt is still shown although the name is now valid,
        // which proves the form was not checked.
        assertMarks(form, true, false);

        assertFalse(form.isFinishing());
        // No attempt with this name reached the server.
        assertEquals(null, request("Red fox"));
    }

    private RequestRingtoneActivity open() {
        return Robolectric.buildActivity(RequestRingtoneActivity.class, new Intent(app, RequestRingtoneActivity.class)).setup().get();
    }

    private static void fill(RequestRingtoneActivity form, String name, String singer, String mail) {
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        ((EditText) form.findViewById(R.id.edt_singger)).setText(singer);
        ((EditText) form.findViewById(R.id.edt_mail)).setText(mail);
    }

    /** Taps the form's "Send" button. */
    private static void send(RequestRingtoneActivity form) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains "Send", ignoring case, and the first
        // match in the view tree is clicked.
        form.getWindow().getDecorView().findViewsWithText(found, "Send", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private static void assertMarks(RequestRingtoneActivity form, boolean name, boolean mail) {
        // Each field has both a text mark and an icon mark, and they must agree.
        assertEquals(name, form.findViewById(R.id.tv_name_error).getVisibility() == View.VISIBLE);
        assertEquals(name, form.findViewById(R.id.img_name_error).getVisibility() == View.VISIBLE);
        assertEquals(mail, form.findViewById(R.id.tv_email_error).getVisibility() == View.VISIBLE);
        assertEquals(mail, form.findViewById(R.id.img_email_error).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the first matching report, or null if none matches.
     */
    private static Map<String, String> request(String name) {
        for (Map<String, String> report : server.reports()) {
            if ("request".equals(report.get("kind")) && name.equals(report.get("name"))) {
                return report;
            }
        }
        return null;
    }
}
