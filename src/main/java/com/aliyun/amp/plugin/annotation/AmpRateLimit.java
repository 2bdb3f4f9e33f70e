/*
 * Holds rate-limit settings for a method as strings: a time unit, separate user, API and IP
 * limits, and a special policy name. CLASS retention keeps the annotation out of runtime
 * reflection. Repeated uses on one method are grouped into RepeatableAmpRateLimit.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 限流配置，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，所有配置都无效
 * 设计时的字段提示信息：
 * - unit：时间单位，如：MINUTE、HOUR
 * - userRateLimit：用户限流配置
 * - apiRateLimit：接口限流配置
 * - ipRateLimit：IP 限流配置
 * - specialRateLimitPolicyName：特殊限流策略名称
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
@Documented
@Repeatable(RepeatableAmpRateLimit.class)
public @interface AmpRateLimit {
    String unit() default "";

    String userRateLimit() default "";

    String apiRateLimit() default "";

    String ipRateLimit() default "";

    String specialRateLimitPolicyName() default "";
}
