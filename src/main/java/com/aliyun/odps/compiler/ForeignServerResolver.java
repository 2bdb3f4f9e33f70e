/*
 * Looks up, adds only when absent, or removes server type information by foreign server name.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;

public interface ForeignServerResolver extends CompilerComponent {

    ServerTypeInfo resolve(String serverName);

    ServerTypeInfo putIfAbsent(String serverName, ServerTypeInfo serverInfo);

    ServerTypeInfo remove(String serverName);
}
