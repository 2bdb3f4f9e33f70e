/*
 * Builds one sample table, puts it into a metadata context whose store starts empty, and writes
 * that store to a JSON dump file. The table has five data columns, two partition columns and six
 * partitions, and each partition carries record, file and size properties plus statistics for one
 * column. The steps run in a fixed order: schema, table metadata, partitions, context setup, store
 * insert, dump. main only builds the nested generator and calls create. Any exception is printed
 * and swallowed, so the program still ends normally when generation fails.
 */
package com.aliyun.odps.meta.model;

import com.aliyun.odps.meta.client.MetaConf;
import com.aliyun.odps.type.TypeInfoParser;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MetaStoreGenerator {

  // this is for meta manager development unit test
  static class MetaForMetaManagerUT {
    /**
     * Each comma-separated type becomes a column named by prefix, position and type, e.g. "col_"
     * and "string, bigint" give col_0_string and col_1_bigint. A null input returns null, not an
     * empty list.
     */
    List<Column> createColumns(String prefix, String colTypes) {
      if (null != colTypes) {
        List<Column> cols = Lists.newArrayList();
        int index = 0;
        // stripAll trims each piece, so the partition list "string, bigint" gives "bigint" rather
        // than " bigint", and the column is named pcol_1_bigint.
        for (String ct : StringUtils.stripAll(StringUtils.split(colTypes, ","))) {
          cols.add(Column.create((prefix + index++ +"_" + ct), ct.toUpperCase()));
        }
        return cols;
      }
      return null;
    }

    /**
     * Data columns get the "col_" prefix and partition columns get "pcol_". A null type list
     * reaches TableSchema.create as a null column list.
     */
    TableSchema createTableSchema(String colTypes, String partColTypes) {
     List<Column> cols = createColumns("col_", colTypes);
     List<Column> ptCols = createColumns("pcol_", partColTypes);
      return TableSchema.create(cols, ptCols);
    }

    public void create() {
      try {
        // The table is assembled before any context exists, so a null is passed here; the context
        // is only created after all partitions are built.
        Table tbl = new Table(null);
        tbl.projectName = "project_0";
        tbl.tableName = "table_0";
        tbl.tableSchema = createTableSchema("string,bigint,double,boolean,datetime", "string, bigint");

        Map<String, String> tblProperties = new HashMap<>();
        // The value 6 matches the partitions built below: two values of i times three values of j.
        tblProperties.put("TABLE_TOTAL_PARTITIONS", "6");
        tbl.metaData = MetaData.create(tbl.projectName, tbl.tableName,
                                       null, tblProperties);

        Map<String, Partition> partitionMap = Maps.newHashMap();
        for (int i = 0; i < 2; i++) {
          for (int j = 0; j < 3; j++) {
            // The keys must match the partition column names from createColumns. For example, i=1
            // and j=2 give "pcol_0_string=1/pcol_1_bigint=2".
            String partSpecStr = "pcol_0_string=" + String.valueOf(i) + "/" + "pcol_1_bigint=" + String.valueOf(j);
            Partition pt = Partition.create(tbl.projectName, tbl.tableName, partSpecStr);
            Map<String, String> ptProperties = new HashMap<>();
            ptProperties.put("record_num", "100");
            ptProperties.put("file_num", "2");
            ptProperties.put("size", "15");
            pt.metaData = MetaData.create(tbl.projectName, tbl.tableName, pt.getPartitionSpec(), ptProperties);
            // The column map is created fresh here before the put below. Each partition gets its
            // own ColumnMetaData for col_0_string.
            pt.metaData.columnMetaDatas = Maps.newHashMap();
            ColumnMetaData cmd = new ColumnMetaData();
            cmd.columnName = "col_0_string";
            cmd.columnType = TypeInfoParser.getTypeInfoFromTypeString("STRING");
            cmd.avgLength = 10.0;
            cmd.maxLength = 100.0;
            pt.metaData.columnMetaDatas.put(cmd.columnName, cmd);
            // Keys are unique because every (i, j) pair gives a different spec string, so none of
            // the six entries overwrites another.
            partitionMap.put(partSpecStr, pt);
          }
        }
        tbl.partitions.putAll(partitionMap);
        MetaConf metaConf = new MetaConf();
        // The scratch directory is the current working directory.
        metaConf.setVar(MetaConf.ConfVar.META_SCATCHDIR, ".");
        // The context starts from an empty store.
        metaConf.setVar(MetaConf.ConfVar.META_METASTORE_JSON, "{}");
        MetaManagerContext mgrCtx = new MetaManagerContext(metaConf);
        mgrCtx.metaStore.putTable(tbl.projectName, tbl.tableName, tbl);
        // The dump path is relative, so the file's location depends on the working directory at
        // run time.
        mgrCtx.dump("metadata.dump.json");
      }catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void main(String[] args) {
    MetaForMetaManagerUT generator = new MetaForMetaManagerUT();
    generator.create();
  }
}
