/*
 * Turns the public methods of a class into functions and registers them with a FunctionResolver.
 * Methods are grouped by upper-cased name, so overloads share one entry. A caller-supplied factory
 * builds each Function from the name, class, method and matching annotation. Groups live in a
 * TreeMap, so names register in sorted order.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionExecutionContext;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionResolver;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class JavaMethodFunctionLoader {

    public interface FunctionFactory<Trait extends Annotation> {
        Function create(String name, Class clazz, Method method, Trait t);
    }

    /**
     * With a null annotationClass every remaining public method qualifies and the factory receives
     * a null annotation; otherwise methods without that annotation are skipped.
     */
    public static void load(FunctionResolver target, Class clazz, Class annotationClass, FunctionFactory factory) {
        SortedMap<String, List<Function>> groupedFunctions = new TreeMap<>();

        Method[] methods = clazz.getMethods();
        for (Method method : methods) {
            // Methods declared by Object or FunctionExecutionContext, such as toString, never
            // become functions.
            if (method.getDeclaringClass() == Object.class ||
                method.getDeclaringClass() == FunctionExecutionContext.class) {
                continue;
            }

            Annotation anno = null;
            if (annotationClass != null) {
                anno = getDeclaredAnnotation(method, annotationClass);
                if (anno == null)
                    continue;
            }

            // Names that differ only in case merge; for example abs and ABS both land in group
            // ABS.
            String name = method.getName().toUpperCase();
            Function fun = factory.create(name, clazz, method, anno);

            List<Function> overloads = groupedFunctions.get(name);
            if (overloads == null) {
                overloads = new ArrayList<>();
                groupedFunctions.put(name, overloads);
            }
            overloads.add(fun);
        }

        for (Map.Entry<String, List<Function>> overloads : groupedFunctions.entrySet()) {
            try {
                // A name whose registration throws FunctionResolveException or
                // AccessControlException is skipped, and the remaining names still register.
                target.registerFunction("", overloads.getKey(), overloads.getValue());
            } catch (FunctionResolveException | AccessControlException e) {
            }
        }
    }

    /**
     * Looks only at annotations declared directly on the method and requires an exact annotation
     * type match.
     */
    private static <T extends Annotation> T getDeclaredAnnotation(Method method, Class<T> annotationClass) {
        Annotation[] annos = method.getDeclaredAnnotations();
        for (Annotation anno : annos) {
            if (anno.annotationType().equals(annotationClass)) {
                return (T)anno;
            }
        }
        return null;
    }
}
