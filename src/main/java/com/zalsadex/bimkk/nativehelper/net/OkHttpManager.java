/*
 * Builds one OkHttpClient when the enum loads and hands it out, so all requests share its
 * connection pool and its 30 s connect and 60 s read and write timeouts.
 */
package com.zalsadex.bimkk.nativehelper.net;

import dc.squareup.okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * One OkHttp client shared by the whole app.
 */
public enum OkHttpManager {
    INSTANCE;

    private final OkHttpClient appHttpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public OkHttpClient getAppHttpClient() {
        return appHttpClient;
    }
}
