/*
 * Maps a ProtocolType to a Spec class by a naming convention and loads that class by reflection.
 * gennerateSpec builds on this: it creates a default instance when no JSON is given and otherwise
 * fills the class from JSON. ConfigBuilderTool uses createSpec for its specs map.
 */
package com.alibaba.dt.wuliang.common.tool;

import com.alibaba.dt.wuliang.common.conf.Spec;
import com.alibaba.dt.wuliang.common.enums.ProtocolType;
import com.google.gson.Gson;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates spec classes and instances for protocol types.
 */
public class SpecFactory {
    private static final Logger LOG  = LoggerFactory.getLogger(SpecFactory.class);
    private static final Gson   GSON = new Gson();

    /**
     * Create spec base on ProtocolType
     */
    public static Class createSpec(ProtocolType protocolType) throws ClassNotFoundException {
        // The class name is com.alibaba.dt.wuliang.core.spec.<baseType>.<code>Spec; for example,
        // base type "x" and code "Y" give com.alibaba.dt.wuliang.core.spec.x.YSpec.
        StringBuilder classPathBuilder = new StringBuilder();
        classPathBuilder.append("com.alibaba.dt.wuliang.core.spec");
        classPathBuilder.append(".");

        classPathBuilder.append(protocolType.getBaseType());

        classPathBuilder.append(".");
        classPathBuilder.append(protocolType.getCode());
        classPathBuilder.append("Spec");

        String className = classPathBuilder.toString();

        // ClassNotFoundException is passed up to the caller; ConfigBuilderTool catches it per
        // entry.
        return Class.forName(className);
    }

    public static Spec gennerateSpec(ProtocolType protocolType, String specStr) {
        try {
            Class specClass = createSpec(protocolType);
            if (null == specStr) {
                LOG.info("specStr == null");
                // A default instance needs an accessible no-argument constructor.
                return (Spec)specClass.newInstance();
            } else {
                return (Spec)GSON.fromJson(specStr, specClass);
            }
        } catch (Exception e) {
            // Any failure is logged with only its cause and rethrown as
            // UnsupportedOperationException, which does not carry the original exception.
            LOG.error("create spec for pt {} str {} error {}", protocolType.name(), specStr, e.getCause());
            throw new UnsupportedOperationException("Illegal proto type " + protocolType);
        }
    }
}
