/*
 * A DataBlock over the byte range of one file described by a DataInfo, starting at start and
 * spanning length bytes. When the DataInfo carries acid info, the constructor builds a split
 * message with the file path, size, acid info, optional bucket id, start and length. toString then
 * prints that message as Base64; otherwise it prints a whole-file form or a range form.
 */
package com.aliyun.odps.lot.cbo.plan.splitting.disruptor;

import alsario.odps.pot.Clusterdescription;

import java.util.Base64;

public final class FileDataBlock extends DataBlock<Long> {
    private Clusterdescription.InputSplit inputSplit;
    private DataInfo dataInfo;

    public FileDataBlock(final DataInfo dataInfo, final long start, final long length) {
        super(start,start + length,length, dataInfo, length);
        this.dataInfo = dataInfo;
        setAcidInfo();
    }

    public FileDataBlock(final DataInfo dataInfo, final long start, final long length, final long colRawLength) {
        super(start, start + length, length, dataInfo, colRawLength);
        this.dataInfo = dataInfo;
        setAcidInfo();
    }

    @Override
    public Long getLast() {
        // Returns one less than the base value, so the range form prints start-last as an
        // inclusive end.
        return super.getLast() - 1;
    }

    @Override
    public String toString() {
        final StringBuilder writer = new StringBuilder();
        // The acid split message takes priority over the plain forms.
        if (inputSplit != null) {
            writer.append("input_split:");
            writer.append(Base64.getEncoder().encodeToString(inputSplit.toByteArray()));
        }
        else if (size == length) {
            // When length equals size, only the uri and the length are printed.
            writer.append(uri);
            writer.append(":");
            writer.append(String.valueOf(length));
        }
        else {
            // Range form: the uri, then size, then the start and the inclusive last offset.
            writer.append("range:");
            writer.append(uri);
            writer.append(":");
            writer.append(String.valueOf(size));
            writer.append(":");
            writer.append(String.valueOf(start));
            writer.append("-");
            writer.append(String.valueOf(getLast()));
        }
        return writer.toString();
    }

    @Override
    public FileDataBlock copyOf() {
        // The copy uses the three-argument constructor, so its column raw length equals length
        // whatever the original held; the acid split is rebuilt.
        return new FileDataBlock(dataInfo, start, length);
    }

    private void setAcidInfo() {
        // The split message exists only when acid info is present; the bucket id is set only if
        // one is given.
        if (dataInfo.getAcid() != null) {
            final Clusterdescription.FileMeta.Builder builder =
                    Clusterdescription.FileMeta.newBuilder().setPath(dataInfo.getUri()).setSize(dataInfo.getSize())
                            .setAcidInfo(dataInfo.getAcid());
            if (dataInfo.getBucketId() != null) {
                builder.setBucketId(dataInfo.getBucketId());
            }
            inputSplit = Clusterdescription.InputSplit.newBuilder().setFile(builder).setStart(start).setLength(length).build();
        }
    }
}
