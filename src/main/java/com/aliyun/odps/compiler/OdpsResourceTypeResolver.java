/*
 * Looks up resources by project and name through an Odps metadata handle; it needs no context
 * setup and cannot create resources.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.meta.Odps;
import com.aliyun.odps.compiler.meta.Project;
import com.aliyun.odps.compiler.meta.Resource;

public class OdpsResourceTypeResolver implements ResourceTypeResolver {

    private Odps odps;

    public OdpsResourceTypeResolver(Odps odps) {
        this.odps = odps;
    }

    @Override
    public void initialize(CompilerContext context) {

    }

    @Override
    public Resource resolve(String project, String resource) {
        // An unknown project yields null rather than an exception; otherwise the lookup goes to
        // that project's resource map by name.
        Project proj = odps.getProjects().get(project);
        if (proj == null) {
            return null;
        } else {
            return proj.getResources().get(resource);
        }
    }

    @Override
    public void create(Resource resource) {
        throw new RuntimeException("Not supported");
    }
}
