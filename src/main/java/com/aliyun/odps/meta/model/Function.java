/*
 * Models a function with its project, name, class path, owner, times and dependent resources. Both
 * create factories store each dependency as a "project.name" string in resourceStrs. getResources
 * later resolves these strings through the transient MetaManagerContext: it fetches missing
 * resources from metaClient, caches them in metaStore and returns the store's instances. The
 * context must be attached through updateMetaManagerContext before getResources is called,
 * including after deserialization, because transient fields are not restored.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.exception.MetaException;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class Function implements com.aliyun.odps.compiler.meta.Function {

    String project;

    String name;
    String clazz;
    String owner;

    /**
     * Set only by updateMetaManagerContext; getResources dereferences it, so it must be set first.
     */
    transient MetaManagerContext metaManagerContext;

    // 下面是需要管理的 collected metadata
    // 依赖的资源
    List<String> resourceStrs;
    /**
     * Built lazily by getResources from resourceStrs; transient, so it is rebuilt after
     * deserialization.
     */
    transient List<com.aliyun.odps.compiler.meta.Resource> resources;
    private Date creationTime;
    private Date lastModifiedTime;

    @Override
    public String getProject() {
        return project;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOwner() {
        return owner;
    }

    @Override
    public Date getCreationTime() {
        return creationTime;
    }

    @Override
    public Date getLastModifiedTime() {
        return lastModifiedTime;
    }

    @Override
    public String getClassPath() {
        return clazz;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(project);
        sb.append(".");
        sb.append(name);
        sb.append(" ");
        if (resources != null && resources.size() > 0) {
            sb.append("[");
            for (int i = 0; i < resources.size(); ++i) {
                sb.append(resources.get(i));
                if (i < resources.size() - 1) {
                    sb.append(", ");
                }
            }
            sb.append("]");
        }
        return sb.toString();
    }

    @Override
    public List<com.aliyun.odps.compiler.meta.Resource> getResources() throws MetaException {
        // The list is resolved once; later calls return the same list without consulting the store
        // again.
        if (resources == null) {
            resources = Lists.newArrayList();
            for (String rs : getResourceNames()) {
                // Splits at the first dot into at most two parts, for example "prj.lib.jar"
                // becomes "prj" and "lib.jar"; every name therefore needs a dot, or p[1] does not
                // exist.
                String[] p = StringUtils.split(rs, ".", 2);
                if (!metaManagerContext.metaStore.resourceExists(p[0], p[1])) {
                    // A fetched resource gets this context so it can resolve its own metadata; a
                    // null fetch result is still handed to putResource.
                    Resource res = metaManagerContext.metaClient.getResource(p[0], p[1]);
                    if (res != null) {
                        res.metaManagerContext = metaManagerContext;
                    }
                    metaManagerContext.metaStore.putResource(p[0], p[1], res);
                }
                // Each entry is read back from the store, so the list holds the store's shared
                // instance rather than the freshly fetched one.
                resources.add(metaManagerContext.metaStore.getResource(p[0], p[1]));
            }
        }
        return resources;
    }

    @Override
    public List<String> getResourceNames() {
        // Created on demand so the factories can append to the same list they get back.
        if (resourceStrs == null) {
            resourceStrs = Lists.newArrayList();
        }
        return resourceStrs;
    }

    static Function create(String projectName, String funcName, com.aliyun.odps.Function ofunc) {
        Function func = new Function();
        func.project = projectName;
        func.name = funcName;
        func.owner = ofunc.getOwner();
        List<String> resStrs = func.getResourceNames();
        for (com.aliyun.odps.Resource r : ofunc.getResources()) {
            // The SDK name is split on "/", with the first segment used as the project and the
            // third as the resource name; for example, "prj/x/a.jar" is stored as "prj.a.jar".
            String[] p = r.getName().split("/");
            String resPrjName = p[0];
            String resName = p[2];
            resStrs.add(resPrjName + "." + resName);
        }
        func.clazz = ofunc.getClassPath();
        return func;
    }

    private Function() {
    }

    /**
     * Pushes the new context into every resource already resolved; entries are cast to this
     * package's Resource class.
     */
    void updateMetaManagerContext(MetaManagerContext metaManagerContext) {
        this.metaManagerContext = metaManagerContext;
        if (resources != null) {
            for (int i = 0; i < resources.size(); ++i) {
                Resource r = (Resource) resources.get(i);
                r.updateMetaManagerContext(metaManagerContext);
            }
        }
    }

    static Function create(MetaManagerContext ctx, org.apache.hadoop.hive.metastore.api.Function function) {
        Function func = new Function();
        func.project = function.getProject();
        func.name = function.getFAlias();
        func.clazz = function.getClazz();
        func.owner = function.getOwner();
        func.creationTime = new Date(function.getCreationTime());
        func.lastModifiedTime = new Date(function.getLastModifiedTime());

        List<String> resStrs = func.getResourceNames();
        resStrs.addAll(function.getDependResources().stream().map(r -> {
            // A missing or empty "project" entry falls back to the function's own project; for
            // example, a dependency "a.jar" of a function in "fp" is stored as "fp.a.jar".
            String prj = Strings.isNullOrEmpty(r.getExtendCol().get("project")) ? function.getProject() : r.getExtendCol().get("project");
            return prj + "." + r.getName();
        }).collect(Collectors.toList()));

        return func;
    }
}
