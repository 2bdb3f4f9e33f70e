/*
 * Declares gateway options for a method: response log, business type, permission packages and
 * backend service proxy. CLASS retention keeps them in the class file, but runtime reflection
 * cannot read them. Repeating the annotation on one method makes the compiler wrap the copies in
 * RepeatableAmpGatewayOptions.
 */
package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 其他配置，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，所有配置都无效
 * 设计时的字段提示信息：
 * - responseLog：响应日志配置
 * - bizType：业务类型
 * - permissionPackages：权限包
 * - backendServiceProxy：后端服务代理配置
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.CLASS)
@Documented
@Repeatable(RepeatableAmpGatewayOptions.class)
public @interface AmpGatewayOptions {
    String responseLog() default "";

    String bizType() default "";

    // This is the only array element here, and the empty default lists no permission packages.
    String[] permissionPackages() default {};

    String backendServiceProxy() default "";

}
