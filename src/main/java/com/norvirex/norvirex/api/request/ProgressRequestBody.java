/*
 * Streams a file into an OkHttp request in 2048-byte chunks and reports progress to an
 * UploadCallbacks listener through a main-thread Handler. contentLength comes from the file, and
 * contentType comes from the given MIME string. writeTo posts onUploadStart, then a percentage
 * each time its whole-number value changes. This class calls no other callback.
 */
package com.norvirex.norvirex.api.request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** A file sent as a request body, telling its listener (on the main thread) when it starts and how far it got. */
public class ProgressRequestBody extends RequestBody {
    private final File file;
    private final String contentType;
    private final UploadCallbacks listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface UploadCallbacks {
        void onUploadStart();

        void onUploadCancel();

        void onProgressUpdate(int percentage);

        void onUploadFail();

        void onUploadDone();

        void onUploadRetry();
    }

    public ProgressRequestBody(File file, String contentType, UploadCallbacks listener) {
        this.file = file;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Clamped to 1 so an empty file cannot divide by zero. An empty file writes nothing and
        // posts no percentage.
        final long length = Math.max(1, file.length());
        byte[] buffer = new byte[2048];
        long sent = 0;
        int posted = -1;
        // OkHttp can call writeTo more than once for one request. Each call posts onUploadStart
        // again and restarts the count from zero.
        handler.post(listener::onUploadStart);
        try (FileInputStream in = new FileInputStream(file)) {
            for (int read; (read = in.read(buffer)) != -1; ) {
                sink.write(buffer, 0, read);
                sent += read;
                // Multiplying before dividing keeps the whole-number result exact: 3,000 of 12,000
                // bytes gives 300,000 / 12,000 = 25.
                final int percentage = (int) (100 * sent / length);
                // Posting only on change sends at most one update per percent, however many
                // 2048-byte chunks the file has.
                if (percentage != posted) {
                    posted = percentage;
                    handler.post(() -> listener.onProgressUpdate(percentage));
                }
            }
        }
    }
}
