package com.aliyun.odps.compiler.meta;

import java.util.List;

/**
 * A table constraint: a name and the columns it covers. buildModel gives the plain form that is
 * stored as JSON in the table's "constraints" property.
 */
public interface Constraint {

  String getConstraintName();

  List<String> getColumns();

  Model buildModel();

  Constraint rename(String newName);

  /**
   * The stored form of a constraint; the type tag tells the kinds apart, e.g. "PRIMARY_KEY".
   */
  class Model {
    public String type;
    public String name;
    public List<String> columns;

    public Model(String type, String name, List<String> columns) {
      this.type = type;
      this.name = name;
      // The caller's list is held, not copied, so later changes to that list show up in this model
      // and its stored form.
      this.columns = columns;
    }
  }
}
