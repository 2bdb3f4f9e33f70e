/*
 * Base class for encryption utilities. Its two encrypt overloads reject every call, so subclasses
 * must override the ones they support. A static helper prepares the JVM to find the mpc4j native
 * library.
 */
package com.alibaba.dt.wuliang.core.util;

import com.alibaba.dt.wuliang.core.tool.external.CsvFsTool;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.google.common.base.Strings;

import java.lang.reflect.Field;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseEncryptUtil implements EncryptUtil {

    private static final Logger LOG = LoggerFactory.getLogger(BaseEncryptUtil.class);

    @Override
    public String encrypt(Object message, String step) {
        throw new UnsupportedOperationException("暂时不支持的类型");
    }

    @Override
    public String encrypt(Object message, String step, Boolean needDigest) {
        throw new UnsupportedOperationException("暂时不支持的类型");
    }

    /**
     * Returns false and changes nothing when the library file is absent. Otherwise it puts the
     * directory in front of java.library.path, e.g. "/usr/lib" becomes "/user/local/lib:/usr/lib".
     * It returns true even if clearing the cached paths fails, and it only changes the search
     * path: loading the library is left to the caller.
     */
    public static boolean tryUseMpc4jNativeLibrary() {
        FsTool fsTool = new CsvFsTool();
        if (fsTool.fileExist("/user/local/lib/libmpc4j-native-tool.so")) {
            String path = "java.library.path";
            String libPath = "/user/local/lib";
            String prePath = System.getProperty(path);
            if (Strings.isNullOrEmpty(prePath)) {
                prePath = libPath;
            } else {
                prePath = libPath + ":" + prePath;
            }
            System.setProperty(path, prePath);
            try {
                // reset the cached library paths so the new java.library.path is picked up
                Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
                fieldSysPath.setAccessible(true);
                fieldSysPath.set(null, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LOG.info("Load system lib: {}", prePath);
            return true;
        } else return false;
    }


}
