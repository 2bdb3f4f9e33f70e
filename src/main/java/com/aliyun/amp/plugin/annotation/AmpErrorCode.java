package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 错误码配置，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，所有配置都无效
 * 设计时的字段提示信息：
 * - backendErrorCode：后端错误码配置
 * - httpStatusCode：HTTP 状态码
 * - errorCode：错误码
 * - errorMessage：错误信息
 * - isDefault：是否为默认错误码
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
@Repeatable(RepeatableAmpErrorCode.class)
public @interface AmpErrorCode {
    // The four members without defaults are required, so every use must set them.
    String backendErrorCode();

    String httpStatusCode();

    String errorCode();

    String errorMessage();

    // A string flag, empty by default rather than "false".
    String isDefault() default "";

    // An empty value means the default group. Repeat the annotation to give one code per group.
    String apiGroup() default "";
}
