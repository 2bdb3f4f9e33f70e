/*
 * A primary-key constraint with enable, validate and rely flags. buildModel copies the constraint
 * name, its columns and the three flags into a Model. The Model is tagged as kind "PRIMARY_KEY"
 * through the parent Constraint.Model constructor.
 */
package com.aliyun.odps.compiler.meta;

import java.util.List;

public interface PrimaryKeyConstraint extends Constraint {

  boolean enable();

  boolean validate();

  boolean rely();

  @Override
  default Model buildModel() {
    return new Model(getConstraintName(), getColumns(), enable(), validate(), rely());
  }

  class Model extends Constraint.Model {
    public boolean enable;
    public boolean validate;
    public boolean rely;

    public Model(String name, List<String> columns, boolean enable, boolean validate, boolean rely) {
      // The kind string is fixed here, so every primary-key Model carries it whatever name it is
      // given.
      super("PRIMARY_KEY", name, columns);
      this.enable = enable;
      this.validate = validate;
      this.rely = rely;
    }
  }
}
