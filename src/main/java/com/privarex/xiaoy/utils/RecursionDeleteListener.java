/*
 * Callback contract with a running check and a per-file notification that carries an absolute path
 * and a size.
 */
package com.privarex.xiaoy.utils;

/**
 * 文件夹删除监听
 */
public interface RecursionDeleteListener {

    public boolean isRunning();

    public void onDeleteFile(String absolutePath, long size);


}
