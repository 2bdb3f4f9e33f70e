/*
 * PsiPreCacheSpec is a DhPsiSpec subtype that adds no fields or methods.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import lombok.Data;

@Data
public class PsiPreCacheSpec extends DhPsiSpec {
}
