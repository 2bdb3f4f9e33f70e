/*
 * Exposes a server entity's string parameters and its FDW name.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Map;

public interface Server extends OdpsEntity {
    Map<String, String> getParameters();

    String getFdwName();
}
