/*
 * Test helper that deserializes every entry of a Tape QueueFile with SerializedConverter, the
 * format the tracker writes, and closes the file with the entries still in place.
 */
package org.renvaren.app.android.common.analytics.digest;

import com.squareup.tape.QueueFile;
import com.squareup.tape.SerializedConverter;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.analytics.AnalyticsEvent;

/** Reads a tracker's queue file without taking anything from it. */
public class QueuedEvents {
    public static List<AnalyticsEvent> read(File queueFile) throws IOException {
        SerializedConverter<AnalyticsEvent> converter = new SerializedConverter<AnalyticsEvent>();
        List<AnalyticsEvent> events = new ArrayList<AnalyticsEvent>();
        QueueFile queue = new QueueFile(queueFile);
        queue.forEach((in, length) -> {
            byte[] data = new byte[length];
            // readFully is needed because a single read may return fewer than length bytes.
            new DataInputStream(in).readFully(data);
            events.add(converter.from(data));
        });
        queue.close();
        return events;
    }
}
