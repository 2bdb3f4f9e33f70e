/*
 * Represents a SELECT TRANSFORM column spec: input expressions fed to the command given by USING,
 * optional output columns and resources, and a row format plus a reader or writer class for each
 * direction. Its eight parts occupy child slots 0 to 7 through setChild. toFunctionCall turns the
 * spec into a call of a table function with a fixed name, whose signature carries a
 * SelectTransformFunction. isNativeReaderWriterAvailable decides whether that call uses STRING for
 * every column or the real types. Later, SelectTransformFunction.appendProperties writes the
 * runtime settings into a map, including the encoded command and the sorted resources. It also
 * writes either serde-based reader and writer settings or stream separator settings, chosen by
 * that same decision.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.AbstractTableFunction;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.meta.OdpsEntity;
import com.aliyun.odps.compiler.meta.Resource;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.Type;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

public final class SelectTransformColumnSpec extends ColumnSpec {
    private SyntaxTreeNodeList<Expression> inputs;
    private SyntaxTreeNodeList<NameType> outputs;
    private StringLiteral using;
    private SyntaxTreeNodeList<StringLiteral> resources;
    private TableRowFormat readerFormat;
    private StringLiteral reader;
    private TableRowFormat writerFormat;
    private StringLiteral writer;

    /**
     * Name that SelectTransformFunction reports and that the qualified name of the call built by
     * toFunctionCall uses.
     */
    public final static String FAKED_UDTF_NAME = "SELECT_TRANSFORM_OP_UDTF";

    public SelectTransformColumnSpec(ParseTreeInfo pt, SyntaxTreeNodeList<Expression> inputs,
                              SyntaxTreeNodeList<NameType> outputs, StringLiteral using,
                              SyntaxTreeNodeList<StringLiteral> resources, TableRowFormat readFormat,
                              StringLiteral reader, TableRowFormat writerFormat, StringLiteral writer) {
        super(pt);
        setInputs(inputs);
        setOutputs(outputs);
        setUsing(using);
        setResources(resources);
        setReaderFormat(readFormat);
        setReader(reader);
        setWriterFormat(writerFormat);
        setWriter(writer);
    }

    public SyntaxTreeNodeList<Expression> getInputs() {
        return inputs;
    }

    public void setInputs(SyntaxTreeNodeList<Expression> inputs) {
        setChild(0, inputs);
    }

    public SyntaxTreeNodeList<NameType> getOutputs() {
        return outputs;
    }

    public void setOutputs(SyntaxTreeNodeList<NameType> outputs) {
        setChild(1, outputs);
    }

    public StringLiteral getUsing() {
        return using;
    }

    public void setUsing(StringLiteral using) {
        setChild(2, using);
    }

    public SyntaxTreeNodeList<StringLiteral> getResources() {
        return resources;
    }

    public void setResources(SyntaxTreeNodeList<StringLiteral> resources) {
        setChild(3, resources);
    }

    public TableRowFormat getReaderFormat() {
        return readerFormat;
    }

    public void setReaderFormat(TableRowFormat readerFormat) {
        setChild(4, readerFormat);
    }

    public StringLiteral getReader() {
        return reader;
    }

    public void setReader(StringLiteral reader) {
        setChild(5, reader);
    }

    public TableRowFormat getWriterFormat() {
        return writerFormat;
    }

    public void setWriterFormat(TableRowFormat writerFormat) {
        setChild(6, writerFormat);
    }

    public StringLiteral getWriter() {
        return writer;
    }

    public void setWriter(StringLiteral writer) {
        setChild(7, writer);
    }

    /**
     * Slots: 0 inputs, 1 outputs, 2 using, 3 resources, 4 reader format, 5 reader, 6 writer
     * format, 7 writer; any other id goes to the superclass.
     */
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
        case 0:
            inputs = replaceChild(id, inputs, child);
            break;
        case 1:
            outputs = replaceChild(id, outputs, child);
            break;
        case 2:
            using = replaceChild(id, using, child);
            break;
        case 3:
            resources = replaceChild(id, resources, child);
            break;
        case 4:
            readerFormat = replaceChild(id, readerFormat, child);
            break;
        case 5:
            reader = replaceChild(id, reader, child);
            break;
        case 6:
            writerFormat = replaceChild(id, writerFormat, child);
            break;
        case 7:
            writer = replaceChild(id, writer, child);
            break;
        default:
            super.setChild(id, child);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("TRANSFORM (");
        appendList(sb, inputs, ", ");
        sb.append(")");

        // The writer side, which sends the inputs to the command, is printed before USING. The
        // reader side, which reads the command's output back, is printed last, after AS and
        // RESOURCES.
        if (writerFormat != null) {
            sb.append(" ").append(writerFormat);
        }

        if (writer != null) {
            sb.append(" RECORDWRITER ").append(writer);
        }

        sb.append(" USING ").append(using);

        if (outputs != null) {
            sb.append(" AS (");
            appendList(sb, outputs, ", ");
            sb.append(")");
        }

        if (resources != null) {
            sb.append(" RESOURCES ");
            appendList(sb, resources, ", ");
        }

        if (readerFormat != null) {
            sb.append(" ").append(readerFormat);
        }

        if (reader != null) {
            sb.append(" RECORDREADER ").append(reader);
        }

        return sb.toString();
    }

    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public int hashCode() {
        int result = inputs.hashCode();
        result = 31 * result + (outputs != null ? outputs.hashCode() : 0);
        result = 31 * result + using.hashCode();
        result = 31 * result + (readerFormat != null ? readerFormat.hashCode() : 0);
        result = 31 * result + (writer != null ? writer.hashCode() : 0);
        result = 31 * result + (reader != null ? reader.hashCode() : 0);
        result = 31 * result + (writerFormat != null ? writerFormat.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectTransformColumnSpec that = (SelectTransformColumnSpec) o;

        if (!inputs.equals(that.inputs)) return false;
        if (outputs != null ? !outputs.equals(that.outputs) : that.outputs != null) return false;
        if (!using.equals(that.using)) return false;
        if (readerFormat != null ? !readerFormat.equals(that.readerFormat) : that.readerFormat != null)
            return false;
        if (writer != null ? !writer.equals(that.writer) : that.writer != null) return false;
        if (reader != null ? !reader.equals(that.reader) : that.reader != null) return false;
        return writerFormat != null ? writerFormat.equals(that.writerFormat) : that.writerFormat == null;

    }

    private static final QualifiedName FACKED_QUALIFIED_NAME = new QualifiedName(Token.EOF, FAKED_UDTF_NAME);

    public FunctionCall toFunctionCall(Properties props) {
        // The call reuses the spec's own input list and copies its tags, so later passes see the
        // same expressions and tags.
        FunctionCall functionCall = new FunctionCall(FACKED_QUALIFIED_NAME, inputs, false, false);
        functionCall.setTags(getTags());
        List<Type> args = new ArrayList<>(inputs.size());
        // Computed once per call and shared by the argument types, the return types and the
        // function object, so all three agree on which path is used.
        boolean isNative = isNativeReaderWriterAvailable(props);
        for (Expression input : inputs) {
            // On the native path every argument is typed STRING whatever the expression's type;
            // otherwise the expression's resolved type is used.
            args.add(isNative ? PrimitiveTypes.STRING : TreeExt.type(input));
        }

        // Return types come from the table type already attached to this spec, so types must be
        // resolved before this is called.
        List<ColumnType> columnTypes = TreeExt.tableType(this).columnTypes;
        List<Type> retTypes = new ArrayList<>(columnTypes.size());
        for (ColumnType columnType : columnTypes) {
            retTypes.add(isNative ? PrimitiveTypes.STRING : columnType.getType());
        }
        ResolvedFunctionSignature sig = new SimpleResolvedFunctionSignature(
                new SelectTransformFunction(this, isNative, props.getProperty("odps.sql.session.resources")),
                args, new SimpleTupleType(retTypes));
        TreeExt.setSig(functionCall, sig);
        return functionCall;
    }

    public static class SelectTransformFunction extends AbstractTableFunction {
        private SelectTransformColumnSpec columnSpec;
        /**
         * Picks which group of settings appendProperties writes; toFunctionCall sets it from
         * isNativeReaderWriterAvailable.
         */
        boolean nativeAvaliable;
        String[] sessionResources;

        private SelectTransformFunction(SelectTransformColumnSpec columnSpec,
                                        boolean nativeAvaliable, String sessionResources) {
            this.columnSpec = columnSpec;
            this.nativeAvaliable = nativeAvaliable;
            if (sessionResources != null) {
                // Split on commas with no trimming, so "a.py,b.txt" gives two entries and "a.py,
                // b.txt" keeps the leading space on the second.
                this.sessionResources = sessionResources.split(",");
            }
        }

        @Override
        public boolean isDeterministic() {
            return false;
        }

        @Override
        public String getName() {
            return FAKED_UDTF_NAME;
        }

        @Override
        public ResolvedFunctionSignature resolve(FunctionArgumentsInfo arguments, Collection<FunctionResolveException> resolveErrors) {
            // The signature is built directly in toFunctionCall, so resolving from an argument
            // list is not supported and always throws.
            throw new UnsupportedOperationException();
        }

        /**
         * Used when a direction has no ROW FORMAT: its first component is a tab literal and every
         * other component is null.
         */
        private static TableRowFormat DEFAULT_ROW_FORMAT = new TableRowFormat(Token.EOF,
                new StringLiteral("\t"), null, null, null, null, null);

        /**
         * Writes settings into props, overwriting any key already present. The command is always
         * stored, resources are added when any are attached, and then exactly one of two groups
         * follows, chosen by nativeAvaliable.
         */
        void appendProperties(Map<String, String> props) {
            Gson gson = new Gson();
            try {
                // The USING command is stored URL-encoded as UTF-8 under a fixed key; spaces
                // become + and reserved characters are percent-escaped, so "python a.py" becomes
                // "python+a.py".
                props.put("7765692e77616e67736a40616c69626162612d696e632e636f6d", URLEncoder.encode(columnSpec.using.value, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                // Every JVM must support UTF-8, so this branch is not expected; the assert fires
                // when assertions are enabled, and otherwise the exception is rethrown unchecked.
                assert (false);
                throw new RuntimeException(e);
            }

            Set<Resource> resources = TreeExt.getResources(columnSpec);
            if (resources != null && !resources.isEmpty()) {
                // Sorting by name makes the JSON lists come out in the same order whatever the
                // set's iteration order; names and types stay index-aligned.
                List<Resource> resourcesSorted = resources.stream().sorted(Comparator.comparing(OdpsEntity::getName)).collect(Collectors.toList());
                List<String> resourceNames = new ArrayList<>();
                List<String> resourceTypes = new ArrayList<>();
                for (Resource resource : resourcesSorted) {
                    resourceNames.add(resource.getName());
                    Resource.Type resType = resource.getType();
                    // Volume-backed file and archive resources are reported under the plain FILE
                    // and ARCHIVE type names.
                    if (resType == Resource.Type.VOLUMEFILE) {
                        resType = Resource.Type.FILE;
                    } else if (resType == Resource.Type.VOLUMEARCHIVE) {
                        resType = Resource.Type.ARCHIVE;
                    }
                    resourceTypes.add(resType.name());
                }
                // Both lists are written as JSON arrays, for example ["a.py","b.txt"] with
                // ["FILE","FILE"].
                props.put("subprocess.resources", gson.toJson(resourceNames));
                props.put("subprocess.resources.types", gson.toJson(resourceTypes));
            }

            // won't add session resources here

            if (!nativeAvaliable) {
                // Non-native path: a JNI reader and writer that use serde-described formats and
                // the declared column types.
                props.put("streaming.reader.writer", "jni");
                props.put("streaming.non.block", "false");

                TableRowFormat format;
                Map<String, String> serdeProp = new HashMap<>();
                String serializationLib;

                // A missing row format falls back to DEFAULT_ROW_FORMAT, so the reader and writer
                // formats are always described.
                format = columnSpec.readerFormat == null ? DEFAULT_ROW_FORMAT : columnSpec.readerFormat;
                // genRowFormatInfo fills serdeProp and returns a serialization library name, which
                // is written only when non-null; the serde map is always written as JSON, even
                // when empty.
                serializationLib = MetaInfoGen.genRowFormatInfo(format, serdeProp);
                if (serializationLib != null) {
                    props.put("reader.serialization.lib", serializationLib);
                }
                props.put("reader.format", gson.toJson(serdeProp));


                format = columnSpec.writerFormat == null ? DEFAULT_ROW_FORMAT : columnSpec.writerFormat;
                // The map is reused, and reader.format has already been turned into a string, so
                // clearing it here keeps the reader's entries out of the writer's description.
                serdeProp.clear();
                serializationLib = MetaInfoGen.genRowFormatInfo(format, serdeProp);
                if (serializationLib != null) {
                    props.put("writer.serialization.lib", serializationLib);
                }
                props.put("writer.format", new Gson().toJson(serdeProp));

                if (columnSpec.getReader() != null) {
                    props.put("reader.class", columnSpec.getReader().value);
                }
                if (columnSpec.getWriter() != null) {
                    props.put("writer.class", columnSpec.getWriter().value);
                }

                List<String> types = new ArrayList<>();
                for (Expression expression : columnSpec.getInputs()) {
                    Type type = TreeExt.type(expression);
                    // void will be string
                    types.add((type == PrimitiveTypes.VOID ? PrimitiveTypes.STRING : type).toString());
                }
                props.put("writer.input.types", gson.toJson(types));

                types.clear();
                // Output types come from the spec's resolved table type, in column order.
                for (ColumnType columnType : TreeExt.tableType(columnSpec).columnTypes) {
                    types.add(columnType.type.toString());
                }
                props.put("reader.output.types", gson.toJson(types));
            } else {
                // Native path: stream settings for the map stage. The reader format controls the
                // stream.map.output keys, which describe the command's output. The writer format
                // controls the stream.map.input keys, which describe what the command is fed.
                props.put("select.transform", "true");
                props.put("stream.stage", "map");

                // Defaults for the null marker and the escape are written first and replaced by
                // any value the row format supplies.
                props.put("stream.map.output.null.def", "\\N");
                props.put("stream.map.output.field.escape", "\\");
                if (columnSpec.getReaderFormat() != null) {
                    if (columnSpec.getReaderFormat().getFieldTerminator() != null) {
                        // Separators, escapes and record terminators keep only their first
                        // character, so a terminator literal ",;" yields ",".
                        props.put("stream.map.output.field.separator",
                                columnSpec.getReaderFormat().getFieldTerminator().value.substring(0, 1));
                    }
                    if (columnSpec.getReaderFormat().getNullDef() != null) {
                        // The null marker is copied whole, unlike the single-character settings.
                        props.put("stream.map.output.null.def",
                                columnSpec.getReaderFormat().getNullDef().value);
                    }
                    if (columnSpec.getReaderFormat().getFieldEsc() != null) {
                        props.put("stream.map.output.field.escape",
                                columnSpec.getReaderFormat().getFieldEsc().value.substring(0, 1));
                    }
                    if (columnSpec.getReaderFormat() != null
                            && columnSpec.getReaderFormat().getLineTerminator() != null) {
                        props.put("stream.map.output.record.separator",
                                columnSpec.getReaderFormat().getLineTerminator().value.substring(0, 1));
                    }
                    // Only the serialization.last.column.takes.rest entry is passed on from the
                    // reader's serde properties; other keys are not copied.
                    if (columnSpec.getReaderFormat().getSerDeProperties() != null) {
                            for (KeyValueProperty serDeProperty : columnSpec.getReaderFormat().getSerDeProperties()) {
                                if (serDeProperty.getKey().value.equals("serialization.last.column.takes.rest")) {
                                    props.put("serialization.last.column.takes.rest", serDeProperty.getValue().value);
                                }
                            }
                    }
                }

                props.put("stream.map.input.null.def", "\\N");
                props.put("stream.map.input.field.escape", "\\");
                // The writer side forwards no serde properties.
                if (columnSpec.getWriterFormat() != null) {
                    if (columnSpec.getWriterFormat().getFieldTerminator() != null) {
                        props.put("stream.map.input.field.separator",
                                columnSpec.getWriterFormat().getFieldTerminator().value.substring(0, 1));
                    }
                    if (columnSpec.getWriterFormat().getNullDef() != null) {
                        props.put("stream.map.input.null.def",
                                columnSpec.getWriterFormat().getNullDef().value);
                    }
                    if (columnSpec.getWriterFormat().getFieldEsc() != null) {
                        props.put("stream.map.input.field.escape",
                                columnSpec.getWriterFormat().getFieldEsc().value.substring(0, 1));
                    }
                    if (columnSpec.getWriterFormat() != null
                            && columnSpec.getWriterFormat().getLineTerminator() != null) {
                        props.put("stream.map.input.record.separator",
                                columnSpec.getWriterFormat().getLineTerminator().value.substring(0, 1));
                    }
                }
            }
        }
    }


    private Boolean isNativeAvailable = null;

    /**
     * Returns true only when every check passes. The odps.sql.select.transform.native property
     * must be absent or exactly "true"; the comparison is case-sensitive, so "TRUE" disables this
     * path. A reader or writer class, if given, must be the Hive text reader or writer. Both row
     * formats must pass checkRowFormat, and every input type and declared output type must be
     * primitive.
     */
    boolean isNativeReaderWriterAvailable(Properties props) {
        if (! props.getProperty("odps.sql.select.transform.native", "true")
                .equals("true")) {
            return false;
        }
        if ((getReader() != null && ! getReader().value.equals("org.apache.hadoop.hive.ql.exec.TextRecordReader")) ||
                (getWriter() != null && ! getWriter().value.equals("org.apache.hadoop.hive.ql.exec.TextRecordWriter"))) {
            return false;
        }

        // A null format passes checkRowFormat, so a missing ROW FORMAT does not block the native
        // path.
        if (!checkRowFormat(getReaderFormat()) || !checkRowFormat(getWriterFormat())) {
            return false;
        }

        {
            for (Expression expression : getInputs()) {
                if (!TreeExt.type(expression).isPrimitive()) {
                    return false;
                }
            }

            // Without an AS list there are no declared output types to check.
            if (getOutputs() != null) {
                for (NameType ntc : getOutputs()) {
                    if (!TreeExt.type(ntc.getType()).isPrimitive()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Accepts a null format or one without a SerDe name. With a SerDe name, it must be
     * LazySimpleSerDe, and its properties may use only the serialization.last.column.takes.rest
     * key; any other key, such as field.delim, makes it return false.
     */
    private boolean checkRowFormat(TableRowFormat format) {
        if (format != null && format.getSerDeName() != null) {
            if (!format.getSerDeName().value.equals("org.apache.hadoop.hive.serde2.lazy.LazySimpleSerDe")) {
                return false;
            }
            if (format.getSerDeProperties() != null && !format.getSerDeProperties().isEmpty()) {
                for (KeyValueProperty serDeProperty : format.getSerDeProperties()) {
                    if (serDeProperty.getKey().value.equals("serialization.last.column.takes.rest")) {
                        continue;
                    }
                    return false;
                }
            }
        }

        return true;
    }
}
