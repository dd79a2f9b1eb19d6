#!/usr/bin/python3
"""Writes the game's data packs (src/main/assets/data) and placeholder art (src/main/assets/img,
src/main/res/drawable/icon.png). The generated files are committed; run this only to change them.
Needs Debian's python3-pil and fonts-wqy-microhei for the art:  /usr/bin/python3 tools/gen_assets.py
"""
import os
import random
import struct
from collections import deque

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main')
DATA = os.path.join(ROOT, 'assets', 'data')
IMG = os.path.join(ROOT, 'assets', 'img')

# car modes 0-17 (Engine.initCarData): horizontal?, cells. Sprite.init picks 1-4 from stored 1-4,
# 6-8 from 5-8, 10-13 from 9-12 and 15-17 from 13-16, so each picked range shares its kind.
KINDS = [(True, 2)] + [(True, 2)] * 5 + [(False, 2)] * 4 + [(True, 3)] * 5 + [(False, 3)] * 3
STORED = {(True, 2): 1, (False, 2): 5, (True, 3): 9, (False, 3): 13}   # first mode of each band
CELL, OFFX, OFFY, EXIT_ROW = 50, 10, 78, 2


def pack(entries):
    """Data.openPack: short 'A', short count, names (length byte + UTF-8), end offsets (ints)."""
    head = struct.pack('>hh', ord('A'), len(entries))
    for name, _ in entries:
        head += bytes([len(name)]) + name.encode()
    end = 0
    for _, body in entries:
        end += len(body)
        head += struct.pack('>i', end)
    return head + b''.join(body for _, body in entries)


def special(clips, steps):
    """Data.getSpecialData: a clip block ('c') and motion 0 ('m') of 7-byte steps."""
    out = bytes([2]) + struct.pack('>H', ord('c')) + bytes([0]) + struct.pack('>h', len(clips))
    out += b''.join(bytes(c) for c in clips)
    out += struct.pack('>H', ord('m')) + bytes([1, 0, len(steps)])
    return out + b''.join(struct.pack('>7b', *s) for s in steps)


def car_size(mode):
    horizontal, cells = KINDS[mode]
    return (cells * CELL, CELL) if horizontal else (CELL, cells * CELL)


# ---------------------------------------------------------------- boards
# a car: (horizontal, cells, fixed line, position); car 0 is the police car on the exit row

def occupied(cars):
    grid = {}
    for i, (h, n, line, pos) in enumerate(cars):
        for k in range(n):
            grid[(pos + k, line) if h else (line, pos + k)] = i
    return grid


def moves(cars):
    grid = occupied(cars)
    for i, (h, n, line, pos) in enumerate(cars):
        for step in (-1, 1):
            p = pos
            while True:
                cell = p - 1 if step < 0 else p + n
                xy = (cell, line) if h else (line, cell)
                if not 0 <= cell < 6 or xy in grid:
                    break
                p += step
                yield i, p


def distances(cars, limit=60000):
    """Every arrangement the cars can reach, with its least drags until the police car stands at
    column 4, the exit (drags undo each other, so this runs back from the exit)."""
    shape = [c[:3] for c in cars]
    start = tuple(c[3] for c in cars)
    near, todo = {start: None}, deque([start])
    while todo and len(near) < limit:
        state = todo.popleft()
        near[state] = [state[:i] + (p,) + state[i + 1:]
                       for i, p in moves([s + (p,) for s, p in zip(shape, state)])]
        for nxt in near[state]:
            if nxt not in near:
                near[nxt] = None
                todo.append(nxt)
    if todo:
        return shape, {}
    dist = {s: 0 for s in near if s[0] == 4}
    todo = deque(dist)
    while todo:
        state = todo.popleft()
        for nxt in near[state]:
            if nxt not in dist:
                dist[nxt] = dist[state] + 1
                todo.append(nxt)
    return shape, dist


def random_board(rnd, count):
    cars = [(True, 2, EXIT_ROW, rnd.randint(0, 1))]
    for _ in range(200):
        if len(cars) == count:
            break
        h, n = rnd.choice([(True, 2), (False, 2), (True, 3), (False, 3), (False, 2), (False, 3)])
        line, pos = rnd.randrange(6), rnd.randint(0, 6 - n)
        if h and line == EXIT_ROW:
            continue
        cells = {(pos + k, line) if h else (line, pos + k) for k in range(n)}
        if not cells & set(occupied(cars)):
            cars.append((h, n, line, pos))
    return cars


def entry(cars):
    """A rank (Data.readArray): rows of mode, x and y at twice the pixels (y the bottom edge)."""
    out = struct.pack('>h', len(cars))
    for i, (h, n, line, pos) in enumerate(cars):
        col, row = (pos, line) if h else (line, pos)
        x, y = OFFX + col * CELL, OFFY + (row + (1 if h else n)) * CELL
        out += bytes([3]) + struct.pack('>3h', 0 if i == 0 else STORED[(h, n)], x * 2, y * 2)
    return out


def boards():
    rnd = random.Random(20261217)
    sets = []
    while len(sets) < 12:
        shape, dist = distances(random_board(rnd, rnd.randint(9, 12)))
        if dist and max(dist.values()) >= 18:
            sets.append((shape, dist))
    hardest = min(max(d.values()) for _, d in sets)
    ranks = [
        [(True, 2, 2, 0), (False, 2, 2, 3), (False, 3, 5, 3)],                      # 0: drive out
        [(True, 2, 2, 0), (False, 2, 4, 1), (True, 2, 0, 0), (False, 3, 5, 3)],    # 1: move a car down
        [(True, 2, 2, 0), (False, 3, 4, 0), (False, 3, 4, 3), (True, 2, 4, 0)],     # 2: bomb a car
    ]
    # ranks 3-299 rise from 2 least drags to the hardest, each from the next set of cars
    for r in range(3, 300):
        shape, dist = sets[r % len(sets)]
        want = 2 + (hardest - 2) * (r - 3) // 296
        state = rnd.choice(sorted(s for s, d in dist.items() if d == want))
        ranks.append([s + (p,) for s, p in zip(shape, state)])
        print(r, want, end='; ')
    return ranks


def write_packs():
    os.makedirs(DATA, exist_ok=True)
    car = b''.join(struct.pack('>biihh', 1 if KINDS[m][0] else 0, 1, 1 if KINDS[m][0] else 2, *car_size(m))
                   for m in range(len(KINDS)))
    files = {
        'db.pak': pack([('cardata', struct.pack('>h', len(KINDS)) + car)]),
        'sprite.pak': pack([(str(m), special([(0, 0) + car_size(m)], [(0, 0, 1, 0, 0, 0, 0)]))
                            for m in range(len(KINDS))]),
        # the blast: four frames of 100x100 in a 2x2 sheet, placed on the car's centre
        'effect.pak': pack([('0', special([(x, y, 100, 100) for y in (0, 100) for x in (0, 100)],
                                          [(k, 0, 2, 50, 50, -50, -50) for k in range(4)]))]),
        'Def_Obj.dat': bytes([0, 7]),
    }
    ranks = boards()
    for name, first, last in (('deck.pak', 0, 100), ('deck2.pak', 100, 189), ('deck3.pak', 189, 300)):
        files[name] = pack([(str(r), entry(ranks[r])) for r in range(first, last)])
    for name, body in files.items():
        with open(os.path.join(DATA, name), 'wb') as f:
            f.write(body)


if __name__ == '__main__':
    write_packs()
    import gen_art
    gen_art.write_art(IMG, os.path.join(ROOT, 'res', 'drawable'), car_size, KINDS)
