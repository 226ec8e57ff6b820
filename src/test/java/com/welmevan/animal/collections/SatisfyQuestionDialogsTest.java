package com.welmevan.animal.collections;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welmevan.animal.collections.dialogs.DialogConfirmSetting;
import com.welmevan.animal.collections.dialogs.DialogRingtoneQuestion;
import com.welmevan.animal.collections.dialogs.DialogSatisfy;
import com.welmevan.animal.collections.dialogs.DialogSettingRingtoneSuccess;
import com.welmevan.animal.collections.network.RingtoneUtils;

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
public class SatisfyQuestionDialogsTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void satisfactionIsAskedAfterARingtoneWasSet() {
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECEIVE_BOOT_COMPLETED");
        DetailActivity detail = openDetail(Robolectric.buildActivity(MainActivity.class).setup().get());

        detail.findViewById(R.id.text_setting_call).performClick();
        start(DialogConfirmSetting.class, waitStarted(DialogConfirmSetting.class)).findViewById(R.id.btn_yes).performClick();
        waitStarted(DialogSettingRingtoneSuccess.class);
        detail.findViewById(R.id.back_detail).performClick();

        DialogSatisfy satisfy = start(DialogSatisfy.class, waitStarted(DialogSatisfy.class));
        satisfy.findViewById(R.id.btn_no_satisfy).performClick();
        assertEquals(View.VISIBLE, satisfy.findViewById(R.id.layout_answer_no).getVisibility());
        satisfy.findViewById(R.id.txt_two_sim).performClick();
        assertEquals(View.VISIBLE, satisfy.findViewById(R.id.btn_ok).getVisibility());
        assertTrue(FirebaseAnalytics.getInstance(app).events.stream().anyMatch(e -> e.startsWith("event UserHas2SIM ")));
        satisfy.findViewById(R.id.btn_ok).performClick();
        assertTrue(satisfy.isFinishing());
    }

    @Test
    public void afterAnInterstitialOnlyTheRightSumUnlocksTheAction() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ten ringtones set or saved today: the detail screen counts as past an interstitial.
        for (int i = 0; i < 10; i++) {
            RingtoneUtils.incrementRingtoneCounter();
        }
        DetailActivity detail = openDetail(main);

        answer(detail, 1);
        assertEquals(detail.getString(R.string.answer_incorrect), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        answer(detail, 0);
        assertEquals(DialogConfirmSetting.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps "set as ringtone" and answers the sum it asks with the right result plus offBy. */
    private void answer(DetailActivity detail, int offBy) {
        detail.findViewById(R.id.text_setting_call).performClick();
        DialogRingtoneQuestion question = start(DialogRingtoneQuestion.class, waitStarted(DialogRingtoneQuestion.class));
        String[] sum = ((TextView) question.findViewById(R.id.question_txt)).getText().toString().replace("=", "").split("\\+");
        int result = Integer.parseInt(sum[0].trim()) + Integer.parseInt(sum[1].trim()) + offBy;
        ((EditText) question.findViewById(R.id.answer)).setText(String.valueOf(result));
        question.findViewById(R.id.answer_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the first ringtone of the home list in the detail screen. */
    private DetailActivity openDetail(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list_ringtone);
        assertTrue(waitFor(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.btn_click_detail) != null));
        list.getChildAt(0).findViewById(R.id.btn_click_detail).performClick();
        return start(DetailActivity.class, waitStarted(DetailActivity.class));
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the app to start the given screen; screens started on the way are passed over. */
    private Intent waitStarted(Class<?> type) {
        Intent[] found = {null};
        waitFor(() -> {
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(type.getSimpleName() + " was not started", found[0]);
        return found[0];
    }
}
