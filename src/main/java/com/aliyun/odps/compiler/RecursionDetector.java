/*
 * A scanner that reports recursive SQL function calls in which a chain of calls returns to a
 * function already on the current path, including a function that calls itself. detect starts with
 * a stack holding the root definition. Each resolved call to a SQL-defined function is either
 * reported, when it is already on the stack, or pushed, after which that function's body is
 * scanned and the function is popped. Only the shared stack list carries state between calls, and
 * the logger must first be set by initialize.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Detect and report direct and indirect recursive calls in the form:FunctionA -> FunctionB -> FunctionA，including self-recursion.
 */
public class RecursionDetector extends TreeScanner<Void, List<FunctionDefinition>> implements CompilerComponent {

  Logger logger;

  @Override
  public void initialize(CompilerContext context) {
    this.logger = context.getLogger();
  }

  void detect(FunctionDefinition funDef) {
    List<FunctionDefinition> callStack = new ArrayList<FunctionDefinition>();
    callStack.add(funDef);
    scan(funDef, callStack);
  }

  @Override
  public Void visit(FunctionCall call, List<FunctionDefinition> callStack) {
    // Argument expressions are scanned first, so nested calls are checked before this call.
    super.visit(call, callStack);
    ResolvedFunctionSignature sig = TreeExt.sig(call);
    if (sig == null) {
      return null;
    }
    FunctionDefinition funDef = null;
    if (sig.getTarget() instanceof SqlFunction) {
      funDef = ((SqlFunction) sig.getTarget()).getDefinition();
    }
    if (funDef == null) {
      return null;
    }
    // lastIndexOf finds the most recent occurrence, so the reported path is the shortest cycle
    // that ends at the current call.
    int i = callStack.lastIndexOf(funDef);
    if (i >= 0) {
      // The error is placed at the position of the called function's definition, not at the call
      // site.
      logger.log(new TypeError(funDef.pt, "function.recursive", getCallPath(callStack, i)));
    }
    else {
      callStack.add(funDef);
      // The try/finally pops the stack even when a nested scan throws, so the stack always mirrors
      // the current call path.
      try {
        scan(funDef, callStack);
      }
      finally {
        callStack.remove(callStack.size() - 1);
      }
    }
    return null;
  }

  /**
   * Builds the path text from index i to the top of the stack and then repeats the target; for
   * example, stack [A, B, C] with i = 1 gives "B->C->B".
   */
  static String getCallPath(List<FunctionDefinition> callStack, int i) {
    FunctionDefinition target = callStack.get(i);
    StringBuilder buf = new StringBuilder();
    for (; i < callStack.size(); i++) {
      buf.append(callStack.get(i).getName()).append("->");
    }
    buf.append(target.getName());
    return buf.toString();
  }
}
