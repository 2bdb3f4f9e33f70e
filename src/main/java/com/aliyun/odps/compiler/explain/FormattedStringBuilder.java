/*
 * Builds multi-line text. Every line starts with a fixed indent, and the first line also gets a
 * head. Later lines get blank padding as wide as the head, so continuation text lines up under the
 * text that follows the head. Lines are only ended by newLine or appendln, and the append methods
 * assert that no line break is passed in.
 */
package com.aliyun.odps.compiler.explain;

public class FormattedStringBuilder {   // 有格式的StringBuilder
    private StringBuilder sb;
    private String indent;
    private String head;
    private String innerIndent;
    private boolean firstLine;
    private boolean needIntent;

    public FormattedStringBuilder(String head, String indent) {
        this(new StringBuilder(), head, indent);
    }

    public FormattedStringBuilder(StringBuilder sb, String head, String indent) {
        this.sb = sb;
        this.firstLine = true;
        this.needIntent = true;
        this.indent = indent;
        this.head = head;
        // Each character of head becomes a space, so a head of "1. " gives three spaces of
        // padding.
        this.innerIndent = head.replaceAll(".", " ");
    }

    public void newLine() {
        sb.append("\n");
        firstLine = false;
        needIntent = true;
    }

    public FormattedStringBuilder append(char c) {
        assert c != '\n' && c != '\r';

        preAppend();
        sb.append(c);
        postAppend();
        return this;
    }

    public FormattedStringBuilder append(String str) {
        assert str.indexOf('\n') < 0;

        preAppend();
        sb.append(str);
        postAppend();
        return this;
    }

    /**
     * Prefixes are written only on the first append of a line. postAppend clears both flags, so
     * later appends on the same line add nothing. If newLine is called before any append, the head
     * is never written.
     */
    private void preAppend() {
        if (needIntent) {
            sb.append(indent);
        }
        if (firstLine) {
            sb.append(head);
        } else if (needIntent) {
            sb.append(innerIndent);
        }
    }

    private void postAppend() {
        needIntent = false;
        firstLine = false;
    }

    public void appendln(String str) {
        append(str);
        newLine();
    }

    public <T> FormattedStringBuilder appendList(String delim, Iterable<T> items) {
        // The whole list counts as one append, so its items share a single line prefix.
        preAppend();
        StringUtil.appendList(sb, delim, items);
        postAppend();
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
