package com.aliyun.odps.compiler;

/**
 * The SkewJoinHint is subclasses of Hint, It starts with keyword skewjoin
 */
public class SkewJoinHint extends Hint<SkewJoinHintArgs> {
    private static final String SKEW_JOIN_HINT_NAME = "skewjoin";

    /**
     * Creates a SkewJoinHint.
     *
     * @param pt parser tree
     * @param agrs args
     */
    SkewJoinHint(ParseTreeInfo pt, SyntaxTreeNodeList<SkewJoinHintArgs> agrs) {
        // The hint name is always "skewjoin"; args must not be empty.
        super(pt, new Identifier(pt, SKEW_JOIN_HINT_NAME), agrs);
        assert agrs != null && !agrs.isEmpty();
    }

    @Override
    <R, P> R accept(TreeVisitor<R, P> v, P p) {
        return v.visit(this, p);
    }

    public static boolean isSkewJoinHint(Hint hint) {
        // Compares exact classes, so subclasses do not count.
        return hint.getClass() == SkewJoinHint.class;
    }
}
