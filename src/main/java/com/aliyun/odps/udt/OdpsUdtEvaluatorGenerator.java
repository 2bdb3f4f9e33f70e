package com.aliyun.odps.udt;

import com.aliyun.odps.io.Writable;
import com.aliyun.odps.udf.DataCollector;
import com.aliyun.odps.udf.impl.batch.UserCodeDescriptorForEE;
import com.aliyun.odps.udf.runtime.UnretryableInternalError;

import org.codehaus.janino.ClassBodyEvaluator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;

/**
 * Builds the evaluator of user-defined-type code from the descriptor's class body, which the
 * compiler fills in:
 * <ul>
 *   <li>"EXPLODE:ARRAY,UDT", "POSEXPLODE:ARRAY,BUILTIN,UDT", "EXPLODE:MAP,..." - table functions
 *   over a cached array or map ({@link UdtExplode});</li>
 *   <li>"COLLECT_LIST", "COLLECT_SET" - aggregates gathering UDT values ({@link UdtCollector});</li>
 *   <li>otherwise the Java source of a {@code public Object process(Object[] args)} method (plus
 *   helpers) that evaluates a UDT expression; it is compiled at run time with Janino into a
 *   subclass of {@link ScalarEvaluator}, in the thread's UDT protection domain.</li>
 * </ul>
 */
public class OdpsUdtEvaluatorGenerator {

  /**
   * Base of the compiled scalar evaluators: one output row per input row.
   */
  public abstract static class ScalarEvaluator extends BaseUdtEvaluator {

    public abstract Object process(Object[] args) throws Exception;

    @Override
    protected void process(DataCollector collector, Object[] args) throws Exception {
      // The single result becomes a one-column row.
      collector.collect(new Object[] {process(args)});
    }
  }

  static class CollectList extends UdtCollector {
    CollectList(UserCodeDescriptorForEE desc) {
      super(desc);
    }

    @Override
    Writable newBuffer() {
      return new UdtCollectorBuffer() {
        @Override
        protected Collection<Object> createCollection() {
          // COLLECT_LIST keeps duplicates and arrival order.
          return new ArrayList<>();
        }
      };
    }
  }

  static class CollectSet extends UdtCollector {
    CollectSet(UserCodeDescriptorForEE desc) {
      super(desc);
    }

    @Override
    Writable newBuffer() {
      return new UdtCollectorBuffer() {
        @Override
        protected Collection<Object> createCollection() {
          // COLLECT_SET drops duplicates by equals and hashCode but keeps the order of first
          // arrival.
          return new LinkedHashSet<>();
        }
      };
    }
  }

  public static Object generate(UserCodeDescriptorForEE desc) {
    String body = desc.classBody;
    // This check runs first, so startsWith and equals below never see null and empty source is
    // never compiled.
    if (body == null || body.isEmpty()) {
      throw new UnretryableInternalError("No UDT class body");
    }
    // The explode forms match by prefix, and what follows the colon is left to UdtExplode; the
    // aggregate names below must match exactly.
    if (body.startsWith("EXPLODE:") || body.startsWith("POSEXPLODE:")) {
      return new UdtExplode(desc);
    }
    if (body.equals("COLLECT_LIST")) {
      return new CollectList(desc);
    }
    if (body.equals("COLLECT_SET")) {
      return new CollectSet(desc);
    }
    // Any other body is compiled as Java source.
    return compile(desc);
  }

  private static BaseUdtEvaluator compile(UserCodeDescriptorForEE desc) {
    UDTExecutionContext ctx = UDTExecutionContext.get();
    // The context is created once per thread and reused by later compilations on it.
    if (ctx == null) {
      ctx = new UDTExecutionContextImpl();
      UDTExecutionContext.set(ctx);
    }
    ClassLoader parent = Thread.currentThread().getContextClassLoader();
    if (parent == null) {
      parent = OdpsUdtEvaluatorGenerator.class.getClassLoader();
    }
    // The name is new for each compilation, and the protection domain is keyed by it, so prepare
    // must run before the class is defined.
    String className = "com.aliyun.odps.udt.UdtEval" + UUID.randomUUID().toString().replace("-", "");
    UserCodeProtectionDomain.prepare(className);
    try {
      ClassBodyEvaluator cbe = new ClassBodyEvaluator();
      cbe.setParentClassLoader(parent);
      cbe.setClassName(className);
      cbe.setExtendedClass(ScalarEvaluator.class);
      cbe.cook(desc.classBody);
      // A fresh loader for each compilation defines the class in the domain prepared above.
      Class<?> clz = new CodegenClassLoader(parent, cbe.getBytecodes()).loadClass(className);
      // The generated class needs a public no-argument constructor.
      BaseUdtEvaluator evaluator = (BaseUdtEvaluator) clz.getConstructor().newInstance();
      // config runs here, before the engine calls init, which reads desc.
      evaluator.config(desc);
      return evaluator;
    } catch (Exception e) {
      // Compile errors and reflection failures alike become UnretryableInternalError.
      throw new UnretryableInternalError(e);
    }
  }

  /**
   * Defines the generated classes, each in the protection domain UserCodeProtectionDomain gives
   * its name.
   */
  private static class CodegenClassLoader extends ClassLoader {
    private final Map<String, byte[]> bytecodes;

    CodegenClassLoader(ClassLoader parent, Map<String, byte[]> bytecodes) {
      super(parent);
      this.bytecodes = bytecodes;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
      // Only classes in this compilation's bytecode are defined here; loadClass asks the parent
      // first, so every other class comes from there.
      byte[] code = bytecodes.get(name);
      if (code == null) {
        throw new ClassNotFoundException(name);
      }
      return defineClass(name, code, 0, code.length, UserCodeProtectionDomain.get(name));
    }
  }
}
