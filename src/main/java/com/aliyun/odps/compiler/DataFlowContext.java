/*
 * Holds the state for one path through the tree: the symbols defined so far, and a set of used
 * symbols and two report sets that are shared by all branches. A branch copies only the
 * definitions, so a read on any path counts as a use, and every path adds to the same reports.
 */
package com.aliyun.odps.compiler;

import java.util.HashSet;

class DataFlowContext {

    HashSet<SymbolKey> defs = new HashSet<SymbolKey>();
    HashSet<SymbolKey> uses = new HashSet<SymbolKey>();
    HashSet<Variable> uninitializedVariables = new HashSet<Variable>();
    HashSet<Variable> neverUsedVariables = new HashSet<Variable>();

    void define(Symbol symbol) {
        defs.add(new SymbolKey(symbol));
    }

    void use(Symbol symbol) {
        uses.add(new SymbolKey(symbol));
    }

    boolean isDefined(Symbol symbol) {
        SymbolKey duEntry = new SymbolKey(symbol);
        return defs.contains(duEntry);
    }

    boolean isUsed(Symbol symbol) {
        SymbolKey duEntry = new SymbolKey(symbol);
        return uses.contains(duEntry);
    }

    DataFlowContext branch() {
        DataFlowContext b = new DataFlowContext();
        b.defs = new HashSet<SymbolKey>(this.defs);
        // Sharing the uses means a read in either branch counts as a use once the branches merge.
        b.uses = this.uses;
        b.uninitializedVariables = this.uninitializedVariables;
        b.neverUsedVariables = this.neverUsedVariables;
        return b;
    }

    void merge(DataFlowContext rhs) {
        // Intersects the definitions, so a symbol stays defined only if both paths defined it.
        this.defs.retainAll(rhs.defs);
        assert this.uses == rhs.uses;
    }
}
