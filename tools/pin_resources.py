#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the committed R.java, so that aapt gives each
resource defined under src/main/res the id that the code was compiled with. Run it after adding resources."""
import os
import re
import sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
R_JAVA = os.path.join(ROOT, 'src/main/java/fr/elteren/localkit/R.java')
RES = os.path.join(ROOT, 'src/main/res')
GENERATED = ('public.xml', 'ids.xml')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'integer': 'integer',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'attr': 'attr'}


def read_r():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.search(r'public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.search(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and kind != 'styleable' and int(m.group(2), 0) >> 24 == 0x7f:
            ids[(kind, m.group(1))] = int(m.group(2), 0)
    return ids


def defined():
    found = set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            if kind != 'values':
                found.add((kind, name.split('.')[0]))
            elif name not in GENERATED:
                text = open(os.path.join(RES, folder, name), encoding='utf-8').read()
                for tag, rname in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                    if tag in VALUE_TAGS:
                        found.add((VALUE_TAGS[tag], rname))
    return found


def main():
    r = read_r()
    found = defined()
    names = dict(((k, n.replace('.', '_')), n) for k, n in found)  # R.java spells Parent.Child as Parent_Child
    pins = sorted((k, names.get((k, n), n), v) for (k, n), v in r.items() if k == 'id' or (k, n) in names)
    with open(os.path.join(RES, 'values', 'ids.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for k, n, v in pins:
            if k == 'id':
                out.write('    <item type="id" name="%s"/>\n' % n)
        out.write('</resources>\n')
    with open(os.path.join(RES, 'values', 'public.xml'), 'w', encoding='utf-8') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for k, n, v in pins:
            out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, v))
        out.write('</resources>\n')
    missing = sorted('%s/%s' % kn for kn in names if kn not in r and kn[0] != 'attr')
    if missing:
        print('defined but not in R.java (left unpinned): ' + ', '.join(missing), file=sys.stderr)


if __name__ == '__main__':
    main()
