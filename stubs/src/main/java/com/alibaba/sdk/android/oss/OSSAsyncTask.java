/*
 * Replacement for the Aliyun OSS Android SDK (not served): a running upload that can be waited for.
 */
package com.alibaba.sdk.android.oss;

public class OSSAsyncTask {

    private final Thread thread;

    OSSAsyncTask(Thread thread) {
        this.thread = thread;
    }

    public void waitUntilFinished() throws InterruptedException {
        thread.join();
    }
}
