#!/usr/bin/env python3
"""Copies each unpacked AAR's res/ (AAR_DIR/<name>/res) to OUT/<name> in a form Debian's aapt v1 links against its
framework-res.apk (API 29): resource dirs for newer API levels are dropped, framework attributes newer than it are
removed, `<id>` becomes `<item type="id">`, `<macro>` values are inlined, `format=` on android: attrs inside a
styleable and `%` dimens are rewritten. OUT/_allids declares every @+id the libraries' layouts make.
`fixres.py --patch-r R_DIR ANDROID_ALL_JAR OUT` then puts the newer framework attributes dropped from a styleable back
into the generated R classes (array entry and index), with their ids from the android-all jar, so that library code
reading them (androidx.core's ColorStateListItem_android_lStar) finds them."""
import os, re, shutil, subprocess, sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
API = 29

def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+)", out))

def too_new(dirname):
    m = re.search(r"-v(\d+)$", dirname)
    return m is not None and int(m.group(1)) > API

def main(aar_dir, out_dir):
    known = framework_attrs()
    unknown = lambda name: name not in known
    ids, dropped = set(), set()
    for name in sorted(os.listdir(aar_dir)):
        res = os.path.join(aar_dir, name, "res")
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        dest = os.path.join(out_dir, name)
        macros = {}
        for sub in sorted(os.listdir(res)):
            if too_new(sub):
                continue
            shutil.copytree(os.path.join(res, sub), os.path.join(dest, sub))
        for root, _, files in os.walk(dest):
            for f in files:
                if f.endswith(".xml"):
                    text = open(os.path.join(root, f), encoding="utf-8").read()
                    for m, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m] = v
        for root, _, files in os.walk(dest):
            for f in files:
                if not f.endswith(".xml"):
                    continue
                path = os.path.join(root, f)
                text = open(path, encoding="utf-8").read()
                new = re.sub(r"<id\s+name=", '<item type="id" name=', text)
                new = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", new)
                new = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", new)
                new = re.sub(r"@macro/(\w+)", lambda m: macros.get(m.group(1), m.group(0)), new)
                new = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")', r"\1\2", new)
                new = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
                new = re.sub(r'<dimen name="([^"]+)">([-\d.]+%)</dimen>',
                             r'<item type="dimen" format="fraction" name="\1">\2</item>', new)
                # framework attributes newer than API 29
                for styleable, body in re.findall(r'<declare-styleable name="(\w+)">(.*?)</declare-styleable>', new, re.S):
                    dropped.update((styleable, a) for a in re.findall(r'<attr name="android:(\w+)"', body) if unknown(a))
                new = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                             lambda m: "" if unknown(m.group(1)) else m.group(0), new)
                new = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                             lambda m: "" if unknown(m.group(1)) else m.group(0), new)
                new = re.sub(r'\s+android:(\w+)="[^"]*"',
                             lambda m: "" if unknown(m.group(1)) else m.group(0), new)
                if os.path.basename(root).startswith("layout"):
                    ids.update(re.findall(r'@\+id/(\w+)', new))
                if new != text:
                    open(path, "w", encoding="utf-8").write(new)
    allids = os.path.join(out_dir, "_allids", "values")
    os.makedirs(allids, exist_ok=True)
    with open(os.path.join(allids, "ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids)) + "</resources>\n")
    with open(os.path.join(out_dir, "_dropped.tsv"), "w") as f:
        f.writelines(f"{styleable}\t{attr}\n" for styleable, attr in sorted(dropped))

def patch_r(r_dir, android_all, out_dir):
    dropped = [l.split() for l in open(os.path.join(out_dir, "_dropped.tsv")) if l.strip()]
    consts = subprocess.run(["javap", "-cp", android_all, "-constants", "android.R$attr"],
                            capture_output=True, text=True).stdout
    attr_id = dict(re.findall(r"int (\w+) = (\d+);", consts))
    for root, _, files in os.walk(r_dir):
        if "R.java" not in files:
            continue
        path = os.path.join(root, "R.java")
        text = open(path, encoding="utf-8").read()
        for styleable, attr in dropped:
            m = re.search(r"(int\[\] %s = \{)([^}]*)\}" % styleable, text)
            if not m or f"{styleable}_android_{attr}" in text:
                continue
            entries = [e.strip() for e in m.group(2).split(",") if e.strip()]
            new_id = int(attr_id[attr])
            pos = sum(1 for e in entries if int(e, 16) < new_id)
            entries.insert(pos, "0x%08x" % new_id)
            text = text[:m.start()] + m.group(1) + "\n            " + ", ".join(entries) + "\n        }" + text[m.end():]
            text = re.sub(r"(public static int %s_\w+ = )(\d+);" % styleable,
                          lambda x: x.group(1) + str(int(x.group(2)) + (int(x.group(2)) >= pos)) + ";", text)
            text = text.replace(f"public static int {styleable}_", f"public static int {styleable}_android_{attr} = {pos};\n        public static int {styleable}_", 1)
        open(path, "w", encoding="utf-8").write(text)

if __name__ == "__main__":
    if sys.argv[1] == "--patch-r":
        patch_r(sys.argv[2], sys.argv[3], sys.argv[4])
    else:
        main(sys.argv[1], sys.argv[2])
