/*
 * Syntax node for a DECIMAL type declaration with optional precision and scale literals, kept as
 * child slots 0 and 1. Both setters route into setChild, which stores the result of replaceChild
 * in the matching field. Other slot ids go to the superclass. Rendering, equality and hashing
 * depend only on the two literals.
 */
package com.aliyun.odps.compiler;

public class DecimalTypeDeclaration extends TypeDeclaration
{
    private BigintLiteral precision;
    private BigintLiteral scale;

    public DecimalTypeDeclaration(ParseTreeInfo pt, BigintLiteral precision, BigintLiteral scale)
    {
        super(pt);
        // A scale may only be given together with a precision; precision alone, or neither, is
        // allowed.
        assert (precision == null && scale == null) || precision != null;
        setPrecision(precision);
        setScale(scale);
    }

    public BigintLiteral getPrecision() {
        return precision;
    }

    public void setPrecision(BigintLiteral precision) {
        setChild(0, precision);
    }

    public BigintLiteral getScale() {
        return scale;
    }

    public void setScale(BigintLiteral scale) {
        setChild(1, scale);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child)
    {
        switch (id)
        {
            case 0:
                precision = replaceChild(id, precision, child);
                break;

            case 1:
                scale = replaceChild(id, scale, child);
                break;

            default:
                super.setChild(id, child);
                break;
        }
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p)
    {
        return v.visit(this, p);
    }

    public StringBuilder toString(StringBuilder buf)
    {
        buf.append("DECIMAL");

        if (precision != null)
        {
            buf.append('(').append(precision.value());
            // Scale is printed only inside a precision. For example, precision 10 with scale 2
            // gives DECIMAL(10,2), precision 10 alone gives DECIMAL(10), and neither gives plain
            // DECIMAL.
            if (scale != null)
            {
                buf.append(',').append(scale.value());
            }
            buf.append(')');
        }

        return buf;
    }

    @Override
    public String toString()
    {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        DecimalTypeDeclaration that = (DecimalTypeDeclaration) o;

        // Null-aware comparison, so two declarations that both lack a precision are equal on that
        // part.
        if (precision != null ? !precision.equals(that.precision) : that.precision != null)
        {
            return false;
        }
        return scale != null ? scale.equals(that.scale) : that.scale == null;
    }

    @Override
    public int hashCode() {
        int result = precision != null ? precision.hashCode() : 0;
        result = 31 * result + (scale != null ? scale.hashCode() : 0);
        return result;
    }
}
