package com.pellarix.framework.http;

/**
 * 请求分析拦截器（预留，当前不参与请求）
 */
public interface HttpAnalysisInterceptor {
}
