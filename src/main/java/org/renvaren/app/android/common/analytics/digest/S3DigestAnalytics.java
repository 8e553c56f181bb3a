/*
 * Queues analytics events in a file-backed queue, folds them into one JSON digest once a
 * configured period has elapsed, and uploads that digest to S3 with Cognito credentials.
 * onConfigure must run first: it sets the namespace, pool id, bucket and period that the
 * preferences, queue file and uploader depend on. It also loads or creates the persisted device id
 * and period start time. Event callbacks enqueue their event and, except for screen names, call
 * trySend. Session timing is kept in sessionStart: pause turns the elapsed time into a queued
 * SessionEvent, and resume or a send opens a new session.
 */
package org.renvaren.app.android.common.analytics.digest;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.squareup.tape.FileObjectQueue;
import com.squareup.tape.ObjectQueue;
import com.squareup.tape.SerializedConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.renvaren.app.android.common.AnalyticsTracker;
import org.renvaren.app.lib.common.analytics.AnalyticsEvent;
import org.renvaren.app.lib.common.analytics.AudioDurationEvent;
import org.renvaren.app.lib.common.analytics.AudioPlayEvent;
import org.renvaren.app.lib.common.analytics.ScreenNameEvent;
import org.renvaren.app.lib.common.analytics.SessionEvent;
import org.renvaren.app.lib.common.analytics.ShareAppEvent;
import org.renvaren.app.lib.common.config.AnalyticsTrackerConfig;

/**
 * Analytics tracker that utilizes Amazon Cognito and S3 to upload digest files.
 */
public class S3DigestAnalytics implements AnalyticsTracker {
    private Context     context;
    private String      namespace;
    private String      identityPoolId;
    private String      bucketId;
    /**
     * Length of one digest period, parsed from the configuration in onConfigure.
     */
    private int         digestPeriodMinutes;
    /**
     * Cached copy of the START_DATE preference. While it is null, trySend does nothing.
     */
    private Date        startTime = null;
    /**
     * Start of the open session, or null while the session is paused.
     */
    private Date        sessionStart = null;
    private TransferUtility transferUtility = null;
    private UUID deviceId = null;
    private ObjectQueue<AnalyticsEvent> eventQueue = null; // the eventQueue stores events in a file in the app's files directory
    /**
     * Assigned in getEventQueue together with eventQueue; enqueueEvent reads it only to log the
     * file size.
     */
    private File queueFile = null;

    /**
     * Creates a new S3DigestAnalytics instance.
     * @param context Context used for preferences, files and uploads.
     */
    public S3DigestAnalytics(Context context) {
        this.context = context;
    }

    private int enqueueEvent(AnalyticsEvent event) {
        // Getting the queue first also assigns queueFile, which the length call below needs.
        ObjectQueue<AnalyticsEvent> queue = getEventQueue();
        queue.add(event);
        int count = queue.size();
        long queLen = queueFile.length();
        Log.i("AB-Analytics", String.format("s3-digest: queue.size=%d, file.length=%d", count, queLen));
        return count;
    }

    private Regions parseRegion(String identityPoolId) {
        // The pool id must contain a colon. The region name is the text before the first colon, so
        // "us-east-1:abc" gives "us-east-1".
        String regionPrefix = identityPoolId.substring(0, identityPoolId.indexOf(':'));
        return Regions.fromName(regionPrefix);
    }

    /**
     * Returns the stored value. If there is none, it stores and returns defaultVal, so the first
     * value written stays fixed across launches. Preferences are named per namespace, so trackers
     * with different ids keep separate values.
     */
    private String loadOrStorePref(String pref, String defaultVal) {
        String prefName = "S3_DIGEST_ANALYTICS^" + namespace;
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String val = prefs.getString(pref, null);
        if(val == null) {
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString(pref, defaultVal);
            prefEdit.commit();
            val = defaultVal;
            Log.i("AB-Analytics", String.format("s3-digest: set pref: %s=%s, PrefName=%s", pref, val, prefName));
        } else {
            Log.i("AB-Analytics", String.format("s3-digest: get pref: %s=%s, PrefName=%s", pref, val, prefName));
        }
        return val;
    }

    /**
     * Adds the header fields in chain order. If an exception is thrown, it is printed and the
     * fields put before it remain.
     */
    private JSONObject addHeaderFields(JSONObject digest) {
        try {
            digest
                .put("startTime", createDateFormat().format(getStartDate()))
                .put("period", digestPeriodMinutes)
                .put("id", getDeviceId().toString())
                .put("package", context.getPackageName())
                .put("version_name", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return digest;
    }

    private void setStartDate(Date date) {
        // Persisting the start lets the period continue across app restarts.
        putPref("START_DATE", createDateFormat().format(date));
        startTime = date;
    }

    /**
     * If a session is open, queues a SessionEvent for it, then opens a new session or closes this
     * one. For example, 1 499 ms becomes (1 499 + 500) / 1000 = 1 s.
     */
    private void trackSession(boolean activeSession) {
        if(sessionStart != null) {
            Date now = new Date();
            long durationMillis = now.getTime() - sessionStart.getTime();
            int sessionSeconds = (int)((durationMillis + 500) / 1000); // round to nearest second
            Log.i("AB-Analytics", String.format("s3-digest: trackSession: now=%d, state=%d durationSeconds=%d"
                    , now.getTime()
                    , sessionStart.getTime()
                    , sessionSeconds));
            SessionEvent sessionEvent = new SessionEvent();
            sessionEvent
                    .addMetric("sessionDuration", sessionSeconds)
                    .addProperty("sessionStart", Long.toString(sessionStart.getTime()))
                    .addProperty("sessionEnd", Long.toString(now.getTime()));  // Store time so consecutive sessions can be aggregated.
            enqueueEvent(sessionEvent);
        }

        if(activeSession)
            sessionStart = new Date();
        else
            sessionStart = null;
    }

    /**
     * Returns null only if the temp file cannot be created. If a later write fails, the file is
     * returned as it stands. Closing the writer also flushes and closes the stream under it.
     */
    private File writeTempFile(String digest) {
        File file = null;
        try {
            file = File.createTempFile("s3digest-", ".json", context.getCacheDir());
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter writer = new OutputStreamWriter(fileOutputStream);
            writer.append(digest);
            writer.close();
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void putPref(String pref, String val) {
        String prefName = "S3_DIGEST_ANALYTICS^" + namespace;
        SharedPreferences prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString(pref, val);
        prefEdit.commit();
    }

    /**
     * The pattern has minute precision in UTC, so a start time read back from preferences loses
     * its seconds.
     */
    private DateFormat createDateFormat() {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmm'Z'", Locale.US);
        df.setTimeZone(tz);
        return df;
    }

    private UUID getDeviceId() {
        if(deviceId == null) {
            // A fresh random UUID is passed on every call, but it is stored only when no id exists
            // yet.
            String storedDeviceId = loadOrStorePref("DEVICE_ID", UUID.randomUUID().toString());
            deviceId = UUID.fromString(storedDeviceId);
        }
        return deviceId;
    }


    /**
     * On first run this stores the current time as the start. If parsing fails, startTime stays
     * null, and no digest is sent.
     */
    private Date getStartDate() {
        if (startTime == null) {
            DateFormat dt = createDateFormat();
            try {
                startTime = dt.parse(loadOrStorePref("START_DATE", dt.format(new Date())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return startTime;
    }

    /**
     * Created lazily and reused. onConfigure calls this early, so it needs identityPoolId and
     * bucketId set beforehand.
     */
    private TransferUtility getTransferUtility() {
        if (transferUtility == null) {
            Regions region = parseRegion(identityPoolId);
            CognitoCachingCredentialsProvider credentialsProvider =
                    new CognitoCachingCredentialsProvider(this.context, identityPoolId, region);
            transferUtility = new TransferUtility(new AmazonS3Client(credentialsProvider), this.context);
            Log.i("AB-Analytics", String.format("s3-digest: region=%s, bucket-id=%s" +
                            ", identity-pool-id=%s, digest-period=%d",
                    region.toString(), bucketId, identityPoolId, digestPeriodMinutes));
        }
        return transferUtility;
    }

    private ObjectQueue<AnalyticsEvent> getEventQueue() {
        if(eventQueue == null) {
            // The file lives in the app's files directory, named after the namespace, so queued
            // events survive restarts until a digest drains them. Failing to open it is rethrown
            // as a RuntimeException.
            queueFile = new File(context.getFilesDir(), namespace + ".s3evt");
            Log.i("AB-Analytics", String.format("s3-digest: queue file=%s", queueFile.getAbsolutePath()));
            try {
                eventQueue = new FileObjectQueue<AnalyticsEvent>(queueFile, new SerializedConverter<AnalyticsEvent>());
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException("Unable to create file queue.", e);
            }
        }
        return eventQueue;
    }

    /**
     * Sends when the current time is past startTime plus the period. For example, with a 60-minute
     * period and a start at 10:00, the first call after 11:00 sends. The long cast keeps the
     * minutes-to-milliseconds product from overflowing int.
     */
    private void trySend() {
        if(startTime != null) {
            Date now = new Date();
            final int millisPerMin = 60 * 1000;
            Date updateAfter = new Date(startTime.getTime() + ((long)digestPeriodMinutes) * millisPerMin);
            DateFormat df = createDateFormat();
            Log.i("AB-Analytics", String.format("s3-digest: trySend start=%s, update=%s, now=%s, period=%d"
                    , df.format(startTime)
                    , df.format(updateAfter)
                    ,df.format(now)
                    ,digestPeriodMinutes));
            if(now.after(updateAfter)) {  // if the digest period has elapsed
                // Closing the session first puts the time up to now into this digest.
                trackSession(true); // record session data (ends the current session and begins a new one)

                DigestPayload payload = buildDigest();
                String digest = payload.digest.toString();
                Log.i("AB-Analytics", String.format("s3-digest: trySend eventCount=%d, digest=%s", payload.eventCount, digest));
                // The new period starts here, before the file is written, so it restarts even if
                // the write below fails.
                setStartDate(now);  // set new start time, and store in prefs

                final File file = writeTempFile(digest);
                if(file == null)
                    return;

                String uuid = UUID.randomUUID().toString();
                // A random UUID under the "f1/" prefix gives each upload its own object key.
                String key = "f1/" + uuid + ".json";

                try { // send the file
                    // Deletes the temp file once the transfer completes or fails; other states are
                    // only logged.
                    TransferListener xferListener = new TransferListener() {
                        @Override
                        public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                            Log.i("AB-Analytics", String.format("s3-digest: Transfer: id=%d, count=%d, total=%ds", id, bytesCurrent, bytesTotal));}
                        @Override
                        public void onStateChanged(int id, TransferState state) {
                            Log.i("AB-Analytics", String.format("s3-digest: Transfer: id=%d, state=%s", id, state.toString()));
                            if(state == TransferState.COMPLETED || state == TransferState.FAILED)
                                file.delete();}
                        @Override
                        public void onError(int id, Exception ex) {
                            Log.i("AB-Analytics", String.format("s3-digest: Transfer: id=%d, exc=%s", id, ex.toString()));}
                    };
                    // The upload runs asynchronously. Any exception thrown while starting it is
                    // printed, not rethrown.
                    getTransferUtility().upload(bucketId, key, file).setTransferListener(xferListener);
                } catch (Exception e) { e.printStackTrace(); }
                Log.i("AB-Analytics", String.format("s3-digest: bucket=%s, id=%s", bucketId, uuid));
                // The transfer reads the temp file asynchronously, so it is removed once the transfer
                // has ended; exit removes one whose transfer never started.
                file.deleteOnExit();
            }
        }
    }

    /**
     * Pairs the digest JSON with its contributing-event count, which trySend uses for logging.
     */
    private class DigestPayload {
        public DigestPayload(JSONObject aDigest, int aEventCount) {
            digest = aDigest;
            eventCount = aEventCount;
        }

        JSONObject digest;
        int eventCount;
    }

    private DigestPayload buildDigest() {
        DigestBuilder builder = new DigestBuilder();
        ObjectQueue<AnalyticsEvent> queue = getEventQueue();
        AnalyticsEvent event;
        // Peeking, then removing, takes an event off the queue only after the builder has consumed
        // it, and the loop drains the whole queue.
        while((event = queue.peek()) != null) {
            builder.addEvent(event);
            queue.remove();
        }
        JSONObject root = new JSONObject();
        // The header goes in first, then the totals; the two sets use different keys.
        addHeaderFields(root);
        builder.fillJson(root);
        return new DigestPayload(root, builder.getEventCount());
    }

    /**
     * Called when the current session pauses. Converts current session to an event, writes the event to an event queue,
     * and may send a digest to cloud storage.
     */
    @Override
    public void onSessionPause() {
        // Queues the closed session, so the following trySend can include it.
        trackSession(false); // record session but don't start a new session
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: onSessionPause"));
    }

    /**
     * Called when an audio file plays for a length of time.
     * @param event Event that contains values needed to generate report.
     */
    @Override
    public void onAudioDuration(AudioDurationEvent event) {
        enqueueEvent(event);
        // The log runs after trySend; it unboxes playDuration with the (int) cast.
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: audioDuration: damId=%s chap=%s %s duration=%d",
                event.getProperties().get("damId"),
                event.getProperties().get("bookId"),
                event.getProperties().get("chapter"),
                (int) event.getMetrics().get("playDuration")));
    }

    /**
     * Called when an audio file is played.
     * @param event Event that contains values needed to generate report.
     */
    @Override
    public void onAudioPlay(AudioPlayEvent event) {
        enqueueEvent(event);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: audioPlay: damId=%s chap=%s %s",
                event.getProperties().get("damId"), event.getProperties().get("bookId"),
                event.getProperties().get("chapter")));
    }

    /**
     * Called when a screen is presented.
     * @param event Event that contains values needed to generate report.
     */
    @Override
    public void onScreenName(ScreenNameEvent event) {
        // No trySend here, so screen changes alone never trigger an upload.
        enqueueEvent(event);
        Log.i("AB-Analytics", String.format("s3-digest: screenName=%s", event.getScreenName()));
    }

    /**
     * Called when an app is shared.
     * @param event Event that contains values needed to generate report.
     */
    @Override
    public void onShareApp(ShareAppEvent event) {
        enqueueEvent(event);
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: shareApp: type=%s version=%s",
                event.getProperties().get("shareType"), event.getProperties().get("shareAppVersion")));
    }

    /**
     * Called when the analytics tracker should configure itself from the passed in configuration.
     * @param configuration Configuration object containing any needed configuration information.
     */
    @Override
    public void onConfigure(AnalyticsTrackerConfig configuration) {
        // Opens the first session before any other setup.
        sessionStart = new Date(); // begin first session

        namespace = configuration.getId(); // used to name the preferences and the queue file
        identityPoolId = configuration.getParameters().get("identity-pool-id");
        bucketId = configuration.getParameters().get("bucket-id");
        // The digest-period-minutes parameter must be a decimal integer.
        digestPeriodMinutes = Integer.parseInt(configuration.getParameters().get("digest-period-minutes"));

        // Initialize S3 utility
        getTransferUtility();

        // Initialize start time and device ID from prefs.
        getDeviceId();
        // Calling this ensures START_DATE exists, so trySend can run from the first event.
        getStartDate();
    }

    /**
     * Called when the current session resumes.
     */
    @Override
    public void onSessionResume() {
        // Opens a new session; the paused interval is not recorded. A send may follow if the
        // period has elapsed.
        sessionStart = new Date();
        trySend();
        Log.i("AB-Analytics", String.format("s3-digest: resumeSession"));
    }
}
