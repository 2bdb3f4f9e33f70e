/*
 * Holds a server's name, parameter map and fdwName, filled through setters. Project, owner and
 * both timestamps always return null.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.Server;

import java.util.Date;
import java.util.Map;

public class ServerModel implements Server, Model<ServerModel> {
    private String name;
    private Map<String, String> parameters;
    private String fdwName;

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getProject() {
        return null;
    }

    @Override
    public String getOwner() {
        return null;
    }

    @Override
    public Date getCreationTime() {
        return null;
    }

    @Override
    public Date getLastModifiedTime() {
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }
    @Override
    public String getFdwName() {
        return fdwName;
    }

    public void setFdwName(String fdwName) {
        this.fdwName = fdwName;
    }

    /**
     * The parameters map is shared rather than duplicated, so a change to its entries through one
     * instance shows in the other.
     */
    @Override
    public ServerModel copy() {
        ServerModel n = new ServerModel();
        n.name = name;
        n.parameters = parameters;
        n.fdwName = fdwName;
        return n;
    }

    @Override
    public Map<String, String> getParameters() {
        return this.parameters;
    }
}
