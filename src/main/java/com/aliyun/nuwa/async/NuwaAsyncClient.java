/*
 * Declares the asynchronous client. Every method except shutdown returns a Future at once, and a
 * second overload also takes a CompletionListener that is told of the same outcome. Content comes
 * as an InputStream or a byte array. Create, update, replace and delete of ordinary files,
 * directories and domains give Void, while the ephemeral variants give FileInfo. In
 * DefaultNuwaAsyncClient, shutdown waits for pending tasks before closing the wrapped client.
 */
package com.aliyun.nuwa.async;

import com.aliyun.nuwa.FileInfo;
import com.aliyun.nuwa.FileType;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.WatchEntry;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Implementations decide the threading; DefaultNuwaAsyncClient runs every call on a ten-thread
 * pool, so tasks submitted together are not ordered.
 */
public interface NuwaAsyncClient {
    /**
     * Shutdown the client and release system resources
     * 
     * @throws InterruptedException
     */
    void shutdown() throws InterruptedException;

    /**
     * Creates a file under the association
     */
    Future<Void> createFile(String domain, String path, InputStream content, FileType fileType);

    /**
     * In DefaultNuwaAsyncClient the listener is called on the worker thread before the returned
     * future completes, and must not be null.
     */
    Future<Void> createFile(String domain, String path, InputStream content, FileType fileType, CompletionListener<Void> listener);


    /**
     * Creates a file under the association.
     */
    Future<Void> createFile(final String domain, final String path, final byte[] content, final FileType fileType);

    /**
     * DefaultNuwaAsyncClient does not copy the array, so keep it unchanged until the future
     * completes.
     */
    Future<Void> createFile(final String domain, final String path, final byte[] content, final FileType fileType,
            CompletionListener<Void> listener);


    /**
     * Creates a file in ephemeral mode under the association.
     *
     * @return future of the file information
     * @see FileInfo
     * 
     */
    Future<FileInfo> createEphemeralFile(final String domain, final String path, final InputStream content);

    /**
     * onSuccess gets the same FileInfo that the future yields.
     */
    Future<FileInfo> createEphemeralFile(final String domain, final String path, final InputStream content,
            CompletionListener<FileInfo> listener);


    /**
     * Creates a file in ephemeral mode under the association.
     *
     * @see FileInfo
     */
    Future<FileInfo> createEphemeralFile(final String domain, final String path, final byte[] content);

    Future<FileInfo> createEphemeralFile(final String domain, final String path, final byte[] content,
            CompletionListener<FileInfo> listener);


    /**
     * Yields the file as a NuwaFile; a read failure appears as ExecutionException from get.
     */
    Future<NuwaFile> readFile(final String domain, final String path);

    Future<NuwaFile> readFile(final String domain, final String path, CompletionListener<NuwaFile> listener);
    
    
    /**
     * Same signature as readFile; DefaultNuwaAsyncClient forwards it to the wrapped client's
     * penetrativeReadFile.
     */
    Future<NuwaFile> penetrativeReadFile(final String domain, final String path);

    Future<NuwaFile> penetrativeReadFile(final String domain, final String path, CompletionListener<NuwaFile> listener);


    /**
     * List all files and dirs under a directory
     * 
     * @return a string list which contains all files and directories name under the specified path
     */
    Future<List<String>> listDirectory(final String domain, final String path);

    /**
     * The listener receives the same list that get returns.
     */
    Future<List<String>> listDirectory(final String domain, final String path, CompletionListener<List<String>> listener);

    /**
     * Wait on the returned future before submitting work that depends on the new directory, since
     * pending tasks are not ordered.
     */
    Future<Void> createDirectory(final String domain, final String path);

    Future<Void> createDirectory(final String domain, final String path, CompletionListener<Void> listener);

    Future<Void> deleteDirectory(final String domain, final String path);

    Future<Void> deleteDirectory(final String domain, final String path, CompletionListener<Void> listener);

    Future<Void> updateFile(final String domain, final String path, final InputStream content, final FileType fileType);

    Future<Void> updateFile(final String domain, final String path, final InputStream content, final FileType fileType,
            CompletionListener<Void> listener);

    Future<Void> updateFile(final String domain, final String path, final byte[] content, final FileType fileType);

    Future<Void> updateFile(final String domain, final String path, final byte[] content, final FileType fileType,
            CompletionListener<Void> listener);

    Future<FileInfo> updateEphemeralFile(final String domain, final String path, final InputStream content);

    Future<FileInfo> updateEphemeralFile(final String domain, final String path, final InputStream content,
            CompletionListener<FileInfo> listener);

    Future<FileInfo> updateEphemeralFile(final String domain, final String path, final byte[] content);

    Future<FileInfo> updateEphemeralFile(final String domain, final String path, final byte[] content,
            CompletionListener<FileInfo> listener);


    Future<Void> replaceFile(final String domain, final String path, final InputStream content, final FileType fileType);

    Future<Void> replaceFile(final String domain, final String path, final InputStream content, final FileType fileType,
            CompletionListener<Void> listener);

    Future<Void> replaceFile(final String domain, final String path, final byte[] content, final FileType fileType);

    Future<Void> replaceFile(final String domain, final String path, final byte[] content, final FileType fileType,
            CompletionListener<Void> listener);

    Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final InputStream content);

    Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final InputStream content,
            CompletionListener<FileInfo> listener);

    Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final byte[] content);

    Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final byte[] content,
            CompletionListener<FileInfo> listener);

    /**
     * Void future: get returns null on success.
     */
    Future<Void> deleteFile(final String domain, final String path, final FileType filetype);

    Future<Void> deleteFile(final String domain, final String path, final FileType filetype, CompletionListener<Void> listener);

    /**
     * Unlike deleteFile, the future returns a FileInfo from the wrapped client.
     */
    Future<FileInfo> deleteEphemeralFile(final String domain, final String path);

    Future<FileInfo> deleteEphemeralFile(final String domain, final String path, CompletionListener<FileInfo> listener);

    Future<Void> createDomain(final String domain);

    Future<Void> createDomain(final String domain, CompletionListener<Void> listener);

    Future<Void> deleteDomain(final String domain);

    Future<Void> deleteDomain(final String domain, CompletionListener<Void> listener);

    /**
     * The passed list is used when the task runs, so it must stay unchanged until then; the future
     * yields a list of WatchEntry from the wrapped client.
     */
    Future<List<WatchEntry>> watch(final List<WatchEntry> watchParams);

    Future<List<WatchEntry>> watch(final List<WatchEntry> watchParams, CompletionListener<List<WatchEntry>> listener);

    Future<List<WatchEntry>> unwatch(final List<WatchEntry> paths);

    /**
     * Listener overload of unwatch, reporting the same list or exception as the future.
     */
    Future<List<WatchEntry>> unwatch(final List<WatchEntry> paths, CompletionListener<List<WatchEntry>> listener);
}
