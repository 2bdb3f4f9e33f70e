#!/bin/sh
# Builds the JNI stand-ins of the metadata clients into $1 (default target/native):
#   libodps_metastore_native.so       tracing (RequestInterval), and the nuwa/ counters, naming and rpc stand-ins
#   libmetadata_nuwa_addr_native.so   naming lookups (NuwaAddressHelper), read system properties
#   libodps_common.so, libodps_meta_shared.so   loaded first by NuwaAddressHelper, empty
# Run java with -Djava.library.path=<that directory>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cflags="-shared -fPIC -O2 -I$jh/include -I$jh/include/linux"
gcc $cflags -o "$out/libodps_metastore_native.so" "$here/request_interval.c" "$here"/../nuwa/*.c
gcc $cflags -o "$out/libmetadata_nuwa_addr_native.so" "$here/nuwa_address.c"
gcc $cflags -o "$out/libodps_common.so" "$here/empty.c"
gcc $cflags -o "$out/libodps_meta_shared.so" "$here/empty.c"
