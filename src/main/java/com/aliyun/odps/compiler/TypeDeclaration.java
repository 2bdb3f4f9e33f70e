/*
 * Abstract base for syntax-tree nodes that spell out a type; only code in this package can
 * construct it.
 */
package com.aliyun.odps.compiler;

public abstract class TypeDeclaration extends SyntaxTreeNode {
    TypeDeclaration(ParseTreeInfo pt) {
        super(pt);
    }
}
