package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 后端配置，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，所有配置都无效
 * 设计时的字段提示信息：
 * - protocol：协议类型
 * - serviceInterface：服务接口名
 * - path：后端路径，只用于 HTTP 类型协议
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
@Documented
@Repeatable(RepeatableAmpBackendService.class)
public @interface AmpBackendService {
    // CLASS retention keeps this out of run-time reflection. Only tools reading class files see
    // it.
    String protocol() default "";

    String serviceInterface() default "";

    // Used only when the protocol is HTTP.
    String path() default "";

    // An empty value means the default group.
    String apiGroup() default "";
}
