/*
 * Holds a serializer/deserializer description: a name, a serialization library and a parameter
 * map, plus resource references set separately.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.ResourceReference;
import com.aliyun.odps.compiler.meta.SerDeInfo;

import java.util.List;
import java.util.Map;

public class SerDeInfoModel implements SerDeInfo, Model<SerDeInfoModel> {
    private String name;
    private String serializationLib;
    private Map<String, String> parameters;
    /**
     * Transient, so Java serialization skips it.
     */
    private transient List<ResourceReference> resources;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSerializationLib() {
        return serializationLib;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public List<ResourceReference> getResources() {
        return resources;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSerializationLib(String serializationLib) {
        this.serializationLib = serializationLib;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void setResources(List<ResourceReference> resources) {
        this.resources = resources;
    }

    /**
     * The copy shares the parameters map with the original and leaves resources null, so
     * references set through setResources do not carry over.
     */
    @Override
    public SerDeInfoModel copy() {
        SerDeInfoModel model = new SerDeInfoModel();
        model.name = this.name;
        model.serializationLib = this.serializationLib;
        model.parameters =this.parameters;
        return model;
    }


}
