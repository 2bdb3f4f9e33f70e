/*
 * Enumerates the kinds of model function, from association rules to mixed.
 */
package com.aliyun.odps.ml;

public enum ModelFunction {
  AssociationRules, Sequence, Regression, Classification, Clustering, TimeSeries, Mixed
}
