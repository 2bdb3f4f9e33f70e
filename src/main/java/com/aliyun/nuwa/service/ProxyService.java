/*
 * Declares the operations a client performs through the proxy: file writes and reads, domain and
 * directory management, watches and change polling, and session registration and renewal. Every
 * operation except setClientId and shutdown comes in two forms, one of which also takes a
 * RetryPolicy. The interface itself fixes nothing about how the shorter form retries. All
 * operations except setClientId and shutdown declare NuwaException.
 */
package com.aliyun.nuwa.service;

import com.aliyun.nuwa.FileVersion;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.NuwaSessionId;
import com.aliyun.nuwa.exception.NuwaException;
import com.aliyun.nuwa.retrypolicy.RetryPolicy;

import java.io.InputStream;
import java.util.List;

public interface ProxyService {
  /**
   * DefaultProxyServiceFactory calls this right after construction, before the service is handed
   * out.
   */
  public void setClientId(String clientId);
  // File operations
  public void createFile(String path, InputStream data, NuwaSessionId sessionId) throws NuwaException;

  /**
   * File writes take the NuwaSessionId under which the change is made, and receive the content as
   * an InputStream.
   */
  public void createFile(String path, InputStream data, NuwaSessionId sessionId, RetryPolicy retryPolicy)
      throws NuwaException;

  public void updateFile(String path, InputStream data, NuwaSessionId sessionId) throws NuwaException;

  public void updateFile(String path, InputStream data, NuwaSessionId sessionId, RetryPolicy retryPolicy)
      throws NuwaException;

  public void updateFile(String path, InputStream data, NuwaSessionId sessionId, FileVersion version)
      throws NuwaException;

  public void updateFile(String path, InputStream data, NuwaSessionId sessionId, FileVersion version,
      RetryPolicy retryPolicy) throws NuwaException;

  public void replaceFile(String path, InputStream data, NuwaSessionId sessionId) throws NuwaException;

  public void replaceFile(String path, InputStream data, NuwaSessionId sessionId, RetryPolicy retryPolicy)
      throws NuwaException;

  public void deleteFile(String path, NuwaSessionId sessionId) throws NuwaException;

  public void deleteFile(String path, NuwaSessionId sessionId, RetryPolicy retryPolicy) throws NuwaException;

  public NuwaFile readFile(String path) throws NuwaException;

  public NuwaFile readFile(String path, RetryPolicy retryPolicy) throws NuwaException;

  /**
   * penetrativeReadFile has the same signature shape as readFile, returning a NuwaFile for a path.
   */
  public NuwaFile penetrativeReadFile(String path) throws NuwaException;

  public NuwaFile penetrativeReadFile(String path, RetryPolicy retryPolicy) throws NuwaException;

  // Domain operations
  public void createDomain(String domain) throws NuwaException;

  public void createDomain(String domain, RetryPolicy retryPolicy) throws NuwaException;

  public void deleteDomain(String domain) throws NuwaException;

  public void deleteDomain(String domain, RetryPolicy retryPolicy) throws NuwaException;

  // Directory operations
  public void createDirectory(String dirName) throws NuwaException;

  public void createDirectory(String dirName, RetryPolicy retryPolicy) throws NuwaException;

  public void deleteDirectory(String dirName) throws NuwaException;

  public void deleteDirectory(String dirName, RetryPolicy retryPolicy) throws NuwaException;

  public List<String> listDirectory(String path) throws NuwaException;

  public List<String> listDirectory(String path, RetryPolicy retryPolicy) throws NuwaException;

  // Watch operations
  public List<ProxyWatchNode> watch(List<String> watchNodeList) throws NuwaException;

  /**
   * watch and pullChange both return ProxyWatchNode entries, each carrying domain, path, an
   * existence flag and a file version.
   */
  public List<ProxyWatchNode> watch(List<String> watchNodeList, RetryPolicy retryPolicy) throws NuwaException;

  // Register
  public ProxyRegisterResponse registerSession(String domain) throws NuwaException;

  /**
   * The returned ProxyRegisterResponse carries a NuwaSessionId, the type that touchSession takes,
   * along with a heartbeat timeout.
   */
  public ProxyRegisterResponse registerSession(String domain, RetryPolicy retryPolicy) throws NuwaException;

  public List<ProxyWatchNode> pullChange() throws NuwaException;

  public List<ProxyWatchNode> pullChange(RetryPolicy retryPolicy) throws NuwaException;
  
  // touch
  public void touchSession(String domain,NuwaSessionId proxyNuwaId,int version) throws NuwaException;
  
  public void touchSession(String domain,NuwaSessionId proxyNuwaId,int version,RetryPolicy retryPolicy) throws NuwaException;
  
  /**
   * Like setClientId, this has no RetryPolicy form and declares no checked exception.
   */
  public void shutdown();
}
