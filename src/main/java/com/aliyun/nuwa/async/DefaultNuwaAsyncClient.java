/*
 * Turns each blocking NuwaClient call below into an asynchronous one by wrapping it in a Callable,
 * submitting it to a private pool of ten threads and handing back the pool's Future. Each
 * operation has two overloads. The plain one just forwards to the wrapped client. The listener one
 * also calls CompletionListener on the worker thread: onException before rethrowing, or onSuccess
 * before returning, so the Future and the listener see the same outcome. The wrapped client is
 * shared by all pool threads, up to ten calls at once. shutdown must come last: it drains the
 * pool, then shuts the wrapped client down.
 */
package com.aliyun.nuwa.async;

import com.aliyun.nuwa.AccessCredential;
import com.aliyun.nuwa.FileInfo;
import com.aliyun.nuwa.FileType;
import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaClientConfiguration;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.WatchEntry;
import com.aliyun.nuwa.service.DefaultNuwaClient;

import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Tasks beyond the ten busy threads wait in the pool's queue, which Executors.newFixedThreadPool
 * leaves unbounded, so submitting never blocks the caller. Once all threads are busy, a slow call
 * delays every task queued behind it.
 */
public class DefaultNuwaAsyncClient implements NuwaAsyncClient {
    /**
     * Used by all ten pool threads, so it is called concurrently and must tolerate that; shutdown
     * closes it whichever constructor supplied it.
     */
    private final NuwaClient nuwaClient;
    /**
     * Created per instance and never exposed. Its threads come from the default factory and are
     * non-daemon, so an instance that is never shut down keeps them alive.
     */
    private final ExecutorService executorService;

    /**
     * Builds its own DefaultNuwaClient from the configuration and credential; the client stays
     * private, so only this instance's shutdown can close it.
     */
    public DefaultNuwaAsyncClient(NuwaClientConfiguration config, AccessCredential access) {
        this.nuwaClient = new DefaultNuwaClient(config, access);
        this.executorService = Executors.newFixedThreadPool(10);
    }

    /**
     * Wraps a client built elsewhere, yet shutdown will still call its shutdown. The caller should
     * not keep using it afterwards or close it while tasks are pending.
     */
    public DefaultNuwaAsyncClient(NuwaClient nuwaClient) {
        this.nuwaClient = nuwaClient;
        executorService = Executors.newFixedThreadPool(10);
    }

    @Override
    public void shutdown() throws InterruptedException {
        // Later submit calls now throw RejectedExecutionException, while tasks already queued or
        // running still finish.
        executorService.shutdown();
        // wait until all submitted tasks have finished, then close the wrapped client
        while (!executorService.awaitTermination(1000, TimeUnit.MILLISECONDS))
            ;
        // Reached only after the pool has terminated, so no task can still be using the client. If
        // the wait is interrupted, InterruptedException escapes and the client is left open.
        nuwaClient.shutdown();
    }

    @Override
    public Future<Void> createFile(String domain, String path, InputStream content, FileType fileType) {
        // The stream is captured, not read here: it reaches the wrapped client only when a pool
        // thread runs the task, so the caller must keep it open and untouched until the future
        // completes. Failures surface as ExecutionException from Future.get.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.createFile(domain, path, content, fileType);
                // A Callable<Void> has no value to give, so get on the returned future yields null
                // on success.
                return null;
            }
        });
    }

    @Override
    public Future<Void> createFile(String domain, String path, InputStream content, FileType fileType,
            final CompletionListener<Void> listener) {
        // Same call as above, plus callbacks that run on the pool thread before the future
        // completes, so a caller blocked in get wakes only after the listener has returned.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Only Exception subclasses are caught; an Error thrown by the wrapped client
                // fails the future without reaching onException.
                try {
                    nuwaClient.createFile(domain, path, content, fileType);
                } catch (Exception e) {
                    // Notifies first, then rethrows so the future fails with the same exception.
                    // If onException itself throws, that exception replaces the original one in
                    // the future.
                    listener.onException(e);
                    throw e;
                }
                // Outside the try, so an exception from onSuccess is not passed to onException,
                // yet it still fails the future. A null listener fails the task with
                // NullPointerException on either path.
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<Void> createFile(final String domain, final String path, final byte[] content,
            final FileType fileType) {
        // The array is captured by reference and not copied here, so the wrapped client receives
        // any changes made to it before a pool thread runs the task.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.createFile(domain, path, content, fileType);
                return null;
            }

        });
    }

    @Override
    public Future<Void> createFile(final String domain, final String path, final byte[] content,
            final FileType fileType, final CompletionListener<Void> listener) {
        // Mirrors the stream overload with a listener; success passes null to onSuccess because
        // there is no result value.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.createFile(domain, path, content, fileType);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<FileInfo> createEphemeralFile(final String domain, final String path, final InputStream content) {
        // The FileInfo returned by the wrapped client becomes the future's value unchanged.
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.createEphemeralFile(domain, path, content);
            }
        });
    }

    @Override
    public Future<FileInfo> createEphemeralFile(final String domain, final String path, final InputStream content,
            final CompletionListener<FileInfo> listener) {
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                // Declared before the try so the value assigned inside it can still be handed to
                // onSuccess and returned once the try has ended.
                FileInfo result;
                try {
                    result = nuwaClient.createEphemeralFile(domain, path, content);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                // The same FileInfo reference goes to the listener and to the future, with no copy
                // in between.
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<FileInfo> createEphemeralFile(final String domain, final String path, final byte[] content) {
        // As in the other array overloads, the array goes to the wrapped client when the task
        // runs, not at submit time.
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.createEphemeralFile(domain, path, content);
            }
        });
    }

    @Override
    public Future<FileInfo> createEphemeralFile(final String domain, final String path, final byte[] content,
            final CompletionListener<FileInfo> listener) {
        // A failure here reaches the listener once and the future once, as the same exception
        // object.
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                FileInfo result;
                try {
                    result = nuwaClient.createEphemeralFile(domain, path, content);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<NuwaFile> readFile(final String domain, final String path) {
        // Returns the NuwaFile from the wrapped client as the future's value; a failed read
        // surfaces only when get is called, never from this method itself.
        return executorService.submit(new Callable<NuwaFile>() {
            @Override
            public NuwaFile call() throws Exception {
                return nuwaClient.readFile(domain, path);
            }
        });
    }

    @Override
    public Future<NuwaFile> readFile(final String domain, final String path, final CompletionListener<NuwaFile> listener) {
        // A read failure is reported twice: first to onException on the pool thread, then as the
        // cause of ExecutionException from get.
        return executorService.submit(new Callable<NuwaFile>() {
            @Override
            public NuwaFile call() throws Exception {
                NuwaFile result;
                try {
                    result = nuwaClient.readFile(domain, path);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<NuwaFile> penetrativeReadFile(final String domain, final String path) {
        // Same shape as readFile but forwards to penetrativeReadFile; any difference between the
        // two reads lies in the wrapped client.
        return executorService.submit(new Callable<NuwaFile>() {
            @Override
            public NuwaFile call() throws Exception {
                return nuwaClient.penetrativeReadFile(domain, path);
            }
        });
    }

    @Override
    public Future<NuwaFile> penetrativeReadFile(final String domain, final String path,
            final CompletionListener<NuwaFile> listener) {
        // Callback order matches readFile: the listener runs first, then the future completes.
        return executorService.submit(new Callable<NuwaFile>() {
            @Override
            public NuwaFile call() throws Exception {
                NuwaFile result;
                try {
                    result = nuwaClient.penetrativeReadFile(domain, path);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<List<String>> listDirectory(final String domain, final String path) {
        // The list returned by the wrapped client is passed through without copying.
        return executorService.submit(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return nuwaClient.listDirectory(domain, path);
            }
        });
    }

    @Override
    public Future<List<String>> listDirectory(final String domain, final String path,
            final CompletionListener<List<String>> listener) {
        // The listener gets the same list instance that get later returns.
        return executorService.submit(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                List<String> result;
                try {
                    result = nuwaClient.listDirectory(domain, path);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<Void> createDirectory(final String domain, final String path) {
        // Two tasks submitted back to back may run on different threads in either order. A caller
        // that needs this directory before a createFile under it must wait on this future first.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.createDirectory(domain, path);
                return null;
            }
        });
    }

    @Override
    public Future<Void> createDirectory(final String domain, final String path, final CompletionListener<Void> listener) {
        // onSuccess(null) only signals completion; Void listeners never receive a value.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.createDirectory(domain, path);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<Void> deleteDirectory(final String domain, final String path) {
        // Pending tasks are not ordered against this one, so wait on this future before creating
        // anything at the same path again.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.deleteDirectory(domain, path);
                return null;
            }
        });
    }

    @Override
    public Future<Void> deleteDirectory(final String domain, final String path, final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.deleteDirectory(domain, path);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<Void> updateFile(final String domain, final String path, final InputStream content,
            final FileType fileType) {
        // As in createFile, the stream is consumed on the pool thread. Two updates to the same
        // path submitted together have no guaranteed order.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.updateFile(domain, path, content, fileType);
                return null;
            }
        });
    }

    @Override
    public Future<Void> updateFile(final String domain, final String path, final InputStream content,
            final FileType fileType, final CompletionListener<Void> listener) {
        // Listener variant; success and failure follow the same notify-then-complete order as
        // every other listener overload.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.updateFile(domain, path, content, fileType);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<Void> updateFile(final String domain, final String path, final byte[] content,
            final FileType fileType) {
        // The array reference is forwarded as is. Reusing a buffer for a second update before the
        // first future completes can change what the first one passes to the wrapped client.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.updateFile(domain, path, content, fileType);
                return null;
            }
        });
    }

    @Override
    public Future<Void> updateFile(final String domain, final String path, final byte[] content,
            final FileType fileType, final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.updateFile(domain, path, content, fileType);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<FileInfo> updateEphemeralFile(final String domain, final String path, final InputStream content) {
        // Returns the FileInfo produced by the wrapped client's ephemeral update.
        return executorService.submit(new Callable<FileInfo>() {

            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.updateEphemeralFile(domain, path, content);
            }
        });
    }

    @Override
    public Future<FileInfo> updateEphemeralFile(final String domain, final String path, final InputStream content,
            final CompletionListener<FileInfo> listener) {
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                FileInfo result;
                try {
                    result = nuwaClient.updateEphemeralFile(domain, path, content);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<FileInfo> updateEphemeralFile(final String domain, final String path, final byte[] content) {
        return executorService.submit(new Callable<FileInfo>() {

            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.updateEphemeralFile(domain, path, content);
            }
        });
    }

    @Override
    public Future<FileInfo> updateEphemeralFile(final String domain, final String path, final byte[] content,
            final CompletionListener<FileInfo> listener) {
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                FileInfo result;
                try {
                    result = nuwaClient.updateEphemeralFile(domain, path, content);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<Void> replaceFile(final String domain, final String path, final InputStream content,
            final FileType fileType) {
        // Submission never waits for the replace to happen; the returned future completes only
        // once the wrapped replaceFile returns.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.replaceFile(domain, path, content, fileType);
                return null;
            }
        });
    }

    @Override
    public Future<Void> replaceFile(final String domain, final String path, final InputStream content,
            final FileType fileType, final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.replaceFile(domain, path, content, fileType);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<Void> replaceFile(final String domain, final String path, final byte[] content, final FileType fileType) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.replaceFile(domain, path, content, fileType);
                return null;
            }
        });
    }

    @Override
    public Future<Void> replaceFile(final String domain, final String path, final byte[] content,
            final FileType fileType, final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.replaceFile(domain, path, content, fileType);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final InputStream content) {
        // As with the other ephemeral methods, the FileInfo passes straight through to the future.
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.replaceEphemeralFile(domain, path, content);
            }
        });
    }

    @Override
    public Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final InputStream content,
            final CompletionListener<FileInfo> listener) {
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                FileInfo result;
                try {
                    result = nuwaClient.replaceEphemeralFile(domain, path, content);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final byte[] content) {
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.replaceEphemeralFile(domain, path, content);
            }
        });
    }

    @Override
    public Future<FileInfo> replaceEphemeralFile(final String domain, final String path, final byte[] content,
            final CompletionListener<FileInfo> listener) {
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                FileInfo result;
                try {
                    result = nuwaClient.replaceEphemeralFile(domain, path, content);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<Void> deleteFile(final String domain, final String path, final FileType filetype) {
        // Once all ten threads are busy, this delete waits in the queue: it has not happened yet
        // even though this method has already returned.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.deleteFile(domain, path, filetype);
                return null;
            }
        });
    }

    @Override
    public Future<Void> deleteFile(final String domain, final String path, final FileType filetype,
            final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.deleteFile(domain, path, filetype);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<FileInfo> deleteEphemeralFile(final String domain, final String path) {
        // Unlike deleteFile, the future carries the FileInfo the wrapped client gives back.
        return executorService.submit(new Callable<FileInfo>() {
            @Override
            public FileInfo call() throws Exception {
                return nuwaClient.deleteEphemeralFile(domain, path);
            }
        });
    }

    @Override
    public Future<FileInfo> deleteEphemeralFile(final String domain, final String path,
            final CompletionListener<FileInfo> listener) {
        return executorService.submit(new Callable<FileInfo>() {

            @Override
            public FileInfo call() throws Exception {
                FileInfo result;
                try {
                    result = nuwaClient.deleteEphemeralFile(domain, path);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<Void> createDomain(final String domain) {
        // Domain tasks are not ordered against file tasks for that domain. Callers must wait on
        // this future before submitting work under the new domain.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.createDomain(domain);
                return null;
            }
        });
    }

    @Override
    public Future<Void> createDomain(final String domain, final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.createDomain(domain);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<Void> deleteDomain(final String domain) {
        // Does not wait for queued tasks on the same domain, which may run before or after it.
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                nuwaClient.deleteDomain(domain);
                return null;
            }
        });
    }

    @Override
    public Future<Void> deleteDomain(final String domain, final CompletionListener<Void> listener) {
        return executorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    nuwaClient.deleteDomain(domain);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(null);
                return null;
            }
        });
    }

    @Override
    public Future<List<WatchEntry>> watch(final List<WatchEntry> watchParams) {
        // The list is captured by reference and handed to the wrapped client only when the task
        // runs, so it must not be changed until the future completes.
        return executorService.submit(new Callable<List<WatchEntry>>() {
            @Override
            public List<WatchEntry> call() throws Exception {
                return nuwaClient.watch(watchParams);
            }
        });
    }

    @Override
    public Future<List<WatchEntry>> watch(final List<WatchEntry> watchParams,
            final CompletionListener<List<WatchEntry>> listener) {
        // The returned list of entries goes both to onSuccess and to get callers.
        return executorService.submit(new Callable<List<WatchEntry>>() {
            @Override
            public List<WatchEntry> call() throws Exception {
                List<WatchEntry> result;
                try {
                    result = nuwaClient.watch(watchParams);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }

    @Override
    public Future<List<WatchEntry>> unwatch(final List<WatchEntry> paths) {
        // Mirrors watch, forwarding the captured list to unwatch on a pool thread.
        return executorService.submit(new Callable<List<WatchEntry>>() {
            @Override
            public List<WatchEntry> call() throws Exception {
                return nuwaClient.unwatch(paths);
            }
        });
    }

    @Override
    public Future<List<WatchEntry>> unwatch(final List<WatchEntry> paths,
            final CompletionListener<List<WatchEntry>> listener) {
        // As in every listener overload, an exception from the wrapped unwatch reaches onException
        // once and is then rethrown into the future.
        return executorService.submit(new Callable<List<WatchEntry>>() {
            @Override
            public List<WatchEntry> call() throws Exception {
                List<WatchEntry> result;
                try {
                    result = nuwaClient.unwatch(paths);
                } catch (Exception e) {
                    listener.onException(e);
                    throw e;
                }
                listener.onSuccess(result);
                return result;
            }
        });
    }
}
