/*
 * Copies content URIs into local cache files and uploads them, reporting every step to the
 * registered UploadFileCallback listeners. copyUploadCacheFile works on one background thread and
 * hands the resulting UploadFileInfo list back through MainThreadHolder. uploadFileProxy then
 * takes one of three routes: a direct multipart POST, a verify request followed by that POST, or a
 * create request whose response carries STS credentials for an OSS multipart upload. Every end
 * state deletes the cache file before listeners hear of it, whether success, failure or verify
 * rejection. Listeners are called on whichever thread finishes a step, often an OkHttp callback
 * thread rather than the main thread.
 */
package com.zalsadex.bimkk.nativehelper.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.zalsadex.bimkk.nativehelper.core.ApplicationHolder;
import com.zalsadex.bimkk.nativehelper.enums.ErrorCode;
import com.zalsadex.bimkk.nativehelper.exception.UploadException;
import com.zalsadex.bimkk.nativehelper.model.upload.UploadFileInfo;
import com.zalsadex.bimkk.nativehelper.model.upload.VerifyFileInfo;
import com.zalsadex.bimkk.nativehelper.model.upload.VerifyProjectFileInfo;
import com.zalsadex.bimkk.nativehelper.net.OkHttpManager;
import com.zalsadex.bimkk.nativehelper.net.request.ProgressMultipartRequestBody;
import com.zalsadex.bimkk.nativehelper.utils.AndroidUtils;
import com.zalsadex.bimkk.nativehelper.utils.FileUtils;
import com.zalsadex.bimkk.nativehelper.utils.HttpParamsUtil;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;
import com.zalsadex.bimkk.nativehelper.utils.MainThreadHolder;
import com.zalsadex.bimkk.nativehelper.utils.StorageHelper;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.MediaType;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.RequestBody;
import dc.squareup.okhttp3.Response;
import dc.squareup.okhttp3.ResponseBody;

import io.dcloud.common.util.ReflectUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enum singleton: INSTANCE is the only instance, so the executor and the listener set are shared
 * by every caller in the process.
 */
public enum UploadFileHelper {
    INSTANCE;

    private static final String TAG = "UploadFileHelper_";

    /**
     * A single thread, so copy batches from successive calls run one after another and never
     * overlap.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Every listener receives every event for every file; listeners tell files apart by the
     * UploadFileInfo they are given. Being a set, a listener equal to one already present is kept
     * once. Copy on write, as OkHttp and OSS threads walk it while the main thread adds and removes.
     */
    private final Set<UploadFileCallback> uploadFileCallbackSet = new CopyOnWriteArraySet<>();

    /**
     * Copies each URI into a new cache file on the executor and builds one UploadFileInfo per URI,
     * tagged with sourceType. Null or empty uriList, or a null callback, returns without ever
     * calling the callback. A thrown error fails the whole batch: all files copied so far are
     * deleted and onError is posted. A copy that merely returns false is logged and skipped, so
     * the list passed to onSuccess can be shorter than uriList.
     */
    public void copyUploadCacheFile(String sourceType, List<Uri> uriList, CopyCacheFileCallback callback) {
        if (uriList == null || uriList.isEmpty() || callback == null) {
            return;
        }
        executorService.submit(() -> {
            List<UploadFileInfo> fileInfoList = new ArrayList<>();
            for (int i = 0; i < uriList.size(); i++) {
                Uri uri = uriList.get(i);
                // This timestamp name always names the cache file on disk; the provider's display
                // name, when present, replaces it only in UploadFileInfo.
                String uploadFileName = "cache_" + System.currentTimeMillis() + "_" + i;
                File cacheUploadFile = StorageHelper.createCacheFile(uploadFileName);
                String displayName = AndroidUtils.getFileRealNameFromUri(uri);
                if (!TextUtils.isEmpty(displayName)) {
                    uploadFileName = displayName;
                }
                UploadFileInfo saveFileInfo = new UploadFileInfo(sourceType);
                saveFileInfo.setFileName(uploadFileName);
                LogHelper.print(TAG + "copyFileToOtherFile start copy uploadFile: " + saveFileInfo);
                try {
                    // If the provider's stream is not a FileInputStream this cast throws, and the
                    // catch below turns that into a failure of the whole batch.
                    FileInputStream input = (FileInputStream) ApplicationHolder.getAppContext().getContentResolver().openInputStream(uri);
                    if (FileUtils.copyFileToOtherFile(input, cacheUploadFile)) {
                        // Path and size come from the copied cache file, so they describe exactly
                        // what will be uploaded.
                        saveFileInfo.setFileUri(cacheUploadFile.getAbsolutePath());
                        saveFileInfo.setFileSize(cacheUploadFile.length());
                        fileInfoList.add(saveFileInfo);
                        LogHelper.print(TAG + "copyFileToOtherFile copy success cache file path: " + cacheUploadFile.getAbsolutePath());
                    } else {
                        LogHelper.print(TAG + "copyFileToOtherFile copy error");
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                    LogHelper.print(TAG + "copyFileToOtherFile try catch error");
                    try {
                        // Remove the current file and every file already copied in this batch
                        cacheUploadFile.delete();
                        for (int deleteIndex = 0; deleteIndex < fileInfoList.size(); deleteIndex++) {
                            new File(fileInfoList.get(deleteIndex).getFileUri()).delete();
                        }
                    } catch (Throwable tt) {
                        t.printStackTrace();
                        LogHelper.print(TAG + "copyFileToOtherFile delete all cache file");
                    }
                    // Returning here stops the loop, so URIs after the failing one are never
                    // copied.
                    MainThreadHolder.post(() -> callback.onError(TAG + "copyUploadCacheFile try catch error"));
                    return;
                }
            }
            // Posted to the main thread only after every URI was processed without an exception.
            MainThreadHolder.post(() -> callback.onSuccess(fileInfoList));
            LogHelper.print(TAG + "copyFileToOtherFile copy file list success");
        });
    }

    /**
     * Starts the upload of one cached file and normally returns at once, since each network step
     * is enqueued. A missing token, uploadUrl, info or file path fails immediately with
     * "token-uri-null" on the calling thread; uploadUrl is required even on the create route,
     * which never uses it. Route choice: empty verifyUrl means a direct upload; verifyUrl with
     * empty createUrl means verify, then upload; both non-empty means create, then OSS upload.
     * Example: verifyUrl "" and createUrl "c" still take the direct route.
     */
    public void uploadFileProxy(String xToken, String verifyUrl, String createUrl, String uploadUrl, UploadFileInfo uploadFileInfo) {
        if (TextUtils.isEmpty(xToken) || TextUtils.isEmpty(uploadUrl) || uploadFileInfo == null || TextUtils.isEmpty(uploadFileInfo.getFileUri())) {
            for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
                uploadFileCallback.onUploadFail(uploadFileInfo, "token-uri-null");
            }
            LogHelper.print(TAG + "uploadFile token-uri-null");
            return;
        }
        final String uploadFileName = uploadFileInfo.getFileName();
        final File cacheUploadFile = new File(uploadFileInfo.getFileUri());
        // Measured once here and sent to the verify or create endpoint as the file size.
        final long verifyFileSize = FileUtils.getFileSize(cacheUploadFile);
        if (TextUtils.isEmpty(verifyUrl)) {
            uploadFile(xToken, uploadUrl, uploadFileInfo);
        } else if (TextUtils.isEmpty(createUrl)) {
            LogHelper.print(TAG + "verify uploadFile: " + uploadFileInfo);
            // Called outside the try, so an UploadException from a projectId that fails to parse
            // reaches the caller of uploadFileProxy, not the listeners.
            Request.Builder requestBuilder = verifyFileInfo(xToken, uploadFileName, verifyFileSize, verifyUrl);
            try {
                Call call = OkHttpManager.INSTANCE.getAppHttpClient().newCall(requestBuilder.build());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failure of the verify call: the cache file is deleted and
                        // listeners get onUploadFail with the fixed text "onFailure"; the
                        // IOException is not passed on.
                        handleVerifyFileError(uploadFileInfo, cacheUploadFile, "onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        LogHelper.print(TAG + "verifyFileName: " + uploadFileName + " onResponse");
                        try {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                String responseMsg = responseBody.string();
                                LogHelper.print(TAG + "verifyFileName: " + uploadFileName + " response: " + responseMsg);
                                // Stored first because handleVerifyFileResult reads the response
                                // back from uploadFileInfo instead of taking it as an argument.
                                uploadFileInfo.setVerifyResultMsg(responseMsg);
                                // False means the server rejected the file and listeners were
                                // already told through onUploadVerify, so nothing further happens
                                // for this file.
                                if (handleVerifyFileResult(uploadFileInfo, cacheUploadFile)) {
                                    uploadFile(xToken, uploadUrl, uploadFileInfo);
                                }
                                // uploadFile only enqueues its request, so the body is closed
                                // without waiting for the upload.
                                responseBody.close();
                            } else {
                                handleVerifyFileError(uploadFileInfo, cacheUploadFile, "responseBody is null");
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // A response that is not JSON makes handleVerifyFileResult throw,
                            // which ends here as an ordinary failure.
                            handleVerifyFileError(uploadFileInfo, cacheUploadFile, "onResponse try catch error: " + t.getMessage());
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                handleVerifyFileError(uploadFileInfo, cacheUploadFile, "thread run try catch error: " + t.getMessage());
            }
        } else {
            // Create route: the server registers the file and returns where and how to upload it.
            LogHelper.print(TAG + "create fileInfo: " + uploadFileInfo);
            Request.Builder requestBuilder = createFileInfo(xToken, uploadFileName, verifyFileSize, createUrl);
            try {
                Call call = OkHttpManager.INSTANCE.getAppHttpClient().newCall(requestBuilder.build());
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handleVerifyFileError(uploadFileInfo, cacheUploadFile, "onFailure");
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        LogHelper.print(TAG + "createFileName: " + uploadFileName + " onResponse");
                        try {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                String responseMsg = responseBody.string();
                                LogHelper.print(TAG + "createFileName: " + uploadFileName + " response: " + responseMsg);
                                // Stored in the verify field so handleVerifyFileResult can check
                                // its code; on success the same text is parsed again to reach
                                // data.
                                uploadFileInfo.setVerifyResultMsg(responseMsg);
                                if (handleVerifyFileResult(uploadFileInfo, cacheUploadFile)) {
                                    // The create response must nest a data object holding both a
                                    // file object (url, fileId) and an sts object, which
                                    // ossUploadFile reads.
                                    JSONObject stsJsonObject = JSON.parseObject(uploadFileInfo.getVerifyResultMsg());
                                    JSONObject ossJsonObject = stsJsonObject.getJSONObject("data");
                                    // ossUploadFile blocks until the OSS upload task finishes, so
                                    // this OkHttp callback thread stays busy for the whole upload
                                    // and the body below is closed only afterwards.
                                    ossUploadFile(ossJsonObject, uploadFileInfo);
                                }
                                responseBody.close();
                            } else {
                                handleVerifyFileError(uploadFileInfo, cacheUploadFile, "responseBody is null");
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            handleVerifyFileError(uploadFileInfo, cacheUploadFile, "onResponse try catch error: " + t.getMessage());
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
                handleVerifyFileError(uploadFileInfo, cacheUploadFile, "thread run try catch error: " + t.getMessage());
            }
        }
    }

    /**
     * Direct route: posts the cache file as multipart form field "file", named with the stored
     * file name, with the token in the Authorization header. onUploadStart fires before the
     * request is built, so listeners see a start even if building it then fails.
     */
    private void uploadFile(String xToken, String uploadUrl, UploadFileInfo uploadFileInfo) {
        final String uploadFileName = uploadFileInfo.getFileName();
        final File cacheUploadFile = new File(uploadFileInfo.getFileUri());
        for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
            uploadFileCallback.onUploadStart(uploadFileInfo);
        }
        try {
            LogHelper.print(TAG + "start upload uploadFile: " + uploadFileInfo);
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(uploadUrl);
            requestBuilder.addHeader("Authorization", xToken);
            final long uploadStartTime = System.currentTimeMillis();
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/*"), cacheUploadFile);
            requestBuilder.post(new ProgressMultipartRequestBody.Builder().addFormDataPart("file", uploadFileName, requestBody).addProgressListener((currentProgress, maxProgress) -> {
                // Reported when the percent changes, with the speed in KB/s since the start.
                int progress = (int) (currentProgress * 100 / maxProgress);
                if (progress != uploadFileInfo.getUploadProgress()) {
                    long progressOffset = Math.max(System.currentTimeMillis() - uploadStartTime, 1000);
                    BigDecimal speed = new BigDecimal(currentProgress * 1000).divide(new BigDecimal(progressOffset * 1024), 2, BigDecimal.ROUND_HALF_UP);
                    for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
                        uploadFileCallback.onUploadProgress(uploadFileInfo, progress, speed);
                    }
                }
            }).build());
            Call call = OkHttpManager.INSTANCE.getAppHttpClient().newCall(requestBuilder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A timeout gets a fixed message so listeners can tell it apart from other I/O
                    // failures, whose message carries the exception text.
                    if (e instanceof SocketTimeoutException) {
                        handleUploadFileError(uploadFileInfo, cacheUploadFile, "Network Timeout");
                    } else {
                        handleUploadFileError(uploadFileInfo, cacheUploadFile, "onFailure: " + e.getMessage());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LogHelper.print(TAG + "uploadFileName: " + uploadFileName + " onResponse");
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String responseMsg = responseBody.string();
                            LogHelper.print(TAG + "uploadFileName: " + uploadFileName + " response: " + responseMsg);
                            // Any response with a body counts as a result whatever its HTTP
                            // status; listeners receive the body text unchanged.
                            handleUploadFileResult(uploadFileInfo, cacheUploadFile, responseMsg);
                            responseBody.close();
                        } else {
                            handleUploadFileError(uploadFileInfo, cacheUploadFile, "responseBody is null");
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        handleUploadFileError(uploadFileInfo, cacheUploadFile, "onResponse try catch error: " + t.getMessage());
                    }
                }
            });
        } catch (Throwable t) {
            t.printStackTrace();
            handleUploadFileError(uploadFileInfo, cacheUploadFile, "thread run try catch error: " + t.getMessage());
        }
    }

    /**
     * OSS route: builds a client from the temporary STS credentials in the create response and
     * uploads the cache file in parts, asking OSS to notify fileNotifyUrl with bucket and fileId
     * when done. The reply to that notification becomes the result text for listeners. Missing
     * keys make the reads below throw before the try, so the error propagates to the create
     * callback's catch and is reported as onUploadFail after onUploadStart was already sent.
     */
    private void ossUploadFile(JSONObject ossJsonObject, UploadFileInfo uploadFileInfo) {
        File cacheUploadFile = new File(uploadFileInfo.getFileUri());
        for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
            uploadFileCallback.onUploadStart(uploadFileInfo);
        }
        JSONObject fileJsonObject = ossJsonObject.getJSONObject("file");
        JSONObject stsJsonObject = ossJsonObject.getJSONObject("sts");

        OSSStsTokenCredentialProvider stsCredentialProvider = new OSSStsTokenCredentialProvider(
                stsJsonObject.getString("accessKeyId"),
                stsJsonObject.getString("accessKeySecret"),
                stsJsonObject.getString("securityToken"));
        String endPoint = stsJsonObject.getString("endpoint");
        String bucket = stsJsonObject.getString("bucketName");
        String objectKey = fileJsonObject.getString("url");

        final JSONObject cbJsonObject = new JSONObject();
        cbJsonObject.put("bucket", bucket);
        cbJsonObject.put("fileId", fileJsonObject.getString("fileId"));
        // The same fileId is kept as a long on the info and sent as a string in the notification
        // body.
        uploadFileInfo.setFileId(fileJsonObject.getLong("fileId"));
        try {
            // Seeds the speed calculation: the first progress event is measured from this moment
            // and from zero bytes.
            uploadFileInfo.setUploadStartTime(System.currentTimeMillis());
            uploadFileInfo.setUploadStartSize(0L);
            OSSClient ossClient = new OSSClient(ReflectUtils.getApplicationContext(), endPoint, stsCredentialProvider);
            MultipartUploadRequest ossUploadRequest = new MultipartUploadRequest(bucket, objectKey, uploadFileInfo.getFileUri());
            // Parts of 5 * 1024 * 1024 = 5,242,880 bytes, so a 12 MB file of 12,582,912 bytes goes
            // up in three parts.
            ossUploadRequest.setPartSize(5 * 1024 * 1024L);
            // Each event overwrites the stored time and size, so the speed covers only the
            // interval since the previous event.
            ossUploadRequest.setProgressCallback((request, currentSize, totalSize) -> {
                long progressTime = System.currentTimeMillis();
                long progressStartTime = uploadFileInfo.getUploadStartTime();
                long progressStartSize = uploadFileInfo.getUploadStartSize();
                uploadFileInfo.setUploadStartTime(progressTime);
                uploadFileInfo.setUploadStartSize(currentSize);
                LogHelper.print("[ossUploadProgress] - " + currentSize + " " + totalSize);
                // Percent is truncated toward zero: 2,621,440 of 5,242,880 bytes gives 50.
                int progress = (int) (currentSize * 1.0 / totalSize * 100);
                long progressOffset = progressTime - progressStartTime;
                // Intervals under one second count as one second, which keeps the divisor positive
                // and damps closely spaced events. Example: 1,048,576 bytes in 500 ms are taken
                // over 1000 ms, so speed = 1,048,576 * 1000 / (1000 * 1024) = 1024.00.
                if (progressOffset < 1000) {
                    progressOffset = 1000;
                }
                // Upload speed in KB/s since the previous progress event
                BigDecimal speed = new BigDecimal((currentSize - progressStartSize) * 1000).divide(new BigDecimal(progressOffset * 1024), 2, BigDecimal.ROUND_HALF_UP);
                for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
                    uploadFileCallback.onUploadProgress(uploadFileInfo, progress, speed);
                }
            });
            // Asks OSS to POST callbackBody as JSON, for example {"bucket":"b","fileId":"42"}, to
            // fileNotifyUrl once the parts are joined; the reply to that POST is what onSuccess
            // reads as the server callback body.
            ossUploadRequest.setCallbackParam(new HashMap<String, String>() {
                {
                    put("callbackUrl", stsJsonObject.getString("fileNotifyUrl"));
                    put("callbackHost", "");
                    put("callbackBodyType", "application/json");
                    put("callbackBody", cbJsonObject.toJSONString());
                }
            });

            // waitUntilFinished blocks the current thread until the multipart task ends, success
            // or failure.
            ossClient.asyncMultipartUpload(ossUploadRequest, new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
                @Override
                public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                    OSSLog.logInfo(result.getServerCallbackReturnBody());
                    handleUploadFileResult(uploadFileInfo, cacheUploadFile, result.getServerCallbackReturnBody());
                }

                @Override
                public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                    // Client and service errors both reach listeners as one fixed message; only
                    // the service error's raw message is logged.
                    if (serviceException != null) {
                        OSSLog.logError(serviceException.getRawMessage());
                    }
                    handleUploadFileError(uploadFileInfo, cacheUploadFile, "responseBody is null");
                }
            }).waitUntilFinished();
        } catch (Throwable t) {
            t.printStackTrace();
            handleUploadFileError(uploadFileInfo, cacheUploadFile, "responseBody is null");
        }
    }

    /**
     * Builds the verify POST. When verifyUrl matches the pattern below, the request goes to the
     * part before "?" and the body adds projectId; otherwise the whole URL, including any query
     * without projectId, is used and the body holds only name and size. Example:
     * "p/v?a=1&projectId=12&b=2" gives address "p/v" and projectId 12.
     */
    private Request.Builder verifyFileInfo(String xToken, String fileName, long verifyFileSize, String verifyUrl) {
        Object verifyInfo;
        String domainNameStr = verifyUrl;
        // Splits the URL into the part before the query and the projectId value
        Pattern pattern = Pattern.compile("^(.*?)\\?(.*projectId=(\\d+)).*$");
        Matcher matcher = pattern.matcher(verifyUrl);
        if (matcher.matches()) {
            domainNameStr = matcher.group(1);
            String projectIdStr = matcher.group(3);
            try {
                if (projectIdStr != null) {
                    long projectId = Long.parseLong(projectIdStr);
                    verifyInfo = new VerifyProjectFileInfo(fileName, verifyFileSize, projectId);
                    LogHelper.print(TAG + "uploadFileName: " + fileName + " verifyRequest fileSize: " + verifyFileSize + ", projectId: " + projectId);
                } else {
                    LogHelper.print(TAG + "uploadFileName: " + fileName + " verifyRequest error: projectIdValue is null.");
                    throw new UploadException("projectIdValue is null");
                }
            } catch (NumberFormatException nfe) {
                // A digit run too long for a long, such as twenty nines, fails parsing and becomes
                // UploadException; with no throws clause it is unchecked and reaches the caller of
                // uploadFileProxy.
                LogHelper.print(TAG + "uploadFileName: " + fileName + " verifyRequest error: " + nfe.getMessage());
                throw new UploadException(nfe.getMessage());
            }
        } else {
            verifyInfo = new VerifyFileInfo(fileName, verifyFileSize);
            LogHelper.print(TAG + "uploadFileName: " + fileName + " verifyRequest fileSize: " + verifyFileSize);
        }
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(domainNameStr);
        requestBuilder.addHeader("Authorization", xToken);
        requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(verifyInfo)));
        return requestBuilder;
    }

    /**
     * Builds the create POST: the query parameters of createUrl become JSON fields next to
     * fileName and fileSize, sent to the address HttpParamsUtil.getUrlPath returns. A query key
     * named fileName or fileSize is overwritten by the values put here.
     */
    private Request.Builder createFileInfo(String xToken, String fileName, long verifyFileSize, String createUrl) {
        String domainNameStr = HttpParamsUtil.getUrlPath(createUrl);
        JSONObject jsonObject = HttpParamsUtil.getUrlParams(createUrl);
        jsonObject.put("fileName", fileName);
        jsonObject.put("fileSize", verifyFileSize);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(domainNameStr);
        requestBuilder.addHeader("Authorization", xToken);
        requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSON.toJSONString(jsonObject)));
        return requestBuilder;
    }

    /**
     * Success end step shared by both upload routes: deletes the cache file, ignoring any error,
     * then hands the raw result text to every listener.
     */
    private void handleUploadFileResult(UploadFileInfo uploadFileInfo, File cacheUploadFile, String uploadResultMsg) {
        try {
            if (cacheUploadFile != null) {
                cacheUploadFile.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
            uploadFileCallback.onUploadResult(uploadFileInfo, uploadResultMsg);
        }
        LogHelper.print(TAG + "uploadFileName: " + uploadFileInfo.getFileName() + " handleUploadFileSuccess uploadResultMsg: " + uploadResultMsg);
    }

    /**
     * Failure end step for both upload routes, with the same cleanup as the success step, then
     * onUploadFail with the message.
     */
    private void handleUploadFileError(UploadFileInfo uploadFileInfo, File cacheUploadFile, String errorMsg) {
        try {
            if (cacheUploadFile != null) {
                cacheUploadFile.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
            uploadFileCallback.onUploadFail(uploadFileInfo, errorMsg);
        }
        LogHelper.print(TAG + "uploadFileName: " + uploadFileInfo.getFileName() + " handleUploadFileError error: " + errorMsg);
    }

    /**
     * Returns true when the stored response's code equals the code of ErrorCode.SUCCESS, letting
     * the caller continue. Otherwise it deletes the cache file, sets resultCode, overwrites
     * verifyResultMsg with the server's msg and fires onUploadVerify rather than onUploadFail, so
     * listeners can tell a rejection from a transport error.
     */
    private boolean handleVerifyFileResult(UploadFileInfo uploadFileInfo, File cacheUploadFile) {
        String verifyResultMsg = uploadFileInfo.getVerifyResultMsg();
        JSONObject verifyJsonObject = JSONObject.parseObject(verifyResultMsg);
        LogHelper.print(TAG + "verifyFileName: " + uploadFileInfo.getFileName() + " handleVerifyFileSuccess verifyResultMsg: " + verifyResultMsg);
        // Objects.equals compares boxed values by value, so equal codes match even outside the
        // small Integer cache that == would rely on.
        if (!Objects.equals(verifyJsonObject.getInteger("code"), ErrorCode.SUCCESS.getCode())) {
            try {
                if (cacheUploadFile != null) {
                    cacheUploadFile.delete();
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            uploadFileInfo.setResultCode(verifyJsonObject.getInteger("code"));
            uploadFileInfo.setVerifyResultMsg(verifyJsonObject.getString("msg"));
            for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
                uploadFileCallback.onUploadVerify(uploadFileInfo);
            }
            return false;
        }
        return true;
    }

    /**
     * Failure before any upload began, from either the verify or the create request, including
     * transport errors and unreadable responses; listeners get the same onUploadFail event an
     * upload failure produces.
     */
    private void handleVerifyFileError(UploadFileInfo uploadFileInfo, File cacheUploadFile, String errorMsg) {
        try {
            if (cacheUploadFile != null) {
                cacheUploadFile.delete();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        for (UploadFileCallback uploadFileCallback : uploadFileCallbackSet) {
            uploadFileCallback.onUploadFail(uploadFileInfo, errorMsg);
        }
        LogHelper.print(TAG + "verifyFileName: " + uploadFileInfo.getFileName() + " handleVerifyFileError error: " + errorMsg);
    }

    /**
     * Null is ignored. A listener stays registered until removed, and the enum instance lives as
     * long as the process, so a listener never removed stays reachable.
     */
    public void addUploadFileCallback(UploadFileCallback uploadFileCallback) {
        if (uploadFileCallback != null) {
            uploadFileCallbackSet.add(uploadFileCallback);
        }
    }

    /**
     * Removing null or a listener that was never added changes nothing.
     */
    public void removeUploadFileCallback(UploadFileCallback uploadFileCallback) {
        uploadFileCallbackSet.remove(uploadFileCallback);
    }
}
