/*
 * Declares client operations on files and directories grouped under a named domain: create, read,
 * update, replace and delete, plus watches, locks, domain management and shutdown. Methods for
 * ephemeral files return a FileInfo holding a version and a session id; the normal-file methods
 * return nothing. Conditional updates also take the FileVersion they expect. Reads return a
 * NuwaFile with an existence flag, a version and the bytes.
 */
package com.aliyun.nuwa;

import java.io.InputStream;
import java.util.List;

public interface NuwaClient {

    /**
     * Every operation that takes file content has one InputStream overload and one byte[] overload
     * with otherwise the same parameters.
     */
    void createFile(final String domain,
                    final String filePath,
                    final InputStream fileData,
                    final FileType fileType);

    void createFile(final String domain,
                    final String filePath,
                    final byte[] fileData,
                    final FileType fileType);

    /**
     * Takes no FileType, and its returned FileInfo carries a session id that
     * getSessionExpiredMonotonicTime can accept.
     */
    FileInfo createEphemeralFile(final String domain,
                                 final String filePath,
                                 final InputStream fileData);

    FileInfo createEphemeralFile(final String domain, final String filePath, final byte[] fileData);

    NuwaFile readFile(final String domain, final String filePath);

    /**
     * 直接从服务器上读取
     * @param domain
     * @param filePath
     * @return
     */
    NuwaFile penetrativeReadFile(final String domain, final String filePath);

    /**
     * Returns entry names under dirPath as strings.
     */
    List<String> listDirectory(final String domain, final String dirPath);

    void createDirectory(final String domain, final String dirPath);

    void deleteDirectory(final String domain, final String dirPath);

    void updateFile(final String domain,
                    final String filePath,
                    final InputStream fileData,
                    final FileType fileType);

    void updateFile(final String domain,
                    final String filePath,
                    final byte[] fileData,
                    final FileType fileType);

    FileInfo updateEphemeralFile(final String domain, final String filePath, final InputStream fileData);

    FileInfo updateEphemeralFile(final String domain, final String filePath, final byte[] fileData);

    /**
     * Same inputs as updateFile, plus the FileVersion the caller expects the file to have.
     */
    void conditionalUpdateFile(final String domain,
                               final String filePath,
                               final InputStream fileData,
                               final FileType fileType,
                               final FileVersion expectedVersion);

    void conditionalUpdateFile(final String domain,
                               final String filePath,
                               final byte[] fileData,
                               final FileType fileType,
                               final FileVersion expectedVersion);

    /**
     * The ephemeral form drops FileType and returns a FileInfo.
     */
    FileInfo conditionalUpdateEphemeralFile(final String domain,
                                            final String filePath,
                                            final InputStream fileData,
                                            final FileVersion expectedVersion);

    FileInfo conditionalUpdateEphemeralFile(final String domain,
                                            final String filePath,
                                            final byte[] fileData,
                                            final FileVersion expectedVersion);

    void replaceFile(final String domain,
                     final String filePath,
                     final InputStream fileData,
                     final FileType fileType);

    void replaceFile(final String domain,
                     final String filePath,
                     final byte[] fileData,
                     final FileType fileType);

    FileInfo replaceEphemeralFile(final String domain, final String filePath, final InputStream fileData);


    FileInfo replaceEphemeralFile(final String domain, final String filePath, final byte[] fileData);

    /**
     * Deleting a normal file needs a FileType, while deleteEphemeralFile needs none and returns a
     * FileInfo.
     */
    void deleteFile(final String domain, final String filePath, final FileType fileType);

    FileInfo deleteEphemeralFile(final String domain, final String filePath);

    void createDomain(final String domain);

    void deleteDomain(final String domain);

    /**
     * watch, fullWatch and unwatch each take and return a list of WatchEntry, which carries a
     * domain, path, callback, last version and existence flag.
     */
    List<WatchEntry> watch(List<WatchEntry> watchEntryList);

    List<WatchEntry> fullWatch(List<WatchEntry> watchEntryList);

    List<WatchEntry> unwatch(List<WatchEntry> watchEntryList);

    /**
     * 获取锁
     *
     * @param domain
     * @param path
     * @param callback
     */
    void lock(final String domain, final String path, final LockLostListener callback);

    /**
     * 释放锁
     *
     * @param domain
     * @param path
     */
    void unlock(final String domain, final String path);

    void shutdown();

    /**
     * Returns a MonotonicTime that can be compared with MonotonicTime.getCurrentMonotonicTime
     * readings.
     */
    MonotonicTime getSessionExpiredMonotonicTime(final String domain,
                                                 final NuwaSessionId sessionId);
}
