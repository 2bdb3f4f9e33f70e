package com.aliyun.odps.compiler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test fixture: a copy of the compute-service stand-in's directory (src/test/resources/sdk-standin,
 * project "demo") and a -prop file whose end point names that copy.
 */
final class StandInProject {

  private StandInProject() {
  }

  /** Copies the stand-in directory into dir/service and writes dir/odps.properties; returns the prop file. */
  static File create(File dir) throws IOException, URISyntaxException {
    Path src = Paths.get(StandInProject.class.getResource("/sdk-standin").toURI());
    final Path dest = dir.toPath().resolve("service");
    try (Stream<Path> files = Files.walk(src)) {
      // Files.walk lists a directory before its contents, so each directory is created before any
      // file is copied into it.
      for (Path p : (Iterable<Path>) files::iterator) {
        // Resolving by the string rather than the Path keeps this working when src and dest belong
        // to different file-system providers.
        Path target = dest.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p)) {
          Files.createDirectories(target);
        } else {
          Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
    File prop = new File(dir, "odps.properties");
    try (Writer w = new OutputStreamWriter(new FileOutputStream(prop), StandardCharsets.UTF_8)) {
      w.write("project_name=demo\n");
      w.write("access_id=tester\n");
      w.write("access_key=none\n");
      // The end point names the copy, so whatever a run writes to the service lands under
      // dir/service and not in the test resources.
      w.write("end_point=" + dest.toUri() + "\n");
      // Forward slashes, because a backslash starts an escape in a properties file.
      w.write("scratch_dir=" + dir.getAbsolutePath().replace("\\", "/") + "\n");
    }
    return prop;
  }
}
