/*
 * Unit tests of DigestBuilder, which takes events through addEvent and writes a digest with
 * fillJson. They pin its rounding, merging and filtering rules and, through getEventCount, how
 * many events it kept.
 */
package org.renvaren.app.android.common.analytics.digest;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenNameEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DigestBuilderTest {
    private final DigestBuilder builder = new DigestBuilder();

    private void add(AnalyticsEvent event) {
        builder.addEvent(event);
    }

    /**
     * Takes seconds and writes millisecond strings; addSession(148, 90) gives start 148000 and end
     * 238000.
     */
    private void addSession(long startSecs, int durationSecs) {
        add(new SessionEvent()
                .addMetric("sessionDuration", durationSecs)
                .addProperty("sessionStart", Long.toString(startSecs * 1000))
                .addProperty("sessionEnd", Long.toString((startSecs + durationSecs) * 1000)));
    }

    private void addAudio(String damId, String bookId, String chapter, Integer playSecs) {
        AnalyticsEvent event = new AudioDurationEvent().addProperty("damId", damId)
                .addProperty("bookId", bookId).addProperty("chapter", chapter);
        if (playSecs != null)
            event.addMetric("playDuration", playSecs);
        add(event);
    }

    @Test
    public void sessionsRoundHalfUpDropShortOnesAndMergeCloseOnes() throws Exception {
        addSession(0, 89);      // 1 min
        addSession(148, 90);    // 2 min, starts 59 s after the last ended: merged into it
        addSession(250, 29);    // 0 min: dropped
        addSession(298, 600);   // 10 min, starts 60 s after the last counted one ended: a new session
        JSONObject digest = builder.fillJson(new JSONObject());
        assertEquals(2, digest.getInt("sessions"));
        // 13 = 1 + 2 for the merged pair, plus 10. The gap before the last session is measured
        // from 238 s, not from the dropped session ending at 279 s.
        assertEquals(13, digest.getInt("sessionMins"));
        // Two, not three: a merged session counts once and a dropped one not at all.
        assertEquals(2, builder.getEventCount());
    }

    @Test
    public void audioAndSharesCountOnlyCompleteEvents() throws Exception {
        addAudio("DAM-A", "JHN", "3", 89);
        addAudio("DAM-A", null, null, 1);       // counted, without a chapter
        addAudio("DAM-B", "MRK", null, 29);     // listed with 0 minutes and no chapter
        addAudio(null, "JHN", "4", 600);        // no damId: ignored
        addAudio("DAM-C", "JHN", "5", null);    // no playDuration: ignored
        add(new ShareAppEvent().addProperty("shareType", "link"));
        add(new ShareAppEvent());                // no shareType: ignored
        add(new ScreenNameEvent("Main"));
        add(new AudioPlayEvent().addProperty("damId", "DAM-D"));

        JSONObject digest = builder.fillJson(new JSONObject());
        assertEquals(1, digest.getInt("shares"));
        // With no SessionEvent added, sessions is still written, as 0.
        assertEquals(0, digest.getInt("sessions"));
        // 4 = the three audio events that have both damId and playDuration, plus the share with a
        // shareType; screen and play events are not counted.
        assertEquals(4, builder.getEventCount());
        JSONArray dams = digest.getJSONArray("dams");
        assertEquals(2, dams.length());
        // The order of dams is not relied on, so each entry is matched by its damid.
        for (int i = 0; i < dams.length(); i++) {
            JSONObject dam = dams.getJSONObject(i);
            if (dam.getString("damid").equals("DAM-A")) {
                // The 90 s summed from 89 and 1 rounds half up to 2; rounding each event first
                // would give 1 + 0.
                assertEquals(2, dam.getInt("playMins"));
                // A chapter entry joins bookId and chapter with a space; events missing either add
                // no entry.
                assertEquals("[\"JHN 3\"]", dam.getJSONArray("chaps").toString());
            } else {
                assertEquals("DAM-B", dam.getString("damid"));
                assertEquals(0, dam.getInt("playMins"));
                assertEquals(0, dam.getJSONArray("chaps").length());
            }
        }
    }
}
