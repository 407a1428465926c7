/*
 * Configures one shared HTTP client and builds requests that an adapter supplied by a factory
 * runs. Setup goes through ConstructBuilder: addHttpAdapterFactory followed by build() stores the
 * factory on the singleton. That has to happen before httpRequest, release or setProxy are used.
 * Each RequestBuilder collects the URL, method, mode, headers, parameters, files and timeouts into
 * its own RequestParams. execute then hands them, with a callback, to the factory's adapter.
 */
package com.pellarix.framework.http;

import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.callback.Callback;

import java.io.File;
import java.util.Map;

public class HttpManager {


    /**
     * Set only by setup; httpRequest, release and setProxy all go through it, so it must be set
     * before they run.
     */
    public HttpAdapterFactory adapterFactory = null;

    /**
     * Created lazily by constructBuilder and reused by later calls.
     */
    public ConstructBuilder builder;

    private HttpManager() {

    }

    /**
     * The JVM creates instance when this holder class is first used, giving one shared HttpManager
     * without explicit locking.
     */
    public static class HttpManagerHolder {
        public static final HttpManager instance = new HttpManager();

        public static HttpManager getInstance() {
            return instance;
        }
    }

    /**
     * Only the factory is kept; the interceptor argument is not stored.
     */
    public final void setup(HttpAdapterFactory adapterFactory, HttpAnalysisInterceptor analysisInterceptor) {
        this.adapterFactory = adapterFactory;
    }

    public static HttpManager getInstanse() {
        return HttpManagerHolder.getInstance();
    }

    public static void init(HttpManager manager, HttpAdapterFactory adapterFactory, HttpAnalysisInterceptor analysisInterceptor) {
        manager.setup(adapterFactory, analysisInterceptor);
    }

    public ConstructBuilder constructBuilder() {
        if (builder == null) {
            builder = new ConstructBuilder();
        }

        return builder;
    }

    /**
     * Each call returns a new builder with fresh params and captures the factory current at this
     * moment; a builder made before build() keeps a null factory, and its execute throws
     * NullPointerException.
     */
    public RequestBuilder httpRequest() {
        return new RequestBuilder(adapterFactory, null);
    }

    public void release() {
        // Requires setup to have run; with no factory set, this throws NullPointerException.
        adapterFactory.getAdapter().release();
    }

    public void setProxy(String proxy) {
        if (adapterFactory != null) {
            adapterFactory.getAdapter().setProxy(proxy);
        }
    }

    public static final class ConstructBuilder {
        public HttpAdapterFactory adapterFactory = null;

        private ConstructBuilder() {

        }

        public ConstructBuilder addHttpAdapterFactory(HttpAdapterFactory adapterFactory) {
            this.adapterFactory = adapterFactory;
            return this;
        }

        /**
         * Returns the builder without keeping the interceptor, so it has no effect on build().
         */
        public ConstructBuilder addHttpAnalysisInterceptor(HttpAnalysisInterceptor analysisInterceptor) {
            return this;
        }

        /**
         * Typical order: constructBuilder().addHttpAdapterFactory(f).build(), which installs f on
         * the shared instance so later httpRequest() calls pick it up.
         */
        public void build() {
            if (adapterFactory == null) {
                throw new NullPointerException("HttpAdapterFactory not null !");
            }

            HttpManager.init(HttpManager.getInstanse(), adapterFactory, null);
        }
    }

    public static final class RequestBuilder {
        public HttpAdapterFactory adapterFactory = null;
        public RequestParams params;

        public RequestBuilder(HttpAdapterFactory adapterFactory, HttpAnalysisInterceptor analysisInterceptor) {
            params = new RequestParams();
            this.adapterFactory = adapterFactory;
        }

        /**
         * Used by clone(): the factory reference is shared and params is taken from
         * params.clone(), so the copy can be adjusted for a second request.
         */
        public RequestBuilder(RequestBuilder builder) {
            this.adapterFactory = builder.adapterFactory;
            this.params = builder.params.clone();
        }

        /**
         * Mode and method are stored separately in params, so Async().post() sets both.
         */
        public RequestBuilder Async() {
            params.setMode("async");
            return this;
        }

        public RequestBuilder Sync() {
            params.setMode("sync");
            return this;
        }


        public RequestBuilder addFile(String key, File value) {
            params.getFiles().put(key, value);
            return this;
        }

        public RequestBuilder addFiles(Map<String, File> files) {
            // Null or empty maps are skipped; keys already present are overwritten by putAll.
            if (files != null && files.size() > 0) {
                params.getFiles().putAll(files);
            }
            return this;
        }

        public RequestBuilder addHeader(String key, String value) {
            params.getHeaders().put(key, value);
            return this;
        }

        public RequestBuilder addHeaders(Map<String, String> headers) {
            if (headers != null && headers.size() > 0) {
                params.getHeaders().putAll(headers);
            }
            return this;
        }

        public RequestBuilder addJsonStr(String jsonStr) {
            params.setJsonStr(jsonStr);
            return this;
        }

        public RequestBuilder addParam(String key, String value) {
            params.getParams().put(key, value);
            return this;
        }

        public RequestBuilder addParams(Map<String, String> params) {
            if (params != null && params.size() > 0) {
                this.params.getParams().putAll(params);
            }
            return this;
        }

        public RequestBuilder delete() {
            // Each method setter overwrites the previous one, so only the last of get(), post(),
            // delete() and the others takes effect.
            params.setMethod("DELETE");
            return this;
        }

        public RequestBuilder downloadFile() {
            params.setMethod("DOWNLOAD");
            return this;
        }

        public void execute(Callback callback) {
            // Passes the collected params and the callback to the adapter that the factory returns
            // at call time.
            adapterFactory.getAdapter().execute(params, callback);
        }

        public RequestBuilder get() {
            params.setMethod("GET");
            return this;
        }

        public HttpThreadMode getHttpThreadMode() {
            return params.getHttpThreadMode();
        }

        public String getUrl() {
            return params.getUrl();
        }

        public RequestBuilder httpThreadMode(HttpThreadMode httpThreadMode) {
            params.setHttpThreadMode(httpThreadMode);
            return this;
        }

        /**
         * Sets the HTTP method string; the sync/async mode is set by Async() and Sync().
         */
        public RequestBuilder method(String method) {
            params.setMethod(method);
            return this;
        }

        public RequestBuilder post() {
            params.setMethod("POST");
            return this;
        }

        public RequestBuilder postFile() {
            params.setMethod("POSTFILE");
            return this;
        }

        public RequestBuilder postJson() {
            params.setMethod("POSTJSON");
            return this;
        }

        public RequestBuilder saveFilePath(String filePath) {
            params.setSaveFilePath(filePath);
            return this;
        }

        public RequestBuilder setConnectTimeout(int connectTimeout) {
            // Non-positive values are ignored, so setConnectTimeout(0) leaves the value params
            // already holds.
            if (connectTimeout > 0) {
                params.setConnectTimeout(connectTimeout);
            }
            return this;
        }

        public RequestBuilder setSaveFileName(String fileName) {
            params.setSaveFileName(fileName);
            return this;
        }

        public RequestBuilder setTimeout(int timeout) {
            // Same rule as setConnectTimeout: e.g. setTimeout(-1) changes nothing.
            if (timeout > 0) {
                params.setTimeout(timeout);
            }
            return this;
        }

        public RequestBuilder url(String url) {
            params.setUrl(url);
            return this;
        }

        @Override
        public RequestBuilder clone() {
            return new RequestBuilder(this);
        }
    }
}
