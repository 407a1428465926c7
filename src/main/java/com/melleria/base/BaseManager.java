/*
 * Process-wide singleton that holds the host context, the registered main activity and the loaded
 * config, and boots the plugin system. initialize must run first: it sets up the key-value store
 * and the HTTP adapter, scans the given packages on the class path for top-level classes, hands
 * each one to PlugRouter, lets every registered plug run initOnApplication, and hooks
 * ActivityLifecycle into the application. The three activity callbacks only forward to
 * ActivityLifecycle, and getSDKFuncService returns the same router the scan filled.
 */
package com.melleria.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.core.ActivityLifecycle;
import com.pellarix.framework.config.delegate.ConfigData;
import com.pellarix.framework.http.HttpAdapter;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.UrlConnectionAdapter;
import com.pellarix.framework.kv.MKV;
import com.pellarix.framework.log.Exporter;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.IRouter;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.PlugRouter;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;

/**
 * SDK 核心：保存宿主上下文、主 activity 和配置，登记插件并分发生命周期
 */
public class BaseManager {
    private static final BaseManager INSTANCE = new BaseManager();

    /**
     * Null until initialize runs, so host-context readers such as AesUtil depend on initialize
     * having been called first.
     */
    private Context mHostContext;
    private Activity mMainActivity;
    /**
     * Set only through registerConfigData. ConfigService reads it on every section lookup and
     * treats null as no config.
     */
    private ConfigData mConfigData;

    private BaseManager() {
    }

    public static BaseManager getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化：设置网络适配器，在给定包中找到 @APlug/@AFunc 类并登记，调用插件的 initOnApplication，
     * 注册 activity 生命周期监听
     */
    public void initialize(Application application, String[] packages) {
        // Stored before any plug runs, so initOnApplication can already read getHostContext.
        mHostContext = application;
        MKV.initialize(application);
        HttpAdapter adapter = new UrlConnectionAdapter();
        HttpManager.getInstanse().constructBuilder().addHttpAdapterFactory(() -> adapter).build();

        PlugRouter router = PlugRouter.getRouter();
        router.clear();
        for (String className : findClassNames(application.getClassLoader(), packages)) {
            try {
                // Passing false loads the class without running its static initializers. A class
                // that fails to load or register is logged and skipped, so the rest still
                // register.
                router.register(Class.forName(className, false, application.getClassLoader()));
            } catch (Throwable e) {
                MLog.e("register " + className + " failed", e);
            }
        }
        // Plugs start only after all classes are registered, and an Exception in one plug does not
        // stop the others.
        for (Plug plug : router.getPlugs()) {
            try {
                plug.initOnApplication(application);
            } catch (Exception e) {
                MLog.e(plug.getPlugName() + " initOnApplication failed", e);
            }
        }
        ActivityLifecycle.getInstance().register(application);
        application.registerActivityLifecycleCallbacks(ActivityLifecycle.getInstance());
    }

    /**
     * 类路径中给定包（含子包）下的顶层类名
     */
    private static List<String> findClassNames(ClassLoader loader, String[] packages) {
        List<String> names = new ArrayList<>();
        for (String pkg : packages) {
            String path = pkg.replace('.', '/');
            try {
                for (URL url : Collections.list(loader.getResources(path))) {
                    // For a jar, every entry of the whole jar goes through addClassName, not only
                    // the entries under path.
                    if ("jar".equals(url.getProtocol())) {
                        for (JarEntry entry : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                            addClassName(names, entry.getName());
                        }
                    } else {
                        // Otherwise the URL is read as a folder. A URL that is not a file URI
                        // throws here, which ends the scan of this package at the catch below.
                        collect(new File(url.toURI()), path, names);
                    }
                }
            } catch (Exception e) {
                MLog.e("scan " + pkg + " failed", e);
            }
        }
        return names;
    }

    /**
     * Walks dir depth-first, adding each folder name to path, so a file found under com/a/b gives
     * the entry com/a/b/C.class. A folder whose listFiles returns null is skipped.
     */
    private static void collect(File dir, String path, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, path + "/" + file.getName(), names);
            } else {
                addClassName(names, path + "/" + file.getName());
            }
        }
    }

    private static void addClassName(List<String> names, String entry) {
        // Entries containing $ (nested and anonymous classes) and non-.class entries are dropped.
        // For example, com/a/Foo.class becomes com.a.Foo, while com/a/Foo$1.class is ignored.
        if (entry.endsWith(".class") && !entry.contains("$")) {
            String name = entry.substring(0, entry.length() - ".class".length()).replace('/', '.');
            if (!names.contains(name)) {
                names.add(name);
            }
        }
    }

    /**
     * 全局关闭：释放主 activity 和网络线程
     */
    public void release() {
        // The host context and the config data are kept.
        mMainActivity = null;
        HttpManager.getInstanse().release();
    }

    public void addLogMonitor(Exporter exporter) {
        MLog.addExporter(exporter);
    }

    public IRouter getSDKFuncService() {
        return PlugRouter.getRouter();
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        ActivityLifecycle.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        ActivityLifecycle.getInstance().onConfigurationChanged(activity, newConfig);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ActivityLifecycle.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void registerActivity(Activity activity) {
        mMainActivity = activity;
    }

    public Context getHostContext() {
        return mHostContext;
    }

    public Activity getMainActivity() {
        return mMainActivity;
    }

    public void registerConfigData(ConfigData configData) {
        mConfigData = configData;
    }

    public ConfigData getConfigData() {
        return mConfigData;
    }
}
