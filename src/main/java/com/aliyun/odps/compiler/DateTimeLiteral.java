/*
 * Represents a DATETIME constant in the syntax tree. It holds a non-null Date and always reports
 * the shared DATETIME primitive type. It renders itself through the given provider, and clone
 * passes that provider on with the same Date and parse-tree info.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.function.builtin.odps.BuiltInDateTimeFunctionProvider;
import com.aliyun.odps.compiler.type.DateTimeType;
import com.aliyun.odps.compiler.type.PrimitiveTypes;

import java.util.Date;

public final class DateTimeLiteral extends Literal
{
    Date value;
    BuiltInDateTimeFunctionProvider provider;

    public DateTimeLiteral(ParseTreeInfo pt, Date date, BuiltInDateTimeFunctionProvider provider)
    {
        super(pt);
        assert date != null;
        value = date;
       this.provider = provider;
    }

    @Override
    public DateTimeType type()
    {
        return PrimitiveTypes.DATETIME;
    }

    @Override
    public Date value()
    {
        return value;
    }

    @Override
    public Literal clone()
    {
        return new DateTimeLiteral(pt, value, provider);
    }

    public StringBuilder toString(StringBuilder buf)
    {
        // Output has the form DATETIME 'text', where the provider formats the Date and the
        // surrounding quotes are added here.
        return buf.append("DATETIME '").append(provider.toString(value)).append('\'');
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }
}
