#!/usr/bin/env python3
"""Android resource step for a Maven build with no Android SDK/Gradle.

Called by exec-maven-plugin in generate-sources:
    python3 tools/android_res.py <target dir> <app package> <framework-res.apk> [own package,...]

1. unzips every AAR that dependency:copy-dependencies put in target/aar-files into target/aar/<name>/
2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes, so javac, kotlinc and surefire see them
3. copies each AAR's res/ to target/aar-res/<name>/, rewriting what Debian's aapt (v1) cannot read
   (aapt2-only syntax): <macro> (inlined), <id name=".."/>, format= on android: attrs in declare-styleable
4. runs aapt over src/main/res (first, dominant) + every AAR res dir as overlays; writes R.java for the app
   and for each library package (--extra-packages, same ids) into target/generated-sources/r, and the
   binary resource apk target/resources.ap_ that Robolectric's binary resources mode loads.
5. writes an R class with the app's own resources (those in src/main/res) into each of the project's own packages
   named in the fourth argument, for code that imports an R of its own package.
"""
import os, re, shutil, subprocess, sys, zipfile

target, app_pkg, framework = sys.argv[1:4]
own_pkgs = [x for x in (sys.argv[4] if len(sys.argv) > 4 else '').split(',') if x]
base = os.path.dirname(os.path.abspath(target))
aar_files = os.path.join(target, 'aar-files')
aars = os.path.join(target, 'aar')
aar_res = os.path.join(target, 'aar-res')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'r')
for d in (aars, aar_res, gen):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)
os.makedirs(classes, exist_ok=True)

def extract_jar(data_or_path, dest):
    with zipfile.ZipFile(data_or_path) as z:
        for n in z.namelist():
            if n.endswith('/') or n == 'module-info.class' or n.endswith('/module-info.class'):
                continue
            if n.startswith('META-INF/') and n.rsplit('.', 1)[-1] in ('SF', 'RSA', 'DSA', 'EC'):
                continue
            out = os.path.join(dest, n)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, 'wb') as f:
                f.write(z.read(n))

libs = []  # (name, dir)
for fn in sorted(os.listdir(aar_files)):
    if not fn.endswith('.aar'):
        continue
    name = fn[:-4]
    d = os.path.join(aars, name)
    with zipfile.ZipFile(os.path.join(aar_files, fn)) as z:
        z.extractall(d)
    if os.path.isfile(os.path.join(d, 'classes.jar')):
        extract_jar(os.path.join(d, 'classes.jar'), classes)
    libdir = os.path.join(d, 'libs')
    if os.path.isdir(libdir):
        for j in sorted(os.listdir(libdir)):
            if j.endswith('.jar'):
                extract_jar(os.path.join(libdir, j), classes)
    libs.append((name, d))

# ---- res preprocessing -------------------------------------------------------------------
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>\s*', re.S)
ID_TAG = re.compile(r'<id\s+name="([^"]+)"\s*/>')
ANDROID_ATTR_FMT = re.compile(r'<attr\s+([^>]*?)name="(android:[^"]+)"([^>]*?)/>')

def xml_files(root):
    for dp, _, fs in os.walk(root):
        for f in fs:
            if f.endswith('.xml'):
                yield os.path.join(dp, f)

# a directory holding AndroidManifest.xml + resources.arsc (unpacked from an android-all jar) is zipped to an apk
if os.path.isdir(framework):
    apk = framework.rstrip('/') + '.apk'
    with zipfile.ZipFile(apk, 'w', zipfile.ZIP_STORED) as z:
        for n in ('AndroidManifest.xml', 'resources.arsc'):
            z.write(os.path.join(framework, n), n)
    framework = apk

# API level of the framework aapt links against (Debian's framework-res.apk: 29; android-all 13: 33); res dirs qualified
# for a newer API (values-v31, color-v31, ...) name framework attrs/colors it lacks, so they are dropped
fw_api = int(re.search(r"sdkVersion:'(\d+)'", subprocess.run(['aapt', 'dump', 'badging', framework],
             capture_output=True, text=True).stdout).group(1))
dropped = []
def too_new(dirname):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) > fw_api for q in dirname.split('-')[1:])

# framework attrs that a library's styleable names but this framework table lacks (android:lStar, API 31, on
# Debian's API 29 table) are dropped; their R index is then the library's own attr of the same name
fw_attrs = set(re.findall(r'android:attr/(\w+)', subprocess.run(['aapt', 'dump', 'resources', framework],
               capture_output=True, text=True).stdout))
NEW_ANDROID_ATTR = re.compile(r'\s*<attr\s+name="android:(\w+)"\s*/>')
unknown_attrs = set()

macros = {}
for name, d in libs:
    res = os.path.join(d, 'res')
    if os.path.isdir(res):
        for sub in sorted(os.listdir(res)):
            if too_new(sub):
                dropped.append(name + '/' + sub)
                continue
            shutil.copytree(os.path.join(res, sub), os.path.join(aar_res, name, sub))
for p in xml_files(aar_res):
    if os.sep + 'values' in p:
        s = open(p, encoding='utf-8').read()
        for m in MACRO.finditer(s):
            macros[m.group(1)] = m.group(2).strip()
def resolve(v, depth=0):
    m = re.fullmatch(r'@macro/(\S+)', v)
    return resolve(macros[m.group(1)], depth + 1) if m and depth < 10 else v
macros = {k: resolve(v) for k, v in macros.items()}

def strip_fmt(m):
    pre, nm, post = m.group(1), m.group(2), m.group(3)
    pre = re.sub(r'format="[^"]*"\s*', '', pre)
    post = re.sub(r'\s*format="[^"]*"', '', post)
    return '<attr %sname="%s"%s/>' % (pre, nm, post)

for p in xml_files(aar_res):
    s = open(p, encoding='utf-8').read()
    o = s
    if os.sep + 'values' in p:
        s = MACRO.sub('', s)
        s = ID_TAG.sub(r'<item type="id" name="\1"/>', s)
        s = ANDROID_ATTR_FMT.sub(strip_fmt, s)
        def drop_unknown(m):
            if m.group(1) in fw_attrs:
                return m.group(0)
            unknown_attrs.add(m.group(1))
            return ''
        s = NEW_ANDROID_ATTR.sub(drop_unknown, s)
        # <dimen>30%</dimen> (a fraction) is an error for aapt v1; an explicit fraction item is not
        s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
    else:
        # aapt v1 resolves ids in file order: a forward @id/x (defined later by @+id/x) fails
        s = s.replace('"@id/', '"@+id/')
    if '@macro/' in s:
        s = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], s)
    if s != o:
        open(p, 'w', encoding='utf-8').write(s)

# ---- aapt ----------------------------------------------------------------------------------
res_args, pkgs = [], {}  # library package -> {(type, name)} from its R.txt
for name, d in libs:
    r = os.path.join(aar_res, name)
    if os.path.isdir(r) and os.listdir(r):
        res_args += ['-S', r]
    rtxt = os.path.join(d, 'R.txt')
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read())
        if m and m.group(1) != app_pkg:
            pkgs.setdefault(m.group(1), set()).update(
                tuple(l.split()[1:3]) for l in open(rtxt, encoding='utf-8') if l.strip())
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(base, 'src/main/AndroidManifest.xml'),
       '-I', framework,
       '-S', os.path.join(base, 'src/main/res')] + res_args
if os.path.isdir(os.path.join(base, 'src/main/assets')):
    cmd += ['-A', os.path.join(base, 'src/main/assets')]
cmd += ['-J', gen, '-F', os.path.join(target, 'resources.ap_')]
print('[android_res] framework API %d; %d AARs, %d res dirs, %d macros inlined, %d dirs newer than API %d dropped; library R packages: %s'
      % (fw_api, len(libs), len(res_args) // 2, len(macros), len(dropped), fw_api, ' '.join(sorted(pkgs))), flush=True)
rc = subprocess.call(cmd)
if rc:
    sys.exit('[android_res] aapt failed: ' + ' '.join(cmd))
# library R classes: AAR code reads <lib package>.R (not in classes.jar). Each gets the app's ids for the
# symbols its R.txt lists (what AGP does); aapt's --extra-packages would copy the whole table into each.
app_r = os.path.join(gen, *app_pkg.split('.'), 'R.java')
text = re.sub(r'/\*.*?\*/', '', open(app_r, encoding='utf-8').read(), flags=re.S)
fields = {}  # (type, name) -> declaration
for cm in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
    for fm in re.finditer(r'public static (?:final )?(int\[\]|int) (\w+)\s*=\s*([^;]+);', cm.group(2)):
        fields[(cm.group(1), fm.group(2))] = 'public static %s %s = %s;' % (fm.group(1), fm.group(2), ' '.join(fm.group(3).split()))
missing = 0
for pkg, syms in sorted(pkgs.items()):
    by_type = {}
    for t, n in sorted(syms):
        alias = next((n.replace('_android_' + a, '_' + a) for a in unknown_attrs if n.endswith('_android_' + a)), None)
        if (t, n) in fields:
            by_type.setdefault(t, []).append(fields[(t, n)])
        elif alias and (t, alias) in fields:
            by_type.setdefault(t, []).append(fields[(t, alias)].replace(' %s = ' % alias, ' %s = ' % n))
        else:
            missing += 1
    out = os.path.join(gen, *pkg.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as f:
        f.write('/* generated by tools/android_res.py from aapt output and R.txt */\npackage %s;\n\npublic final class R {\n' % pkg)
        for t, decls in by_type.items():
            f.write('  public static final class %s {\n' % t + ''.join('    %s\n' % x for x in decls) + '  }\n')
        f.write('}\n')
# the app's own symbols, read from src/main/res: file names, value names and @+id/ names
own, own_styleables = set(), set()
app_res = os.path.join(base, 'src/main/res')
for dp, _, fs in os.walk(app_res):
    kind = os.path.basename(dp).split('-')[0]
    for f in fs:
        if kind != 'values':
            own.add((kind, f.split('.')[0]))
        text_f = open(os.path.join(dp, f), encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
        own.update(('id', m) for m in re.findall(r'@\+id/(\w+)', text_f))
        for t, n in re.findall(r'<(string|color|dimen|style|bool|integer|array|string-array|integer-array|attr|declare-styleable|plurals)\s[^>]*?name="([^"]+)"', text_f):
            if t == 'declare-styleable':
                own_styleables.add(n)
            else:
                own.add(({'string-array': 'array', 'integer-array': 'array'}.get(t, t), n.replace('.', '_')))
        own.update((t, n) for n, t in re.findall(r'<item\s[^>]*?name="([^"]+)"[^>]*?type="(\w+)"', text_f))
for pkg in own_pkgs:
    by_type = {}
    for (t, n), decl in sorted(fields.items()):
        if (t, n) in own or (t == 'styleable' and any(n == s or n.startswith(s + '_') for s in own_styleables)):
            by_type.setdefault(t, []).append(decl)
    out = os.path.join(gen, *pkg.split('.'), 'R.java')
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'w', encoding='utf-8') as f:
        f.write('/* generated by tools/android_res.py: the app\'s own resources */\npackage %s;\n\npublic final class R {\n' % pkg)
        for t, decls in by_type.items():
            f.write('  public static final class %s {\n' % t + ''.join('    %s\n' % x for x in decls) + '  }\n')
        f.write('}\n')
if missing:
    print('[android_res] warning: %d R.txt symbols have no resource (stale symbols of an older dependency version, or a dropped res dir)' % missing)
n = sum(1 for dp, _, fs in os.walk(gen) for f in fs if f == 'R.java')
print('[android_res] wrote %d R.java files and %s' % (n, os.path.join(target, 'resources.ap_')))
