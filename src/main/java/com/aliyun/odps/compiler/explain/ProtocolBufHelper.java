/*
 * Renders protobuf plan values as readable text for explain output. Constants print as SQL-style
 * literals, recursing through arrays, maps and structs. Table scans print as project.table, with
 * one path per scanned partition.
 */
package com.aliyun.odps.compiler.explain;

import alsario.odps.ExpressionProtos;
import alsario.odps.PartitionSpecProtos;
import alsario.odps.pot.Tablescan;

import com.aliyun.odps.compiler.lot.ProtoHelper;

import java.util.ArrayList;
import java.util.List;

public class ProtocolBufHelper {   //protocol buffer

    /**
     * The first has-check that matches decides the format. BIGINT gets an L suffix, SMALLINT an S
     * and TINYINT a Y, so 5 prints as 5L, 5S or 5Y. STRING, VARCHAR and CHAR are wrapped in single
     * quotes.
     */
    public static String getValueFromConstant(ExpressionProtos.Constant expression) {
        if (expression.hasBigInt()) {
            return String.valueOf(expression.getBigInt()) + "L";
        } else if (expression.hasBinary()) {
            // Binary bytes are decoded as UTF-8 text.
            return expression.getBinary().toStringUtf8();
        } else if (expression.hasBool()) {
            return String.valueOf(expression.getBool());
        } else if (expression.hasDate()) {
            return String.valueOf(expression.getDate());
        } else if (expression.hasDatetime()) {
            return String.valueOf(expression.getDatetime());
        } else if (expression.hasDecimal()) {
            return String.valueOf(expression.getDecimal());
        } else if (expression.hasDouble()) {
            return String.valueOf(expression.getDouble());
        } else if (expression.hasFloat()) {
            return String.valueOf(expression.getFloat());
        } else if (expression.hasInt()) {
            return String.valueOf(expression.getInt());
        } else if (expression.hasIntervalDayTime()) {
            return String.valueOf(expression.getIntervalDayTime());
        } else if (expression.hasIntervalYearMonth()) {
            return String.valueOf(expression.getIntervalYearMonth());
        } else if (expression.hasSmallInt()) {
            return String.valueOf(expression.getSmallInt()) + "S";
        } else if (expression.hasTinyInt()) {
            return String.valueOf(expression.getTinyInt()) + "Y";
        } else if (expression.hasString()) {
            return "'" + expression.getString() + "'";
        } else if (expression.hasVarChar()) {
            return "'" + expression.getVarChar() + "'";
        } else if (expression.hasChar()) {
            return "'" + expression.getChar() + "'";
        } else if (expression.hasTimestamp()) {
            return String.valueOf(expression.getTimestamp());
        } else if (expression.hasArray()) {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            for (ExpressionProtos.ArrayAny.ArrayItem arrayItem : expression.getArray().getItemList()) {
                sb.append(arrayItem.hasArrayNull() ? "null" : getValueFromConstant(arrayItem.getValue()));
                sb.append(",");
            }
            // Removes the trailing comma only when at least one item was written. The opening
            // bracket alone is length 1, so an empty array prints as [] and items 1 and null print
            // as [1,null].
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("]");
            return sb.toString();
        } else if (expression.hasMap()) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            // Keys and values are paired by index, so the values list must be at least as long as
            // the keys list.
            for (int i = 0; i < expression.getMap().getKeysList().size(); i++) {
                sb.append(getValueFromConstant(expression.getMap().getKeys(i)));
                sb.append(":");
                ExpressionProtos.ConstantMap.Value value = expression.getMap().getValues(i);
                sb.append(value.hasNull() ? "null" : getValueFromConstant(value.getValue()));
                sb.append(",");
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("}");
            return sb.toString();
        } else if (expression.hasStruct()) {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            // Only field values are printed, without field names, inside braces.
            for (ExpressionProtos.ConstantStruct.Field field : expression.getStruct().getFieldsList()) {
                sb.append(field.hasNull() ? "null" : getValueFromConstant(field.getValue()));
                sb.append(",");
            }
            if (sb.length() > 1) {
                sb.deleteCharAt(sb.length() - 1);
            }
            sb.append("}");
            return sb.toString();
        }
        // Kinds not listed above fall back to the protobuf text form of the whole constant.
        return expression.toString();
    }

    public static String getDataSourceDesc(Tablescan.TableScan tableScan) {
        String preFix = tableScan.getProject() + "." + tableScan.getTable();
        String dataSource;
        // Each partition becomes its own path with one /key=value step per partition item. For
        // example project p, table t and partition items ds and hr give p.t/ds=…/hr=…. Several
        // partitions are joined with ", ".
        if (tableScan.getPartitionsCount() > 0) {
            List<String> partitions = new ArrayList<>();
            for (PartitionSpecProtos.PartitionSpec partition : tableScan.getPartitionsList()) {
                StringBuilder partitoinStr = new StringBuilder(preFix);
                for (PartitionSpecProtos.PartitionSpec.Items item : partition.getItemsList()) {
                    String partitonItemStr = item.getKey() + "=" + ProtoHelper.partitionConstantToString(item.getValue());
                    partitoinStr.append("/").append(partitonItemStr);
                }
                partitions.add(partitoinStr.toString());
            }
            dataSource = StringUtil.join(", ", partitions);
        } else {
            dataSource = preFix;
        }
        return dataSource;
    }
}
