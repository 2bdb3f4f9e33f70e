package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Target;

/**
 * AMP 运行时 HTTP 配置，用于控制台 API 设计中导出配置
 * 注意：所有字段都在设计时生效，可直接使用
 * - path：HTTP 路径，如：/api/v1/users/{userId}
 * - method：HTTP 方法，如：GET、POST、PUT、DELETE
 * - queryString：查询字符串配置，用于映射到请求参数
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.METHOD})
@Documented
@Repeatable(RepeatableAmpHttp.class)
public @interface AmpHttp {
    // Path templates use braces for variables, for example /api/v1/users/{userId}.
    String path() default "";

    String method() default "";

    // No @Retention is given, so it defaults to CLASS.
    String queryString() default "";

    // An empty value means the default group.
    String apiGroup() default "";
}
