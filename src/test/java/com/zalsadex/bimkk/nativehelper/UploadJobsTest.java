/*
 * Tests uploads of one picked file against MockWebServer. Before each test the host is started, a
 * 200 KB file is picked for tag t1 with a keep-alive callback, and then the server starts. Each
 * test queues the server's replies in the order the module sends its requests. It calls
 * initUploadTask, waits 1.5 s for the background upload, then checks the printed events and the
 * recorded requests.
 */
package com.zalsadex.bimkk.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Uploads of a picked file, started by initUploadTask, against MockWebServer. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

    private final UniHostExample host = new UniHostExample();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pickAFile() throws Exception {
        host.start();
        File file = new File(host.app.getFilesDir(), "plan.dwg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 200 × 1024 = 204800 bytes of zeros, which is the fileSize the verify and create
            // bodies must carry.
            out.write(new byte[200 * 1024]);
        }
        host.play("[{'call':'addKeepAliveJSCallback','args':['t1',{'callback':'task'}]},{'call':'pickFile','args':[{'uploadTag':'t1','pickType':1}]},"
                + "{'result':['file://" + file.getAbsolutePath() + "']},{'wait':300}]");
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private List<String> upload(String options) throws Exception {
        // The options text is spliced into the argument object and must start with a comma. An
        // empty string sends only the token and uploadUrl.
        return host.play("[{'call':'initUploadTask','args':[{'token':'tk','uploadUrl':'" + server.url("/upload") + "'" + options + "}]},{'wait':1500}]");
    }

    private static boolean has(List<String> lines, String start) {
        return lines.stream().anyMatch(line -> line.startsWith(start));
    }

    @Test
    public void directUploadReportsProgressAndReply() throws Exception {
        // With no verify or create URL, one reply is enough: the file is posted straight to
        // /upload.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"msg\":\"done\"}"));
        List<String> lines = upload("");
        RecordedRequest request = server.takeRequest();
        // The token is sent as the Authorization header unchanged.
        assertEquals("tk", request.getHeader("Authorization"));
        assertTrue(request.getBody().readUtf8().contains("filename=\"plan.dwg\""));
        assertTrue(has(lines, "event uploadTaskStart"));
        assertTrue(has(lines, "event uploadTaskProgress") && lines.stream().anyMatch(line -> line.contains("\"uploadProgress\":100")));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("event uploadTaskFinish") && line.contains("\"resultCode\":200")));
    }

    @Test
    public void droppedConnectionEndsInFail() throws Exception {
        // The connection drops before any reply, so the upload must end in uploadTaskFail.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        assertTrue(has(upload(""), "event uploadTaskFail"));
    }

    @Test
    public void verifyThenUploadAndRejection() throws Exception {
        // Two replies are queued: the first answers the verify request and the second the upload.
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        server.enqueue(new MockResponse().setBody("{\"code\":200}"));
        assertTrue(has(upload(",'verifyUrl':'" + server.url("/verify?projectId=12") + "'"), "event uploadTaskFinish"));
        // projectId is taken from the verify URL's query and sent as the number 12.
        assertEquals("{\"fileName\":\"plan.dwg\",\"fileSize\":204800,\"projectId\":12}", server.takeRequest().getBody().readUtf8());
        assertEquals("/upload", server.takeRequest().getPath());
    }

    @Test
    public void verifyRejectionEndsInVerifyEvent() throws Exception {
        // Code 403 on verify stops the job, so only one request reaches the server and the reply's
        // msg shows in the uploadTaskVerify event.
        server.enqueue(new MockResponse().setBody("{\"code\":403,\"msg\":\"no room\"}"));
        List<String> lines = upload(",'verifyUrl':'" + server.url("/verify") + "'");
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("event uploadTaskVerify") && line.contains("\"verifyResultMsg\":\"no room\"")));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void createThenOssMultipart() throws Exception {
        // Stripping /oss leaves the server's root as the endpoint, so the part uploads and the
        // notify call all reach this server.
        String sts = "{\"accessKeyId\":\"a\",\"accessKeySecret\":\"s\",\"securityToken\":\"t\",\"endpoint\":\"" + server.url("/oss").toString().replaceAll("/oss$", "")
                + "\",\"bucketName\":\"b\",\"fileNotifyUrl\":\"" + server.url("/notify") + "\"}";
        // The create reply supplies the object key, the fileId 42 and the STS credentials.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"data\":{\"file\":{\"url\":\"k/plan.dwg\",\"fileId\":42},\"sts\":" + sts + "}}"));
        // An empty 200 reply answers the single part the test expects for a file this size.
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"fileId\":42}"));
        // The first recorded request is the create call, so the verify URL v is never requested.
        List<String> lines = upload(",'verifyUrl':'v','createUrl':'" + server.url("/create?folderId=3") + "'");
        // Unlike projectId above, folderId is sent as the string "3".
        assertEquals("{\"fileName\":\"plan.dwg\",\"fileSize\":204800,\"folderId\":\"3\"}", server.takeRequest().getBody().readUtf8());
        // The part path is the bucket followed by the object key from the create reply.
        assertEquals("/b/k/plan.dwg?partNumber=1", server.takeRequest().getPath());
        assertEquals("{\"bucket\":\"b\",\"fileId\":\"42\"}", server.takeRequest().getBody().readUtf8());
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("event uploadTaskProgress") && line.contains("\"uploadSpeed\":")));
        assertTrue(lines.stream().anyMatch(line -> line.startsWith("event uploadTaskFinish") && line.contains("\"fileId\":42")));
    }
}
