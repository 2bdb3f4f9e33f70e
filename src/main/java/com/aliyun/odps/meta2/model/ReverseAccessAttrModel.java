/*
 * Adds setters and a copy to the inherited ReverseAccessAttr fields target, zoneId and mapping.
 */
package com.aliyun.odps.meta2.model;

import com.aliyun.odps.compiler.meta.ReverseAccessAttr;

import java.util.List;
import java.util.Map;

public class ReverseAccessAttrModel extends ReverseAccessAttr implements Model<ReverseAccessAttrModel> {

    public void setTarget(String target) {
        this.target = target;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setMapping(List<Map<String, String>> mapping) {
        this.mapping = mapping;
    }

    /**
     * The copy shares the same mapping list with the original, so changes to its entries are seen
     * by both.
     */
    @Override
    public ReverseAccessAttrModel copy() {
        ReverseAccessAttrModel model = new ReverseAccessAttrModel();
        model.target = this.target;
        model.zoneId = this.zoneId;
        model.mapping = this.mapping;
        return model;
    }
}
