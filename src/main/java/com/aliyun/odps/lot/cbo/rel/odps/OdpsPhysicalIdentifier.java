/*
 * Declares the identity check and signature used to compare physical nodes.
 */
package com.aliyun.odps.lot.cbo.rel.odps;

import org.apache.calcite.rel.RelNode;

public interface OdpsPhysicalIdentifier {
    boolean isIdentical(RelNode rel);
    int getSignature(boolean denoise);
}
