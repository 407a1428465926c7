/*
 * Sends HTTP requests with failover to backup hosts: when backups are set and enabled, it probes
 * them in parallel and re-sends the caller's request to the first host that answers.
 * setBackupDomains and setIsOpen fill two backup sets, one for SDK config requests and one for
 * business requests, and set the on/off flag. Config requests race at once whenever backups exist,
 * while business requests try their current host first and race only after it fails. Both race
 * methods use one shared thread pool, count finished probes on a CountDownLatch, and block until
 * the first success or the last failure. The winning host is kept in a field; the business winner
 * is applied to later business requests before they are sent.
 */
package com.melleria.base.http;

import android.os.Handler;
import android.os.Looper;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.HttpManager.RequestBuilder;
import com.pellarix.framework.http.callback.Callback;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A single instance is shared by every caller, and its fields are written both from caller threads
 * and from pool threads.
 */
public class HttpNetHelper {
    /**
     * Starts true, but each non-null model passed to setBackupDomains overwrites it with the
     * model's switch.
     */
    private boolean mIsOpen = true; // 是否允许调用备份域名
    /**
     * Only read inside raceForBackupDomains, after a probe has just written it.
     */
    private String mMasterNetForConfig; // 备份域名竞速成功后主域名会切换
    /**
     * Read by supportBackupDomainsRequestForBusiness before each business request, so one winning
     * race redirects all later business traffic.
     */
    private String mMasterNetForBusiness; // 备份域名竞速成功后主域名会切换
    private boolean mIsSupportControl; // 是否支持远程开启关闭备份域名
    /**
     * Copy-on-write sets hand each iterator a snapshot, so a race loop is unaffected when the
     * business race edits its set mid-loop.
     */
    private Set<String> mSdkConfigBackupDomains = new CopyOnWriteArraySet<>(); // 备份域名集合
    private Set<String> mBusinessBackupDomains = new CopyOnWriteArraySet<>();
    /**
     * A cached pool adds threads on demand; one race uses a blocking thread plus one thread per
     * probe submission.
     */
    private ExecutorService mExecutorService;

    public static HttpNetHelper getInstance() {
        return HttpNetHelperHolder.INSTANCE;
    }

    private HttpNetHelper() {
        mExecutorService = Executors.newCachedThreadPool();
    }

    // 设置备份域名信息
    public void setBackupDomains(BackupDomainsModel model) {
        if (model != null) {
            // Only "1" turns racing on and lets setIsOpen work later; any other value turns racing
            // off and freezes mIsOpen until a later model sends "1".
            mIsSupportControl = model.getOpenSwitch().equals("1");
            mIsOpen = mIsSupportControl;

            if (model.getSdkConfigBackupDomains() != null && model.getSdkConfigBackupDomains().length() > 0) {
                try {
                    // A JSON array of host URLs becomes the new set; an empty array or an
                    // unparseable string leaves the previous set in place.
                    List<String> urls = GsonUtil.fromJson(model.getSdkConfigBackupDomains(), List.class);
                    if (urls != null && urls.size() > 0) {
                        // The set is replaced, not merged; between clear and addAll a concurrent
                        // request can see an empty set and skip racing.
                        mSdkConfigBackupDomains.clear();
                        mSdkConfigBackupDomains.addAll(urls);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }

            // Business backups follow the same replace-only-on-a-non-empty-list rule as the config
            // set above.
            if (model.getBusinessBackupDomains() != null && model.getBusinessBackupDomains().length() > 0) {
                try {
                    List<String> urls = GsonUtil.fromJson(model.getBusinessBackupDomains(), List.class);
                    if (urls != null && urls.size() > 0) {
                        mBusinessBackupDomains.clear();
                        mBusinessBackupDomains.addAll(urls);
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        }
    }

    // 开启或关闭备份域名竞速
    public void setIsOpen(boolean isOpen) {
        // Has no effect unless the last model's switch was "1".
        if (mIsSupportControl) {
            mIsOpen = isOpen;
        }
    }

    // 支持备份域名请求（异步执行竞速逻辑）
    public void supportBackupDomainsRequestForSdkConfig(RequestBuilder builder, Callback callback) {
        supportBackupDomainsRequestForSdkConfig(true, builder, callback);
    }

    // 支持备份域名请求
    public void supportBackupDomainsRequestForSdkConfig(boolean isAsync, RequestBuilder builder, Callback callback) {
        // With no backups or with racing off, the request runs once unchanged, and a new callback
        // of the same kind passes each event through.
        if (mSdkConfigBackupDomains == null || mSdkConfigBackupDomains.isEmpty() || !mIsOpen) {
            if (callback instanceof FileCallback) {
                builder.execute(new FileCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        callback.onError(throwable, code);
                    }

                    @Override
                    public void onResponse(File object, long code, double downloadSpeed, double downloadTime) {
                        callback.onResponse(object, code, downloadSpeed, downloadTime);
                    }

                    @Override
                    public void onProgress(int progress, long total, boolean done) {
                        callback.onProgress(progress, total, done);
                    }
                });
            } else if(callback instanceof StringCallback) {
                builder.execute(new StringCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        callback.onError(throwable, code);
                    }

                    @Override
                    public void onResponse(String object, long code, double downloadSpeed, double downloadTime) {
                        callback.onResponse(object, code, downloadSpeed, downloadTime);
                    }
                });
            } else {
                // Code -3 means the callback is neither kind, so no request is sent.
                callback.onError(new Exception("Callback type mismatch！！"), -3L);
            }
        } else {
            // The race blocks on a latch, so the async form moves it to the pool; with isAsync
            // false the calling thread waits until the probes settle and the final request has
            // been started.
            if (isAsync) {
                mExecutorService.execute(() -> {
                    raceForBackupDomains(mSdkConfigBackupDomains, builder, callback);
                });
            } else {
                raceForBackupDomains(mSdkConfigBackupDomains, builder, callback);
            }
        }
    }

    // 支持备份域名请求
    public void supportBackupDomainsRequestForBusiness(RequestBuilder request, StringCallback callback) {
        // The host that won an earlier business race is swapped in before the first attempt,
        // keeping path and query.
        if (mIsOpen && mMasterNetForBusiness != null && mMasterNetForBusiness.trim().length() > 0) {
            request.url(replaceDomainInUrl(request.getUrl(), mMasterNetForBusiness));
        }

        request.execute(new StringCallback() {
            @Override
            public void onError(Throwable throwable, long code) {
                // A first attempt that succeeds never probes; a failure with no usable backups
                // goes to the caller as is.
                if (mBusinessBackupDomains == null || mBusinessBackupDomains.isEmpty() || !mIsOpen) {
                    callback.onError(throwable, code);
                } else {
                    // The race runs on the pool so the HTTP callback thread is not held while the
                    // latch waits; true makes the winner the new business host.
                    mExecutorService.execute(() -> {
                        raceForBackupDomainsForBusiness(mBusinessBackupDomains, true, request, callback);
                    });
                }
            }

            @Override
            public void onResponse(String object, long code, double downloadSpeed, double downloadTime) {
                callback.onResponse(object, code, downloadSpeed, downloadTime);
            }
        });
    }

    /**
     * 备份域名竞速逻辑
     *
     * @param backupDomains 备份域名集合
     * @param request 当前请求
     * @param callback 请求回调
     */
    private void raceForBackupDomains(Set<String> backupDomains, RequestBuilder request, Callback callback) {
        MLog.d("================进入域名竞速逻辑================");
        // Bound to the main looper so final results can be posted there when the original request
        // asked for MAIN delivery.
        Handler handler = new Handler(Looper.getMainLooper());
        AtomicBoolean isResponseHandled = new AtomicBoolean(false); // 标志位，是否已处理响应
        AtomicBoolean isNeedRequestAgain = new AtomicBoolean(false); // 标志位，是否需要重新发起请求，避免重复请求
        // Example with three domains: two errors bring the count to 1, and a success then drains
        // it to 0; three errors also reach 0.
        CountDownLatch latch = new CountDownLatch(backupDomains.size()); // 同步 CountDownLatch 来追踪所有并发请求的完成状态
        List<Future<?>> futures = new CopyOnWriteArrayList<>(); // 集合，保存所有 Future 对象；探测成功时可能仍在添加

        // 构建每个请求的 RequestBuilder
        for (String backupDomain : backupDomains) {
            futures.add(mExecutorService.submit(() -> {
                // Each probe sends a GET to the same path on a backup host, keeping the original
                // port unless the backup names one. The example under replaceDomainInUrl shows the rewrite.
                String targetUrl = replaceDomainInUrl(request.getUrl(), backupDomain);
                // A probe only checks whether the backup host answers the same path; its response
                // body is discarded.
                RequestBuilder requestBuilder = HttpManager.getInstanse().httpRequest()
                        .get()
                        .url(targetUrl)
                        .httpThreadMode(HttpThreadMode.BACKGROUND)
                        .setTimeout(5);

                requestBuilder.execute(new StringCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        // 处理错误，并根据情况决定是否减少 latch 计数
                        if (!isResponseHandled.get()) {
                            // 如果没有成功响应，检查是否是最后一个请求，并且尚未处理响应
                            if (latch.getCount() == 1 && isResponseHandled.compareAndSet(false, true)) {
                                // Only the error that sees a count of 1, the last outstanding
                                // probe, sends the failure report, so it is sent once per race.
                                Map<String, String> map = new HashMap<>();
                                map.put("targetUrl", backupDomain);
                                map.put("backupdomains", backupDomains.toString());
                                PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin",
                                        "sdkReport", "raceForBackupDomains_fail", GsonUtil.toJson(map));
                            }
                        }
                        latch.countDown(); // 无论成功还是失败，因为在这一轮竞速请求中已经有了结果，所以需要减少 latch 计数
                    }

                    @Override
                    public void onResponse(String object, long code, double downloadSpeed, double downloadTime) {
                        // compareAndSet lets only the first success win; later successes only
                        // count down, which does nothing once the latch is at zero.
                        if (isResponseHandled.compareAndSet(false, true)) {
                            mMasterNetForConfig = backupDomain;  // 成功响应
                            isNeedRequestAgain.compareAndSet(false, true);
                            Map<String, String> map = new HashMap<>();
                            map.put("targetUrl", backupDomain);
                            PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin",
                                    "sdkReport", "raceForBackupDomains_success", GsonUtil.toJson(map));
                            // Cancelling stops probe tasks from starting that have not run yet;
                            // draining the latch releases the waiting thread without waiting for
                            // slower probes.
                            cancelOtherRequests(futures); // 取消其他未完成的请求
                            while (latch.getCount() > 0) {
                                latch.countDown();
                            }
                        } else {
                            latch.countDown();
                        }
                    }
                });
            }));
        }

        // If the wait is interrupted, the interrupt flag is restored and the flow goes on with
        // whatever outcome was recorded; if no probe succeeded, the caller receives code -500.
        try {
            // 等待所有并发请求完成
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // 恢复中断状态
        }

        // 在这里处理所有请求的结果
        if (isNeedRequestAgain.get()) {
            // The caller's own request is re-aimed at the winner, keeping its path, query and,
            // unless the winner names one, its port.
            if (mMasterNetForConfig != null && mMasterNetForConfig.trim().length() > 0) {
                request.url(replaceDomainInUrl(request.getUrl(), mMasterNetForConfig));
            }
            // 成功的回调
            if(callback instanceof StringCallback) {
                request.execute(new StringCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        // Requests marked MAIN have their result posted through the handler;
                        // otherwise the callback runs on whatever thread the HTTP layer used.
                        if (request.getHttpThreadMode() == HttpThreadMode.MAIN) {
                            handler.post(() -> callback.onError(throwable, code));
                        } else {
                            callback.onError(throwable, code);
                        }
                    }

                    @Override
                    public void onResponse(String object, long code, double downloadSpeed, double downloadTime) {
                        if (request.getHttpThreadMode() == HttpThreadMode.MAIN) {
                            handler.post(() -> {
                                callback.onResponse(object, code, downloadSpeed, downloadTime);
                            });
                        } else {
                            callback.onResponse(object, code, downloadSpeed, downloadTime);
                        }
                    }
                });
            } else if(callback instanceof FileCallback) {
                request.execute(new FileCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        if (request.getHttpThreadMode() == HttpThreadMode.MAIN) {
                            handler.post(() -> callback.onError(throwable, code));
                        } else {
                            callback.onError(throwable, code);
                        }
                    }

                    @Override
                    public void onResponse(File object, long code, double downloadSpeed, double downloadTime) {
                        if (request.getHttpThreadMode() == HttpThreadMode.MAIN) {
                            handler.post(() -> {
                                callback.onResponse(object, code, downloadSpeed, downloadTime);
                            });
                        } else {
                            callback.onResponse(object, code, downloadSpeed, downloadTime);
                        }
                    }

                    @Override
                    public void onProgress(int progress, long total, boolean done) {
                        // Progress events are forwarded directly and are not posted to the main
                        // thread.
                        callback.onProgress(progress, total, done);
                    }
                });
            } else {
                // Code -405: a probe succeeded, but the callback is neither kind, so the request
                // is not re-sent.
                callback.onError(new Exception(), -405L);
            }
        } else {
            // 失败的回调
            callback.onError(new Exception(), -500L);
        }
    }

    // 取消其他未完成的请求
    private void cancelOtherRequests(List<Future<?>> futures) {
        // Each probe task is cancelled with interruption unless it has already finished or been
        // cancelled.
        for (Future<?> future : futures) {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);  // 取消未完成的请求
            }
        }
    }

    /**
     * 备份域名竞速逻辑
     *
     * @param backupDomains 备份域名集合
     * @param needReplaceMasterNet 是否替换为竞速成功后域名
     * @param request 当前请求
     * @param callback 请求回调
     */
    private void raceForBackupDomainsForBusiness(Set<String> backupDomains, boolean needReplaceMasterNet, RequestBuilder request, Callback callback) {
        // The race runs the same latch-and-flag protocol as raceForBackupDomains, but it probes
        // bare backup URLs and can move the business host.
        MLog.d("================进入域名竞速逻辑================");
        AtomicBoolean isResponseHandled = new AtomicBoolean(false); // 标志位，是否已处理响应
        AtomicBoolean isNeedRequestAgain = new AtomicBoolean(false); // 标志位，是否需要重新发起请求，避免重复请求
        CountDownLatch latch = new CountDownLatch(backupDomains.size()); // 同步 CountDownLatch 来追踪所有并发请求的完成状态
        List<Future<?>> futures = new CopyOnWriteArrayList<>(); // 集合，保存所有 Future 对象；探测成功时可能仍在添加

        // 构建每个请求的 RequestBuilder
        for (String backupDomain : backupDomains) {
            futures.add(mExecutorService.submit(() -> {
                // The probe requests the backup URL itself, not the original request's path.
                RequestBuilder requestBuilder = HttpManager.getInstanse().httpRequest()
                        .get()
                        .url(backupDomain)
                        .httpThreadMode(HttpThreadMode.BACKGROUND)
                        .setTimeout(5);

                requestBuilder.execute(new StringCallback() {
                    @Override
                    public void onError(Throwable throwable, long code) {
                        // 处理错误，并根据情况决定是否减少 latch 计数
                        if (!isResponseHandled.get()) {
                            // 如果没有成功响应，检查是否是最后一个请求，并且尚未处理响应
                            if (latch.getCount() == 1 && isResponseHandled.compareAndSet(false, true)) {
                                // As in the config race, the last probe to fail sends the failure
                                // report exactly once.
                                Map<String, String> map = new HashMap<>();
                                map.put("targetUrl", backupDomain);
                                map.put("backupdomains", backupDomains.toString());
                                PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin",
                                        "sdkReport", "raceForBackupDomains_fail", GsonUtil.toJson(map));
                            }
                        }
                        latch.countDown(); // 无论成功还是失败，因为在这一轮竞速请求中已经有了结果，所以需要减少 latch 计数
                    }

                    @Override
                    public void onResponse(String object, long code, double downloadSpeed, double downloadTime) {
                        if (isResponseHandled.compareAndSet(false, true)) {  // 成功响应
                            if (needReplaceMasterNet) {
                                mMasterNetForBusiness = backupDomain;
                                // The failed host, taken from the request's current URL, replaces
                                // the winner, so the host that failed becomes a backup for later
                                // races.
                                backupDomains.remove(mMasterNetForBusiness);
                                backupDomains.add(getHost(request.getUrl()));
                            }
                            // Reports success, cancels the other probes and drains the latch,
                            // following the same order as the config race.
                            isNeedRequestAgain.compareAndSet(false, true);
                            Map<String, String> map = new HashMap<>();
                            map.put("targetUrl", backupDomain);
                            PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin",
                                    "sdkReport", "raceForBackupDomains_success", GsonUtil.toJson(map));
                            cancelOtherRequests(futures); // 取消其他未完成的请求
                            while (latch.getCount() > 0) {
                                latch.countDown();
                            }
                        } else {
                            latch.countDown();
                        }
                    }
                });
            }));
        }

        // The business callback receives code -500 when no probe answered.
        try {
            // 等待所有并发请求完成
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt(); // 恢复中断状态
        }

        // 在这里处理所有请求的结果
        if (isNeedRequestAgain.get()) {
            // 成功的回调
            if (mMasterNetForBusiness != null && mMasterNetForBusiness.trim().length() > 0) {
                // The original request is retried against the new business host, keeping its path
                // and query.
                request.url(replaceDomainInUrl(request.getUrl(), mMasterNetForBusiness));
            }
            // Results go straight to the caller on the HTTP layer's thread; unlike the config
            // race, nothing is posted to the main thread.
            request.execute(new StringCallback() {
                @Override
                public void onError(Throwable throwable, long code) {
                    callback.onError(throwable, code);
                }

                @Override
                public void onResponse(String object, long code, double downloadSpeed, double downloadTime) {
                    callback.onResponse(object, code, downloadSpeed, downloadTime);
                }
            });
        } else {
            // 失败的回调
            callback.onError(new Exception(), -500L);
        }
    }

    private String getHost(String url) {
        try {
            if (url == null || url.trim().isEmpty()) {
                return "";
            }

            URL raw = new URL(url);
            String protocol = raw.getProtocol();
            int port = raw.getPort();
            String portStr = (port > -1) ? ":" + port : "";
            String host = raw.getHost();
            return protocol + "://" + host + portStr;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Puts the target's scheme and host in place of the url's, e.g. ("http://a.com:8080/p?q=1", "https://b.com")
     * gives "https://b.com:8080/p?q=1". A target that names its own port keeps that port.
     */
    private String replaceDomainInUrl(String url, String targetUrl) {
        try {
            URL raw = new URL(url);
            int port = raw.getPort();
            String portStr = (port > -1) ? ":" + port : "";
            String protocol = raw.getProtocol();
            String host = targetUrl;
            String filePath = raw.getFile();
            if (targetUrl.startsWith("http://") || targetUrl.startsWith("https://")) {
                int index = targetUrl.indexOf("://") + 3;
                protocol = targetUrl.substring(0, index - 3);
                host = targetUrl.substring(index);
            }
            // getFile holds the path plus query; a host containing ":", such as "b.com:9000",
            // drops the original port.
            return protocol + "://" + host + (host.contains(":") ? "" : portStr) + filePath;
        } catch (Exception e) {
            // A URL that cannot be parsed is returned unchanged, so the request keeps its old
            // host.
            return url;
        }
    }

    /**
     * Holder-class idiom: the JVM builds the instance when getInstance first touches this class,
     * and class initialization makes that thread-safe.
     */
    private static class HttpNetHelperHolder {
        private static final HttpNetHelper INSTANCE = new HttpNetHelper();
    }
}
