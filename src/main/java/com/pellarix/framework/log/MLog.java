package com.pellarix.framework.log;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 日志：按设置输出到 logcat，并把每条记录交给各导出器
 */
public class MLog {
    private static final String TAG = "MelleRiaSdk";
    private static final List<Exporter> sExporters = new CopyOnWriteArrayList<>();
    private static final LogSetting sSetting = new LogSetting();

    public static class LogSetting {
        private volatile boolean mPrintToLogcat = true;
        private volatile boolean mSimpleMode = false;

        public LogSetting printToLogcat(boolean print) {
            mPrintToLogcat = print;
            return this;
        }

        public LogSetting simpleMode(boolean simple) {
            mSimpleMode = simple;
            return this;
        }
    }

    public static LogSetting getSetting() {
        return sSetting;
    }

    public static void addExporter(Exporter exporter) {
        if (exporter != null && !sExporters.contains(exporter)) {
            sExporters.add(exporter);
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log("D", tag, msg, null);
    }

    public static void e(String msg) {
        log("E", TAG, msg, null);
    }

    public static void e(Throwable tr) {
        log("E", TAG, String.valueOf(tr), tr);
    }

    public static void e(String msg, Throwable tr) {
        log("E", TAG, msg, tr);
    }

    private static void log(String level, String tag, String msg, Throwable tr) {
        // 非简洁模式下附带调用位置
        if (!sSetting.mSimpleMode) {
            for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
                if (element.getClassName().startsWith("com.") && !MLog.class.getName().equals(element.getClassName())) {
                    msg = "(" + element.getFileName() + ":" + element.getLineNumber() + ") " + msg;
                    break;
                }
            }
        }
        if (sSetting.mPrintToLogcat) {
            if ("E".equals(level)) {
                Log.e(tag, msg, tr);
            } else {
                Log.d(tag, msg);
            }
        }
        for (Exporter exporter : sExporters) {
            try {
                exporter.export(level, tag, msg, tr);
            } catch (Throwable ignored) {
            }
        }
    }
}
