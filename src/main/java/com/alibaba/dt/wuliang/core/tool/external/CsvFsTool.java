/*
 * Works with files on the local file system through java.io and java.nio. Many operations simply
 * hand off to FileTool. Readers, streams and writers opened here are returned open, and the caller
 * owns and closes them. Failures are handled in different ways by different methods: some return
 * null or false, some throw WuliangException or IllegalArgumentException, and createDir with
 * permissions ignores them.
 */
package com.alibaba.dt.wuliang.core.tool.external;

import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ObjectInfo;
import com.alibaba.dt.wuliang.common.tool.FileTool;
import com.alibaba.dt.wuliang.common.util.ChineseUtil;
import com.alibaba.dt.wuliang.core.tool.external.bo.CSVDataFrameWriter;
import com.alibaba.dt.wuliang.core.tool.external.bo.DataFrameWriter;
import com.alibaba.dt.wuliang.core.tool.external.bo.FileLineIterator;
import com.alibaba.dt.wuliang.core.tool.external.bo.FsIterator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import smile.data.type.StructType;

/**
 * 文件类Tool。
 *
 */
public class CsvFsTool extends AbstractFsTool {

  private static final Logger LOG = LoggerFactory.getLogger(CsvFsTool.class);

  @Override
  public void createDir(String dirPath) throws WuliangException {
    FileTool.createDir(dirPath);
  }

  /**
   * Does something only when the path does not exist yet. The mkdirs result is not checked, and
   * any exception is ignored.
   */
  @Override
  public void createDir(String dirPath, boolean fullPrivilege) throws WuliangException {
    File file = new File(dirPath);
    try {
      if (!file.exists()) {
        file.mkdirs();
        // Passing false as ownerOnly grants read, write and execute to all users, but only on the
        // last directory, not on parents that mkdirs created.
        if (fullPrivilege) {
          file.setReadable(true, false);
          file.setWritable(true, false);
          file.setExecutable(true, false);
        }
      }
    } catch (Exception e) {
      // do nothing
    }

  }

  @Override
  void deleteFiles(List<String> filePaths) {
    FileTool.deleteFiles(filePaths);
  }


  @Override
  public FsIterator createFileStream(String fileName) throws WuliangException {

    // Line-by-line reading is done by FileLineIterator, which is given the file name directly.
    FileLineIterator fileLineIterator = new FileLineIterator(fileName);
    return fileLineIterator;
  }


  /**
   * Returns null, not an exception, when the file is missing or cannot be opened. FileReader
   * decodes with the platform default charset.
   */
  @Override
  public Reader createReader(String filePath) {
    LOG.info("Use CSV");
    if (!fileExist(filePath)){
      return null;
    }
    try {
      return new FileReader(filePath);
    } catch (FileNotFoundException e) {
      return null;
    }
  }

  @Override
  public DataFrameWriter createDataFrameWriter(String dataframePath) throws IOException {
    return new CSVDataFrameWriter(dataframePath);
  }

  @Override
  public DataFrameWriter createBatchDataFrameWriter(String dataframePath, StructType schema) throws IOException {
    return new CSVDataFrameWriter(dataframePath, schema);
  }

  /**
   * Any failure, including a missing file, is logged and gives null, so callers must check the
   * result.
   */
  @Override
  public InputStream createInputStream(String fileName) throws WuliangException {
    try {
      LOG.info("use CSV");
      File file = new File(fileName);
      FileInputStream fileInputStream = new FileInputStream(file);

      return fileInputStream;
    } catch (Exception e) {
      LOG.error("Crete file input error {}", e);
      return null;
    }
  }


  /**
   * Writes UTF-8 and truncates any existing file. bufferSize is unboxed, so a null value fails
   * with NullPointerException before the file is opened.
   */
  @Override
  public BufferedWriter createOutputWriter(String fileName, Integer bufferSize) throws WuliangException {
    LOG.info("use CSV");
    OutputStreamWriter outputStreamWriter = null;
    try {
      FileOutputStream out = new FileOutputStream(fileName);
      outputStreamWriter = new OutputStreamWriter(out, StandardCharsets.UTF_8);
      return new BufferedWriter(outputStreamWriter, bufferSize);

    } catch (IOException e) {
      LOG.error("error ", e);
      throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create buffer writer for file "
          + fileName + " error!");
    }
  }

  /**
   * append is unboxed. True adds to the end of an existing file, and false truncates it.
   */
  @Override
  public OutputStream createOutputStream(String fileName,Boolean append)
      throws WuliangException {
    LOG.info("use CSV");
    try {
      FileOutputStream out = new FileOutputStream(fileName, append);
      return out;

    } catch (IOException e) {
      LOG.error("error ", e);
      throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "Create buffer writer for file "
          + fileName + " error!");
    }
  }

  /**
   * Returns false without creating a link.
   */
  @Override
  public boolean createSymbolicLink(String source,String target) {
    return false;
  }

  /**
   * 写文件。
   *
   * @param filepath 文件路径，绝对路径
   * @param context  文件内容
   */
  @Override
  public void write(String filepath, String context) {
    FileTool.write(filepath, context);
  }

  /**
   * Objects that are not Serializable are rejected before any file is opened, so no empty file is
   * left behind for them.
   */
  @Override
  public void writeObject(String filepath, Object context) {
    LOG.info("save object to path：" + filepath);
    if (!(context instanceof Serializable)) {
      LOG.error("不支持该对象的序列化保存");
      throw new IllegalArgumentException("不支持对象" + context.getClass().getSimpleName() + "的序列化保存");
    }
    try {
      FileOutputStream fileOut = new FileOutputStream(filepath);
      ObjectOutputStream out = new ObjectOutputStream(fileOut);
      out.writeObject(context);
      // Closing the ObjectOutputStream also closes fileOut, so the second close has no further
      // effect.
      out.flush();
      out.close();
      fileOut.close();
      LOG.info("save object successfully");
    } catch (IOException e) {
      e.printStackTrace();
      LOG.error("序列化保存对象时出错");
      // IO failures reach the caller as IllegalArgumentException, not as WuliangException.
      throw new IllegalArgumentException("序列化保存对象" + context.getClass().getSimpleName() + "时出错, {}", e);
    }
  }


  /**
   * 计算文件行数
   *
   * @param fileName 文件名（绝对路径）
   * @return 文件行数
   */
  @Override
  public int getFileLineNumber(String fileName) {
    return FileTool.getFileLineNumber(fileName);
  }

  @Override
  public String readLineToString(String fileName, int lineNumber) throws WuliangException {
    return FileTool.readLineToString(fileName, lineNumber);
  }

  /**
   * 获取文件信息
   *
   * @param filePath 文件名（绝对路径）
   * @return ObjectInfo 文件详细信息
   */
  @Override
  public ObjectInfo getObjectInfo(String filePath) {
    File file = new File(filePath);
    if (!file.exists()) {
      return null;
    }
    try {
      Path path = file.toPath();
      BasicFileAttributes attrs;
      attrs = Files.readAttributes(path, BasicFileAttributes.class);
      LocalDateTime createTime = LocalDateTime.ofInstant(attrs.creationTime().toInstant(), ZoneId.systemDefault());
      LocalDateTime modifiedTime = LocalDateTime.ofInstant(attrs.lastModifiedTime().toInstant(), ZoneId.systemDefault());
      String createStr = createTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
      String modifiedStr = modifiedTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
      ObjectInfo fileInfo = new ObjectInfo();
      if (!checkPathInfo(file.getName())) {
        return null;
      }
      // The name is passed through ChineseUtil.decode before it is stored. The size is the byte
      // count from the file attributes.
      fileInfo.setName(ChineseUtil.decode(file.getName()));
      fileInfo.setGtmCreate(createStr);
      fileInfo.setGmtModified(modifiedStr);
      long size = attrs.size();
      fileInfo.setSize(size);
      return fileInfo;
    } catch (IOException e) {
      LOG.error("get file information error:" + e.getMessage());
      return null;
    }
  }

  /**
   * 检验路径是否合法
   *
   * @param path 路径名称
   * @return boolean是否合法
   */

  public boolean checkPathInfo(String path) {
    if (path.charAt(0) == '/') {
      return false;
    }
    if (path.indexOf("..") != -1) {
      return false;
    }
    return true;
  }

  /**
   * 移动文件
   *
   * @return 移动结果
   */
  @Override
  public boolean move(String from, String to) {

    File oldFile = new File(from);
    File newFile = new File(to);
    if (!oldFile.exists()) {
      return false;
    }
    // 如果新文件的上一层目录不存在，则创建
    File parentDir = newFile.getParentFile();
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }

    return oldFile.renameTo(newFile);
  }

  @Override
  public String readToString(String fileName) throws WuliangException {
    return FileTool.readToString(fileName);
  }

  @Override
  public void copy(String sourcePath, String targetPath) throws IOException {
    File oldFile = new File(sourcePath);
    File newFile = new File(targetPath);
    Files.copy(oldFile.toPath(), newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

  }

  /**
   * 创建文件
   *
   * @param fileName 要创建的文件名
   * @throws WuliangException 文件创建出现异常抛出的异常信息
   */
  @Override
  public void createFile(String fileName) throws WuliangException {
    FileTool.create(fileName);
  }

  @Override
  public boolean isDir(String file) {
    if (file == null) {
      return false;
    }
    File f = new File(file);
    return f.isDirectory();
  }

  /**
   * 判断目录是否存在
   */
  @Override
  public boolean dirExist(String filepath) {
    return FileTool.dirExist(filepath);
  }

  /**
   * 判断文件是否存在
   *
   * @param filepath 文件名（绝对路径）
   * @return true 文件存在
   */
  @Override
  public boolean fileExist(String filepath) {
    return FileTool.fileExist(filepath);
  }


  @Override
  public String getFileName(String filePath) {
    return FileTool.getFileName(filePath);
  }

  @Override
  public String getParentDir(String filepath) throws WuliangException {
    return FileTool.getParentDir(filepath);
  }

  @Override
  public String getGrandParentDir(String filepath) throws WuliangException {
    return FileTool.getGrandParentDir(filepath);
  }

  /**
   * 获取文件大小。
   *
   * @param fileName 文件名，绝对路径
   * @return 文件大小。
   */
  @Override
  public Long getFileSize(String fileName) throws WuliangException {
    return FileTool.getFileSize(fileName);
  }

  @Override
  public void delete(String filepath) {
    FileTool.delete(filepath);
  }

  /**
   * 删除给定目录下，修改时间小于给定时间的数据
   *
   * @param filepath    文件或目录
   * @param expiredDate 过期时间
   */
  @Override
  public void deleteExpiredFiles(String filepath, Date expiredDate) {
    LOG.info("try delete data under {} modifiedTime less than {}", filepath, expiredDate);

    File file = new File(filepath);
    if (!file.exists()) {
      return;
    }

    File[] files = file.listFiles();
    if (files == null || files.length == 0) {
      return;
    }
    for (File child : files) {
      long lastModified = child.lastModified();
      // Strict comparison in milliseconds. With expiredDate at 1000, a child modified at 999 is
      // deleted and one modified at 1000 is kept. A child whose time cannot be read reports 0 and
      // so counts as expired.
      if (lastModified < expiredDate.getTime()) {

        LOG.info("dir {} lastModified {} expired {},delete", child, lastModified, expiredDate.getTime());
        FileTool.delete(child.getAbsolutePath());
      }
    }
  }

  @Override
  public void downLoadToLocal(String workDir, String targetDir) {
    LOG.info("Local engine skip down load .....");
  }

  /**
   * 如果文件的父目录不存在，就创建
   *
   * @param filepath 文件名（绝对路径）
   */
  @Override
  public void createParentDir(String filepath) throws WuliangException {
    FileTool.createParentDir(filepath);
  }

  /**
   * Merge csv files.
   *
   * @param inputFiles 需要合并的文件
   * @param outputFile 输出文件
   * @param deleteInput 是否需要删除输入文件
   */
  @Override
  public void mergeCsv(List<String> inputFiles, String outputFile, boolean deleteInput) {
    FileTool.mergeCsv(inputFiles, outputFile, deleteInput);
  }

  @Override
  public List<String> list(String filePah) {

    return FileTool.list(filePah);
  }

  @Override
  public List<String> getSubfolder(String filePah) {
    List<String> subfolder = new ArrayList<>();
    File file = new File(filePah);
    if (!file.exists()) {
      return subfolder;
    }
    File[] files = file.listFiles();
    if (files == null || files.length == 0) {
      return subfolder;
    }
    for (File child : files) {
      if (child.isDirectory()) {
        subfolder.add(child.getAbsolutePath());
      }
    }
    return subfolder;
  }

  @Override
  public List<String> listChildFile(String filePath) {
    return FileTool.listChildFile(filePath);
  }

}
