package com.aliyun.odps.lot.cbo.rel;

import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.type.OdpsRelOptTable;

import java.util.List;

import org.apache.calcite.rex.RexTableInputRef;

/**
 * Table reference whose equality also needs the same partition and clustering, so two scans of one
 * table on different partitions are not merged.
 */
public class OdpsRelTableRef extends RexTableInputRef.RelTableRef {
  private final String digest;

  protected OdpsRelTableRef(OdpsRelOptTable table, int entityNumber) {
    super(table, entityNumber);
    // Digest is table name without columns plus ".#" and the entity number, for example "[t].#0";
    // it is fixed when the object is built.
    digest = table.getQualifiedNameWithoutColumn() + ".#" + getEntityNumber();
  }

  @Override
  public List<String> getQualifiedName() {
    assert getTable() instanceof OdpsRelOptTable;
    return ((OdpsRelOptTable)getTable()).getQualifiedNameWithoutColumn();
  }

  @Override
  public boolean equals(Object obj) {
    // also compare the partition and cluster
    return this == obj
        || obj instanceof OdpsRelTableRef
        && this.getQualifiedName().equals(((OdpsRelTableRef) obj).getQualifiedName())
        && this.getEntityNumber() == ((OdpsRelTableRef) obj).getEntityNumber()
        && OdpsRelOptUtils.hasSamePartitionAndCluster((OdpsRelOptTable) this.getTable(),
        (OdpsRelOptTable) ((OdpsRelTableRef) obj).getTable());
  }

  public static OdpsRelTableRef of(OdpsRelOptTable table, int entityNumber) {
    return new OdpsRelTableRef(table, entityNumber);
  }

  @Override
  public int hashCode() {
    // Hash uses only the digest; equal objects share a digest, so the equals/hashCode contract
    // holds even though equals also checks partitions.
    return digest.hashCode();
  }

  @Override
  public int compareTo(RexTableInputRef.RelTableRef o) {
    // Assumes the other reference is also an OdpsRelTableRef; any other type throws
    // ClassCastException.
    return digest.compareTo(((OdpsRelTableRef)o).digest);
  }

  @Override
  public String toString() {
    return digest;
  }
}
