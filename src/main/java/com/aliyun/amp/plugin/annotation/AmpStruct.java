package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * AMP 结构体配置，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，仅 value=true 有效，其它配置无效
 * 设计时的字段提示信息：
 * - name：结构体名称
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
@Documented
@Repeatable(RepeatableAmpStruct.class)
public @interface AmpStruct {
    // The string "true" is the only value with effect when used directly.
    String value() default "true";

    String name() default "";

    // An empty value means the default group.
    String apiGroup() default "";
}
