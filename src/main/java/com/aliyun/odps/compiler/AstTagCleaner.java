/*
 * Walks a syntax tree and clears tags set during compilation. For a data task it clears the view
 * scope and walks only the sinks and DDLs.
 */
package com.aliyun.odps.compiler;

public class AstTagCleaner extends TreeScanner<Void, Void> {
    public static void clean(SyntaxTreeNode t) {
        t.accept(new AstTagCleaner(), null);
    }

    @Override
    public Void visit(OdpsDataTask t, Void aVoid) {
        t.viewScope = null;
        scan(t.sinks, aVoid);
        return scan(t.ddls, aVoid);
    }

    @Override
    protected Void scan(SyntaxTreeNode t, Void aVoid) {
        if (t instanceof DataOp) {
            // When TreeExt.removeRef returns false for a data op, its subtree is not visited and
            // its tags stay.
            if (!TreeExt.removeRef((DataOp) t))
                return null;
        }
        super.scan(t, aVoid);
        if (t != null)
            t.setTags(null);
        return null;
    }
}
