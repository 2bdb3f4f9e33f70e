/*
 * Starts an external program as a child process inside AccessController.doPrivileged, so it runs
 * with this code's own permissions. A relative program name is swapped for its path under the
 * local "work" directory when that file is executable. The child gets the current environment plus
 * the given variables and runs with "work" as its working directory. IOExceptions thrown inside
 * the privileged block are unwrapped and rethrown.
 */
package com.aliyun.odps.mapred.bridge.streaming;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Map;

public class StreamSecurityHelper {
    public static Process startChildProcess(final String[] command, final Map<String, String> env) throws IOException {
        try {

            return AccessController.doPrivileged(new PrivilegedExceptionAction<Process>() {
                @Override
                public Process run() throws IOException {
                    // Relative programs found executable under the work directory are run from there
                    String prog = command[0];
                    File workDir = new File("work");
                    if (!new File(prog).isAbsolute()) {
                        File f = new File(workDir, prog);
                        if (f.canExecute()) {
                            // This writes into the caller's array, so after the call the caller
                            // sees the absolute path.
                            command[0] = f.getAbsolutePath();
                        }
                    }
                    ProcessBuilder pb = new ProcessBuilder(command);
                    pb.environment().putAll(System.getenv());
                    // Added after the inherited environment, so a given variable replaces an
                    // inherited one of the same name.
                    pb.environment().putAll(env);
                    return pb.directory(workDir).start();
                }
            });
        } catch (PrivilegedActionException e) {
            // The cast holds because run declares only IOException, the only checked exception
            // doPrivileged can wrap here.
            throw (IOException) e.getException();
        }
    }
}
