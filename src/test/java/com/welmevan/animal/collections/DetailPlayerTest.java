/*
 * Checks the detail screen's player: play, pause and resume through both status icons, and the
 * 3-2-1 countdown that moves on to the next ringtone. It also checks next and previous buttons
 * that are disabled at the list's ends, a play mode without the worker handler, and falling back
 * to the server when a download's file is missing. MediaPlayer timing comes from the media info
 * providers, so the 3 s default, or the 8 s and 5 s lengths set here, decide when the countdown
 * and the labels appear. Each state is polled through waitFor, since playback progress is posted
 * from a worker thread.
 */
package com.welmevan.animal.collections;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welmevan.animal.collections.api.ApiConfig;
import com.welmevan.animal.collections.model.Ringtone;
import com.welmevan.animal.collections.preferences.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the detail player opened from a home row's detail button.
 */
public class DetailPlayerTest extends DetailTestBase {

    /**
     * Playing counts only when both signs agree: the large icon shows pause and the equalizer is
     * visible.
     */
    private static boolean playing(DetailActivity detail) {
        return "icon_pause_detail".equals(image(detail, R.id.icon_playing_status))
                && detail.findViewById(R.id.equalizer).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playsPausesPlaysAgainAndCountsDownIntoTheNext() {
        DetailActivity detail = openDetail(0);
        List<Ringtone> ringtones = DetailActivity.ringtones;
        assertEquals(ringtones.get(0).getName(), text(detail, R.id.name_ringtone));
        // On the first ringtone there is no previous one, so only next is enabled.
        assertFalse(detail.findViewById(R.id.icon_play_pre).isEnabled());
        assertTrue(detail.findViewById(R.id.icon_play_next).isEnabled());

        assertTrue(waitFor(() -> playing(detail) && detail.seekBar.getProgress() > 0
                && text(detail, R.id.currentTime).matches("0:01")));
        assertEquals("Next: " + ringtones.get(1).getName(), text(detail, R.id.next_ringtone_name));
        // The stand-in's native ad answers no fill: the ad panel stays empty and unshown.
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.ad_place_detail)).getChildCount());
        // A displayed child of 0 means the flipper still shows its first view.
        assertEquals(0, detail.flipper.getDisplayedChild());

        detail.findViewById(R.id.icon_pause_status).performClick();
        // The status icon is left out here: a progress tick of the player's worker thread that
        // ran just before the pause can still post the playing icon after it.
        assertTrue(waitFor(() -> !detail.player.isPlaying()));
        assertEquals(View.GONE, detail.findViewById(R.id.equalizer).getVisibility());
        detail.findViewById(R.id.icon_pause_status).performClick();
        assertTrue(waitFor(() -> playing(detail)));
        // The large status icon pauses, and its next tap resumes where it paused.
        detail.findViewById(R.id.icon_playing_status).performClick();
        assertTrue(waitFor(() -> !detail.player.isPlaying()));
        int pausedAt = detail.player.mediaPlayer.getCurrentPosition();
        assertTrue(pausedAt > 0);
        detail.findViewById(R.id.icon_playing_status).performClick();
        assertTrue(waitFor(() -> playing(detail)));
        assertTrue(detail.player.mediaPlayer.getCurrentPosition() >= pausedAt);

        // Each icon is recorded only when it differs from the last one, so the list keeps the
        // countdown's order and drops repeated polls.
        List<String> countdown = new ArrayList<>();
        assertTrue(waitFor(() -> {
            String icon = image(detail, R.id.icon_next_detail);
            if (countdown.isEmpty() || !countdown.get(countdown.size() - 1).equals(icon)) {
                countdown.add(icon);
            }
            return ringtones.get(1).getName().equals(text(detail, R.id.name_ringtone));
        }));
        // The joined list must contain 3, 2, 1 in a row before the second ringtone's name appears;
        // on failure the message shows the full sequence.
        assertTrue(countdown.toString(), String.join(",", countdown).contains(
                "icon_next_title_bar_3,icon_next_title_bar_2,icon_next_title_bar_1"));
        assertTrue(waitFor(() -> playing(detail)));
        assertTrue(detail.findViewById(R.id.icon_play_pre).isEnabled());

        // Clicking next until it is disabled lands on the last ringtone; one previous click then
        // re-enables next.
        while (detail.findViewById(R.id.icon_play_next).isEnabled()) {
            detail.findViewById(R.id.icon_play_next).performClick();
        }
        assertEquals(ringtones.get(ringtones.size() - 1).getName(), text(detail, R.id.name_ringtone));
        detail.findViewById(R.id.icon_play_pre).performClick();
        assertEquals(ringtones.get(ringtones.size() - 2).getName(), text(detail, R.id.name_ringtone));
        assertTrue(detail.findViewById(R.id.icon_play_next).isEnabled());
    }

    /**
     * Played without the worker handler (config "play_handler" off), each ringtone's length sets
     * the total time, and the next label comes in its last 6 s.
     */
    @Test
    public void withoutThePlayHandlerEachLengthDrivesTimeAndTheNextLabel() {
        // The first ringtone of the list is 8 s long, the others 5 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(source.equals(DataSource.toDataSource(
                ApiConfig.getInstance().newBatchRequest().newItem(DetailActivity.ringtones.get(0).getUrl()).getUrl())) ? 8000 : 5000, 100));
        // The stored config flag, read (and kept) before the start-up config load could rewrite it.
        PrefsManager.getInstance().put("play_handler", false).isPlayHandler();
        DetailActivity detail = openDetail(0);
        // A max time of 0:08 proves that the first ringtone's own length set the total.
        assertTrue(waitFor(() -> playing(detail) && "0:08".equals(text(detail, R.id.maxTime))));
        assertEquals(View.GONE, detail.findViewById(R.id.layout_next_ringtone).getVisibility());
        assertTrue(waitFor(() -> detail.findViewById(R.id.layout_next_ringtone).getVisibility() == View.VISIBLE));
        // The next label shows at 2 s or later of the 8 s, that is within the last 6 s.
        assertTrue(text(detail, R.id.currentTime), Integer.parseInt(text(detail, R.id.currentTime).split(":")[1]) >= 2);

        detail.findViewById(R.id.icon_play_next).performClick();
        assertTrue(waitFor(() -> playing(detail) && "0:05".equals(text(detail, R.id.maxTime))));
    }

    /** A downloaded ringtone whose file is gone plays from the server. */
    @Test
    public void aDownloadWhoseFileIsGonePlaysFromTheServer() {
        waitForStartUp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("KeyRingtone", "{\"id\":\"1001\",\"name\":\"Cat Meow\",\"url\":\"cat-meow.mp3\",\"file\":\"/sdcard/gone/cat-meow.mp3\"}")
                .putExtra("KeyPositionRingtone", 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> detail.player.isPlaying()));
        // The data source equals the batch URL built for cat-meow.mp3, not the missing local path.
        assertEquals(DataSource.toDataSource(ApiConfig.getInstance().newBatchRequest().newItem("cat-meow.mp3").getUrl()),
                shadowOf(detail.player.mediaPlayer).getDataSource());
    }
}
