#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Copies src/main/java to target/kotlin-src without the files left out of the build.
2. Unpacks the AARs that maven-dependency-plugin copied: their classes into target/classes
   (test-only AARs into target/test-classes), their res into target/libres, rewritten into what
   Debian's aapt 1 reads.
3. Runs aapt over the app's res and the libraries' res into target/resources.ap_, compiles R
   classes for the library packages, and checks the committed R.java against aapt's table.
4. Writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
APP_PKG = "il.lansafen.moked"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def run(cmd, **kw):
    res = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if res.returncode != 0:
        sys.stderr.write(res.stdout + res.stderr)
        sys.exit("command failed: " + " ".join(cmd[:3]))
    return res.stdout


def copy_sources(left_out):
    dst = os.path.join(TARGET, "kotlin-src")
    shutil.rmtree(dst, ignore_errors=True)
    src = os.path.join(BASE, "src", "main", "java")
    skip = {os.path.normpath(p) for p in left_out}
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if os.path.normpath(rel) in skip:
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(root, f), os.path.join(dst, rel))


def unpack_classes(aar, out):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as inner, zipfile.ZipFile(inner) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or entry.startswith("META-INF/") and not entry.endswith(".kotlin_module"):
                            continue
                        jar.extract(entry, out)


def rewrite_res(res_dir, macros, declared):
    """Rewrites one library's res in place into what aapt 1 accepts; declared: local attrs written so far."""
    for root, _, files in os.walk(res_dir):
        kind = os.path.basename(root).split("-")[0]
        for f in files:
            if not f.endswith(".xml"):
                continue
            path = os.path.join(root, f)
            text = open(path, encoding="utf-8").read()
            orig = text
            if kind == "values":
                text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
                text = re.sub(r"<id name=", "<item type=\"id\" name=", text)
                text = re.sub(r"<dimen name=\"([^\"]+)\">([-0-9.]+%)</dimen>",
                              r'<item type="dimen" name="\1" format="fraction">\2</item>', text)
                text = re.sub(r"<attr format=\"[^\"]+\" name=\"(android:[^\"]+)\"", r'<attr name="\1"', text)
                text = re.sub(r"(<attr name=\"android:[^\"]+\") format=\"[^\"]+\"", r"\1", text)
                if '<attr name="android:lStar"' in text:
                    text = text.replace('<attr name="android:lStar"', '<attr name="android_lStar"')
                    if "android_lStar" not in declared:
                        declared.add("android_lStar")
                        text = text.replace("</resources>", '<attr name="android_lStar" format="float"/></resources>')
            text = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
            if kind in ("layout", "menu"):
                text = text.replace('"@id/', '"@+id/')
            if text != orig:
                open(path, "w", encoding="utf-8").write(text)


def unpack_aars():
    main_dir = os.path.join(TARGET, "aar", "main")
    all_dir = os.path.join(TARGET, "aar", "all")
    main = sorted(f for f in os.listdir(main_dir) if f.endswith(".aar"))
    test_only = sorted(f for f in os.listdir(all_dir) if f.endswith(".aar") and f not in main)
    stamp = os.path.join(TARGET, "aar", "unpacked.txt")
    listing = "\n".join(main + ["--"] + test_only)
    libres = os.path.join(TARGET, "libres")
    if os.path.exists(stamp) and open(stamp).read() == listing:
        return sorted(line.split("\t") for line in open(stamp + ".pkgs").read().splitlines())
    shutil.rmtree(libres, ignore_errors=True)
    packages = []
    macros = {}
    for f in main:
        aar = os.path.join(main_dir, f)
        unpack_classes(aar, os.path.join(TARGET, "classes"))
        name = f[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
            manifest = z.read("AndroidManifest.xml").decode()
            res = [n for n in names if n.startswith("res/") and not n.endswith("/")]
            if res:
                z.extractall(os.path.join(libres, name), res)
        pkg = re.search(r'package="([^"]+)"', manifest).group(1)
        if rtxt.strip():
            packages.append([pkg, name if res else ""])
        res_dir = os.path.join(libres, name, "res")
        if os.path.isdir(res_dir):
            for root, _, files in os.walk(res_dir):
                if os.path.basename(root).startswith("values"):
                    for x in files:
                        for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>",
                                             open(os.path.join(root, x), encoding="utf-8").read()):
                            macros[m.group(1)] = m.group(2)
    declared = set()
    for name in os.listdir(libres) if os.path.isdir(libres) else []:
        rewrite_res(os.path.join(libres, name, "res"), macros, declared)
    for f in test_only:
        unpack_classes(os.path.join(all_dir, f), os.path.join(TARGET, "test-classes"))
    open(stamp + ".pkgs", "w").write("\n".join("\t".join(p) for p in packages))
    open(stamp, "w").write(listing)
    return sorted(packages)


def parse_r(path):
    """(type, name) -> int for the int fields of an R.java."""
    out, cur = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.search(r"class (\w+) *\{", line)
        if m and m.group(1) != "R":
            cur = m.group(1)
        m = re.search(r"int (\w+) *= *(0x[0-9a-fA-F]+|\d+);", line)
        if m and cur:
            out[(cur, m.group(1))] = int(m.group(2), 0)
    return out


def app_resources(res_dir):
    """(type, name) of every resource the app's own res declares."""
    found = set()
    for root, _, files in os.walk(res_dir):
        kind = os.path.basename(root).split("-")[0]
        for f in files:
            path = os.path.join(root, f)
            if kind != "values":
                found.add((kind, os.path.splitext(f)[0].replace(".", "_")))
                if f.endswith(".xml"):
                    for m in re.finditer(r'"@\+id/(\w+)"', open(path, encoding="utf-8").read()):
                        found.add(("id", m.group(1)))
                continue
            text = open(path, encoding="utf-8").read()
            for m in re.finditer(r"<(string|color|style|dimen|bool|integer|array|string-array|item)\b([^>]*)>", text):
                tag, attrs = m.group(1), m.group(2)
                name = re.search(r'name="([^"]+)"', attrs)
                if not name or tag == "item" and 'type="' not in attrs:
                    continue
                if tag == "item":
                    tag = re.search(r'type="([^"]+)"', attrs).group(1)
                tag = {"string-array": "array"}.get(tag, tag)
                found.add((tag, name.group(1).replace(".", "_")))
    return found


def compile_resources(packages):
    gen = os.path.join(TARGET, "gen-r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    app_res = os.path.join(BASE, "src", "main", "res")
    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(TARGET, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--max-res-version", "29",
           "-M", manifest, "-I", FRAMEWORK, "-S", app_res]
    for _, name in packages:
        if name:
            cmd += ["-S", os.path.join(TARGET, "libres", name, "res")]
    cmd += ["-J", gen, "-F", apk, "--extra-packages", ":".join(sorted({p for p, _ in packages}))]
    assets = os.path.join(BASE, "src", "main", "assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    run(cmd)

    # The committed R.java is the app's R: every number in it that aapt also assigned must agree,
    # and every resource the app declares must be in it.
    committed = parse_r(os.path.join(BASE, "src", "main", "java", *APP_PKG.split("."), "R.java"))
    generated_path = os.path.join(gen, *APP_PKG.split("."), "R.java")
    table = parse_r(generated_path)
    wrong = [f"{t}.{n}: R.java {committed[(t, n)]:#x}, aapt {table[(t, n)]:#x}"
             for (t, n) in committed if (t, n) in table and table[(t, n)] != committed[(t, n)]]
    missing = [f"{t}.{n}" for (t, n) in sorted(app_resources(app_res)) if (t, n) not in committed]
    if wrong or missing:
        sys.exit("R.java and the resource table disagree:\n  " + "\n  ".join(wrong + [m + " not in R.java" for m in missing]))
    checked = sum(1 for k in committed if k in table)
    print(f"R check: R.java and aapt's resource table agree ({checked} resources checked)")
    os.remove(generated_path)

    # One full copy of the library R (nested classes made open), a subclass per library package.
    base_pkg = APP_PKG + ".libr"
    src_dir = os.path.join(TARGET, "gen-r-src")
    shutil.rmtree(src_dir, ignore_errors=True)
    first = os.path.join(gen, *packages[0][0].split("."), "R.java")
    full = open(first, encoding="utf-8").read()
    kinds = re.findall(r"public static final class (\w+) \{", full)
    full = re.sub(r"^package [\w.]+;", f"package {base_pkg};", full, flags=re.M)
    full = full.replace("public final class R {", "public class R {")
    full = full.replace("public static final class ", "public static class ")
    os.makedirs(os.path.join(src_dir, *base_pkg.split(".")))
    open(os.path.join(src_dir, *base_pkg.split("."), "R.java"), "w", encoding="utf-8").write(full)
    for pkg in sorted({p for p, _ in packages}):
        body = "".join(f"  public static final class {k} extends {base_pkg}.R.{k} {{}}\n" for k in kinds)
        os.makedirs(os.path.join(src_dir, *pkg.split(".")), exist_ok=True)
        open(os.path.join(src_dir, *pkg.split("."), "R.java"), "w").write(
            f"package {pkg};\npublic final class R {{\n{body}}}\n")
    sources = [os.path.join(r, f) for r, _, fs in os.walk(src_dir) for f in fs]
    run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", os.path.join(TARGET, "classes")] + sources)

    cfg = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(cfg, exist_ok=True)
    with open(os.path.join(cfg, "test_config.properties"), "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n"
                f"android_custom_package={APP_PKG}\n")


def main():
    left_out = [p for a in sys.argv[1:] for p in a.split(",") if p.strip()]
    copy_sources([p.strip() for p in left_out])
    os.makedirs(os.path.join(TARGET, "classes"), exist_ok=True)
    packages = unpack_aars()
    compile_resources(packages)


if __name__ == "__main__":
    main()
