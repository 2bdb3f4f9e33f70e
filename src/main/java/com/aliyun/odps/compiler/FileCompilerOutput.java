/*
 * Saves each output the compiler produces to a file named after a fixed stem, with the output's
 * format as the extension, in addition to recording it through the superclass.
 */
package com.aliyun.odps.compiler;

import com.aliyun.odps.compiler.compiler.CodeOutput;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCompilerOutput extends SimpleCompilerOutput {

    final String stem;

    /**
     * @param stem Name in which to create the output file, without the extension
     */
    public FileCompilerOutput(String stem) {
        assert (stem != null);
        this.stem = stem;
    }

    @Override
    public void addOutput(String format, CodeOutput output) {
        super.addOutput(format, output);
        // For stem out/job and format xml this gives out/job.xml.
        String path = stem + '.' + format;

        System.out.println(path);
        try (OutputStream out = new FileOutputStream(path)) {
            output.writeTo(out);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
    }
}
