/*
 * Lets an upload report progress: the Builder collects form-data parts and an optional listener,
 * and writeTo streams the wrapped MultipartBody through a counting sink that passes the running
 * byte count and the total to the listener. contentType and contentLength delegate to the wrapped
 * body, so the boundary and length sent match the bytes written. The listener runs on whatever
 * thread writes the request.
 */
package com.zalsadex.bimkk.nativehelper.net.request;

import dc.squareup.okhttp3.MediaType;
import dc.squareup.okhttp3.MultipartBody;
import dc.squareup.okhttp3.RequestBody;
import dc.squareup.okio.Buffer;
import dc.squareup.okio.BufferedSink;
import dc.squareup.okio.ForwardingSink;
import dc.squareup.okio.Okio;

import java.io.IOException;

/**
 * A multipart form body that reports the bytes written so far, and the whole length, as it is
 * written to the connection.
 */
public class ProgressMultipartRequestBody extends RequestBody {

    public interface ProgressListener {
        void onProgress(long currentProgress, long maxProgress);
    }

    private final MultipartBody multipartBody;

    private final ProgressListener progressListener;

    private ProgressMultipartRequestBody(MultipartBody multipartBody, ProgressListener progressListener) {
        this.multipartBody = multipartBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return multipartBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return multipartBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Read once per write; OkHttp's MultipartBody gives -1 when a part's length is unknown,
        // and the listener then gets -1 as its maximum.
        final long maxProgress = contentLength();
        BufferedSink progressSink = Okio.buffer(new ForwardingSink(sink) {
            private long currentProgress;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                // Counted only after the forward succeeds, so a failed write is not reported.
                currentProgress += byteCount;
                if (progressListener != null) {
                    progressListener.onProgress(currentProgress, maxProgress);
                }
            }
        });
        multipartBody.writeTo(progressSink);
        // The Okio.buffer wrapper holds the tail of the body; without this flush those bytes would
        // neither reach sink nor be counted.
        progressSink.flush();
    }

    public static class Builder {

        private final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        private ProgressListener progressListener;

        public Builder addFormDataPart(String name, String fileName, RequestBody body) {
            multipartBuilder.addFormDataPart(name, fileName, body);
            return this;
        }

        public Builder addProgressListener(ProgressListener progressListener) {
            this.progressListener = progressListener;
            return this;
        }

        public ProgressMultipartRequestBody build() {
            return new ProgressMultipartRequestBody(multipartBuilder.build(), progressListener);
        }
    }
}
