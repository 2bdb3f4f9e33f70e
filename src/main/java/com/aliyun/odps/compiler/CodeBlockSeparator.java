/*
 * Splits a compound statement into a list of smaller compound statements. Outside script mode each
 * statement becomes its own group. In script mode each DDL statement that is not a CREATE TABLE
 * with a data source stands alone. All other statements are gathered into a single group added
 * after every DDL group, so [DDL1, Q1, DDL2, Q2] becomes [DDL1], [DDL2], [Q1, Q2].
 */
package com.aliyun.odps.compiler;

import java.util.ArrayList;
import java.util.List;

public class CodeBlockSeparator {

    public static List<CompoundStatement> separate(CompoundStatement sc, boolean isScriptMode) {

        List<CompoundStatement> ret = new ArrayList<>();
        if( !isScriptMode ) {
            for(Statement stmt : sc.getStatements()) {
                // Each one-statement wrapper reuses the parse info of its statement.
                ret.add(new CompoundStatement(stmt.pt, new SyntaxTreeNodeList<Statement>(new Statement[]{stmt})));
            }
            return ret;
        }
        else {
            return SplitScriptMode(sc);
        }
    }

    private static List<CompoundStatement> SplitScriptMode(CompoundStatement sc) {
        List<CompoundStatement> res = new ArrayList<>();

        SyntaxTreeNodeList<Statement> dml = new SyntaxTreeNodeList<>();
        for (Statement stmt : sc.getStatements()) {
            if (stmt.getCategory() == Statement.Category.DDL && !isCtas(stmt)) {
                SyntaxTreeNodeList<Statement> statements = new SyntaxTreeNodeList<>();
                statements.add(stmt);
                res.add(new CompoundStatement(statements.pt, statements));
            } else {
                dml.add(stmt);
            }
        }
        // Appended only when non-empty, so input made only of DDL yields no trailing empty group.
        if (!dml.isEmpty()) {
            res.add(new CompoundStatement(dml.pt, dml));
        }

        return res;
    }

    private static boolean isCtas(Statement stmt) {
        // A CREATE TABLE with a data source is treated as CTAS and kept with the data statements
        // instead of being split out.
        return stmt instanceof CreateTableStatement && ((CreateTableStatement) stmt).getDataSource() != null;
    }
}
