/*
 * Describes functions whose body is a SQL FunctionDefinition and provides shared helpers for them.
 * getSignature turns the definition's parameters into a named, typed signature. resolve matches
 * call arguments against those parameters and appends every mismatch to matchErrors instead of
 * throwing, so several problems can be reported at once. Scalar and table parameters are checked
 * differently, and an ANY parameter type is replaced by the argument's actual type in the resolved
 * signature. The defaults mark these functions as non-built-in and non-deterministic, and invoke
 * is not meant to be reached.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.Function;
import com.aliyun.odps.compiler.function.FunctionArgumentCountException;
import com.aliyun.odps.compiler.function.FunctionArgumentInfo;
import com.aliyun.odps.compiler.function.FunctionArgumentTypeException;
import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public interface SqlFunction extends Function {

  FunctionDefinition getDefinition();

  static FunctionSignature getSignature(FunctionDefinition def) {
    SyntaxTreeNodeList<ParameterDefinition> params = def.getParameters();
    // A definition without a parameter list yields an empty parameter list.
    int numOfParams = params == null ? 0 : params.size();
    List<FunctionParameterInfo> parameters = new ArrayList<FunctionParameterInfo>(numOfParams);
    for (int i = 0; i < numOfParams; i++) {
      ParameterDefinition paramDef = params.get(i);
      parameters.add(new SimpleFunctionParameterInfo(paramDef.getVariable().name,
                                                     TreeExt.type(paramDef.getType())));
    }
    // When no return type is declared, the type is taken from the definition node itself.
    SimpleFunctionParameterInfo ret = new SimpleFunctionParameterInfo("ret", TreeExt.type(def.getReturnType() == null ? def : def.getReturnType()));
    return new SimpleFunctionSignature(getName(def), parameters, ret);
  }

  static String getName(FunctionDefinition def) {
    return def.getName().toString();
  }

  static ResolvedFunctionSignature resolve(Function target, FunctionDefinition def,
                                           FunctionArgumentsInfo argumentsInfo,
                                           Collection<FunctionResolveException> matchErrors,
                                           TypeConversion typeConversion) {
    List<? extends FunctionArgumentInfo> arguments = argumentsInfo.getArguments();
    // Unlike getSignature, this takes the return type from the return variable.
    Type returnType = TreeExt.type(def.getReturnVariable());
    int numOfArgs = arguments.size();
    int numOfParams = def.getParameters() == null ? 0 : def.getParameters().size();
    if (numOfArgs != numOfParams) {
      matchErrors.add(
          new FunctionArgumentCountException(numOfParams, numOfParams, numOfArgs));
      // On a count mismatch, the signature carries no parameter types, only the return type.
      return new SimpleResolvedFunctionSignature(target, null, returnType);
    }
    List<Type> expectedTypes = new ArrayList<Type>(numOfParams);
    for (int i = 0; i < numOfArgs; i++) {
      Type argType = arguments.get(i).getType();
      Type paramType = TreeExt.type(def.getParameters().get(i).getType());
      if (!(paramType instanceof TableType)) {
        if (!typeConversion.canAssignTo(argType, paramType)) {
          matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
        }
        // For example, an ANY parameter that receives a bigint argument records bigint.
        expectedTypes.add(paramType == AnyType.ANY ? argType : paramType);
      } else {
        if (!(argType instanceof TableType)) {
          matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
        } else {
          TableType argTable = (TableType) argType;
          TableType paramTable = (TableType) paramType;
          boolean varSize = false;
          // The last parameter column is variadic only if its name ends with "__var_size_fields__"
          // and its declaration is a TableTypeDeclaration with a var-size field type.
          ColumnType lastField = paramTable.getColumnsType().get(paramTable.getColumnCount() - 1);
          if (lastField.getName().endsWith("__var_size_fields__") &&
              lastField.columnDecl instanceof TableTypeDeclaration &&
              ((TableTypeDeclaration) lastField.columnDecl).getVarSizeFieldType() != null) {
            varSize = true;
          }
          // With parameter columns (a, b, var-size), 3 > n + 1 rejects only a one-column argument,
          // so arguments of two or more columns pass. A non-variadic table needs exactly equal
          // counts.
          if (paramTable.getColumnCount() > argTable.getColumnCount() + 1 ||
              !varSize && paramTable.getColumnCount() != argTable.getColumnCount()) {
            matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
            continue;
          }
          boolean changed = false;
          List<ColumnType> expectedCols = new ArrayList<ColumnType>(paramTable.columnTypes.size());
          for (int c = 0; c < paramTable.columnTypes.size(); c++) {
            ColumnType columnType = paramTable.getColumnsType().get(c);
            Type type = columnType.getType();
            // The variadic column takes all remaining argument columns, and each keeps the
            // argument column's name. With a 5-column argument, columns 2 to 4 map onto it; with a
            // 2-column argument, it adds none.
            if (c == paramTable.getColumnCount() - 1 && varSize) {
              changed = true;
              for (; c < argTable.columnTypes.size(); c++) {
                ColumnType argCol = argTable.columnTypes.get(c);
                if (!typeConversion.canAssignTo(argCol.getType(), type)) {
                  matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
                  break;
                }
                expectedCols.add(new ColumnType(paramTable.decl, paramTable.tableName, columnType.columnDecl, argCol.getName(),
                                                type == AnyType.ANY ? argCol.getType() : type, true));
              }
            } else {
              ColumnType argCol = argTable.columnTypes.get(c);
              if (!typeConversion.canAssignTo(argCol.getType(), type)) {
                matchErrors.add(new FunctionArgumentTypeException(i, paramType, argType));
                break;
              }
              Type expectType = type;
              if (expectType == AnyType.ANY) {
                expectType = argCol.getType();
                changed = true;
              }
              expectedCols.add(new ColumnType(paramTable.decl, paramTable.tableName, columnType.columnDecl, columnType.getName(),
                                              expectType, true));
            }
          }
          // A new TableType is built only when ANY was replaced or the variadic column was
          // expanded; otherwise the parameter type is reused as is.
          expectedTypes.add(changed ? new TableType(paramTable.decl, expectedCols) : paramTable);
        }
      }
    }
    return new SimpleResolvedFunctionSignature(target, expectedTypes, returnType);
  }

  @Override
  default Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
    // This fails when assertions are enabled and returns null otherwise.
    assert false;
    return null;
  }

  @Override
  default boolean isBuiltIn() {
    return false;
  }

  @Override
  default boolean isDeterministic() {
    // With this default, such a target fails the first check in SortStability.isDeterministic.
    return false;
  }
}
