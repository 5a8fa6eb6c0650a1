/*
 * Replacement for the Aliyun OSS Android SDK (not served). A multipart upload here PUTs the file
 * in parts to {endpoint}/{bucket}/{key}?partNumber=n with the STS security token, reporting
 * progress after each part, then POSTs the callback body to the callback URL and returns its
 * reply, all through the host's OkHttp. HTTP errors become ServiceException, I/O failures
 * ClientException.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OSSClient {

    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;
    private final OkHttpClient httpClient = new OkHttpClient();

    /**
     * In this stub the context is ignored.
     */
    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider) {
        this.endpoint = endpoint;
        this.credentialProvider = credentialProvider;
    }

    public OSSAsyncTask asyncMultipartUpload(MultipartUploadRequest request,
                                             OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult> completedCallback) {
        Thread thread = new Thread(() -> {
            try {
                String reply = multipartUpload(request);
                completedCallback.onSuccess(request, new CompleteMultipartUploadResult(reply));
            } catch (ServiceException e) {
                completedCallback.onFailure(request, null, e);
            } catch (IOException e) {
                completedCallback.onFailure(request, new ClientException(e), null);
            }
        });
        thread.start();
        return new OSSAsyncTask(thread);
    }

    private String multipartUpload(MultipartUploadRequest request) throws IOException, ServiceException {
        File file = new File(request.getUploadFilePath());
        long totalSize = file.length();
        long uploaded = 0;
        byte[] part = new byte[(int) Math.min(request.getPartSize(), Math.max(totalSize, 1))];
        try (InputStream input = new FileInputStream(file)) {
            for (int partNumber = 1; uploaded < totalSize; partNumber++) {
                int length = input.readNBytes(part, 0, part.length);
                // The OSS Android SDK first initiates a multipart upload, sends each part with its
                // uploadId, and then completes the upload. This stub sends only partNumber and has
                // no initiate or complete step.
                String url = endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey() + "?partNumber=" + partNumber;
                send("PUT", url, "application/octet-stream", part, length);
                uploaded += length;
                if (request.getProgressCallback() != null) {
                    request.getProgressCallback().onProgress(request, uploaded, totalSize);
                }
            }
        }
        Map<String, String> callbackParam = request.getCallbackParam();
        if (callbackParam == null) {
            return null;
        }
        byte[] body = callbackParam.get("callbackBody").getBytes(StandardCharsets.UTF_8);
        return send("POST", callbackParam.get("callbackUrl"), callbackParam.get("callbackBodyType"), body, body.length);
    }

    /**
     * The OSS Android SDK signs every request with the STS access key. This stub sends only the
     * security token header, with no signature.
     */
    private String send(String method, String url, String contentType, byte[] body, int length) throws IOException, ServiceException {
        Request request = new Request.Builder().url(url)
                .header("x-oss-security-token", credentialProvider.getSecurityToken())
                .method(method, RequestBody.create(MediaType.parse(contentType), body, 0, length))
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            String reply = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new ServiceException(response.code(), reply);
            }
            return reply;
        }
    }
}
