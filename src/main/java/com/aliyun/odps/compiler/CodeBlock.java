/*
 * Syntax tree node holding a block of embedded source code with its language and an optional file
 * name. It renders as a #CODE header, the code itself and a closing #END CODE line.
 */
package com.aliyun.odps.compiler;

public class CodeBlock extends SyntaxTreeNode {

    enum Language {JAVA, PYTHON}

    private Language lang;
    private String code;
    private String fileName;

    CodeBlock(ParseTreeInfo pt, Language lang, String code) {
        this(pt, lang, code, null);
    }

    CodeBlock(ParseTreeInfo pt, Language lang, String code, String fileName) {
        super(pt);
        this.lang = lang;
        this.code = code;
        this.fileName = fileName;
    }

    public Language getLang() {
        return lang;
    }

    public String getCode() {
        return code;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    @Override
    public String toString() {
        // For lang JAVA and fileName f this yields "#CODE ('lang''JAVA','fileName''f')", a
        // newline, the code, a newline and "#END CODE;"; with no file name the header stops after
        // the lang pair.
        StringBuilder buf = new StringBuilder();
        buf.append("#CODE").append(" ");
        buf.append("(");
        buf.append("'").append("lang").append("'");
        buf.append("'").append(lang.toString()).append("'");
        if( fileName != null) {
            buf.append(",");
            buf.append("'").append("fileName").append("'");
            buf.append("'").append(fileName).append("'");
        }
        buf.append(")").append("\n");
        buf.append(code).append("\n");
        buf.append("#END CODE");
        buf.append(";");
        return buf.toString();
    }
}
