/*
 * Tests downloads end to end: UniHostExample plays scripts of calls, permission answers and waits
 * against a MockWebServer, and the test reads the printed lines, the request headers, the bytes
 * behind localUri and the Robolectric shadows. It covers the storage permission request and
 * refusal, progress and finish events, a 500 response, missing options, history listing, rename
 * and delete with its file, and the folder picker. Each test gets a fresh host and server, and the
 * server is shut down after it.
 */
package com.zalsadex.bimkk.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalsadex.bimkk.nativehelper.download.DownloadHistoryHelper;
import com.zalsadex.bimkk.nativehelper.model.download.DownloadFileInfo;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/** Downloads from MockWebServer, their history and the download folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

    private final UniHostExample host = new UniHostExample();
    private final MockWebServer server = new MockWebServer();

    @Before
    public void start() throws Exception {
        host.start();
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * One downloadFile step; every download here uses user u1, token tk, file 9 and tag d1 against
     * the server's /file path, so a keep-alive callback for d1 hears all of them.
     */
    private String download(String fileName) {
        return "{'call':'downloadFile','args':[{'userId':'u1','token':'tk','fileId':'9','fileName':'" + fileName
                + "','url':'" + server.url("/file") + "','downloadTag':'d1'}]}";
    }

    /**
     * The last matching line, or null; progress lines repeat, and the last one holds the final
     * value.
     */
    private static String last(List<String> lines, String start) {
        String found = null;
        for (String line : lines) {
            if (line.startsWith(start)) {
                found = line;
            }
        }
        return found;
    }

    @Test
    public void downloadAsksForPermissionThenWritesTheFile() throws Exception {
        // 50 KB of zeros with a 7 first, so the read check can tell the real content from an empty
        // file of the same size.
        byte[] bytes = new byte[50 * 1024];
        bytes[0] = 7;
        server.enqueue(new MockResponse().setBody(new okio.Buffer().write(bytes)));
        List<String> lines = host.play("[{'call':'addKeepAliveJSCallback','args':['d1',{'callback':'task'}]}," + download("plan.pdf") + "]");
        // Without the permission the script stops at the request, so only the started-intent line
        // is printed.
        assertEquals(1, lines.size());
        assertTrue(lines.get(0).startsWith("started android.content.pm.action.REQUEST_PERMISSIONS"));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(host.host.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Granting resumes the download; the wait covers the asynchronous OkHttp call and the
        // write.
        lines = host.play("[{'permission':true},{'wait':1500}]");
        assertEquals("tk", server.takeRequest().getHeader("Authorization"));
        assertTrue(last(lines, "event downloadTaskProgress").contains("\"downloadProgress\":100"));
        String finish = last(lines, "callback task");
        assertTrue(finish.contains("\"event\":\"downloadTaskFinish\""));
        String localUri = JSON.parseObject(finish.substring("callback task ".length())).getString("localUri");
        try (InputStream input = host.app.getContentResolver().openInputStream(Uri.parse(localUri))) {
            // One spare byte, so a longer file would fill it; reading ends at end of stream or
            // when the buffer is full.
            byte[] read = new byte[bytes.length + 1];
            int total = 0;
            int len;
            while ((len = input.read(read, total, read.length - total)) > 0) {
                total += len;
            }
            assertEquals(bytes.length, total);
            assertEquals(7, read[0]);
        }
    }

    @Test
    public void refusalServerErrorAndBadOptionsEndInToastOrFail() throws Exception {
        List<String> lines = host.play("[" + download("plan.pdf") + ",{'permission':false}]");
        assertEquals("toast 授权失败", lines.get(lines.size() - 1));
        server.enqueue(new MockResponse().setResponseCode(500));
        lines = host.play("[" + download("plan.pdf") + ",{'permission':true},{'wait':1000},"
                + "{'call':'downloadFile','args':[{'userId':'u1','token':'tk','fileId':'9'}]}]");
        // The message starts with the "onResponse: " prefix and the status code that
        // DownloadFileHelper puts on an unsuccessful response.
        assertTrue(last(lines, "event downloadTaskFail").contains("\"downloadResultMsg\":\"onResponse: 500"));
        // The last call lacks file name and url, so it ends in the options toast.
        assertEquals("toast 参数有误，请检查!", lines.get(lines.size() - 1));
        lines = host.play("[{'call':'getDownloadHistory','args':[{'userId':'u1'},{'callback':'history'}]}]");
        // Neither the refused nor the failed download was stored, so u1's history is printed as
        // null.
        assertEquals("callback history null", lines.get(0));
    }

    @Test
    public void historyListsRenamesAndDeletesWithTheFile() throws Exception {
        // Granted up front, so both downloads run with no permission step.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        server.enqueue(new MockResponse().setBody("a"));
        server.enqueue(new MockResponse().setBody("b"));
        host.play("[" + download("a.pdf") + ",{'wait':800}," + download("b.pdf") + ",{'wait':800}]");
        List<String> lines = host.play("[{'call':'getDownloadHistory','args':[{'userId':'u1'},{'callback':'history'}]}]");
        JSONArray history = JSON.parseArray(lines.get(0).substring("callback history ".length()));
        assertEquals(2, history.size());
        JSONObject first = history.getJSONObject(0);
        String id = first.getString("downloadId");
        // Renames the first record to c.pdf and deletes the second with its file; each callback
        // answers with the list that remains.
        lines = host.play("[{'call':'renameDownloadHistory','args':[{'userId':'u1','downloadId':'" + id + "','fileName':'c.pdf'},{'callback':'rename'}]},"
                + "{'call':'deleteDownloadHistory','args':[{'userId':'u1','downloadId':'" + history.getJSONObject(1).getString("downloadId")
                + "','deleteFile':true},{'callback':'delete'}]}]");
        assertEquals("c.pdf", JSON.parseArray(lines.get(0).substring("callback rename ".length())).getJSONObject(0).getString("fileName"));
        JSONArray left = JSON.parseArray(lines.get(1).substring("callback delete ".length()));
        assertEquals(1, left.size());
        assertEquals(id, left.getJSONObject(0).getString("downloadId"));
        // A content-uri record's file is removed through the ContentResolver, which the shadow
        // logs as a deleted uri.
        assertEquals(Uri.parse(history.getJSONObject(1).getString("localUri")), shadowOf(host.app.getContentResolver()).getDeletedUris().get(0));

        // A record from before Android Q holds a plain path; its file goes at once.
        File file = new File(host.app.getFilesDir(), "old.pdf");
        assertTrue(file.createNewFile());
        DownloadFileInfo old = new DownloadFileInfo("d1");
        old.setLocalUri(file.getAbsolutePath());
        DownloadHistoryHelper.putDownloadHistory("u1", old);
        // downloadId was filled in by putDownloadHistory, so it can address the hand-made record.
        host.play("[{'call':'deleteDownloadHistory','args':[{'userId':'u1','downloadId':'" + old.getDownloadId() + "','deleteFile':true},{'callback':'delete'}]}]");
        assertFalse(file.exists());
    }

    @Test
    public void openDownloadDirStartsThePickerAndAnswersSuccess() throws Exception {
        List<String> lines = host.play("[{'call':'openDownloadDir','args':[{'callback':'dir'}]}]");
        // The success answer is printed before the OPEN_DOCUMENT picker starts.
        assertEquals("callback dir {\"msg\":\"打开成功\",\"success\":true}", lines.get(0));
        assertTrue(lines.get(1).startsWith("started android.intent.action.OPEN_DOCUMENT "));
    }
}
