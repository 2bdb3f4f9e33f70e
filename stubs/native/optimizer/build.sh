#!/bin/sh
# Builds the JNI stand-in of the planner's directory lister into $1 (default target/native):
#   libplanner_pangu_file_system.so   natives of
#       com.aliyun.odps.lot.cbo.plan.splitting.impl.pangu.JniSwiftPanguClient over a local directory
#       (${odps.pangu.root}, see planner_pangu_fs.c)
# Run java with -Djava.library.path=<that directory>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -Wall -I"$jh/include" -I"$jh/include/linux" \
  -o "$out/libplanner_pangu_file_system.so" "$here/planner_pangu_fs.c"
