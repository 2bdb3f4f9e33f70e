/*
 * Base for table-valued functions that are builtin and not deterministic and are named after their
 * class in lower case. resolve accepts exactly the declared parameters or one extra trailing
 * argument. It checks each declared argument for assignability and constraint traits, collecting
 * every error, and then asks the subclass for the table return type. initialize must supply
 * typeConversion before resolve, and invoke does nothing and returns null.
 */
package com.aliyun.odps.compiler.function;

import com.aliyun.odps.compiler.TableType;
import com.aliyun.odps.compiler.type.AnyType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MachineLearningFunction implements Function {
    protected TypeConversion typeConversion;

    @Override
    public String getName() {
        // Example: a subclass named KMeans is called kmeans.
        return getClass().getSimpleName().toLowerCase();
    }

    protected abstract TableType getReturnType(FunctionArgumentsInfo arguments);

    @Override
    public ResolvedFunctionSignature resolve(FunctionArgumentsInfo arguments, Collection<FunctionResolveException> resolveErrors) {
        List<FunctionArgumentInfo> args = arguments.getArguments();
        FunctionSignature sig = getSignature();
        // Example: with 3 declared parameters, 3 or 4 arguments pass; 5 arguments record a count
        // error with the range 3 to 4 and return null.
        if (args.size() != sig.getParametersInfo().getParameters().size() &&
            args.size() != sig.getParametersInfo().getParameters().size() + 1) {
            resolveErrors.add(
                    new FunctionArgumentCountException(
                            sig.getParametersInfo().getParameters().size(),
                            sig.getParametersInfo().getParameters().size() + 1,
                            args.size()));
            return null;
        }

       // Entry i always matches argument i, which the constraint test relies on when it reads
       // resolvedArgTypes.get(i).
       List<Type> resolvedArgTypes = new ArrayList<>();

        int i;
        for (i = 0; i < sig.getParametersInfo().getParameters().size(); i++) {
            FunctionParameterInfo param = sig.getParametersInfo().getParameters().get(i);
            FunctionArgumentInfo arg = args.get(i);

            // An ANY parameter adopts the argument's type. Otherwise the parameter's type is used
            // even after an assignability error, so the loop can keep collecting errors.
            if (param.getType() != AnyType.ANY) {
                if (!typeConversion.canAssignTo(arg.getType(), param.getType())) {
                    resolveErrors.add(new FunctionArgumentTypeException(i, param.getType(), arg.getType()));
                }
                // ANY_TABLE keeps the argument's concrete table type instead of the wildcard.
                if (param.getType() == TableType.ANY_TABLE) {
                    // Keep the argument's actual table type
                    resolvedArgTypes.add(arg.getType());
                } else {
                    resolvedArgTypes.add(param.getType());
                }
            } else {
                resolvedArgTypes.add(arg.getType());
            }

            List<FunctionParameterTrait> valueTraits = param.getValueTraits();
            if (valueTraits != null) {
                for (FunctionParameterTrait valueTrait : valueTraits) {
                    // Only traits that are constraints are tested; other traits, such as null
                    // propagation, are ignored here.
                    if (valueTrait instanceof FunctionParameterConstraint &&
                            !((FunctionParameterConstraint) valueTrait).test(param, resolvedArgTypes.get(i), arg, typeConversion)) {
                        resolveErrors.add(
                                new FunctionArgumentConstraintViolationException(
                                        param,
                                        arg,
                                        i,
                                        (FunctionParameterConstraint) valueTrait));
                    }
                }
            }
        }
        // After the loop, i equals the declared parameter count, which is one less than
        // args.size() only when the extra trailing argument is present.
        if (i == args.size() - 1) {
            // One extra trailing argument is taken with its own type, unchecked
            FunctionArgumentInfo arg = args.get(i);
            resolvedArgTypes.add(arg.getType());
        }

        // Any error already in the collection causes a null return, including errors the caller
        // added before this call.
        if (!resolveErrors.isEmpty()) {
            return null;
        }

        TableType returnType;
        try {
            // A failure in the subclass does not return null: the error is recorded and the
            // signature is still built with TableType.Err.
            returnType = getReturnType(arguments);
        } catch (FunctionResolveException e) {
            returnType = TableType.Err;
            resolveErrors.add(e);
        }

        return new SimpleResolvedFunctionSignature(this, resolvedArgTypes, returnType);
    }

    @Override
    public Object invoke(ResolvedFunctionSignature resolvedSig, Object[] args) {
        // Returns null without doing any work.
        return null;
    }

    @Override
    public boolean isBuiltIn() {
        return true;
    }

    @Override
    public FunctionCategory getCategory() {
        return FunctionCategory.TABLE_VALUED;
    }

    @Override
    public boolean isDeterministic() {
        return false;
    }

    @Override
    public void initialize(FunctionExecutionContext context) {
        // Must run before resolve, which calls canAssignTo and the constraint tests through this
        // field.
        this.typeConversion = context.getTypeConversion();
    }
}
