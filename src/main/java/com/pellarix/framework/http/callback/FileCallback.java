package com.pellarix.framework.http.callback;

import java.io.File;

/**
 * 下载文件回调
 */
public abstract class FileCallback extends Callback<File> {
}
