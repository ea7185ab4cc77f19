#!/usr/bin/env python3
"""Lays the compiled source tree: SRC less the files that README.md's "Left out" list names, hard-linked into DEST.
Prints, ':'-separated, every package whose R class any source file uses (imported `x.R`, or a bare `R.` in package
x), left-out files included, so that a file can compile once the classes it waits for are there."""
import os, re, sys, shutil

def left_out(readme="README.md"):
    names, inside = set(), False
    for line in open(readme, encoding="utf-8") if os.path.exists(readme) else []:
        if "<!-- left-out: begin -->" in line: inside = True
        elif "<!-- left-out: end -->" in line: inside = False
        elif inside:
            m = re.match(r"- `([^`]+)`", line)
            if m: names.add(m.group(1))
    return names

def main(src, dest):
    skip = left_out()
    pkgs = set()
    for root, _, files in os.walk(src):
        for f in files:
            path = os.path.join(root, f)
            if not f.endswith((".java", ".kt")):
                continue
            if path not in skip:
                out = os.path.join(dest, os.path.relpath(path, src))
                os.makedirs(os.path.dirname(out), exist_ok=True)
                os.link(path, out)
            text = open(path, encoding="utf-8", errors="replace").read()
            pkgs.update(re.findall(r"^import\s+([\w.]+)\.R\s*;?\s*$", text, re.M))
            pkg = re.search(r"^package\s+([\w.]+)", text, re.M)
            if pkg and re.search(r"(?<![\w.])R\.[a-z]+\.", text) and not re.search(r"^import\s+[\w.]+\.R\b", text, re.M):
                pkgs.add(pkg.group(1))
    pkgs.discard("android")
    print(":".join(sorted(pkgs)))

if __name__ == "__main__":
    main(sys.argv[1], sys.argv[2])
