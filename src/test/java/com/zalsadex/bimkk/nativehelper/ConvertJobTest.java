/*
 * Tests the websocket convert flow by playing scripts of calls, waits and destroys through
 * UniHostExample against a MockWebServer that upgrades connections: the connect path, start and
 * finish callbacks, reconnect on resume after destroy, a retry after a failed connect, toasts for
 * bad options and a skipped repeat.
 */
package com.zalsadex.bimkk.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Conversion results pushed over the websocket. */
@RunWith(RobolectricTestRunner.class)
public class ConvertJobTest {

    private final UniHostExample host = new UniHostExample();
    private final List<WebSocket> serverSockets = new CopyOnWriteArrayList<>();
    private final List<String> closed = new CopyOnWriteArrayList<>();

    /**
     * Each enqueued upgrade answers one connection in order; the listener records every server
     * socket and every close or failure.
     */
    private MockResponse upgrade() {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                serverSockets.add(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                closed.add("failure");
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                closed.add("closing");
            }
        });
    }

    @Test
    public void pushEndsInConvertFinishThenReconnectAfterDestroy() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(upgrade());
        server.enqueue(upgrade());
        server.start();
        host.start();
        String url = "ws://" + server.getHostName() + ":" + server.getPort() + "/ws/";
        // Registers callback name convert for tag c1, connects as u1 with token tk, waits 500 ms
        // for the socket, then starts converting file 42 under c1.
        List<String> lines = host.play("[{'call':'addKeepAliveJSCallback','args':['c1',{'callback':'convert'}]},"
                + "{'call':'connectWebsocket','args':[{'websocketUrl':'" + url + "','userId':'u1','token':'tk'}]},{'wait':500},"
                + "{'call':'convertFile','args':[{'fileId':'42','convertTag':'c1'}]}]");
        // The module appends the user id and "?app&token=" plus the token to the configured url,
        // here "/ws/" then "u1?app&token=tk".
        assertEquals("/ws/u1?app&token=tk", server.takeRequest().getPath());
        assertTrue(lines.get(0).startsWith("callback convert {\"convertTag\":\"c1\",\"event\":\"convertTaskStart\""));
        // The pushed event's data is itself a JSON string; its fileId 42 matches the job started
        // above, and the finish line then carries its status.
        serverSockets.get(0).send("{\"eventType\":\"CONVERT_EVENT\",\"data\":\"{\\\"fileId\\\":42,\\\"status\\\":\\\"done\\\"}\"}");
        lines = host.play("[{'wait':500}]");
        assertTrue(lines.get(0).contains("\"event\":\"convertTaskFinish\""));
        assertTrue(lines.get(0).contains("\"status\":\"done\""));

        // Destroy must close the socket, seen on the server as closing or failure.
        host.play("[{'destroy':true},{'wait':300}]");
        assertTrue(!closed.isEmpty());
        // Resuming after destroy must reconnect, which takes the second queued upgrade and makes
        // two server sockets.
        host.module.onActivityResume();
        host.play("[{'wait':1000}]");
        assertEquals(2, serverSockets.size());
        server.shutdown();
    }

    @Test
    public void aFailedConnectIsRetriedAtTheNextHeartbeat() throws Exception {
        MockWebServer server = new MockWebServer();
        // The first attempt gets a plain 500, so the upgrade fails; the 31 s wait below spans the
        // next heartbeat, whose retry takes the queued upgrade.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(upgrade());
        server.start();
        host.start();
        String url = "ws://" + server.getHostName() + ":" + server.getPort() + "/ws/";
        host.play("[{'call':'connectWebsocket','args':[{'websocketUrl':'" + url + "','userId':'u3','token':'tk'}]},{'wait':31000},{'destroy':true}]");
        assertEquals(2, server.getRequestCount());
        assertEquals(1, serverSockets.size());
        server.shutdown();
    }

    @Test
    public void badOptionsToastAndARepeatedRequestIsSkipped() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(upgrade());
        server.start();
        host.start();
        String url = "ws://" + server.getHostName() + ":" + server.getPort() + "/ws/";
        List<String> lines = host.play("[{'call':'connectWebsocket','args':[{'websocketUrl':'" + url + "'}]},"
                + "{'call':'addKeepAliveJSCallback','args':['c2',{'callback':'convert'}]},"
                + "{'call':'connectWebsocket','args':[{'websocketUrl':'" + url + "','userId':'u2'}]},{'wait':300},"
                + "{'call':'convertFile','args':[{'fileId':'7'}]},"
                + "{'call':'convertFile','args':[{'fileId':'7','convertTag':'c2'}]},"
                + "{'call':'convertFile','args':[{'fileId':'7','convertTag':'c2'}]},{'destroy':true}]");
        // Three lines in all: two toasts, told apart by their half-width and full-width
        // exclamation marks, then one convertTaskStart; the second identical convertFile for file
        // 7 under c2 adds no line.
        assertEquals("toast 参数有误，请检查!", lines.get(0));
        assertEquals("toast 参数有误，请检查！", lines.get(1));
        assertEquals(3, lines.size());
        // The fileId sent as the string '7' comes back as the number 7.
        assertTrue(lines.get(2).contains("\"event\":\"convertTaskStart\",\"fileId\":7"));
        server.shutdown();
    }
}
