/*
 * Runs extra checks on resolved function calls, using items that are nested classes discovered
 * once by reflection. check passes each call, together with the type checker's compiler context,
 * to every item whose matches accepts it. CheckForeignServer resolves the server named by an
 * external-query call and records it on the call node.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInFunctions;

import java.util.ArrayList;
import java.util.List;

public class FunctionPostProcessor {
  TypeChecker typeChecker;


  static List<FunctionPostProcessorItem> items = new ArrayList<FunctionPostProcessorItem>();

  static {
    // Each non-interface nested class that implements FunctionPostProcessorItem is built through
    // its no-argument constructor. A class that fails to instantiate is skipped after its stack
    // trace is printed.
    Class<?>[] declaredClasses = FunctionPostProcessor.class.getDeclaredClasses();
    for (Class<?> declaredClass : declaredClasses) {
      // ignore inner interface
      if (!declaredClass.isInterface() && FunctionPostProcessorItem.class.isAssignableFrom(declaredClass)) {
        try {
          items.add((FunctionPostProcessorItem) declaredClass.newInstance());
        } catch (InstantiationException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
  }

  public FunctionPostProcessor(TypeChecker typeChecker) {
    this.typeChecker = typeChecker;
  }

  public void check(FunctionCall f) {
    for (FunctionPostProcessorItem item: items) {
      if (item.matches(f)) {
        item.process(f, typeChecker.compilerContext);
      }
    }
  }

  interface FunctionPostProcessorItem {
    boolean matches(FunctionCall f);
    void process(FunctionCall f, CompilerContext context);
  }

  static class CheckForeignServer implements FunctionPostProcessorItem {

    @Override
    public boolean matches(FunctionCall f) {
      ResolvedFunctionSignature sig = TreeExt.sig(f);
      if (sig != null) {
        Function target = sig.getTarget();
        // The target is identified by comparing its name with the simple class name of
        // BuiltInFunctions.EXEC_EXTERNAL_QUERY.
        if (target.isBuiltIn() && target.getName().equals(BuiltInFunctions.EXEC_EXTERNAL_QUERY.class.getSimpleName())) {
          return true;
        }
      }
      return false;
    }

    @Override
    public void process(FunctionCall f, CompilerContext context) {
      Expression expression = f.getArguments().get(0);
      // Only a string-literal first argument is handled, and its value is lower-cased before it is
      // resolved. An unknown server is logged and the call gets no server. A missing fdw is
      // logged, but the server is still attached.
      if (expression instanceof StringLiteral) {
        ServerTypeInfo server = context.getForeignServerResolver().
            resolve(((StringLiteral) expression).value().toLowerCase());

        if (server == null) {
          context.getLogger().log(new TypeError(expression.pt, "server.resolve", expression));
          return;
        }

        if (server.fdw == null) {
          context.getLogger().log(new TypeError(expression.pt, "fdw.resolve", server.server.getFdwName()));
        }
        TreeExt.setServer(f, server);
      }
    }
  }
}
