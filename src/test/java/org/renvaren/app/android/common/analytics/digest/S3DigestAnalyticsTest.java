/*
 * Robolectric test of S3DigestAnalytics across two starts of the same tracker id. Events from an
 * earlier run and from a live session collect in its queue file with no upload. Once the stored
 * start date lies beyond the digest period, the next session resume folds the whole queue into one
 * JSON digest, uploads it and empties the queue.
 */
package org.renvaren.app.android.common.analytics.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.SerializedConverter;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenNameEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.config.AnalyticsTrackerConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class S3DigestAnalyticsTest {
    @Rule
    public TemporaryFolder s3 = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final File queueFile = new File(context.getFilesDir(), "test.s3evt");

    private S3DigestAnalytics startTracker() {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("identity-pool-id", "us-east-1:test-pool");
        parameters.put("bucket-id", "test-bucket");
        // The digest period, reported back in the digest as period 60.
        parameters.put("digest-period-minutes", "60");
        S3DigestAnalytics tracker = new S3DigestAnalytics(context);
        tracker.onConfigure(new AnalyticsTrackerConfig("test", parameters));
        return tracker;
    }

    @Test
    public void eventsSurviveARestartAndFoldIntoOneUploadedDigest() throws Exception {
        // TransferUtility stores each upload as <bucket>/<key> under the folder this property
        // names, here the temporary folder.
        System.setProperty("s3.stub.dir", s3.getRoot().getPath());
        // A ten-minute session that an earlier run left in the queue.
        FileObjectQueue<AnalyticsEvent> earlier = new FileObjectQueue<AnalyticsEvent>(queueFile, new SerializedConverter<AnalyticsEvent>());
        // 600 s yields the 10 sessionMins checked below; start and end are millisecond strings
        // 600000 apart.
        earlier.add(new SessionEvent().addMetric("sessionDuration", 600)
                .addProperty("sessionStart", "1000000").addProperty("sessionEnd", "1600000"));
        earlier.close();

        S3DigestAnalytics tracker = startTracker();
        tracker.onSessionResume();
        tracker.onScreenName(new ScreenNameEvent("Main"));
        AudioDurationEvent audio = new AudioDurationEvent();
        audio.addProperty("damId", "DAM-A").addProperty("bookId", "MRK").addProperty("chapter", "1")
                .addMetric("playDuration", 150);
        tracker.onAudioDuration(audio);
        AudioPlayEvent play = new AudioPlayEvent();
        play.addProperty("damId", "DAM-A");
        tracker.onAudioPlay(play);
        ShareAppEvent share = new ShareAppEvent();
        share.addProperty("shareType", "link");
        tracker.onShareApp(share);
        tracker.onSessionPause();
        // 6 = the planted session, screen name, audio duration, audio play, share and the session
        // queued on pause; resume queues nothing.
        assertEquals(6, QueuedEvents.read(queueFile).size());
        assertEquals(0, s3.getRoot().list().length);

        // The app starts again after the digest period has passed.
        context.getSharedPreferences("S3_DIGEST_ANALYTICS^test", Context.MODE_PRIVATE).edit()
                .putString("START_DATE", "20200101T0000Z").commit();
        // A new tracker with the same id shares the preferences and queue file, and its resume
        // sends the digest.
        startTracker().onSessionResume();

        assertEquals(0, QueuedEvents.read(queueFile).size());
        File[] uploads = new File(s3.getRoot(), "test-bucket/f1").listFiles();
        assertEquals(1, uploads.length);
        assertTrue(uploads[0].getName().matches("[0-9a-f-]{36}\\.json"));
        JSONObject digest = new JSONObject(new String(Files.readAllBytes(uploads[0].toPath()), "UTF-8"));
        // The live session lasted under 30 s, so it rounds to 0 minutes and is dropped, leaving
        // only the planted 600 s session.
        assertEquals(1, digest.getInt("sessions"));
        assertEquals(10, digest.getInt("sessionMins"));
        assertEquals(1, digest.getInt("shares"));
        JSONArray dams = digest.getJSONArray("dams");
        assertEquals(1, dams.length());
        assertEquals("DAM-A", dams.getJSONObject(0).getString("damid"));
        // 150 s is 2.5 minutes, rounded half up to 3.
        assertEquals(3, dams.getJSONObject(0).getInt("playMins"));
        assertEquals("[\"MRK 1\"]", dams.getJSONObject(0).getJSONArray("chaps").toString());
        // Echoes the START_DATE planted in the preferences.
        assertEquals("20200101T0000Z", digest.getString("startTime"));
        assertEquals(60, digest.getInt("period"));
        // The device id the digest sends is the one the tracker stored in its preferences.
        assertEquals(context.getSharedPreferences("S3_DIGEST_ANALYTICS^test", Context.MODE_PRIVATE)
                .getString("DEVICE_ID", null), digest.getString("id"));
        // package and version_name describe the app the test runs in.
        assertEquals("org.dalmevik.ixlc.ixilcotzal", digest.getString("package"));
        assertEquals("1.0", digest.getString("version_name"));
    }
}
