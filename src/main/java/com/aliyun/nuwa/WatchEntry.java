/*
 * Describes one watched file: a domain, a path inside it, the WatchCallback to notify, and the
 * last known version and existence. getFullPath joins the domain and path into one absolute path.
 * The two- and three-argument constructors reject a domain that contains '/'.
 */
package com.aliyun.nuwa;

import com.aliyun.nuwa.exception.InvalidParameterError;

public class WatchEntry {
    private String domain;
    private String path;
    private WatchCallback watchCallback;
    private FileVersion fileVersion;
    private boolean isExisted;

    /**
     * Leaves callback and version null and existed false. A null domain throws
     * NullPointerException at contains.
     */
    public WatchEntry(String domain, String path) {
        if (domain.contains("/")) {
            throw new InvalidParameterError("domain should not contain /");
        }
        setDomain(domain);
        setPath(path);
    }


    public WatchEntry(String domain, String path, WatchCallback callback) {
        if (domain.contains("/")) {
            throw new InvalidParameterError("domain should not contain /");
        }
        setDomain(domain);
        setPath(path);
        setWatchCallback(callback);
        // Starts at version (0,0) and not existing, the same state as the empty NuwaFile.
        setFileVersion(new FileVersion(0, 0));
        setExisted(false);
    }

    /**
     * Takes version and existence as given, for example from an earlier read, and stores the
     * FileVersion reference without copying it.
     */
    public WatchEntry(String domain, String path,
                      WatchCallback callback,
                      boolean existed,
                      FileVersion fileVersion) {
        setDomain(domain);
        setPath(path);
        setWatchCallback(callback);
        setExisted(existed);
        setFileVersion(fileVersion);
    }


    public boolean isExisted() {
        return isExisted;
    }

    public void setExisted(boolean existed) {
        isExisted = existed;
    }

    public WatchCallback getWatchCallback() {
        return watchCallback;
    }

    public void setWatchCallback(WatchCallback watchCallback) {
        this.watchCallback = watchCallback;
    }

    public FileVersion getFileVersion() {
        return fileVersion;
    }

    public void setFileVersion(FileVersion fileVersion) {
        this.fileVersion = fileVersion;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Examples: domain d with path a/b gives /d/a/b, and domain /d with path /a/b also gives
     * /d/a/b. A null domain or path throws NullPointerException.
     */
    public String getFullPath() {
        String fullPath = domain;
        // Adds a leading slash only when one is missing, so a domain that already starts with '/'
        // is not doubled. Such a domain can come in through setDomain or the five-argument
        // constructor.
        if (!fullPath.startsWith("/")) {
            fullPath = "/" + fullPath;
        }
        if (path.endsWith("/")) {
            // A path ending in '/' counts as a directory and is refused, whatever the domain is.
            throw new InvalidParameterError("watcher can not watch directory.");
        }
        if (path.startsWith("/")) {
            fullPath = fullPath + path;
        } else {
            fullPath = fullPath + "/" + path;
        }
        return fullPath;
    }
}
