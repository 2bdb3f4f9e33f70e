/*
 * Reads a character file line by line while capping both the number of lines and the length of
 * each line. When either cap is hit it throws WuliangException with its own error code. Callers
 * loop with hasNext, which reads one line ahead through readBoundedLine and caches it, then call
 * next, which hands out and clears that cached line. readBoundedLine reads characters until CR, LF
 * or end of input and treats CR, LF and CRLF each as a single line end.
 */
package com.alibaba.dt.wuliang.common.util;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

/**
 * 文件缓存读取工具类 便于上游直接调用 毋须再进行缓存 同时在一定程度做一二层防止内存溢出防护
 */
public class FileBoundedReader extends BufferedReader {
    /**
     * Limits used by the one-argument constructor: 1024 lines and 2,097,152 characters per line.
     */
    private static final int DEFAULT_MAX_LINES = 1024;
    private static final int DEFAULT_MAX_LINE_LENGTH = 2 * 1024 * 1024;

    /**
     * curLineCnt counts readBoundedLine calls, including the last one that finds end of input.
     * currentLine holds the line read ahead by hasNext until next takes it.
     */
    private int curLineCnt = 0;
    private int readerMaxLines;
    private int readerMaxLineLen;
    private String currentLine = null;

    public FileBoundedReader(FileReader reader, Integer maxLines, Integer maxLineLen) {
        super(reader);
        // A null, zero or negative limit becomes 0, which turns that check off.
        if (maxLines != null && maxLines > 0) {
            this.readerMaxLines = maxLines;
        } else {
            this.readerMaxLines = 0; // 0 标识无限制
        }
        if (maxLineLen != null && maxLineLen > 0) {
            this.readerMaxLineLen = maxLineLen;
        } else {
            this.readerMaxLineLen = 0;
        }
    }

    public FileBoundedReader(FileReader reader) {
        super(reader);
        this.readerMaxLines = FileBoundedReader.DEFAULT_MAX_LINES;
        this.readerMaxLineLen = FileBoundedReader.DEFAULT_MAX_LINE_LENGTH;
    }

    /**
     * Repeated calls without next return true without reading further. IO failures are rethrown as
     * FILE_IO_ERROR, while limit errors pass through unchanged.
     */
    public boolean hasNext() throws WuliangException {
        try {
            if (this.currentLine != null) {
                return true;
            } else {
                this.currentLine = readBoundedLine();
                return this.currentLine != null;
            }
        } catch (WuliangException we) {
            throw we;
        } catch (Exception e) {
            throw new WuliangException(ErrorCode.FILE_IO_ERROR, e.getMessage());
        }
    }

    /**
     * Returns the cached line and clears it in finally, so a second call without hasNext returns
     * null.
     */
    public String next() {
        try {
            return this.currentLine;
        } finally {
            currentLine = null;
        }
    }

    public String readBoundedLine() throws WuliangException, IOException{
        // The final end-of-input call also counts, so a file with exactly readerMaxLines lines
        // still fails: with limit 2 and two lines, the third hasNext call throws instead of
        // returning false.
        if (this.readerMaxLines > 0 && this.curLineCnt >= this.readerMaxLines) {
            throw new WuliangException(ErrorCode.FILE_LINE_COUNT_EXCEEDED_ERROR, null);
        }
        this.curLineCnt++;

        int currentPos = 0;
        // With an unlimited length (0) this buffer starts empty and grows as characters are stored.
        char data[] = new char[this.readerMaxLineLen];
        int CR = '\r';
        int LF = '\n';
        int currentCharVal = super.read();
        for (;;) {
            if (currentCharVal == CR || currentCharVal == LF)
            {
                break;
            }
            if (currentCharVal < 0) {
                break;
            }
            // This growth happens only with an unlimited length, where data starts at length 0 and
            // grows 1, 3, 7 and so on. With a limit, the exception below fires before the buffer
            // is full.
            if (currentPos == data.length) {
                data = Arrays.copyOf(data, data.length * 2 + 1);
            }
            data[currentPos++] = (char) currentCharVal;
            // The check runs after a character is stored, so a line whose length equals the limit
            // is rejected: with limit 3, "abc" throws right after 'c'.
            if (this.readerMaxLineLen == 0 || currentPos < this.readerMaxLineLen) {
                currentCharVal = super.read();
            } else {
                throw new WuliangException(ErrorCode.FILE_LINE_LENGTH_EXCEEDED_ERROR, null);
            }
        }

        // At end of input a non-empty unterminated last line is still returned; an empty remainder
        // gives null, which hasNext reports as no more lines.
        if (currentCharVal < 0) {
            if (currentPos > 0) {
                return new String(data, 0, currentPos);
            } else {
                return null;
            }
        }

        // 行尾为 CR 时吞掉紧随其后的 LF
        if (currentCharVal == CR) {
            // mark(1) lets reset push back the single character read ahead when it is not the LF
            // of a CRLF pair.
            super.mark(1);
            if (super.read() != LF) {
                super.reset();
            }
        } else if (currentCharVal != LF) {
            super.mark(1);
            int nextCharVal = super.read();
            if (nextCharVal == CR) {
                super.mark(1);
                if (super.read() != LF) {
                    super.reset();
                }
            } else {
                if (nextCharVal != LF) {
                    super.reset();
                }
            }
        }

        return new String(data, 0, currentPos);
    }

}
