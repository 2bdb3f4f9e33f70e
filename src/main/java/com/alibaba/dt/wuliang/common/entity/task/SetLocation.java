/*
 * Describes a data set by its uri and an ordered list of typed attributes, and names the target
 * Set through setType, comment and partitionSpec. Attributes enter through addAttrInfo, which
 * keeps attrNames in step with attrInfos. It also records the index attribute and the mapping
 * attributes as it goes. Repeated names are not added again. A repeated ML_DATA_PROCESS attribute
 * instead merges its processing steps into the existing entry. removeExtend later drops EXTEND
 * attributes from attrInfos.
 */
package com.alibaba.dt.wuliang.common.entity.task;

import com.alibaba.dt.wuliang.common.enums.AttrType;
import com.alibaba.dt.wuliang.common.enums.FlDataProcessEnum;
import com.alibaba.dt.wuliang.common.enums.SetType;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * 集合类型，描述一个数据集群的源信息
 * 其中 setType,comment,partitionSpec 为目标Set的信息
 */
@Data
@Slf4j
public class SetLocation {
    private String uri;
    private List<AttrInfo> attrInfos;
    /**
     * Names accepted by addAttrInfo, in the same order as attrInfos; used to detect repeated
     * names.
     */
    private List<String> attrNames;
    private String indexName;
    /**
     * Comma-joined MAPPING names in the order they were added, e.g. "a" then "b" gives "a,b".
     */
    private String mappingName;
    private String comment = "示例集团-DT-安全多方计算-临时表";
    private SetType setType = SetType.TEMP;
    private String filterCause;
    private String partitionSpec;
    private String project;
    private String sqlStatement;

    public static final String MAPPING_NAME_SPLIT_KEY = ",";

    public SetLocation() {
        this.attrInfos = new ArrayList<>();
        this.attrNames = new ArrayList<>();
    }

    public SetLocation(String uri) {
        this.uri = uri;
        this.attrInfos = new ArrayList<>();
        this.attrNames = new ArrayList<>();
    }

    /**
     * Each given attribute passes through addAttrInfo, so untyped ones are dropped and repeats are
     * merged or skipped. A null or empty list leaves both lists empty.
     */
    public SetLocation(String uri, List<AttrInfo> attrInfos) {
        this.uri = uri;
        this.attrInfos = new ArrayList<>();
        this.attrNames = new ArrayList<>();
        if (attrInfos != null && !attrInfos.isEmpty()) {
            attrInfos.stream().forEach(elem -> addAttrInfo(elem));
        }
    }

    public String getUri() {
        return uri;
    }


    public void setUri(String uri) {
        this.uri = uri;
    }

    public void removeExtend() {
        // The filtered result is copied back into the existing list rather than replacing the
        // field, so the same list object is kept.
        List<AttrInfo> excludeExtend = this.attrInfos.stream().filter(elem -> !AttrType.EXTEND.equals(elem.getAttrType())).collect(Collectors.toList());
        this.attrInfos.clear();
        this.attrInfos.addAll(excludeExtend);
    }

    public void addAttrInfo(AttrInfo attrInfo) {
        AttrType attrType = attrInfo.getAttrType();
        // An attribute without a type is logged and not added.
        if (attrType == null) {
            log.warn("Attr type is null ,skip add attr info");
            return;
        }
        // 已经存在的字段
        String name = attrInfo.getAttrName();
        if (this.attrNames.contains(name)) {
            log.warn("Attr {} exist!", attrInfo);
            // Only ML_DATA_PROCESS repeats change state: the existing entry gets its old steps
            // followed by the new ones, e.g. [A] plus [B] gives [A, B]. Equal steps are not
            // removed.
            if (AttrType.ML_DATA_PROCESS.equals(attrType)) {
                for (AttrInfo mlInfo : this.attrInfos) {
                    if (mlInfo.getAttrName().equals(name)) {
                        // Building a fresh list leaves the original step list objects unmodified.
                        List<FlDataProcessEnum> tmp = new ArrayList<>();
                        List<FlDataProcessEnum> flDataProcessEnums = mlInfo.getFlDataProcessEnums();
                        if (flDataProcessEnums == null) {
                            flDataProcessEnums = new ArrayList<>();
                        }
                        tmp.addAll(flDataProcessEnums);
                        if (attrInfo.getFlDataProcessEnums() != null) {
                            tmp.addAll(attrInfo.getFlDataProcessEnums());
                        }
                        mlInfo.setFlDataProcessEnums(tmp);
                    }
                }
            }
            return;
        }

        //非重复字段
        this.attrNames.add(name);
        this.attrInfos.add(attrInfo);

        //设置mapping和index
        switch (attrType) {
            case INDEX:
                // A later INDEX attribute overwrites this, so the last one added wins.
                this.indexName = name;
                break;
            case MAPPING:
                if (this.mappingName == null) {
                    this.mappingName = name;
                } else {
                    this.mappingName = this.mappingName + MAPPING_NAME_SPLIT_KEY + name;
                }
                break;
            default:
                break;
        }
    }
}
