/*
 * Static helpers for local files, most of them for comma-separated text whose first line is a
 * header naming the columns. Plain I/O methods read, write, list, delete and size paths. The split
 * methods route data rows into numbered bucket files by hashing or parsing a key column, copy the
 * header into each bucket, and create the marker from getHashSuccessFile last. The join and
 * intersection methods first load one side into a HashSet or HashMap with loadColumnIntoMemory,
 * loadColumnsIntoMemory or loadFileIntoMemory, then stream the other side and write matching rows.
 * The static Random, used for null keys, is the only shared mutable state.
 */
package com.alibaba.dt.wuliang.common.tool;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.util.Strings;
import com.google.common.base.Charsets;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Scanner;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTool {
    private static final Logger LOG = LoggerFactory.getLogger(FileTool.class);
    private static final String USER_DIR = "user.dir";
    public static final String DEFAULT_ENCODE = "UTF-8";
    public static final String PATH_SPLITTER = "/";
    /**
     * Subdirectory name appended by getHashBasePath, and by getMidBasePath when no subName is
     * given.
     */
    public static final String HASH_DIR = "hash";
    /**
     *  #index:feature
     */
    private static final String DOUBLE_PATTERN_FORMAT = "[ ]%d:([+\\-]?[0-9]+[.]?[\\d]*)";
    /**
     * Upper bound checked by forecastSplitCount: a computed split count at or above this value
     * raises an error instead of being returned.
     */
    public static final Integer MAX_HASH_SPLIT = 40000;
    /**
     * Character buffer size given to the BufferedWriters of the split, join and column-extraction
     * methods, so output reaches the file in chunks of at most this many chars.
     */
    public static final Integer BUFFER_FLUSH_SIZE = 77056;
    private static final Double SPLIT_MEM_SIZE = 1.2884901888E09;
    /**
     * Max open output count ,default 100
     */
    public static final Integer HASH_SPLIT_OUT_PUT_MAX_COUNT = 100;
    /**
     * Used only by hashKey and shuffleKey when the key is null, so such rows land in a random
     * bucket and the placement differs from run to run.
     */
    private static Random random = new Random();

    /**
     * Byte buffer size (8192) used to copy each entry in zipFiles and unZipFiles.
     */
    private static final Integer ZIP_BUFFER_SIZE = 8 * 1024;

    /**
     * Returns only the last path element, e.g. '/a/b/c.csv' gives 'c.csv'; a null path returns
     * null instead of reaching the File constructor.
     */
    public static String getFileName(String filePath) {
        if (null == filePath) {
            return null;
        }
        File file = new File(filePath);
        return file.getName();
    }

    /**
     * Climbs two levels above the working directory: with user.dir '/x/y/z' it returns '/x'.
     * Returns null when the property is unset or the directory does not exist.
     */
    public static String buildPath() {
        String baseDir = System.getProperty(USER_DIR);
        if (baseDir == null) {
            return null;
        }
        LOG.info("Get user dir {}", baseDir);
        File file = new File(baseDir);
        if (file.exists()) {
            String baseFile = file.getParentFile().getParent();
            return baseFile;
        }
        return null;
    }

    /**
     * Starts from buildPath, so it depends on user.dir being set and existing, like that method.
     */
    public static String lsccWorkPath() {
        String buildPath = buildPath();
        String target = "target";
        String[] paths = buildPath.split(PATH_SPLITTER);
        int length = paths.length;
        if (length > 3 && target.equals(paths[length - 2])) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < paths.length - 2; i++) {
                sb.append(PATH_SPLITTER);
                sb.append(paths[i]);
            }
        }
        return buildPath;
    }

    /**
     * Delegates to commons-io copyDirectory, which copies the whole tree and creates the target.
     * Any failure, including a missing source, is logged with both paths and reported as
     * INTERNAL_ERROR_FOR with a fixed message; the cause is not passed on.
     */
    public static void copyDir(String fromPath, String toPath) throws WuliangException {
        LOG.info("Copy from {} to {}", fromPath, toPath);
        File from = new File(fromPath);
        File to = new File(toPath);
        try {
            FileUtils.copyDirectory(from, to);
        } catch (Exception e) {
            LOG.error("Copy from {} to {} failed", fromPath, toPath);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Copy error");
        }
    }

    /**
     * Returns a size in bytes: the length of a regular file, or for a directory the recursive
     * total from commons-io sizeOfDirectory. A missing path throws rather than returning zero,
     * which forecastSplitCount and perLineBytes rely on.
     */
    public static Long getFileSize(String fileName) throws WuliangException {
        File file = new File(fileName);
        if (!file.exists()) {
            LOG.error("File {} not exist!", fileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "File not exist");
        }
        if (file.isFile()) {
            return file.length();
        } else {
            return FileUtils.sizeOfDirectory(file);
        }
    }

    /**
     * Replaces errFile's content with the exception's message as UTF-8: a WuliangException
     * contributes getErrorMsg, any other exception its localized message. Anything that goes wrong
     * while writing is printed and logged, so the caller never gets a second exception from here.
     */
    public static void writeError(String errFile, Exception e) {
        LOG.info("Write to error file {}", errFile);
        try {
            String errMsg = "";
            if (e instanceof WuliangException) {
                errMsg = ((WuliangException) e).getErrorMsg();
            } else {
                errMsg = e.getLocalizedMessage();
            }
            BufferedWriter configOut = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(errFile), "UTF-8"));
            configOut.write(errMsg);
            configOut.flush();
            configOut.close();
        } catch (Exception we) {
            we.printStackTrace();
            LOG.error("Write log config error {}", we);
        }
    }

    /**
     * Reads the whole file into one byte array sized from File.length, decodes it as UTF-8 and
     * trims surrounding whitespace. A missing file returns null rather than throwing; read
     * failures become SS_RUN_JOB_ERROR_FOR.
     */
    public static String readToString(String fileName)
        throws WuliangException {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        Long fileLength = file.length();
        byte[] fileContent = new byte[fileLength.intValue()];
        try {
            FileInputStream in = new FileInputStream(file);
            in.read(fileContent);
            in.close();
        } catch (Exception e) {
            LOG.error("Error get file {}", e);
            e.printStackTrace();
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "读取配置文件异常");
        }
        try {
            return new String(fileContent, DEFAULT_ENCODE).trim();
        } catch (UnsupportedEncodingException e) {
            System.err.println("The OS does not support UTF-8");
            e.printStackTrace();
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "文件内容异常");
        }
    }

    public static String readLineToString(String fileName, Integer lineNumber)
            throws WuliangException {
        File file = new File(fileName);
        if (!file.exists()) {
            return null;
        }
        Scanner fileScanner = null;
        try {
            fileScanner = new Scanner(file);
            for (int index = 0; fileScanner.hasNextLine() && index <= lineNumber - 1; index++) {
                fileScanner.nextLine();
            }
            // No line left after the skip means the file has at most lineNumber lines.
            if (!fileScanner.hasNextLine()) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                        "File " + fileName + " get line " + lineNumber + " error");
            }
            return fileScanner.nextLine();
        } catch (Exception e) {
            System.err.println("The OS does not support UTF-8");
            e.printStackTrace();
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "文件内容异常");
        } finally {
            if (fileScanner != null) {
                fileScanner.close();
            }
        }
    }

    /**
     * Overwrites the file with content in the named encoding; commons-io creates missing parent
     * directories, and an IOException is rethrown unchecked rather than as WuliangException.
     */
    public static void writeStringToFile(String file, String content, String encoding) {
        try {
            org.apache.commons.io.FileUtils.writeStringToFile(new File(file), content, encoding);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * UTF-8 form of the method above.
     */
    public static void writeStringToFile(String file, String content) {
        writeStringToFile(file, content, StandardCharsets.UTF_8.name());
    }

    /**
     * Reads the whole file in the named encoding; an IOException, including a missing file, is
     * rethrown as an unchecked RuntimeException.
     */
    public static String readFileToString(String file, String encoding) {
        try {
            return org.apache.commons.io.FileUtils.readFileToString(new File(file), encoding);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * UTF-8 form of the method above.
     */
    public static String readFileToString(String file) {
        return readFileToString(file, StandardCharsets.UTF_8.name());
    }

    /**
     * Makes sure an empty file exists at filepath, creating its parent directories first; an
     * existing file is left as it is. The failure thrown inside the try is caught by the handler
     * below and rethrown with the same code and message, so callers see one kind of error either
     * way.
     */
    public static void create(String filepath) throws WuliangException {
        if (filepath == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file path is null");
        }
        File file = new File(filepath);
        File dirs = file.getParentFile();
        boolean result = false;
        // mkdirs is tried at most twice and stops once the directory exists. A path with no parent
        // skips this step.
        for (int i = 2; i-- > 0 && dirs != null && !dirs.exists() && !result; ) {
            result = dirs.mkdirs();
        }
        try {
            if (!file.exists() && !file.createNewFile()) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                        "Create file " + filepath + " failure");
            }
        } catch (Exception e) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Create file " + filepath + " failure");
        }
    }

    /**
     * Returns the parent path as a string, or null for a bare name such as 'a.csv' that has no
     * parent part.
     */
    public static String getParentDir(String filepath) throws WuliangException {
        if (filepath == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file path is null");
        }
        File file = new File(filepath);
        return file.getParent();
    }

    /**
     * Two levels up from the given path, e.g. '/data/init/a.csv' gives '/data'.
     */
    public static String getGrandParentDir(String filepath) throws WuliangException {
        if (filepath == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file path is null");
        }
        File file = new File(filepath);
        return file.getParentFile().getParent();
    }

    /**
     * Unlike create, makes only the directories and throws at once when mkdirs returns false. An
     * existing parent is logged as a warning, and a path with no parent part does nothing.
     */
    public static void createParentDir(String filepath) throws WuliangException {
        if (filepath == null) {
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file path is null");
        }
        File file = new File(filepath);
        File dirs = file.getParentFile();
        if (dirs != null && !dirs.exists()) {
            if (!dirs.mkdirs()) {
                LOG.error("Create dir {} error!", dirs.getAbsolutePath());
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Create file " + filepath + " dirs failure");
            }
        } else if (dirs != null) {
            LOG.warn("Parent dir {} exist", dirs.getAbsolutePath());
        }
    }

    /**
     * Creates dirPath and any missing ancestors. An existing path returns at once, even if it is a
     * regular file, and nothing is reported when mkdirs returns false.
     */
    public static void createDir(String dirPath) throws WuliangException {
        File file = new File(dirPath);
        if (file.exists()) {
            return;
        }
        file.mkdirs();
    }

    /**
     * Non-recursive: matches entries directly inside dir whose names begin with keyword, e.g.
     * 'part' matches 'part-0.csv' and also a subdirectory named 'part-x'. A path that is not a
     * directory gives an empty list; if listFiles returns null, requireNonNull throws
     * NullPointerException.
     */
    public static List<File> filesStartLike(String keyword, String dir) {
        File file = new File(dir);
        if (file.isDirectory()) {
            return Arrays.stream(Objects.requireNonNull(file.listFiles()))
                .filter(f -> f.getName().startsWith(keyword)).collect(Collectors.toList());
        }
        return Lists.newArrayList();
    }

    /**
     * True only for an existing regular file, so a directory gives false. A null path makes the
     * File constructor throw NullPointerException, which is caught and logged, giving false.
     */
    public static boolean fileExist(String filepath) {
        try {
            File file = new File(filepath);
            return file.exists() && file.isFile();
        } catch (Exception e) {
            LOG.error("get object exception", e);
            return false;
        }
    }

    /**
     * True only for an existing directory; a regular file gives false and a null path is caught
     * and reported as false, as in fileExist.
     */
    public static boolean dirExist(String filepath) {
        try {
            File file = new File(filepath);
            return file.exists() && file.isDirectory();
        } catch (Exception e) {
            LOG.error("get object exception", e);
            return false;
        }
    }

    /**
     * Returns nothing, so callers cannot tell whether renameTo succeeded. sortCsv deletes the
     * target name before calling this, so the rename does not depend on replacing an existing
     * file.
     */
    public static void mv(String sourceFile, String targetFile) {
        File source = new File(sourceFile);
        File target = new File(targetFile);
        source.renameTo(target);
    }

    /**
     * Counts line terminators by skipping to the end with LineNumberReader, whose counter advances
     * on each '\n', '\r' or '\r\n'. A last line without a terminator is not counted: 'a\nb' gives
     * 1 and 'a\nb\n' gives 2. Missing paths, directories and I/O errors give 0.
     */
    public static int getFileLineNumber(String fileName) {
        if (Strings.isNullOrEmpty(fileName)) {
            return 0;
        }
        File file = new File(fileName);
        if (!file.exists() || file.isDirectory()) {
            LOG.warn("Error get file number {}", fileName);
            return 0;
        }
        try {
            LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(file));
            lineNumberReader.skip(Long.MAX_VALUE);
            Integer line = lineNumberReader.getLineNumber();
            lineNumberReader.close();
            return line;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads as UTF-8 and counts lines that are not empty after trim, so a line of spaces does not
     * count. Unlike getFileLineNumber, a final line with no terminator is counted; I/O errors are
     * rethrown unchecked.
     */
    public static int getFileNonEmptyLineNumber(String fileName) {
        if (Strings.isNullOrEmpty(fileName)) {
            return 0;
        }
        File file = new File(fileName);
        if (!file.exists() || file.isDirectory()) {
            LOG.warn("Error get file number {}", fileName);
            return 0;
        }
        String currLine;
        int count = 0;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                new FileInputStream(fileName), StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while ((currLine = bufferedReader.readLine()) != null) {
                if (!"".equals(currLine.trim())) {
                    count++;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        LOG.info("file: {}, nonEmptyLine count: {}", fileName, count);
        return count;
    }

    /**
     * Reads only the first line and leaves the file unchanged.
     */
    public static String getHeader(String fileName) {
        return getAndDeleteHeader(fileName, false);
    }

    /**
     * Returns the first line; with delete true it also rewrites the file without it by holding
     * every remaining line in memory and writing each back followed by the platform line
     * separator. Missing paths and directories return null, and an empty file also returns null
     * because nextLine throws NoSuchElementException, which the handler catches.
     */
    public static String getAndDeleteHeader(String fileName, boolean delete) {
        if (fileName == null) {
            return null;
        }
        File file = new File(fileName);
        if (!file.exists() || file.isDirectory()) {
            LOG.error("Error while get header for file {}", fileName);
            return null;
        }
        try {
            Scanner fileScanner = new Scanner(file);
            String headerLine = fileScanner.nextLine();
            if (delete) {
                List<String> rest = new ArrayList<>();
                while (fileScanner.hasNextLine()) {
                    rest.add(fileScanner.nextLine());
                }
                FileWriter fileStream = new FileWriter(fileName);
                BufferedWriter out = new BufferedWriter(fileStream);
                for (String next : rest) {
                    if (next.equals("\n")) {
                        out.newLine();
                    } else {
                        out.write(next);
                        out.newLine();
                    }
                }
                out.flush();
                out.close();
            }
            return headerLine;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", fileName);
        }
        return null;
    }

    /**
     * Rounds the number of parts needed up to a multiple of coreSize. With totalSize 10 GB,
     * perFileSize 1 GB and coreSize 4, splitCount is 10 and the loop goes 4, 8, 12, returning 12.
     * Integer division floors, so 10.5 GB still asks for 10. The result is at least coreSize even
     * for a tiny input, a coreSize of zero or less counts as 1, and perFileSize must be non-zero
     * because it divides.
     */
    public static int forecastSplitCount(String basePath, int coreSize, Long perFileSize)
            throws WuliangException {
        if (coreSize <= 0) {
            coreSize = 1;
        }
        Long totalSize = FileTool.getFileSize(basePath);
        Long splitCount = totalSize / perFileSize;
        LOG.info("Get total size {} per size {} splitCount {}", totalSize, perFileSize, splitCount);
        int step = 1;
        int lastSplitCount = coreSize * step;
        while (lastSplitCount < splitCount) {
            step++;
            lastSplitCount = coreSize * step;
        }
        if (lastSplitCount >= MAX_HASH_SPLIT) {
            LOG.warn("Error getTotal {} split count {} ");
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                    "Split size can not be more than " + MAX_HASH_SPLIT + "(or will be oom)");
        }
        return lastSplitCount;
    }

    /**
     * Removes a file or a whole directory tree through delete(File); a null or missing path is
     * logged and skipped. deleteOnExit is registered first, so the JVM also attempts to remove the
     * top path when it exits.
     */
    public static void delete(String filepath) {
        LOG.info("Delete path {}", filepath);
        if (filepath == null) {
            LOG.info("Delete null file path {}", filepath);
            return;
        }
        File file = new File(filepath);
        if (!file.exists()) {
            LOG.info("File path {} not exist, skip delete", filepath);
            return;
        }
        file.deleteOnExit();
        delete(file);
    }

    /**
     * Deletes only the regular files in the list; directories and missing paths are skipped and
     * delete's result is not examined. A null or empty list returns at once.
     */
    public static void deleteFiles(List<String> filePaths) {
        LOG.info("Delete path {}", filePaths);
        if (filePaths == null || filePaths.isEmpty()) {
            LOG.info("Delete null file path");
            return;
        }
        for (String fileName : filePaths) {
            File file = new File(fileName);
            if (!file.exists()) {
                LOG.info("File path {} not exist, skip delete", fileName);
                continue;
            }
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Depth first: every child is removed before its directory, because File.delete cannot remove
     * a non-empty directory. Exceptions are logged and not thrown, so the caller cannot tell
     * whether the tree was fully removed.
     */
    public static void delete(File file) {
        try {
            if (!file.exists()) {
                return;
            } else {
                if (file.isDirectory()) {
                    String[] children = file.list();
                    for (int i = 0; i < children.length; i++) {
                        File childFile = new File(file, children[i]);
                        delete(childFile);
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {
            LOG.error("delete bucket exception", e);
        }
    }

    /**
     * Makes sure the file and its parent directories exist through create, then opens in append
     * mode so earlier content is kept. Only create's failures reach the caller as
     * WuliangException; write errors are logged.
     */
    public static void append(String filepath, byte[] content) throws WuliangException {
        if (!fileExist(filepath)) {
            create(filepath);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath, true);
            fos.write(content);
            fos.flush();
        } catch (Exception e) {
            LOG.error("append exception", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.error("append exception", e);
                }
            }
        }
    }

    /**
     * Sizes the buffer from available(), which for a FileInputStream on a regular file is the
     * remaining length, and reads once. Returns null when the file cannot be opened.
     */
    public static byte[] read(String filepath) {
        byte[] bytes = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(filepath);
            int size = fis.available();
            bytes = new byte[size];
            fis.read(bytes);
        } catch (Exception e) {
            LOG.error("read exception {}", e);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG.error("read exception {}", e);
                }
            }
        }
        return bytes;
    }

    /**
     * getBytes() encodes with the platform default charset, unlike the UTF-8 writers above, before
     * the bytes go to writeByte.
     */
    public static void write(String filepath, String context) {
        writeByte(filepath, context.getBytes());
    }

    /**
     * Truncates and rewrites the file. Errors, such as a missing parent directory, are logged and
     * not thrown, so the caller sees no difference between success and failure.
     */
    public static void writeByte(String filepath, byte[] context) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filepath);
            fos.write(context);
            fos.flush();
        } catch (Exception e) {
            LOG.error("write exception {}", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.error("write exception {}", e);
                }
            }
        }
    }

    /**
     * PrintStream truncates filePath, creating it if absent, and prints content in the platform
     * default charset. A missing parent directory makes the constructor throw
     * FileNotFoundException, rethrown as INTERNAL_ERROR_FOR.
     */
    public static void overWrite(String filePath, String content) throws WuliangException {
        try {
            PrintStream stream = new PrintStream(filePath);
            stream.print(content);
        } catch (Exception e) {
            e.printStackTrace();
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "写文件异常");
        }
    }

    /**
     * Collects data files under a path: a single file comes back as given, a directory is walked
     * recursively by getDirFiles into absolute paths, and anything ending with
     * Constants.LOCAL_SUCCESS_FILE or containing Constants.SUCCESS_FILE is left out so markers are
     * not read as data. The empty results are Collections.EMPTY_LIST and the one-file result is
     * Arrays.asList, so neither accepts additions.
     */
    public static List<String> list(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return Collections.EMPTY_LIST;
        }
        List<String> files = new ArrayList<>();
        if (file.isFile()) {
            if (filePath.endsWith(Constants.LOCAL_SUCCESS_FILE)
                    || filePath.contains(Constants.SUCCESS_FILE)) {
                LOG.info("Success file {} skip ", filePath);
                return Collections.EMPTY_LIST;
            } else {
                return Arrays.asList(filePath);
            }
        } else if (file.isDirectory()) {
            getDirFiles(filePath, files);
        }
        return files;
    }

    /**
     * Appends the absolute paths of regular files to the caller's list and recurses into each
     * subdirectory, filtering markers as list does. The list made when files is null is local and
     * discarded, so results only reach a caller that passes its own list.
     */
    private static void getDirFiles(String dirPath, List<String> files) {
        if (dirPath == null) {
            return;
        }
        if (files == null) {
            files = new ArrayList<>();
        }
        File childDir = new File(dirPath);
        if (childDir.isFile()) {
            files.add(dirPath);
            return;
        }
        File[] fs = childDir.listFiles();
        for (File f : fs) {
            if (f.isFile()) {
                String abPath = f.getAbsolutePath();
                if (abPath.endsWith(Constants.LOCAL_SUCCESS_FILE)
                        || abPath.contains(Constants.SUCCESS_FILE)) {
                    LOG.info("Success file {} skip ", abPath);
                } else {
                    files.add(f.getAbsolutePath());
                }
            } else {
                getDirFiles(f.getAbsolutePath(), files);
            }
        }
    }

    /**
     * Delegates to commons-io listFiles: extensions are given without the dot, e.g. {"csv"}, and a
     * null array matches every file. Marker files are not filtered here, unlike list(String).
     */
    public static List<String> list(String baseDir, String[] extensions, boolean recursive) {
        return FileUtils.listFiles(new File(baseDir), extensions, recursive).stream()
                .map(File::getAbsolutePath)
                .collect(Collectors.toList());
    }

    /**
     * Sorts the file in place with the external sort command, keyed from field index to the end of
     * the line (-k index) using separator; stdout goes to a '.temp' sibling and stderr to
     * logFilename. The source is replaced only when sort exits 0 and the temp file has the same
     * byte length, so any other outcome leaves the source as it was and the temp file beside it.
     */
    public static void sortCsv(String srcFilename, String logFilename, String separator,
                               Integer index) throws Exception {
        LOG.info("sort file {} start", srcFilename);
        String tmpFilename = srcFilename + ".temp";
        ProcessBuilder processBuilder = new ProcessBuilder();
        processBuilder.command("sort", "-k", index.toString(), "-t", separator, srcFilename);
        processBuilder.redirectOutput(new File(tmpFilename));
        processBuilder.redirectError(new File(logFilename));
        Process process = processBuilder.start();
        // waitFor must finish before exitValue is read, since exitValue throws
        // IllegalThreadStateException while the process is still running.
        process.waitFor();
        File srcFile = new File(srcFilename);
        File tmpFile = new File(tmpFilename);
        int exitValue = process.exitValue();
        if (exitValue == 0 && tmpFile.exists() && tmpFile.length() == srcFile.length()) {
            // The source is deleted first so the rename in mv goes to a free name.
            delete(srcFile);
            mv(tmpFilename, srcFilename);
            LOG.info("sort file {} successfully", srcFilename);
        } else {
            LOG.warn("sort file {} failure process exit value {} tmpFile {} length {}", srcFilename,
                    exitValue, tmpFilename, tmpFile.length());
        }
    }

    /**
     * Reads all bytes through NIO Files; an IOException reaches the caller unchanged.
     */
    public static byte[] readBinaryFromFile(String filename) throws IOException {
        return Files.readAllBytes(Paths.get(filename));
    }

    /**
     * Derives an output directory from the first file: walks up from its parent directory to the
     * nearest element that is 'init' (any case) or all digits, keeps the path up to it and appends
     * subName, HASH_DIR by default. E.g. '/data/job/123/in/a.csv' with 'mid' gives
     * '/data/job/123/mid'. Returns null if no such element lies above the root.
     */
    public static String getMidBasePath(List<String> files, String subName) {
        if (subName == null || subName.isEmpty()) {
            subName = HASH_DIR;
        }
        String originPath = files.get(0);
        File originFile = new File(originPath);
        // Splitting an absolute path on '/' gives an empty first element for the root, which is
        // why the walk stops above index 0 and why joining restores the leading slash.
        String[] paths = originFile.getAbsolutePath().split(PATH_SPLITTER);
        Integer stepIndex = paths.length - 2;
        while (stepIndex > 0 && !paths[stepIndex].equalsIgnoreCase("init")
                && !paths[stepIndex].matches("[0-9]+")) {
            stepIndex--;
        }
        if (stepIndex <= 0) {
            LOG.error("Generate middle base path error for {}", originFile);
            return null;
        }
        String[] finalPath = Arrays.copyOfRange(paths, 0, stepIndex + 1);
        String baseOutputPath = String.join(PATH_SPLITTER, finalPath) + PATH_SPLITTER + subName;
        return baseOutputPath;
    }

    /**
     * Same as the method below with no step suffix.
     */
    public static String getHashBasePath(List<String> files) {
        return getHashBasePath(files, null);
    }

    /**
     * Same walk as getMidBasePath but always appends HASH_DIR and, when step is given, the step
     * number straight after it with no separator: step 2 gives '/data/job/123/hash2'.
     */
    public static String getHashBasePath(List<String> files, Integer step) {
        String originPath = files.get(0);
        File originFile = new File(originPath);
        String[] paths = originFile.getAbsolutePath().split(PATH_SPLITTER);
        Integer stepIndex = paths.length - 2;
        while (stepIndex > 0 && !paths[stepIndex].equalsIgnoreCase("init")
                && !paths[stepIndex].matches("[0-9]+")) {
            stepIndex--;
        }
        if (stepIndex <= 0) {
            LOG.error("Generate hash base path error for {}", originFile);
            return null;
        }
        String[] finalPath = Arrays.copyOfRange(paths, 0, stepIndex + 1);
        String baseOutputPath = String.join(PATH_SPLITTER, finalPath)
                + PATH_SPLITTER + HASH_DIR;
        return step == null ? baseOutputPath : baseOutputPath + step;
    }

    /**
     * Plain join without any walk, e.g. '/out' gives '/out/hash'.
     */
    public static String getHashBasePath(String dir) {
        String baseOutputPath = dir + PATH_SPLITTER + HASH_DIR;
        return baseOutputPath;
    }

    /**
     * Marker path the split methods create inside their output directory once all buckets are
     * written; list and getDirFiles skip paths containing Constants.SUCCESS_FILE, so the marker is
     * never read back as a bucket.
     */
    public static String getHashSuccessFile(String baseOutputPath) {
        String successFile = baseOutputPath + PATH_SPLITTER + Constants.SUCCESS_FILE;
        return successFile;
    }

    /**
     * Hash split that deletes the input files afterwards.
     */
    public static List<String> hashSplitFile(List<String> files, String outputDir,
                                             Integer splitCount, String hashKey,
                                             String columnSplitter) throws WuliangException {
        return hashSplitFile(files, outputDir, splitCount, hashKey, columnSplitter, true);
    }

    /**
     * Spreads the data rows of header-led files into bucket files named by bucket number under
     * outputDir, routed by hashKey of the hashKey column. To bound open writers, the inputs are
     * reread once per window of HASH_SPLIT_OUT_PUT_MAX_COUNT buckets: splitCount 250 takes three
     * passes for buckets 0-99, 100-199 and 200-249. Only buckets that get a row are created and
     * returned. The marker is created last, after optional deletion of the inputs, so its presence
     * means every pass finished.
     */
    public static List<String> hashSplitFile(
            List<String> files, String outputDir, Integer splitCount,
            String hashKey, String columnSplitter, boolean deleteOrig)
            throws WuliangException {
        LOG.info("Start hash files [length {}] into count {} with key {}",
                files.size(), splitCount, hashKey);
        if (files == null || files.isEmpty()) {
            throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR, "Hash file to split file error!");
        }
        List<String> finalOutput = new ArrayList<>();
        LOG.info("Get hash output path {}", outputDir);
        createDir(outputDir);
        try {
            for (int start = 0; start < splitCount; start += HASH_SPLIT_OUT_PUT_MAX_COUNT) {
                LOG.info("Start handler hash split {} and {} total {}", start,
                        HASH_SPLIT_OUT_PUT_MAX_COUNT, splitCount);
                finalOutput.addAll(innerHashSplit(files, columnSplitter, hashKey,
                        outputDir, start, HASH_SPLIT_OUT_PUT_MAX_COUNT, splitCount));
            }
            if (deleteOrig) {
                LOG.info("Mock delete files {}", files);
                deleteFiles(files);
            } else {
                LOG.info("Skip delete orig files .....");
            }
            String successFile = getHashSuccessFile(outputDir);
            FileTool.create(successFile);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler  hash splitter {}", e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Hash split file error");
        }
        return finalOutput;
    }


    /**
     * Same windowed flow as hashSplitFile but routes rows with shuffleKey, so a numeric key goes
     * to its own value modulo splitCount, and each row is trimmed before being split and written.
     */
    public static List<String> shuffleSplitFile(List<String> files, String outputDir,
                                                Integer splitCount, String hashKey,
                                                String columnSplitter, boolean deleteOrig)
            throws WuliangException {
        LOG.info("Start shuffle files [length {}] into count",
                files.size(), splitCount);
        if (files == null || files.isEmpty()) {
            throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR, "shuffle file to split file error!");
        }
        List<String> finalOutput = new ArrayList<>();
        LOG.info("Get shuffle output path {}", outputDir);
        createDir(outputDir);
        try {
            for (int start = 0; start < splitCount; start += HASH_SPLIT_OUT_PUT_MAX_COUNT) {
                LOG.info("Start handler hash split {} and {} total {}", start,
                        HASH_SPLIT_OUT_PUT_MAX_COUNT, splitCount);
                finalOutput.addAll(innerShuffleSplit(files, columnSplitter, hashKey,
                        outputDir, start, HASH_SPLIT_OUT_PUT_MAX_COUNT, splitCount));
            }
            if (deleteOrig) {
                LOG.info("Mock delete files {}", files);
                deleteFiles(files);
            } else {
                LOG.info("Skip delete orig files .....");
            }
            String successFile = getHashSuccessFile(outputDir);
            FileTool.create(successFile);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler  hash splitter {}", e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Hash split file error");
        }
        return finalOutput;
    }

    /**
     * One pass over all inputs for buckets currentStart up to currentStart + currentCount - 1.
     * Each file's own header picks the key column, and a file with no row after its header is
     * skipped. A bucket file is opened on its first row with the header of the file that produced
     * it and then takes rows from every later file too, so all inputs are expected to share one
     * header. Writers are closed only after every input is read.
     */
    private static List<String> innerHashSplit(List<String> files, String columnSplitter,
                                               String hashKey,
                                               String baseOutputPath, Integer currentStart,
                                               Integer currentCount, Integer totalCount)
            throws WuliangException {
        String handlerFile = "";
        int hashResult = 0;
        String next = "";
        List<String> finalOutput = new ArrayList<>();
        BufferedWriter[] outputWriters = new BufferedWriter[currentCount];
        try {
            String headerLine;
            File splitFile;
            LineIterator fileScanner;
            for (String fileName : files) {
                handlerFile = fileName;
                splitFile = new File(fileName);
                fileScanner = FileUtils.lineIterator(splitFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ", fileName);
                    continue;
                }
                headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    throw new WuliangException(
                            ErrorCode.INTERNAL_ERROR_FOR, "Header is null for file " + fileName);
                }
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ,skip handler", fileName);
                    continue;
                }
                // If hashKey is not in the header, column 0 is used without any warning.
                int hashIndex = 0;
                String[] headers = headerLine.split(columnSplitter, -1);
                for (int column = 0; column < headers.length; column++) {
                    if (hashKey.equals(headers[column])) {
                        hashIndex = column;
                        break;
                    }
                }
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine();
                    String[] lines = next.split(columnSplitter, -1);
                    // A row with fewer fields than hashIndex + 1 throws
                    // ArrayIndexOutOfBoundsException, which ends the whole split.
                    String key = lines[hashIndex];
                    // The modulus is totalCount, not the window size, so a key maps to the same
                    // bucket whichever pass handles it; rows outside the current window are
                    // skipped and picked up by their own pass.
                    hashResult = hashKey(key, totalCount);
                    if (hashResult >= currentStart
                            && hashResult < currentStart + currentCount
                            && hashResult < totalCount) {
                        // E.g. window start 100 and bucket 137 use writer slot 37 and the file
                        // '<base>/137'.
                        int writeIndex = hashResult - currentStart;
                        if (outputWriters[writeIndex] == null) {
                            String outputFile = baseOutputPath + PATH_SPLITTER + hashResult;
                            LOG.info("Out put stream {} for {} - {} is null, create", writeIndex,
                                    hashResult, currentStart);
                            finalOutput.add(outputFile);
                            FileTool.create(outputFile);
                            // FileWriter encodes with the platform default charset, while input is
                            // read as UTF-8.
                            FileWriter fileStream = new FileWriter(outputFile);
                            outputWriters[writeIndex] = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
                            outputWriters[writeIndex].write(headerLine + System.lineSeparator());
                        }
                        outputWriters[hashResult - currentStart].write(next + System.lineSeparator());
                    }
                }
                fileScanner.close();
            }
            for (int index = 0; index < currentCount; index++) {
                if (outputWriters[index] != null) {
                    outputWriters[index].flush();
                    outputWriters[index].close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler file {} str {} index  {} hash splitter {}",
                    handlerFile, next, hashResult, e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Hash split file error");
        }
        return finalOutput;
    }

    /**
     * Same as innerHashSplit except that each row is trimmed before splitting and routed with
     * shuffleKey; windowing and on-demand bucket creation work the same way.
     */
    private static List<String> innerShuffleSplit(List<String> files, String columnSplitter,
                                                  String hashKey,
                                                  String baseOutputPath, Integer currentStart,
                                                  Integer currentCount, Integer totalCount)
            throws WuliangException {
        String handlerFile = "";
        int hashResult = 0;
        String next = "";
        List<String> finalOutput = new ArrayList<>();
        BufferedWriter[] outputWriters = new BufferedWriter[currentCount];
        try {
            String headerLine;
            File splitFile;
            LineIterator fileScanner;
            for (String fileName : files) {
                handlerFile = fileName;
                splitFile = new File(fileName);
                fileScanner = FileUtils.lineIterator(splitFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ", fileName);
                    continue;
                }
                headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    throw new WuliangException(
                            ErrorCode.INTERNAL_ERROR_FOR, "Header is null for file " + fileName);
                }
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ,skip handler", fileName);
                    continue;
                }
                int hashIndex = 0;
                String[] headers = headerLine.split(columnSplitter, -1);
                for (int column = 0; column < headers.length; column++) {
                    if (hashKey.equals(headers[column])) {
                        hashIndex = column;
                        break;
                    }
                }
                while (fileScanner.hasNext()) {
                    // Trimming removes whitespace around the whole row only, so it changes the key
                    // only when the key column is first or last: a last field '42 ' becomes '42',
                    // parses as a number and goes to bucket 42 % totalCount instead of a hash
                    // bucket.
                    next = fileScanner.nextLine().trim();
                    String[] lines = next.split(columnSplitter, -1);
                    String key = lines[hashIndex];
                    hashResult = shuffleKey(key, totalCount);
                    if (hashResult >= currentStart
                            && hashResult < currentStart + currentCount
                            && hashResult < totalCount) {
                        int writeIndex = hashResult - currentStart;
                        if (outputWriters[writeIndex] == null) {
                            String outputFile = baseOutputPath + PATH_SPLITTER + hashResult;
                            LOG.info("Out put stream {} for {} - {} is null, create", writeIndex,
                                    hashResult, currentStart);
                            finalOutput.add(outputFile);
                            FileTool.create(outputFile);
                            FileWriter fileStream = new FileWriter(outputFile);
                            outputWriters[writeIndex] = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
                            outputWriters[writeIndex].write(headerLine + System.lineSeparator());
                        }
                        outputWriters[hashResult - currentStart].write(next + System.lineSeparator());
                    }
                }
                fileScanner.close();
            }
            for (int index = 0; index < currentCount; index++) {
                if (outputWriters[index] != null) {
                    outputWriters[index].flush();
                    outputWriters[index].close();
                }
            }
        } catch (Exception e) {
            LOG.error("Error handler file {} str {} index  {} hash splitter {}",
                    handlerFile, next, hashResult, e.getMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Hash split file error");
        }
        return finalOutput;
    }

    /**
     * Single pass that opens all splitCount writers at once, files 0 to splitCount - 1 under
     * baseOutputPath, when the first file with data rows is reached; every bucket therefore exists
     * and carries that first header even if it gets no rows. Inputs are kept, and the marker is
     * created after all writers close.
     */
    public static List<String> hashSplitFileNoDelete(List<String> files, Integer splitCount,
                                                     String hashKey, String columnSplitter,
                                                     String baseOutputPath)
            throws WuliangException {
        LOG.info("Start hash files [length {}] into count {} with key {}",
                files.size(), splitCount, hashKey);
        if (files == null || files.isEmpty()) {
            throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR, "Hash file to split file error!");
        }
        List<String> finalOutput = new ArrayList<>();
        createDir(baseOutputPath);
        BufferedWriter[] outputWriters = new BufferedWriter[splitCount];
        String handlerFile = "";
        int hashResult = 0;
        String next = "";
        try {
            boolean firstFile = true;
            for (String fileName : files) {
                handlerFile = fileName;
                File splitFile = new File(fileName);
                LineIterator fileScanner = FileUtils.lineIterator(splitFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ", fileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                            "Header is null for file " + fileName);
                }
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ,skip handler", fileName);
                    continue;
                }
                int hashIndex = 0;
                String[] headers = headerLine.split(columnSplitter, -1);
                for (int column = 0; column < headers.length; column++) {
                    if (hashKey.equals(headers[column])) {
                        hashIndex = column;
                        break;
                    }
                }
                // If no input has a data row, no bucket files are created and the result is empty,
                // yet the marker is still created below.
                if (firstFile) {
                    for (int index = 0; index < splitCount; index++) {
                        String outputFile = baseOutputPath + PATH_SPLITTER + index;
                        finalOutput.add(outputFile);
                        FileTool.create(outputFile);
                        FileWriter fileStream = new FileWriter(outputFile);
                        outputWriters[index] = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
                        outputWriters[index].write(headerLine + System.lineSeparator());
                    }
                    firstFile = false;
                }
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine().trim();
                    String[] lines = next.split(columnSplitter, -1);
                    String key = lines[hashIndex];
                    hashResult = hashKey(key, splitCount);
                    // hashKey returns a value from 0 to splitCount - 1 for any positive
                    // splitCount, so the else branch only logs.
                    if (hashResult >= 0 && hashResult < outputWriters.length) {
                        outputWriters[hashResult].write(next + System.lineSeparator());
                    } else {
                        LOG.warn("Str {} get hash number {} out of split count {}",
                                key, hashResult, splitCount);
                    }
                }
                fileScanner.close();
            }
            for (int index = 0; index < splitCount; index++) {
                if (outputWriters[index] != null) {
                    outputWriters[index].flush();
                    outputWriters[index].close();
                }
            }
            String successFile = getHashSuccessFile(baseOutputPath);
            FileTool.create(successFile);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler file {} str {} index  {} hash splitter {}",
                    handlerFile, next, hashResult, e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Hash split file error");
        }
        return finalOutput;
    }

    /**
     * Same single pass as hashSplitFileNoDelete, but deletes the input files once every bucket is
     * closed and before the marker is created.
     */
    public static List<String> hashSplitFile(List<String> files, Integer splitCount,
                                             String hashKey, String columnSplitter,
                                             String baseOutputPath)
            throws WuliangException {
        LOG.info("Start hash files [length {}] into count {} with key {}",
                files.size(), splitCount, hashKey);
        if (files == null || files.isEmpty()) {
            throw new WuliangException(
                    ErrorCode.INTERNAL_ERROR_FOR, "Hash file to split file error!");
        }
        List<String> finalOutput = new ArrayList<>();
        createDir(baseOutputPath);
        BufferedWriter[] outputWriters = new BufferedWriter[splitCount];
        String handlerFile = "";
        int hashResult = 0;
        String next = "";
        try {
            boolean firstFile = true;
            for (String fileName : files) {
                handlerFile = fileName;
                File splitFile = new File(fileName);
                LineIterator fileScanner = FileUtils.lineIterator(splitFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ", fileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    throw new WuliangException(
                            ErrorCode.INTERNAL_ERROR_FOR, "Header is null for file " + fileName);
                }
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line ,skip handler", fileName);
                    continue;
                }
                int hashIndex = 0;
                String[] headers = headerLine.split(columnSplitter, -1);
                for (int column = 0; column < headers.length; column++) {
                    if (hashKey.equals(headers[column])) {
                        hashIndex = column;
                        break;
                    }
                }
                if (firstFile) {
                    for (int index = 0; index < splitCount; index++) {
                        String outputFile = baseOutputPath + PATH_SPLITTER + index;
                        finalOutput.add(outputFile);
                        FileTool.create(outputFile);
                        FileWriter fileStream = new FileWriter(outputFile);
                        outputWriters[index] = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
                        outputWriters[index].write(headerLine + System.lineSeparator());
                    }
                    firstFile = false;
                }
                while (fileScanner.hasNext()) {
                    next = fileScanner.nextLine().trim();
                    String[] lines = next.split(columnSplitter, -1);
                    String key = lines[hashIndex];
                    hashResult = hashKey(key, splitCount);
                    if (hashResult >= 0 && hashResult < outputWriters.length) {
                        outputWriters[hashResult].write(next + System.lineSeparator());
                    } else {
                        LOG.warn("Str {} get hash number {} out of split count {}",
                                key, hashResult, splitCount);
                    }
                }
                fileScanner.close();
            }
            for (int index = 0; index < splitCount; index++) {
                if (outputWriters[index] != null) {
                    outputWriters[index].flush();
                    outputWriters[index].close();
                }
            }
            LOG.info("Mock delete files {}", files);
            deleteFiles(files);
            String successFile = getHashSuccessFile(baseOutputPath);
            FileTool.create(successFile);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler file {} str {} index  {} hash splitter {}",
                    handlerFile, next, hashResult, e.getLocalizedMessage());
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Hash split file error");
        }
        return finalOutput;
    }

    /**
     * Maps a key into 0..hashNum-1 from String.hashCode. Math.abs is applied after the remainder,
     * which lies between -(hashNum - 1) and hashNum - 1, so it cannot overflow: hashCode -7 with
     * hashNum 4 gives |-3| = 3. A null key picks a random bucket.
     */
    public static Integer hashKey(String line, Integer hashNum) {
        if (line == null) {
            return random.nextInt(hashNum);
        }
        int hash = line.hashCode();
        return Math.abs(hash % hashNum);
    }

    /**
     * A key that parses as an int uses its own value, so '42' with hashNum 10 goes to bucket 2 and
     * consecutive ids spread round-robin. Anything else, such as '4.2' or a number outside int
     * range, falls back to hashCode. A null key picks a random bucket.
     */
    public static Integer shuffleKey(String line, Integer hashNum) {
        if (line == null) {
            return random.nextInt(hashNum);
        }
        int hash;
        try {
            hash = Integer.valueOf(line);
        } catch (Exception e) {
            hash = line.hashCode();
        }
        return Math.abs(hash % hashNum);
    }

    /**
     * Average bytes per line, meaning file size divided by the line count. A file with no line
     * count (empty or unreadable) is taken as one line.
     */
    public static Integer perLineBytes(String fileName) throws WuliangException {
        // A directory fails fileExist here, even though getFileSize could size it.
        if (!FileTool.fileExist(fileName)) {
            LOG.error("Error while get per line byte for file {} (File not exist)",
                    fileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "File not exist!");
        }
        Long fileSize = FileTool.getFileSize(fileName);
        int fileNumber = FileTool.getFileLineNumber(fileName);
        // E.g. 1000 bytes over 10 counted lines gives 100. getFileLineNumber counts terminators,
        // so a one-line file without a trailing newline counts 0 lines and its whole size is
        // returned.
        Long perLineSize = (fileSize / Math.max(fileNumber, 1));
        return perLineSize.intValue();
    }

    /**
     * Writes the pieces next to the source file.
     */
    public static List<String> splitFile(String fileName, int splitCount)
            throws WuliangException {
        return splitFile(fileName, splitCount, null);
    }

    /**
     * Cuts a header-led file into pieces name.001, name.002 and so on in targetPath, or the
     * source's directory, each starting with the header. Each piece takes up to lineOfChunk + 1
     * rows: 11 counted lines and splitCount 3 give totalLine 10 and lineOfChunk 3, so pieces of 4,
     * 4 and 2 rows. The piece count follows from the chunk size, not splitCount itself. The source
     * is deleted after the last piece is closed.
     */
    public static List<String> splitFile(String fileName, int splitCount, String targetPath)
            throws WuliangException {
        LOG.info("Start split file {} to {} with path {}", fileName, splitCount, targetPath);
        int counter = 1;
        List<String> files = new ArrayList<>();
        int totalLine = FileTool.getFileLineNumber(fileName) - 1;
        int lineOfChunk = totalLine / splitCount;
        String eof = System.lineSeparator();

        File file = new File(fileName);
        try {
            String name = file.getName();
            LineIterator iterator = FileUtils.lineIterator(file, "UTF-8");
            if (!iterator.hasNext()) {
                LOG.warn("File {} has no line ", file);
                return Collections.EMPTY_LIST;
            }
            String headerLine = iterator.nextLine();
            if (headerLine == null) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Header is null");
            }

            while (iterator.hasNext()) {
                File newFile;
                OutputStream out;
                String line;
                byte[] bytes;
                int fileLine;
                String parentPath = targetPath;
                if (null == parentPath) {
                    parentPath = file.getParent();
                }
                // %03d zero-pads the counter: counter 7 gives 'data.csv.007'; from 1000 on the
                // suffix grows to four digits.
                newFile = new File(parentPath, name + '.' + String.format("%03d", counter++));
                out = new BufferedOutputStream(new FileOutputStream(newFile));
                // Pieces are written in the platform default charset although the source is read
                // as UTF-8, and every row is trimmed.
                out.write((headerLine + eof).getBytes(Charset.defaultCharset()));
                for (fileLine = 0; fileLine <= lineOfChunk && iterator.hasNext(); fileLine++) {
                    line = iterator.nextLine().trim();
                    bytes = (line + eof).getBytes(Charset.defaultCharset());
                    out.write(bytes);
                }
                out.flush();
                out.close();
                files.add(newFile.getAbsolutePath());
            }
            FileTool.delete(fileName);
            return files;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Split file {} get exception {}", e);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Split file error !");
        }
    }

    /**
     * Inner join of big files against a key-to-value map built from the small files by
     * loadColumnsIntoMemory. Big files are matched by position, not header names: column 0 is the
     * key and column 1 is carried. A big row 'u1,7,x' with map entry u1 to 'a' becomes 'u1,7,a'.
     * Returns false for missing big files or a blank key; an empty map writes only the header.
     */
    public static boolean fileJoin(List<String> bigFiles, List<String> smallFiles,
                                   String mappingKey, String header,
                                   String split, String outputFile,
                                   String mappingOutputSmall)
            throws WuliangException {
        Map<String, String> smallData = loadColumnsIntoMemory(smallFiles,
                mappingKey, mappingOutputSmall, split);
        // The small files are loaded before these checks, so they are read even when the method
        // then returns false.
        if (bigFiles == null || bigFiles.isEmpty() || Strings.isBlank(mappingKey)) {
            return false;
        }
        if (null == smallData || smallData.isEmpty()) {
            // write adds no line break and uses the platform default charset, so the header text
            // lands exactly as given.
            write(outputFile, header);
            return true;
        }
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for (String diskFileName : bigFiles) {
                File diskFile = new File(diskFileName);
                LineIterator iterator = FileUtils.lineIterator(diskFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", diskFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    if (header == null) {
                        header = headerLine + "\n";
                    }
                    // A given header is written as is, so it must carry its own line break.
                    out.write(header);
                    firstFile = false;
                }
                if (headerLine == null) {
                    LOG.error("Error while load null file {}",
                            diskFile.getAbsolutePath());
                    return false;
                }
                String[] columns = headerLine.split(split, -1);
                int index = 0;
                int mappingBigIndex = 1;
                LOG.info("Load into memory with header {} id {}", mappingKey, index);
                int line = 0;
                while (iterator.hasNext()) {
                    // Rows with fewer than two fields throw here, which ends the join with
                    // SS_RUN_JOB_ERROR_FOR.
                    String next = iterator.next();
                    String[] lines = next.split(split, -1);
                    if (smallData.containsKey(lines[index])) {
                        next = new StringBuilder()
                                .append(lines[index]).append(split)
                                .append(lines[mappingBigIndex]).append(split)
                                .append(smallData.get(lines[index])).toString();
                        out.write(next + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}", diskFile, line);
                out.flush();
                iterator.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", bigFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * Semi-join: collects the localMappingKey column of localFiles into a set, then for each
     * joinFiles row whose joinMappingKey value is in that set writes only its joinOutput column,
     * one per line. Column positions come from each join file's own header, and a name not found
     * falls back to column 0. Duplicate rows in joinFiles give duplicate output lines.
     */
    public static void fileJoinWithPrecacheIntersection(List<String> joinFiles,
                                                        List<String> localFiles,
                                                        String joinMappingKey,
                                                        String localMappingKey,
                                                        String header,
                                                        String split,
                                                        String outputFile,
                                                        String joinOutput)
            throws WuliangException {
        Set<String> smallData = loadColumnIntoMemory(localFiles, localMappingKey, split);
        LOG.info("FileJoinWithPrecacheIntersection small data size is {}",
                smallData == null ? 0 : smallData.size());
        // Missing join files or a blank key return without touching outputFile; an empty local key
        // set writes only the given header.
        if (joinFiles == null || joinFiles.isEmpty() || Strings.isBlank(joinMappingKey)) {
            return;
        }
        if (null == smallData || smallData.isEmpty()) {
            FileTool.write(outputFile, header);
            return;
        }
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, FileTool.BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for (String diskFileName : joinFiles) {
                File diskFile = new File(diskFileName);
                LineIterator iterator = FileUtils.lineIterator(diskFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", diskFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    if (header == null) {
                        header = headerLine + "\n";
                    }
                    // A given header here must also carry its own line break.
                    out.write(header);
                    firstFile = false;
                }
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFile.getAbsolutePath());
                    return;
                }
                String[] headers = headerLine.split(split, -1);
                int joinOutputIndex = 0;
                int joinMappingKeyIndex = 0;
                // Both names are checked on every column, so joinOutput and joinMappingKey may name
                // the same column.
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].equals(joinOutput)) {
                        joinOutputIndex = i;
                    }
                    if (headers[i].equals(joinMappingKey)) {
                        joinMappingKeyIndex = i;
                    }
                }
                int line = 0;
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    String[] lines = next.split(split, -1);
                    if (smallData.contains(lines[joinMappingKeyIndex])) {
                        next = lines[joinOutputIndex];
                        out.write(next + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}", diskFile, line);
                out.flush();
                iterator.close();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", joinFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * Comma-separated form of the join below.
     */
    public static boolean fileJoin(List<String> diskFiles, List<String> filterFile,
                                   String mappingKey, String header, String outputFile)
            throws WuliangException {
        return fileJoin(diskFiles, filterFile, mappingKey, header, outputFile, ",");
    }

    /**
     * Keeps the disk rows whose mappingKey value appears in the filter files, copying them
     * unchanged under the first disk file's trimmed header. The filter files are always read with
     * a comma splitter, whatever splitter is given for the disk files. Duplicate filter values
     * collapse in the set, so each disk row is written at most once.
     */
    public static boolean fileJoin(List<String> diskFiles, List<String> filterFile,
                                   String mappingKey, String header, String outputFile,
                                   String splitter)
            throws WuliangException {
        LOG.info("Start file join with mappingkey {} header {} output {} \n disk {} \n filter {}",
                mappingKey, header, outputFile, diskFiles, filterFile);
        Set<String> mmData = loadColumnIntoMemory(filterFile, mappingKey);
        if (mmData == null || mmData.isEmpty()) {
            // Nothing to filter by: write only the header
            try {
                LOG.warn("Filter file {} get mapping key {} null", filterFile, mappingKey);
                FileWriter fileStream = new FileWriter(outputFile);
                BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
                out.write(header);
                out.close();
            } catch (Exception e) {
                // A failed header write is not reported: this branch returns true either way.
                return true;
            }
            return true;
        }
        LOG.info("Mapping file {} from disk into memory with key {} splitter {} to output {} mmSize {}",
                diskFiles, mappingKey, splitter, outputFile, mmData.size());

        // Checked only after the filter set is loaded; returning false here means nothing was
        // written.
        if (diskFiles == null || diskFiles.isEmpty() || mappingKey == null) {
            return false;
        }
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for (String diskFileName : diskFiles) {
                File diskFile = new File(diskFileName);
                LineIterator iterator = FileUtils.lineIterator(diskFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", diskFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFile.getAbsolutePath());
                    return false;
                }
                if (firstFile) {
                    // Only the first non-empty disk file contributes the header; later headers are
                    // read just to find the key column.
                    out.write(headerLine.trim() + "\n");
                    firstFile = false;
                }
                String[] columns = headerLine.split(splitter, -1);
                int index = 0;
                for (int column = 0; column < columns.length; column++) {
                    if (mappingKey.equals(columns[column])) {
                        index = column;
                        break;
                    }
                }
                LOG.info("Load into memory with header {} id {}", mappingKey, index);
                int line = 0;
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    String[] lines = next.split(splitter, -1);
                    if (mmData.contains(lines[index])) {
                        out.write(next + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}", diskFile, line);
                out.flush();
                iterator.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", diskFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * Projects cache-file rows onto cacheColumns, in that order, for rows whose cacheMappingKey
     * value appears in the joinMappingKey column of the join files, which are read with commas.
     * cacheColumns {id, age} over header 'age,id,name' map to indexes 1 and 0, so row '30,u1,Ann'
     * becomes 'u1,30'. outputHeader is written as given and so needs its own line break; a name
     * missing from the header falls back to column 0.
     */
    public static boolean fileJoin(List<String> cacheFiles, List<String> joinFiles,
                                   String cacheMappingKey, String joinMappingKey,
                                   String outputHeader, String[] cacheColumns, String outputFile, String split)
            throws WuliangException {
        LOG.info("File join cacheFiles is : {}, joinFiles is : {}", cacheFiles, joinFiles);
        Set<String> joinMemory = loadColumnIntoMemory(joinFiles, joinMappingKey);
        if (joinMemory == null || joinMemory.isEmpty()) {
            // Nothing to join with: write only the header
            try {
                LOG.warn("Filter file {} get mapping key {} null", joinFiles, joinMappingKey);
                FileWriter fileStream = new FileWriter(outputFile);
                BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
                out.write(outputHeader);
                out.close();
            } catch (Exception e) {
                return true;
            }
            return true;
        }
        if (cacheFiles == null || cacheFiles.isEmpty() || Strings.isBlank(cacheMappingKey)) {
            // Returns false without writing only after the join side was found non-empty; the
            // cache side is checked second.
            return false;
        }
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            boolean firstFile = true;
            for (String cacheFileName : cacheFiles) {
                File cacheFile = new File(cacheFileName);
                LineIterator iterator = FileUtils.lineIterator(cacheFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("File {} is empty, skip join", cacheFileName);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    out.write(outputHeader);
                    firstFile = false;
                }
                if (Strings.isBlank(headerLine)) {
                    LOG.error("Error while load null file {}", cacheFile.getAbsolutePath());
                    return false;
                }
                String[] headers = headerLine.split(split, -1);
                int[] cacheColumnsIndex = new int[cacheColumns.length];
                int index = 0;
                for (int column = 0; column < headers.length; column++) {
                    if (cacheMappingKey.equals(headers[column])) {
                        index = column;
                        break;
                    }
                }
                for (int i = 0; i < cacheColumns.length; i++) {
                    for (int j = 0; j < headers.length; j++) {
                        if (cacheColumns[i].equals(headers[j])) {
                            cacheColumnsIndex[i] = j;
                            break;
                        }
                    }
                }
                int line = 0;
                // One array serves every row; it is fully overwritten each time because it has
                // exactly one slot per cache column.
                String[] outputLines = new String[cacheColumns.length];
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    String[] lines = next.split(split, -1);
                    if (joinMemory.contains(lines[index])) {
                        next = "";
                        for (int i = 0; i < cacheColumnsIndex.length; i++) {
                            outputLines[i] = lines[cacheColumnsIndex[i]];
                        }
                        out.write(StringUtils.join(outputLines, split) + "\n");
                        line++;
                    }
                }
                LOG.info("File {} write line {}", cacheFile, line);
                out.flush();
                iterator.close();
            }
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", cacheFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Run join task error !");
        }
    }

    /**
     * Loads every data row of the comma-separated inputs into memory, keeps the mappingName column
     * then the attrList columns, shuffles the rows and writes them under
     * 'smpc_index_uid,<mappingName>,<attrs>'. Positions come from the first non-empty file's
     * header only. Each row starts with a comma, so its smpc_index_uid field is empty, and a
     * column missing from the header becomes an empty field: header 'id,age', mappingName id,
     * attrList [age] and row 'u1,30' give ',u1,30'.
     */
    public static boolean fileShuffle(List<String> inputFiles,
                                      String outputFile, String mappingName,
                                      List<String> attrList, boolean delOrgFiles)
            throws WuliangException {
        BufferedWriter out;
        LineIterator iterator;
        List<String> lines = new ArrayList<>();
        Map<String, Integer> keyIndex = new HashMap<>(attrList.size() + 1);
        boolean firstFile = true;
        try {
            for (String inputFile : inputFiles) {
                File fFile = new File(inputFile);
                iterator = FileUtils.lineIterator(fFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("Error while load null file {}", inputFile);
                    continue;
                }
                String headerLine = iterator.nextLine();
                if (firstFile) {
                    String[] headers = headerLine.split(",", -1);
                    for (int column = 0; column < headers.length; column++) {
                        if (headers[column].equals(mappingName)) {
                            keyIndex.put(mappingName, column);
                        } else if (attrList.contains(headers[column])) {
                            keyIndex.put(headers[column], column);
                        }
                    }
                    firstFile = false;
                }
                String[] columns;
                int rowCount = 0;
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    columns = next.split(",", -1);
                    StringBuilder sb = new StringBuilder();
                    Integer idx = keyIndex.getOrDefault(mappingName, -1);
                    if (idx < 0) {
                        sb.append(",");
                    } else {
                        sb.append("," + columns[idx]);
                    }
                    for (String attr : attrList) {
                        idx = keyIndex.getOrDefault(attr, -1);
                        if (idx < 0) {
                            sb.append(",");
                        } else {
                            sb.append("," + columns[idx]);
                        }
                    }
                    lines.add(sb.toString());
                    rowCount ++;
                }
                LOG.info("File {} write line {}", inputFile, rowCount);
                iterator.close();
            }

            StringBuilder newHead = new StringBuilder();
            newHead.append("smpc_index_uid");
            newHead.append("," + mappingName);
            for (String attr : attrList) {
                newHead.append("," + attr);
            }

            // Collections.shuffle uses its own random source, not the shared random field, and
            // needs every row in memory, so input size is bounded by the heap.
            Collections.shuffle(lines);

            FileWriter fileStream = new FileWriter(outputFile);
            out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            out.write(newHead + "\n");
            for (String line : lines) {
                out.write(line + "\n");
            }

            out.flush();
            out.close();

            // Inputs are deleted only after the output is closed.
            if (delOrgFiles) {
                deleteFiles(inputFiles);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler files {} ", inputFiles);
            throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load file in memory error!");
        }
    }

    /**
     * Builds a map from the mappingKey column to the mapping column across all files, each located
     * by its own header; a later row with the same key overwrites an earlier one, so the last
     * occurrence wins. The lookups form an if/else, so a mapping name equal to mappingKey leaves
     * mappingIndex at 0, and any name not found also means column 0. Returns null for a missing
     * file list or blank key.
     */
    public static Map<String, String> loadColumnsIntoMemory(
            List<String> files, String mappingKey, String mapping, String split)
            throws WuliangException {
        if (files == null || files.isEmpty() || Strings.isBlank(mappingKey)) {
            return null;
        }
        Map<String, String> result = new HashMap<>();
        for (String file : files) {
            try {
                File fFile = new File(file);
                LineIterator iterator = FileUtils.lineIterator(fFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("Error while load null file {}", file);
                    continue;
                }
                String headerLine = iterator.nextLine();
                String[] headers = headerLine.split(split, -1);
                int index = 0;
                int mappingIndex = 0;
                for (int column = 0; column < headers.length; column++) {
                    if (mappingKey.equals(headers[column])) {
                        index = column;
                    } else if (mapping.equals(headers[column])) {
                        mappingIndex = column;
                    }
                }
                LOG.info("Load into memory with header {} id {}", mappingKey, index);
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] lines = next.split(split, -1);
                    result.put(lines[index], lines[mappingIndex]);
                }
                iterator.close();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Error handler header {} ", file);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load file in memory error!");
            }
        }
        return result;
    }

    /**
     * Comma-separated form of the loader below.
     */
    public static Set<String> loadColumnIntoMemory(List<String> filterFiles, String mappingName)
            throws WuliangException {
        return loadColumnIntoMemory(filterFiles, mappingName, ",");
    }

    /**
     * Collects the distinct values of one named column across files into a HashSet; missing or
     * empty files are skipped and an absent name falls back to column 0. Returns null rather than
     * an empty set for a null or empty list or a null name, and the join callers treat null and
     * empty alike.
     */
    public static Set<String> loadColumnIntoMemory(List<String> filterFiles, String mappingName, String splitter)
            throws WuliangException {
        LOG.info("Start load file {} from disk into memory with key {} splitter {}",
                filterFiles, mappingName, splitter);
        if (filterFiles == null || filterFiles.isEmpty() || mappingName == null) {
            return null;
        }
        Set<String> result = new HashSet<>();
        for (String filterFile : filterFiles) {
            try {
                File fFile = new File(filterFile);
                if (!fFile.exists()) {
                    continue;
                }
                LineIterator iterator = FileUtils.lineIterator(fFile, "UTF-8");
                if (!iterator.hasNext()) {
                    LOG.warn("Error while load null file {}", filterFile);
                    continue;
                }
                String headerLine = iterator.nextLine();
                String[] headers = headerLine.split(splitter, -1);
                int index = 0;
                for (int column = 0; column < headers.length; column++) {
                    if (mappingName.equals(headers[column])) {
                        index = column;
                        break;
                    }
                }
                while (iterator.hasNext()) {
                    String next = iterator.nextLine();
                    String[] lines = next.split(splitter, -1);
                    result.add(lines[index]);
                }
                // The count logged is the running set size over all files so far, not this file's
                // rows.
                LOG.info("Load into memory with header {} id {} row number {}",
                        mappingName, index, result.size());
                iterator.close();
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Error handler header {} ", filterFile);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load file in memory error!");
            }
        }
        return result;
    }

    /**
     * Uses loadFileIntoMemory to map each local joinKey value to its remoteKeys values, then, for
     * remote rows whose joinKey value is present, maps those remoteKeys values to 'joinKey
     * value,localKeys fields'. Local header 'uid,mid' with row 'u1,m9' and remoteKeys [mid], plus
     * remote header 'uid,age' with row 'u1,30' and localKeys [age], give m9 mapped to 'u1,30'.
     * Remote files are read with commas.
     */
    public static Map<String, String> joinFileIntoMemory(
            List<String> localFiles, List<String> remoteFiles,
            List<String> localKeys, List<String> remoteKeys, String joinKey)
            throws WuliangException {
        LOG.info("Start intersection join in mem for key {} append keys {} {} \n local file {} \n remote file {} ",
                joinKey, localKeys, remoteKeys, localFiles, remoteFiles);
        Map<String, String> joinValues = loadFileIntoMemory(localFiles, joinKey, remoteKeys);
        String splitter = ",";
        Map<String, String> memoryData = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        for (String remoteFileName : remoteFiles) {
            File remoteFile = new File(remoteFileName);
            try {
                LineIterator fileScanner = FileUtils.lineIterator(remoteFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("Error while load null file {}", remoteFile);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                String[] headers = headerLine.split(splitter, -1);
                Map<String, Integer> keys = new LinkedHashMap<>();
                int index = 0;
                for (int column = 0; column < headers.length; column++) {
                    if (joinKey.equals(headers[column])) {
                        index = column;
                    }
                    if (localKeys.contains(headers[column])) {
                        keys.put(headers[column], column);
                    }
                }
                LOG.info("Load into memory with header {} id {}", joinKey, index);
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    String mappingValue = lines[index];
                    if (joinValues.containsKey(mappingValue)) {
                        boolean noFirst = false;
                        sb.append(mappingValue);
                        for (String lineKey : localKeys) {
                            sb.append(",");
                            // Every localKeys name must be in the remote header; otherwise
                            // keys.get returns null, unboxing it throws, and the load ends with
                            // INTERNAL_ERROR_FOR.
                            sb.append(lines[keys.get(lineKey)].trim());
                        }
                        memoryData.put(joinValues.get(mappingValue), sb.toString());
                        sb.setLength(0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOG.error("Error handler mmdata header {} ", remoteFile);
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load mm data error!");
            }
        }
        return memoryData;
    }

    /**
     * Streams instead of returning a map: maps each local joinKey value to its smpc_index_uid,
     * then for each remote row whose joinKey value is known writes 'smpc_index_uid,joinKey
     * value,remoteKeys fields' under the header 'smpc_index_uid,mapping_id,<remoteKeys>'. The
     * joinKey value fills the mapping_id column: local u1 with index 17 and a remote row for u1
     * with age 30 and remoteKeys [age] give '17,u1,30'.
     */
    public static void joinFileMapIntoMemory(List<String> localFiles, List<String> remoteFiles,
                                             List<String> remoteKeys, String joinKey, String outputFile)
            throws WuliangException {
        String step1JoinKey = "smpc_index_uid";
        String mappingKey = "mapping_id";
        Map<String, String> joinValues = loadFileIntoMemory(localFiles, joinKey, Arrays.asList(step1JoinKey));
        LOG.info("Start intersection join in mem for key {} append keys {}  \n local file {} \n remote file " +
                        "{} \n check size {}\n outputFile: {}",
                joinKey, remoteKeys, localFiles, remoteFiles, joinValues.size(), outputFile);
        String splitter = ",";
        StringBuilder sb = new StringBuilder();
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            boolean isFirst = true;
            for (String remoteFileName : remoteFiles) {
                File remoteFile = new File(remoteFileName);

                LineIterator fileScanner = FileUtils.lineIterator(remoteFile, "UTF-8");

                if (!fileScanner.hasNext()) {
                    LOG.warn("Error while load null file {}", remoteFile);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                String[] headers = headerLine.split(splitter, -1);
                String newHeader = step1JoinKey + splitter + mappingKey;
                int index = 0;
                Map<String, Integer> keys = new LinkedHashMap<>();
                for (int column = 0; column < headers.length; column++) {
                    if (joinKey.equals(headers[column])) {
                        index = column;
                    } else {
                        keys.put(headers[column], column);
                    }
                }
                if (remoteKeys != null && !remoteKeys.isEmpty()) {
                    for (String key : remoteKeys) {
                        newHeader = newHeader + splitter;
                        newHeader = newHeader + key;
                    }
                }
                newHeader = newHeader + System.lineSeparator();
                // Only the first non-empty remote file's header is written, ending in the platform
                // line separator like the rows.
                if (isFirst) {
                    out.append(newHeader);
                    isFirst = false;
                }

                LOG.info("Load into memory with header {} id {} new header {} keys {}", joinKey, index, newHeader, keys);
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    String mappingValue = lines[index];
                    //判断mappingKye是否存在于joinValues中
                    if (joinValues.containsKey(mappingValue)) {
                        sb.append(joinValues.get(mappingValue));
                        sb.append(splitter);
                        sb.append(mappingValue);
                        if (!remoteKeys.isEmpty()) {
                            for (String remoteKey : remoteKeys) {
                                if (keys.containsKey(remoteKey)) {
                                    sb.append(splitter);
                                    sb.append(lines[keys.get(remoteKey)].trim());
                                }

                            }
                        }

                        sb.append(System.lineSeparator());

                        out.write(sb.toString());
                        sb.setLength(0);
                    }
                }
                out.flush();
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler mmdata header {} ", remoteFiles);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load mm data error!");
        }
    }

    /**
     * Comma-separated form of the loader below.
     */
    public static Map<String, String> loadFileIntoMemory(
            List<String> loadFiles, String mappingKey, List<String> appendKeys)
            throws WuliangException {
        return loadFileIntoMemory(loadFiles, mappingKey, appendKeys, ",");
    }

    /**
     * Maps each row's mappingKey value to its appendKeys fields joined with commas in appendKeys
     * order, whatever splitter is: splitter '\t', appendKeys [a, b] and fields a=1, b=2 give
     * '1,2'. A later row with the same key overwrites an earlier one. Every appendKeys name must
     * be in each file's header, or keys.get returns null and unboxing throws, reported as
     * SS_RUN_JOB_ERROR_FOR.
     */
    public static Map<String, String> loadFileIntoMemory(
            List<String> loadFiles, String mappingKey, List<String> appendKeys,
            String splitter)
            throws WuliangException {
        LOG.info("Start load file {} from disk into memory with key {} append {} splitter {}",
                loadFiles, mappingKey, appendKeys, splitter);
        if (loadFiles == null || loadFiles.isEmpty() || mappingKey == null) {
            return null;
        }
        Map<String, String> memoryData = new HashMap<>();
        // One builder serves every row; setLength(0) after each put clears it for the next.
        StringBuilder sb = new StringBuilder();
        for (String loadFileName : loadFiles) {
            File loadFile = new File(loadFileName);
            try {
                LineIterator fileScanner = FileUtils.lineIterator(loadFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("Error get header for file {}", loadFile);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", loadFile.getAbsolutePath());
                    return null;
                }
                String[] headers = headerLine.split(splitter, -1);
                Map<String, Integer> keys = new LinkedHashMap<>();
                int index = 0;
                for (int column = 0; column < headers.length; column++) {
                    if (mappingKey.equals(headers[column])) {
                        index = column;
                    }
                    if (appendKeys.contains(headers[column])) {
                        keys.put(headers[column], column);
                    }
                }
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    boolean notFirst = false;
                    for (String lineKey : appendKeys) {
                        if (notFirst) {
                            sb.append(",");
                        } else {
                            notFirst = true;
                        }
                        sb.append(lines[keys.get(lineKey)]);
                    }
                    memoryData.put(lines[index], sb.toString());
                    sb.setLength(0);
                }
                fileScanner.close();
            } catch (Exception e) {
                LOG.error("Error  load  handler header {} ", loadFile.getAbsolutePath(), e);
                throw new WuliangException(ErrorCode.SS_RUN_JOB_ERROR_FOR, "Load data into memory error ");
            }
        }
        return memoryData;
    }

    /**
     * Comma-separated form of the intersection below.
     */
    public static boolean fileInterSection(
            List<String> diskFiles, Map<String, String> mmData, String mappingKey,
            String header, List<String> psiKeys, List<String> localKeys, String outputFile)
            throws WuliangException {
        return fileInterSection(diskFiles, mmData, mappingKey, header, psiKeys, localKeys, outputFile, ",");
    }

    /**
     * For each disk row whose mappingKey value is in mmData, writes the mapping id, then the
     * psiKeys fields, then the localKeys fields, then any remaining fields of the mmData value.
     * The value is split on commas and its first field is the mapping id: value '17,x,y' with
     * psiKeys [p] where p=5 and no localKeys gives '17,5,x,y'. header is written once at the top,
     * as given.
     */
    public static boolean fileInterSection(
            List<String> diskFiles, Map<String, String> mmData, String mappingKey, String header,
            List<String> psiKeys, List<String> localKeys,
            String outputFile, String splitter
    )
            throws WuliangException {
        LOG.info("Mapping file {} from disk into memory with key {} splitter {} to " +
                        "output {} mapping key {} append {} header {}",
                diskFiles, mappingKey, splitter, outputFile, psiKeys, localKeys, header);
        if (diskFiles == null || diskFiles.isEmpty() || mappingKey == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            out.write(header);
            for (String diskFileName : diskFiles) {
                File diskFile = new File(diskFileName);
                LineIterator fileScanner = FileUtils.lineIterator(diskFile, "UTF-8");
                if (!fileScanner.hasNext()) {
                    LOG.warn("File {} has no line, skip ", diskFileName);
                    continue;
                }
                String headerLine = fileScanner.nextLine();
                if (headerLine == null) {
                    LOG.error("Error while load null file {}", diskFile.getAbsolutePath());
                    return false;
                }
                String[] headers = headerLine.split(splitter, -1);
                Map<String, Integer> keys = new HashMap<>();
                int index = 0;
                for (int column = 0; column < headers.length; column++) {
                    if (mappingKey.equals(headers[column])) {
                        index = column;
                    }
                    if (localKeys.contains(headers[column]) || psiKeys.contains(headers[column])) {
                        keys.put(headers[column], column);
                    }
                }
                LOG.info("Get header {} index {} for key  {} and append key {}",
                        headerLine, index, mappingKey, keys);
                int total = 0;
                while (fileScanner.hasNext()) {
                    String next = fileScanner.nextLine();
                    String[] lines = next.split(splitter, -1);
                    String key = lines[index];
                    if (mmData.containsKey(key)) {
                        String mappingIdAndRemoteColumns = mmData.get(key);
                        List<String> mappingIdAndRemoteColumnsSplit =
                            new ArrayList<>(Arrays.asList(mappingIdAndRemoteColumns.split(",", -1)));
                        int mappingIdAndRemoteColumnsSize = mappingIdAndRemoteColumnsSplit.size();
                        String mappingId = mappingIdAndRemoteColumnsSplit.remove(0);
                        String remoteColumns;
                        // A size of 1 means the value held only the mapping id, so nothing remote
                        // is appended.
                        if (mappingIdAndRemoteColumnsSize > 1) {
                            remoteColumns = String.join(",", mappingIdAndRemoteColumnsSplit);
                        } else {
                            remoteColumns = "";
                        }
                        sb.append(mappingId);
                        for (String lineKey : psiKeys) {
                            Integer size = keys.get(lineKey);
                            // A listed key past the end of a short row is left out of that row; a
                            // key absent from the header makes keys.get null, and the unboxing
                            // NullPointerException is not caught by the IOException handler.
                            if (size < lines.length) {
                                sb.append(",");
                                sb.append(lines[keys.get(lineKey)]);
                            }
                        }
                        for (String lineKey : localKeys) {
                            Integer size = keys.get(lineKey);
                            if (size < lines.length) {
                                sb.append(",");
                                sb.append(lines[keys.get(lineKey)]);
                            }
                        }
                        if (!Strings.isNullOrEmpty(remoteColumns)) {
                            sb.append(",");
                            sb.append(remoteColumns);
                        }
                        sb.append("\n");
                        out.write(sb.toString());
                        sb.setLength(0);
                        total++;
                    }
                }
                fileScanner.close();
                LOG.info("Total intersection count {}", total);
                out.flush();
            }
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            LOG.error("Error handler header {} ", diskFiles);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Load disk file for privateId error !");
        }
        return true;
    }

    /**
     * Writes a '<input>-buckload' sibling holding only the requested columns, in lines order,
     * joined by delimiter (',' by default); the input is always split on commas. Header 'a,b,c',
     * lines [c, a], delimiter '|' and row '1,2,3' give '3|1'. A name repeated in the header is
     * emitted for each occurrence; a name not in it is dropped with no placeholder. Returns the
     * output path, or null when lines is empty or the input is empty.
     */
    public static String lineSplit(String inputFileName, List<String> lines,
                                   boolean writeHead, String delimiter)
            throws WuliangException {
        LOG.info("Start line split {} with lines {}", inputFileName, lines);
        Map<String, String> memoryData = new HashMap<>();
        String outputDelimiter = delimiter == null ? "," : delimiter;

        if (lines == null || lines.isEmpty()) {
            LOG.info("Load line is null, skip..");
            return null;
        }
        File inputFile = new File(inputFileName);
        if (!inputFile.exists()) {
            LOG.error("Input file {} not exist", inputFileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file null");
        }
        String outputFile = inputFileName + "-buckload";
        // create runs before the input is read, so an empty output file exists even when null is
        // returned below.
        FileTool.create(outputFile);
        int total = 0;
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            LineIterator fileScanner = FileUtils.lineIterator(inputFile, "UTF-8");
            if (!fileScanner.hasNext()) {
                LOG.warn("Error while load null file {}", inputFile.getAbsolutePath());
                return null;
            }
            String headerLine = fileScanner.nextLine();
            String[] headers = headerLine.split(",", -1);
            List<Integer> columns = new ArrayList<>();
            for (String key : lines) {
                for (int column = 0; column < headers.length; column++) {
                    if (key.equals(headers[column])) {
                        columns.add(column);
                    }
                }
            }
            if (writeHead) {
                out.write(String.join(outputDelimiter, lines));
                out.write("\n");
            }

            StringBuilder sb = new StringBuilder();
            while (fileScanner.hasNext()) {
                String next = fileScanner.nextLine();
                String[] values = next.split(",", -1);
                boolean isFirst = true;
                for (Integer valueIndex : columns) {
                    // Missing fields are skipped, so a short row comes out with fewer fields than
                    // the written header.
                    if (values.length <= valueIndex) {
                        LOG.warn("Error get value index ");
                        continue;
                    }
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        sb.append(outputDelimiter);
                    }
                    sb.append(values[valueIndex]);
                }
                sb.append("\n");
                out.write(sb.toString());
                sb.setLength(0);
                total++;
            }

            out.flush();
            out.close();
        } catch (Exception e) {
            LOG.error("Error handler file to line ", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "handler file in line error!");
        }
        LOG.info("Final load file from {} to {} line {}", inputFile, outputFile, total);
        return outputFile;
    }

    /**
     * Copies the input to '<input>-buckload' without its first line, writing headLine plus '\n' in
     * its place when writeHead is true; each row is rewritten ending in '\n'. With writeHead true,
     * a null or empty headLine returns null before anything is created. writeHead must not be
     * null, as it is unboxed in the first check.
     */
    public static String replaceHead(String inputFileName, String headLine, Boolean writeHead)
            throws WuliangException {
        LOG.info("Start replace file {} with headLine {}", inputFileName, headLine);

        if (writeHead && Strings.isNullOrEmpty(headLine)) {
            LOG.info("headLine is null, skip..");
            return null;
        }
        File inputFile = new File(inputFileName);
        if (!inputFile.exists()) {
            LOG.error("Input file {} not exist", inputFileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file null");
        }
        String outputFile = inputFileName + "-buckload";
        FileTool.create(outputFile);
        int total = 0;
        try {
            FileWriter fileStream = new FileWriter(outputFile);
            BufferedWriter out = new BufferedWriter(fileStream, BUFFER_FLUSH_SIZE);
            LineIterator fileScanner = FileUtils.lineIterator(inputFile, "UTF-8");
            if (!fileScanner.hasNext()) {
                LOG.warn("Error while load null file {}", inputFile.getAbsolutePath());
                return null;
            }
            fileScanner.nextLine();
            if (writeHead) {
                out.write(headLine);
                out.write("\n");
            }

            StringBuilder sb = new StringBuilder();
            while (fileScanner.hasNext()) {
                String next = fileScanner.nextLine();
                sb.append(next);
                sb.append("\n");
                out.write(sb.toString());
                sb.setLength(0);
                total++;
            }

            out.flush();
            out.close();
        } catch (Exception e) {
            LOG.error("Error handler file to line ", e);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "handler file in line error!");
        }
        LOG.info("Final load file from {} to {} line {}", inputFile, outputFile, total);
        return outputFile;
    }

    /**
     * Extracts one number per data row, in file order, with 0.0 where the value is absent. In
     * libSvm mode the field at featureStartIndex holds space-separated 'index:value' pairs: index
     * 3 and field '1:0.5 3:-2 13:7' give -2.0. The space prepended to the field lets a pair at its
     * start match and keeps '13:' from matching index 3. Otherwise the value is column
     * featureStartIndex + index. Errors are logged and the values read so far returned.
     */
    public static List<Double> getFeature(String inputFileName, int index,
                                          boolean libSvm, int featureStartIndex)
            throws WuliangException {
        File inputFile = new File(inputFileName);
        if (!inputFile.exists()) {
            LOG.error("Input file {} not exist", inputFileName);
            throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Input file null");
        }
        List<Double> result = new LinkedList<>();
        try {
            LineIterator fileScanner = FileUtils.lineIterator(inputFile, "UTF-8");
            if (!fileScanner.hasNext()) {
                LOG.warn("File {} has no line ", inputFile);
                return Collections.EMPTY_LIST;
            }
            String headerLine = fileScanner.nextLine();
            if (headerLine == null) {
                throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR,
                        "Header is null for file " + inputFileName);
            }
            StringBuilder data = new StringBuilder();
            String doubleValue = null;
            while (fileScanner.hasNext()) {
                String next = fileScanner.nextLine();
                String[] values = next.split(",", -1);
                if (libSvm && values.length > featureStartIndex) {
                    //获取libsvm
                    data.append(" ");
                    data.append(values[featureStartIndex]);
                    String pattern = String.format(DOUBLE_PATTERN_FORMAT, index);
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(data.toString());
                    if (m.find()) {
                        doubleValue = m.group(1);
                    }
                    data.setLength(0);
                } else if ((!libSvm) && values.length > featureStartIndex + index) {
                    //获取指定index的value
                    doubleValue = values[featureStartIndex + index];
                }
                if (doubleValue == null) {
                    result.add(0.0D);
                } else {
                    result.add(Double.valueOf(doubleValue));
                }
                // Reset so a row without the feature does not repeat the previous row's value.
                doubleValue = null;
            }
            fileScanner.close();
        } catch (Exception e) {
            e.printStackTrace();
            LOG.error("Error handler file {}", e);
        }
        return result;
    }

    /**
     * Returns bare names, not paths, of the regular files directly inside successPath;
     * subdirectories are ignored.
     */
    public static List<String> listChildFile(String successPath) {
        if (successPath == null) {
            LOG.error("Error check success path {}");
            return Collections.EMPTY_LIST;
        }
        File file = new File(successPath);
        if (!file.exists() && !file.isDirectory()) {
            LOG.error("Path {} not exist or not a dir");
            return Collections.EMPTY_LIST;
        }
        File[] childFiles = file.listFiles();
        List<String> fileName = new ArrayList<>();
        Arrays.stream(childFiles).forEach(elem -> {
            if (elem.isFile()) {
                fileName.add(elem.getName());
            }
        });
        return fileName;
    }

    /**
     * Keeps the paths from list(rootDir) that contain rootDir + '/' + fuzzyDir: with fuzzyDir
     * 'part', '/r/part1/a' and '/r/part/b' match but '/r/x/part/c' does not. list returns absolute
     * paths for a directory, so rootDir must be absolute for anything to match.
     */
    public static List<String> fuzzyDirGetFiles(String rootDir, String fuzzyDir) {
        List<String> allFiles = list(rootDir);
        return allFiles.stream().filter(f -> f.contains(rootDir + "/" + fuzzyDir)).collect(Collectors.toList());
    }

    /**
     * Writes each existing input as a flat entry named by its file name only, so two inputs with
     * the same name in different directories make putNextEntry throw ZipException and end the
     * loop. Missing inputs are skipped with a warning, and exceptions are printed rather than
     * thrown.
     */
    public static void zipFiles(List<String> inputFiles, File zipFile) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            FileInputStream in;
            File f;
            for (String currFileName : inputFiles) {
                f = new File(currFileName);
                if (f.exists()) {
                    byte[] buf = new byte[ZIP_BUFFER_SIZE];
                    in = new FileInputStream(f);
                    out.putNextEntry(new ZipEntry(f.getName()));
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.closeEntry();
                    in.close();
                } else {
                    LOG.warn("In zipFiles: file '{}' does not exists. skip zip", currFileName);
                }
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each entry's bytes to unZipDestDir joined with the entry name; exceptions are printed
     * rather than thrown, so the caller cannot tell whether every entry was extracted.
     */
    public static void unZipFiles(File zipFile, String unZipDestDir) {
        try {
            ZipFile zf = new ZipFile(zipFile);
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String zipEntryName = entry.getName();
                InputStream in = zf.getInputStream(entry);
                String outFile = unZipDestDir + "/" + zipEntryName;
                // Skip entries that would land outside the destination directory
                if (!new File(outFile).getCanonicalPath()
                        .startsWith(new File(unZipDestDir).getCanonicalPath() + File.separator)) {
                    LOG.warn("Skip zip entry '{}' outside of '{}'", zipEntryName, unZipDestDir);
                    in.close();
                    continue;
                }
                // FileOutputStream creates no directories, so an entry under a subdirectory that
                // does not yet exist throws and, through the outer catch, stops the remaining
                // entries.
                OutputStream out = new FileOutputStream(outFile);
                byte[] buf = new byte[ZIP_BUFFER_SIZE];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
                in.close();
                out.close();
                LOG.info("Unzip '{}' to '{}' done", zipFile, outFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on the last '/'-separated element and keeps input order: prefix 'part' keeps
     * '/d/part-1.csv' but not '/part/d/x.csv'.
     */
    public static List<String> getFileFullPathListByPrefix(List<String> filePaths, String fileNamePrefix) {
        List<String> ret = new ArrayList<>();
        for (String currPath : filePaths) {
            String fullName = Iterables.getLast(Arrays.asList(currPath.split("/")));
            if (fullName.startsWith(fileNamePrefix)) {
                ret.add(currPath);
            }
        }
        return ret;
    }

    /**
     * Overwrites fileName in UTF-8 with an optional header line, then one line per item, each
     * ended by the platform line separator. bw.close() flushes and closes the whole stream chain,
     * so the later closes have no further effect.
     */
    public static boolean writeListStringToFile(List<String> input, String fileName, String header) {
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            BufferedOutputStream bos = new BufferedOutputStream(fos, Constants.BUFFER_SIZE);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(bos, "UTF-8"));
            if (!Strings.isNullOrEmpty(header)) {
                bw.write(header);
                bw.newLine();
            }
            for (String s : input) {
                bw.write(s);
                bw.newLine();
            }
            bos.flush();
            bw.flush();
            fos.flush();

            bw.close();
            bos.close();
            fos.close();

            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Guava readLines returns a mutable list, so removeEmpty can strip empty strings in place;
     * lines holding only spaces are kept.
     */
    public static List<String> readFileToListString(String inputFile, boolean removeEmpty) {
        try {
            List<String> ret = com.google.common.io.Files.readLines(new File(inputFile), Charsets.UTF_8);
            if (removeEmpty) {
                ret.removeAll(Collections.singleton(""));
                ret.removeAll(Collections.singleton(null));
            }
            return ret;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * lineNumber is zero-based and must be in range, otherwise List.get throws
     * IndexOutOfBoundsException; the whole file is loaded in the platform default charset.
     */
    public static String readFileByLineNumber(String filePath, Integer lineNumber) {
        File f = new File(filePath);
        try {
            return FileUtils.readLines(f).get(lineNumber);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends each item plus the platform line separator in UTF-8, creating the file if it is
     * absent.
     */
    public static boolean appendWriteListToFile(List<String> inputList, String fileName) {
        try {
            org.apache.commons.io.FileUtils.writeLines(new File(fileName), StandardCharsets.UTF_8.name(), inputList, true);
            return true;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Concatenates the existing inputs into a fresh outputFile, keeping the first existing file
     * whole and dropping the first line of each later one, so one header remains. Empty lines are
     * removed from every file, and missing inputs are skipped without counting as first: A with
     * 'h,1', missing B, C with 'h,2' give 'h', '1', '2'. Always returns true.
     */
    public static boolean mergeCsv(List<String> inputFiles, String outputFile, boolean deleteInput) {
        if (fileExist(outputFile)) {
            FileTool.delete(outputFile);
        }
        int actualFileCount = 0;
        for (int i = 0; i < inputFiles.size(); i++) {
            String currFile = inputFiles.get(i);
            if (fileExist(currFile)) {
                List<String> content = readFileToListString(currFile, true);
                // 仅对第一个文件使用整个文件的内容（仅保留header）
                if (actualFileCount > 0 && !content.isEmpty()) {
                    content.remove(0);
                }
                LOG.info("Read from file '{}'. Total lines: {}", currFile, content.size());
                appendWriteListToFile(content, outputFile);

                // With deleteInput, each input is removed right after it is appended, before the
                // next one is read.
                if (deleteInput) {
                    delete(currFile);
                }
                actualFileCount++;
            } else {
                LOG.info("In FileTool.mergeCsv(), file '{}' does not exist. Skip merge.", currFile);
            }
        }
        return true;
    }
}
