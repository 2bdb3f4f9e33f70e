package com.aliyun.odps.udf.impl;

/**
 * System properties through which user code reads the temporary object-store credentials that
 * StsTokenManager keeps fresh.
 */
class Constants {
  /**
   * The property names are the only link to the code that reads the credentials, so renaming a key
   * breaks every reader.
   */
  static final String OSS_CREDENTIALS_PROVIDER_KEY_ID = "odps.oss.sts.access.id";
  static final String OSS_CREDENTIALS_PROVIDER_KEY_SECRET = "odps.oss.sts.access.key";
  static final String OSS_CREDENTIALS_PROVIDER_TOKEN = "odps.oss.sts.token";
  static final String OSS_CREDENTIALS_PROVIDER_TOKEN_EXPIRE_TIME = "odps.oss.sts.expiration";
}
