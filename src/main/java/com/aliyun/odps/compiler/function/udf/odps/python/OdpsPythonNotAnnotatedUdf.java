/*
 * Builds a Python function signature from text fields describing a function without type
 * annotations, where every parameter is typed ANY and the result is STRING. The static parse turns
 * the argument list, optional varargs name and default count into parameters, and picks a
 * table-valued or scalar category from the type text. The stored category drives both getCategory
 * and resolve, which swaps a table-valued function's return type for a variable-size tuple of
 * STRING.
 */
package com.aliyun.odps.compiler.function.udf.odps.python;

import com.aliyun.odps.compiler.function.FunctionArgumentsInfo;
import com.aliyun.odps.compiler.function.FunctionCategory;
import com.aliyun.odps.compiler.function.FunctionParameterInfo;
import com.aliyun.odps.compiler.function.FunctionResolveException;
import com.aliyun.odps.compiler.function.FunctionSignature;
import com.aliyun.odps.compiler.function.ResolvedFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleFunctionParameterInfo;
import com.aliyun.odps.compiler.function.SimpleFunctionSignature;
import com.aliyun.odps.compiler.function.SimpleResolvedFunctionSignature;
import com.aliyun.odps.compiler.meta.Function;
import com.aliyun.odps.compiler.type.PrimitiveTypes;
import com.aliyun.odps.compiler.type.VariableSizeTupleType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OdpsPythonNotAnnotatedUdf extends OdpsPythonUdfFunction {
  private FunctionCategory category;
  private OdpsPythonNotAnnotatedUdf(
      Function function, FunctionSignature sig, FunctionCategory category) {
    super(function, sig);
    this.category = category;
  }

  public static OdpsPythonNotAnnotatedUdf parse(
      Function function, String name, String type, String arg, String vararg, String defaults) {
    List<FunctionParameterInfo> params = new ArrayList<>();
    if (arg != null && !arg.equals("None")) {
      int defaultCnt = 0;
      if (defaults != null) {
        // Counts how many trailing named parameters have defaults; without it every parameter gets
        // 1 as its first count.
        defaultCnt = Integer.parseInt(defaults);
      }
      // An empty list "[]" becomes an empty string, which split turns into one empty element, so
      // the loop adds nothing.
      arg = arg.substring(1, arg.length() - 1); // strip: []
      String[] args = arg.split(",");
      // the first argument is skipped
      for (int i = 1; i < args.length; i++) {
        // The last defaultCnt entries get a default: for "['self', 'a', 'b']" with defaults "1",
        // args has length 3, so 'a' (1+1<3) gets 1 and 'b' (2+1>=3) gets 0.
        boolean hasDefaultValue = i + defaultCnt >= args.length;
        params.add(new SimpleFunctionParameterInfo(
              unqoute(args[i]),
              PrimitiveTypes.ANY,
              hasDefaultValue ? 0 : 1,
              1,
              null));
      }
    }
    if (vararg != null && !vararg.equals("None")) {
      // The varargs parameter goes last with counts 0 and Integer.MAX_VALUE, and its name is used
      // as given, not passed through unqoute.
      params.add(new SimpleFunctionParameterInfo(vararg, PrimitiveTypes.ANY, 0, Integer.MAX_VALUE));
    }
    return new OdpsPythonNotAnnotatedUdf(function, new SimpleFunctionSignature(
        name,
        params,
        new SimpleFunctionParameterInfo("ret", PrimitiveTypes.STRING)
        ),
        type.equals("UDTF") ? FunctionCategory.TABLE_VALUED : FunctionCategory.SCALAR);
  }

  private static String unqoute(String arg) {
    // Trims, then strips one pair of single quotes: " 'a'" becomes "a", while a lone quote is
    // kept.
    arg = arg.trim();
    if (arg.length() >= 2 && arg.startsWith("'") && arg.endsWith("'")) {
      arg = arg.substring(1, arg.length() - 1);
    }
    return arg;
  }

  @Override
  public ResolvedFunctionSignature resolve(
      FunctionArgumentsInfo argumentsInfo, Collection<FunctionResolveException> matchErrors) {
    ResolvedFunctionSignature resolved = super.resolve(argumentsInfo, matchErrors);
    if (resolved != null && category == FunctionCategory.TABLE_VALUED) {
      return new SimpleResolvedFunctionSignature(
          this,
          resolved.getExpectedArgumentTypes(),
          new VariableSizeTupleType(PrimitiveTypes.STRING));
    } else {
      return resolved;
    }
  }

  @Override
  public FunctionCategory getCategory() {
    return category;
  }
}
