package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 非嵌套，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，所有配置都无效
 * 设计时的字段提示信息：
 * - value：默认值为 true，表示是否为非嵌套，当其为 true 或者未配置时，表示是非嵌套
 * - ignoreField：默认值为 false，表示是否忽略此字段，当其为 false 或者未配置时，表示不忽略
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
@Repeatable(RepeatableAmpUnwrapped.class)
public @interface AmpUnwrapped {
    // Both flags are strings. Unset means "true", so fields are unwrapped by default.
    String value() default "true";

    // Unset means "false", so the field is kept.
    String ignoreField() default "false";

    String apiGroup() default "";
}
