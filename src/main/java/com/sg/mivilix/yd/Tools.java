package com.sg.mivilix.yd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

/**
 * Draw queue, images and small helpers shared by the screens.
 *
 * The add* calls queue a drawing at a level (Data's L_* bands, 0 to 8000). drawAll, called once
 * at the end of GCanvas.paint, draws the queue by level, calls of one level in the order they
 * were made, and empties it.
 *
 * Anchors, the codes of class Graphics as the callers use them: 0 top-left, 1 and 3 top centre,
 * 2 bottom-left (a sprite's x is its left edge and its y its bottom edge), 4 centre.
 * Transforms: bit 0 mirrors left to right, bit 1 top to bottom, so 3 turns the image half round.
 *
 * Images are the assets img/group/index.png, held under the id group * 800 + index.
 */
public final class Tools {

	static final int mapGroup = 8;

	private static final HashMap<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
	private static final Random random = new Random();

	private interface Drawing {
		void draw(Canvas g, Paint p);
	}

	private static final class Queued {
		final int lev;
		final Drawing drawing;

		Queued(int lev, Drawing drawing) {
			this.lev = lev;
			this.drawing = drawing;
		}
	}

	private static final ArrayList<Queued> queue = new ArrayList<Queued>();

	private static final Comparator<Queued> BY_LEVEL = new Comparator<Queued>() {
		public int compare(Queued a, Queued b) {
			return a.lev - b.lev;
		}
	};

	private static void add(int lev, Drawing drawing) {
		queue.add(new Queued(lev, drawing));
	}

	public static void drawAll(Canvas g, Paint p) {
		// Collections.sort is stable, so drawings of one level keep their order.
		Collections.sort(queue, BY_LEVEL);
		try {
			for (int i = 0; i < queue.size(); i++) {
				queue.get(i).drawing.draw(g, p);
			}
		} finally {
			queue.clear();
		}
	}

	private static int anchorX(int anchor, int w) {
		return anchor == 1 || anchor == 3 || anchor == 4 ? -w / 2 : 0;
	}

	private static int anchorY(int anchor, int h) {
		return anchor == 2 ? -h : anchor == 4 ? -h / 2 : 0;
	}

	// ---------------------------------------------------------------- images

	private static void drawImage(Canvas g, Paint p, Bitmap img, int cx, int cy, int cw, int ch, int x, int y,
			int anchor, int trans, double zoom, int alpha) {
		int w = (int) (cw * zoom), h = (int) (ch * zoom);
		x += anchorX(anchor, w);
		y += anchorY(anchor, h);
		g.save();
		g.scale((trans & 1) != 0 ? -1 : 1, (trans & 2) != 0 ? -1 : 1, x + w / 2f, y + h / 2f);
		p.setAlpha(alpha);
		g.drawBitmap(img, new Rect(cx, cy, cx + cw, cy + ch), new Rect(x, y, x + w, y + h), p);
		p.setAlpha(255);
		g.restore();
	}

	private static void addImage(int group, int id, final int x, final int y, final int cx, final int cy,
			final int cw, final int ch, final int anchor, final int trans, final double zoom, final int alpha,
			int lev) {
		final Bitmap img = getImage(group, id);
		if (img == null) {
			return;
		}
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				drawImage(g, p, img, cx, cy, cw < 0 ? img.getWidth() : cw, ch < 0 ? img.getHeight() : ch, x, y,
						anchor, trans, zoom, alpha);
			}
		});
	}

	/** A clip is four unsigned bytes x, y, w, h, or four shorts in eight bytes. */
	private static int clip(byte[] clip, int i) {
		return clip.length == 8 ? (clip[i * 2] & 0xff) << 8 | clip[i * 2 + 1] & 0xff : clip[i] & 0xff;
	}

	public static void addImage(int group, int id, int x, int y, byte anchor, byte trans, int lev) {
		addImage(group, id, x, y, 0, 0, -1, -1, anchor, trans, 1, 255, lev);
	}

	public static void addImage(int group, int id, int x, int y, byte[] clip, byte anchor, byte trans, int lev) {
		addImage(group, id, x, y, clip(clip, 0), clip(clip, 1), clip(clip, 2), clip(clip, 3), anchor, trans, 1, 255,
				lev);
	}

	public static void addImage(int group, int id, int x, int y, int cx, int cy, int cw, int ch, byte anchor,
			byte trans, int lev) {
		addImage(group, id, x, y, cx, cy, cw, ch, anchor, trans, 1, 255, lev);
	}

	public static void addAlfImage(int group, int id, int x, int y, byte anchor, byte trans, int lev, int alf) {
		addImage(group, id, x, y, 0, 0, -1, -1, anchor, trans, 1, alf, lev);
	}

	public static void addAlfImage(int group, int id, int x, int y, byte[] clip, byte anchor, byte trans, int lev,
			int alf) {
		addImage(group, id, x, y, clip(clip, 0), clip(clip, 1), clip(clip, 2), clip(clip, 3), anchor, trans, 1, alf,
				lev);
	}

	public static void addZoomImage(int group, int id, int x, int y, double zoom, byte anchor, byte trans,
			int lev) {
		addImage(group, id, x, y, 0, 0, -1, -1, anchor, trans, zoom, 255, lev);
	}

	/**
	 * A frame is a box (x, y, w, h: four bytes) and then five bytes a part: clip index, x and y
	 * inside the box, transform and one unused byte. The anchor places the box.
	 */
	public static void addFrame(int group, int id, byte[][] frames, byte[][] clips, int x, int y, int index,
			boolean mirror, byte anchor, int lev) {
		addAlfFrame(group, id, frames, clips, x, y, index, mirror, anchor, lev, 255);
	}

	public static void addAlfFrame(int group, int id, byte[][] frames, byte[][] clips, int x, int y, int index,
			boolean mirror, byte anchor, int lev, int alf) {
		byte[] frame = frames[index];
		int w = frame[2] & 0xff;
		int left = x + anchorX(anchor, w), top = y + anchorY(anchor, frame[3] & 0xff);
		for (int i = 4; i + 4 < frame.length; i += 5) {
			byte[] c = clips[frame[i]];
			int px = mirror ? w - frame[i + 1] - clip(c, 2) : frame[i + 1];
			addImage(group, id, left + px, top + frame[i + 2], clip(c, 0), clip(c, 1), clip(c, 2), clip(c, 3), 0,
					mirror ? frame[i + 3] ^ 1 : frame[i + 3], 1, alf, lev);
		}
	}

	/** Draws a number from a strip of digit images 0 to 9, digits wide, space pixels apart. */
	public static void addNum(int num, int group, int id, int x, int y, int digits, int space, byte anchor,
			int lev) {
		Bitmap img = getImage(group, id);
		if (img == null) {
			return;
		}
		String s = String.valueOf(num);
		int dw = img.getWidth() / digits, h = img.getHeight();
		int left = x + anchorX(anchor, s.length() * (dw + space) - space), top = y + anchorY(anchor, h);
		for (int i = 0; i < s.length(); i++) {
			addImage(group, id, left + i * (dw + space), top, (s.charAt(i) - '0') * dw, 0, dw, h, 0, 0, 1, 255, lev);
		}
	}

	static synchronized Bitmap getImage(int group, int id) {
		return images.get(group * 800 + id);
	}

	/** Loads every image of a group: the files of its folder. */
	static void loadImages(int group) throws IOException {
		String[] files = GCanvas.res.getAssets().list("img/" + group);
		for (int i = 0; i < files.length; i++) {
			files[i] = files[i].substring(0, files[i].indexOf('.'));
		}
		loadImages(group, files);
	}

	/** Loads the named images of a group, each once. */
	static synchronized void loadImages(int group, String[] names) throws IOException {
		for (int i = 0; i < names.length; i++) {
			int key = group * 800 + Integer.parseInt(names[i]);
			if (!images.containsKey(key)) {
				images.put(key, decode("img/" + group + "/" + names[i] + ".png"));
			}
		}
	}

	private static Bitmap decode(String asset) throws IOException {
		InputStream in = GCanvas.res.getAssets().open(asset);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	static synchronized void removeImageGroup(int group) {
		for (Iterator<Integer> it = images.keySet().iterator(); it.hasNext();) {
			if (it.next() / 800 == group) {
				it.remove();
			}
		}
	}

	/** Map tiles: the names of each layer's images, layer k into group mapGroup + k. */
	static synchronized void createImage(String[][] names) throws IOException {
		for (int k = 0; k < names.length; k++) {
			for (int j = 0; j < names[k].length; j++) {
				images.put((mapGroup + k) * 800 + j, decode("img/" + (mapGroup + k) + "/" + names[k][j] + ".png"));
			}
		}
	}

	/** Draws a part of image img (group * 800 + index) at once; alf 0 is opaque, angle in degrees. */
	static void drawClipImage(Canvas g, int img, int x, int y, int cx, int cy, int cw, int ch, byte anchor,
			int trans, int alf, double angle) {
		Bitmap bitmap;
		synchronized (Tools.class) {
			bitmap = images.get(img);
		}
		if (bitmap != null) {
			g.save();
			g.rotate((float) angle, x + cw / 2f, y + ch / 2f);
			drawImage(g, new Paint(), bitmap, cx, cy, cw, ch, x, y, anchor, trans, 1, alf == 0 ? 255 : alf);
			g.restore();
		}
	}

	// ---------------------------------------------------------------- text

	/** Colour codes of the texts: '#' and a letter in the string (GCanvas.changeString). */
	private static int codeColor(char code) {
		switch (code) {
		case 'R':
			return 0xffff3030;
		case 'Y':
			return 0xffffe040;
		case 'G':
			return 0xff40e040;
		default:
			return 0xffffffff;
		}
	}

	private static void drawText(Canvas g, Paint p, String str, int x, int y, int anchor, int color, int size) {
		p.setStyle(Paint.Style.FILL);
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextSize(size);
		p.setColor(color);
		g.drawText(str, x + anchorX(anchor, (int) p.measureText(str)), y + anchorY(anchor, size) - p.ascent(), p);
	}

	public static void addString(final String str, final int x, final int y, final byte anchor, final int color,
			int lev, final int size) {
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				drawText(g, p, str, x, y, anchor, color, size);
			}
		});
	}

	/** Text in color with an outline in color2. */
	public static void addColorString(final String str, final int x, final int y, final byte anchor,
			final int color, final int color2, int lev, final int size) {
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				for (int i = 0; i < 4; i++) {
					drawText(g, p, str, x + (i % 2 * 2 - 1), y + (i / 2 * 2 - 1), anchor, color2, size);
				}
				drawText(g, p, str, x, y, anchor, color, size);
			}
		});
	}

	/**
	 * Draws the characters start to end - 1 of a two-row char array (row 0 the characters, row 1
	 * their colour codes), cols to a row, dx and dy apart, each placed by the anchor.
	 */
	public static void addChars(char[][] chars, int x, int y, int dx, int dy, int start, int end, int cols,
			byte anchor, int lev) {
		for (int i = start; i < end && i < chars[0].length; i++) {
			addString(String.valueOf(chars[0][i]), x + (i - start) % cols * dx, y + (i - start) / cols * dy, anchor,
					codeColor(chars[1][i]), lev, dx);
		}
	}

	public static void addChars2(char[][] chars, int x, int y, int dx, int dy, int cols, byte anchor, int lev,
			int size) {
		for (int i = 0; i < chars[0].length; i++) {
			addString(String.valueOf(chars[0][i]), x + i % cols * dx, y + i / cols * dy, anchor,
					codeColor(chars[1][i]), lev, size);
		}
	}

	// ---------------------------------------------------------------- shapes

	public static void addRect(final int x, final int y, final int w, final int h, final boolean fill,
			final byte anchor, final int color, int lev) {
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				int left = x + anchorX(anchor, w), top = y + anchorY(anchor, h);
				p.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
				p.setColor(color);
				g.drawRect(left, top, left + w, top + h, p);
			}
		});
	}

	public static void addARC(final int x, final int y, final int w, final int h, final int start, final int sweep,
			final boolean fill, final byte anchor, final int color, int lev) {
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				int left = x + anchorX(anchor, w), top = y + anchorY(anchor, h);
				p.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
				p.setColor(color);
				g.drawArc(new RectF(left, top, left + w, top + h), start, sweep, fill, p);
			}
		});
	}

	/** A see-through colour over the area. */
	public static void addMask(int x, int y, int w, int h, int color, int lev) {
		addRect(x, y, w, h, true, (byte) 0, color, lev);
	}

	/** Drawings of this level up to restoreClip are cut to the area. */
	public static void addClip(final int x, final int y, final int w, final int h, int lev) {
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				g.save();
				g.clipRect(x, y, x + w, y + h);
			}
		});
	}

	public static void restoreClip(int lev) {
		add(lev, new Drawing() {
			public void draw(Canvas g, Paint p) {
				g.restore();
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** A data file of the assets, or null when it can't be opened. */
	static DataInputStream openFile(String name) {
		try {
			return new DataInputStream(GCanvas.res.getAssets().open(name));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Whether two boxes overlap. y is a box's bottom edge, as for the sprites; boxes that only
	 * touch don't overlap.
	 */
	static boolean hit(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 - h1 < y2 && y2 - h2 < y1;
	}

	/** A random int from a up to b, b left out. */
	static int nextInt(int a, int b) {
		return a + random.nextInt(b - a);
	}

	/** Value i of a motion step (Sprite's M_* order). */
	static int getMotionValue(byte[] step, int i) {
		return step[i];
	}
}
