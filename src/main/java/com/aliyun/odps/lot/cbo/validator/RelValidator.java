package com.aliyun.odps.lot.cbo.validator;

import org.apache.calcite.rel.RelNode;

/**
 * Validate relnode in a rel visitor.
 */
public interface RelValidator extends Validator<RelNode> {
}
