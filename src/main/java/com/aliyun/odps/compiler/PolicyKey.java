/*
 * Expression factor for a policy key: a required key, an optional prefix, and an optional function
 * wrapped around them. The three identifiers take child slots 0 for prefix, 1 for key and 2 for fn
 * through setChild. Equality and hashing compare all three, and prefix and fn may be null.
 */
package com.aliyun.odps.compiler;

public class PolicyKey extends Factor {
    private Identifier prefix;
    private Identifier key;
    private Identifier fn;

    PolicyKey(ParseTreeInfo pt, Identifier fn, Identifier prefix, Identifier key) {
        // The constructor stores the identifiers directly instead of going through the setters.
        super(pt);
        this.fn = fn;
        this.prefix = prefix;
        this.key = key;
    }

    public Identifier getPrefix() {
        return prefix;
    }

    public void setPrefix(Identifier prefix) {
        setChild(0, prefix);
    }

    public Identifier getKey() {
        return key;
    }

    public void setKey(Identifier key) {
        setChild(1, key);
    }

    public Identifier getFn() {
        return fn;
    }

    public void setFn(Identifier fn) {
        setChild(2, fn);
    }

    @Override
    void setChild(int id, SyntaxTreeNode child) {
        switch (id) {
            case 0:
                prefix = replaceChild(id, prefix, child);
                break;
            case 1:
                key = replaceChild(id, key, child);
                break;
            case 2:
                fn = replaceChild(id, fn, child);
                break;
            default:
                super.setChild(id, child);
        }
    }

    /**
     * Builds fn(prefix:key) from the bare names of prefix and key, while fn is appended through
     * its toString. With fn f, prefix p and key k the result is f(p:k); with only key k it is just
     * k. key must be set, or this throws.
     */
    public String getPolicyKeyString() {
        StringBuilder sb = new StringBuilder(32);
        if (fn != null) {
            sb.append(fn).append("(");
        }
        if (prefix != null) {
            sb.append(prefix.name).append(":");
        }
        sb.append(key.name);
        if (fn != null) {
            sb.append(")");
        }
        return sb.toString();
    }

    /**
     * Same layout as getPolicyKeyString, but prefix and key are printed through their own toString
     * instead of their bare names.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(32);
        if (fn != null) {
            sb.append(fn).append("(");
        }
        if (prefix != null) {
            sb.append(prefix).append(":");
        }
        sb.append(key);
        if (fn != null) {
            sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PolicyKey policyKey = (PolicyKey) o;

        if (prefix != null ? !prefix.equals(policyKey.prefix) : policyKey.prefix != null)
            return false;
        if (!key.equals(policyKey.key)) return false;
        return fn != null ? fn.equals(policyKey.fn) : policyKey.fn == null;

    }

    @Override
    public int hashCode() {
        int result = prefix != null ? prefix.hashCode() : 0;
        result = 31 * result + key.hashCode();
        result = 31 * result + (fn != null ? fn.hashCode() : 0);
        return result;
    }
}
