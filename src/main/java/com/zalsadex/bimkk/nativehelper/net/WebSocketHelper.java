/*
 * Keeps one app-wide web socket open on the shared OkHttp client and passes each JSON message
 * other than the connect and heartbeat replies to ConvertFileHelper as an eventType and a data
 * text. connect stores the URL, user id and token so reconnect can repeat them. Once the socket
 * opens, a timer sends "ping" every 30 seconds. If a ping cannot be sent, the timer task cancels
 * the socket and schedules connect again 500 ms later on the main thread. Both disconnect methods
 * stop the timer.
 */
package com.zalsadex.bimkk.nativehelper.net;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalsadex.bimkk.nativehelper.convert.ConvertFileHelper;
import com.zalsadex.bimkk.nativehelper.utils.LogHelper;
import com.zalsadex.bimkk.nativehelper.utils.MainThreadHolder;

import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;
import dc.squareup.okhttp3.WebSocket;
import dc.squareup.okhttp3.WebSocketListener;
import dc.squareup.okio.ByteString;

import java.util.Timer;
import java.util.TimerTask;

/**
 * INSTANCE holds all of the connection state, so every caller shares a single socket and
 * heartbeat.
 */
public enum WebSocketHelper {
    INSTANCE;

    private static final String TAG = "WebSocketUtils_";

    /**
     * Null before connect and after a disconnect; the callbacks compare against it to ignore
     * sockets that have been replaced.
     */
    private WebSocket webSocket;
    private final OkHttpClient client = OkHttpManager.INSTANCE.getAppHttpClient();

    /**
     * Kept from the latest connect so that reconnect can call connect again with the same values.
     */
    private String url, userID, token;

    /**
     * 心跳发送次数
     */
    private int heartbeatTimes;

    /**
     * web socket 失败重连次数
     */
    private int errorTimes;

    /**
     * 发送心跳包间隔时间
     */
    private static final int HEARTBEAT_INTERVAL = 30 * 1000;

    /**
     * 断开连接之后, 重连延迟时间
     */
    private static final int RECONNECT_DELAY = 500;

    /**
     * Static and shared; only the synchronized sendHeartbeat and stopHeartbeat replace it.
     */
    private static Timer heartbeatTimer;

    public void connect(String url, String userID, String token) {
        if (webSocket != null) {
            LogHelper.print(TAG + "the latest Websocket is still open, try close it");
            disconnectForcefully();
        }

        this.url = url;
        this.userID = userID;
        this.token = token;
        try {
            // The user id is appended directly to url, followed by the token query: url "base/"
            // with userID "42" gives "base/42?app&token=" plus the token, so url must supply its
            // own trailing separator.
            Request request = new Request.Builder().url(url + userID + "?app&token=" + token).build();
            webSocket = client.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    // Both counters restart on each successful open, so the logged counts are per
                    // connection.
                    heartbeatTimes = errorTimes = 0;
                    sendHeartbeat();
                    LogHelper.print(TAG + "WebSocket opened");
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogHelper.print(TAG + "Received message: " + text);
                    // The plain-text connect and heartbeat replies are only logged; any other
                    // non-empty text goes to handleEvent as JSON.
                    if ("连接成功！".equals(text)) {
                        LogHelper.print(TAG + "WebSocket connect success");
                    } else if ("ok".equals(text)) {
                        LogHelper.print(TAG + "WebSocket heartbeat success");
                    } else if (!TextUtils.isEmpty(text)) {
                        handleEvent(text);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, ByteString bytes) {
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    LogHelper.print(TAG + "WebSocket is closing, code: " + code + ", reason: " + reason);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    LogHelper.print(TAG + "WebSocket closed, code: " + code + ", reason: " + reason);
                    // webSocket is not cleared here and the heartbeat runs on, so the next tick finds
                    // the send refused and triggers a reconnect; an old socket's close is ignored.
                    if (webSocket == WebSocketHelper.this.webSocket) {
                        sendHeartbeat();
                    }
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    LogHelper.print(TAG + "WebSocket connection failed: " + t.getMessage());
                    // As on close: the heartbeat's next tick retries, also after a failed reconnect.
                    if (webSocket == WebSocketHelper.this.webSocket) {
                        sendHeartbeat();
                    }
                }
            });
        } catch (Throwable throwable) {
            // Errors while building the request are only logged, and no heartbeat is started on
            // this path.
            LogHelper.print(TAG + "Websocket connect error: " + throwable.getMessage());
        }

    }

    public void sendMessage(String message) {
        if (webSocket != null) {
            webSocket.send(message);
        } else {
            LogHelper.print(TAG + "sendMessage error: WebSocket is not open, can't send message");
        }
    }

    public void disconnectGracefully() {
        if (webSocket != null) {
            // close returns false when the socket is already closing or closed; in that case the
            // field stays set, while the heartbeat is stopped either way.
            if (webSocket.close(1000, "Closing connection")) {
                webSocket = null;
            }
        }
        stopHeartbeat();
        LogHelper.print(TAG + "WebSocket gracefully disconnected");
    }

    public void disconnectForcefully() {
        if (webSocket != null) {
            // cancel drops the connection without a close handshake; clearing the field makes this
            // socket's later failure callback fail the identity check, so it starts no heartbeat.
            webSocket.cancel();
            webSocket = null;
        }
        stopHeartbeat();
        LogHelper.print(TAG + "WebSocket forcefully disconnected");
    }

    public void reconnect() {
        if (webSocket == null) {
            // connect runs on the main thread RECONNECT_DELAY (500 ms) later with the stored
            // values; the log line records that an attempt was scheduled, not that it succeeded.
            MainThreadHolder.postDelayed(() -> connect(url, userID, token), RECONNECT_DELAY);
            LogHelper.print(TAG + "WebSocket reconnected");
        } else {
            sendHeartbeat();
            LogHelper.print(TAG + "WebSocket is still open");
        }
    }

    private synchronized void sendHeartbeat() {
        // Cancelling first keeps only one timer running; each call starts a new Timer whose first
        // run comes HEARTBEAT_INTERVAL later.
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new HeartbeatTask(), HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
        }
        heartbeatTimer = null;
    }

    private void handleEvent(String message) {
        // eventType and data are read as strings, so an object in data arrives as its JSON text,
        // and a missing key arrives as null.
        JSONObject socketMessage = JSON.parseObject(message);
        String eventType = socketMessage.getString("eventType");
        String data = socketMessage.getString("data");
        ConvertFileHelper.INSTANCE.handleSocketResult(eventType, data);
    }

    private class HeartbeatTask extends TimerTask {
        @Override
        public void run() {
            // WebSocket 已断开, 重新连接
            if (webSocket == null || !webSocket.send("ping")) {
                errorTimes++;
                LogHelper.print(TAG +"Reconnect times: " + errorTimes);
                // The socket must be cleared before reconnect, so that reconnect sees null and
                // schedules a new connect instead of only restarting the heartbeat.
                disconnectForcefully();
                reconnect();
            } else {
                heartbeatTimes++;
                LogHelper.print(TAG + "SendHeartBeat times: " + heartbeatTimes);
                // This replaces the timer that is running this task, so each successful ping is
                // followed by a new 30-second wait on a new Timer, and the repeat period set in
                // sendHeartbeat never fires a second time.
                sendHeartbeat();
            }
        }
    }

}
