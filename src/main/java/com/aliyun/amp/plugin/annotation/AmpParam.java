/*
 * Describes one parameter, field or method for API export. Every element is a string or a string
 * array, so numeric and boolean settings such as required, maximum or trim are written as text,
 * for example "true" or "100". CLASS retention keeps the annotation in bytecode but hides it from
 * runtime reflection. Repeated uses on one element are collected into RepeatableAmpParam.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 参数配置，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时仅部分配置生效
 * 设计时的字段提示信息：
 * - extensions：AMP 字段的扩展属性，自定义一些业务参数，为 JSON 格式，例如：{"a": "b", "c": "d"}
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
@Documented
@Repeatable(RepeatableAmpParam.class)
public @interface AmpParam {
    String value() default "";

    String name() default "";

    String required() default "";

    String defaultValue() default "";

    String description() default "";

    String type() default "";

    String style() default "";

    String format() default "";

    String bizType() default "";

    String parseType() default "";

    String itemName() default "";

    String example() default "";

    // This is the same kind of string slot as AmpHttpParam.in, whose documented values are path,
    // query, header and cookie.
    String in() default "";

    String className() default "";

    String visibility() default "";

    String deprecated() default "";

    String docRequired() default "";

    String maximum() default "";

    String exclusiveMaximum() default "";

    String minimum() default "";

    String exclusiveMinimum() default "";

    // This is the only array element: each entry is one allowed value, and the empty default lists
    // none.
    String[] enumValues() default {};

    String maxLength() default "";

    String minLength() default "";

    String pattern() default "";

    String maxItems() default "";

    String minItems() default "";

    String checkBlank() default "";

    String nullToEmpty() default "";

    String sensitive() default "";

    String isFileTransferUrl() default "";

    String valueMapping() default "";

    String trim() default "";

    String extensions() default "";

    String apiGroup() default "";
}
