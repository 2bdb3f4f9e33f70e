/*
 * Pre-upload hook that RSA-encrypts only the listed columns and passes every other value through
 * as a string. The public key is parsed once in the constructor. handler then encrypts the
 * matching values and Base64-encodes the result so it stays text in comma-split records.
 */
package com.alibaba.dt.wuliang.core.transport.hook.impl;

import com.alibaba.dt.wuliang.common.entity.transport.hook.PreUploadHook;
import com.alibaba.dt.wuliang.core.util.RsaUtil;

import java.security.PublicKey;
import java.util.Base64;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA加密的上传前处理
 * */
public class RsaEncryptHook implements PreUploadHook {

  private static final Logger LOG = LoggerFactory.getLogger(RsaEncryptHook.class);

  private List<String> encryptColumns;

  private PublicKey publicKey;

  protected static final String DEFAULT_DELIMITER = ",";

  /**
   * 初始化publicKey
   * */
  public RsaEncryptHook(List<String> encryptColumns, String pubKeyStr) {
    this.encryptColumns = encryptColumns;
    // If parsing yields null, handler skips encryption for every column, including the listed
    // ones.
    publicKey = RsaUtil.getPublicKey(pubKeyStr);
  }

  @Override
  public String getSplitter() {
    return DEFAULT_DELIMITER;
  }

  @Override
  public String handler(String keyName, Object value) {
    if(value == null) {
      return null;
    }
    // Encryption needs a non-null column list, a parsed key and an exact, case-sensitive name
    // match. A null list sends every value through unencrypted.
    if (encryptColumns != null && publicKey != null && encryptColumns.contains(keyName)) {
      //对需要加密的列进行加密
      byte[] encryptResult = RsaUtil.encrypt(publicKey, String.valueOf(value).getBytes());
      // Base64 turns the raw cipher bytes into text that can be joined with the comma splitter.
      String encodeResult =  Base64.getEncoder().encodeToString(encryptResult);
      return encodeResult;
    } else {
      //无需加密的列直接返回
      return String.valueOf(value);
    }
  }

  @Override
  public List<String> tableSchema() {
    return null;
  }
}
