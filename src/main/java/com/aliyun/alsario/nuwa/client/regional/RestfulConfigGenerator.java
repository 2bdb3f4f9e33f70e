/*
 * Drives one refresh of a local config file: a subclass downloads and formats the new text, and
 * the base class writes it under a file lock, replacing the file only when the subclass's validate
 * approves. refreshConfig first ensures the directory exists, then downloads before taking any
 * lock. It then locks a separate ".lock" file and serializes threads within this JVM with a
 * class-wide monitor. Under both, updateConfigFile reads, compares, writes a temporary copy and
 * renames it over the target.
 */
package com.aliyun.alsario.nuwa.client.regional;

import com.aliyun.alsario.nuwa.common.exception.BaseException;
import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;
import com.aliyun.alsario.nuwa.common.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestfulConfigGenerator {

    private static final Logger logger = LoggerFactory.getLogger(RestfulConfigGenerator.class);

    protected String localcluster;

    protected String nuwaConfigFilePath;

    /**
     * Kept apart from the config file itself so the config can be replaced by rename while the
     * lock is held.
     */
    private String nuwaConfigFileLockPath;

    protected boolean enabled;

    public RestfulConfigGenerator(
            String localcluster,
            String nuwaConfigFilePath,
            boolean enabled
    ) {
        this.localcluster = localcluster;
        this.nuwaConfigFilePath = nuwaConfigFilePath;
        this.nuwaConfigFileLockPath = nuwaConfigFilePath + ".lock";
        this.enabled = enabled;
    }

    /**
     * Errors from downloadAndSerialize propagate to the caller. Lock and file errors after the
     * download are logged and swallowed, so a failed write leaves the old file in place.
     */
    public void refreshConfig()
            throws ParameterInvalidException {

        if (!enabled) {
            logger.debug("get config from restful service, not enabled just ignore");
            return;
        }

        // Keeps everything up to and including the last slash, so "/etc/nuwa/a.json" gives
        // "/etc/nuwa/".
        String dirPath = nuwaConfigFilePath.substring(0, nuwaConfigFilePath.lastIndexOf("/") + 1);

        File dir = new File(dirPath);
        if (!dir.exists()) {
            boolean ret = dir.mkdirs();
            if (!ret) {
                logger.warn("Ignore it, Fail to refresh, Fail to create file dir {}", dirPath);
                return;
            }
        }

        // Fetched before any lock is taken, so a slow download does not hold the lock.
        String content = downloadAndSerialize();

        FileChannel channel = null;
        FileLock lock = null;

        try {
            File file = new File(nuwaConfigFileLockPath);
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    logger.warn("Ignore it, Fail to refresh, Fail to create lock file");
                    return;
                }
            }

            channel = new FileOutputStream(nuwaConfigFileLockPath, true).getChannel();
            // tryLock does not wait. Another process holding the lock yields null, and an
            // overlapping lock already held in this JVM throws OverlappingFileLockException;
            // either case skips this refresh.
            lock = channel.tryLock();
            if (lock == null) {
                logger.warn("Ignore it, Fail to refresh, Fail to create acquire the file lock for the {}", nuwaConfigFileLockPath);
                return;
            }

            // The file lock guards against other processes; this monitor keeps threads of this JVM
            // from interleaving updates, across all subclasses, since it locks the base class.
            synchronized (RestfulConfigGenerator.class) {
                updateConfigFile(content);
            }
        } catch (FileNotFoundException e) {
            logger.warn("Ignore it, Fail to refresh, Fail to open path {}, Detail :{}", nuwaConfigFilePath, e.getMessage());
        } catch (OverlappingFileLockException e) {
            logger.warn("Ignore it, Fail to refresh, Fail to create acquire the file lock :{}", nuwaConfigFileLockPath);
        } catch (IOException e) {
            logger.warn("Ignore it, Fail to refresh, Fail to write path {}, Detail :{}", nuwaConfigFilePath, e.getMessage());
        } catch (BaseException e) {
            logger.warn("Ignore it, Fail to refresh, Fail to write path {}, Detail :{}", nuwaConfigFilePath, e.getMessage());
        } finally {
            // Releases the lock before closing the channel that owns it.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    logger.warn("Ignore it, Fail to release file lock {}", nuwaConfigFilePath);
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException e) {
                    logger.warn("Ignore it, Fail to release file channel {}", nuwaConfigFilePath);
                }
            }
        }

    }

    /**
     * Reads the current file and asks validate whether to switch. If it may, it writes the new
     * text to a ".bak.restful" sibling and renames that over the target rather than writing the
     * target in place.
     */
    private void updateConfigFile(String updateConfig)
            throws BaseException {

        String nuwaConfig = new String(FileUtil.readFileContent(nuwaConfigFilePath));
        if (validate(nuwaConfig, updateConfig)) {
            // validate can approve an empty update, for example the regional check when both texts
            // are empty, but empty text is never written.
            if (updateConfig.isEmpty()) {
                return;
            }
            logger.warn("Update the config file {}, Content = {}", nuwaConfigFilePath, updateConfig);
            String oldFile = nuwaConfigFilePath + ".bak.restful";
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(oldFile));
                out.write(updateConfig);
                out.flush();
            }

            catch (IOException e) {
                throw new BaseException("cannot write file " + oldFile);
            }

            finally {

                if (out != null) {
                    try {
                        out.close();
                    }
                    catch (IOException e) {

                    }
                }

            }
            File file = new File(oldFile);

            // A failed rename is only logged, leaving the old config and the .bak.restful copy on
            // disk.
            if (!file.renameTo(new File(nuwaConfigFilePath))) {
                logger.warn("Fail to update the file {},oldPath = {}", nuwaConfigFilePath, oldFile);

            }
        }
    }

    /**
     * Returns the full text for the config file, or throws when the remote config is missing or
     * malformed.
     */
    protected abstract  String downloadAndSerialize()
            throws  ParameterInvalidException;

    /**
     * from is the current file content and to is the candidate; returning true lets
     * updateConfigFile replace the file.
     */
    protected abstract boolean validate(String from, String to)
            throws ParameterInvalidException;
}
