package com.pellarix.framework.http.callback;

/**
 * 文本响应回调
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public void onProgress(int progress, long total, boolean done) {
    }
}
