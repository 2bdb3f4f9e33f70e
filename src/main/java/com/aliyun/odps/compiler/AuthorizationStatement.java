/*
 * Base class for permission-related statements, all reported as DDL.
 */
package com.aliyun.odps.compiler;

import java.util.List;

public abstract class AuthorizationStatement extends Statement {
    AuthorizationStatement(ParseTreeInfo pt) {
        super(pt);
    }

    public List<Statement> flatten() {
        // Returns null rather than a list, so callers must check for it.
        return null;
    }

    @Override
    public Category getCategory() {
        return Category.DDL;
    }
}
