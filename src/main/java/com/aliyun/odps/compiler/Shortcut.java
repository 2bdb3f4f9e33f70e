package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Inline and remove redundant variables to avoid creating redundant symbols.
 *
 */
class Shortcut extends TreeScannerWithSymbols<Void, Void> {

  /**
   * From an assigned variable to assigner, called shortcuts.
   */
  private final HashMap<Variable, Variable> shortcuts = new HashMap<>();

  /**
   * Switch between scalar expressions, key is the left-hand-side variable, value is the
   * right-hand-side expression, note that one scalar expression can be an up-casted or
   * down-casted version of another one .
   */
  private Map<Symbol, Expression> substs = new HashMap<>();

  /**
   * Parameter of current executing function.
   */
  private Set<Variable> parameters = new HashSet<>();

  // Used to construct new nodes
  private TreeBuilder treeBuilder;

  // If replaced anything to local assignment or not
  private boolean changed = false;

  /**
   * Numbers the shadow ids given to if conditions that do not have one yet.
   */
  private long shadowSeq = 0;

  public Shortcut(CompilerContext context) {
    treeBuilder = new TreeBuilder();
    treeBuilder.initialize(context);
  }

  /**
   * Runs fresh passes over the program until a pass changes nothing.
   */
  public static void optimize(CompoundStatement program, CompilerContext context) {
    while (true) {
      Shortcut shortcut = new Shortcut(context);
      shortcut.scan(program, null);
      if (shortcut.changed) {
        continue;
      }
      break;
    }
  }

  @Override
  public Void visit(TableVariableRef t, Void v) {
    super.visit(t, v);

    // Table references are redirected to their assigner but never marked as changed.
    Variable shortcut = shortcuts.get(t.getVariable());
    if (shortcut != null) {
      t.setVariable(TreeExt.clone(shortcut));
    }

    return null;
  }

  /**
   * Pull up value of scalar variables.
   *
   * Example:
   * <code>
   *     y = x;
   *     z = y;  --> z = x;
   * </code>
   */
  @Override
  public Void visit(VariableFactor t, Void v) {
    super.visit(t, v);

    Variable shortcut = shortcuts.get(t.getVariable());
    if (shortcut == null) {
      shortcut = t.getVariable();
    }
    // Substitutions are looked up through the shortcut target, so a chain such as y = x resolves
    // to x's value.
    SyntaxTreeNode subst = substs.get(symbols.get(shortcut));

    if (subst == null) {
      return null;
    }

    t.replaceBy(subst);
    changed = true;

    return null;
  }

  @Override
  public Void visit(FunctionDefinition t, Void v) {
    // Parameters are scoped per function; the outer set is restored even if scanning throws.
    Set<Variable> preParameters = parameters;
    parameters = new HashSet<>();
    if (t.getParameters() != null) {
      for (ParameterDefinition p : t.getParameters()) {
        parameters.add(p.getVariable());
      }
    }

    try {
      return super.visit(t, v);
    } finally {
      parameters = preParameters;
    }
  }

  @Override
  public Void visit(AssignmentStatement t, Void v) {
    super.visit(t, v);

    if (t.getRHS() == null) {
      return null;
    }

    // A reassigned variable drops its previous shortcut before a new one is recorded.
    shortcuts.remove(t.getLHS());
    if (t.getRHS() instanceof VariableFactor) {
      VariableFactor rhsVar = (VariableFactor) t.getRHS();
      Variable shortcut = shortcuts.get(rhsVar.getVariable());
      if (shortcut == null) {
        shortcut = rhsVar.getVariable();
      }
      // A self-assignment is not recorded, so the shortcut map gets no cycle.
      if (!shortcut.equals(t.getLHS())) {
        shortcuts.put(t.getLHS(), shortcut);
      }

      // Copies of a parameter are kept as substitutions; other variable copies are removed as
      // redundant statements.
      if (parameters.contains(rhsVar.getVariable())) {
        Symbol symbol = symbols.get(t.getLHS());
        substs.put(symbol, t.getRHS());
      } else {
        // Remove all redundant references to other variables
        t.replaceBy(new EmptyStatement(t.pt));

        changed = true;
      }
    }

    // Only scalar right-hand sides are substituted; table expressions are left in place.
    if (!(t.getRHS() instanceof TableExpression)) {
      Symbol symbol = symbols.get(t.getLHS());
      substs.put(symbol, t.getRHS());
    }

    return null;
  }

  @Override
  public Void visit(FunctionCall t, Void v) {
    super.visit(t, v);

    FunctionDefinition def = TreeExt.def(t);
    // The called function's body is scanned at each call site.
    scan(def, v);

    return null;
  }

  @Override public Void visit(LambdaExpression t, Void v) {
    // Lambda bodies are left untouched
    return null;
  }

  @Override
  public Void visit(IfStatement t, Void v) {
    String id = TreeExt.getShadowId(t);
    if (id == null) {
      id = "Shadow_" + shadowSeq++;
      TreeExt.addShadowNode(t.getCondition(), id);
    }
    Map<Symbol, Expression> preSubsts = substs;
    Map<Symbol, Expression> trueSubsts = null;
    Map<Symbol, Expression> falseSubsts = null;
    try {
      // Prepare for branches
      if (t.getTrueStatement() != null) {
        // Each branch works on its own copy of the substitutions, so one branch never sees the
        // other's assignments.
        substs = cloneMap(preSubsts);
        trueSubsts = substs;
        scan(t.getTrueStatement(), v);
      }
      if (t.getFalseStatement() != null) {
        substs = cloneMap(preSubsts);
        falseSubsts = substs;
        scan(t.getFalseStatement(), v);
      }
      // Merge branch results into the original map
      Expression condition = t.getCondition();
      if (trueSubsts != null) {
        for (Map.Entry<Symbol, Expression> it : trueSubsts.entrySet()) {
          Symbol key = it.getKey();
          Expression expr = preSubsts.get(key);
          // Avoid redundant
          if (expr != null && expr.equals(it.getValue())) {
            continue;
          }
          // A true-branch value becomes IF(cond, value, previous). If there was no previous value,
          // a typed NULL is used.
          FunctionCall ifFunc = IfOpConstructor.generateIfFuncWithCondition(condition, it.getValue(),
                                                                            expr == null ? treeBuilder.nul(TreeExt.type(it.getValue())) : expr, treeBuilder);
          preSubsts.put(key, ifFunc);
        }
      }
      if (falseSubsts != null) {
        for (Map.Entry<Symbol, Expression> it : falseSubsts.entrySet()) {
          Symbol key = it.getKey();
          Expression conditionalSubst = preSubsts.get(key);
          // If the false branch left a value unchanged, it already matches and needs no IF.
          if (conditionalSubst == null || conditionalSubst.equals(it.getValue())) {
            continue;
          }
          // An IF already built for this statement's true branch gets the false value as its else argument
          if (conditionalSubst instanceof FunctionCall
              && ((FunctionCall) conditionalSubst).getName().getName().name().equals("IF")
              && id.equals(TreeExt.getShadowId(((FunctionCall) conditionalSubst).getArguments().get(0)))) {
            ((SyntaxTreeNodeList)((FunctionCall) conditionalSubst).getArguments()).set(2, (SyntaxTreeNode) it.getValue());
          } else {
            // A value set only in the false branch becomes IF(cond, previous, value).
            FunctionCall ifFunc = IfOpConstructor.generateIfFuncWithCondition(condition, conditionalSubst,
                                                                              it.getValue(), treeBuilder);
            preSubsts.put(key, ifFunc);
          }
        }
      }
      return null;
    } finally {
      // Restore
      substs = preSubsts;
    }
  }

  private <K, V> Map<K, V> cloneMap(Map<K, V> input) {
    Map<K, V> ret = new LinkedHashMap<>();
    ret.putAll(input);
    return ret;
  }

}
