/*
 * MobilePsiSpec reuses every DhPsiSpec field and method unchanged, adding none.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

public class MobilePsiSpec extends DhPsiSpec {
}
