/*
 * Declares a closeable compiler component that turns a project name and UDT name into a struct
 * type and keeps the set of resources added to it.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.UdtStructType;

import java.io.Closeable;
import java.util.Set;

public interface UdtTypeResolver extends CompilerComponent, Closeable {

    UdtStructType resolve(String projectName, String udtName);

    boolean addUdtResource(Resource r);

    Set<Resource> getResources();
}
