/*
 * Name reference for a model that prints as project.name when a project name is present, or as the
 * bare name otherwise, and dispatches to its own visitor method.
 */
package com.aliyun.odps.compiler;

public class ModelNameReference extends NameReference{
    ModelNameReference(ParseTreeInfo pt, QualifiedName name) {
        super(pt, name);
    }

    @Override
    public String toString() {
        return getName().getProjectName() != null ?
            getName().getProjectName() + "." + getName().getName().toString() :
            getName().getName().toString();
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }
}
