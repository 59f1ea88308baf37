#!/usr/bin/env python3
"""The Android steps of GText's Maven build, with Debian's aapt (v1).

android-res.py unpack <aar files> <aars dir> <classes dir>: unzips each AAR's res/ and manifest to
<aars dir>/<artifact>-<version>/ and merges every classes.jar (classes and Kotlin module metadata) into <classes dir>.

android-res.py link <aars dir> <project dir> <build dir>: rewrites a copy of each AAR's res/ where aapt1 rejects
current AAR resources (shared/BUILD-NOTES.md) and writes R.java for the app and every library package to
<build>/generated-sources/r, the resource apk to <build>/resources.ap_, and Robolectric's
com/android/tools/test_config.properties to <build>/test-classes.
"""
import io, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
L_STAR = 0x01010647        # android:lStar (API 31), unknown to framework-res.apk (API 29)
l_star_styleables = set()  # styleables whose android:lStar entry was dropped for aapt and is put back in R.java


def unpack(files, aars, classes):
    shutil.rmtree(aars, ignore_errors=True)
    for name in sorted(os.listdir(files)):
        artifact = name[:-len('.aar')]
        with zipfile.ZipFile(os.path.join(files, name)) as aar:
            for entry in aar.namelist():
                if entry == 'AndroidManifest.xml' or entry.startswith('res/'):
                    aar.extract(entry, os.path.join(aars, artifact))
            if 'classes.jar' in aar.namelist():
                with zipfile.ZipFile(io.BytesIO(aar.read('classes.jar'))) as jar:
                    for entry in jar.namelist():
                        if entry.endswith('.class') or entry.endswith('.kotlin_module'):
                            jar.extract(entry, classes)


def api_level(folder):
    m = re.search(r'-v(\d+)', folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, macros):
    text = re.sub(r'<macro name="[^"]*">.*?</macro>\s*', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                  r'<item type="dimen" name="\1" format="fraction">\2</item>', text)

    def styleable(m):
        seen, out = set(), []
        for line in m.group(0).split('\n'):
            a = re.search(r'<attr\b[^>]*\bname="([^"]+)"', line)
            if a:
                if a.group(1) == 'android:lStar':
                    l_star_styleables.add(re.search(r'name="([^"]+)"', m.group(0)).group(1))
                if a.group(1) in seen or a.group(1) == 'android:lStar':
                    continue
                seen.add(a.group(1))
                if a.group(1).startswith('android:'):
                    line = re.sub(r'\s+format="[^"]*"', '', line)
            out.append(line)
        return '\n'.join(out)
    return re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)


def copy_res(src, dst):
    macros = {}
    for folder in os.listdir(src):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(src, folder)):
                text = open(os.path.join(src, folder, f), encoding='utf-8').read()
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
    for folder in os.listdir(src):
        if api_level(folder) >= 30 or not os.listdir(os.path.join(src, folder)):
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for f in os.listdir(os.path.join(src, folder)):
            path, out = os.path.join(src, folder, f), os.path.join(dst, folder, f)
            if not f.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            if folder.startswith('values'):
                text = rewrite_values(text, macros)
            elif folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            for _ in range(5):  # macros nest
                text = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
            open(out, 'w', encoding='utf-8').write(text)


def put_back_l_star(path):
    """Adds android:lStar to the styleables that declared it, so that library code reading
    R.styleable.X_android_lStar finds the field, and the runtime (API 35) the attribute."""
    text = open(path, encoding='utf-8').read()
    for name in l_star_styleables:
        m = re.search(r'(public static final int\[\] %s = \{)(.*?)(\};)' % name, text, re.S)
        if not m:
            continue
        ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
        pos = sum(1 for v in ids if v < L_STAR)
        ids.insert(pos, L_STAR)
        text = text[:m.start(2)] + ', '.join('0x%08x' % v for v in ids) + text[m.end(2):]
        text = re.sub(r'(public static final int %s_\w+ = )(\d+);' % name,
                      lambda f: f.group(1) + str(int(f.group(2)) + (int(f.group(2)) >= pos)) + ';', text)
        text = text.replace(m.group(1), 'public static final int %s_android_lStar = %d;\n        %s'
                            % (name, pos, m.group(1)), 1)
    open(path, 'w', encoding='utf-8').write(text)


def link(aars, project, build):
    work = os.path.join(build, 'aapt-res')
    shutil.rmtree(work, ignore_errors=True)
    res_dirs, packages = [], []
    for name in sorted(os.listdir(aars)):
        manifest = os.path.join(aars, name, 'AndroidManifest.xml')
        if not os.path.isfile(manifest):
            continue
        packages.append(re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read()).group(1))
        if os.path.isdir(os.path.join(aars, name, 'res')):
            copy_res(os.path.join(aars, name, 'res'), os.path.join(work, name))
            if os.path.isdir(os.path.join(work, name)):
                res_dirs.append(os.path.join(work, name))

    gen, apk = os.path.join(build, 'generated-sources', 'r'), os.path.join(build, 'resources.ap_')
    assets = os.path.join(build, 'assets')
    os.makedirs(gen, exist_ok=True)
    os.makedirs(assets, exist_ok=True)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--extra-packages', ':'.join(sorted(set(packages))), '-M', manifest, '-I', FRAMEWORK,
           '-S', os.path.join(project, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    subprocess.run(cmd + ['-A', assets, '-J', gen, '-F', apk], check=True)
    for folder, _, files in os.walk(gen):
        if 'R.java' in files:
            put_back_l_star(os.path.join(folder, 'R.java'))

    config = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as out:
        out.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={apk}\n'
                  f'android_merged_assets={assets}\nandroid_custom_package=com.torvalia.gtext\n')


if __name__ == '__main__':
    (unpack if sys.argv[1] == 'unpack' else link)(*sys.argv[2:5])
