/*
 * Around closure whose run calls IGNORE_aroundBody0 with the OdpsType in state slot zero and the
 * join point in slot one.
 */
package com.aliyun.odps.udf;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/* ajc internal class */
public class OdpsType$AjcClosure1 extends AroundClosure {
    @Override
    public Object run(Object[] args) {
 OdpsType.IGNORE_aroundBody0((OdpsType)state[0], (JoinPoint) state[1]);
        return null;
    }
    public OdpsType$AjcClosure1(Object[] args) {
        super(args);
    }
}
