/*
 * Scans the declared fields of the configured classes by reflection and collects every String
 * field annotated with FlagProperty that passes a predicate. It stores each field's value as a
 * flag name, mapped to the annotation's default value. The two shared instances select
 * plan-impacting flags and result-impacting flags from OptimizerConfig; all scanning happens once,
 * in the constructor.
 */
package com.aliyun.odps.optimizer;

import com.aliyun.odps.compiler.settings.FlagProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * 通过反射扫描带有特定 FlagProperty 的 flag 及其默认值
 */
public class FlagFactory {

    private final ImmutableList<Class> classes;
    /**
     * Linked map, so flag names come back in the order they were inserted during the scan; a
     * duplicate flag name keeps the later default.
     */
    private Map<String,String> targetFlags = Maps.newLinkedHashMap();
    private boolean forceToSetValue;

    /**
     * The second argument, forceToSetValue, is false here, so plan-impacting flags may keep the
     * placeholder default; the result instance below passes true and rejects it.
     */
    public static final FlagFactory IMPACT_PLAN_INSTANCE = new FlagFactory(FlagProperty::impactPlan, false, OptimizerConfig.class);
    public static final FlagFactory IMPACT_RESULT_INSTANCE = new FlagFactory(FlagProperty::impactResult, true, OptimizerConfig.class);

    private FlagFactory(Predicate<FlagProperty> predicate, boolean forceToSetValue, Class... classes) {
        this.forceToSetValue = forceToSetValue;
        this.classes = ImmutableList.copyOf(classes);
        initialize(predicate);
    }

    public List<String> getTargetFlags() {
        // Returns a new list of the flag names on each call, so changing it does not touch the
        // scan result.
        return Lists.newArrayList(targetFlags.keySet());
    }

    public Map<String, String> getTargetFlagsWithDefaultValue() {
        // Returns the live map itself rather than a copy.
        return targetFlags;
    }

    private void initialize(Predicate<FlagProperty> predicate) {
        for (Class aClass : classes) {
            for (Field field: aClass.getDeclaredFields()) {
                try {
                    // Access is granted before the type check, so every declared field is made
                    // accessible, including fields that are skipped later.
                    if (!field.isAccessible()) {
                        field.setAccessible(true);
                    }
                    // Fields that are not Strings are ignored, as are String fields without a
                    // FlagProperty annotation.
                    if (String.class.isAssignableFrom(field.getType())) {
                        FlagProperty flagProperty = field.getAnnotation(FlagProperty.class);
                        if (flagProperty != null) {
                            // The flag name is the field's current value, not the field's name.
                            String flag = (String) field.get(this);
                            if (predicate.test(flagProperty)) {
                                String defaultValue = flagProperty.defaultValue();
                                // With forceToSetValue set, a flag whose default is the literal
                                // "dummy_value" stops construction. For the result instance, this
                                // makes class initialisation fail and reports the flag name.
                                if (forceToSetValue && defaultValue.equals("dummy_value")) {
                                    throw new RuntimeException(String.format("%s should have default value.", flag));
                                }
                                targetFlags.put(flag, defaultValue);
                            }
                        }
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    // Reflection failures are rethrown unchecked, so a bad field aborts the whole
                    // scan.
                    throw new RuntimeException(e.getCause());
                }
            }
        }
    }
}
