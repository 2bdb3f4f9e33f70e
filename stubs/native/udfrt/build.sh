#!/bin/sh
# Builds the JNI stand-in of the engine's user-code runtime into $1 (default target/native):
#   libudf_runtime_jni.so and libudf_runtime_jni_for_execution_engine.so (same code; the
#   runtime picks one by its "libLocation" setting).
# Run java with -Djava.library.path=<that directory>.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-target/native}
mkdir -p "$out"
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
cflags="-shared -fPIC -O2 -I$jh/include -I$jh/include/linux"
gcc $cflags -o "$out/libudf_runtime_jni.so" "$here/udf_runtime_jni.c"
gcc $cflags -o "$out/libudf_runtime_jni_for_execution_engine.so" "$here/udf_runtime_jni.c"
