/*
 * Does a definite-assignment and usage check over a script's syntax tree, using the symbol tables
 * that TreeScannerWithSymbols maintains while it scans. One DataFlowContext is threaded through
 * the visits and records which symbols have been defined and which used. If and loop statements
 * work on branch copies and merge them back, so a variable counts as defined only when every path
 * defines it. analyze then reports never-used variables as warnings and reads of undefined
 * variables as errors, to the logger that initialize must set first.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.CompilerLogItem;
import com.aliyun.odps.compiler.log.LogLevel;
import com.aliyun.odps.compiler.log.Logger;

public class DataFlow extends TreeScannerWithSymbols<DataFlowContext, DataFlowContext> implements CompilerComponent {

    Logger logger;

    @Override
    public void initialize(CompilerContext context) {
        logger = context.getLogger();
    }

    /**
     * Scans the tree once, then reports from the shared sets; both reports use category
     * "TypeError".
     */
    void analyze(SyntaxTreeNode node) {
        DataFlowContext ctx = new DataFlowContext();
        this.scan(node, ctx);
        for (Variable v : ctx.neverUsedVariables) {
            logger.log(new CompilerLogItem(
                    LogLevel.WARNING, v.pos(),
                    "TypeError", "flow.var.never.used", v.name
            ));
        }
        for (Variable v : ctx.uninitializedVariables) {
            logger.log(new CompilerLogItem(
                    LogLevel.ERROR, v.pos(),
                    "TypeError", "flow.var.uninitialized", v.name
            ));
        }
    }

    @Override
    public DataFlowContext visit(CompoundStatement node, DataFlowContext ctx) {
        super.visit(node, ctx);
        for (Symbol symbol : symbols.table.values()) {
            if (!ctx.isUsed(symbol)) {
                ctx.neverUsedVariables.add(symbol.decl);
            }
        }
        return ctx;
    }

    @Override
    public DataFlowContext visit(AssignmentStatement node, DataFlowContext ctx) {
        // The children are scanned before the target is defined, so in "x := x + 1" with x
        // undefined the read of x is still reported. An assignment with no right-hand side defines
        // nothing.
        super.visit(node, ctx);
        if (node.getRHS() != null) {
            Symbol symbol = symbols.get(node.getLHS().name);
            ctx.define(symbol);
        }
        return ctx;
    }

    @Override
    public DataFlowContext visit(VariableFactor node, DataFlowContext ctx) {
        super.visit(node, ctx);
        Symbol symbol = symbols.get(node.getVariable().name);
        if (!ctx.isDefined(symbol)) {
            ctx.uninitializedVariables.add(node.getVariable());
        }
        ctx.use(symbol);
        return ctx;
    }

    @Override
    public DataFlowContext visit(TableVariableRef node, DataFlowContext ctx) {
        super.visit(node, ctx);
        Symbol symbol = symbols.get(node.getVariable().name);
        if (!ctx.isDefined(symbol)) {
            ctx.uninitializedVariables.add(node.getVariable());
        }
        ctx.use(symbol);
        return ctx;
    }

    @Override
    public DataFlowContext visit(IfStatement node, DataFlowContext ctx) {
        // The condition is scanned before branching, so its reads are checked against the
        // definitions made before the if.
        scan(node.getCondition(), ctx);
        // The else path starts from a copy of the definitions made before the branch, so what the
        // then path defines does not leak into it.
        DataFlowContext branch = ctx.branch();
        if (node.getTrueStatement() != null) {
            ctx = scan(node.getTrueStatement(), ctx);
        }
        if (node.getFalseStatement() != null) {
            branch = scan(node.getFalseStatement(), branch);
        }
        // After merging, only definitions made on both paths remain. In "if c then x := 1 else y
        // := 2" neither x nor y counts as defined afterwards; with no else, nothing the then path
        // defines survives.
        ctx.merge(branch);
        return ctx;
    }

    @Override
    public DataFlowContext visit(LoopStatement node, DataFlowContext ctx) {
        // The bounds are scanned before the loop variable is defined, so a bound that reads the
        // loop variable is reported.
        scan(node.getLoopVariable(), ctx);
        scan(node.getLowerBound(), ctx);
        scan(node.getUpperBound(), ctx);
        ctx.define(symbols.get(node.getLoopVariable().name));
        // The body may run zero times. It works on a copy, and merging keeps only the definitions
        // made before the loop, the loop variable among them.
        DataFlowContext branch = scan(node.getBody(), ctx.branch());
        ctx.merge(branch);
        return ctx;
    }

    @Override
    public DataFlowContext visit(FunctionDefinition node, DataFlowContext ctx) {
        // Parameters count as defined before the body is scanned.
        if (node.getParameters() != null) {
            for (ParameterDefinition param : node.getParameters()) {
                ctx.define(symbols.get(param.getVariable().name));
            }
        }
        ctx = super.visit(node, ctx);
        // The return variable must be assigned somewhere in the body, or it is reported as
        // uninitialized.
        if (!ctx.isDefined(symbols.get(node.getReturnVariable().name))) {
            ctx.uninitializedVariables.add(node.getReturnVariable());
        }
        return ctx;
    }
}
