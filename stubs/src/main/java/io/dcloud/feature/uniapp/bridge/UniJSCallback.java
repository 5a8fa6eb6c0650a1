/*
 * Stand-in for the uni-app host (not served): a JS callback handed to a module method. invoke
 * answers once; invokeAndKeepAlive answers and keeps the callback usable for later answers.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {

    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
