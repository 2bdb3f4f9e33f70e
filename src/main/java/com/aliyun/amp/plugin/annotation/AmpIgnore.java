package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 忽略，用于控制台 API 设计中导出配置
 * 注意：直接使用时，所有配置都无效，可直接使用，并不会进行处理
 * 设计时的字段提示信息：
 * - value：默认值为 true，表示是否忽略此字段，当其为 true 或者未配置时，表示忽略
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.PARAMETER, ElementType.TYPE, ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.CLASS)
@Repeatable(RepeatableAmpIgnore.class)
public @interface AmpIgnore {
    // The value is the string "true", and leaving it unset also means ignore. The container omits
    // PARAMETER, so on a parameter this can appear only once.
    String value() default "true";

    // An empty value means the default group.
    String apiGroup() default "";
}
