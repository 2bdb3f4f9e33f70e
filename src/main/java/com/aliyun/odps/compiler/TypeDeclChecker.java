/*
 * A tree-scanning pass that works out the semantic Type for each type declaration node from its
 * syntax and stores it with TreeExt.setType, the reverse of Type2Decl. Each visit calls
 * super.visit first, so child declarations are typed before the parent reads them through
 * TreeExt.type. Decimal precision and scale and CHAR and VARCHAR lengths are range-checked, and a
 * bad value logs an error and stores ErrorType.Err. initialize and setLogger must run before any
 * visit, because typeConversion and logger are read during checking. Errors whose position equals
 * Token.EOF's are dropped unless the compile command is in API mode.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CompilerComponent;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.type.BuiltInArrayTypeDefinition;
import com.aliyun.odps.compiler.type.BuiltInMapTypeDefinition;
import com.aliyun.odps.compiler.type.CaseSensitiveStructType;
import com.aliyun.odps.compiler.type.CharType;
import com.aliyun.odps.compiler.type.DecimalType;
import com.aliyun.odps.compiler.type.ErrorType;
import com.aliyun.odps.compiler.type.FunctionType;
import com.aliyun.odps.compiler.type.SimpleStructType;
import com.aliyun.odps.compiler.type.Type;
import com.aliyun.odps.compiler.type.TypeConversion;
import com.aliyun.odps.compiler.type.VarCharType;

import java.util.ArrayList;
import java.util.List;

public class TypeDeclChecker<R, P> extends TreeScanner<R, P> implements CompilerComponent {

    protected Logger logger;
    /**
     * Chooses whether struct declarations become CaseSensitiveStructType or SimpleStructType.
     */
    protected boolean caseSensitive;
    TypeConversion typeConversion;

    /**
     * Set in initialize to true outside API mode; when true, errors at the EOF position are not
     * logged.
     */
    private boolean ignoreErrorsWithoutPos;

    @Override
    public R visit(PrimitiveTypeDeclaration t, P p) {
        super.visit(t, p);
        TreeExt.setType(t, t.type());
        return null;
    }

    @Override
    public R visit(DecimalTypeDeclaration t, P p) {
        super.visit(t, p);
        Type type;
        // A bare DECIMAL has no precision, takes the configured default type, and is expected to
        // have no scale either.
        if (t.getPrecision() == null) {
            assert t.getScale() == null;
            type = typeConversion.getDefaultDeclaredDecimalType();
        } else {
            long precision = t.getPrecision().value();
            long scale = 0;
            // Worked example: DECIMAL(10,12) passes the precision check, but maxScale is at most
            // 10 and 12 exceeds it, so the scale error is logged and precision becomes 0.
            // DECIMAL(10) keeps scale 0, and a precision of 0, a negative one, or one above the
            // maximum logs the precision error.
            if (precision > 0 && precision <= typeConversion.getMaxDecimalPrecision()) {
                if (t.getScale() != null) {
                    scale = t.getScale().value();
                    long maxScale = Math.min(precision, typeConversion.getMaxDecimalScale());
                    if (scale < 0 || scale > maxScale) {
                        error(t.getPrecision(),
                              "decimal.scale.invalid",
                              scale,
                              maxScale);
                        precision = 0;
                    }
                }
            } else {
                error(t.getPrecision(),
                      "decimal.precision.invalid",
                      precision, typeConversion.getMaxDecimalPrecision());
                precision = 0;
            }
            // A precision of 0 marks failure and yields ErrorType.Err; by this point precision and
            // scale have both been range-checked, which bounds the int casts.
            type = precision == 0 ? ErrorType.Err : DecimalType.create((int)precision, (int)scale);
        }
        checkDecimalType(t, type);
        TreeExt.setType(t, type);
        return null;
    }

    /**
     * Warns only for a real DecimalType whose scale is over 18, leaving out the
     * DECIMAL_UNKNOWN_PRECISION_SCALE constant; ErrorType never warns.
     */
    void checkDecimalType(SyntaxTreeNode node, Type type) {
        if (type instanceof DecimalType &&
            ((DecimalType) type).getScale() > 18 &&
            type != DecimalType.DECIMAL_UNKNOWN_PRECISION_SCALE) {
            logger.log(new TypeWarning(node.pt, "decimal.scale.exceeds.18"));
        }
    }

    @Override
    public R visit(CharTypeDeclaration t, P p) {
        super.visit(t, p);
        long length = t.getLength().value();
        Type type;
        // CHAR accepts lengths 1 to 255. For example, CHAR(0) or CHAR(256) logs "char.type.length"
        // with the length, "CHAR" and 255.
        if (length > 0 && length <= 255) {
            type = new CharType((int) length);
        } else {
            error(t, "char.type.length", length, "CHAR", 255);
            type = ErrorType.Err;
        }
        TreeExt.setType(t, type);
        return null;
    }

    @Override
    public R visit(VarCharTypeDeclaration t, P p) {
        super.visit(t, p);
        long length = t.getLength().value();
        Type type;
        // VARCHAR accepts lengths 1 to 65535 and uses the same message key as CHAR.
        if (length > 0 && length <= 65535) {
            type = new VarCharType((int) length);
        } else {
            error(t, "char.type.length", length, "VARCHAR", 65535);
            type = ErrorType.Err;
        }
        TreeExt.setType(t, type);
        return null;
    }

    @Override
    public R visit(ArrayTypeDeclaration t, P p) {
        super.visit(t, p);
        // The element type comes from the child typed by super.visit, so an Err element is passed
        // to instantiate unchanged.
        Type type = BuiltInArrayTypeDefinition.getInstance().instantiate(
            TreeExt.type(t.getElementTypeDeclaration()));
        TreeExt.setType(t, type);
        return null;
    }

    @Override
    public R visit(MapTypeDeclaration t, P p) {
        super.visit(t, p);
        Type type = BuiltInMapTypeDefinition.getInstance().instantiate(
            TreeExt.type(t.getKeyTypeDeclaration()),
            TreeExt.type(t.getValueTypeDeclaration()));
        TreeExt.setType(t, type);
        return null;
    }

    @Override
    public R visit(StructTypeDeclaration t, P p) {
        super.visit(t, p);
        // Names and types are collected in declaration order; duplicate field names are not
        // checked here.
        ArrayList<String> fieldNames = new ArrayList<>();
        ArrayList<Type> fieldTypes = new ArrayList<>();
        for (FieldDeclaration fieldDecl : t.getFields()) {
            fieldNames.add(fieldDecl.getName().name());
            fieldTypes.add(TreeExt.type(fieldDecl.getTypeDeclaration()));
        }
        Type type = caseSensitive ?
            new CaseSensitiveStructType(fieldNames, fieldTypes) :
            new SimpleStructType(fieldNames, fieldTypes);
        TreeExt.setType(t, type);
        return null;
    }

    @Override
    public R visit(TableTypeDeclaration t, P p) {
        super.visit(t, p);
        // A null column list gives TableType.EMPTY, and an empty list gives a new TableType with
        // zero columns.
        Type type = TableType.EMPTY;
        if (t.getColumns() != null) {
            ArrayList<ColumnType> types = new ArrayList<>(t.getColumns().size());
            for (NameType c : t.getColumns()) {
                types.add(new ColumnType(c,
                                         c.getName().name(),
                                         TreeExt.type(c.getType()),
                                         c.isNullable()));
            }
            type = new TableType(t, types);
        }
        TreeExt.setType(t, type);
        return null;
    }

    @Override
    public R visit(FunctionTypeDeclaration t, P p) {
        super.visit(t, p);
        // A null parameter list stays null in the FunctionType, as opposed to an empty list.
        List<Type> paramTypes = null;
        if (t.getParameterTypes() != null) {
            paramTypes = new ArrayList<>(t.getParameterTypes().size());
            for (TypeDeclaration parameterType : t.getParameterTypes()) {
                paramTypes.add(TreeExt.type(parameterType));
            }
        }
        FunctionType functionType = new FunctionType(paramTypes, TreeExt.type(t.getReturnType()));
        TreeExt.setType(t, functionType);
        return null;
    }

    @Override
    public R visit(ErrorTypeDeclaration t, P p) {
        super.visit(t, p);
        TreeExt.setType(t, ErrorType.Err);
        return null;
    }

    public void setLogger(Logger logger) {
        assert logger != null;
        this.logger = logger;
    }

    /**
     * The error is attached to the node before logging, so the node keeps it even when
     * error(ParseTreeInfo, ...) then suppresses the log entry.
     */
    void error(SyntaxTreeNode t, String key, Object... params) {
        TypeError typeError = new TypeError(t.pt, key, params);
        TreeExt.setCompilerException(t, typeError);
        error(t.pt, key, params);
    }

    void error(ParseTreeInfo pt, String key, Object... params) {
        // A null pt skips this check; any position equal to Token.EOF's is either dropped or
        // swapped for Token.EOF itself.
        if (pt != null && pt.pos() == Token.EOF.pos()) {
            if (ignoreErrorsWithoutPos) {
                return;
            }
            pt = Token.EOF;
        }
        logger.log(new TypeError(pt, key, params));
    }

    @Override
    public void initialize(CompilerContext context) {
        typeConversion = context.getTypeConversion();
        ignoreErrorsWithoutPos = !context.getCompileCommand().isApiMode();
    }
}
