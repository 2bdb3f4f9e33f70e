/*
 * Carries the inputs of a privacy-encryption job: the source table, output view, salt, per-column
 * encryption settings, shelf flags, environment-prefixed comments, a where filter and the scene
 * country. Lombok supplies the builder and the accessors, and the builder fills the fields marked
 * as defaults with false or "china" rather than null when a caller omits them.
 */
package com.alibaba.dt.adex.secbi.dto;

import java.util.List;
import java.util.Map;

import lombok.Builder;
import lombok.Data;

/**
 * 隐私加密入参
 */
@Builder
@Data
public class PrivateEncryptionRequest {

    /**
     * 加密表名
     */
    private String tableName;

    /**
     * 视图名
     */
    private String outputViewName;


    /**
     * 加密加盐因子
     */
    private String salt;
    /**
     * Key:加密字段，Value：字段加密结果含义，4&3&2...
     * tid等映射字段须要在4和3里面都出现
     */
    private Map<String, EncryptionParam> pidColumnsMap;

    /**
     * 是否需要label上架
     */
    private Boolean labelShelf;

    /**
     * 标签是否需要模型分析上架
     */
    @Builder.Default
    private Boolean modelAnalysisShelf = false;

    /**
     * 表注释添加环境前缀，如：【日常】表注释
     */
    private String tableComment;

    /**
     * 映射字段生成的label，注释信息
     * key：原始字段名，value,本次字段增加环境前缀，如：【日常】
     */
    private Map<String, String> labelFieldCommentMap;

    /**
     * 隐私加密 where条件
     */
    private String where;


    /**
     * 是否需要出增量分区标签
     */
    @Builder.Default
    private Boolean appendMaxPtCol = false;


    /**
     * 参数视图定义
     */
    @Builder.Default
    private Boolean isParamView = false;
    /**
     * Not marked as a builder default, so builder() leaves it null unless it is set.
     */
    private List<String> paramViewDefList = null;
    /**
     * Like the definition list, stays null unless set.
     */
    private List<String> paramViewValueList = null;

    /**
     * 处理国家
     */
    @Builder.Default
    private String sceneCountry = "china";


}
