/*
 * Drives DetailActivity through Robolectric in two flows. In the first, tapping the
 * ringtone-setting text, confirming and declining the preview ends at DialogSatisfy, whose "no"
 * branch and two-SIM answer log an analytics event and let it close. In the second, once the day's
 * counter stands at ten, the same tap first opens DialogRingtoneQuestion, whose sum must be
 * answered right before the confirm dialog starts. Each dialog is an activity, so every step
 * builds the next one by hand from the Intent the previous step started. The answer helper reads
 * the sum from the question, so the test relies on no fixed numbers.
 */
package com.welmevan.animal.collections;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmevan.animal.collections.dialogs.DialogConfirmSetting;
import com.welmevan.animal.collections.dialogs.DialogRingtoneQuestion;
import com.welmevan.animal.collections.dialogs.DialogSatisfy;
import com.welmevan.animal.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.animal.collections.network.RingtoneUtils;
import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19: the satisfaction dialog after a ringtone was set, the question before an action. */
public class SatisfyQuestionDialogsTest extends DetailTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void satisfactionIsAskedAfterARingtoneWasSet() {
        // The STORAGE permissions are granted on the shadow application before the detail screen
        // opens, so the set flow runs with them held.
        shadowOf(app).grantPermissions(STORAGE);
        DetailActivity detail = openDetail(0);
        detail.findViewById(R.id.text_setting_call).performClick();
        // Each dialog is started as an activity by the step before it; its Intent is built into a
        // real DialogConfirmSetting here so its yes button can be tapped.
        Robolectric.buildActivity(DialogConfirmSetting.class, nextStarted(DialogConfirmSetting.class)).setup().get().findViewById(R.id.btn_yes).performClick();
        // "No" to the preview: the screen goes (past the interstitial) back to the list.
        Robolectric.buildActivity(DialogSettingRingtoneSuccess.class, waitStarted(DialogSettingRingtoneSuccess.class)).setup().get().findViewById(R.id.btn_no).performClick();
        // The detail screen is checked for finishing only after DialogSatisfy has started.
        DialogSatisfy satisfy = Robolectric.buildActivity(DialogSatisfy.class, waitStarted(DialogSatisfy.class)).setup().get();
        assertTrue(detail.isFinishing());
        // Answering no must reveal the answers layout; picking the two-SIM answer then shows the
        // OK button.
        satisfy.findViewById(R.id.btn_no_satisfy).performClick();
        assertEquals(View.VISIBLE, satisfy.findViewById(R.id.layout_answer_no).getVisibility());
        satisfy.findViewById(R.id.txt_two_sim).performClick();
        assertEquals(View.VISIBLE, satisfy.findViewById(R.id.btn_ok).getVisibility());
        // Only the prefix is matched, since the logged line carries more text after the event name
        // and its trailing space.
        assertTrue(FirebaseAnalytics.getInstance(app).events.stream().anyMatch(e -> e.startsWith("event UserHas2SIM ")));
        satisfy.findViewById(R.id.btn_ok).performClick();
        assertTrue(satisfy.isFinishing());
    }

    @Test
    public void afterAnInterstitialOnlyTheRightSumUnlocksTheAction() {
        // Ten ringtones set or saved today: the detail screen counts as past an interstitial.
        RingtoneUtils.resetRingtoneCounter();
        // Ten increments after a reset put today's count at exactly ten.
        for (int i = 0; i < 10; i++) {
            RingtoneUtils.incrementRingtoneCounter();
        }
        // TODAY is written with RingtoneUtils.dayFormat, so it is the same string the app formats
        // for the current date.
        PrefsManager.getInstance().put("TODAY", RingtoneUtils.dayFormat.format(new java.util.Date()));
        DetailActivity detail = openDetail(0);

        // An answer off by one must show the incorrect-answer toast and start no activity at all.
        answer(detail, 1);
        assertEquals(detail.getString(R.string.answer_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // The exact sum must then start DialogConfirmSetting.
        answer(detail, 0);
        assertNotNull(nextStarted(DialogConfirmSetting.class));
    }

    /** Taps "set as ringtone" and answers the sum it asks with the right result plus offBy. */
    private void answer(DetailActivity detail, int offBy) {
        detail.findViewById(R.id.text_setting_call).performClick();
        DialogRingtoneQuestion question = Robolectric.buildActivity(DialogRingtoneQuestion.class, waitStarted(DialogRingtoneQuestion.class)).setup().get();
        // For a question such as "3 + 4 =", dropping "=" and splitting on "+" gives "3 " and " 4
        // ". Trimmed and added they make 7, and offBy 1 turns that into 8.
        String[] sum = text(question, R.id.question_txt).replace("=", "").split("\\+");
        int result = Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim()) + offBy;
        ((EditText) question.findViewById(R.id.answer)).setText(String.valueOf(result));
        question.findViewById(R.id.answer_btn).performClick();
        // Idling the main looper lets any work queued by the click run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
