/*
 * Around closure whose run returns the result of IGNORE_aroundBody2 called with the join point
 * stored in state slot zero.
 */
package com.aliyun.odps.udf;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/* ajc internal class */
public class OdpsType$AjcClosure3 extends AroundClosure {
    @Override
    public Object run(Object[] args) {
 return OdpsType.IGNORE_aroundBody2((JoinPoint) state[0]);
    }
    public OdpsType$AjcClosure3(Object[] args) {
        super(args);
    }
}
