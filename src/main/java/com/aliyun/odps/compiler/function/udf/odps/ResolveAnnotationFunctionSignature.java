/*
 * Parses a resolve signature string into parameter and return type lists and exposes them as a
 * FunctionSignature. parse splits the string at the first arrow and strips a trailing star from
 * either side. It then hands each side to parseTypesStr, which runs the ODPS type-list grammar and
 * converts each type with TypeInfoParser and TypeUtil. The constructor names parameters by
 * position, adds an open-ended entry for a variadic tail, and either keeps a single return type or
 * wraps several into a tuple.
 */
package com.aliyun.odps.compiler.function.udf.odps;

import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionParametersInfo;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionParametersInfo;
import com.aliyun.odps.compiler.parser.OdpsLexer;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserEx;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.SimpleTupleType;
import com.aliyun.odps.compiler.type.StructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.VariableSizeTupleType;
import com.aliyun.odps.compiler.util.TypeUtil;
import com.aliyun.odps.type.TypeInfo;
import com.aliyun.odps.type.TypeInfoParser;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.Token;

/**
 * A function signature parsed from a @Resolve annotation string such as "type,...[,*]->rettype[,rettype]...[,*]"
 */
public class ResolveAnnotationFunctionSignature implements FunctionSignature {

  String functionName;
  FunctionParametersInfo parametersInfo;
  List<FunctionParameterInfo> inputParams;
  FunctionParameterInfo returnParam;


  /**
   * paramTypes become fixed parameters, a non-null varArgType appends one more entry, and
   * returnTypes must hold at least one type, as asserted below.
   */
  public ResolveAnnotationFunctionSignature(String functionName,
                                            List<Type> paramTypes,
                                            Type varArgType,
                                            List<Type> returnTypes) {
    assert functionName != null;

    this.functionName = functionName;
    inputParams = toParameterInfos(paramTypes, "arg");
    if (varArgType != null) {
      // The variadic entry is named plain arg, with no index, and gets bounds 0 and
      // Integer.MAX_VALUE, unlike the fixed entries built by toParameterInfos.
      inputParams.add(new SimpleFunctionParameterInfo("arg",
                                                      varArgType,
                                                      0,
                                                      Integer.MAX_VALUE));
    }
    // Built only after the variadic entry is appended, so it sees the full parameter list.
    this.parametersInfo = new SimpleFunctionParametersInfo(inputParams);

    assert returnTypes.size() > 0;
    // One non-struct type is returned directly as ret0, while two or more types, or a single
    // struct, become a tuple named ret. For example bigint->string gives ret0 of STRING, while
    // bigint->string,bigint gives a two-element tuple.
    if (returnTypes.size() == 1 && !(returnTypes.get(0) instanceof StructType)) {
      this.returnParam = new SimpleFunctionParameterInfo("ret0", returnTypes.get(0));
    } else {
      Type returnType = new SimpleTupleType(returnTypes);

      this.returnParam = new SimpleFunctionParameterInfo("ret", returnType);
    }
  }

  /**
   * Names are the prefix plus the zero-based position, such as arg0 and arg1; the list is mutable
   * because the constructor may append the variadic entry to it.
   */
  List<FunctionParameterInfo> toParameterInfos(List<? extends Type> types, String namePrefix) {
    List<FunctionParameterInfo> paramInfos = new ArrayList<>();
    for (int i = 0; i < types.size(); ++i) {
      Type paramType = types.get(i);
      paramInfos.add(new SimpleFunctionParameterInfo(namePrefix + i, paramType));
    }

    return paramInfos;
  }

  @Override
  public String getName() {
    return functionName;
  }

  @Override
  public FunctionParametersInfo getParametersInfo() {
    return this.parametersInfo;
  }

  @Override
  public FunctionParameterInfo getReturnType() {
    return this.returnParam;
  }

  public static ResolveAnnotationFunctionSignature parse(String functionName,
                                                         String signatureStr,
                                                         boolean allowVarSizeRetType,
                                                         TypeConversion typeConversion) {
    assert functionName != null;

    // Only the first arrow splits the string, so any later arrow stays in the return part and
    // reaches the type parser.
    int i = signatureStr.indexOf("->");
    if (i < 0) {
      throw new IllegalArgumentException("missing ->");
    }

    String paramTypesStr = signatureStr.substring(0, i);
    Type varArgType = null;
    // A trailing star marks variadic ANY arguments and is cut along with everything from the last
    // comma. For bigint,string,* the last comma sits at index 13, leaving bigint,string; for a
    // lone star or a leading comma the fixed list becomes empty.
    if (paramTypesStr.trim().endsWith("*")) {
      varArgType = PrimitiveTypes.ANY;
      int index = paramTypesStr.lastIndexOf(',');
      if (index <= 0) {
        paramTypesStr = "";
      } else {
        paramTypesStr = paramTypesStr.substring(0, index);
      }
    }
    // Parameters accept ANY while return types do not, and a bare decimal on either side takes the
    // default decimal type of typeConversion.
    List<Type> paramTypes =
        parseTypesStr(paramTypesStr, true, typeConversion.getDefaultDecimalType());
    String returnTypeStr = signatureStr.substring(i + 2).trim();

    // Unlike the parameter side, this string is trimmed before the check. A trailing star counts
    // only when allowVarSizeRetType is set, and is then replaced by a VariableSizeTupleType of
    // STRING after the fixed return types. For string,* that gives two return types and so a tuple
    // return.
    boolean ignoredReturnValue = allowVarSizeRetType && returnTypeStr.endsWith("*");
    if (ignoredReturnValue) {
      int index = returnTypeStr.lastIndexOf(',');
      if (index <= 0) {
        returnTypeStr = "";
      } else {
        returnTypeStr = returnTypeStr.substring(0, index);
      }
    }

    List<Type> returnTypes =
        parseTypesStr(returnTypeStr, false, typeConversion.getDefaultDecimalType());
    if (ignoredReturnValue) {
      returnTypes.add(new VariableSizeTupleType(PrimitiveTypes.STRING));
    }

    // An empty return part with no star is rejected here, with the remaining, possibly empty,
    // return string as the message.
    if (returnTypes.size() == 0) {
      throw new IllegalArgumentException(returnTypeStr);
    }

    return new ResolveAnnotationFunctionSignature(functionName,
                                                  paramTypes,
                                                  varArgType,
                                                  returnTypes);
  }

  /**
   * Returns a mutable list in every case, since parse may append to it. Syntax errors throw
   * IllegalArgumentException from the listener while anyTypeList parses the whole string, before
   * the loop runs.
   */
  public static List<Type> parseTypesStr(String typesStr,
                                         boolean acceptAny,
                                         DecimalType defaultDecimalType) {
    typesStr = typesStr.trim();
    if (typesStr.length() == 0) {
      return new ArrayList<>(0);
    }

    OdpsParserEx parser = new OdpsParserEx(new OdpsLexer(new ANTLRInputStream(typesStr)));
    AnnotationErrorListener errorListener = new AnnotationErrorListener();
    parser.addErrorListener(errorListener);
    final OdpsParser.AnyTypeListContext colTypeListContext = parser.anyTypeList();
    final List<OdpsParser.AnyTypeContext> colTypes = colTypeListContext.anyType();
    int numOfTypes = colTypes.size();
    List<Type> types = new ArrayList<>(numOfTypes);
    for (OdpsParser.AnyTypeContext colType : colTypes) {
      // The text is upper-cased, so ANY and DECIMAL match whatever case was written.
      String typeStr = colType.getText().trim().toUpperCase();

      if (acceptAny && typeStr.equals("ANY")) {
        types.add(AnyType.ANY);
        continue;
      }
      try {
        // From here on, listener errors report the whole type list instead of a single token.
        errorListener.setTypeStr(typesStr);
        // Only the bare word decimal maps to the default decimal type; a decimal with precision
        // and scale goes through TypeInfoParser like any other type.
        if (typeStr.equalsIgnoreCase("decimal")) {
          types.add(defaultDecimalType);
          continue;
        }
        TypeInfo typeInfo = TypeInfoParser.getTypeInfoFromTypeString(typeStr);
        Type type = TypeUtil.fromOdpsType(typeInfo);
        types.add(type);
      } catch (IllegalArgumentException iae) {
        // A conversion failure is rethrown carrying only the upper-cased type text.
        throw new IllegalArgumentException(typeStr);
      }

    }
    return types;

  }


  /**
   * Turns a syntax error into an IllegalArgumentException, which ends parsing at once. The message
   * is the string set by setTypeStr, or, when none is set, the text of the offending token.
   */
  private static class AnnotationErrorListener extends BaseErrorListener {

    private String typeStr;

    @Override
    public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol,
                            int line, int charPositionInLine,
                            String msg, RecognitionException e) {
      // Without a type string set, report the offending token's text instead
      if (typeStr == null && offendingSymbol instanceof Token) {
        typeStr = ((Token) offendingSymbol).getText();
      }
      throw new IllegalArgumentException(typeStr);
    }


    void setTypeStr(String typeStr) {
      this.typeStr = typeStr;
    }
  }
}
