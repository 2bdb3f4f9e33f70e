package com.aliyun.common.utils;

import java.text.MessageFormat;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 读取提示信息的资源文件。资源名 name 对应 classpath 上的 com/aliyun/common/utils/name.properties
 */
public class ResourceManager {

    private static final Map<String, ResourceManager> INSTANCES = new ConcurrentHashMap<String, ResourceManager>();

    private final ResourceBundle bundle;

    private ResourceManager(String baseName) {
        this.bundle = ResourceBundle.getBundle(ResourceManager.class.getPackage().getName() + "." + baseName);
    }

    public static ResourceManager getInstance(String baseName) {
        return INSTANCES.computeIfAbsent(baseName, ResourceManager::new);
    }

    public String getString(String key) {
        return bundle.getString(key);
    }

    public String getFormattedString(String key, Object... args) {
        return MessageFormat.format(getString(key), args);
    }
}
