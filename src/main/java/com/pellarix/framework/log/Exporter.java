package com.pellarix.framework.log;

/**
 * 日志导出接口，每条日志都会交给已添加的导出器
 */
public interface Exporter {

    /**
     * @param level "D" 或 "E"
     */
    void export(String level, String tag, String msg, Throwable tr);
}
