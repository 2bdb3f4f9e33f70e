/*
 * Id2PartnerEncIdSpec is a DhPsiSpec with nothing added, filled through setters.
 */
package com.alibaba.dt.wuliang.core.spec.psi;

import lombok.Data;

import java.io.Serializable;

@Data
public class Id2PartnerEncIdSpec extends DhPsiSpec implements Serializable {
}
