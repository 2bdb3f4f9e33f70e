/*
 * Rewrites a compound statement in place so that all its variables share one flat symbol table.
 * Each variable is renamed by appending its scope's symbol table id, and a clone of its symbol
 * under the new name is collected in newSymbols. Statements of nested blocks are appended to the
 * enclosing list in stmts, while if and loop bodies keep their own lists. Function bodies are
 * visited only through calls. The scan override drops each node's symbol table after visiting it,
 * and flat installs newSymbols on the root at the end.
 */
package com.aliyun.odps.compiler;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class Flat extends TreeScannerWithSymbols<Void, Void> {
    SyntaxTreeNodeList<Statement> stmts = new SyntaxTreeNodeList<Statement>();
    SymbolTable newSymbols = new SymbolTable(null);
    private boolean isDropTableVariableStatement = false;

    /**
     * 将变量的名称由[var] 改成 [var]_[符号表id]
     *
     * @param t : CompoundStatement节点
     */
    public static void flat(CompoundStatement t) {
        Flat flat = new Flat();
        flat.scan(t, null);
        // newSymbols is installed after the scan, because the scan has already cleared the root's
        // own table.
        t.setStatements(flat.stmts);
        setSymbols(t, flat.newSymbols);
    }

    public Void visit(Variable t, Void v) {
        // While a DROP table-variable statement is being visited, its variables keep their original
        // names.
        if (isDropTableVariableStatement) {
            super.visit(t, v);
            return null;
        }
        // For example, x declared in a scope whose table id is 3 becomes x_3, so two x variables
        // from different scopes no longer clash in the single new table; only the first occurrence
        // of a new name clones the symbol.
        Symbol symbol = symbols.get(t.name);
        String newName = t.name + '_' + symbol.symbolTable.id;
        Symbol newSymbol = newSymbols.get(newName);
        if (newSymbol == null) {
            newSymbol = symbol.clone();
            newSymbol.name = newName;
            newSymbols.putIfAbsent(newSymbol);
        }
        // The original name is recorded before the rename overwrites it.
        TreeExt.setVarOriginalName(t, t.name);
        t.name = newName;
        return null;
    }

    public Void visit(CompoundStatement t, Void v) {
        for (Statement stmt : t.getStatements()) {
            scan(stmt, null);
            // A nested block's own visit has already appended its statements to stmts, so adding
            // the block itself would duplicate them.
            if (stmt instanceof CompoundStatement) {
                continue;
            }
            if (stmt instanceof AssignmentStatement) {
                AssignmentStatement assignStmt =
                        (AssignmentStatement) stmt;
                if (assignStmt.getTypeDeclaration() == null
                        || assignStmt.getRHS() == null) {
                    stmts.add(stmt);
                } else {
                    AssignmentStatement declStmt = new AssignmentStatement(
                            assignStmt.getLHS(),
                            assignStmt.getTypeDeclaration(),
                            null, false
                    );
                    stmts.add(declStmt);
                    AssignmentStatement newAssignStmt = new AssignmentStatement(
                            assignStmt.getLHS(),
                            null, assignStmt.getRHS(),
                            assignStmt.isCache(),
                            assignStmt.getCacheProperties()
                    );
                    stmts.add(newAssignStmt);
                }
            } else if (stmt instanceof AuthorizationStatement) {
                // A null result means the statement has no expansion and is kept as it is.
                List<Statement> flats = ((AuthorizationStatement) stmt).flatten();
                if (flats != null) {
                    stmts.addAll(flats);
                } else {
                    stmts.add(stmt);
                }
            } else {
                stmts.add(stmt);
            }
        }
        return null;
    }

    public Void visit(IfStatement t, Void v) {
        // The condition is scanned in the outer context. Each branch collects into a fresh list
        // that replaces that branch's statements, and finally restores the outer list even if
        // scanning throws.
        SyntaxTreeNodeList<Statement> outer = stmts;
        try {
            scan(t.getCondition(), v);
            Statement trueStatement = t.getTrueStatement();
            if (trueStatement != null) {
                stmts = new SyntaxTreeNodeList<Statement>();
                scan(trueStatement, v);
                ((CompoundStatement) trueStatement).setStatements(stmts);
            }
            Statement falseStatement = t.getFalseStatement();
            if (falseStatement != null) {
                stmts = new SyntaxTreeNodeList<Statement>();
                scan(falseStatement, v);
                ((CompoundStatement) falseStatement).setStatements(stmts);
            }
            return v;
        } finally {
            stmts = outer;
        }
    }

    /**
     * Keyed by identity, so each function definition is processed once, however many calls reach
     * it.
     */
    private Map<FunctionDefinition, Boolean> flatten = new IdentityHashMap<FunctionDefinition, Boolean>();

    public Void visit(FunctionCall ref, Void v) {
        super.visit(ref, null);
        FunctionDefinition def = TreeExt.def(ref);
        if (def == null) {
            return null;
        }
        if (flatten.containsKey(def)) {
            return null;
        }
        flatten.put(def, true);
        // This scanner renames only variables whose renamed form already exists in newSymbols,
        // leaving the function's other names untouched, and it follows nested calls into their
        // definitions.
        return new TreeScannerWithSymbols<Void, Void>() {
            public Void visit(Variable t, Void o) {
                Symbol symbol = symbols.get(t.name);
                if (symbol == null) {
                    return null;
                }
                String newName = t.name + '_' + symbol.symbolTable.id;

                Symbol newSymbol = Flat.this.newSymbols.get(newName);
                if (newSymbol != null) {
                    TreeExt.setVarOriginalName(t, t.name);
                    t.name = newName;
                }
                return null;
            }

            public Void visit(FunctionCall t, Void o) {
                super.visit(t, o);
                FunctionDefinition def = TreeExt.def(t);
                if (def != null) {
                    super.visit(def, o);
                }
                return null;
            }
        }.scan(def, null);
    }

    public Void visit(TableVariableStatement t, Void v) {
        if (t.getType() == TableVariableStatement.Type.DROP) {
            this.isDropTableVariableStatement = true;
        }
        super.visit(t, v);
        this.isDropTableVariableStatement = false;
        return null;
    }

    public Void visit(LoopStatement t, Void v) {
        SyntaxTreeNodeList<Statement> outer = stmts;
        try {
            // The loop variable and the bounds belong to the enclosing scope; only a compound body
            // receives the collected list.
            scan(t.getLoopVariable(), v);
            scan(t.getLowerBound(), v);
            scan(t.getUpperBound(), v);
            Statement body = t.getBody();
            stmts = new SyntaxTreeNodeList<Statement>();
            scan(body, v);
            if (body instanceof CompoundStatement) {
                ((CompoundStatement) body).setStatements(stmts);
            }
            return v;
        } finally {
            stmts = outer;
        }
    }

    public Void visit(FunctionDefinition t, Void v) {
        // no-op
        return null;
    }

    public Void scan(SyntaxTreeNode t, Void v) {
        if (t != null) {
            super.scan(t, v);
            // The table is cleared only after the node's children are scanned, because lookups
            // during the scan still need it.
            if (symbols(t) != null) {
                setSymbols(t, null);
            }
        }
        return null;
    }
}
