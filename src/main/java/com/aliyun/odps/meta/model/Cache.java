/*
 * Holds the metadata of one cached result: name, files, row count, size, creation time and the
 * node that produced it, all set through setters. Creation time, job id and task name are worked
 * out lazily on first read from createdTime and generationNode, while project, owner and
 * last-modified time are not supported.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.exception.MetaException;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cache implements com.aliyun.odps.compiler.meta.Cache {

    private String name;
    private long createdTime;
    private String generationNode;
    private List<String> files;
    private String jobId;
    private String taskName;
    private Double rowCount;
    private Double size;
    private String statRouterStr;

    /**
     * Date built from createdTime on the first getCreationTime call and kept; transient, so Java
     * serialization leaves it out.
     */
    private transient Date creationTime;

    private String variableInfo;

    public String getStatRouterStr() {
        return this.statRouterStr;
    }

    public void setStatRouterStr(String statRouterStr) {
        this.statRouterStr = statRouterStr;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Project, owner and last-modified time are not kept here; these getters throw
     * UnsupportedOperationException on every call.
     */
    @Override
    public String getProject() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getOwner() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Date getCreationTime() {
        // createdTime is read as seconds and scaled to milliseconds, so a createdTime of 1000
        // gives a Date 1,000,000 ms after the epoch.
        if (null == creationTime) {
            creationTime = new Date(createdTime * 1000L);
        }
        return creationTime;
    }

    @Override
    public Date getLastModifiedTime() {
        throw new UnsupportedOperationException();
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> pages) {
        this.files = pages;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String getGenerationNode() {
        return generationNode;
    }

    // AccessName: ${prefix}/9a44966b5c444b63bddd4bcb2309b4ca/JobMaster_M1
    private static final Pattern AccessNamePattern = Pattern.compile(
            "([a-zA-Z0-9_]+)/(JobMaster|ServiceMode)_([a-zA-Z0-9_]+)$"
    );

    public void setGenerationNode(String generationNode) {
        this.generationNode = generationNode;
    }

    @Override
    public String getJobId() {
        // jobId and taskName are filled by the same parse, so whichever getter runs first also
        // sets the other; with no generationNode both stay null.
        if (null == jobId && null != generationNode) {
            parseFromGenerationNode();
        }

        return jobId;
    }

    /**
     * Matches the end of generationNode: group 1 is the segment just before "/JobMaster_" or
     * "/ServiceMode_", and group 3 is the suffix after the underscore, so "abc/JobMaster_M1"
     * yields job id "abc" and task name "M1". A node that does not match makes getJobId or
     * getTaskName throw MetaException.
     */
    private void parseFromGenerationNode() {
        Matcher matcher = AccessNamePattern.matcher(this.generationNode);
        if (matcher.find()) {
            jobId = matcher.group(1);
            taskName = matcher.group(3);
        } else {
            throw new MetaException("Illegal fuxi job access name: " + generationNode);
        }
    }

    @Override
    public String getTaskName() {
        if (null == taskName && null != generationNode) {
            parseFromGenerationNode();
        }

        return taskName;
    }

    @Override
    public Double getRowCount() {
        return rowCount;
    }

    public void setRowCount(Double rowCount) {
        this.rowCount = rowCount;
    }

    @Override
    public Double getSize() {
        return size;
    }

    public void setSize(Double size) {
        this.size = size;
    }

    public void setVariableInfo(String variableInfo) {
        this.variableInfo = variableInfo;
    }
}
