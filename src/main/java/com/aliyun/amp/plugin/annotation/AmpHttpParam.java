package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Target;

/**
 * AMP HTTP参数配置，与@AmpParam注解搭配使用
 * 主要用于指定HTTP参数的来源位置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时生效
 * 
 * - in：HTTP 参数映射位置，取值：
 *    - path：路径参数，对应 {paramName} 的形式
 *    - query：查询参数，对应 ?paramName=xxx&amp;... 的形式
 *    - header：HTTP 请求头，对应请求头中的键值对参数
 *    - cookie：Cookie 参数，对应请求中 Cookie 头中的键值对
 */
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
@Documented
@Repeatable(RepeatableAmpHttpParam.class)
public @interface AmpHttpParam {
    /**
     * HTTP参数映射位置
     * 取值：path（路径参数）、query（查询参数）、header（HTTP请求头）、cookie（Cookie参数）
     */
    String in() default "";
}
