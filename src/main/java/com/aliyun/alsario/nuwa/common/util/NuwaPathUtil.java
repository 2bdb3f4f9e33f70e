package com.aliyun.alsario.nuwa.common.util;

import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import java.nio.charset.StandardCharsets;

/**
 * Names in the naming service: a url "nuwa://<cluster>/<path>" names a file, one ending in "/" a
 * directory; a path inside a cluster starts with "/" and has no empty, "." or ".." parts.
 */
public class NuwaPathUtil {
    public static final String NUWA_SCHEME = "nuwa://";
    /**
     * Cluster name that stands for the cluster of the client's own config.
     */
    public static final String LOCAL_CLUSTER_ALIAS = "localcluster";
    /**
     * Content of the node that holds a directory.
     */
    public static final byte[] DIR_CONTENT = new byte[0];

    /**
     * A parsed url: the cluster name and the path inside it, which keeps its leading "/".
     */
    public static class NuwaURI {
        private final String clusterName;
        private final String path;

        public NuwaURI(String clusterName, String path) {
            this.clusterName = clusterName;
            this.path = path;
        }

        public String getClusterName() {
            return clusterName;
        }

        public String getPath() {
            return path;
        }
    }

    /**
     * "nuwa://c1/a/b" gives cluster "c1" and path "/a/b"; "nuwa://c1/" gives path "/".
     */
    public static NuwaURI parseNuwaURI(String url) throws ParameterInvalidException {
        if (url == null || !url.startsWith(NUWA_SCHEME)) {
            throw new ParameterInvalidException("not a nuwa url: " + url);
        }
        int slash = url.indexOf('/', NUWA_SCHEME.length());
        if (slash <= NUWA_SCHEME.length()) {
            throw new ParameterInvalidException("no cluster or no path in nuwa url: " + url);
        }
        String path = url.substring(slash);
        // a directory ("/a/" or "/") is valid when a file in it is
        checkPath(path.endsWith("/") ? path + "f" : path, url);
        return new NuwaURI(url.substring(NUWA_SCHEME.length(), slash), path);
    }

    /**
     * Puts the given cluster in place of the "localcluster" alias; other urls come back unchanged.
     */
    public static String replaceLocalCluster(String clusterName, String url) throws ParameterInvalidException {
        NuwaURI uri = parseNuwaURI(url);
        if (!LOCAL_CLUSTER_ALIAS.equalsIgnoreCase(uri.getClusterName())) {
            return url;
        }
        return NUWA_SCHEME + clusterName + uri.getPath();
    }

    /**
     * A file url: parseable and not ending in "/".
     */
    public static void validateFile(String url) throws ParameterInvalidException {
        NuwaURI uri = parseNuwaURI(url);
        if (uri.getPath().endsWith("/")) {
            throw new ParameterInvalidException("not a file: " + url);
        }
    }

    /**
     * A directory path inside a cluster: a valid path followed by "/", or "/" itself.
     */
    public static void validateDirectory(String path) throws ParameterInvalidException {
        if (path == null || !path.endsWith("/")) {
            throw new ParameterInvalidException("not a directory: " + path);
        }
        checkPath(path + "f", path);
    }

    /**
     * A node path: starts with "/", no trailing "/" (except the root), no empty, "." or ".." parts.
     */
    public static void validatePath(String path) throws ParameterInvalidException {
        checkPath(path, path);
    }

    private static void checkPath(String path, String what) throws ParameterInvalidException {
        if (path == null || !path.startsWith("/") || path.indexOf('\0') >= 0) {
            throw new ParameterInvalidException("invalid path: " + what);
        }
        if (path.length() == 1) {
            return;
        }
        for (String part : path.substring(1).split("/", -1)) {
            if (part.isEmpty() || part.equals(".") || part.equals("..")) {
                throw new ParameterInvalidException("invalid path: " + what);
            }
        }
    }

    /**
     * Joins a root and a path into one node path: makeFilePath("/nuwa/c1/", "/a/b") is
     * "/nuwa/c1/a/b", makeFilePath("/nuwa/c1/", "") is "/nuwa/c1".
     */
    public static String makeFilePath(String root, String path) {
        String joined = (root + "/" + path).replaceAll("/+", "/");
        if (joined.length() > 1 && joined.endsWith("/")) {
            joined = joined.substring(0, joined.length() - 1);
        }
        return joined;
    }

    /**
     * "/a/b" gives "/a", "/a" gives "/", and "/" gives "".
     */
    public static String getParent(String path) {
        int slash = path.lastIndexOf('/');
        if (slash < 0 || path.length() == 1) {
            return "";
        }
        return slash == 0 ? "/" : path.substring(0, slash);
    }

    public static byte[] converToBytes(String content) {
        return content == null ? null : content.getBytes(StandardCharsets.UTF_8);
    }

    public static String converToString(byte[] data) {
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }
}
