/*
 * Presents a project as its single schema, named "default". Each getter delegates to the project
 * at call time rather than copying its values, and getParent returns that same project.
 */
package com.aliyun.odps.compiler.meta;

import java.util.Date;

public class DefaultSchema implements Schema {

    private final Project project;

    public DefaultSchema(Project project) {
        this.project = project;
    }

    @Override
    public Tables getTables() {
      return project.getTables();
    }

    @Override
    public Functions getFunctions() {
        return project.getFunctions();
    }

    @Override
    public Resources getResources() {
        return project.getResources();
    }

    @Override
    public String getName() {
        // Always "default", the same name that DefaultSchemas matches.
        return "default";
    }

    @Override
    public String getProject() {
        return project.getName();
    }

    @Override
    public String getOwner() {
        return project.getOwner();
    }

    @Override
    public Date getCreationTime() {
        return project.getCreationTime();
    }

    @Override
    public Date getLastModifiedTime() {
        return project.getLastModifiedTime();
    }

    @Override
    public Project getParent() {
        return project;
    }


}
