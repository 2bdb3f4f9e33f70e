/*
 * Holds the metadata of a cache entry as a mutable bean: setters fill it and the Cache interface
 * reads it back. Creation time is kept as epoch milliseconds and turned into a Date only when it
 * is requested. Project, owner and last-modified time are not supported and throw. copy() produces
 * a separate entry whose nested metadata is cloned.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Cache;
import com.aliyun.odps.compiler.meta.MetaData;
import com.aliyun.odps.meta2.serde.SerDeUtil;

import java.util.Date;
import java.util.List;

public class CacheModel implements Cache, Model<CacheModel> {
    private String name;
    private long createdTime;
    private String generationNode;
    private List<String> files;
    private String jobId;
    private String taskName;
    /**
     * Transient and derived from createdTime, so it is rebuilt lazily rather than stored.
     */
    private transient Date creationTime;
    private Double rowCount;
    private Double size;
    private MetaData metaData;

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getGenerationNode() {
        return generationNode;
    }

    @Override
    public List<String> getFiles() {
        return files;
    }

    @Override
    public String getJobId() {
        return jobId;
    }

    @Override
    public String getTaskName() {
        return taskName;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Project is not kept in this model, so the call always throws.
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
        // Built on the first call and reused; a later setCreatedTime does not refresh a Date that
        // was already built.
        if (creationTime == null) {
            creationTime = new Date(createdTime);
        }
        return creationTime;
    }

    @Override
    public Date getLastModifiedTime() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Double getRowCount() {
        return rowCount;
    }

    @Override
    public Double getSize() {
        return size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setGenerationNode(String generationNode) {
        this.generationNode = generationNode;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setRowCount(Double rowCount) {
        this.rowCount = rowCount;
    }

    public void setSize(Double size) {
        this.size = size;
    }

    @Override
    public CacheModel copy() {

        // The copy leaves creationTime unset, so it is rebuilt from createdTime, and it shares the
        // files list with this entry.
        CacheModel n = new CacheModel();

        n.createdTime = createdTime;
        n.files = files;
        n.jobId = jobId;
        n.name = name;
        n.taskName = taskName;
        n.generationNode = generationNode;
        n.rowCount = rowCount;
        n.size = size;
        // Only metaData is cloned; the cast requires a non-null metaData to be a MetaDataModel,
        // otherwise copy throws ClassCastException.
        n.metaData = SerDeUtil.cloneValue((MetaDataModel)metaData);

        return n;
    }

    public void setMetaData(MetaData metaData) {
        this.metaData = metaData;
    }

    @Override
    public MetaData getMetaData() {
        return metaData;
    }
}
