// Command service of the HiveBridge split server: dumpSplits takes the JSON of a split request
// and returns the JSON of each split.
namespace java com.aliyun.odps.lot.cbo.plan.splitting.impl.HiveBridge.thrift

exception RequestException {
  1: string message
}

service HiveBridgeCmdService {
  list<string> dumpSplits(1: string request) throws (1: RequestException e)
}
