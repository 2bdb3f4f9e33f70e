/*
 * Builds Java source text that invokes user-defined-type (UDT) operations for an OdpsRexCall, and
 * rewrites plans so that UDT-typed columns are serialized to BINARY and back. A generator reads
 * the call's operator properties (class, method, field, static flag) and produces a pattern
 * string. In that pattern, operands registered through addOperand are inlined recursively, and
 * every other operand becomes a %s placeholder. genExpr caches the pattern in sb, so transform
 * (which stores it under PROPERTY_CODEGEN_PATTERN in a new function) and gen (which fills the
 * placeholders with casts from an Object[] inside a process method) see the same text. The static
 * helpers add $serialize$/$deserialize$ projects around a streamline write/read pair and can drop
 * a deserializing project again.
 */
package com.aliyun.odps.lot.cbo.utils;

import com.aliyun.odps.compiler.function.UdtExecutable;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalProject;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineRead;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsPhysicalStreamlineWrite;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.protobuf.MessageLite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.calcite.plan.RelOptCluster;
import org.apache.calcite.rel.RelNode;
import org.apache.calcite.rel.core.Project;
import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rel.type.RelDataTypeFactoryImpl;
import org.apache.calcite.rel.type.RelDataTypeField;
import org.apache.calcite.rel.type.RelRecordType;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlReturnTypeInference;
import org.apache.calcite.sql.type.SqlTypeName;

/**
 * UdtCodeGenerator helps to generate pattern string to express invoking UDT function
 */
public class UdtCodeGenerator {
    /**
     * Property key holding an already generated pattern; genExpr reads it back so a function
     * produced by transform is not regenerated from its class and method properties.
     */
    private static final String PROPERTY_CODEGEN_PATTERN = "PROPERTY_CODEGEN_PATTERN";

    private OdpsRexCall call;
    /**
     * Maps an operand position of call to a nested UDT call that is inlined into the pattern;
     * positions with no entry become %s placeholders.
     */
    private Map<Integer, OdpsRexCall> operands = new HashMap<>();

    /**
     * Non-null once genExpr has built the pattern, and then returned as is by later genExpr calls,
     * so operands added after that point have no effect.
     */
    private StringBuilder sb;

    /**
     * Fields from here to argIndex are filled by genExpr from the operator properties and read by
     * the append methods; argIndex is the next operand position to consume and is advanced only by
     * appendOperand.
     */
    private String className;
    private String methodName;
    private String fieldName;
    private boolean isStatic;
    private boolean isArray;
    private boolean isConstructor;
    private String arrayLengthCnt;
    private int argIndex;


    public UdtCodeGenerator(OdpsRexCall call) {
        this.call = call;
    }

    /**
     * A second call with the same idx replaces the earlier operand.
     */
    public void addOperand(int idx, OdpsRexCall operand) {
        operands.put(idx, operand);
    }

    /**
     * The new function copies the original properties, adds the pattern, takes a fresh UDT id from
     * the cluster's context, and gets its argument types from the given operands, which become the
     * arguments of the returned call.
     */
    public OdpsRexCall transform(RelOptCluster cluster, List<RexNode> operands) {
        final OdpsSqlFunction fun = (OdpsSqlFunction) call.getOperator();
        ImmutableMap<String, String> properties = fun.getProperties();
        Map<String, String> newProps = new HashMap<>();
        newProps.putAll(properties);
        newProps.put(PROPERTY_CODEGEN_PATTERN, genExpr());

        OdpsSqlFunction op = OdpsSqlFunction.create(
                fun.getProject(), OdpsRelContext.getInstance(cluster).nextUdtId(),
                false, ImmutableMap.copyOf(newProps), (SqlReturnTypeInference) null,
                operands.stream().map(RexNode::getType).collect(Collectors.toList()),
                cluster);

        // Each inlined nested call's function is passed to addComplexity on the new function.
        for (OdpsRexCall odpsRexCall : this.operands.values()) {
            op.addComplexity((OdpsSqlFunction) odpsRexCall.getOperator());
        }

        // The return type, parent operator and properties are carried over from the original call.
        return new OdpsRexCall(
                call.getType(), op, call.getParentOperator(), operands,
                null, call.getProperties(), null);
    }

    /**
     * Each operand i turns into a Java expression reading args[i] cast to the class mapped from
     * its type, and String.format places these into the pattern's %s slots in order. Helper cast
     * methods are appended to the shared builder and end up after the process method. Example:
     * pattern "(%s).foo()" with one plain operand gives "public Object process(Object[] args)
     * throws Exception {return ((T)args[0]).foo();}", where T is the mapped class.
     */
    public String gen() {
        StringBuilder sb = new StringBuilder(1024);
        String[] args = new String[call.getOperands().size()];
        for (int i = 0; i < args.length; ++i) {
            RelDataType type = call.getOperands().get(i).getType();
            args[i] = codeGenJniArg(type, i, sb);
        }
        return "public Object process(Object[] args) throws Exception {return " + codeGenJniRes(call.getType(), String.format(genExpr(), (Object[]) args), sb) + ";}" + sb;
    }

    /**
     * A Java-typed result is passed through cache.put. A SQL type that holds Java types somewhere
     * inside gets a resCastings helper that converts the nested values, and any other result is
     * returned unchanged.
     */
    private String codeGenJniRes(RelDataType type, String expr, StringBuilder sb) {
        if (call.getType() instanceof RelDataTypeFactoryImpl.JavaType) {
            return "cache.put(" + expr + ")";
        } else if (needCast(type)) {
            sb.append("\nprivate Object resCastings(Object arg) {");
            appendTypeCastings(sb, type, "arg", true);
            sb.append("return arg;}");
            return "resCastings(" + expr + ")";
        } else {
            return expr;
        }
    }

    /**
     * This mirrors codeGenJniRes for inputs. A Java-typed argument arrives as an Integer read with
     * cache.get, and a nested type gets a helper whose name ends in the operand index, so each
     * operand's helper has a distinct name.
     */
    private String codeGenJniArg(RelDataType type, int index, StringBuilder sb) {
        String typeName = ConvertUtils.convertToJavaClass(type).getCanonicalName();
        if (type instanceof RelDataTypeFactoryImpl.JavaType) {
            return "(" + typeName + ")cache.get((Integer)args[" + index + "])";
        } else if (needCast(type)) {
            String funName = "argCastings" + index;
            sb.append("\nprivate Object ").append(funName).append("(Object arg) {");
            appendTypeCastings(sb, type, "arg", false);
            sb.append("return arg;}");
            return "(" + typeName + ")" + funName + "(args[" + index + "])";
        } else {
            return "(" + typeName + ")args[" + index + "]";
        }
    }

    /**
     * Returns true when the type is a Java type or contains one at any depth, in array elements,
     * map keys or values, or struct fields. Example: ARRAY of MAP from VARCHAR to a Java type
     * gives true; INTEGER gives false.
     */
    public static boolean needCast(RelDataType type) {
        if (type instanceof RelDataTypeFactoryImpl.JavaType) {
            return true;
        }
        if (type.getSqlTypeName() == SqlTypeName.ARRAY) {
            return needCast(type.getComponentType());
        } else if (type.getSqlTypeName() == SqlTypeName.MAP) {
            return needCast(type.getKeyType()) || needCast(type.getValueType());
        } else if (type instanceof RelRecordType) {
            for (RelDataTypeField relDataTypeField : type.getFieldList()) {
                if (needCast(relDataTypeField.getType())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Emits statements that convert the value in variable argName in place: output true turns Java
     * objects into cache.put results, false turns Integer keys into cache.get results. Local names
     * are built by suffixing the parent name, so each nesting level gets unique identifiers.
     * Example: for an array of maps, "arg" gives list "argl", index "argli" and element "argle",
     * and the element's map code then uses "arglem", "arglemk" and "arglemv".
     */
    private void appendTypeCastings(StringBuilder sb, RelDataType type, String argName, boolean output) {
        // Skipping sub-types with no Java type means no code is emitted for parts that need no
        // conversion.
        if (!needCast(type)) {
            return;
        }
        if (type instanceof RelDataTypeFactoryImpl.JavaType) {
            sb.append(argName).append(output ? "=cache.put(" : "=cache.get((Integer)").append(argName).append(");");
        } else if (type.getSqlTypeName() == SqlTypeName.ARRAY) {
            // A null array stays null; only non-null lists are walked.
            sb.append("if (").append(argName).append("!=null){");
            String newName = argName + "l";
            String iteName = newName + "i";
            String eleName = newName + "e";
            sb.append("java.util.List ").append(newName).append("=(java.util.List)").append(argName).append(";");
            sb.append("for(int ").append(iteName).append("=0;").append(iteName).append("<").append(newName).append(".size();++").append(iteName).append("){");
            sb.append("Object ").append(eleName).append("=").append(newName).append(".get(").append(iteName).append(");");
            appendTypeCastings(sb, type.getComponentType(), eleName, output);
            // The converted element is written back, because the conversion reassigns the element
            // variable rather than mutating the object.
            sb.append(newName).append(".set(").append(iteName).append(",").append(eleName).append(");}}");
        } else if (type.getSqlTypeName() == SqlTypeName.MAP) {
            sb.append("if (").append(argName).append("!=null){");
            String newName = argName + "m";
            String nmpName = newName + "n";
            String iteName = newName + "i";
            String entName = newName + "y";
            String keyName = newName + "k";
            String valName = newName + "v";
            sb.append("java.util.Map ").append(newName).append("=(java.util.Map)").append(argName).append(";");
            // A new HashMap is filled and then assigned to argName, since keys may also be
            // converted and so cannot be updated inside the original map.
            sb.append("java.util.Map ").append(nmpName).append("=new java.util.HashMap(").append(newName).append(".size());");
            sb.append("for (Object ").append(iteName).append(" : ").append(newName).append(".entrySet()){");
            sb.append("java.util.Map.Entry ").append(entName).append("=(java.util.Map.Entry)").append(iteName).append(";");
            sb.append("Object ").append(keyName).append("=").append(entName).append(".getKey();");
            sb.append("Object ").append(valName).append("=").append(entName).append(".getValue();");
            appendTypeCastings(sb, type.getKeyType(), keyName, output);
            appendTypeCastings(sb, type.getValueType(), valName, output);
            sb.append(nmpName).append(".put(").append(keyName).append(",").append(valName).append(");}");
            sb.append(argName).append("=").append(nmpName).append(";}");
        } else if (type instanceof RelRecordType) {
            sb.append("if (").append(argName).append("!=null){");
            String newName = argName + "s";
            String objName = newName + "o";
            String tpiName = newName + "t";
            String elnName = newName + "n";
            // The struct is rebuilt from three parallel lists (converted values, the original
            // field type infos and the field names) into a new SimpleStruct.
            sb.append("com.aliyun.odps.data.Struct ").append(newName).append("=(com.aliyun.odps.data.Struct)").append(argName).append(";");
            sb.append("java.util.List ").append(objName).append("=new java.util.ArrayList(").append(type.getFieldCount()).append(");");
            sb.append("java.util.List ").append(tpiName).append("=new java.util.ArrayList(").append(type.getFieldCount()).append(");");
            sb.append("java.util.List ").append(elnName).append("=new java.util.ArrayList(").append(type.getFieldCount()).append(");");
            for (int i = 0; i < type.getFieldList().size(); ++i) {
                // Field variables are named by position, for example "args0" and "args1" for the
                // fields of "arg".
                String itemName = newName + i;
                sb.append("Object ").append(itemName).append("=").append(newName).append(".getFieldValue(").append(i).append(");");
                appendTypeCastings(sb, type.getFieldList().get(i).getType(), itemName, output);
                sb.append(objName).append(".add(").append(itemName).append(");");
                sb.append(tpiName).append(".add(").append(newName).append(".getFieldTypeInfo(").append(i).append("));");
                sb.append(elnName).append(".add(").append(newName).append(".getFieldName(").append(i).append("));");
            }
            sb.append(argName).append("=new com.aliyun.odps.data.SimpleStruct(")
                    .append("com.aliyun.odps.type.TypeInfoFactory.getStructTypeInfo(").append(elnName).append(",").append(tpiName).append("),").append(objName).append(");}");
        }
    }

    /**
     * The pattern comes from the first case that applies: the cached sb, then a stored pattern
     * when no nested operands were registered, then a stored pattern with nested operands spliced
     * in, and otherwise fresh generation from the class, method and field properties.
     */
    private String genExpr() {
        if (sb != null) {
            return sb.toString();
        }

        Map<String, String> props = ((OdpsSqlFunction) call.getOperator()).getProperties();
        String generated = props.get(PROPERTY_CODEGEN_PATTERN);
        if (operands.isEmpty() && generated != null) {
            return generated;
        }

        // sb is set before any recursion or appending, and it also serves as scratch space in the
        // loop below.
        sb = new StringBuilder(1024);
        // The class name is read from the property key shown. A name ending in "[]" marks an array
        // type, and a method named like the class marks a constructor.
        className = props.get("64656a756e2e786965646a40616c69626162612d696e632e636f6d");
        methodName = props.get("UDT_METHOD_NAME");
        fieldName = props.get("UDT_FIELD_NAME");
        isStatic = Objects.equals(props.get("UDT_STATIC"), "true");
        isArray = className.endsWith("[]");
        isConstructor = methodName != null && methodName.equals(className);
        arrayLengthCnt = props.get("ARRAY_LENGTH_COUNT");

        // Each operand in turn renders either its inlined nested call or "%s", so the stored
        // pattern's placeholders are refilled in order. Example: "%s.bar(%s)" with a nested call
        // only at position 0 becomes "((T)(inner)).bar(%s)", which keeps one placeholder.
        if (generated != null) {
            int size = call.getOperands().size();
            Object[] args = new Object[size];
            for (int i = 0; i < size; ++i) {
                appendOperand();
                if (sb.length() > 0) {
                    args[i] = sb.toString();
                    sb.setLength(0);
                } else {
                    args[i] = "%s";
                }
            }
            sb.append(String.format(generated, args));
            return sb.toString();
        }

        appendCall();
        return sb.toString();
    }

    private void appendCall() {
        // Operands are consumed from position 0 in the order their text appears in the pattern.
        argIndex = 0;
        if (isConstructor && !isArray) {
            sb.append("new ").append(methodName).append("(");
            appendOperands();
            sb.append(")");
        } else if (isConstructor) {
            int remaining = 0;
            sb.append("new ").append(methodName);
            if (arrayLengthCnt != null) {
                int size = Integer.parseInt(arrayLengthCnt);
                sb.setLength(sb.length() - size * 2);
                while (sb.charAt(sb.length() - 1) == ']') {
                    ++remaining;
                    sb.setLength(sb.length() - 2);
                }
                for (int i = 0; i < size; ++i) {
                    sb.append("[");
                    appendOperand();
                    sb.append("]");
                }
            }
            for (int i = 0; i < remaining; ++i) {
                sb.append("[]");
            }
            if (argIndex < call.getOperands().size()) {
                sb.append("{");
                appendOperands();
                sb.append("}");
            }
        } else if (methodName != null && isStatic) {
            appendStaticMethodCall();
        } else if (methodName != null && isArray && methodName.equals("[]")) {
            sb.append("(");
            appendOperand();
            sb.append(")");
            appendIndexes();
        } else if (methodName != null) {
            sb.append("(");
            appendOperand();
            sb.append(").").append(methodName).append("(");
            appendOperands();
            sb.append(")");
        } else if (fieldName != null && isStatic) {
            sb.append(className).append(".").append(fieldName);
        } else if (fieldName != null) {
            sb.append("(");
            appendOperand();
            sb.append(").").append(fieldName);
        } else {
            assert false;
        }
    }

    /**
     * The special names map to code forms. $serialize$ and $deserialize$ become calls to serialize
     * and deserialize with all operands. $serializepb$ wraps the operand's toByteArray() in new
     * Binary. $deserializepb$ merges the operand's data() into className.newBuilder(). $CAST$ is a
     * plain cast. Any other name is className.method(operands). The protobuf and cast forms
     * consume exactly one operand and return early.
     */
    private void appendStaticMethodCall() {
        switch (methodName) {
            case "$serialize$":
                sb.append("serialize");
                break;
            case "$serializepb$":
                sb.append("new Binary(");
                appendOperand();
                sb.append(".toByteArray())");
                return;
            case "$deserialize$":
                sb.append("deserialize");
                break;
            case "$deserializepb$":
                sb.append(className).append(".newBuilder().mergeFrom(");
                appendOperand();
                sb.append(".data())");
                return;
            case "$CAST$":
                sb.append("(").append(className).append(") ");
                appendOperand();
                return;
            default:
                sb.append(className).append(".").append(methodName);
        }
        sb.append("(");
        appendOperands();
        sb.append(")");
    }

    /**
     * Every operand from argIndex to the end becomes an index.
     */
    private void appendIndexes() {
        int size = call.getOperands().size() - argIndex;
        for (int i = 0; i < size; ++i) {
            sb.append("[(int)");
            appendOperand();
            sb.append("]");
        }
    }

    /**
     * Emits all operands from argIndex to the end, separated by commas, leaving argIndex at the
     * operand count.
     */
    private void appendOperands() {
        int size = call.getOperands().size() - argIndex;
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            appendOperand();
        }
    }

    /**
     * A nested call is inlined through its stored pattern, or through a fresh generator, which has
     * no registered operands, so the nested call's own operands stay as %s placeholders in the
     * inlined text. The wrapping cast to the operand's Java class keeps a null result typed.
     */
    private void appendOperand() {
        OdpsRexCall operand = operands.get(argIndex++);
        if (operand != null) {
            String generated = ((OdpsSqlFunction) operand.getOperator()).getProperties().get(PROPERTY_CODEGEN_PATTERN);
            if (generated == null) {
                generated = new UdtCodeGenerator(operand).genExpr();
            }
            // need to cast null to generic type
            RelDataType type = operand.getType();
            String canonicalName;
            if (type instanceof RelDataTypeFactoryImpl.JavaType) {
                canonicalName = ((RelDataTypeFactoryImpl.JavaType) type).getJavaClass().getCanonicalName();
            } else {
                canonicalName = ConvertUtils.convertToJavaClass(type).getCanonicalName();
            }
            sb.append("((").append(canonicalName).append(")(").append(generated).append("))");
        } else {
            sb.append("%s");
        }
    }

    /**
     * Builds a call from the column's type to nullable BINARY. Protobuf message classes
     * (MessageLite subtypes) use $serializepb$. The class property is the Java class name, or the
     * type's string for a SQL type that only contains Java types.
     */
    public static RexNode codegenSerialization(RelOptCluster cluster, RexNode ref, RelDataType type) {
        final RelDataType binaryType = cluster.getTypeFactory().createTypeWithNullability
                (cluster.getTypeFactory().createSqlType(SqlTypeName.BINARY), true);
        String name = "$serialize$";
        Class javaClass = type instanceof RelDataTypeFactoryImpl.JavaType ? ((RelDataTypeFactoryImpl.JavaType) type).getJavaClass() : null;
        if (javaClass != null && MessageLite.class.isAssignableFrom(javaClass)) {
            name = "$serializepb$";
        }
        Map<String, String> udtProperties = UdtExecutable.UdtProperties.getUdtProperties("JAVA",
                javaClass == null ? type.toString() : javaClass.getCanonicalName(), name, true);
        final SqlOperator function = OdpsSqlFunction.create("", name, false, ImmutableMap.copyOf(udtProperties), binaryType,
                Collections.singletonList(type), cluster);
        return cluster.getRexBuilder().makeCall(binaryType, function, Collections.singletonList(ref));
    }

    /**
     * This mirrors codegenSerialization, going from BINARY to outputType. For a non-Java output
     * type the class property is the BINARY type's string.
     */
    public static RexNode codegenDeserialization(RelOptCluster cluster, RexNode ref, RelDataType outputType) {
        final RelDataType binaryType = cluster.getTypeFactory().createTypeWithNullability
                (cluster.getTypeFactory().createSqlType(SqlTypeName.BINARY), true);
        String name = "$deserialize$";
        Class javaClass = outputType instanceof RelDataTypeFactoryImpl.JavaType ? ((RelDataTypeFactoryImpl.JavaType) outputType).getJavaClass() : null;
        if (javaClass != null && MessageLite.class.isAssignableFrom(javaClass)) {
            name = "$deserializepb$";
        }
        Map<String, String> udtProperties = UdtExecutable.UdtProperties.getUdtProperties("JAVA",
                javaClass == null ? binaryType.toString() : javaClass.getCanonicalName(), name, true);
        final SqlOperator function = OdpsSqlFunction.create("", name, false, ImmutableMap.copyOf(udtProperties), outputType,
                Collections.singletonList(binaryType), cluster);
        return cluster.getRexBuilder().makeCall(outputType, function, Collections.singletonList(ref));
    }

    /**
     * Keys are field positions whose type needs casting; the map is empty when the row holds no
     * Java types at any depth.
     */
    private static Map<Integer, RelDataType> getUdts(RelNode input) {
        Map<Integer, RelDataType> udts = Maps.newHashMap();
        List<RelDataTypeField> fieldList = input.getRowType().getFieldList();
        for (int i = 0; i < fieldList.size(); i++) {
            if (needCast(fieldList.get(i).getType())) {
                udts.put(i, fieldList.get(i).getType());
            }
        }
        return udts;
    }

    /**
     * Returns a project with the same field names in which each UDT field is wrapped in a
     * serialization call and the other fields are plain input references. The input is returned
     * unchanged when it has no such field.
     */
    public static RelNode flattenUdtProject(RelNode input) {
        Map<Integer, RelDataType> udts = getUdts(input);
        if (udts.isEmpty()) {
            return input;
        } else {
            List<RelDataTypeField> fieldList = input.getRowType().getFieldList();
            RelOptCluster cluster = input.getCluster();
            List<RexNode> projects = new ArrayList<>();
            List<String> name = new ArrayList<>();
            for (int i = 0; i < fieldList.size(); i++) {
                RexNode ref = cluster.getRexBuilder().makeInputRef(input, i);
                RelDataType javaType = udts.get(i);
                if (javaType != null) {
                    ref = codegenSerialization(cluster, ref, javaType);
                }
                name.add(fieldList.get(i).getName());
                projects.add(ref);
            }
            return OdpsPhysicalProject.create(input, projects, name);
        }
    }

    /**
     * Applies only when the read sits directly on a streamline write. UDT positions are taken from
     * the row feeding the write, because the read's own fields at those positions are BINARY, and
     * the same positions are then used to index the read's fields.
     */
    public static RelNode unflattenUdtProject(OdpsPhysicalStreamlineRead input) {
        if (!(input.getInput() instanceof OdpsPhysicalStreamlineWrite)) {
            return input;
        }
        OdpsPhysicalStreamlineWrite physicalStreamlineWrite = (OdpsPhysicalStreamlineWrite) input.getInput();
        RelNode parent = physicalStreamlineWrite.getInput();
        // if it is already a flattened project, try checking its parent
        if (parent instanceof Project && isFlattenedProject((Project) parent)) {
            parent = parent.getInputs().get(0);
        }
        Map<Integer, RelDataType> udts = getUdts(parent);
        if (udts.isEmpty()) {
            return input;
        }
        RelOptCluster cluster = input.getCluster();
        List<RexNode> projects = new ArrayList<>();
        List<String> name = new ArrayList<>();
        List<RelDataTypeField> fieldList = input.getRowType().getFieldList();
        for (int i = 0; i < fieldList.size(); i++) {
            RexNode ref = cluster.getRexBuilder().makeInputRef(input, i);
            RelDataType type = udts.get(i);
            if (type != null) {
                ref = codegenDeserialization(cluster, ref, type);
            }
            name.add(fieldList.get(i).getName());
            projects.add(ref);
        }
        return OdpsPhysicalProject.create(input, projects, name);
    }

    /**
     * Decides from the first RexCall expression alone. Example: [$0, $serialize$($1)] gives true,
     * while [$0, foo($1), $serialize$($2)] gives false.
     */
    private static boolean isFlattenedProject(Project proj) {
        for (RexNode childExp : proj.getChildExps()) {
            if (childExp instanceof RexCall) {
                return ((RexCall) childExp).op.getName().equals("$serialize$");
            }
        }
        return false;
    }

    /*
    If there is no udt (RelDataTypeFactoryImpl.JavaType) in the input row type, the unflatten phase
    should be canceled.
     */
    public static RelNode removeInvalidUnflattenedProject(RelNode input, RelNode output) {
        // Returns the project's input instead of the project when the input row has no Java-typed
        // field and any project expression is a call named exactly "$deserialize$". Only top-level
        // field types are checked here, unlike needCast, which also looks inside arrays, maps and
        // structs.
        if (!(output instanceof Project)) {
            return output;
        }
        boolean hasUdt = input.getRowType().getFieldList().stream().anyMatch(field ->
                field.getType() instanceof RelDataTypeFactoryImpl.JavaType);
        if (hasUdt) {
            return output;
        }
        for (RexNode childExp : ((Project) output).getChildExps()) {
            if (childExp instanceof RexCall && ((RexCall) childExp).op.getName().equals("$deserialize$")) {
                return output.getInput(0);
            }
        }
        return output;
    }
}
