/*
 * Combines a Java resolver and a Python resolver behind the single UdtTypeResolver interface,
 * asking them in that order. initialize and close are passed to both. resolve returns the first
 * non-null answer, every resource is offered to each resolver, and getResources merges what they
 * hold.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.UdtStructType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OdpsUdtTypeResolver implements UdtTypeResolver {
    private List<UdtTypeResolver> resolvers = new ArrayList<>();

    public OdpsUdtTypeResolver() {
        resolvers.add(new JavaUdtTypeResolver());
        resolvers.add(new PythonUdtTypeResolver());
    }

    @Override
    public void initialize(CompilerContext context) {
        for (UdtTypeResolver resolver : resolvers) {
            resolver.initialize(context);
        }
    }

    @Override
    public UdtStructType resolve(String packageName, String className) {
        // Because of this order, a name that both resolvers know resolves to the Java result. If
        // neither resolves it, the result is null.
        for (UdtTypeResolver resolver : resolvers) {
            UdtStructType resolve = resolver.resolve(packageName, className);
            if (resolve != null) {
                return resolve;
            }
        }
        return null;
    }

    @Override
    public boolean addUdtResource(Resource r) {
        boolean res = false;
        // 此处需要把所有的resolver的addUdtResource都执行一遍
        // resolvers第一个为java的resolve, 第二个是python的
        for (UdtTypeResolver resolver : resolvers) {
            // The non-short-circuit |= makes every resolver receive the resource even after one
            // has accepted it. The result is true if at least one accepted it.
            res |= resolver.addUdtResource(r);
        }
        return res;
    }

    @Override
    public Set<Resource> getResources() {
        // With one resolver its own set is returned directly. With more, a new HashSet is built,
        // so a resource held by both appears once, as far as Resource equality allows.
        if (resolvers.size() == 1) {
            return resolvers.get(0).getResources();
        }
        Set<Resource> res = new HashSet<>();
        for (UdtTypeResolver resolver : resolvers) {
            res.addAll(resolver.getResources());
        }
        return res;
    }

    @Override
    public void close() throws IOException {
        for (UdtTypeResolver resolver : resolvers) {
            resolver.close();
        }
    }
}
