/*
 * Reusable ring event carrying a path, its DataGroup, a token and a properties map. copyOf copies
 * another event's references field by field, and reset clears every field for reuse.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import com.google.common.collect.ImmutableMap;

public final class PathEvent {
    private String path;
    private DataGroup group;
    private String token = "";
    private ImmutableMap<String, String> properties;

    public DataGroup getGroup() {
        return group;
    }
    
    public void setGroup(DataGroup group) {
        this.group = group;
    }
    
    public String getPath() {
        return path;
    }
    
    public void setPath(String path) {
        this.path = path;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public ImmutableMap<String, String> getProperties() {
        return properties;
    }

    public void setProperties(ImmutableMap<String, String> properties) {
        // A null argument is stored as an empty map, so getProperties returns non-null after any
        // setProperties call; reset sets it back to null.
        this.properties = properties == null ? ImmutableMap.of() : properties;
    }
    
    public void copyOf(final PathEvent other) {
        // Fields are copied by reference; the group object and properties map are shared with the
        // other event.
        path = other.path;
        group = other.group;
        token = other.token;
        properties = other.properties;
    }
    
    public void reset() {
        // Path and token reset to empty strings, while group and properties reset to null.
        path = "";
        group = null;
        token = "";
        properties = null;
    }
    
}
