/*
 * Turns an incoming file request into a list of URIs, hands the list to UploadFileHelper to copy
 * into cache, and then shows the app with the result. A request can be a viewed file, a share, or
 * a file or gallery pick asked for through extras. On a successful copy the copied file info is
 * stored in AppExtraParamsHelper, the app's entry activity is restarted or brought forward, and
 * this activity finishes. On a copy failure it may ask once for read-storage permission and retry.
 * openFileUriList and extraTag carry the current request across the picker and permission round
 * trips.
 */
package com.zalsadex.bimkk.nativehelper;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.zalsadex.bimkk.nativehelper.constants.AppCommonConstants;
import com.zalsadex.bimkk.nativehelper.core.AppExtraParamsHelper;
import com.zalsadex.bimkk.nativehelper.core.AppManager;
import com.zalsadex.bimkk.nativehelper.model.upload.UploadFileInfo;
import com.zalsadex.bimkk.nativehelper.ui.ImmerseActivity;
import com.zalsadex.bimkk.nativehelper.upload.CopyCacheFileCallback;
import com.zalsadex.bimkk.nativehelper.upload.UploadFileHelper;
import com.zalsadex.bimkk.nativehelper.utils.AndroidUtils;
import com.zalsadex.bimkk.nativehelper.utils.AppToast;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;

import io.dcloud.PandoraEntryActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 接收内外文件
 */
public class OpenFileProxyActivity extends ImmerseActivity {

    private static final String TAG = "OpenFileProxyActivity_";

    /**
     * Caller-supplied tag passed on to the cache copy; it replaces extraTag only when the extra is
     * present.
     */
    public static final String EXTRA_INTENT_TAG = "extra_intent_tag";
    /**
     * Selects the pick mode, PICK_TYPE_FILE or PICK_TYPE_GALLERY; any other value, including the
     * default 0, ends in finish().
     */
    public static final String EXTRA_INTENT_PICK_FILE_TYPE = "extra_intent_pick_file_type";
    public static final String EXTRA_INTENT_PICK_ALLOW_MULTI = "extra_intent_pick_allow_multi";

    /**
     * These pick types are also the request codes for startActivityForResult, which is how
     * onActivityResult routes results.
     */
    public static final int PICK_TYPE_FILE = 1;
    public static final int PICK_TYPE_GALLERY = 2;

    /**
     * URIs for the current request; every flow clears the list before filling it, so a new request
     * replaces the old one rather than adding to it.
     */
    private final List<Uri> openFileUriList = new ArrayList<>();

    private static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final int REQUEST_PERMISSION_CODE = 90;

    /**
     * Cleared after the first copy failure on API 23+, so the permission prompt appears at most
     * once per activity instance and later failures go straight to the error toast.
     */
    private boolean shouldRequestPermission = true;

    private String extraTag = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_file_proxy);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it rather than the one the
        // activity was created with.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Branches are tried in order: VIEW with data, then SEND or SEND_MULTIPLE, then the pick
     * extras. The first branch that starts work returns, and every path that starts nothing
     * reaches finish().
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(Intent.ACTION_VIEW, action)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    openFileUriList.clear();
                    openFileUriList.add(uri);
                    extraTag = "openFile";
                    handleViewFileUriList();
                    return;
                }
            }
            if (TextUtils.equals(Intent.ACTION_SEND, action) || TextUtils.equals(Intent.ACTION_SEND_MULTIPLE, action)) {
                List<Uri> tmpUriList = new ArrayList<>();
                // Shared items are read here only from ClipData.
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    int count = clipData.getItemCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i ++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            Uri uri = item.getUri();
                            if (uri != null) {
                                LogHelper.print(TAG + "action share uri: " + uri);
                                String scheme = uri.getScheme();
                                // Only file and content URIs are kept; for example, a share of one
                                // content URI and one http URI yields a list holding just the
                                // content URI.
                                if (TextUtils.equals(scheme, "file") || TextUtils.equals(scheme, "content")) {
                                    tmpUriList.add(uri);
                                }
                            }
                        }
                    }
                }
                if (!tmpUriList.isEmpty()) {
                    openFileUriList.clear();
                    openFileUriList.addAll(tmpUriList);
                    extraTag = "shareFile";
                    handleViewFileUriList();
                    return;
                }
                // After this toast, control falls through to the pick-extra checks; with no
                // pick-type extra it then reaches finish().
                AppToast.toastMsg("暂不支持该操作");
            }

            int pickType = intent.getIntExtra(EXTRA_INTENT_PICK_FILE_TYPE, 0);
            boolean isAllowMulti = intent.getBooleanExtra(EXTRA_INTENT_PICK_ALLOW_MULTI, false);

            // When the extra is absent, extraTag keeps the value from an earlier request or its
            // initial empty string.
            if (intent.hasExtra(EXTRA_INTENT_TAG)) {
                extraTag = intent.getStringExtra(EXTRA_INTENT_TAG);
            }
            if (pickType == PICK_TYPE_FILE) {
                startPickFile(isAllowMulti);
                return;
            }

            if (pickType == PICK_TYPE_GALLERY) {
                startPickFromGallery();
                return;
            }
        }
        finish();
    }

    /**
     * Copies every URI in openFileUriList into the upload cache under extraTag; the callback then
     * either launches the app or takes the permission path.
     */
    private void handleViewFileUriList() {
        UploadFileHelper.INSTANCE.copyUploadCacheFile(extraTag, openFileUriList, new CopyCacheFileCallback() {
            @Override
            public void onSuccess(List<UploadFileInfo> uploadFileInfoList) {
                // Stored under EXTRA_ACTION_VIEW_UPLOAD_FILE before any activity is started.
                AppExtraParamsHelper.INSTANCE.putAppExtraParams(AppCommonConstants.EXTRA_ACTION_VIEW_UPLOAD_FILE, uploadFileInfoList);
                int appActivityCount = AppManager.INSTANCE.getAppActivityCount();
                LogHelper.print(TAG + "appActivityCount: " + appActivityCount);
                if (appActivityCount <= 1) {
                    // 用户没有打开过app，直接拉起APP
                    LogHelper.print(TAG + "need launch app");
                    AndroidUtils.restartApp();
                } else {
                    // With other activities alive, CLEAR_TOP returns to the existing
                    // PandoraEntryActivity in the task and closes the activities stacked above it.
                    Intent intent = new Intent(OpenFileProxyActivity.this, PandoraEntryActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    LogHelper.print(TAG + "app has launched");
                }
                finish();
            }

            @Override
            public void onError(String errMsg) {
                // The permission path runs only on API 23+ and only for the first failure; below
                // 23, or on a later failure, errMsg is shown and the activity finishes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldRequestPermission) {
                    int hasReadStoragePermission = ContextCompat.checkSelfPermission(OpenFileProxyActivity.this, READ_STORAGE_PERMISSION);
                    if (hasReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        // The activity stays open here; onRequestPermissionsResult either retries
                        // the copy or finishes.
                        requestPermissions(new String[]{READ_STORAGE_PERMISSION}, REQUEST_PERMISSION_CODE);
                    } else {
                        // Permission is already granted, so the failure has another cause and
                        // errMsg is shown.
                        AppToast.toastMsg("获取文件失败：" + errMsg);
                        finish();
                    }
                    shouldRequestPermission = false;
                } else {
                    AppToast.toastMsg("获取文件失败：" + errMsg);
                    finish();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (REQUEST_PERMISSION_CODE == requestCode) {
            // An empty grantResults array means the request was interrupted: nothing is retried
            // and the activity finishes.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The retry reuses the same openFileUriList and extraTag; since
                    // shouldRequestPermission is now false, a second failure ends with the error
                    // toast.
                    handleViewFileUriList();
                } else {
                    AppToast.toastMsg("获取文件失败：没有权限");
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    private void startPickFile(boolean allowMulti) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMulti);
            startActivityForResult(intent, PICK_TYPE_FILE);
        } catch (Throwable e) {
            AppToast.toastMsg("选择文件失败");
            finish();
            LogHelper.print(TAG + "startPickFile error");
        }
    }

    private void startPickFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            // Picks a single image from external media storage; the result is read from getData,
            // not ClipData.
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, PICK_TYPE_GALLERY);
        } catch (Throwable e) {
            AppToast.toastMsg("打开相册失败");
            finish();
            LogHelper.print(TAG + "startPickFromGallery error");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, including a cancel, finishes the activity; an OK result with an
        // unknown request code does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == PICK_TYPE_FILE) {
                handlePickFileResult(data);
                return;
            }
            if (requestCode == PICK_TYPE_GALLERY) {
                handlePickMediaFileResult(data);
                return;
            }
        } else {
            LogHelper.print(TAG + "cancel pick file");
            finish();
        }
    }

    /**
     * The ClipData items are taken when there are any; only without them does the getData URI
     * stand alone. For example, a result with three clip items and a data URI yields the three.
     */
    private void handlePickFileResult(Intent intent) {
        Uri[] selectedFileUri = null;
        if (intent != null) {
            String dataStr = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                int count = clipData.getItemCount();
                if (count > 0) {
                    selectedFileUri = new Uri[count];
                    for (int i = 0; i < count; i++) {
                        selectedFileUri[i] = clipData.getItemAt(i).getUri();
                    }
                }
            }
            if (selectedFileUri == null && dataStr != null) {
                selectedFileUri = new Uri[]{intent.getData()};
            }
        }
        if (selectedFileUri != null) {
            LogHelper.print(TAG + "handlePickFileResult: " + Arrays.toString(selectedFileUri));
            openFileUriList.clear();
            openFileUriList.addAll(Arrays.asList(selectedFileUri));
            handleViewFileUriList();
        } else {
            LogHelper.print(TAG + "handlePickFileResult null");
            finish();
        }
    }

    /**
     * A null intent or a missing data URI finishes the activity without copying.
     */
    private void handlePickMediaFileResult(Intent data) {
        Uri selectedFileUri = null;
        if (data != null) {
            selectedFileUri = data.getData();
        }
        if (selectedFileUri != null) {
            LogHelper.print(TAG + "handlePickMediaFileResult: " + selectedFileUri);
            openFileUriList.clear();
            openFileUriList.add(selectedFileUri);
            handleViewFileUriList();
        } else {
            LogHelper.print(TAG + "handlePickMediaFileResult null");
            finish();
        }
    }
}
