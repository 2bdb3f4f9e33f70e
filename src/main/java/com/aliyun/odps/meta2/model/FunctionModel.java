/*
 * Describes a stored function: class path, name, project, owner, timestamps, resource names and
 * definition text. It is filled through setters and read through the Function interface. The
 * setters are independent and can be called in any order. copy yields a new holder whose list and
 * date fields point at the same objects as the original's.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.meta.Resource;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

public class FunctionModel implements Function, Model<FunctionModel> {

    /**
     * A shared instance whose fields are all null. Anything that sets fields on it changes it for
     * every user.
     */
    public static final FunctionModel EMPTY_FUNCTION = new FunctionModel();

    String classPath;
    String name;
    String project;
    String owner;
    Date creationTime;
    Date lastModifiedTime;
    /**
     * Replaced by a fresh list in setResourceNames, but copy shares one list between both
     * instances.
     */
    List<String> resourceNames;
    String definitionText;
    String definitionExpandedText;

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setLastModifiedTime(Date lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    public void setResourceNames(List<String> resourceNames) {
        // Guava's newArrayList copies the elements, so later changes to the caller's list do not
        // reach this model. A null argument makes Guava throw a NullPointerException.
        this.resourceNames = Lists.newArrayList(resourceNames);
    }

    @Override
    public List<String> getResourceNames() {
        return resourceNames;
    }

    @Override
    public String getClassPath() {
        return classPath;
    }

    @Override
    public List<Resource> getResources() {
        return null;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getProject() {
        return project;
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

    public void setName(String name) {
        this.name = name;
    }

    public void setProject(String project) {
        this.project = project;
    }

    @Override
    public String getDefinitionText() {
        return definitionText;
    }

    public void setDefinitionText(String definitionText) {
        this.definitionText = definitionText;
    }

    @Override
    public String getDefinitionExpandedText() {
        return definitionExpandedText;
    }

    public void setDefinitionExpandedText(String definitionExpandedText) {
        this.definitionExpandedText = definitionExpandedText;
    }

    @Override
    public FunctionModel copy() {
        FunctionModel n = new FunctionModel();
        n.classPath = classPath;
        n.name = name;
        n.project = project;
        n.owner = owner;
        // Date is mutable, and both timestamps are shared by reference with the copy, as is
        // resourceNames. Changing one of those objects in place affects the original and the copy
        // alike.
        n.creationTime = creationTime;
        n.lastModifiedTime = lastModifiedTime;
        n.resourceNames = resourceNames;
        n.definitionText = definitionText;
        n.definitionExpandedText = definitionExpandedText;
        return n;
    }
}
