/*
 * Assigns input files to parallel workers, each identified by a split id from 0 to splitCount
 * minus one. Plain paths are sorted and dealt round-robin by index. When there are fewer files
 * than workers, the files are first cut into pieces through FsTool so more workers get work.
 * Hash-bucketed files are instead assigned by their numeric file name modulo the split count,
 * pairing each local file with the same-named file under a disk base directory. All state lives in
 * the injected FsTool and the file system.
 */
package com.alibaba.dt.wuliang.core.tool.schedule;

import com.alibaba.dt.wuliang.common.Constants;
import com.alibaba.dt.wuliang.common.ErrorCode;
import com.alibaba.dt.wuliang.common.WuliangException;
import com.alibaba.dt.wuliang.common.entity.ds.InputSplit;
import com.alibaba.dt.wuliang.core.engine.executor.callable.IntersectionFileDto;
import com.alibaba.dt.wuliang.core.tool.external.FsTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalScheduleTool {
    private static final Logger LOG = LoggerFactory.getLogger(LocalScheduleTool.class);

    private static final String SPLIT_DIR = "split";

    /**
     * Polling period in milliseconds while workers wait for the split marker in getSplit.
     */
    private static final Integer WAIT_INTERVAL = 3000;

    /**
     * Split id of the one worker that performs the shared on-disk splitting in getSplit.
     */
    private static final Integer DEFAULT_HANDLER_ID = 0;

    /**
     * Marker file names that getHashSplit skips before parsing a name as a bucket number.
     */
    private static final List<String> EXCLUDE_FILE_NAMES = Arrays.asList("_SUCCESS");
    private FsTool fsTool;

    public LocalScheduleTool(FsTool fsTool) {
        this.fsTool = fsTool;
    }

    /**
     * Returns this worker's share of allPath. Workers coordinate only through the file system, so
     * all must pass the same paths and split count for the sorted indices to agree.
     */
    public List<String> getSplit(InputSplit inputSplit, List<String> allPath) throws WuliangException {
        LOG.info("Start schedule split path {} with split {}", allPath, inputSplit);
        Integer splitCount = inputSplit.getSplitCount();
        Integer splitId = inputSplit.getSplitId();
        Integer pathSize = allPath.size();
        // Empty input returns the shared immutable empty list.
        if (pathSize <= 0) {
            return Collections.EMPTY_LIST;
        }

        List<String> readyPath = allPath;
        // do single file split dir first
        if (pathSize < splitCount) {
            String stepFile = allPath.get(0);
            String stepPath = fsTool.getGrandParentDir(stepFile);
            String stepSplitPath = stepPath + "/" + SPLIT_DIR;

            String stepSuccess = stepSplitPath + "/" + Constants.SUCCESS_FILE;
            LOG.info("Path size {} split count {} step split  path {}", pathSize, splitCount, stepSplitPath);
            // Make sure be just one time
            if (DEFAULT_HANDLER_ID.equals(splitId) && !fsTool.dirExist(stepSplitPath) && !fsTool.fileExist(stepSuccess)) {
                fsTool.createDir(stepSplitPath);
                Integer childCount = splitCount / pathSize;
                for (String tmpSplit : allPath) {
                    fsTool.splitFile(tmpSplit, childCount, stepSplitPath);
                }
                // 成功标识文件，用于防止重复拆分
                fsTool.createFile(stepSuccess);
            }
            // wait until the split handler has written the success marker
            boolean allHashSplitSuccess = fsTool.fileExist(stepSuccess);
            while (!allHashSplitSuccess) {
                try {
                    TimeUnit.MILLISECONDS.sleep(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    // An interrupt during the wait surfaces as a WuliangException with
                    // INTERNAL_ERROR_FOR.
                    throw new WuliangException(ErrorCode.INTERNAL_ERROR_FOR, "任务被手动杀死");
                }
                allHashSplitSuccess = fsTool.fileExist(stepSuccess);
            }
            // Every worker, the splitter included, reads the pieces back from the split directory
            // listing.
            readyPath = fsTool.list(stepSplitPath);
        }

        List<String> splitPath = new ArrayList<>();
        // Sorting gives every worker the same order; without splitting, this sorts the caller's
        // allPath in place.
        Collections.sort(readyPath);
        for (int i = 0; i < readyPath.size(); i++) {
            // With the 4 pieces and 5 splits above, ids 0 to 3 get one piece each and id 4 gets
            // none.
            if (i % splitCount == splitId) {
                splitPath.add(readyPath.get(i));
            }
        }
        LOG.info("Get last ready path {} and split path {}", readyPath, splitPath);
        return splitPath;
    }

    /**
     * Computes the full assignment for all workers at once in this process and returns a map from
     * split id to paths. No marker file or waiting is involved.
     */
    public Map<Integer, List<String>> split(Integer splitCount, List<String> allPath) throws WuliangException {
        LOG.info("Start schedule split path {} with split {}", allPath, splitCount);
        Integer pathSize = allPath.size();
        if (pathSize <= 0) {
            return Collections.EMPTY_MAP;
        }

        List<String> readyPath;
        // do single file split dir first
        if (pathSize < splitCount) {
            readyPath = new ArrayList<>();
            Integer childCount = splitCount / pathSize;
            // Each file is cut into at least 2 pieces: 3 files and 4 splits give 4 / 3 = 1, raised
            // to 2, so 6 pieces are dealt.
            childCount = childCount <= 1 ? 2 : childCount;
            for (String file : allPath) {
                List<String> childFile = fsTool.splitFile(file, childCount);
                readyPath.addAll(childFile);
            }
        } else {
            readyPath = allPath;
        }

        Map<Integer, List<String>> splitPath = new HashMap<>(splitCount);
        Collections.sort(readyPath);
        for (int i = 0; i < readyPath.size(); i++) {
            Integer splitId = i % splitCount;
            // Keys are created lazily, so a split id that receives no path is absent from the map
            // rather than mapped to an empty list.
            if (!splitPath.containsKey(splitId)) {
                splitPath.put(splitId, new ArrayList<String>());
            }
            splitPath.get(splitId).add(readyPath.get(i));
        }
        LOG.info("Get last ready path {} and split path {}", readyPath, splitPath);
        return splitPath;
    }

    /**
     * File names in filterPath are bucket numbers. This worker keeps bucket b when b % splitCount
     * equals its split id, mapping the local file to the same name under the parent directory of
     * diskPath's first entry.
     */
    public Map<String, String> getHashSplit(InputSplit inputSplit, List<String> filterPath, List<String> diskPath) throws WuliangException {
        LOG.info("Start hash schedule split path\n {}\n  {} with split {}", filterPath, diskPath, inputSplit);
        Integer splitId = inputSplit.getSplitId();
        Integer splitCount = inputSplit.getSplitCount();
        Integer pathSize = filterPath.size();
        Integer diskSize = diskPath.size();
        if (pathSize.compareTo(0) <= 0) {
            return Collections.EMPTY_MAP;
        }
        // Reads diskPath's first element, so an empty diskPath with filter paths throws here.
        String originPath = diskPath.get(0);
        String diskHashBase = fsTool.getParentDir(originPath);

        Map<String, String> splitPath = new HashMap<>(splitCount);
        for (Integer i = 0; i < pathSize; i++) {
            String hashFile = filterPath.get(i);
            String fileName = fsTool.getFileName(hashFile);
            if (EXCLUDE_FILE_NAMES.contains(fileName)) {
                LOG.info("File {} is in exclude list, skip it", fileName);
                continue;
            }
            try {
                Integer fileNumber = Integer.valueOf(fileName);
                // With 4 splits, split 1 keeps files named 1, 5, 9 and so on; names that fail to
                // parse are logged and skipped.
                if (fileNumber % splitCount == splitId) {
                    splitPath.put(hashFile, diskHashBase + "/" + fileName);
                }
            } catch (Exception e) {
                LOG.error("Error detail files {}", fileName);
                e.printStackTrace();
            }
        }
        LOG.info("Get last ready split path {}", splitPath);
        return splitPath;
    }

    /**
     * Like getHashSplit, but builds one DTO per kept bucket, pointing to the same-named file under
     * the hash base of the disk files and of the init files.
     */
    public List<IntersectionFileDto> getInterSectionHashSplit(InputSplit inputSplit
            , List<String> hashFilterFiles, List<String> hashDiskFiles, List<String> initFiles) throws WuliangException {
        Integer splitId = inputSplit.getSplitId();
        Integer pathSize = hashFilterFiles.size();
        Integer diskSize = hashDiskFiles.size();
        Integer initSize = initFiles.size();
        if (pathSize.compareTo(0) <= 0 && !diskSize.equals(pathSize) && !diskSize.equals(initSize)) {
            return Collections.EMPTY_LIST;
        }
        String diskHashBase = fsTool.getHashBasePath(hashDiskFiles);
        String diskInitBase = fsTool.getHashBasePath(initFiles);

        List<IntersectionFileDto> intersectionFileDtos = new ArrayList<>();
        for (Integer i = 0; i < pathSize; i++) {
            String hashFile = hashFilterFiles.get(i);
            String fileName = fsTool.getFileName(hashFile);
            // There is no exclusion list here, so a non-numeric name throws NumberFormatException
            // out of the method.
            Integer fileNumber = Integer.valueOf(fileName);
            if (fileNumber % inputSplit.getSplitCount() == splitId) {
                IntersectionFileDto intersectionFileDto = new IntersectionFileDto();
                intersectionFileDto.setLocalFile(hashFile);
                intersectionFileDto.setRemoteFile(diskHashBase + "/" + fileName);
                intersectionFileDto.setInitFile(diskInitBase + "/" + fileName);
                intersectionFileDtos.add(intersectionFileDto);
            }
        }
        LOG.info("Get last ready path {}  {} and split path {}", intersectionFileDtos, hashFilterFiles, hashDiskFiles, initFiles);
        return intersectionFileDtos;
    }


    /**
     * Deals sorted object names round-robin by index to this worker, sorting the caller's list in
     * place.
     */
    public List<String> splitDownLoads(InputSplit inputSplit, List<String> objects) {
        LOG.debug("Start schedule download split path {} with split {}", objects, inputSplit);
        Integer splitCount = inputSplit.getSplitCount();
        Integer splitId = inputSplit.getSplitId();
        Integer pathSize = objects.size();
        if (pathSize <= 0) {
            return Collections.EMPTY_LIST;
        }
        List<String> splitPath = new ArrayList<>();
        Collections.sort(objects);
        for (int i = 0; i < objects.size(); i++) {
            if (i % splitCount == splitId) {
                splitPath.add(objects.get(i));
            }
        }
        LOG.info("Get last oss \nready path {} \n input split {} \nsplit path {}", objects, splitPath);
        return splitPath;
    }
}
