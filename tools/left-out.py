#!/usr/bin/env python3
"""Finds which project files compile, and writes the rest into README.md's "Left out" list with the first error of
each. Run after `mvn generate-sources` (it needs target/aar, target/generated-sources/r and target/jar-classpath.txt).
Rounds: kotlinc over the Kotlin files (Java files as sources beside them), then javac over the Java files; a file with
an error leaves the set, and the rounds go on until both compilers pass. `--keep` starts from the README's current
list instead of from every file."""
import glob, os, re, shutil, subprocess, sys, tempfile

M2 = os.path.expanduser("~/.m2/repository")
KOTLIN = "2.2.21"
ANDROID_ALL = f"{M2}/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar"
SRC = "src/main/java"

def classpath():
    jars = [ANDROID_ALL] + open("target/jar-classpath.txt").read().strip().split(":")
    for aar in sorted(glob.glob("target/aar-files/*.aar")):
        d = "target/aar/" + os.path.basename(aar)[:-4]
        jars += [j for j in [d + "/classes.jar"] + sorted(glob.glob(d + "/libs/*.jar"))
                 if os.path.exists(j) and os.path.getsize(j) > 22]
    return jars

def kotlinc_cmd():
    subprocess.run(["mvn", "-q", "-f", "tools/kotlinc-pom.xml", "dependency:build-classpath",
                    "-Dmdep.outputFile=" + os.path.abspath("target/kotlinc-classpath.txt")], check=True)
    cp = open("target/kotlinc-classpath.txt").read().strip()
    plug = f"{M2}/org/jetbrains/kotlin"
    return ["java", "-Xmx10g", "-cp", cp, "org.jetbrains.kotlin.cli.jvm.K2JVMCompiler",
            f"-Xplugin={plug}/kotlin-compose-compiler-plugin-embeddable/{KOTLIN}/kotlin-compose-compiler-plugin-embeddable-{KOTLIN}.jar",
            f"-Xplugin={plug}/kotlin-parcelize-compiler/{KOTLIN}/kotlin-parcelize-compiler-{KOTLIN}.jar",
            "-jvm-target", "17", "-Xjvm-default=all", "-Xnullability-annotations=@android.annotation:ignore", "-nowarn", "-no-stdlib", "-no-reflect"]

ERR = re.compile(r"^(?:e: )?(?:file://)?([^:\s]+\.(?:kt|java)):(\d+):(?:\d+:)? (?:error:) *(.*)$")

def errors(output, root):
    found = {}
    lines = output.splitlines()
    for i, line in enumerate(lines):
        m = ERR.match(line)
        if m:
            path = os.path.relpath(os.path.join(root, m.group(1)), root)
            text = m.group(3).strip()
            symbol = [l.strip() for l in lines[i + 1:i + 4] if l.strip().startswith("symbol:")]
            found.setdefault(path, f"line {m.group(2)}: {text}" + (" (" + " ".join(symbol[0].split()) + ")" if symbol else ""))
    return found

def main():
    keep = "--keep" in sys.argv
    sys.path.insert(0, "tools")
    from sources import left_out
    every = sorted(os.path.join(r, f) for r, _, fs in os.walk(SRC) for f in fs if f.endswith((".kt", ".java")))
    out = dict.fromkeys(left_out() if keep else [], "left out before")
    for f in every:
        if os.path.basename(f).startswith("R$"):
            out[f] = "a hand-written part of an R class: the same binary name as the nested class aapt generates"
    reasons = {}
    cp = classpath()
    open("target/classpath.txt", "w").write(":".join(cp))
    kc = kotlinc_cmd()
    stubs = sorted(glob.glob("stubs/**/*.java", recursive=True) + glob.glob("stubs/**/*.kt", recursive=True))
    rgen = sorted(glob.glob("target/generated-sources/r/**/*.java", recursive=True))
    work = tempfile.mkdtemp(prefix="leftout")
    rnd = 0
    while True:
        rnd += 1
        files = [f for f in every if f not in out and os.path.exists(f)]
        kt = [f for f in files if f.endswith(".kt")]
        java = [f for f in files if f.endswith(".java")]
        kout = os.path.join(work, "k"); shutil.rmtree(kout, ignore_errors=True)
        args = os.path.join(work, "kargs")
        with open(args, "w") as a:
            a.write("\n".join(['-d', kout, '-cp', ":".join(cp)] + kt + java + stubs + rgen))
        r = subprocess.run(kc + ["@" + args], capture_output=True, text=True)
        errs = errors(r.stdout + r.stderr, os.getcwd())
        bad = {f: e for f, e in errs.items() if f.startswith(SRC)}
        other = {f: e for f, e in errs.items() if not f.startswith(SRC)}
        print(f"round {rnd} kotlinc: {len(files)} files, {len(bad)} with errors, rc={r.returncode}", flush=True)
        if other:
            print("errors outside src/main/java:", *list(other.items())[:20], sep="\n  "); sys.exit(1)
        if r.returncode != 0 and not bad:
            print((r.stdout + r.stderr)[-3000:]); sys.exit(1)
        if bad:
            for f, e in bad.items(): out[f] = "kotlinc: " + e
            continue
        jout = os.path.join(work, "j"); shutil.rmtree(jout, ignore_errors=True)
        with open(args, "w") as a:
            a.write("\n".join(["-d", jout, "-proc:none", "-nowarn", "-Xmaxerrs", "100000", "-encoding", "UTF-8",
                               "-cp", ":".join(cp + [kout])] + java + [s for s in stubs if s.endswith(".java")] + rgen))
        r = subprocess.run(["javac", "@" + args], capture_output=True, text=True)
        errs = errors(r.stdout + r.stderr, os.getcwd())
        bad = {f: e for f, e in errs.items() if f.startswith(SRC)}
        other = {f: e for f, e in errs.items() if not f.startswith(SRC)}
        print(f"round {rnd} javac: {len(java)} files, {len(bad)} with errors, rc={r.returncode}", flush=True)
        if other:
            print("errors outside src/main/java:", *list(other.items())[:20], sep="\n  "); sys.exit(1)
        if r.returncode != 0 and not bad:
            print((r.stdout + r.stderr)[-3000:]); sys.exit(1)
        if not bad:
            break
        for f, e in bad.items(): out[f] = "javac: " + e
    write_readme(out)
    for name, d in (("k", kout), ("j", jout)):
        shutil.rmtree("target/loop-classes/" + name, ignore_errors=True)
        shutil.copytree(d, "target/loop-classes/" + name)
    print(f"compiled: {len(every) - len(out)} of {len(every)}; left out: {len(out)}")

def write_readme(out):
    text = open("README.md", encoding="utf-8").read()
    rows = "".join("- `%s`: %s\n" % (f, out[f].replace("`", "'")[:200]) for f in sorted(out))
    text = re.sub(r"(<!-- left-out: begin -->\n).*?(<!-- left-out: end -->)", lambda m: m.group(1) + rows + m.group(2),
                  text, flags=re.S)
    open("README.md", "w", encoding="utf-8").write(text)

if __name__ == "__main__":
    main()
