"""Placeholder art: one plain shape an image, sized to the places and tap areas that the code uses,
with a word on each button. Called by gen_assets.py."""
import os

from PIL import Image, ImageDraw, ImageFont

FONT = '/usr/share/fonts/truetype/wqy/wqy-microhei.ttc'
CLEAR = (0, 0, 0, 0)


def font(size):
    return ImageFont.truetype(FONT, size)


def box(w, h, fill, word='', color='white', size=18, outline=None, radius=8, at=None):
    img = Image.new('RGBA', (w, h), CLEAR)
    d = ImageDraw.Draw(img)
    d.rounded_rectangle((0, 0, w - 1, h - 1), radius, fill=fill, outline=outline, width=3 if outline else 1)
    if word:
        d.text(at or (w / 2, h / 2), word, fill=color, font=font(size), anchor='mm')
    return img


def digits(color):
    img = Image.new('RGBA', (120, 18), CLEAR)
    d = ImageDraw.Draw(img)
    for i in range(10):
        d.text((i * 12 + 6, 9), str(i), fill=color, font=font(18), anchor='mm')
    return img


def write_art(img_dir, drawable_dir, car_size, kinds):
    art = {}
    # 1: effects, the blast in four frames
    sheet = Image.new('RGBA', (200, 200), CLEAR)
    d = ImageDraw.Draw(sheet)
    for k, (r, c) in enumerate(((18, '#ffe040'), (32, '#ffa020'), (46, '#ff5010'), (40, '#804030'))):
        x, y = k % 2 * 100 + 50, k // 2 * 100 + 50
        d.ellipse((x - r, y - r, x + r, y + r), fill=c)
    art[(1, 0)] = sheet
    # 2: menu
    art[(2, 0)] = box(320, 480, '#1c2d4f', radius=0)
    art[(2, 1)] = box(92, 40, '#2e9e4a', '开始游戏', outline='#ffffff')
    art[(2, 2)] = box(92, 40, '#1b5e2c', '开始游戏', '#ffe040', outline='#ffe040')
    art[(2, 3)] = box(320, 70, '#c0392b', '警车快出库', '#ffe040', 30, radius=0)
    art[(2, 4)] = box(90, 50, '#2a6fb0', '返回', outline='#ffffff')
    for i, word in enumerate(('关于', '帮助', '更多游戏', '退出')):
        art[(2, 5 + i)] = box(100, 40, '#e08a1e', word, outline='#ffffff')
    # 3: cars by mode; 0 the police car
    colors = ['#f4f4f4', '#d93b3b', '#3b7bd9', '#3bb35a', '#e0c030', '#a05ad0', '#e07a30', '#30b0b0',
              '#d05a9a', '#8a8a30', '#7a4a2a', '#4a6a8a', '#8a2a4a', '#2a7a5a', '#6a6a6a', '#9a5a2a',
              '#2a4a9a', '#5a2a7a']
    for m in range(len(kinds)):
        w, h = car_size(m)
        car = Image.new('RGBA', (w, h), CLEAR)
        dc = ImageDraw.Draw(car)
        dc.rounded_rectangle((3, 3, w - 4, h - 4), 10, fill=colors[m], outline='#202020', width=2)
        if m == 0:
            dc.text((w / 2, h / 2), '警车', fill='#1040c0', font=font(22), anchor='mm')
        art[(3, m)] = car
    # 4: game screen
    bg = Image.new('RGBA', (320, 480), '#3a3f44')
    d = ImageDraw.Draw(bg)
    d.rectangle((10, 78, 309, 377), fill='#5d646b')
    for i in range(7):
        d.line((10 + i * 50, 78, 10 + i * 50, 378), fill='#4a5056')
        d.line((10, 78 + i * 50, 310, 78 + i * 50), fill='#4a5056')
    d.rectangle((310, 178, 319, 227), fill='#ffe040')
    for x0, word in ((20, '暂停'), (250, '重来')):
        bg.alpha_composite(box(55, 55, '#2a6fb0', word, outline='#ffffff'), (x0, 407))
    bg.alpha_composite(box(60, 55, '#505050', '炸弹', size=14, outline='#ffffff', at=(30, 12)), (90, 407))
    art[(4, 0)] = bg
    art[(4, 5)] = box(55, 55, '#f0a020', '重来', '#202020', outline='#ffffff')
    art[(4, 38)] = box(55, 55, '#2a6fb0', '清场', outline='#ffffff')
    art[(4, 6)] = box(55, 55, '#f0a020', '清场', '#202020', outline='#ffffff')
    art[(4, 8)] = box(55, 55, '#f0a020', '暂停', '#202020', outline='#ffffff')
    art[(4, 11)] = box(60, 55, '#c02020', '炸弹', size=14, outline='#ffe040', at=(30, 12))
    art[(4, 10)] = box(50, 50, '#ffe040', '棒', '#c02020', 26, radius=25)
    panel = box(240, 180, '#1c2d4f', '暂 停', '#ffe040', 22, outline='#ffffff', at=(120, 18))
    for x0, y0, w, h, word in ((36, 38, 46, 46, '音效'), (151, 38, 46, 46, '音乐'),
                               (19, 114, 82, 30, '继续'), (138, 114, 82, 30, '菜单')):
        panel.alpha_composite(box(w, h, '#2e9e4a', word, size=16, outline='#ffffff'), (x0, y0))
    art[(4, 14)] = panel
    art[(4, 23)] = box(82, 30, '#f0a020', '菜单', '#202020', 16, outline='#ffffff')
    art[(4, 29)] = box(46, 46, (200, 30, 30, 170), '关', size=20)
    art[(4, 15)] = box(40, 100, (20, 20, 20, 150), radius=20)
    art[(4, 16)] = box(100, 40, (20, 20, 20, 150), radius=20)
    art[(4, 17)] = digits('#ffffff')
    art[(4, 18)] = digits('#ffe040')
    art[(4, 22)] = digits('#ffe040')
    arrow = Image.new('RGBA', (50, 40), CLEAR)
    ImageDraw.Draw(arrow).polygon(((4, 20), (46, 2), (46, 38)), fill='#2a6fb0', outline='#ffffff')
    art[(4, 19)] = arrow
    arrow = Image.new('RGBA', (50, 40), CLEAR)
    ImageDraw.Draw(arrow).polygon(((4, 20), (46, 2), (46, 38)), fill='#f0a020', outline='#ffffff')
    art[(4, 20)] = arrow
    art[(4, 21)] = box(120, 50, '#1c2d4f', '关 卡', '#ffffff', 16, outline='#ffffff', at=(60, 14))
    art[(4, 24)] = box(260, 250, '#1c2d4f', outline='#ffffff')
    for k, word in ((25, '过'), (26, '过关'), (27, '过关成功！')):
        over = Image.new('RGBA', (260, 250), CLEAR)
        ImageDraw.Draw(over).text((130, 30), word, fill='#ffe040', font=font(28), anchor='mm')
        art[(4, k)] = over
    over = Image.new('RGBA', (260, 250), CLEAR)
    ImageDraw.Draw(over).text((130, 130), '点击屏幕继续', fill='#9ad0ff', font=font(18), anchor='mm')
    art[(4, 28)] = over
    # 5: world map
    art[(5, 40)] = box(320, 480, '#20504c', '城市地图', '#ffe040', 24, radius=0, at=(63, 40))
    for i in range(10):
        art[(5, 20 + i)] = box(94, 93, colors[i + 1], '第%d街区' % (i + 1), size=16, outline='#ffffff')
        art[(5, 30 + i)] = box(94, 93, '#505050', '未解锁', '#b0b0b0', 16)
        art[(5, 10 + i)] = box(150, 260, '#303030', '？', '#808080', 60, radius=20)
    for k in range(6):
        frame = Image.new('RGBA', (110, 101), CLEAR)
        ImageDraw.Draw(frame).rectangle((0, 0, 109, 100), outline=(255, 224, 64, 255 - k * 30), width=3 + k % 3)
        art[(5, 41 + k)] = frame
    # 6: talk and info boxes, pointers
    pointer = Image.new('RGBA', (40, 24), CLEAR)
    ImageDraw.Draw(pointer).polygon(((0, 7), (24, 7), (24, 0), (39, 12), (24, 23), (24, 16), (0, 16)),
                                    fill='#ffe040', outline='#202020')
    art[(6, 0)] = pointer
    art[(6, 1)] = box(30, 30, '#202020', '弹', '#ff8020', 16, radius=15)
    art[(6, 2)] = box(280, 460, (20, 40, 80, 225), outline='#9ad0ff', radius=16)
    hand = Image.new('RGBA', (40, 40), CLEAR)
    ImageDraw.Draw(hand).polygon(((39, 0), (39, 22), (31, 15), (8, 38), (1, 31), (24, 8), (17, 0)),
                                 fill='#ffffff', outline='#202020')
    art[(6, 3)] = hand
    half = Image.new('RGBA', (152, 44), CLEAR)    # the left half; its mirror is the right one
    ImageDraw.Draw(half).rounded_rectangle((0, 0, 170, 43), 8, fill=(120, 30, 30, 235), outline='#ffe040',
                                           width=3)
    art[(6, 4)] = half
    # 7: the street areas' girls
    for i, color in enumerate(('#f7b6c8', '#b6d7f7', '#c8f7b6', '#f7e3b6', '#dcb6f7', '#f7c8a0', '#a0e0e0',
                               '#e0a0c0', '#c0c0f0', '#f0f0a0')):
        art[(7, i)] = box(150, 260, color, radius=20)
    for (group, index), img in art.items():
        folder = os.path.join(img_dir, str(group))
        os.makedirs(folder, exist_ok=True)
        img.save(os.path.join(folder, '%d.png' % index), optimize=True)
    icon = box(48, 48, '#1040c0', '警', '#ffffff', 30)
    os.makedirs(drawable_dir, exist_ok=True)
    icon.save(os.path.join(drawable_dir, 'icon.png'), optimize=True)
