/*
 * Holds a table's storage description as child nodes of a syntax tree node: row format, file
 * format, a STORED BY clause, a location and resources. Every setter routes through setChild with
 * a fixed slot id from 10 to 14, and the field keeps whatever replaceChild returns. toString
 * renders the clauses back as text.
 */
package com.aliyun.odps.compiler;

/**
 * DataFormatDesc contains format information of the table.
 */
public class DataFormatDesc extends SyntaxTreeNode {
  private TableRowFormat rowFormat;
  private TableFileFormat fileFormat;
  private StoredByClause storedBy;
  private StringLiteral location;
  private StringLiteral resources;

  DataFormatDesc(ParseTreeInfo pt, TableRowFormat rowFormat, TableFileFormat fileFormat,
      StoredByClause storedBy, StringLiteral location, StringLiteral resources) {
    super(pt);
    // A STORED BY clause and a file format may not both be given, and this is checked only when
    // assertions are enabled.
    assert storedBy == null || fileFormat == null;
    // Fields are filled through the setters so that each child passes through setChild rather than
    // being assigned directly.
    setRowFormat(rowFormat);
    setFileFormat(fileFormat);
    setStoredBy(storedBy);
    setLocation(location);
    setResources(resources);
  }

  /**
   * Returns the storage handler for the table (if specified).
   */
  public StringLiteral getStorageHandler() {
    return storedBy == null ? null : storedBy.getStorageHandler();
  }

  public TableRowFormat getRowFormat() {
    return rowFormat;
  }

  public void setRowFormat(TableRowFormat rowFormat) {
    setChild(10, rowFormat);
  }

  public TableFileFormat getFileFormat() {
    return fileFormat;
  }

  public void setFileFormat(TableFileFormat fileFormat) {
    setChild(11, fileFormat);
  }

  public StoredByClause getStoredBy() {
    return storedBy;
  }

  public void setStoredBy(StoredByClause storedBy) {
    setChild(12, storedBy);
  }

  public StringLiteral getLocation() {
    return location;
  }

  public void setLocation(StringLiteral location) {
    setChild(13, location);
  }

  public StringLiteral getResources() {
    return resources;
  }

  public void setResources(StringLiteral resources) {
    setChild(14, resources);
  }

  @Override
  void setChild(int id, SyntaxTreeNode child) {
    // Ids 10 to 14 belong to this class and any other id goes to the superclass, so a new child
    // needs its own id here plus a matching setter.
    switch (id) {
      case 10:
        rowFormat = replaceChild(id, rowFormat, child);
        break;
      case 11:
        fileFormat = replaceChild(id, fileFormat, child);
        break;
      case 12:
        storedBy = replaceChild(id, storedBy, child);
        break;
      case 13:
        location = replaceChild(id, location, child);
        break;
      case 14:
        resources = replaceChild(id, resources, child);
        break;
      default:
        super.setChild(id, child);
        break;
    }
  }

  @Override
  public <R, P> R accept(TreeVisitor<R, P> v, P p) {
    return v.visit(this, p);
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    // STORED BY, when present, is printed alone and the row and file formats are skipped. LOCATION
    // and USING are appended in either case, so storedBy plus location gives ' <stored by>
    // LOCATION <location>'.
    if (storedBy != null) {
      buf.append(' ');
      storedBy.toString(buf);
    } else {
      if (rowFormat != null) {
        buf.append(' ');
        rowFormat.toString(buf);
      }
      if (fileFormat != null) {
        buf.append(' ');
        fileFormat.toString(buf);
      }
    }
    if (location != null) {
      buf.append(" LOCATION ").append(location);
    }
    if (resources != null) {
      buf.append(" USING ").append(resources);
    }
    return buf.toString();
  }
}
