/*
 * Plain holder for one resource's description, filled through setters and read through the
 * Resource getters. getInputStream and getScript return the same stream field. getLocalPath
 * carries a @Load annotation for the resource.script type, while its body returns the stored path.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.meta2.aop.Load;

import java.io.InputStream;
import java.util.Date;

public class ResourceModel implements Resource, Model<ResourceModel> {
    String comment;
    Type type;
    /**
     * The resource content as a stream; getInputStream and getScript both hand out this same
     * object.
     */
    InputStream script;
    String localPath;
    String name;
    String project;
    String owner;
    Date creationTime;
    Date lastModifiedTime;

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public InputStream getInputStream() {
        return script;
    }

    /**
     * The body returns the stored localPath, which is null if setLocalPath was never called.
     */
    @Override
    @Load(field = "localPath", type = "resource.script")
    public String getLocalPath() {
        return localPath;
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

    public void setProject(String project) {
        this.project = project;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setType(Resource.Type type) {
        this.type = type;
    }

    public InputStream getScript() {
        return script;
    }

    public void setScript(InputStream script) {
        this.script = script;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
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


    /**
     * Field-by-field copy, so the copy shares the same InputStream and Date objects. Reading the
     * stream through either instance consumes it for both, and changing a Date affects both.
     */
    @Override
    public ResourceModel copy() {
        ResourceModel n =  new ResourceModel();
        n.comment = comment;
        n.type = type;
        n.script = script;
        n.localPath = localPath;
        n.name = name;
        n.project = project;
        n.owner = owner;
        n.creationTime = creationTime;
        n.lastModifiedTime = lastModifiedTime;
        return n;
    }
}
