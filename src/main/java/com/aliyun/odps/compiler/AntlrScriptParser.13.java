package com.aliyun.odps.compiler;
import com.aliyun.odps.compiler.compiler.CompilerContext;
import com.aliyun.odps.compiler.compiler.ScriptParser;
import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.function.builtin.odps.DecimalUtil;
import com.aliyun.odps.compiler.log.Logger;
import com.aliyun.odps.compiler.parser.OdpsParser;
import com.aliyun.odps.compiler.parser.OdpsParserBaseListener;
import com.aliyun.odps.compiler.type.AbstractPrimitiveType;
import com.aliyun.odps.compiler.type.BinaryType;
import com.aliyun.odps.compiler.type.BooleanType;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.DateType;
import com.aliyun.odps.compiler.type.FloatingPointType;
import com.aliyun.odps.compiler.type.IntegerType;
import com.aliyun.odps.compiler.type.StringType;
import com.aliyun.odps.compiler.type.TimestampType;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import org.antlr.v4.runtime.ParserRuleContext;

public class AntlrScriptParser extends OdpsParserBaseListener implements ScriptParser
{
    CompilerContext context;
    Logger logger;
    TreeBuilder treeBuilder;
    private boolean hiveCompatible;
    private boolean useLegacyTypes;
    BuiltInDateTimeFunctionProvider dateTimeProvider;

    @Override
    public void exitColumnNameTypeList(OdpsParser.ColumnNameTypeListContext ctx)
    {
        SyntaxTreeNodeList<NameType> ast = ast(ctx.columnNameType());
        setAst(ctx, ast);
    }

    @Override
    public void exitColumnNameType(OdpsParser.ColumnNameTypeContext ctx)
    {
        Identifier name = (Identifier) ast(ctx.colName);
        TypeDeclaration type = (TypeDeclaration) ast(ctx.t);
        StringLiteral comment = astOfComment(ctx.comment);
        NameType ast = new NameType(name, type, comment);
        setAst(ctx, ast);
    }

    @Override
    public void exitColumnNameColonType(OdpsParser.ColumnNameColonTypeContext ctx)
    {
        Identifier name = (Identifier) ast(ctx.n);
        TypeDeclaration typeDecl = (TypeDeclaration) ast(ctx.t);
        StringLiteral comment = (StringLiteral) astOrNull(ctx.c);
        FieldDeclaration ast = new FieldDeclaration(pt(ctx), name, typeDecl, comment);
        setAst(ctx, ast);
    }

    @Override public void exitColType(OdpsParser.ColTypeContext ctx)
    {
        setAst(ctx, ast(ctx.t));
    }

    @Override
    public void exitType(OdpsParser.TypeContext ctx)
    {
        // Union types are rejected but an error node is still set so the tree stays complete for
        // parent rules.
        if (ctx.ut != null) {
            unsupported(ctx, "union type");
            setAst(ctx, new ErrorTypeDeclaration(pt(ctx)));
            return;
        }
        setAst(ctx, ast(ctx.pt, ctx.lt, ctx.mt, ctx.st));
    }

    @Override
    public void exitPrimitiveTypeOrUdt(OdpsParser.PrimitiveTypeOrUdtContext ctx) {
        setAst(ctx, ast(ctx.t, ctx.cn));
    }

    @Override
    public void exitBuiltinTypeOrUdt(OdpsParser.BuiltinTypeOrUdtContext ctx) {
        setAst(ctx, ast(ctx.t, ctx.cn));
    }

    @Override
    public void exitPrimitiveType(OdpsParser.PrimitiveTypeContext ctx) {
        TypeDeclaration ast = null;
        AbstractPrimitiveType type = null;
        pt(ctx);

        // token types of the type keywords
        switch (ctx.start.getType()) {
            case 80:
                type = BooleanType.BOOLEAN;
                break;
            case 81:
                type = IntegerType.TINYINT;
                break;
            case 82:
                type = IntegerType.SMALLINT;
                break;
            case 83:
                // With legacy types the INT keyword maps to BIGINT, matching the
                // unsuffixed-literal rule in exitConstant.
                type = useLegacyTypes ? IntegerType.BIGINT : IntegerType.INT;
                break;
            case 84:
                type = IntegerType.BIGINT;
                break;
            case 85:
                type = FloatingPointType.FLOAT;
                break;
            case 86:
                type = FloatingPointType.DOUBLE;
                break;
            case 87:
                type = DateType.DATE;
                break;
            case 88:
                type = DateTimeType.DATETIME;
                break;
            case 89:
                type = TimestampType.TIMESTAMP;
                break;
            case 92:
                type = StringType.STRING;
                break;
            case 210:
                type = BinaryType.BINARY;
                break;
            case 93: {
                ast = new CharTypeDeclaration(pt(ctx), getBigint(ctx.length));
                break;
            }
            case 94: {
                ast = new VarCharTypeDeclaration(pt(ctx), getBigint(ctx.length));
                break;
            }
            // Scale is only read when a precision is given; DECIMAL alone keeps both null and
            // DECIMAL(10) keeps only the precision.
            case 91: {
                BigintLiteral precision = null;
                BigintLiteral scale = null;
                if (ctx.prec != null) {
                    precision = getBigint(ctx.prec);
                    if (ctx.scale != null) {
                        scale = getBigint(ctx.scale);
                    }
                }
                ast = new DecimalTypeDeclaration(pt(ctx), precision, precision != null ? scale : null);
                break;
            }
            // Any other keyword is reported and replaced by an error type, so later casts to
            // TypeDeclaration still succeed.
            default:
                unsupported(ctx, "primitive type " + ctx.getText());
                setAst(ctx, new ErrorTypeDeclaration(pt(ctx)));
                return;
        }

        // Only the CHAR, VARCHAR and DECIMAL branches build their own node; every other case set a
        // primitive type that is wrapped here.
        if (ast == null) {
            ast = new PrimitiveTypeDeclaration(pt(ctx.start), type);
        }

        setAst(ctx, ast);
    }

    @Override
    public void exitListType(OdpsParser.ListTypeContext ctx)
    {
        TypeDeclaration elementTypeDecl = (TypeDeclaration) ast(ctx.elemType);
        ArrayTypeDeclaration ast = new ArrayTypeDeclaration(pt(ctx), elementTypeDecl);
        setAst(ctx, ast);
    }

    @Override
    public void exitMapType(OdpsParser.MapTypeContext ctx)
    {
        TypeDeclaration keyTypeDecl = (TypeDeclaration) ast(ctx.left);
        TypeDeclaration valueTypeDecl = (TypeDeclaration) ast(ctx.right);
        MapTypeDeclaration ast = new MapTypeDeclaration(pt(ctx), keyTypeDecl, valueTypeDecl);
        setAst(ctx, ast);
    }

    @Override
    public void exitStructType(OdpsParser.StructTypeContext ctx)
    {
        SyntaxTreeNodeList<FieldDeclaration> fields =
            (SyntaxTreeNodeList<FieldDeclaration>) ast(ctx.tl);
        StructTypeDeclaration ast = new StructTypeDeclaration(pt(ctx), fields);
        setAst(ctx, ast);
    }

    @Override
    public void exitColumnNameColonTypeList(OdpsParser.ColumnNameColonTypeListContext ctx)
    {
        SyntaxTreeNodeList<FieldDeclaration> fields = ast(ctx.t);
        setAst(ctx, fields);
    }

    private FunctionCall function(ParserRuleContext ctx, String name, Expression... args) {
        FunctionCall fun = new FunctionCall(pt(ctx),
                new QualifiedName(pt(ctx), name),
                new SyntaxTreeNodeList<Expression>(args),
                false, false);
        TreeExt.setRequireBuiltIn(fun);
        return fun;
    }

    @Override
    public void exitBuiltinFunctionStructure(OdpsParser.BuiltinFunctionStructureContext ctx) {
        FunctionCall fun = null;
        if (ctx.u != null) {
            fun = function(ctx, ctx.u.getText(), (Expression) ast(ctx.arg));
        }
        // When a substring form is present it replaces any node built above; the end position is
        // optional and appended only when given.
        if (ctx.st != null) {
            fun = function(ctx, "SUBSTRING", (Expression) ast(ctx.arg), (Expression) ast(ctx.st));
            if (ctx.end != null) {
                fun.getArguments().add(ast(ctx.end));
            }
        }
        // The grammar is expected to supply exactly one of the two forms, otherwise fun stays
        // null.
        assert fun != null;
        setAst(ctx, fun);
    }

    @Override
    public void exitFunction(OdpsParser.FunctionContext ctx) {
        FunctionCall fun = (FunctionCall) astOrNull(ctx.bfs);  // builtin function structure
        if (fun != null) {
            setAst(ctx, fun);
            return;
        }

        QualifiedName name = (QualifiedName) ast(ctx.name);
        boolean star = ctx.star != null;
        boolean distinct = ctx.distinct != null;

        SyntaxTreeNodeList<Expression> paramExps = new SyntaxTreeNodeList<>();
        // Star arguments are dropped from the list after the error; a qualified star is reported
        // as unsupported, a bare star as a star-context error.
        for (OdpsParser.FunctionArgumentContext param : ctx.arg) {
            if (param.s != null && param.s.wildcardCol != null) {
                if (param.s.wildcardCol.table != null) {
                    unsupported(ctx, "wildcard function parameter");
                    continue;
                } else {
                    error(ctx, "star.context");
                    continue;
                }
            }
            Expression paramExp = (Expression) ast(param);
            paramExps.add(paramExp);
        }

        FunctionCall ast;
        if (ctx.ws == null) { // aggregate function or regular function
            // A call without ORDER BY or FILTER stays a plain call; either one turns it into an
            // aggregate call.
            if (ctx.obc == null && ctx.wc == null) {
                ast = new FunctionCall(name, paramExps, distinct, star);
            } else {
                ast = new AggregateFunctionCall(name.pt, name, paramExps, distinct, star,
                        (OrderByClause) astOrNull(ctx.obc), (Filter) astOrNull(ctx.wc));
            }
        } else { // window function
            Filter f = (Filter)astOrNull(ctx.wc);
            // A FILTER on a window function is reported but the window call is still built, with
            // the filter discarded.
            if (f != null) {
                unsupported(f.pt, "WINDOW Function with FILTER");
            }
            WindowSpec winSpec = (WindowSpec) ast(ctx.ws);
            ast = new WindowFunctionCall(name.pt, name, distinct, star, paramExps, winSpec);
        }

        // Only names produced through the builtin alternative are forced to resolve to builtins;
        // user names with the same text are not.
        if (ctx.name.id != null && ctx.name.id.builtin != null) {
            // name is builtin_function
            TreeExt.setRequireBuiltIn(ast);
        }
        setAst(ctx, ast);
    }

    @Override
    public void exitFunctionName(OdpsParser.FunctionNameContext ctx)
    {
        QualifiedName functionName = null;
        if (ctx.id != null) {
            functionName = (QualifiedName) ast(ctx.id);
        } else {
            functionName = new QualifiedName(pt(ctx), ctx.getText());
        }

        setAst(ctx, functionName);
    }

    @Override
    public void exitFunctionIdentifier(OdpsParser.FunctionIdentifierContext ctx)
    {
        Identifier db = (Identifier) astOrNull(ctx.db);
        Identifier fn = (Identifier) ast(ctx.fn);
        QualifiedName ast = new QualifiedName(pt(ctx), db, fn);
        if (ctx.DOT() != null) {
            TreeExt.setUsingDot(ast);
        }
        setAst(ctx, ast);
    }

    @Override
    public void exitWindow_clause(OdpsParser.Window_clauseContext ctx) {
        SyntaxTreeNodeList<WindowAsClause> windows = ast(ctx.winDef);
        setAst(ctx, new WindowClause(pt(ctx), windows));
    }

    @Override
    public void exitWindow_defn(OdpsParser.Window_defnContext ctx) {
        setAst(ctx, new WindowAsClause(pt(ctx), (Identifier) ast(ctx.name),
                (WindowSpec)ast(ctx.spec)));
    }

    @Override
    public void exitWindow_specification(OdpsParser.Window_specificationContext ctx) {
        Identifier refName = (Identifier) astOrNull(ctx.id);
        PartitionByClause partitionBy = null;
        OrderByClause orderBy = null;
        if (ctx.p != null) {
            // Hive-style clauses are translated: CLUSTER BY becomes partitioning plus ascending
            // ordering on the same columns, DISTRIBUTE BY maps to partitioning and SORT BY to
            // ordering.
            if (ctx.p.p == null && ctx.p.o == null) {
                if (ctx.p.c != null) {
                    ClusterByClause cluster = (ClusterByClause)ast(ctx.p.c);
                    partitionBy = new PartitionByClause(cluster.pt, cluster.getColumns());
                    SyntaxTreeNodeList<OrderByExpression> orders = new SyntaxTreeNodeList<>();
                    for (Expression expression : cluster.getColumns()) {
                        orders.add(new OrderByExpression(expression, false));
                    }
                    orderBy = new OrderByClause(cluster.pt, orders, true);
                } else {
                    if (ctx.p.d != null) {
                        DistributeByClause dist = (DistributeByClause)ast(ctx.p.d);
                        partitionBy = new PartitionByClause(dist.pt, dist.getColumns());
                    }
                    if (ctx.p.s != null) {
                        SortByClause sort = (SortByClause)ast(ctx.p.s);
                        orderBy = new OrderByClause(sort.pt, sort.getColumns(), true);
                    }
                }
            } else {
                partitionBy = (PartitionByClause) astOrNull(ctx.p.p);
                orderBy = (OrderByClause) astOrNull(ctx.p.o);
                // The order clause is rebuilt with the last flag set to true, as for the
                // translated Hive forms, so every window ordering carries the same flag.
                orderBy = orderBy == null ? null :
                        new OrderByClause(orderBy.pt, orderBy.getColumns(), true);
            }
        }
        WindowingClause windowingRange = (WindowingClause) astOrNull(ctx.w);
        WindowSpec ast = new WindowSpec(pt(ctx), refName, partitionBy,
                orderBy, windowingRange);
        setAst(ctx, ast);
    }

    public WindowingClause.WindowFrameExclusion getFrameExclusion(OdpsParser.Frame_exclusionContext ctx) {
        if (ctx == null) {
            return null;
        }
        // Any exclusion marks the script as using a 2.0-only feature, even when it is then
        // reported as unsupported.
        context.getCompileCommand().setCompiling2dot0OnlyFeature();
        boolean newWindowFunc =
                Boolean.parseBoolean(context.getCompileCommand().getProperty(
                        "odps.sql.window.function.newimpl", "false"));
        if (!newWindowFunc) {
            unsupported(ctx, "windowing with exclusion");
        }
        WindowingClause.WindowFrameExclusion exclusion = null;
        if (ctx.KW_CURRENT() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.CURRENT_ROW;
        } else if  (ctx.KW_GROUP() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.GROUP;
        } else if (ctx.KW_TIES() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.TIES;
        } else if (ctx.KW_NO() != null) {
            exclusion = WindowingClause.WindowFrameExclusion.NO_OTHERS;
        }
        return exclusion;
    }

    @Override
    public void exitWindow_frame(OdpsParser.Window_frameContext ctx) {

        boolean newWindowFunc =
                Boolean.parseBoolean(context.getCompileCommand().getProperty(
                        "odps.sql.window.function.newimpl", "false"));
        // ROWS is the default when no frame-type keyword matches.
        WindowingClause.WindowFrameType type = WindowingClause.WindowFrameType.ROWS;

        if (ctx.KW_ROWS() != null) {
            type = WindowingClause.WindowFrameType.ROWS;
        } else if (ctx.KW_RANGE() != null) {
            context.getCompileCommand().setCompiling2dot0OnlyFeature();
            type = WindowingClause.WindowFrameType.RANGE;
        } else if (ctx.KW_GROUPS() != null){
            context.getCompileCommand().setCompiling2dot0OnlyFeature();
            type = WindowingClause.WindowFrameType.GROUPS;
        }

        // Without the new window implementation property only ROWS frames are accepted.
        if (!newWindowFunc && type != WindowingClause.WindowFrameType.ROWS) {
            unsupported(ctx, "windowing with " + type.toString());
        }

        WindowingBoundary start;
        WindowingBoundary end;

        // A single boundary becomes the start when it is PRECEDING and the end otherwise; the
        // other side is left null.
        if (ctx.b != null) {
            WindowingBoundary b = (WindowingBoundary)ast(ctx.b);
            if (b.preceding) {
                start = b;
                end = null;
            } else {
                start = null;
                end = b;
            }
        } else {
            start = (WindowingBoundary) ast(ctx.s);
            end = (WindowingBoundary) ast(ctx.end);
        }
        WindowingClause ast = new WindowingClause(pt(ctx), type, start, end, getFrameExclusion(ctx.ex));
        setAst(ctx, ast);
    }

    @Override
    public void exitPartitionByClause(OdpsParser.PartitionByClauseContext ctx) {
        SyntaxTreeNodeList<Expression> columnList =
            (SyntaxTreeNodeList<Expression>)  ast(ctx.expsParen != null ? ctx.expsParen : ctx.expsNoParen);
        PartitionByClause ast = new PartitionByClause(pt(ctx), columnList);
        setAst(ctx, ast);
    }

    @Override public void exitWindow_frame_start_boundary(OdpsParser.Window_frame_start_boundaryContext ctx) {
        Expression valueExp  = null;
        WindowingBoundary.BoundaryType type;
        if (ctx.KW_UNBOUNDED() != null) {
            type = WindowingBoundary.BoundaryType.UNBOUNDED;
        } else if (ctx.KW_CURRENT() != null) {
            type = WindowingBoundary.BoundaryType.CURRENT_ROW;
        } else {
            type = WindowingBoundary.BoundaryType.VALUED;
            valueExp = (Expression) ast(ctx.value);
        }

        // A start boundary is always built with preceding set to true.
        WindowingBoundary ast = new WindowingBoundary(pt(ctx),
                type, valueExp, true);
        setAst(ctx, ast);
    }

    @Override
    public void exitWindow_frame_boundary(OdpsParser.Window_frame_boundaryContext ctx) {
        Expression valueExp  = null;
        WindowingBoundary.BoundaryType type;
        if (ctx.KW_UNBOUNDED() != null) {
            type = WindowingBoundary.BoundaryType.UNBOUNDED;
        } else if (ctx.KW_CURRENT() != null) {
            type = WindowingBoundary.BoundaryType.CURRENT_ROW;
        } else {
            type = WindowingBoundary.BoundaryType.VALUED;
            valueExp = (Expression) ast(ctx.value);
        }

        // 247 is the token type of the PRECEDING keyword
        boolean preceding = ctx.d != null && ctx.d.getType() == 247;
        WindowingBoundary ast = new WindowingBoundary(pt(ctx),
                type, valueExp, preceding);
        setAst(ctx, ast);
    }

    @Override
    public void exitVariableRef(OdpsParser.VariableRefContext ctx)
    {
        Variable var = (Variable) ast(ctx.variableName());
        VariableFactor ast = new VariableFactor(var.pt, var);
        setAst(ctx, ast);
    }

    @Override
    public void exitConstant(OdpsParser.ConstantContext ctx)
    {
        ParseTreeInfo pt = pt(ctx.start);
        String text = ctx.getText();

        Expression ast = null;

        if (ctx.bi != null) {
            try {
                // The literal keeps its one-character type suffix, so the last character is cut
                // before parsing; "12L" parses as 12. A value out of range is reported and no node
                // is set.
                ast = new BigintLiteral(pt, Long.parseLong(text.substring(0, text.length() - 1)), false);
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "BIGINT");
            }
        } else if (ctx.si != null) {
            try {
                // Same suffix rule as BIGINT: "7S" parses as 7, and anything beyond the short
                // range, such as "40000S", is reported as invalid.
                ast = new SmallintLiteral(pt, Short.parseShort(text.substring(0, text.length() - 1)));
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "SMALLINT");
            }
        } else if (ctx.ti != null) {
            try {
                // Byte range applies after the suffix is cut, so "127Y" parses but "128Y" is
                // reported as invalid.
                ast = new TinyintLiteral(pt, Byte.parseByte(text.substring(0, text.length() - 1)));
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "TINYINT");
            }
        } else if (ctx.b != null) {
            ast = (Expression) ast(ctx.b);
        } else if (ctx.s != null) {
            ast = (Expression) ast(ctx.s);
        } else if (ctx.n != null) {
            // An unsuffixed integer tries the narrowest type first: INT unless legacy types are
            // on, then BIGINT, then DOUBLE. For example 3000000000 overflows int and becomes a
            // BIGINT literal, and 99999999999999999999 overflows long and falls through to DOUBLE.
            if (!useLegacyTypes) {
                try {
                    int value = Integer.parseInt(text);
                    ast = new IntLiteral(pt, value);
                } catch (NumberFormatException ignored) {
                }
            }
            if (ast == null) {
                try {
                    long value = Long.parseLong(text);
                    // Long.MIN_VALUE is reported as an error, yet the literal is still built, so a
                    // later stage still sees a BIGINT node here.
                    if (value == Long.MIN_VALUE) {
                        lexerError(pt, "invalid.number", "BIGINT");
                    }
                    ast = new BigintLiteral(pt, value);
                } catch (NumberFormatException ignored) {
                }
            }
            // Only reached when neither integer parse succeeded; if the text is not a valid double
            // either, an error is logged and the node stays null.
            if (ast == null) {
                try {
                    ast = new DoubleLiteral(pt, Double.parseDouble(text));
                } catch (NumberFormatException nfe) {
                    lexerError(pt, "invalid.number", "DOUBLE");
                }
            }
        } else if (ctx.date != null) {
            ast = (Expression) ast(ctx.date);
        } else if (ctx.timestamp != null) {
            ast = (Expression) ast(ctx.timestamp);
        } else if (ctx.datetime != null) {
            ast = (Expression) ast(ctx.datetime);
        } else if (ctx.df != null) {
            // The decimal suffix is two characters, so "1.5BD" parses as 1.5; a value beyond the
            // decimal limits is logged as a type error instead of a number error.
            assert text.toUpperCase().endsWith("BD");
            try {
                ast = treeBuilder.literal(pt, new BigDecimal(text.substring(0, text.length() - 2)));
            } catch (NumberFormatException nfe) {
                lexerError(pt, "invalid.number", "DECIMAL");
            } catch (DecimalUtil.DecimalOverflowException ex) {
                logger.log(new TypeError(pt, ex.getMessageKey(), ex.getActual(), ex.getLimit()));
            }
        } else if (ctx.i != null) {
            ast = (Expression) ast(ctx.i);
        } else if (ctx.cs != null) {
            ast = (Expression) ast(ctx.cs);
        } else {
            // An unrecognised literal still yields a Null node after the error, so the parent rule
            // always finds a node to read.
            unsupported(pt, "literal value " + text);
            ast = new Null(pt);
        }
        setAst(ctx, ast);
    }

    @Override
    public void exitDateLiteral(OdpsParser.DateLiteralContext ctx)
    {
        if (ctx.s != null) {
            String dateStr = ((StringLiteral) ast(ctx.s)).value;
            java.sql.Date date = makeDate(dateStr);
            if (date == null) {
                error(ctx, "invalid.format", "DATE", dateStr);
                // An unparseable date string aborts building this part of the tree after the error
                // is logged.
                throw new MissingAstPartException();
            }
            setAst(ctx, new DateLiteral(pt(ctx), date, dateTimeProvider));
        } else if (hiveCompatible) {
            initDateTimeProvider();
            setAst(ctx, function(ctx, "CURRENT_DATE"));
        } else {
            setAst(ctx, new ColumnVariableFactor(pt(ctx),
                    new Identifier(pt(ctx), ctx.getText())));
        }
    }

    @Override
    public void exitDateTimeLiteral(OdpsParser.DateTimeLiteralContext ctx)
    {
        StringLiteral dateStr = (StringLiteral) ast(ctx.s);
        Date date = null;
        try {
            date = makeDateTime(dateStr.value());
        } catch (Exception ignore) {

        }
        if (date == null) {
            error(ctx, "invalid.format", "DATETIME", dateStr);
            throw new MissingAstPartException();
        }

        setAst(ctx, new DateTimeLiteral(pt(ctx), date, dateTimeProvider));
    }

    @Override public void exitTimestampLiteral(OdpsParser.TimestampLiteralContext ctx)
    {
        Timestamp ts;
        if (ctx.s != null) {
            String timestampStr = ((StringLiteral) ast(ctx.s)).value;
            ts = makeTimestamp(timestampStr);
            if (ts == null) {
                error(ctx, "invalid.format", "TIMESTAMP", timestampStr);
                throw new MissingAstPartException();
            }
        } else if (hiveCompatible) {
            initDateTimeProvider();
            ts = context.getQueryTimestamp();
        } else {
            setAst(ctx, new ColumnVariableFactor(pt(ctx), new Identifier(pt(ctx), ctx.getText())));
            return;
        }
        setAst(ctx, new TimestampLiteral(pt(ctx), ts, dateTimeProvider));
    }

}
