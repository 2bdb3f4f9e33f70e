/*
 * Conversion helpers between String, byte[] and ByteBuffer, singly and in lists, maps and sets.
 * File helpers use Java object serialization, a hex text format for BigInteger arrays, and CSV
 * column extraction through FsTool. Methods that go through FsTool either declare its checked
 * exceptions or wrap them in RuntimeException. String conversions use the given charset or
 * Constants.DEFAULT_CHARSET.
 */
package com.alibaba.dt.wuliang.core.tool;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;
import com.opencsv.exceptions.CsvValidationException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 序列化相关工具，主要负责各种类型的数据转化以及文件读写等
 */
public class SerializeUtils {
    private static final Logger log = LoggerFactory.getLogger(SerializeUtils.class);

    /**
     * Radix for the BigInteger text files: values are written and parsed as hexadecimal, so 255 is
     * stored as the line "ff".
     */
    public  static final Integer RADIX = 16;

    // string和bb转换
    public static ByteBuffer strToBb(String msg, Charset charset){
        return ByteBuffer.wrap(msg.getBytes(charset));
    }

    public static String bbToStr(ByteBuffer buffer, Charset charset){
        // bbToByteArray rewinds first, so decoding starts from the beginning of the data whatever
        // the buffer's position.
        byte[]  bytes = bbToByteArray(buffer);
        return new String(bytes, charset);
    }

    /*一个转移方法并非幂等的，在使用的过程中一定要注意这一点*/
    public static byte[] bbToByteArray(ByteBuffer buffer) {

        // Position is reset before either branch, so the caller's current position is ignored and
        // lost.
        buffer.rewind();

        byte[] bytes;

        // 首先判断是否有array，如果有，那么直接置换而不作拷贝
        if(buffer.hasArray()){
            buffer.rewind();
            // Returns the backing array itself, not a copy, so writes to the result show in the
            // buffer.
            bytes = buffer.array();
        }else {
            // 对于bytebuffer，数组为访问数据的唯一方式，如果它没有数组，则只能默认重新申请
            buffer.rewind();
            // For buffers without an accessible array, copies the bytes from index 0 up to the
            // limit; the read leaves the position at the limit.
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
        }
        return bytes;
    }

    public static ByteBuffer byteArrayToBb(byte[] byteArray){
        return ByteBuffer.wrap(byteArray);
    }

    public static ArrayList<byte[]> bbListToByteList(ArrayList<ByteBuffer> buffer){

        ArrayList<byte[]> ret = new ArrayList<>();

        buffer.forEach(i -> {

            ret.add(bbToByteArray(i));

        });

        return ret;
    }

    public static ArrayList<ByteBuffer> byteListToBbList(List<byte[]> byteArray){

        ArrayList<ByteBuffer> ret = new ArrayList<>();

        for(byte[] currByteArray: byteArray){

            ByteBuffer currBf = byteArrayToBb(currByteArray);

            ret.add(currBf);
        }

        return ret;
    }

    public static void byteList2File(String fileName, List<byte[]> byteList) throws IOException {

        // Writes the list with Java serialization; file2ByteList reads this format back.
        ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(Paths.get(fileName)));
        out.writeObject(byteList);
        out.flush();
        out.close();
    }

    public static ArrayList<byte[]> file2ByteList(String fileName) throws IOException, ClassNotFoundException {

        ObjectInputStream in = new ObjectInputStream(Files.newInputStream(Paths.get(fileName)));

        // The cast only checks that the object is an ArrayList; element types are not checked at
        // this point.
        ArrayList<byte[]> ret = (ArrayList<byte[]>)in.readObject();
        in.close();

        return ret;
    }

    public static Map<byte[], byte[]> bbMapListToByteMapList(Map<ByteBuffer, ByteBuffer> bbMapList){

        Map<byte[], byte[]> ret = new HashMap<>();

        // Each key and value goes through bbToByteArray, which rewinds it.
        bbMapList.forEach((k, v) -> ret.put(bbToByteArray(k), bbToByteArray(v)));

        return ret;
    }

    public static Map<ByteBuffer, ByteBuffer> byteMapListToBbMapList(Map<byte[], byte[]> byteMapList){

        Map<ByteBuffer, ByteBuffer> ret = new HashMap<>();

        // The keys become ByteBuffers, whose equals and hashCode compare content, so arrays
        // holding equal bytes collapse into one entry.
        byteMapList.forEach((k, v) -> ret.put(byteArrayToBb(k), byteArrayToBb(v)));

        return ret;
    }

    public static void obj2File(FsTool fsTool, String fileName, Object obj) throws IOException, WuliangException
    {
        fsTool.writeObject(fileName, obj);
    }

    public static <T> T file2Obj(FsTool fsTool, String fileName) throws IOException, ClassNotFoundException, WuliangException
    {
        InputStream bis = fsTool.createInputStream(fileName);
        ObjectInputStream in = new ObjectInputStream(bis);
        // The caller picks T and the cast is unchecked, so a mismatched type surfaces later as
        // ClassCastException where the result is used.
        T ret = (T) in.readObject();
        in.close();
        bis.close();
        return ret;
    }

    public static ArrayList<ByteBuffer> stringListToBbList(List<String> input){

        ArrayList<ByteBuffer> ret = new ArrayList<>();

        input.forEach(i -> ret.add(SerializeUtils.strToBb(i, Constants.DEFAULT_CHARSET)));

        return ret;
    }

    public static boolean bigIntListToFile(FsTool fsTool, String outputFile, BigInteger[] bgList)
    {
        try {
            OutputStream os = fsTool.createOutputStream(outputFile, false);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // Format: the first line is the element count in decimal, then one hex line per value;
            // {255, 16} becomes "2", "ff", "10".
            bw.write(String.valueOf(bgList.length));
            bw.newLine();
            for (BigInteger bg : bgList) {
                bw.write(bg.toString(RADIX));
                bw.newLine();
            }
            bw.flush();
            os.flush();
            bw.close();
            os.close();
            return true;
        } catch (IOException | WuliangException e) {
            // Checked I/O and FsTool failures are rethrown unchecked, so whenever the method
            // returns, it returns true.
            throw new RuntimeException(e);
        }
    }

    public static BigInteger[] fileToBigIntList(FsTool fsTool, String outputFile)
    {
        try
        {
            InputStream is = fsTool.createInputStream(outputFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Reads the count line, then fills the array in order from the remaining lines. The
            // file must hold exactly that many hex lines, as bigIntListToFile writes them.
            int count = Integer.parseInt(br.readLine());
            BigInteger[] ret = new BigInteger[count];
            String line;
            int index = 0;
            while ((line = br.readLine()) != null) {
                ret[index] = new BigInteger(line, RADIX);
                ++index;
            }
            br.close();
            is.close();
            return ret;
        } catch (IOException | WuliangException e) {
            throw new RuntimeException(e);
        }
    }

    public static Set<String> bbSetToStringSet(Set<ByteBuffer> input){

        Set<String> ret = new HashSet<>();

        input.forEach(i -> ret.add(SerializeUtils.bbToStr(i, Constants.DEFAULT_CHARSET)));

        return ret;
    }

    // 从文件中抽取某些列
    public static ArrayList<String> file2StrListByColumns(FsTool fsTool, List<String> files, List<String> columns, boolean distinct){

        ArrayList<String> ret = new ArrayList<>();

        // Missing files are skipped with a log line, while a read error in any existing file
        // aborts the whole call as a RuntimeException.
        for(String file: files) {
            if(!fsTool.fileExist(file)){
                log.info("file '{}' does not exist.", file);
                continue;
            }
            try {
                ret.addAll(fsTool.getCsvFileColumns(fsTool, file, columns));
            } catch (IOException | CsvValidationException | WuliangException e) {
                throw new RuntimeException(e);
            }
        }

        // Deduplication goes through a HashSet, so the returned order no longer follows the file
        // order.
        if(distinct)
            return new ArrayList<String>(new HashSet<String>(ret));
        else
            return ret;
    }

    public static ArrayList<ByteBuffer> file2BbListByColumns(FsTool fsTool, List<String> files, List<String> columns, boolean distinct){

        ArrayList<ByteBuffer> ret = new ArrayList<>();

        for(String file: files) {
            if(!fsTool.fileExist(file)){
                log.info("file '{}' does not exist.", file);
                continue;
            }
            // Hands each existing file to the single-file overload, which reads the columns as
            // strings and encodes them.
            ret.addAll(SerializeUtils.file2BbListByColumns(fsTool, file, columns));
        }

        // ByteBuffer equality compares remaining content, so buffers holding the same bytes count
        // as duplicates.
        if(distinct)
            return new ArrayList<ByteBuffer>(new HashSet<ByteBuffer>(ret));
        else
            return ret;
    }

    public static ArrayList<ByteBuffer> file2BbListByColumns(FsTool fsTool, String file, List<String> columns){
        try {
            // The column strings returned for this file are encoded with Constants.DEFAULT_CHARSET
            // by stringListToBbList.
            List<String> data = fsTool.getCsvFileColumns(fsTool, file, columns);
            return SerializeUtils.stringListToBbList(data);
        } catch (IOException | WuliangException | CsvValidationException e) {
            throw new RuntimeException(e);
        }
    }

}
