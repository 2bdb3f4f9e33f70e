/*
 * Computes a cache signature for a data operation. The signature's name is an MD5 hex digest of
 * the operation's text plus its properties, and its creation time is the latest change time among
 * the variables and tables it references. generate first scans the tree, which raises validSince
 * and renames each variable reference to the signature of the variable it points at, then hashes
 * the rewritten text.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.meta.model.Cache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

public class VariableSignatureGenerator extends TreeScanner<Void, Void> {

    private Map<Variable, Cache> otherSigs;
    /**
     * Holds the largest timestamp seen during the scan; it stays 0 when nothing referenced carries
     * a time.
     */
    private long validSince = 0;

    private VariableSignatureGenerator(Map<Variable, Cache> otherSigs) {
        this.otherSigs = otherSigs;
    }

    public static Cache generate(
            SyntaxTreeNode dataOp,
            SyntaxTreeNodeList<KeyValueProperty> properties,
            Map<Variable, Cache> otherSigs) throws NoSuchAlgorithmException {
        VariableSignatureGenerator variableSignatureGenerator = new VariableSignatureGenerator(otherSigs);
        variableSignatureGenerator.scan(dataOp, null);
        Cache cache = new Cache();
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // The scan above must run first, so that dataOp's text contains the signature names of the
        // variables it references.
        String input = dataOp.toString() + (properties != null ? properties.toString() : "");
        cache.setName(Hex.encodeHexString(digest.digest(input.getBytes())));
        cache.setCreatedTime(variableSignatureGenerator.validSince);
        return cache;
    }

    @Override
    public Void visit(TableVariableRef t, Void aVoid) {
        Cache sig = otherSigs.get(t.getVariable());
        if (sig != null) {
            t.setVariable(new Variable(t.pt, sig.getName(), t.getVariable().isConstant));
            // Keeps the maximum, so a running value of 100 followed by a signature created at 250
            // gives 250.
            validSince = validSince < sig.getCreatedTime() ? sig.getCreatedTime() : validSince;
        } else {
            // TODO: Shall we mark an error?
            assert false;
        }
        return null;
    }

    @Override
    public Void visit(TableNameRef t, Void aVoid) {
        TableTypeInfo tableTypeInfo = TreeExt.tableTypeInfo(t);
        assert tableTypeInfo != null;
        // Tables with no metadata or no last-modified time leave validSince unchanged.
        if (tableTypeInfo.table != null && tableTypeInfo.table.getLastModifiedTime() != null) {
            long lastModified = tableTypeInfo.table.getLastModifiedTime().getTime();
            validSince = validSince < lastModified ? lastModified : validSince;
        }
        return super.visit(t, aVoid);
    }
}
