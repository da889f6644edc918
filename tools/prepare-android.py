#!/usr/bin/env python3
"""Prepares the Android parts of the Maven build (run by pom.xml at generate-sources).

1. Mirrors src/main/java, less the files named in left-out.txt, into target/app-src (symlinks),
   the source root that the Kotlin and Java compilers read.
2. Unpacks each AAR that maven-dependency-plugin copied (target/aars, target/test-aars): its classes
   into target/classes or target/test-classes, its res/ and R.txt for aapt.
3. Compiles src/main/AndroidManifest.xml and src/main/res with Debian's aapt against framework-res.apk
   into target/app.ap_ (the resource package Robolectric reads) and target/generated-sources/r (R.java
   for the AAR packages; the app's own R.java files stand in src/main/java with the ids of res/values/public.xml).
4. With --test-api-base-url=<url> (Maven property elteto.testApiBaseUrl), writes core/network/BuildConfig.java into
   target/app-src in place of its symlink with the test API fields set to that url and used alone, as Gradle's
   buildConfigField would for a test build; empty leaves the given file.
5. With --speed-test-base-url=<url> (Maven property elteto.speedTestBaseUrl), writes core/data/DefaultSpeedTestRepository.kt
   into target/app-src with the origin of its download, upload and IP info URLs set to that url's; empty leaves the file.
"""
import os, re, shutil, subprocess, sys, zipfile
from urllib.parse import urlsplit

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.elteto.app'
APPLICATION_ID = 'com.elteto.android.direct'
LSTAR = 0x01010647


def left_out():
    names = set()
    with open(os.path.join(ROOT, 'left-out.txt'), encoding='utf-8') as f:
        for line in f:
            line = line.split('#', 1)[0].strip()
            if line:
                names.add(line)
    return names


def mirror_sources():
    src = os.path.join(ROOT, 'src', 'main', 'java')
    dest = os.path.join(TARGET, 'app-src')
    shutil.rmtree(dest, ignore_errors=True)
    skip = left_out()
    for base, _, files in os.walk(src):
        for name in files:
            rel = os.path.relpath(os.path.join(base, name), src)
            if rel in skip or not name.endswith(('.kt', '.java')):
                continue
            out = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            os.symlink(os.path.join(base, name), out)


def write_compiled_copy(rel, edit):
    """Writes src/main/java/<rel>, its text changed by edit, into target/app-src in place of its symlink."""
    with open(os.path.join(ROOT, 'src', 'main', 'java', rel), encoding='utf-8') as f:
        text = edit(f.read())
    out = os.path.join(TARGET, 'app-src', rel)
    os.remove(out)
    with open(out, 'w', encoding='utf-8') as f:
        f.write(text)


def write_network_build_config(test_api_base_url):
    def edit(text):
        for name, value in (('INCLUDE_TEST_API_BASE_URL_CANDIDATE', 'true'), ('USE_TEST_API_BASE_URL_ONLY', 'true'),
                            ('TEST_API_BASE_URL', '"%s"' % test_api_base_url),
                            ('TEST_CLOUDFRONT_API_BASE_URL', '"%s"' % test_api_base_url)):
            text = re.sub(r'(\b%s = )[^;]*;' % name, lambda m: m.group(1) + value + ';', text)
        return text
    write_compiled_copy(os.path.join('com', 'elteto', 'core', 'network', 'BuildConfig.java'), edit)


def write_speed_test_hosts(speed_test_base_url):
    url = urlsplit(speed_test_base_url)
    write_compiled_copy(os.path.join('com', 'elteto', 'core', 'data', 'DefaultSpeedTestRepository.kt'),
                        lambda text: re.sub(r'(\b(?:DOWNLOAD|UPLOAD|IP_INFO)_API_URL = ")https?://[^/"]+',
                                            lambda m: m.group(1) + '%s://%s' % (url.scheme, url.netloc), text))


def unpack_aars(folder, classes_dir, skip=()):
    unpacked = []
    if not os.path.isdir(folder):
        return unpacked
    for name in sorted(os.listdir(folder)):
        if not name.endswith('.aar') or name in skip:
            continue
        out = os.path.join(TARGET, 'aar', name[:-4])
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        with zipfile.ZipFile(os.path.join(folder, name)) as aar:
            for entry in aar.namelist():
                if entry == 'classes.jar' or entry in ('R.txt', 'AndroidManifest.xml') or entry.startswith('res/'):
                    aar.extract(entry, out)
        jar = os.path.join(out, 'classes.jar')
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as classes:
                for entry in classes.namelist():
                    if not entry.startswith('META-INF/') or entry.endswith('.kotlin_module'):
                        classes.extract(entry, classes_dir)
        unpacked.append(out)
    return unpacked


def aar_package(aar_dir):
    with open(os.path.join(aar_dir, 'AndroidManifest.xml'), encoding='utf-8') as f:
        return re.search(r'package="([^"]+)"', f.read()).group(1)


def clean_res(aar_dir):
    """Debian's aapt (API 29) knows no <id name=..> in values and no framework attribute of API 30+."""
    res = os.path.join(aar_dir, 'res')
    for base, _, files in os.walk(res):
        for name in files:
            path = os.path.join(base, name)
            if not name.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as f:
                text = f.read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            new = re.sub(r'\s*android:lStar="[^"]*"', '', new)
            new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
            if new != text:
                with open(path, 'w', encoding='utf-8') as f:
                    f.write(new)


def merged_manifest(test_aars):
    """The app's manifest with the test AARs' activities (ui-test-manifest's ComponentActivity) merged in."""
    with open(os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml'), encoding='utf-8') as f:
        manifest = f.read()
    extra = []
    for aar in test_aars:
        with open(os.path.join(aar, 'AndroidManifest.xml'), encoding='utf-8') as f:
            extra += re.findall(r'<activity\b[^>]*/>|<activity\b[^>]*[^/]>.*?</activity>', f.read(), re.S)
    if extra:
        if '<application' not in manifest:
            manifest = manifest.replace('</manifest>', '<application>\n</application>\n</manifest>')
        if re.search(r'<application\b[^>]*/>', manifest):
            manifest = re.sub(r'(<application\b[^>]*)/>', r'\1>\n</application>', manifest)
        manifest = manifest.replace('</application>', '\n'.join(extra) + '\n</application>')
    out = os.path.join(TARGET, 'AndroidManifest.xml')
    with open(out, 'w', encoding='utf-8') as f:
        f.write(manifest)
    return out


def restore_lstar(gen_dir):
    """Gives R.styleable.ColorStateListItem back the android:lStar entry that clean_res took out of the res."""
    for base, _, files in os.walk(gen_dir):
        for name in files:
            path = os.path.join(base, name)
            with open(path, encoding='utf-8') as f:
                text = f.read()
            m = re.search(r'public static (?:final )?int\[\] ColorStateListItem\s*=\s*\{([^}]*)\};', text)
            if not m or 'ColorStateListItem_android_lStar' in text:
                continue
            old = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', m.group(1))]
            new = sorted(old + [LSTAR])
            text = text.replace(m.group(0), m.group(0).replace(
                m.group(1), ' ' + ', '.join('0x%08x' % x for x in new) + ' '))
            text = re.sub(r'(public static (?:final )?int ColorStateListItem_(\w+)\s*=\s*)(\d+);',
                          lambda f: f.group(1) + str(new.index(old[int(f.group(3))])) + ';', text)
            anchor = re.search(r'public static (?:final )?int ColorStateListItem_\w+\s*=\s*\d+;', text)
            text = text[:anchor.start()] + 'public static int ColorStateListItem_android_lStar=%d;\n    ' % new.index(LSTAR) + text[anchor.start():]
            with open(path, 'w', encoding='utf-8') as f:
                f.write(text)


def own_r_packages():
    packages = set()
    src = os.path.join(ROOT, 'src', 'main', 'java')
    for base, _, files in os.walk(src):
        if 'R.java' in files:
            packages.add(os.path.relpath(base, src).replace(os.sep, '.'))
    return packages


def run_aapt(main_aars, test_aars):
    aars = main_aars + test_aars
    for aar in aars:
        clean_res(aar)
    packages = []
    for aar in aars:
        rtxt = os.path.join(aar, 'R.txt')
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = aar_package(aar)
            if pkg not in packages and pkg != APP_PACKAGE:
                packages.append(pkg)
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
           '--min-sdk-version', '26', '--target-sdk-version', '35',
           '-M', merged_manifest(test_aars), '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for aar in aars:
        if os.path.isdir(os.path.join(aar, 'res')):
            cmd += ['-S', os.path.join(aar, 'res')]
    cmd += ['--extra-packages', ':'.join(packages), '--rename-manifest-package', APPLICATION_ID,
            '-J', gen, '-F', os.path.join(TARGET, 'app.ap_'), '--output-text-symbols', TARGET]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    for pkg in own_r_packages():
        path = os.path.join(gen, *pkg.split('.'), 'R.java')
        if os.path.exists(path):
            os.remove(path)
    restore_lstar(gen)


def main():
    os.makedirs(os.path.join(TARGET, 'classes'), exist_ok=True)
    os.makedirs(os.path.join(TARGET, 'test-classes'), exist_ok=True)
    mirror_sources()
    option = lambda name: next((a.split('=', 1)[1] for a in sys.argv[1:] if a.startswith(name + '=')), '')
    if option('--test-api-base-url'):
        write_network_build_config(option('--test-api-base-url'))
    if option('--speed-test-base-url'):
        write_speed_test_hosts(option('--speed-test-base-url'))
    main_aars = unpack_aars(os.path.join(TARGET, 'aars'), os.path.join(TARGET, 'classes'))
    test_aars = unpack_aars(os.path.join(TARGET, 'test-aars'), os.path.join(TARGET, 'test-classes'),
                            skip=set(os.listdir(os.path.join(TARGET, 'aars'))))
    run_aapt(main_aars, test_aars)


if __name__ == '__main__':
    main()
