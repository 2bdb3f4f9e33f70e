/*
 * Folds constant SQL calls by encoding each call as JSON, passing it to JNIEvaluator, and turning
 * the JSON reply back into a Calcite literal. supports decides which calls qualify, using the
 * operator's builtin flag, its name, and the operand and result types. reduce then serializes the
 * call through a Gson built by newGson, whose codecs convert calls, literals, types and expression
 * kinds to and from the wire form. Those codecs capture a RexBuilder, so reduce rebuilds the Gson
 * whenever a different builder arrives. Batch folding goes through JNIBatchFunctionEvaluator,
 * which folds one row at a time through the same static reduce path, using a builder and Gson
 * created lazily in createBatchReducer.
 */
package com.aliyun.odps.lot.cbo.expr;

import alsario.odps.TypesProtos;

import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.lot.cbo.OdpsRelContext;
import com.aliyun.odps.lot.cbo.converter.ConvertUtils;
import com.aliyun.odps.lot.cbo.rel.OdpsRexCall;
import com.aliyun.odps.lot.cbo.rel.odps.OdpsRelOptUtils;
import com.aliyun.odps.lot.cbo.rex.OdpsRexBuilder;
import com.aliyun.odps.lot.cbo.rex.OdpsRexLiteral;
import com.aliyun.odps.lot.cbo.type.OdpsRelDataTypeFactory;
import com.aliyun.odps.lot.cbo.type.OdpsSqlFunction;
import com.aliyun.odps.lot.cbo.type.OdpsSqlStdOperatorTable;
import com.aliyun.odps.lot.cbo.type.TypeUtil;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.apache.calcite.rel.type.RelDataType;
import org.apache.calcite.rex.RexBuilder;
import org.apache.calcite.rex.RexCall;
import org.apache.calcite.rex.RexInputRef;
import org.apache.calcite.rex.RexLiteral;
import org.apache.calcite.rex.RexNode;
import org.apache.calcite.sql.SqlOperator;
import org.apache.calcite.sql.type.SqlTypeName;
import org.apache.calcite.util.NlsString;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 通过java native interface调用c++实现的算子执行器，目前支持简单的算术，逻辑运算
 */
public class JNIExecutor implements OdpsExecutor {

    private static final Log LOG = LogFactory.getLog(JNIExecutor.class);

    // force runtime exception if fail to reduce these functions
    private static final Set<SqlOperator> FORCE_THROW_FUNCTIONS = ImmutableSet.of(
            OdpsSqlStdOperatorTable.MAX_PT);
    /**
     * Matched against the operator name after OdpsSqlFunction.copy. A call whose name is listed
     * here is never reported as supported, so it is never sent for folding.
     */
    private static final Set<String> NOT_SUPPORT_CAST = ImmutableSet.of("TODECIMAL");
    private static final String ASIA_SHANGHAI = "Asia/Shanghai";
    /**
     * Time zone ids for which TIME values may be folded. The odps.sql.timezone setting is compared
     * against this set; when the setting is absent it defaults to ASIA_SHANGHAI, which passes.
     */
    private static final Set<String> VALID_ZONE_ID = ImmutableSet.<String>builder()
            .add(ASIA_SHANGHAI)
            .add("CTT")
            .build();
    /**
     * Set through set(). isSupportedType reads its config for TIME types, so set must be called
     * before supports meets a TIME operand or result.
     */
    private OdpsRelContext ctx;

    @Override
    public void set(OdpsRelContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public boolean supports(RexCall call) {
        return supports(call, true);
    }

    @Override
    public boolean supportsBatch(RexCall call) {
        return supports(call, false);
    }

    @Override
    public BatchFunctionEvaluator createBatchReducer(RexCall call, int batchSize) {
        // The batch builder and Gson are created once per executor and then shared by every
        // evaluator it returns. JNIBatchFunctionEvaluator reads these outer fields rather than
        // holding its own copies.
        if (rexBuilderForBatch == null) {
            rexBuilderForBatch = new OdpsRexBuilder(OdpsRelDataTypeFactory.INSTANCE);
            gsonForBatch = newGson(rexBuilderForBatch);
        }
        return new JNIBatchFunctionEvaluator(call);
    }

    /**
     * With operandsCannotBeCalls true (the scalar path), every operand must be a non-call node.
     * The batch path passes false, so nested calls are allowed as long as their types pass. The
     * method returns false at the first failed check and true only when all checks hold.
     */
    boolean supports(RexCall call, boolean operandsCannotBeCalls) {
        // 判断是否支持常量折叠包含如下条件:
        // 1. 待折叠的算子是否属于ODPS内置算子
        // 2. 待折叠的算子不属于不支持的转换（如TODECIMAL）
        // 3. 待折叠的算子的参数是否均属于支持的类型：STRING, BIGINT, DOUBLE, BOOLEAN, DECIMAL, DATETIME
        // 4. 待折叠的算子的结果类型是否属于支持的类型
        OdpsSqlFunction function = OdpsSqlFunction.copy(call.getOperator());
        if (!function.isBuiltin()) {
            return false;
        }
        if (!isCastSupport(call)) {
            return false;
        }
        for (RexNode op : call.getOperands()) {
            if (!isSupportedType(op.getType()) || (operandsCannotBeCalls && op instanceof RexCall)) {
                return false;
            }
        }
        if (!isSupportedType(call.getType())) {
            return false;
        }

        return true;
    }

    private boolean isCastSupport(RexCall call) {
        SqlOperator op =  call.getOperator();
        OdpsSqlFunction function = OdpsSqlFunction.copy(op);
        String functionName = function.getName();
        if (NOT_SUPPORT_CAST.contains(functionName)) {
            return false;
        }
        return true;
    }

    /**
     * Only these type names pass. For example, DECIMAL with any precision or scale other than the
     * legacy pair is rejected. VARCHAR passes only when TypeUtil treats it as a string type, and
     * TIME also depends on the configured time zone.
     */
    private boolean isSupportedType(RelDataType type) {
        switch (type.getSqlTypeName()) {
            case DOUBLE:
            case BIGINT:
            case BOOLEAN:
                return true;
            case TIME:
                return isValidTimeZone();
            case DECIMAL:
                if (type.getPrecision() == DecimalType.DECIMAL_LEGACY.getPrecision()
                        && type.getScale() == DecimalType.DECIMAL_LEGACY.getScale()) {
                    return true;
                }
                return false;
            case VARCHAR:
                return TypeUtil.isStringType(type);
            default:
                return false;
        }
    }

    private boolean isValidTimeZone() {
        return VALID_ZONE_ID.contains(ctx.getConfig().get("odps.sql.timezone", ASIA_SHANGHAI));
    }

    /**
     * Two-way map between the evaluator's variant ordinals and protobuf types. RelDataTypeCodec
     * uses the inverse to encode a type and the forward direction to decode one. RVT_NULL,
     * RVT_MOCK_6, RVT_ARRAY and RVT_MAP have no entry, so an ordinal naming any of them is
     * rejected on decoding. As an ImmutableBiMap, it lets each protobuf type appear only once.
     */
    private static ImmutableBiMap<RVariantType, TypesProtos.Type> typeDict = ImmutableBiMap.<RVariantType, TypesProtos.Type>builder()
            .put(RVariantType.RVT_INTEGER, TypesProtos.Type.Integer)
            .put(RVariantType.RVT_DOUBLE, TypesProtos.Type.Double)
            .put(RVariantType.RVT_BOOLEAN, TypesProtos.Type.Bool)
            .put(RVariantType.RVT_STRING, TypesProtos.Type.String)
            .put(RVariantType.RVT_DATETIME, TypesProtos.Type.Datetime)
            .put(RVariantType.RVT_DECIMAL, TypesProtos.Type.Decimal)
            .put(RVariantType.RVT_ARRAY_INTEGER, TypesProtos.Type.ArrayInteger)
            .put(RVariantType.RVT_ARRAY_DOUBLE, TypesProtos.Type.ArrayDouble)
            .put(RVariantType.RVT_ARRAY_STRING, TypesProtos.Type.ArrayString)
            .put(RVariantType.RVT_ARRAY_DATETIME, TypesProtos.Type.ArrayDatetime)
            .put(RVariantType.RVT_ARRAY_BOOLEAN, TypesProtos.Type.ArrayBool)
            .put(RVariantType.RVT_ARRAY_DECIMAL, TypesProtos.Type.ArrayDecimal)
            .put(RVariantType.RVT_MAP_INTEGER_INTEGER, TypesProtos.Type.MapIntegerInteger)
            .put(RVariantType.RVT_MAP_INTEGER_DOUBLE, TypesProtos.Type.MapIntegerDouble)
            .put(RVariantType.RVT_MAP_INTEGER_STRING, TypesProtos.Type.MapIntegerString)
            .put(RVariantType.RVT_MAP_INTEGER_DATETIME, TypesProtos.Type.MapIntegerDatetime)
            .put(RVariantType.RVT_MAP_INTEGER_BOOLEAN, TypesProtos.Type.MapIntegerBool)
            .put(RVariantType.RVT_MAP_INTEGER_DECIMAL, TypesProtos.Type.MapIntegerDecimal)
            .put(RVariantType.RVT_MAP_STRING_INTEGER, TypesProtos.Type.MapStringInteger)
            .put(RVariantType.RVT_MAP_STRING_DOUBLE, TypesProtos.Type.MapStringDouble)
            .put(RVariantType.RVT_MAP_STRING_STRING, TypesProtos.Type.MapStringString)
            .put(RVariantType.RVT_MAP_STRING_DATETIME, TypesProtos.Type.MapStringDatetime)
            .put(RVariantType.RVT_MAP_STRING_BOOLEAN, TypesProtos.Type.MapStringBool)
            .put(RVariantType.RVT_MAP_STRING_DECIMAL, TypesProtos.Type.MapStringDecimal)
            .put(RVariantType.RVT_MAP_DATETIME_INTEGER, TypesProtos.Type.MapDatetimeInteger)
            .put(RVariantType.RVT_MAP_DATETIME_DOUBLE, TypesProtos.Type.MapDatetimeDouble)
            .put(RVariantType.RVT_MAP_DATETIME_STRING, TypesProtos.Type.MapDatetimeString)
            .put(RVariantType.RVT_MAP_DATETIME_DATETIME, TypesProtos.Type.MapDatetimeDatetime)
            .put(RVariantType.RVT_MAP_DATETIME_BOOLEAN, TypesProtos.Type.MapDatetimeBool)
            .put(RVariantType.RVT_MAP_DATETIME_DECIMAL, TypesProtos.Type.MapDatetimeDecimal)
            .put(RVariantType.RVT_MAP_DECIMAL_INTEGER, TypesProtos.Type.MapDecimalInteger)
            .put(RVariantType.RVT_MAP_DECIMAL_DOUBLE, TypesProtos.Type.MapDecimalDouble)
            .put(RVariantType.RVT_MAP_DECIMAL_STRING, TypesProtos.Type.MapDecimalString)
            .put(RVariantType.RVT_MAP_DECIMAL_DATETIME, TypesProtos.Type.MapDecimalDatetime)
            .put(RVariantType.RVT_MAP_DECIMAL_BOOLEAN, TypesProtos.Type.MapDecimalBool)
            .put(RVariantType.RVT_MAP_DECIMAL_DECIMAL, TypesProtos.Type.MapDecimalDecimal)
            .build();

    /**
     * The builder that gson's codecs were built with. reduce compares it by identity to decide
     * whether gson must be rebuilt.
     */
    private RexBuilder rexBuilder;
    private Gson gson;
    /**
     * Set lazily by createBatchReducer and used only by the batch evaluators.
     */
    private OdpsRexBuilder rexBuilderForBatch;
    private Gson gsonForBatch;

    @Override
    public void reduce(RexBuilder rexBuilder, List<RexNode> constExps, List<RexNode> reducedValues) {
        // The codecs keep the builder passed to newGson, so a different builder (checked by
        // identity) forces a new Gson; otherwise the cached one is reused.
        if (gson == null || rexBuilder != this.rexBuilder) {
            this.rexBuilder = rexBuilder;
            gson = newGson(rexBuilder);
        }

        // Each entry adds exactly one element to reducedValues unless an exception escapes. On
        // success, reducedValues therefore lines up index by index with constExps.
        for (RexNode expr : constExps) {
            // Nodes that are not calls, such as literals, pass through unchanged.
            if (!(expr instanceof RexCall)) {
                reducedValues.add(expr);
                continue;
            }
            RexCall call = (RexCall) expr;
            if (is2ParamToChar(call)) {
                // TO_CHAR( value, format_string ) -> TO_CHAR_DATETIME
                call = hack2ParamToChar(rexBuilder, call);
            }
            reduce(gson, call, reducedValues);
        }
    }

    /**
     * Matches by operator name and argument count only, so any two-argument TO_CHAR is rewritten
     * whatever its operand types.
     */
    private static boolean is2ParamToChar(RexCall call) {
        return call.getOperator().getName().equals("TO_CHAR") && call.getOperands().size() == 2;
    }

    /**
     * Keeps the operands and swaps only the operator for the datetime form.
     */
    private RexCall hack2ParamToChar(RexBuilder rexBuilder, RexCall call) {
        return (RexCall) rexBuilder.makeCall(OdpsSqlStdOperatorTable.TO_CHAR_DATETIME_LOT,
                call.getOperands());
    }

    /**
     * Serializes the call and hands the JSON to the native evaluator. It then appends either the
     * folded literal or, when the function is reported invalid, the original expression. Every
     * other failure throws, so at most one element is appended per call.
     */
    private static void reduce(Gson gson, RexNode expr, List<RexNode> reducedValues) {
        RexCall call = (RexCall) expr;

        // The wrapper gives the request its top-level shape: an object whose expr field holds the
        // encoded call.
        EvalInfo evalInfo = new EvalInfo(call);
        if (LOG.isDebugEnabled()) {
            LOG.debug("EvalInfo: " + gson.toJson(gson.toJson(evalInfo)));
        }

        String resultDesc = null;
        try {
            String exp = gson.toJson(evalInfo);
            resultDesc = JNIEvaluator.evaluate(exp);
        } catch (OutOfMemoryError | UnsupportedOperationException e) {
            throw e;
        } catch (Throwable e) {
            LOG.warn(call.toString() + "\n" + ExceptionUtils.getFullStackTrace(e));
            if (FORCE_THROW_FUNCTIONS.contains(call.getOperator())) {
                throw new JNIEvaluationException(e.getMessage());
            } else if (isInvalidFunctionException(e)) {
                // 函数无效时不折叠，保留原表达式
                reducedValues.add(expr);
                return;
            }
            throw new JNIEvaluationException(e.getMessage());
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("ResultDesc: " + resultDesc);
        }
        // Gson yields null for an empty or null reply, which is rejected below instead of
        // producing a literal.
        VarExpression varResult = gson.fromJson(resultDesc, new TypeToken<VarExpression>() {
        }.getType());
        if (varResult == null) {
            throw new UnsupportedOperationException("Invalid Jni Evaluation: null");
        }
        // Only ET_CONST replies convert. Their content string is parsed a second time, as a
        // RexLiteral, by RexLiteralCodec.deserialize.
        RexLiteral result = fromJson(gson, varResult);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Call: " + expr.toString() + ", result: " + result.toString());
        }
        reducedValues.add(result);
    }

    /**
     * Recognizes the invalid-function error by its message prefix alone. If that message text
     * changes, such calls throw instead of being kept.
     */
    private static boolean isInvalidFunctionException(Throwable e) {
        return e instanceof RuntimeException && e.getMessage() != null && ((RuntimeException) e).getMessage()
                .startsWith("ODPS-0130071:Semantic analysis exception - Invalid function: '");
    }

    /**
     * register various adapter and codec
     */
    public Gson newGson(final RexBuilder rexBuilder) {
        // All codecs share the given builder. The same RexLiteralCodec instance is registered for
        // both RexLiteral and OdpsRexLiteral because Gson matches these registrations by exact
        // type.
        RexLiteralCodec rexLiteralCodec = new RexLiteralCodec(rexBuilder);
        return new GsonBuilder().registerTypeAdapter(RexLiteral.class, rexLiteralCodec)
                .registerTypeAdapter(OdpsRexLiteral.class, rexLiteralCodec)
                .registerTypeAdapter(RelDataType.class, new RelDataTypeCodec(rexBuilder))
                .registerTypeAdapter(RexCall.class, new RexCallCodec())
                .registerTypeAdapter(VarExpression.class, new VarExpressionCodec())
                .registerTypeAdapter(ExprType.class, new ExprTypeCodec()).create();
    }

    /**
     * Holds the single call being evaluated; its field name becomes the expr key of the request
     * JSON.
     */
    static class EvalInfo {

        RexCall expr;

        public EvalInfo(RexCall expr) {
            this.expr = expr;
        }

        @Override
        public String toString() {
            return expr.toString();
        }
    }

    /**
     * Wire envelope for every encoded node. type is the ExprType ordinal, and content is a JSON
     * document held as a string, so nested nodes appear as JSON text inside their parent's content
     * string.
     */
    public class VarExpression {

        ExprType type;
        String content;

        public VarExpression(ExprType exprType, String content) {
            this.type = exprType;
            this.content = content;
        }

        @Override
        public String toString() {
            final StringBuffer sb = new StringBuffer("VarExpression{");
            sb.append("type=").append(type);
            sb.append(", content='").append(content).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Written and read as ordinals by ExprTypeCodec and VarExpressionCodec, so the constant order
     * is part of the wire format; for example, ET_CONST travels as 1.
     */
    enum ExprType {
        ET_FUNC,
        ET_CONST,
        ET_REFER,
        ET_UNKNOWN
    }


    /**
     * Only the ordinal travels, so constant order defines the encoding: RVT_INTEGER is 0,
     * RVT_DECIMAL is 7 and RVT_ARRAY_INTEGER is 10.
     */
    public enum RVariantType {
        RVT_INTEGER,
        RVT_DOUBLE,
        RVT_BOOLEAN,
        RVT_STRING,
        RVT_DATETIME,
        RVT_NULL,
        RVT_MOCK_6,
        RVT_DECIMAL,
        RVT_ARRAY,
        RVT_MAP,
        RVT_ARRAY_INTEGER,
        RVT_ARRAY_DOUBLE,
        RVT_ARRAY_STRING,
        RVT_ARRAY_DATETIME,
        RVT_ARRAY_BOOLEAN,
        RVT_ARRAY_DECIMAL,
        RVT_MAP_INTEGER_INTEGER,
        RVT_MAP_INTEGER_DOUBLE,
        RVT_MAP_INTEGER_STRING,
        RVT_MAP_INTEGER_DATETIME,
        RVT_MAP_INTEGER_BOOLEAN,
        RVT_MAP_INTEGER_DECIMAL,
        RVT_MAP_STRING_INTEGER,
        RVT_MAP_STRING_DOUBLE,
        RVT_MAP_STRING_STRING,
        RVT_MAP_STRING_DATETIME,
        RVT_MAP_STRING_BOOLEAN,
        RVT_MAP_STRING_DECIMAL,
        RVT_MAP_DATETIME_INTEGER,
        RVT_MAP_DATETIME_DOUBLE,
        RVT_MAP_DATETIME_STRING,
        RVT_MAP_DATETIME_DATETIME,
        RVT_MAP_DATETIME_BOOLEAN,
        RVT_MAP_DATETIME_DECIMAL,
        RVT_MAP_DECIMAL_INTEGER,
        RVT_MAP_DECIMAL_DOUBLE,
        RVT_MAP_DECIMAL_STRING,
        RVT_MAP_DECIMAL_DATETIME,
        RVT_MAP_DECIMAL_BOOLEAN,
        RVT_MAP_DECIMAL_DECIMAL
    }

    /**
     * Encodes a call as an ET_FUNC envelope. Decoding calls is not supported and always throws.
     */
    class RexCallCodec implements JsonSerializer<RexCall>, JsonDeserializer<RexCall> {

        @Override
        public RexCall deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            throw new RuntimeException("Unsupported RexCall Deserializer just now");
        }

        @Override
        public JsonElement serialize(RexCall call, Type typeOfSrc,
                JsonSerializationContext context) {
            // The content carries the result type ordinal, the function's project and name, the
            // parent operator name or an empty string, the builtin flag, and args, with each arg
            // itself a nested envelope.
            JsonObject jobj = new JsonObject();
            jobj.add("type", context.serialize(call.getType(), RelDataType.class));

            OdpsSqlFunction operator = OdpsSqlFunction.copy(call.getOperator());
            assert operator.isBuiltin();
            jobj.add("project", new JsonPrimitive(operator.getProject()));
            jobj.add("name", new JsonPrimitive(operator.getName()));
            String parentOperator = "";
            // Only an OdpsRexCall carries a parent operator; any other call, or a null parent,
            // sends an empty string.
            if (call instanceof OdpsRexCall
                    && ((OdpsRexCall) call).getParentOperator() != null) {
                parentOperator = ((OdpsRexCall) call).getParentOperator();
            }
            jobj.add("parentFunction", new JsonPrimitive(parentOperator));
            jobj.add("requiredBuiltin", new JsonPrimitive(operator.isBuiltin()));

            JsonArray args = new JsonArray();
            List<RexNode> operands = call.getOperands();
            // Each operand is dispatched by its runtime kind, so nested calls recurse through this
            // codec and literals go through RexLiteralCodec. Any other node kind aborts the whole
            // encoding with an exception.
            if (operands != null && operands.size() > 0) {
                for (RexNode operand : operands) {
                    if (operand instanceof RexCall) {
                        args.add(context.serialize(operand, RexCall.class));
                    } else if (operand instanceof RexLiteral) {
                        args.add(context.serialize(operand, RexLiteral.class));
                    } else if (operand instanceof RexInputRef) {
                        args.add(context.serialize(operand, RexInputRef.class));
                    } else {
                        throw new UnsupportedOperationException("Unknown RexNode: " + operand);
                    }
                }
            }
            jobj.add("args", args);
            return context.serialize(new VarExpression(ExprType.ET_FUNC, jobj.toString()));
        }
    }

    /**
     * Maps ExprType to its ordinal and back; for example, ET_FUNC is written as 0, and reading 0
     * yields ET_FUNC.
     */
    static class ExprTypeCodec implements JsonSerializer<ExprType>, JsonDeserializer<ExprType> {

        @Override
        public ExprType deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            int itype = json.getAsJsonPrimitive().getAsInt();
            assert (itype >= 0 && itype < ExprType.values().length);
            return ExprType.values()[itype];
        }

        @Override
        public JsonElement serialize(ExprType src, Type typeOfSrc,
                JsonSerializationContext context) {
            return new JsonPrimitive(src.ordinal());
        }
    }

    /**
     * Decoding reads type directly as an int and content as a string. This mirrors serialize,
     * which routes type through ExprTypeCodec and so writes the same ordinal.
     */
    class VarExpressionCodec implements JsonSerializer<VarExpression>,
            JsonDeserializer<VarExpression> {

        @Override
        public VarExpression deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            JsonObject jobj = json.getAsJsonObject();
            ExprType type = ExprType.values()[jobj.get("type").getAsInt()];
            String content = jobj.get("content").getAsString();
            return new VarExpression(type, content);
        }

        @Override
        public JsonElement serialize(VarExpression src, Type typeOfSrc,
                JsonSerializationContext context) {
            JsonObject jobj = new JsonObject();
            jobj.add("type", context.serialize(src.type));
            jobj.add("content", new JsonPrimitive(src.content));
            return jobj;
        }
    }


    /**
     * Encodes a literal as an ET_CONST envelope whose content holds the type ordinal and, for
     * non-null values, a value. Decoding reads that inner content object back, not the envelope.
     */
    class RexLiteralCodec implements JsonSerializer<RexLiteral>, JsonDeserializer<RexNode> {

        private RexBuilder rexBuilder;

        public RexLiteralCodec(RexBuilder rexBuilder) {
            this.rexBuilder = rexBuilder;
        }

        @Override
        public RexNode deserialize(JsonElement jsonElement, Type type,
                JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // A missing value field yields a null literal. Otherwise the value is decoded by SQL
            // type name, the reverse of serialize.
            JsonObject jobj = jsonElement.getAsJsonObject();
            RelDataType rtype = jsonDeserializationContext
                    .deserialize(jobj.getAsJsonPrimitive("type"), RelDataType.class);
            JsonPrimitive jpri = jobj.getAsJsonPrimitive("value");
            Object value = null;
            if (jpri != null) {
                switch (rtype.getSqlTypeName()) {
                    case DOUBLE: {
                        // Doubles travel as the Base64 of their 8 big-endian IEEE bytes, so the
                        // exact bit pattern survives; for example, 1.0 is the bytes 3F F0 followed
                        // by six zero bytes.
                        byte[] doubleBytes = Base64.getDecoder().decode(jpri.getAsString());
                        value = ByteBuffer.wrap(doubleBytes).getDouble();
                        break;
                    }
                    case BIGINT:
                        value = jpri.getAsLong();
                        break;
                    case BOOLEAN: {
                        // Any value other than 1 decodes as false.
                        int val = jpri.getAsInt();
                        value = (val == 1);
                        break;
                    }
                    case TIME:
                        value = jpri.getAsLong();
                        break;
                    case DECIMAL: {
                        // Built from the plain decimal string that serialize writes.
                        value = new BigDecimal(jpri.getAsString());
                        break;
                    }
                    case VARCHAR:
                    case CHAR:
                        value = jpri.getAsString();
                        break;
                    default:
                        throw new RuntimeException("Unknown type: " + rtype);
                }
            }

            // Nullability follows whether a value was present, so a non-null result gets a
            // non-nullable type.
            return rexBuilder.makeLiteral(value, rexBuilder.getTypeFactory().
                    createTypeWithNullability(rtype, value == null), false);
        }

        @Override
        public JsonElement serialize(RexLiteral literal, Type type,
                JsonSerializationContext context) {
            JsonObject jobj = new JsonObject();
            jobj.add("type", context.serialize(literal.getType(), RelDataType.class));
            // Null literals carry only their type, which deserialize turns back into a null
            // literal.
            if (!RexLiteral.isNullLiteral(literal)) {
                switch (literal.getType().getSqlTypeName()) {
                    case DOUBLE: {
                        byte[] doubleBytes = ByteBuffer.allocate(8)
                                .putDouble(((Number) literal.getValue3()).doubleValue()).array();
                        jobj.add("value", new JsonPrimitive(Base64.getEncoder().encodeToString(
                                doubleBytes)));
                        break;
                    }
                    case BIGINT:
                    // INTEGER shares the BIGINT encoding as a JSON number.
                    case INTEGER:
                        jobj.add("value", new JsonPrimitive((Number) literal.getValue3()));
                        break;
                    case BOOLEAN:
                        if ((Boolean) literal.getValue3()) {
                            jobj.add("value", new JsonPrimitive(1));
                        } else {
                            jobj.add("value", new JsonPrimitive(0));
                        }
                        break;
                    case TIME:
                        // Written as the epoch milliseconds of the literal's Calendar value;
                        // deserialize reads the same long back.
                        jobj.add("value",
                                new JsonPrimitive(((Calendar) literal.getValue()).getTimeInMillis()));
                        break;
                    case DECIMAL:
                        // toPlainString avoids exponent notation; for example, 1E+3 is sent as
                        // 1000.
                        jobj.add("value", new JsonPrimitive(
                                ((BigDecimal) literal.getValue3()).toPlainString()));
                        break;
                    case VARCHAR:
                    case CHAR: {
                        // String literals may hold an NlsString or a plain String. Only the text
                        // is sent, not the charset or collation.
                        String val = literal.getValue() instanceof NlsString ? ((NlsString) literal
                                .getValue()).getValue() : (String) literal.getValue();
                        jobj.add("value", new JsonPrimitive(val));
                        break;
                    }
                    default:
                        throw new RuntimeException("Unknown literal: " + literal);
                }
            }
            return context.serialize(new VarExpression(ExprType.ET_CONST, jobj.toString()));
        }
    }

    /**
     * Encodes a type as the ordinal of its variant. ConvertUtils turns the RelDataType into a
     * protobuf type, and the inverse of typeDict turns that into an RVariantType.
     */
    private static class RelDataTypeCodec implements JsonSerializer<RelDataType>,
            JsonDeserializer<RelDataType> {

        private RexBuilder rexBuilder;

        public RelDataTypeCodec(RexBuilder rexBuilder) {
            this.rexBuilder = rexBuilder;
        }

        @Override
        public RelDataType deserialize(JsonElement json, Type typeOfT,
                JsonDeserializationContext context) throws JsonParseException {
            JsonPrimitive jpri = json.getAsJsonPrimitive();
            int jtype = jpri.getAsInt();
            if (jtype < 0 || jtype > RVariantType.values().length - 1) {
                throw new RuntimeException("Unknown variantType: " + jpri);
            }
            // The range check above keeps values()[jtype] in bounds. Ordinals for variants absent
            // from typeDict give null here and are rejected.
            TypesProtos.Type protosType = typeDict.get(RVariantType.values()[jtype]);
            if (protosType == null) {
                throw new RuntimeException("Unknown type: " + jtype);
            }
            if (protosType == TypesProtos.Type.Decimal) {
                // decimal results always use the legacy precision and scale
                RelDataType relType = rexBuilder.getTypeFactory().createSqlType(SqlTypeName.DECIMAL,
                        DecimalType.DECIMAL_LEGACY.getPrecision(), DecimalType.DECIMAL_LEGACY.getScale());
                return relType;
            }
            // All other types are built by ConvertUtils with no extra type arguments.
            return ConvertUtils.convertType(protosType, null, rexBuilder.getTypeFactory());
        }

        @Override
        public JsonElement serialize(RelDataType src, Type typeOfSrc,
                JsonSerializationContext context) {
            TypesProtos.Type protosType = ConvertUtils.convertType(src);
            RVariantType variantType = typeDict.inverse().get(protosType);
            if (variantType == null) {
                throw new RuntimeException("Unknown type: " + src);
            }
            // For example, a type whose protobuf form is Decimal is written as 7.
            return new JsonPrimitive(variantType.ordinal());
        }
    }

    /**
     * Only constant envelopes convert; function, reference or unknown envelopes throw.
     */
    public static RexLiteral fromJson(Gson gson, VarExpression var) {
        switch (var.type) {
            case ET_CONST:
                return gson.fromJson(var.content, new TypeToken<RexLiteral>() {
                }.getType());
            default:
                throw new RuntimeException("Unsupported just now");
        }
    }

    /**
     * Folds one call row by row. For each selected row, the argument values become literals and
     * the call is rebuilt over them. The rebuilt call goes through the same static reduce, and the
     * literal's Java value is stored in results.
     */
    class JNIBatchFunctionEvaluator implements BatchFunctionEvaluator {

        private final RexCall call;
        /**
         * argLiterals backs operands through Arrays.asList, so writing argLiterals[j] changes the
         * list passed to call.clone. The slots start as the call's own operands.
         */
        private final RexNode[] argLiterals;
        private final List<RexNode> operands;
        /**
         * Scratch list reused across rows and cleared after every row.
         */
        private final List<RexNode> reducedValue = new ArrayList<>(1);

        JNIBatchFunctionEvaluator(RexCall call) {
            this.call = call;
            int argCount = call.getOperands().size();
            this.argLiterals = new RexNode[argCount];
            for (int i = 0; i < argCount; i++) {
                RexNode operand = call.getOperands().get(i);
                this.argLiterals[i] = operand;
            }
            this.operands = Arrays.asList(argLiterals);
        }

        @Override
        public Object[] evaluate(int first, int last, boolean[] mask,
                                 Object[][] args, Object[] results) {
            int argCount = operands.size();
            for (int i = first; i < last; i++) {
                // A null mask selects every row in [first, last). Otherwise, rows whose mask is
                // false are skipped and their results slot is left untouched.
                if (null != mask && !mask[i]) {
                    continue;
                }
                for (int j = 0; j < argCount; j++) {
                    // A null argument column keeps the slot's current node, which stays the call's
                    // original operand, for example a constant shared by all rows.
                    if (null == args[j]) {
                        continue;
                    }
                    // Each value becomes a literal of the operand's declared type.
                    argLiterals[j] = rexBuilderForBatch
                            .makeLiteral(args[j][i], call.getOperands().get(j).getType(), false);
                }
                // reduce appends at most one value per call; reducedValue is cleared after each
                // row, so index 0 is always this row's result. An empty list or a non-literal
                // value (the invalid-function path keeps the call) is treated as unsupported.
                JNIExecutor.reduce(gsonForBatch, call.clone(call.getType(), operands), reducedValue);
                if (reducedValue.isEmpty() || !(reducedValue.get(0) instanceof RexLiteral)) {
                    reducedValue.clear();
                    throw new UnsupportedOperationException();
                }
                // The folded literal is turned back into a plain Java value at the same row index.
                results[i] = OdpsRelOptUtils.getJavaLiteral(reducedValue.get(0));
                reducedValue.clear();
            }
            // The passed array is filled in place and returned.
            return results;
        }
    }
}
