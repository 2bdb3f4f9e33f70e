# Lists the user-defined functions of a Python resource file for the compiler
# (function/udf/odps/python/PyOdpsUdfLoader).
#
# usage: get_udf_sigs.py <dir> <file.py> <sandbox: true|false>
#
# Prints one Java properties block; for every UDF class C of module M (the file's base name):
#   M.C.type             UDF, UDTF or UDAF
#   M.C.sig              the signature given with @annotate, e.g. "bigint,string->string"
#   M.C.eval.arg         the argument names of evaluate/process, e.g. ['self', 'a', 'b']
#   M.C.eval.vararg      the name of the *args parameter, or None
#   M.C.eval.defaults    the number of arguments with default values
#   M.C.eval.kwonlyargs  the keyword-only argument names, only when there are any
# The file is imported with a small stand-in for the odps.udf module, so that annotate,
# BaseUDTF and BaseUDAF resolve without the runtime library.
import inspect
import os
import sys
import types


def _make_udf_module():
    odps = types.ModuleType("odps")
    udf = types.ModuleType("odps.udf")

    def annotate(signature):
        def deco(cls):
            cls._odps_compiler_signature = signature
            return cls
        return deco

    class BaseUDTF(object):
        def forward(self, *args):
            pass

        def close(self):
            pass

    class BaseUDAF(object):
        pass

    def get_execution_context():
        return None

    udf.annotate = annotate
    udf.BaseUDTF = BaseUDTF
    udf.BaseUDAF = BaseUDAF
    udf.get_execution_context = get_execution_context
    odps.udf = udf
    return odps, udf


def _escape(value):
    out = []
    for ch in value:
        if ch in "\\=:#!":
            out.append("\\" + ch)
        elif ch == "\n":
            out.append("\\n")
        else:
            out.append(ch)
    return "".join(out)


def _argspec(func):
    if hasattr(inspect, "getfullargspec"):
        spec = inspect.getfullargspec(func)
        return spec.args, spec.varargs, spec.defaults, spec.kwonlyargs
    spec = inspect.getargspec(func)
    return spec.args, spec.varargs, spec.defaults, []


def main(argv):
    if len(argv) < 3:
        sys.stderr.write("usage: get_udf_sigs.py <dir> <file.py> <sandbox>\n")
        return 2
    directory, file_name = argv[0], argv[1]
    odps, udf = _make_udf_module()
    sys.modules.setdefault("odps", odps)
    sys.modules.setdefault("odps.udf", udf)
    sys.path.insert(0, directory)
    module_name = os.path.splitext(file_name)[0]
    module = __import__(module_name)

    lines = []
    for name, cls in sorted(vars(module).items()):
        if not inspect.isclass(cls) or cls.__module__ != module.__name__:
            continue
        base_udtf = sys.modules["odps.udf"].BaseUDTF
        base_udaf = sys.modules["odps.udf"].BaseUDAF
        if issubclass(cls, base_udtf):
            kind, method = "UDTF", "process"
        elif issubclass(cls, base_udaf):
            kind, method = "UDAF", "iterate"
        elif hasattr(cls, "evaluate"):
            kind, method = "UDF", "evaluate"
        else:
            continue
        prefix = module_name + "." + name
        lines.append(prefix + ".type=" + kind)
        sig = getattr(cls, "_odps_compiler_signature", None)
        if sig is not None:
            lines.append(prefix + ".sig=" + _escape(sig))
        func = getattr(cls, method, None)
        if func is not None:
            args, varargs, defaults, kwonly = _argspec(func)
            lines.append(prefix + ".eval.arg=" + _escape(repr(list(args))))
            lines.append(prefix + ".eval.vararg=" + _escape(str(varargs)))
            lines.append(prefix + ".eval.defaults=" + str(len(defaults) if defaults else 0))
            if kwonly:
                lines.append(prefix + ".eval.kwonlyargs=" + _escape(repr(list(kwonly))))
    sys.stdout.write("\n".join(lines) + "\n")
    return 0


if __name__ == "__main__":
    sys.exit(main(sys.argv[1:]))
