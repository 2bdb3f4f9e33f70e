/*
 * Deprecated checked exception built from a message or a cause. When the class loads, its static
 * block creates a static join point for its own static initialization. It then hands
 * OdpsDeprecatedLogger's around method a closure wrapping that join point, so every load of the
 * class passes through that logger. Any throwable raised there is rethrown unchecked through
 * rethrow$.
 */
package com.aliyun.odps.udf;

import com.aliyun.odps.OdpsDeprecatedLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * ODPS SDK运行过程中抛出的异常
 */
@Deprecated
public class OdpsException extends Exception {
  private static JoinPoint.StaticPart ajc$tjp_0;

  // Woven static initialization: reports the deprecated class through the logger aspect.
  static {
    try {
      // Must run first so that ajc$tjp_0 is set before makeJP reads it.
      ajc$preClinit();
      JoinPoint point = Factory.makeJP(ajc$tjp_0, null, null);
      OdpsDeprecatedLogger logger = OdpsDeprecatedLogger.aspectOf();
      Object[] os = new Object[1];
      os[0] = point;
      logger.around(new OdpsException$AjcClosure1(os).linkClosureAndJoinPoint(65536));
    } catch (Throwable undeclared$) {
      throw rethrow$(undeclared$);
    }
  }

  /**
   * 构造函数
   * 
   * @param cause
   *          引发异常的原因
   */
  public OdpsException(String cause) {
    super(cause);
  }

  /**
   * 构造函数
   * 
   * @param cause
   *          引发异常的原因
   */
  public OdpsException(Throwable cause) {
    super(cause);
  }

  /**
   * Empty body that the closure runs once the logger proceeds.
   */
  static void clinit$_aroundBody0(JoinPoint point) {
  }

  private static void ajc$preClinit() {
    Factory factory = new Factory("OdpsException.java", OdpsException.class);
    ajc$tjp_0 = factory.makeSJP("staticinitialization",
        factory.makeInitializerSig("8", "com.aliyun.odps.udf.OdpsException"), 0);
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
