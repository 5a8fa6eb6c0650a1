/*
 * Drives the module through UniHostExample and checks what it prints for the cache, local data,
 * logging, keep-alive callbacks, shared files and file picking. A fresh host is started before
 * each test. Within one test the cache carries over from one play to the next, so the order of the
 * steps matters.
 */
package com.zalsadex.bimkk.nativehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Cache, local data, logging and file picking through the module as the host joins it. */
@RunWith(RobolectricTestRunner.class)
public class LocalJobsTest {

    private final UniHostExample host = new UniHostExample();

    @Before
    public void start() throws Exception {
        host.start();
    }

    private String fileUri(String name, String text) throws Exception {
        File file = new File(host.app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        return "file://" + file.getAbsolutePath();
    }

    @Test
    public void cacheSizeThenClear() throws Exception {
        String uri = fileUri("a.txt", "0123456789");
        // The 10-byte file is picked for tag t and the wait lets the copy finish, so the cache
        // holds 10B. Clearing it then reports 0B through the same callback.
        host.play("[{'call':'pickFile','args':[{'uploadTag':'t','pickType':1}]},{'result':['" + uri + "']},{'wait':300}]");
        assertEquals("[callback size 10B]", host.play("[{'call':'getLocalCacheSize','args':[{'callback':'size'}]}]").toString());
        assertEquals("[callback size 0B]", host.play("[{'call':'clearLocalCache','args':[{'callback':'size'}]}]").toString());
    }

    @Test
    public void localDataRoundTripAndEmptyKey() throws Exception {
        assertEquals("[callback a 1, callback b 2]", host.play("[{'call':'putLocalData','args':['ka','1']},{'call':'putLocalData','args':['kb','2']},"
                + "{'call':'getLocalData','args':['ka',{'callback':'a'}]},{'call':'getLocalData','args':['kb',{'callback':'b'}]}]").toString());
        // The empty key is refused with a toast. The key kc was never stored, so its callback gets
        // an empty value and prints with a trailing space.
        assertEquals("[toast 参数有误，请检查!, callback c ]", host.play("[{'call':'putLocalData','args':['','3']},{'call':'getLocalData','args':['kc',{'callback':'c'}]}]").toString());
    }

    @Test
    public void logWritesTheMessage() throws Exception {
        host.play("[{'call':'log','args':['from js']}]");
        // ShadowLog keeps every Log call, so the message has to appear under the tag bimkk.
        assertTrue(ShadowLog.getLogsForTag("bimkk").stream().anyMatch(log -> log.msg.equals("from js")));
    }

    @Test
    public void keepAliveCallbackUntilRemovedAndEmptyInit() throws Exception {
        // No file has been picked yet, so the init only fires initUploadTask, and its params print
        // as null.
        assertEquals("[event initUploadTask null]", host.play("[{'call':'initUploadTask','args':[{'token':'t','uploadUrl':'http://localhost/u'}]}]").toString());
        host.play("[{'call':'addKeepAliveJSCallback','args':['t1',{'callback':'task'}]},{'call':'pickFile','args':[{'uploadTag':'t1','pickType':1}]},"
                + "{'result':['" + fileUri("a.txt", "x") + "']},{'wait':300}]");
        // Each of the three resumes fires the global reloadUploadTask event. The keep-alive
        // callback for t1 answers only the two resumes that come before it is removed.
        List<String> lines = host.play("[{'resume':true},{'resume':true},{'call':'removeKeepAliveJSCallback','args':['t1']},{'resume':true}]");
        assertEquals(2, lines.stream().filter(line -> line.startsWith("callback task {\"event\":\"reloadUploadTask\"")).count());
        assertEquals(3, lines.stream().filter(line -> line.equals("event reloadUploadTask {\"uploadTag\":\"t1\"}")).count());
    }

    @Test
    public void receivedFilesAreCopiedAndHandedToTheApp() throws Exception {
        String a = fileUri("a.txt", "aaa"), b = fileUri("b.txt", "bbbb");
        // The VIEW intent copies a (3 bytes), and SEND_MULTIPLE copies a and b again (3 + 4), so
        // the cache ends at 10B.
        List<String> lines = host.play("[{'intent':{'action':'android.intent.action.VIEW','type':'text/plain','data':'" + a + "'}},{'wait':300},"
                + "{'intent':{'action':'android.intent.action.SEND_MULTIPLE','type':'*/*','stream':['" + a + "','" + b + "']}},{'wait':300},"
                + "{'resume':true},{'call':'getLocalCacheSize','args':[{'callback':'size'}]}]");
        assertEquals("started android.intent.action.VIEW com.zalsadex.bimkk.nativehelper.OpenFileProxyActivity " + a, lines.get(0));
        // The proxy activity passes control to the host activity with no action and no data. The
        // host is still alive, so it receives this as a new intent.
        assertEquals("started null io.dcloud.PandoraEntryActivity null", lines.get(1));
        assertTrue(lines.contains("event reloadUploadTask {\"uploadTag\":\"shareFile\"}"));
        assertEquals("callback size 10B", lines.get(lines.size() - 1));
    }

    @Test
    public void pickedFilesCancelAndMissingTag() throws Exception {
        String a = fileUri("a.txt", "aaa"), b = fileUri("b.txt", "bbbb");
        List<String> lines = host.play("[{'call':'pickFile','args':[{'uploadTag':'t1','pickType':1,'allowMulti':true}]},{'result':['" + a + "','" + b + "']},{'wait':300},"
                + "{'call':'getLocalCacheSize','args':[{'callback':'size'}]}]");
        // GET_CONTENT resolves to no activity of this app, so it prints an empty class name, which
        // leaves two spaces. Files a (3 bytes) and b (4 bytes) together make 7B.
        assertTrue(lines.contains("started android.intent.action.GET_CONTENT  null"));
        assertEquals("callback size 7B", lines.get(lines.size() - 1));
        lines = host.play("[{'call':'clearLocalCache','args':[{'callback':'size'}]},{'call':'pickFile','args':[{'uploadTag':'t2','pickType':2}]},{'result':null},{'wait':300},"
                + "{'call':'getLocalCacheSize','args':[{'callback':'size'}]},{'call':'pickFile','args':[{'pickType':1}]}]");
        // The cancelled PICK copies nothing and starts nothing in the host. The final pickFile has
        // no uploadTag, so it ends in a toast.
        assertTrue(lines.contains("started android.intent.action.PICK  content://media/external/images/media"));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("started null io.dcloud")));
        assertEquals("[callback size 0B, toast 参数有误，请检查！]", lines.subList(lines.size() - 2, lines.size()).toString());
    }
}
