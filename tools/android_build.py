#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources): turns the AARs that
maven-dependency-plugin copied to target/aar/<scope>/ into what a JVM build can use.

- each AAR's classes.jar and libs/*.jar are extracted into target/classes (compile scope)
  or target/test-classes (test scope);
- the app's src/main/res and every AAR's res are compiled by aapt v1 into one resource table
  (target/android/resources.ap_), with the R classes of the libraries generated beside it
  (the app keeps its hand-written R.java; public.xml pins its ids);
- Robolectric's com/android/tools/test_config.properties points at the table and the manifest.
Usage: android_build.py <target dir> <project dir>
"""
import os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.abspath(sys.argv[2])
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.caltarex.gallery'
work = os.path.join(target, 'android')
outs = {'compile': os.path.join(target, 'classes'), 'test': os.path.join(target, 'test-classes')}
gen = {'compile': os.path.join(target, 'generated-sources', 'r'),
       'test': os.path.join(target, 'generated-test-sources', 'r')}


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for n in jar.namelist():
            if n.endswith('/') or n.startswith('META-INF/') and not n.startswith('META-INF/services/') \
                    and not n.endswith('.kotlin_module'):
                continue
            jar.extract(n, dest)


res_dirs, packages = [], {}
for scope in ('compile', 'test'):
    src = os.path.join(target, 'aar', scope)
    if not os.path.isdir(src):
        continue
    os.makedirs(outs[scope], exist_ok=True)
    for aar in sorted(os.listdir(src)):
        name = aar[:-4]
        unpacked = os.path.join(work, 'aars', name)
        shutil.rmtree(unpacked, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(src, aar)) as z:
            z.extractall(unpacked)
        libs = os.path.join(unpacked, 'libs')
        jars = ['classes.jar'] + (['libs/' + j for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
                                  if os.path.isdir(libs) else [])
        for jar in jars:
            path = os.path.join(unpacked, jar)
            if os.path.exists(path):
                extract_jar(path, outs[scope])
        res = os.path.join(unpacked, 'res')
        rtxt = os.path.join(unpacked, 'R.txt')
        if os.path.isdir(res):
            for root, _, files in os.walk(res):
                for f in files:
                    if f.endswith('.xml') and os.path.basename(root).startswith('values'):
                        p = os.path.join(root, f)
                        with open(p, encoding='utf-8') as fh:
                            text = fh.read()
                        fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
                        fixed = re.sub(r'[ \t]*<attr name="android:lStar"\s*/>\n?', '', fixed)
                        if fixed != text:
                            with open(p, 'w', encoding='utf-8') as fh:
                                fh.write(fixed)
            res_dirs.append(res)
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            with open(os.path.join(unpacked, 'AndroidManifest.xml'), encoding='utf-8') as fh:
                pkg = re.search(r'package="([^"]+)"', fh.read()).group(1)
            packages.setdefault(pkg, scope)

r_out = os.path.join(work, 'r')
shutil.rmtree(r_out, ignore_errors=True)
os.makedirs(r_out)
table = os.path.join(work, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
for r in res_dirs:
    cmd += ['-S', r]
cmd += ['-I', FRAMEWORK, '-J', r_out, '--extra-packages', ':'.join(sorted(packages)), '-F', table]
subprocess.run(cmd, check=True)

# the app's own R.java is hand-written: drop the generated one, hand the libraries' to their scope
for scope in gen.values():
    shutil.rmtree(scope, ignore_errors=True)
for pkg, scope in list(packages.items()) + [(APP_PACKAGE, None)]:
    rel = os.path.join(*pkg.split('.'), 'R.java')
    src = os.path.join(r_out, rel)
    if scope is None or not os.path.exists(src):
        continue
    dest = os.path.join(gen[scope], rel)
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    shutil.copy(src, dest)
for scope in gen.values():
    os.makedirs(scope, exist_ok=True)

config = os.path.join(outs['test'], 'com', 'android', 'tools', 'test_config.properties')
os.makedirs(os.path.dirname(config), exist_ok=True)
assets = os.path.join(base, 'src/main/assets')
with open(config, 'w') as fh:
    fh.write('android_merged_manifest=%s\n' % os.path.join(base, 'src/main/AndroidManifest.xml'))
    fh.write('android_merged_resources=%s\n' % os.path.join(base, 'src/main/res'))
    fh.write('android_merged_assets=%s\n' % assets)
    fh.write('android_resource_apk=%s\n' % table)
    fh.write('android_custom_package=%s\n' % APP_PACKAGE)
