package com.aliyun.odps.compiler;

/**
 * SQL查询Pattern识别规则
 */
public interface QueryPatternRule {

    /**
     * 判定给定的SQL是否包含某种固定Pattern
     *
     * @param script SQL语句
     * @return true - 命中Pattern，false - 未命中
     */
    boolean apply(Script script);
}
