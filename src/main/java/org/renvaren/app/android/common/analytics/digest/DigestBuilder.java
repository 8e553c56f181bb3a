/*
 * Folds a batch of analytics events into the totals of one digest. Audio duration events add play
 * seconds and chapter entries per damId, session events add session counts and minutes, and share
 * events add a share count. Events go in through addEvent, then fillJson writes the totals into a
 * JSON object, and getEventCount reports how many events counted. No method resets the totals, so
 * an instance covers a single batch.
 */
package org.renvaren.app.android.common.analytics.digest;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;

public class DigestBuilder {
    /**
     * Play seconds summed per damId; they are only rounded to minutes in fillJson, so short plays
     * still add up.
     */
    private HashMap<String, Integer> playDurations = new HashMap<String, Integer>();
    /**
     * Chapter entries per damId, appended once per audio event, so a chapter played twice appears
     * twice.
     */
    private HashMap<String, List<String>> chaptersByDam = new HashMap<String, List<String>>();
    private int shares = 0;
    private int sessions = 0;
    private int sessionMins = 0;
    /**
     * Counts only events that changed a total; a session merged into the previous one adds nothing
     * net.
     */
    private int eventCount = 0;
    /**
     * End time of the last counted session, used to merge sessions separated by a short gap.
     */
    private Date lastSessionEnd = null;

    /**
     * Starts the key at the given duration, or adds to the existing sum.
     */
    private void addDuration(HashMap<String, Integer> map, String key, int duration) {
        Integer val = map.get(key);
        if(val == null) map.put(key, duration);
        else map.put(key, val + duration);
    }

    private void addChapter(HashMap<String, List<String>> map, String key, String chapter) {
        List<String> chapterList = map.get(key);
        if(chapterList == null) { // prepare new list as necessary
            chapterList = new ArrayList<>();
            map.put(key, chapterList);
        }
        chapterList.add(chapter);
    }

    /**
     * An event missing damId or playDuration is dropped and not counted; the chapter entry is
     * optional and needs both bookId and chapter.
     */
    private void addAudioEvent(AudioDurationEvent event) {
        String damId = event.getProperties().get("damId");
        if(damId == null) return;
        Integer duration = event.getMetrics().get("playDuration");
        if(duration == null) return;

        addDuration(playDurations, damId, duration); // track time spent in each DAM
        eventCount++;

        String bookId = event.getProperties().get("bookId");
        String chapterNum = event.getProperties().get("chapter");
        if(bookId != null && chapterNum != null)
            addChapter(chaptersByDam, damId, bookId + " " + chapterNum);
    }

    private void addSessionEvent(SessionEvent event) {
        final int roundingSeconds = 30;
        Integer durationSecsObj = event.getMetrics().get("sessionDuration");
        if(durationSecsObj == null) return;
        // Rounds to the nearest minute: 89 s gives 119 / 60 = 1, and 90 s gives 120 / 60 = 2.
        int durationMins = (durationSecsObj + roundingSeconds) / 60; // round duration to nearest minute
        Log.i("AB-Analytics", String.format("FcbhDigest: sessionSecs: %d", durationSecsObj));
        // Sessions under 30 s round to 0 and are skipped entirely, leaving lastSessionEnd
        // unchanged.
        if(durationMins > 0) {
            sessionMins += durationMins;

            long timeBetweenSessions = 60 * 1000; // sessions interrupted in less that this time are combined
            if(lastSessionEnd != null) {
                // The sessionStart property must be epoch milliseconds as decimal text.
                long sessionStart = Long.parseLong(event.getProperties().get("sessionStart"));
                // A gap under 60 000 ms merges the sessions. For example, if the last session
                // ended at t and this one starts at t + 40 000, sessions drops by one and then
                // rises by one, so the count stays the same while the minutes are still added.
                if(timeBetweenSessions > sessionStart - lastSessionEnd.getTime()) {
                    sessions--;
                    eventCount--;
                }
            }
            sessions++;
            eventCount++;
            lastSessionEnd = new Date(Long.parseLong(event.getProperties().get("sessionEnd")));
        }
    }

    private void addShareEvent(ShareAppEvent event) {
        String shareType = event.getProperties().get("shareType");
        // A share is counted only when the event carries a shareType.
        if(shareType != null) {
            shares++;
            eventCount++;
        }
    }

    public int getEventCount() {
        return eventCount;
    }

    /**
     * Writes the totals into the caller's object and returns it. On a JSONException the fields
     * already put remain. DAM entries follow HashMap iteration order, which is unspecified.
     */
    JSONObject fillJson(JSONObject json) {
        try {
            json.put("sessions", sessions);
            json.put("sessionMins", sessionMins);
            json.put("shares", shares);
            JSONArray dams = new JSONArray();
            for(String damId : playDurations.keySet()) {
                int roundingSeconds = 30;
                int playSecs = playDurations.get(damId);
                // Rounding the summed seconds means two 20 s plays give 40 s, which is 1 minute,
                // although each alone would round to 0.
                int playMins = (playSecs + roundingSeconds) / 60; // round duration to nearest minute
                List<String> chaps = chaptersByDam.get(damId);
                JSONArray chapsArray = new JSONArray(chaps);
                JSONObject dam = new JSONObject()
                    .put("damid", damId)
                    .put("playMins", playMins)
                    .put("chaps", chapsArray);
                dams.put(dam);
            }
            json.put("dams", dams);
        } catch (JSONException e) { e.printStackTrace(); }
        return json;
    }

    /**
     * Any event of another type is ignored.
     */
    public void addEvent(AnalyticsEvent event) {
        if(event instanceof AudioDurationEvent) addAudioEvent((AudioDurationEvent)event);
        else if(event instanceof SessionEvent) addSessionEvent((SessionEvent)event);
        else if(event instanceof ShareAppEvent) addShareEvent((ShareAppEvent)event);
    }
}
