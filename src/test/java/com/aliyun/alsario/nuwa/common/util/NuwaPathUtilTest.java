/*
 * Checks how NuwaPathUtil parses and validates names. nuwa URLs split into a cluster and a path,
 * the local-cluster alias is replaced, and files, directories and node paths are told apart by
 * their slashes. Malformed forms raise ParameterInvalidException. It also checks how node paths
 * are joined and how a parent is found.
 */
package com.aliyun.alsario.nuwa.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.aliyun.alsario.nuwa.common.exception.ParameterInvalidException;

import org.junit.Test;

/**
 * The name rules that every client call goes through before it reaches a server.
 */
public class NuwaPathUtilTest {

    @Test
    public void urlsSplitIntoClusterAndPath() throws Exception {
        NuwaPathUtil.NuwaURI uri = NuwaPathUtil.parseNuwaURI("nuwa://c1/a/b");
        assertEquals("c1", uri.getClusterName());
        assertEquals("/a/b", uri.getPath());
        // The trailing slash of a directory is kept in the path.
        assertEquals("/dir/", NuwaPathUtil.parseNuwaURI("nuwa://c1/dir/").getPath());
        // "LocalCluster", in any case, is replaced with the given cluster; a named cluster such as
        // c1 is left alone.
        assertEquals("nuwa://c9/a", NuwaPathUtil.replaceLocalCluster("c9", "nuwa://LocalCluster/a"));
        assertEquals("nuwa://c1/a", NuwaPathUtil.replaceLocalCluster("c9", "nuwa://c1/a"));
        // Rejected: null, a single slash after the scheme, an empty cluster, no path at all, and
        // "." or ".." segments.
        for (String bad : new String[] {null, "nuwa:/c1/a", "nuwa:///a", "nuwa://c1", "nuwa://c1/a/../b", "nuwa://c1/a/./b"}) {
            try {
                NuwaPathUtil.parseNuwaURI(bad);
                fail(bad);
            } catch (ParameterInvalidException expected) {
            }
        }
    }

    @Test
    public void filesDirectoriesAndNodePaths() throws Exception {
        NuwaPathUtil.validateFile("nuwa://c1/a");
        NuwaPathUtil.validateDirectory("/");
        NuwaPathUtil.validateDirectory("/a/");
        NuwaPathUtil.validatePath("/");
        // A file may not end in "/" and a directory must. A node path must start with "/", may not
        // end with one unless it is root, and may not hold an empty segment.
        String[][] bad = {{"file", "nuwa://c1/a/"}, {"dir", "/a"}, {"dir", "//"}, {"path", "a"}, {"path", "/a/"}, {"path", "/a//b"}};
        for (String[] b : bad) {
            try {
                if (b[0].equals("file")) {
                    NuwaPathUtil.validateFile(b[1]);
                } else if (b[0].equals("dir")) {
                    NuwaPathUtil.validateDirectory(b[1]);
                } else {
                    NuwaPathUtil.validatePath(b[1]);
                }
                fail(b[0] + " " + b[1]);
            } catch (ParameterInvalidException expected) {
            }
        }
    }

    @Test
    public void nodePathsJoinAndClimb() {
        // The base's trailing slash and the path's leading slash collapse into one. An empty path
        // yields the base without its slash, and a missing slash is added.
        assertEquals("/nuwa/c1/a/b", NuwaPathUtil.makeFilePath("/nuwa/c1/", "/a/b"));
        assertEquals("/nuwa/c1", NuwaPathUtil.makeFilePath("/nuwa/c1/", ""));
        assertEquals("/nuwa/c1/a/x", NuwaPathUtil.makeFilePath("/nuwa/c1/a", "x"));
        // Parents climb one segment at a time; the parent of "/a" is root, and root's parent is
        // the empty string.
        assertEquals("/a", NuwaPathUtil.getParent("/a/b"));
        assertEquals("/", NuwaPathUtil.getParent("/a"));
        assertEquals("", NuwaPathUtil.getParent("/"));
    }
}
