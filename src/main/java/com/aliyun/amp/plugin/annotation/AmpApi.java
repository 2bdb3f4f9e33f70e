package com.aliyun.amp.plugin.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Target;

/**
 * AMP 接口，用于控制台 API 设计中导出配置
 * 注意：此注解可在设计时提供对应的字段提示信息，但直接使用时，仅 value=true 有效，其它配置无效
 * 设计时的字段提示信息：
 * - name：API 名称
 * - summary：接口描述
 * - path：API 路径
 * - method：HTTP 请求方法
 * - deprecated：标识 API 是否已被废弃
 * - visibility：接口可见性设置
 * - operationType：接口操作类型
 * - responseDescription：响应结果的描述信息
 * - responseWrapper：设置返回值是否进行根路径包裹
 * - responseExample：响应结果的 JSON 示例
 * - responseClassName：设置接口返回的 Java 对象类型
 * - extensions：AMP 字段的扩展属性，自定义一些业务参数，为 JSON 格式，例如：{"a": "b", "c": "d"}
 * - paramNameConversionRule：参数名转换规则
 * - apiGroup：分组名，多个互不相同的 apiGroup 对应同一个类时，表示可以根据这些 apiGroup 值生成多个互不交叉的 yaml 文件。留空表示默认分组。
 */
@Target({ElementType.METHOD})
@Documented
@Repeatable(RepeatableAmpApi.class)
public @interface AmpApi {
    // Values are strings, not booleans, so "true" must be spelled as text. No @Retention is given,
    // so it defaults to CLASS and the annotation cannot be read by reflection at run time.
    String value() default "true";

    String name() default "";

    String summary() default "";

    String path() default "";

    String method() default "";

    String deprecated() default "";

    String visibility() default "";

    String operationType() default "";

    String responseDescription() default "";

    String responseWrapper() default "";

    String responseExample() default "";

    String responseClassName() default "";

    // Kept as a string like every other member so design-time tools can read it uniformly.
    String paramNameConversionRule() default "";
    
    // Holds JSON text, for example {"a": "b"}, and is not parsed here.
    String extensions() default "";

    // An empty value selects the default group. Distinct groups on one class produce separate
    // outputs.
    String apiGroup() default "";
}
