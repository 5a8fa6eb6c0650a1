/*
 * Holds shared string constants: a prefix tag, two keys into AppExtraParamsHelper, and event names
 * for the stages of convert, upload and download tasks. OpenFileProxyActivity stores copied file
 * info under EXTRA_ACTION_VIEW_UPLOAD_FILE. ConvertFileHelper looks up its conversion map under
 * EXTRA_ACTION_CONVERT_FILE.
 */
package com.zalsadex.bimkk.nativehelper.constants;

/**
 * app中通用常量
 */
public class AppCommonConstants {

    public static final String APP_PREFIX_TAG = "bimkk";

    public static final String EXTRA_ACTION_VIEW_UPLOAD_FILE = "extra_action_view_upload_file";
    /**
     * The value under this key is read as a map from a file id string to a ConvertFileInfo.
     */
    public static final String EXTRA_ACTION_CONVERT_FILE = "extra_action_convert_file";

    public static final String CONVERT_EVENT = "CONVERT_EVENT";
    public static final String EVENT_CONVERT_TASK_START = "convertTaskStart";
    public static final String EVENT_CONVERT_TASK_PROGRESS = "convertTaskProgress";
    public static final String EVENT_CONVERT_TASK_FINISH = "convertTaskFinish";
    public static final String EVENT_CONVERT_TASK_FAIL = "convertTaskFail";

    public static final String EVENT_INIT_UPLOAD_TASK = "initUploadTask";
    public static final String EVENT_RELOAD_UPLOAD_TASK = "reloadUploadTask";
    public static final String EVENT_UPLOAD_TASK_VERIFY = "uploadTaskVerify";
    public static final String EVENT_UPLOAD_TASK_START = "uploadTaskStart";
    public static final String EVENT_UPLOAD_TASK_PROGRESS = "uploadTaskProgress";
    public static final String EVENT_UPLOAD_TASK_FINISH = "uploadTaskFinish";
    public static final String EVENT_UPLOAD_TASK_FAIL = "uploadTaskFail";

    public static final String EVENT_DOWNLOAD_TASK_START = "downloadTaskStart";
    public static final String EVENT_DOWNLOAD_TASK_PROGRESS = "downloadTaskProgress";
    public static final String EVENT_DOWNLOAD_TASK_FINISH = "downloadTaskFinish";
    public static final String EVENT_DOWNLOAD_TASK_FAIL = "downloadTaskFail";
}
