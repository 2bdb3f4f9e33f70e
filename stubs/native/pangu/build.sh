#!/bin/sh
# Builds the JNI stand-in of the distributed file system's native library into $1 (default target/native):
#   libodps_mapreduce.so   natives of com.alibaba.alsario.pangu.PanguFileSystem / PanguOutputStream over a
#                          local directory (${odps.pangu.root}, see pangu_fs.c)
# Run java with -Djava.library.path=<that directory>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cflags="-shared -fPIC -O2 -I$jh/include -I$jh/include/linux"
gcc $cflags -Wall -o "$out/libodps_mapreduce.so" "$here/pangu_fs.c"
