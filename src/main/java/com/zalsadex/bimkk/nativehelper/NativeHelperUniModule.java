/*
 * Bridges a uni-app JavaScript page to native file upload, download, conversion, local key-value
 * storage, cache clean-up and a websocket connection. JS calls validate their options, toast and
 * return on bad input, and then hand work to shared helper singletons. This module registers
 * itself as the upload, download and convert listener and sends each progress event back to JS.
 * Most events go both to a keep-alive callback keyed by the task's tag and to a global event.
 * Pending upload lists and the convert-task map are exchanged through AppExtraParamsHelper. A
 * download that needs storage permission is parked in two fields until the permission result
 * arrives.
 */
package com.zalsadex.bimkk.nativehelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalsadex.bimkk.nativehelper.constants.AppCommonConstants;
import com.zalsadex.bimkk.nativehelper.convert.ConvertFileCallback;
import com.zalsadex.bimkk.nativehelper.convert.ConvertFileHelper;
import com.zalsadex.bimkk.nativehelper.core.AppExtraParamsHelper;
import com.zalsadex.bimkk.nativehelper.core.BaseUniModule;
import com.zalsadex.bimkk.nativehelper.download.DownloadFileCallback;
import com.zalsadex.bimkk.nativehelper.download.DownloadFileHelper;
import com.zalsadex.bimkk.nativehelper.download.DownloadHistoryHelper;
import com.zalsadex.bimkk.nativehelper.model.convert.ConvertFileInfo;
import com.zalsadex.bimkk.nativehelper.model.download.DownloadFileInfo;
import com.zalsadex.bimkk.nativehelper.model.operate.OperateResult;
import com.zalsadex.bimkk.nativehelper.model.upload.UploadFileInfo;
import com.zalsadex.bimkk.nativehelper.model.user.UserInfo;
import com.zalsadex.bimkk.nativehelper.net.WebSocketHelper;
import com.zalsadex.bimkk.nativehelper.upload.UploadFileCallback;
import com.zalsadex.bimkk.nativehelper.upload.UploadFileHelper;
import com.zalsadex.bimkk.nativehelper.utils.AppToast;
import com.zalsadex.bimkk.nativehelper.utils.FileUtils;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;
import com.zalsadex.bimkk.nativehelper.utils.StorageHelper;
import com.tencent.mmkv.MMKV;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeHelperUniModule extends BaseUniModule implements UploadFileCallback, DownloadFileCallback, ConvertFileCallback {
	private static final String TAG = "NativeHelperUniModule_";

	/**
	 * Request code that onRequestPermissionsResult matches to pick out the storage request made by
	 * downloadFile.
	 */
	private static final int REQUEST_WRITE_PERMISSION_CODE = 90;
	private static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * Holds the user id and token of a download that is waiting for storage permission; set
	 * together with tempDownloadFileInfo and cleared once that download starts.
	 */
	private UserInfo tempUserInfo;
	private DownloadFileInfo tempDownloadFileInfo;

	/**
	 * 获取缓存大小
	 *
	 * @param callback
	 */
	@UniJSMethod(uiThread = false)
	public void getLocalCacheSize(UniJSCallback callback) {
		// Always gets a value: the formatted size of the external cache directory, or "0B" if
		// reading the path or the size throws.
		String displaySize;
		try {
			String cacheDirPath = StorageHelper.getExternalCacheDirPath();
			File cacheFile = new File(cacheDirPath);
			long byteSize = FileUtils.getDirFileSize(cacheFile);
			displaySize = FileUtils.formatFileSize(byteSize);
		} catch (Throwable t) {
			t.printStackTrace();
			displaySize = "0B";
		}
		LogHelper.print(TAG + "localCacheSize: " + displaySize);
		callback.invoke(displaySize);
	}

	/**
	 * 清理缓存
	 *
	 * @param callback
	 */
	@UniJSMethod(uiThread = false)
	public void clearLocalCache(UniJSCallback callback) {
		try {
			String cacheDirPath = StorageHelper.getExternalCacheDirPath();
			FileUtils.deleteDirectory(cacheDirPath);
			LogHelper.print(TAG + "clear cache success");
		} catch (Throwable t) {
			t.printStackTrace();
		}
		// Reports the size after deletion through the same callback, so JS gets a fresh figure
		// even when the deletion threw.
		getLocalCacheSize(callback);
	}

	/**
	 * 输出日志
	 *
	 * @param msg controller层发送的日志
	 */
	@UniJSMethod(uiThread = false)
	public void log(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			LogHelper.print(msg);
		}
	}

	/**
	 * 数据本地存储
	 *
	 * @param key
	 * @param value
	 */
	@UniJSMethod(uiThread = true)
	public void putLocalData(String key, String value) {
		// Empty keys and empty values are both rejected, so an empty string can never be stored
		// here, and the value is left unchanged.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		MMKV cacheKV = MMKV.defaultMMKV();
		cacheKV.putString(key, value);
	}

	/**
	 * 获取本地存储
	 *
	 * @param key
	 * @param callback
	 */
	@UniJSMethod(uiThread = true)
	public void getLocalData(String key, UniJSCallback callback) {
		if (TextUtils.isEmpty(key)) {
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		MMKV cacheKV = MMKV.defaultMMKV();
		// A key that was never stored comes back as "". An empty key returns early without
		// invoking the callback at all.
		String value = cacheKV.decodeString(key, "");
		callback.invoke(value);
	}

	/**
	 * 开始上传
	 *
	 * @param options 上传参数，包括：用户token和上传地址
	 */
	@UniJSMethod(uiThread = true)
	public void initUploadTask(JSONObject options) {
		LogHelper.print(TAG + "initUploadTask--" + options);
		// Only token and uploadUrl are required; verifyUrl and createUrl are passed on to the
		// upload helper even when absent.
		String userToken = options.getString("token");
		String originUrl = options.getString("uploadUrl");
		String originVerifyUrl = options.getString("verifyUrl");
		String originCreateUrl = options.getString("createUrl");
		if (TextUtils.isEmpty(userToken) || TextUtils.isEmpty(originUrl)
		) {
			AppToast.toastMsg("参数有误，请检查！");
			return;
		}

		// The files to upload are not passed in the options; they are read from a list stored
		// earlier under the upload extra-params key.
		Object fileList = AppExtraParamsHelper.INSTANCE.getAppExtraParams(AppCommonConstants.EXTRA_ACTION_VIEW_UPLOAD_FILE);
		if (fileList instanceof List) {
			// This module registers as upload listener only when a pending list exists, so the
			// upload callbacks below reach JS only for uploads started here.
			UploadFileHelper.INSTANCE.addUploadFileCallback(this);
			List<Object> array = (List<Object>) fileList;
			for (int i = 0; i < array.size(); i++) {
				Object item = array.get(i);
				// Items that are not UploadFileInfo are skipped. Each valid one is started, then
				// reported with the init event to its tag callback, if it has a tag, and to the
				// global event.
				if (item instanceof UploadFileInfo) {
					UploadFileInfo uploadFileInfo = (UploadFileInfo) item;
					uploadFileInfo.setEvent(AppCommonConstants.EVENT_INIT_UPLOAD_TASK);
					UploadFileHelper.INSTANCE.uploadFileProxy(userToken, originVerifyUrl, originCreateUrl, originUrl, uploadFileInfo);
					//update to controller
					String uploadTag = uploadFileInfo.getUploadTag();
					if (!TextUtils.isEmpty(uploadTag)) {
						invokeKeepAliveJSCallback(uploadTag, uploadFileInfo);
					}
					mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_INIT_UPLOAD_TASK, uploadFileInfo.toMap());
				}
			}
			if (!TextUtils.isEmpty(userToken) && !TextUtils.isEmpty(originUrl)) {
				// Clearing the stored list keeps a later call, or onActivityResume, from seeing
				// the same files again.
				AppExtraParamsHelper.INSTANCE.putAppExtraParams(AppCommonConstants.EXTRA_ACTION_VIEW_UPLOAD_FILE, null);
			}
		} else {
			// With no pending list, JS still gets the init event, but with null data, so it can
			// tell that nothing was queued.
			mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_INIT_UPLOAD_TASK, null);
		}
	}

	/**
	 * 选择文件
	 *
	 * @param options
	 */
	@UniJSMethod(uiThread = true)
	public void pickFile(JSONObject options) {
		LogHelper.print(TAG + "pickFile--" + options);
		String uploadTag = options.getString("uploadTag");
		// getIntValue and getBooleanValue yield 0 and false when the keys are missing, so the
		// defaults are pick type 0 and single selection.
		int fileType = options.getIntValue("pickType");
		boolean allowMulti = options.getBooleanValue("allowMulti");
		if (TextUtils.isEmpty(uploadTag)) {
			AppToast.toastMsg("参数有误，请检查！");
			return;
		}
		Context context = mUniSDKInstance.getContext();
		// The picker activity is started only from an Activity context; otherwise the call does
		// nothing and nothing is reported to JS.
		if (context instanceof Activity) {
			Intent intent = new Intent(context, OpenFileProxyActivity.class);
			intent.putExtra(OpenFileProxyActivity.EXTRA_INTENT_PICK_FILE_TYPE, fileType);
			intent.putExtra(OpenFileProxyActivity.EXTRA_INTENT_PICK_ALLOW_MULTI, allowMulti);
			intent.putExtra(OpenFileProxyActivity.EXTRA_INTENT_TAG, uploadTag);
			context.startActivity(intent);
			LogHelper.print(TAG + "pickFile--start OpenFileProxyActivity");
		}
	}

	/**
	 * 开始下载
	 *
	 * @param options
	 */
	@UniJSMethod(uiThread = true)
	public void downloadFile(JSONObject options) {
		LogHelper.print(TAG + "downloadFile--" + options);
		// Any download still parked from an earlier permission request is dropped, so only the
		// latest request can resume after permission is granted.
		tempUserInfo = null;
		tempDownloadFileInfo = null;
		String userId = options.getString("userId");
		String userToken = options.getString("token");
		String fileId = options.getString("fileId");
		String fileName = options.getString("fileName");
		String url = options.getString("url");
		String downloadTag = options.getString("downloadTag");
		String fileSizeStr = options.getString("fileSize");
		String createTime = options.getString("createTime");
		// userId, downloadTag, fileSize and createTime may be missing. With an empty downloadTag,
		// the download callbacks fire only the global events.
		if (TextUtils.isEmpty(userToken) ||
				TextUtils.isEmpty(fileId) ||
				TextUtils.isEmpty(fileName) ||
				TextUtils.isEmpty(url)) {
			LogHelper.print(TAG + "downloadFile-some field is null" + options);
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		DownloadFileInfo downloadFileInfo = new DownloadFileInfo(downloadTag);
		downloadFileInfo.setFileId(fileId);
		downloadFileInfo.setFileName(fileName);
		downloadFileInfo.setUrl(url);
		downloadFileInfo.setFileSize(fileSizeStr);
		downloadFileInfo.setCreateTime(createTime);

		Context context = mUniSDKInstance.getContext();
		if (context instanceof Activity) {
			Activity activity = (Activity) context;
			// Runtime permission checks apply only on API 23 and up; on older versions the
			// download starts at once.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
					ContextCompat.checkSelfPermission(activity, WRITE_STORAGE_PERMISSION) != PackageManager.PERMISSION_GRANTED) {
				//如果没有权限，请求下权限，等待权限允许后再开始下载
				activity.requestPermissions(new String[]{WRITE_STORAGE_PERMISSION}, REQUEST_WRITE_PERMISSION_CODE);
				// The download is parked here and started later by onRequestPermissionsResult with
				// these exact values.
				tempUserInfo = new UserInfo();
				tempUserInfo.setUserId(userId);
				tempUserInfo.setToken(userToken);
				tempDownloadFileInfo = downloadFileInfo;
				return;
			}
			// Registering before starting ensures the listener is in place for the helper's first
			// callback.
			DownloadFileHelper.INSTANCE.addDownloadFileCallback(this);
			DownloadFileHelper.INSTANCE.downloadFile(userId, userToken, downloadFileInfo);
		}
	}

	/**
	 * 打开下载的目录
	 *
	 * @param callback
	 */
	@UniJSMethod(uiThread = true)
	public void openDownloadDir(UniJSCallback callback) {
		LogHelper.print(TAG + "openDownloadDir");
		try {
			Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary:Download%2fbimkk");
			// Opens the system document picker on the download folder rather than a file manager;
			// the chosen file is not returned to JS.
			Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("*/*");
			//安卓8.0以下不支持指定初始目录
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
			}
			// NEW_TASK lets the picker start from a context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mUniSDKInstance.getContext().startActivity(intent);
			// Success means only that the picker was launched; if no app can handle the intent,
			// startActivity throws and the fail result is sent instead.
			callback.invoke(JSON.toJSONString(OperateResult.newSuccessResult("打开成功")));
		} catch (Throwable t) {
			t.printStackTrace();
			callback.invoke(JSON.toJSONString(OperateResult.newFailResult("打开失败")));
		}
	}

	/**
	 * 获取下载历史
	 *
	 * @param options
	 * @param callback
	 */
	@UniJSMethod(uiThread = true)
	public void getDownloadHistory(JSONObject options, UniJSCallback callback) {
		LogHelper.print(TAG + "getDownloadHistory");
		String userId = options.getString("userId");
		if (TextUtils.isEmpty(userId)) {
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		// The history string from the helper is passed to JS unchanged.
		String downloadHistory = DownloadHistoryHelper.getDownloadHistory(userId);
		LogHelper.print(TAG + "downloadHistory: " + downloadHistory);
		callback.invoke(downloadHistory);
	}

	/**
	 * 删除下载历史
	 *
	 * @param options
	 * @param callback
	 */
	@UniJSMethod(uiThread = true)
	public void deleteDownloadHistory(JSONObject options, UniJSCallback callback) {
		LogHelper.print(TAG + "deleteDownloadHistory--" + options);
		String userId = options.getString("userId");
		String downloadId = options.getString("downloadId");
		// Defaults to false when absent, so only the history entry is removed unless JS asks for
		// the file too.
		boolean deleteFile = options.getBooleanValue("deleteFile");
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(downloadId)) {
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		// The helper builds the result string, and JS receives it as is.
		String result = DownloadHistoryHelper.deleteDownloadHistory(userId, downloadId, deleteFile);
		callback.invoke(result);
	}

	/**
	 * 重命名下载历史
	 *
	 * @param options
	 * @param callback
	 */
	@UniJSMethod(uiThread = true)
	public void renameDownloadHistory(JSONObject options, UniJSCallback callback) {
		LogHelper.print(TAG + "renameDownloadHistory--" + options);
		String userId = options.getString("userId");
		String downloadId = options.getString("downloadId");
		String fileName = options.getString("fileName");
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(downloadId) || TextUtils.isEmpty(fileName)) {
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		String result = DownloadHistoryHelper.renameDownloadHistory(userId, downloadId, fileName);
		callback.invoke(result);
	}

	/**
	 * connect to server
	 *
	 * @param options
	 */
	@UniJSMethod(uiThread = false)
	public void connectWebsocket(JSONObject options) {
		LogHelper.print(TAG + "connectWebsocket--" + options);
		String wsUrl = options.getString("websocketUrl");
		String userId = options.getString("userId");
		String token = options.getString("token");
		// The token is not checked and may be passed as null.
		if (TextUtils.isEmpty(wsUrl) || TextUtils.isEmpty(userId)) {
			AppToast.toastMsg("参数有误，请检查!");
			return;
		}
		WebSocketHelper.INSTANCE.connect(wsUrl, userId, token);

		// Connecting also makes this module the convert listener, so conversion results depend on
		// this call having been made.
		ConvertFileHelper.INSTANCE.addConvertFileCallback(this);

		Map<String, ConvertFileInfo> map = new HashMap<>();
		// Replaces the convert-task map with an empty one. Any conversions tracked before are
		// forgotten, and convertFile works only after this call.
		AppExtraParamsHelper.INSTANCE.putAppExtraParams(AppCommonConstants.EXTRA_ACTION_CONVERT_FILE, map);
	}

	@UniJSMethod(uiThread = true)
	public void convertFile(JSONObject options) {
		LogHelper.print(TAG + "convertFile--" + options);
		String fileId = options.getString("fileId");
		String convertTag = options.getString("convertTag");
		if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(convertTag)) {
			AppToast.toastMsg("参数有误，请检查！");
			return;
		}
		// If connectWebsocket has not run, or destroy has set the entry to null, the lookup is not
		// a Map and the request is ignored without a message.
		Object map = AppExtraParamsHelper.INSTANCE.getAppExtraParams(AppCommonConstants.EXTRA_ACTION_CONVERT_FILE);
		if (map instanceof Map) {
			Map<String, ConvertFileInfo> fileMap = (Map) map;
			//检查这个文件是否正在转码
			Object convertFile = fileMap.get(fileId);
			if (convertFile instanceof ConvertFileInfo) {
				String oldTag = ((ConvertFileInfo) convertFile).getConvertTag();
				// The same file with the same tag counts as a repeat and is ignored. A different
				// tag replaces the entry. Example: ("42","a") is stored, ("42","a") is then
				// ignored, and ("42","b") overwrites it.
				if (convertTag.equals(oldTag)) {
					LogHelper.print(TAG + "convertFile error: this file is still converting");
					return;
				}
			}
			ConvertFileInfo convertFileInfo = new ConvertFileInfo(convertTag);
			// fileId must be numeric, because Long.parseLong throws NumberFormatException on text
			// such as "abc". The map is still keyed by the original string.
			convertFileInfo.setFileId(Long.parseLong(fileId));
			convertFileInfo.setEvent(AppCommonConstants.EVENT_CONVERT_TASK_START);
			// The start event is reported before the entry is stored, so the tag callback hears of
			// the task at once.
			invokeKeepAliveJSCallback(convertTag, convertFileInfo);
			fileMap.put(fileId, convertFileInfo);
		}
	}

	@Override
	public void onActivityResume() {
		LogHelper.print(TAG + "onActivityResume");
		// Reconnects the websocket each time the page resumes.
		WebSocketHelper.INSTANCE.reconnect();

		// A list still present here was not yet taken by initUploadTask, so JS is told to reload
		// the upload task.
		Object value = AppExtraParamsHelper.INSTANCE.getAppExtraParams(AppCommonConstants.EXTRA_ACTION_VIEW_UPLOAD_FILE);
		if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			if (!list.isEmpty()) {
				// Only the first queued item is reported; its tag is sent as a hint, not every
				// file.
				Object item = list.get(0);
				if (item instanceof UploadFileInfo) {
					UploadFileInfo uploadFileInfo = (UploadFileInfo) item;
					LogHelper.print(TAG + "onActivityResume--reload_upload_task");
					Map<String, Object> map = new HashMap<>();
					map.put("uploadTag", uploadFileInfo.getUploadTag());
					String tag = uploadFileInfo.getUploadTag();
					if (!TextUtils.isEmpty(tag)) {
						uploadFileInfo.setEvent(AppCommonConstants.EVENT_RELOAD_UPLOAD_TASK);
						invokeKeepAliveJSCallback(tag, uploadFileInfo);
					}
					// The global reload event carries only the uploadTag map, not the full file
					// info sent to the tag callback.
					mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_RELOAD_UPLOAD_TASK, map);
				}
			}
		}
	}

	@Override
	public void destroy() {
		super.destroy();
		// Unregisters from all three helpers so their later callbacks no longer reach this
		// destroyed module.
		UploadFileHelper.INSTANCE.removeUploadFileCallback(this);
		DownloadFileHelper.INSTANCE.removeDownloadFileCallback(this);
		ConvertFileHelper.INSTANCE.removeConvertFileCallback(this);
		// Nulling the map makes later convertFile calls do nothing until connectWebsocket creates
		// a new map.
		AppExtraParamsHelper.INSTANCE.putAppExtraParams(AppCommonConstants.EXTRA_ACTION_CONVERT_FILE, null);
		WebSocketHelper.INSTANCE.disconnectForcefully();
		LogHelper.print(TAG + "destroy");

	}

	/**
	 * 上传文件回调
	 *
	 * @param uploadFileInfo
	 */
	@Override
	public void onUploadVerify(UploadFileInfo uploadFileInfo) {
		// Each upload and download callback follows one pattern: set the event on the info, send
		// it to the tag's keep-alive callback if a tag exists, then always fire the global event
		// with info.toMap().
		String tag = uploadFileInfo.getUploadTag();
		if (!TextUtils.isEmpty(tag)) {
			uploadFileInfo.setEvent(AppCommonConstants.EVENT_UPLOAD_TASK_VERIFY);
			invokeKeepAliveJSCallback(tag, uploadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_UPLOAD_TASK_VERIFY, uploadFileInfo.toMap());
	}

	@Override
	public void onUploadStart(UploadFileInfo uploadFileInfo) {
		String tag = uploadFileInfo.getUploadTag();
		if (!TextUtils.isEmpty(tag)) {
			uploadFileInfo.setEvent(AppCommonConstants.EVENT_UPLOAD_TASK_START);
			invokeKeepAliveJSCallback(tag, uploadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_UPLOAD_TASK_START, uploadFileInfo.toMap());
	}

	@Override
	public void onUploadProgress(UploadFileInfo uploadFileInfo, int progress, BigDecimal speed) {
		// Progress and speed are stored on the info first, so both the tag callback and the global
		// map carry the latest values.
		uploadFileInfo.setUploadProgress(progress);
		uploadFileInfo.setUploadSpeed(speed);
		String tag = uploadFileInfo.getUploadTag();
		if (!TextUtils.isEmpty(tag)) {
			uploadFileInfo.setEvent(AppCommonConstants.EVENT_UPLOAD_TASK_PROGRESS);
			invokeKeepAliveJSCallback(tag, uploadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_UPLOAD_TASK_PROGRESS, uploadFileInfo.toMap());
	}

	@Override
	public void onUploadFail(UploadFileInfo uploadFileInfo, String failMsg) {
		// The failure text is kept on the info so that JS can read it from either event.
		uploadFileInfo.setUploadResultMsg(failMsg);
		String tag = uploadFileInfo.getUploadTag();
		if (!TextUtils.isEmpty(tag)) {
			uploadFileInfo.setEvent(AppCommonConstants.EVENT_UPLOAD_TASK_FAIL);
			invokeKeepAliveJSCallback(tag, uploadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_UPLOAD_TASK_FAIL, uploadFileInfo.toMap());
	}

	@Override
	public void onUploadResult(UploadFileInfo uploadFileInfo, String resultMsg) {
		uploadFileInfo.setUploadResultMsg(resultMsg);
		// Tries to read a numeric "code" from a JSON server reply. Non-JSON text or any parse
		// error is ignored, leaving the result code unchanged, and the finish events still fire.
		try {
			LogHelper.print("uploadResultMsg" + resultMsg);
			JSONObject jsonObject = JSON.parseObject(resultMsg);
			if (jsonObject.containsKey("code")) {
				uploadFileInfo.setResultCode(jsonObject.getInteger("code"));
			}
		} catch (Exception e) {
			//ignore
		}
		String tag = uploadFileInfo.getUploadTag();
		if (!TextUtils.isEmpty(tag)) {
			uploadFileInfo.setEvent(AppCommonConstants.EVENT_UPLOAD_TASK_FINISH);
			invokeKeepAliveJSCallback(tag, uploadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_UPLOAD_TASK_FINISH, uploadFileInfo.toMap());
	}


	/**
	 * 下载文件回调
	 *
	 * @param downloadFileInfo
	 */
	@Override
	public void onDownloadStart(DownloadFileInfo downloadFileInfo) {
		String tag = downloadFileInfo.getDownloadTag();
		if (!TextUtils.isEmpty(tag)) {
			downloadFileInfo.setEvent(AppCommonConstants.EVENT_DOWNLOAD_TASK_START);
			invokeKeepAliveJSCallback(tag, downloadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_DOWNLOAD_TASK_START, downloadFileInfo.toMap());
	}

	@Override
	public void onDownloadProgress(DownloadFileInfo downloadFileInfo, int progress) {
		// The progress value is stored on the info before either event is sent.
		downloadFileInfo.setDownloadProgress(progress);
		String tag = downloadFileInfo.getDownloadTag();
		if (!TextUtils.isEmpty(tag)) {
			downloadFileInfo.setEvent(AppCommonConstants.EVENT_DOWNLOAD_TASK_PROGRESS);
			invokeKeepAliveJSCallback(tag, downloadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_DOWNLOAD_TASK_PROGRESS, downloadFileInfo.toMap());
	}

	@Override
	public void onDownloadFail(DownloadFileInfo downloadFileInfo, String failMsg) {
		downloadFileInfo.setDownloadResultMsg(failMsg);
		String tag = downloadFileInfo.getDownloadTag();
		if (!TextUtils.isEmpty(tag)) {
			downloadFileInfo.setEvent(AppCommonConstants.EVENT_DOWNLOAD_TASK_FAIL);
			invokeKeepAliveJSCallback(tag, downloadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_DOWNLOAD_TASK_FAIL, downloadFileInfo.toMap());
	}

	@Override
	public void onDownloadResult(DownloadFileInfo downloadFileInfo, String successMsg) {
		// The success text is stored in the same field that onDownloadFail uses for its failure
		// text.
		downloadFileInfo.setDownloadResultMsg(successMsg);
		String tag = downloadFileInfo.getDownloadTag();
		if (!TextUtils.isEmpty(tag)) {
			downloadFileInfo.setEvent(AppCommonConstants.EVENT_DOWNLOAD_TASK_FINISH);
			invokeKeepAliveJSCallback(tag, downloadFileInfo);
		}
		mUniSDKInstance.fireGlobalEventCallback(AppCommonConstants.EVENT_DOWNLOAD_TASK_FINISH, downloadFileInfo.toMap());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only one permission is requested with this code, so grantResults[0] is the whole answer;
		// an empty array, which can occur when the request is cancelled, is ignored.
		if (REQUEST_WRITE_PERMISSION_CODE == requestCode && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// The parked download is started once and then cleared. On denial the parked
				// values stay until the next downloadFile call clears them.
				if (tempUserInfo != null && tempDownloadFileInfo != null) {
					DownloadFileHelper.INSTANCE.addDownloadFileCallback(this);
					DownloadFileHelper.INSTANCE.downloadFile(tempUserInfo.getUserId(), tempUserInfo.getToken(), tempDownloadFileInfo);
					tempUserInfo = null;
					tempDownloadFileInfo = null;
				}
			} else {
				AppToast.toastMsg("授权失败");
			}
		}
	}

	/***********文件转码*************/
	@Override
	public void onConvertStart() {

	}

	@Override
	public void onConvertProgress(int progress) {

	}

	@Override
	public void onConvertResult(ConvertFileInfo convertFileInfo) {
		String tag = convertFileInfo.getConvertTag();
		if (!TextUtils.isEmpty(tag)) {
			// A finished conversion is reported only to its tag callback; unlike uploads and
			// downloads, no global event is fired.
			convertFileInfo.setEvent(AppCommonConstants.EVENT_CONVERT_TASK_FINISH);
			invokeKeepAliveJSCallback(tag, convertFileInfo);
		}
	}

	@Override
	public void onConvertFail(ConvertFileInfo convertFileInfo, String failMsg) {

	}
}
