package com.mivano.openservices.tablestore.tunnel.worker;

/**
 * The records handed to IChannelProcessor.process. Nothing in this tree builds or reads one, so
 * it carries no members.
 */
public class ProcessRecordsInput {
}
