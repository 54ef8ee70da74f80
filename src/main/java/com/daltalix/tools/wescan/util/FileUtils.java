/*
 * Creates a directory together with any missing parents when it does not already exist, printing
 * instead of throwing any exception raised on the way.
 */
package com.daltalix.tools.wescan.util;

import java.io.File;

/**
 * 文件操作辅助类
 */
public final class FileUtils {

    /**
     * 确保目录存在
     */
    public static final void ensureDirectory(File dir) {
        try {
            if (!dir.exists()) {
                dir.mkdirs();
                ensureDirectory(dir.getParentFile());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
