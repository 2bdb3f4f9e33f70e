/*
 * Syntax node for a STORED AS clause, holding either a format name or an explicit input/output
 * format pair in child slots 0 to 2. A static block maps upper-case format names to default
 * storage descriptors and builds sets of format names and Hadoop class names grouped for managed
 * and external tables. getStorageDescriptor looks a descriptor up by name regardless of case,
 * while forFormat goes the other way, from an input, output and serde class triple back to a name.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.meta.DdlSerDeInfo;
import com.aliyun.odps.compiler.meta.DdlStorageDescriptor;
import com.aliyun.odps.compiler.meta.StorageDescriptor;
import com.aliyun.odps.compiler.util.HashMapBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TableFileFormat extends SyntaxTreeNode {

    /**
     * Keys are upper case; getStorageDescriptor upper-cases its argument to match.
     */
    static final HashMap<String, StorageDescriptor> DEFAULT_STORAGE_DESCRIPTORS = new HashMap<>();

    static final Set<String> MANAGED_TABLE_FILE_FORMATS;
    static final Set<String> EXTERNAL_TABLE_FILE_FORMATS;
    static final Set<String> EXTERNAL_TABLE_NOT_SUPPORT_DATETIME_INPUT_FORMATS;
    static final Set<String> EXTERNAL_TABLE_INPUT_FORMATS;
    static final Set<String> EXTERNAL_TABLE_OUTPUT_FORMATS;

    static {
        // The CFILE default is the only one that passes a serde property map, holding a
        // serialization.format entry.
        DEFAULT_STORAGE_DESCRIPTORS.put(
            "CFILE",
            new DdlStorageDescriptor(null, null,
                    "com.aliyun.alsario.serde.CFileInputFormat",
                    "com.aliyun.alsario.serde.CFileOutputFormat",
                    new DdlSerDeInfo(null,
                            "com.aliyun.alsario.serde.CFileSerDe", null,
                            new HashMapBuilder().with(
                                    "serialization.format",
                                    "1").build()), null, null, null, 0, null));

        // Unlike the other defaults, ALIORC passes an empty map rather than null as the last
        // constructor argument.
        DEFAULT_STORAGE_DESCRIPTORS.put(
            "ALIORC",
            new DdlStorageDescriptor(null, null,
                    "com.aliyun.alsario.serde.AliOrcInputFormat",
                    "com.aliyun.alsario.serde.AliOrcOutputFormat",
                    new DdlSerDeInfo(null,
                            "com.aliyun.alsario.serde.AliOrcSerDe", null, null
                    ),
                    null, null, null, 0, Collections.<String, String>emptyMap()));

        // SEQUENCEFILE and TEXTFILE share the LazySimpleSerDe class and differ only in their input
        // and output classes, which still lets forFormat tell them apart.
        DEFAULT_STORAGE_DESCRIPTORS.put(
            "SEQUENCEFILE",
            new DdlStorageDescriptor(null, null,
                    "org.apache.hadoop.mapred.SequenceFileInputFormat",
                    "org.apache.hadoop.hive.ql.io.HiveSequenceFileOutputFormat",
                    new DdlSerDeInfo(null,
                            "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe", null,
                            null), null, null, null, 0, null));

        DEFAULT_STORAGE_DESCRIPTORS.put(
            "TEXTFILE",
            new DdlStorageDescriptor(null, null,
                    "org.apache.hadoop.mapred.TextInputFormat",
                    "org.apache.hadoop.mapred.TextOutputFormat",
                    new DdlSerDeInfo(null,
                            "org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe",
                            null,
                            null), null, null, null, 0, null));

        DEFAULT_STORAGE_DESCRIPTORS.put(
            "RCFILE",
            new DdlStorageDescriptor(null, null,
                    "org.apache.hadoop.hive.ql.io.RCFileInputFormat",
                    "org.apache.hadoop.hive.ql.io.RCFileOutputFormat",
                    new DdlSerDeInfo(null,
                            "org.apache.hadoop.hive.serde2.columnar.LazyBinaryColumnarSerDe",
                            null, null), null, null, null, 0, null));

        // One descriptor object is registered under both ORC and ORCFILE.
        StorageDescriptor orcSd = new DdlStorageDescriptor(
                null, null,
                "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat", "org.apache.hadoop.hive.ql.io.orc.OrcOutputFormat",
                new DdlSerDeInfo(null, "org.apache.hadoop.hive.ql.io.orc.OrcSerde", null, null),
                null, null, null, 0, null);

        DEFAULT_STORAGE_DESCRIPTORS.put("ORC", orcSd);
        DEFAULT_STORAGE_DESCRIPTORS.put("ORCFILE", orcSd);

        DEFAULT_STORAGE_DESCRIPTORS.put(
            "PARQUET",
            new DdlStorageDescriptor(null, null,
                    "org.apache.hadoop.hive.ql.io.parquet.MapredParquetInputFormat",
                    "org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat",
                    new DdlSerDeInfo(null,
                            "org.apache.hadoop.hive.ql.io.parquet.serde.ParquetHiveSerDe",
                            null, null), null, null, null, 0, null));

        DEFAULT_STORAGE_DESCRIPTORS.put(
            "AVRO",
            new DdlStorageDescriptor(null, null,
                    "org.apache.hadoop.hive.ql.io.avro.AvroContainerInputFormat",
                    "org.apache.hadoop.hive.ql.io.avro.AvroContainerOutputFormat",
                    new DdlSerDeInfo(null,
                            "org.apache.hadoop.hive.serde2.avro.AvroSerDe",
                            null, null), null, null, null, 0, null));
        // ALIORC is the only managed-table format name.
        MANAGED_TABLE_FILE_FORMATS = new HashSet<>(Arrays.asList("ALIORC"));
        // External format names are the default keys other than CFILE and ALIORC.
        EXTERNAL_TABLE_FILE_FORMATS = new HashSet<>(
            Arrays.asList("SEQUENCEFILE", "TEXTFILE", "RCFILE", "ORC",
                          "ORCFILE", "PARQUET", "AVRO"));
        // Input classes from the defaults; TextInputFormat is not among them.
        EXTERNAL_TABLE_NOT_SUPPORT_DATETIME_INPUT_FORMATS = new HashSet<>(
            Arrays.asList(
                "org.apache.hadoop.mapred.SequenceFileInputFormat",
                "org.apache.hadoop.hive.ql.io.RCFileInputFormat",
                "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat",
                "org.apache.hadoop.hive.ql.io.parquet.MapredParquetInputFormat",
                "org.apache.hadoop.hive.ql.io.avro.AvroContainerInputFormat"));
        // Includes the external defaults' input classes plus Delta and Hudi ones, and none of the
        // CFile or AliOrc classes.
        EXTERNAL_TABLE_INPUT_FORMATS = new HashSet<>(
            Arrays.asList(
                "io.delta.hive.DeltaInputFormat",
                "org.apache.hudi.hadoop.HoodieParquetInputFormat",
                "org.apache.hudi.hadoop.realtime.HoodieParquetRealtimeInputFormat",
                "org.apache.hadoop.mapred.SequenceFileInputFormat",
                "org.apache.hadoop.mapred.TextInputFormat",
                "org.apache.hadoop.hive.ql.io.RCFileInputFormat",
                "org.apache.hadoop.hive.ql.io.orc.OrcInputFormat",
                "org.apache.hadoop.hive.ql.io.parquet.MapredParquetInputFormat",
                "org.apache.hadoop.hive.ql.io.avro.AvroContainerInputFormat"));
        // Besides the defaults' output classes, this also admits Delta output and
        // HiveIgnoreKeyTextOutputFormat.
        EXTERNAL_TABLE_OUTPUT_FORMATS = new HashSet<>(
            Arrays.asList(
                "io.delta.hive.DeltaOutputFormat",
                "org.apache.hadoop.hive.ql.io.HiveSequenceFileOutputFormat",
                "org.apache.hadoop.mapred.TextOutputFormat",
                "org.apache.hadoop.hive.ql.io.HiveIgnoreKeyTextOutputFormat",
                "org.apache.hadoop.hive.ql.io.RCFileOutputFormat",
                "org.apache.hadoop.hive.ql.io.orc.OrcOutputFormat",
                "org.apache.hadoop.hive.ql.io.parquet.MapredParquetOutputFormat",
                "org.apache.hadoop.hive.ql.io.avro.AvroContainerOutputFormat"));
    }

    /**
     * Returns null if any argument is null or no default matches all three classes exactly with
     * case-sensitive equals. Example: TextInputFormat, TextOutputFormat and LazySimpleSerDe give
     * "TEXTFILE". The ORC triple matches both ORC and ORCFILE, and which of the two is returned
     * depends on HashMap iteration order.
     */
    static String forFormat(String inputFormat, String outputFormat,
                            String serializationLib) {
        if (inputFormat == null || outputFormat == null || serializationLib == null) {
            return null;
        }
        for (Map.Entry<String, StorageDescriptor> entry : DEFAULT_STORAGE_DESCRIPTORS.entrySet()) {
            StorageDescriptor value = entry.getValue();
            if (value.getInputFormat().equals(inputFormat) &&
                    value.getOutputFormat().equals(outputFormat) &&
                    value.getSerDeInfo().getSerializationLib()
                            .equals(serializationLib)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private Identifier formatName;
    private StringLiteral inputFormat;
    private StringLiteral outputFormat;

    TableFileFormat(ParseTreeInfo pt, Identifier formatName) {
        // Named form, e.g. STORED AS ORC; the input and output slots stay null.
        this(pt, formatName, null, null);
    }

    TableFileFormat(ParseTreeInfo pt, StringLiteral inputFormat, StringLiteral outputFormat) {
        // Explicit class-pair form; the name slot stays null.
        this(pt, null, inputFormat, outputFormat);
    }

    TableFileFormat(ParseTreeInfo pt, Identifier formatName, StringLiteral inputFormat, StringLiteral outputFormat) {
        super(pt);
        setFormatName(formatName);
        setInputFormat(inputFormat);
        setOutputFormat(outputFormat);
    }

    public static StorageDescriptor getStorageDescriptor(String formatName) {
        // Case-insensitive: "orc" finds the ORC entry. It returns null for an unknown name, and a
        // null name throws from toUpperCase.
        return DEFAULT_STORAGE_DESCRIPTORS.get(formatName.toUpperCase());
    }

    public Identifier getFormatName() {
        return formatName;
    }

    public void setFormatName(Identifier formatName) {
        setChild(0, formatName);
    }

    public StringLiteral getInputFormat() {
        return inputFormat;
    }

    public void setInputFormat(StringLiteral inputFormat) {
        setChild(1, inputFormat);
    }

    public StringLiteral getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(StringLiteral outputFormat) {
        setChild(2, outputFormat);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                // Each slot stores what replaceChild returns so the child's parent link matches
                // the field.
                formatName = replaceChild(id, formatName, child);
                break;
            case 1:
                inputFormat = replaceChild(id, inputFormat, child);
                break;
            case 2:
                outputFormat = replaceChild(id, outputFormat, child);
                break;
            default:
                // Ids above 2 reach the base setChild, which asserts.
                super.setChild(id, child);  /** 不应该走到这里 **/
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder buf) {
        buf.append("STORED AS ");
        // A format name takes precedence; the explicit pair is printed only when no name is set.
        if (formatName != null) {
            buf.append(formatName);
        } else {
            buf.append("INPUTFORMAT ")
                .append(inputFormat)
                .append(" OUTPUTFORMAT ")
                .append(outputFormat);
        }
        return buf;
    }
}
