/*
 * Subclass of BaseEncryptUtil that only holds string constants: a resource file name, the method
 * names for two receiver steps, and the underscore used to split map-reduce keys.
 */
package com.alibaba.dt.wuliang.core.util.psi;

import com.alibaba.dt.wuliang.core.util.BaseEncryptUtil;

public class CmPsiEncryptUtil extends BaseEncryptUtil {
    /** 资源文件名*/
    public final static String RESOURCE_FILE_NAME = "cm_psi_resource";

    public final static String RECEIVER_STEP1_ENCRYPT_METHOD_NAME = "generateClientInitDataPacket";

    public final static String RECEIVER_STEP2_ENCRYPT_METHOD_NAME = "generateLocalData";

    public static final String MAP_REDUCE_KEY_SPLITTER = "_";
}
