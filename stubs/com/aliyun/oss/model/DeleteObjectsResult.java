// Stand-in for the object-store client type of this name (buckets are directories under a local root); written from the callers in com/alibaba/dt.
package com.aliyun.oss.model;

/**
 * The deleted keys.
 */
public class DeleteObjectsResult {
    private java.util.List<String> deletedObjects;

    public DeleteObjectsResult() {
    }

    public java.util.List<String> getDeletedObjects() {
        return deletedObjects;
    }

    public void setDeletedObjects(java.util.List<String> deletedObjects) {
        this.deletedObjects = deletedObjects;
    }
}
