/*
 * Keeps one level's tile map and decoration placement in static fields and turns them into draw
 * requests through Tools. createMap, called from init, drops the previous tile arrays and reads
 * the rank's decoration records; loadDeckImg then loads each distinct image those records use, and
 * drawDecorations queues them each frame. loadMap reads layered tile bytes from data/map.pak,
 * stored column by column with bits 7–6 as the transform and bits 5–0 as the image number. Tiles
 * are either queued directly by drawTile or, after createMapBuff, painted into a wrapping
 * offscreen bitmap that drawMapBuffer refreshes only where new tiles scroll into view.
 */
package com.sg.mivilix.yd;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public final class Map {

    public static final byte OBJ_ID = 0;
    public static final byte OBJ_IMG = 1;
    public static final byte OBJ_DL = 2;
    public static final byte OBJ_ADDX = 3;
    public static final byte OBJ_ADDY = 4;
    public static final byte OBJ_W = 5;
    public static final byte OBJ_H = 6;
    public static final byte ITEM_TYPE = 0;
    public static final byte ITEM_X = 1;
    public static final byte ITEM_Y = 2;
    public static final byte ITEM_TR = 3;

    /**
     * Decoration object table; each row is indexed by the OBJ_ constants, and rows are matched to
     * decorations by their OBJ_ID value.
     */
    static short[][] objData;
    /**
     * One row per placed decoration, indexed by the ITEM_ constants; null until loadDecorationDat
     * has filled it.
     */
    static short[][] decData;

    /**
     * Linear search for the objData row whose OBJ_ID equals id; the first match wins, and -1 means
     * no row, which callers skip.
     */
    int getObjIndex(int id) {
        for (int i = 0; i < objData.length; i++) {
            if (objData[i][OBJ_ID] == id) {
                return i;
            }
        }
        return -1;
    }

    public void drawDecorations() {

        if (decData == null) {
            return;
        }
        for (int i = 0; i < decData.length; i++) {
            short type = decData[i][ITEM_TYPE];
            // Stored positions are shifted by the map offset and narrowed to short.
            short x = (short) (decData[i][ITEM_X] + offsetX);
            short y = (short) (decData[i][ITEM_Y] + offsetY);
            byte trans = (byte) decData[i][ITEM_TR];
            int id = getObjIndex(type);
            if (id == -1) {
                continue;
            }
            short addx = objData[id][OBJ_ADDX];
            short addy = objData[id][OBJ_ADDY];
            short img = objData[id][OBJ_IMG];
            short dl = objData[id][OBJ_DL];
            short drawLevel = y;
            // dl 2 draws on top (L_FG) and dl 0 at y+L_ROLE. -1 and -2 go to the bottom. Other
            // values sort by y.
            switch (dl) {
                case 2:
                    drawLevel = Data.L_FG;
                    break;
                case 0:
                    drawLevel = (short) (y + Data.L_ROLE);
                    break;
                case -1:
                    drawLevel = 0;
                    break;
                case -2:
                    drawLevel = 0;
                    break;
            }
            // The object's addx/addy offset is added to the placed position, and the image is
            // anchored horizontally centred.
            Tools.addImage(0, img, x + addx, y + addy, Graphics.HCENTER, trans, drawLevel);
        }
    }

    void loadDeckImg() {

        if (decData != null) {
            Vector v = new Vector();
            for (int i = 0; i < decData.length; i++) {
                int j = getObjIndex(decData[i][ITEM_TYPE]);
                if (j < 0) {
                    continue;
                }
                // Image numbers become strings so Vector.contains, which compares with equals,
                // drops duplicates: decorations using images 3, 3 and 7 load only "3" and "7".
                // This must run after decData and objData are filled.
                String img = objData[j][OBJ_IMG] + "";
                if (!v.contains(img)) {
                    v.addElement(img);
                }
            }
            String[] str = new String[v.size()];
            v.copyInto(str);
            try {
                Tools.loadImages(0, str);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draw level for a layer code: 0, 1 and 2 map to L_BG, L_ROLE and L_EFECT, and any other value
     * maps to L_MAX.
     */
    public static short getLayer(int dl) {
        switch (dl) {
            case 0:
                return Data.L_BG;
            case 1:
                return Data.L_ROLE;
            case 2:
                return Data.L_EFECT;
        }
        return Data.L_MAX;
    }

    /**
     * Screen size is stored in static fields shared by every Map, and the scroll origin starts at
     * 0,0.
     */
    public Map(int screenWidth, int screenHeight) {
        Map.screenWidth = screenWidth;
        Map.screenHeight = screenHeight;
        Map.setOff(0, 0);
    }

    public void init(int gameRank) {
        tileWidth = GCanvas.CELL_SIZE;
        tileHight = GCanvas.CELL_SIZE;
        try {
            // createMap does not read the rank string; only gameRank selects the data.
            createMap("", gameRank);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void free() {
        mapBuffer = null;
        mData = null;
        mProperties = null;
        mName = null;
        System.gc();
    }

    /**
     * Tile arrays are dropped first, decorations are reloaded next, and the offsets are reset last
     * so drawing starts at the map origin.
     */
    public void createMap(String rank, int gameRank) throws IOException {

        free();
        decData = null;
        loadDecorationDat(gameRank);
        offsetY = 0;
        offsetX = 0;
    }

    void loadDecorationDat(int gameRank) throws IOException {
        decData = null;
        if (gameRank < 100) {
            // Ranks below 100 use deck.pak, 100 to 188 use deck2.pak and 189 up use deck3.pak,
            // keyed by the rank as decimal text: rank 150 reads entry "150" of deck2.pak. In
            // deck.pak the entry is 57 whenever Engine.biggestRank is 3, whatever gameRank is.
            decData = Data.readArray("data/deck.pak", "" + (Engine.biggestRank == 3 ? 57 : gameRank));
        } else if (gameRank < 189) {
            decData = Data.readArray("data/deck2.pak", "" + gameRank);
        } else {
            decData = Data.readArray("data/deck3.pak", "" + gameRank);
        }
        // Engine.sprite gets one slot per decoration record.
        Engine.sprite = new Sprite[Map.decData.length];
        System.out.println("decData============" + decData);
    }

    void loadMapDat(String name) throws IOException {
        loadMap(name);
        Tools.createImage(mName);
    }

    /**
     * Entry layout after Data.searchFile: an unsigned layer count, then per layer the unsigned
     * width and height in tiles, signed tile width and height in pixels, width×height tile bytes,
     * a short name count and that many pairs of a length-prefixed name and a short property. An
     * IOException is only printed, leaving the arrays partly filled.
     */
    public void loadMap(String name) throws IOException {
        DataInputStream dis;
        dis = Tools.openFile("data/map.pak");
        int pos = Data.searchFile(dis, name);
        try {
            if (pos != -1) {
                layer = bToi(dis.readByte());
                mData = new byte[layer][];
                mProperties = new short[layer][];
                mName = new String[layer][];
                for (int i = 0; i < layer; i++) {
                    mapSize_width = bToi(dis.readByte());
                    mapSize_hight = bToi(dis.readByte());
                    tileWidth = dis.readByte();
                    tileHight = dis.readByte();
                    // mapW, mapH and the tile sizes are overwritten for each layer, so the last
                    // layer's values remain.
                    mapW = mapSize_width * tileWidth;
                    mapH = mapSize_hight * tileHight;
                    int size = mapSize_width * mapSize_hight;
                    mData[i] = new byte[size];
                    dis.readFully(mData[i]);
                    int len = dis.readShort();
                    mName[i] = new String[len];
                    mProperties[i] = new short[len];
                    for (int j = 0; j < len; j++) {
                        int nameLen = dis.readByte();
                        byte[] names = new byte[nameLen];
                        dis.readFully(names);
                        mName[i][j] = new String(names);
                        mProperties[i][j] = dis.readShort();
                    }
                }
                dis.close();
                return;
            } else {
                System.out.println("data/map.pak文件不在~~~~");
                dis.close();
            }
        } catch (IOException e) {
            System.out.println("************* Read Map Error !!! ******************");
        }
    }

    /**
     * Snaps a pixel to the centre of its tile: with tileWidth 48, x 100 gives 2×48 + 24 = 120.
     */
    static int getFullTileX(int x) {
        return x / tileWidth * tileWidth + tileWidth / 2;
    }

    static int getFullTileY(int y) {
        return y / tileHight * tileHight + tileHight / 2;
    }

    static int mapH;
    static int mapW;
    static byte tileWidth;
    static byte tileHight;
    static int screenWidth, screenHeight;
    static int mapSize_width, mapSize_hight;
    static byte[][] mData;
    static short[][] mProperties;
    static String[][] mName;
    static int layer;
    /**
     * offsetX/offsetY shift decorations and directly queued tiles on screen; setOffX/setOffY give
     * the scroll origin used by drawTile, panit and drawBlackSide.
     */
    static int offsetX, offsetY;
    /**
     * Tile range already painted into mapBuffer, which drawMapBuffer compares against to find
     * newly exposed tiles.
     */
    int lastStartX;
    int lastStartY;
    int lastEndX;
    int lastEndY;
    static final byte SS_STOP = 0;
    static final byte SS_MOVE = 1;
    static int setOffX, setOffY;
    static byte sceneState;


    public void panit(Canvas g, Paint p) {

        // Clears the screen through GCanvas, then queues image 0 of group 4 at the scroll origin.
        GCanvas.me.drawCleanScreen(g, 0, p);
        Tools.addImage(4, 0, setOffX, setOffY, (byte) 0, (byte) 0, 0);

    }

    public void drawMapGrid(int cellW, int cellH, int c, boolean isFlash) {
        // With isFlash the grid is skipped on even gameTime values, so it blinks from frame to
        // frame.
        if (isFlash && (GCanvas.gameTime % 2 == 0)) {
            return;
        }

        int mapLX = mapW / cellW + 1;
        int mapHY = mapH / cellH + 1;
        // Only every other column and row is drawn, as stripes one cell wide spaced two cells
        // apart: mapW 480 and cellW 48 give mapLX 11 and six stripes at x 0, 96, …, 480.
        for (int i = 0; i < mapLX / 2 + 1; i++) {
            Tools.addRect(0 + i * cellW * 2, 0, cellW, mapH, false, (byte) 0, c, 0);
        }
        for (int i = 0; i < mapHY / 2 + 1; i++) {
            Tools.addRect(0, 0 + i * cellH * 2, mapW, cellH, false, (byte) 0, c, 0);
        }
    }

    public void drawMapBG(Canvas g, Paint p) {
        p.setColor(0xff000000);
        g.drawRect(0, 0, GCanvas.SCREEN_WIDTH, GCanvas.SCREEN_HEIGHT, p);
    }

    public void drawMapFG() {

    }

    private void drawBlackSide() {
        // Bars appear only where the map is smaller than the screen, each half the gap. Screen
        // 480, map 400 gives 40 px per side, drawn at level L_FG.
        int tempw = (screenWidth - mapW) / 2;
        int temph = (screenHeight - mapH) / 2;
        if (tempw > 0) {
            Tools.addRect(setOffX, setOffY, tempw, screenHeight, true, (byte) 0, 0xFF000000, Data.L_FG);
            Tools.addRect(setOffX + mapW + tempw, setOffY, tempw, screenHeight, true, (byte) 0, 0xFF000000, Data.L_FG);
        }
        if (temph > 0) {
            Tools.addRect(setOffX, setOffY, screenWidth, temph, true, (byte) 0, 0xFF000000, Data.L_FG);
            Tools.addRect(setOffX, setOffY + mapH + temph, screenWidth, temph, true, (byte) 0, 0xFF000000, Data.L_FG);
        }
    }

    public static void setOff(int x, int y) {
        setOffX = x;
        setOffY = y;
    }

    public boolean canRun(int x, int y) {
        return true;
    }

    /**
     * Tiles are stored column-major: index = column × mapSize_hight + row. An index outside the
     * layer array yields -1, the same value setMapData writes for an emptied tile.
     */
    public static byte inMapData(int x, int y, int layer) {
        final int n = (x / tileWidth) * mapSize_hight + (y / tileHight);
        return (n < 0 || n >= mData[layer].length) ? -1 : mData[layer][n];
    }

    /**
     * Marks the tile under pixel x,y as -1 so drawTile and updateBuffer treat it as empty.
     */
    public static void setMapData(int x, int y, int layer) {
        final int n = (x / tileWidth) * mapSize_hight + (y / tileHight);
        mData[layer][n] = -1;
    }

    public static int getTrans(int a) {
        // The byte 0xC5 gives transform 3 here and image 5 from getLow.
        return (a >> 6) & 0x03;

    }

    public static int get2nd(int a) {
        // Returns bit 6, the lower bit of the getTrans field.
        return (a << 1 >> 7) & 0x1;

    }

    public static int getLow(int a) {
        return a & 0x3f;
    }

    /**
     * Reads a byte as unsigned: -1 becomes 255.
     */
    static int bToi(byte b) {
        int i = b;
        if (i < 0) {
            i += 256;
        }
        return i;
    }

    public static int getIndex(int i) {//删除高位留下数据
        return i & 0x3f;
    }

    /**
     * An empty or out-of-range tile (-1) comes back as 63, since only the low six bits are kept.
     */
    public int getIndex(int x, int y, int layer) {
        return getIndex(inMapData(x, y, layer));
    }

    /**
     * Gives 0 for a drawable tile and -1 for the empty marker; the layer argument does not affect
     * the result.
     */
    private int repaint(int i, int layer) {
        if (i != -1) {
            return 0;
        }
        return -1;
    }

    public void drawTile() {
        Engine.drawColorScreenBG(0xff000000, 0);
        // n is the index of the tile under the scroll origin; the loops cover the screen width and
        // height in tiles plus two, so partly visible tiles at both edges are included.
        int n = (setOffX / tileWidth) * mapSize_hight + (setOffY / tileHight);
        int nw = screenWidth / tileWidth + 2;
        int nh = screenHeight / tileHight + 2;
        for (int j = 0; j < nw; j++) {
            final int s = n + mapSize_hight * j;
            for (int i = s; i < s + nh; i++) {
                if (i >= mData[0].length || i < 0) {
                    continue;
                }
                // The pixel position is rebuilt from the index: the quotient by mapSize_hight is
                // the column and the remainder is the row.
                final int x = offsetX + (i / mapSize_hight) * tileWidth;
                final int y = offsetY + (i % mapSize_hight) * tileHight;
                for (int k = 0; k < layer; k++) {
                    int dataTemp = getLow(mData[k][i]); //图片编号
                    switch (repaint(mData[k][i], k)) {
                        case 0:
                            int lev = 0;
                            Tools.addImage((Tools.mapGroup + k), dataTemp, x, y, 0, 0, tileWidth, tileHight, (byte) 0, (byte) getTrans(mData[k][i]), lev);
                            break;

                    }
                }
            }
        }
    }
    Canvas bufferG;
    Bitmap mapBuffer;
    int bufferWidth, bufferHeight;

    /**
     * Forces 48-pixel tiles and sizes the buffer to the screen rounded up to whole tiles plus one
     * spare tile: an 800×480 screen gives (17+1)×48 = 864 by (10+1)×48 = 528. isBufferNull is set
     * even when the bitmap already exists, so the next drawMapBuffer repaints the whole view.
     */
    void createMapBuff() {

        isBufferNull = true;
        if (mapBuffer == null) {
            tileWidth = 48;
            tileHight = 48;
            bufferWidth = ((screenWidth + tileWidth - 1) / tileWidth + 1) * tileWidth;
            bufferHeight = ((screenHeight + tileHight - 1) / tileHight + 1) * tileHight;
            mapBuffer = Bitmap.createBitmap(bufferWidth, bufferHeight, Bitmap.Config.RGB_565);
            bufferG = new Canvas(mapBuffer);
        }

    }

    /**
     * Copies the w×h region of mapBuffer starting at x,y to screen position sx,sy by clipping to
     * the target and shifting the bitmap. With no buffer, nothing is drawn.
     */
    void drawBuffer(Canvas g, int x, int y, int w, int h, int sx, int sy) {
        if (mapBuffer != null) {
            setClip(g, sx, sy, w, h);
            g.drawBitmap(mapBuffer, sx - x, sy - y, null);
            restoreClip(g);
        } else {
            setClip(g, 0, sy, screenWidth, screenHeight);
            restoreClip(g);
        }
    }
    boolean isBufferNull;

    void drawMapBuffer(Canvas g, Paint p, int x, int y) {
        // Visible range in tiles; endX and endY are inclusive and count a partial tile.
        int startX = x / tileWidth;
        int endX = startX + (screenWidth + tileWidth - 1) / tileWidth;
        int startY = y / tileHight;
        int endY = startY + (screenHeight + tileHight - 1) / tileHight;
        int tmp1, tmp2;
        if (isBufferNull) {
            isBufferNull = false;
            updateBuffer(bufferG, p, startX, startY, endX, endY);
            lastStartX = startX;
            lastStartY = startY;
            lastEndX = endX;
            lastEndY = endY;
        }
        // Only columns entering the view are repainted: scrolling right from 2..19 to 3..20
        // repaints column 20 (lastEndX+1 to endX), and scrolling left repaints startX to
        // lastStartX-1. The row step below then uses the updated column range.
        if (lastStartX != startX) {
            if (lastStartX < startX) {
                tmp1 = lastEndX + 1;
                tmp2 = endX;
            } else {
                tmp1 = startX;
                tmp2 = lastStartX - 1;
            }
            updateBuffer(bufferG, p, tmp1, startY, tmp2, endY);
            lastStartX = startX;
            lastEndX = endX;
        }
        if (lastStartY != startY) {
            if (lastStartY < startY) {
                tmp1 = lastEndY + 1;
                tmp2 = endY;
            } else {
                tmp1 = startY;
                tmp2 = lastStartY - 1;
            }
            updateBuffer(bufferG, p, startX, tmp1, endX, tmp2);
            lastStartY = startY;
            lastEndY = endY;
        }
        // tmp1,tmp2 are where the view's top-left lies in the ring buffer, and tmp3,tmp4 are where
        // its bottom-right lies. When an end is not past its start, the view wraps and is blitted
        // in two or four pieces: buffer width 864, screen 800 and x 100 give tmp1 100 and tmp3 36,
        // so 764 pixels come from x 100 and the last 36 from x 0.
        tmp1 = x % bufferWidth;
        tmp2 = y % bufferHeight;
        int tmp3 = (screenWidth + x) % bufferWidth;
        int tmp4 = (screenHeight + y) % bufferHeight;
        if (tmp3 > tmp1) {
            if (tmp4 > tmp2) {
                drawBuffer(g, tmp1, tmp2, screenWidth, screenHeight, 0, 0);
            } else {
                drawBuffer(g, tmp1, tmp2, screenWidth, screenHeight - tmp4, 0, 0);
                drawBuffer(g, tmp1, 0, screenWidth, tmp4, 0, screenHeight - tmp4);
            }
        } else {
            if (tmp4 > tmp2) {
                drawBuffer(g, tmp1, tmp2, screenWidth - tmp3, screenHeight, 0, 0);
                drawBuffer(g, 0, tmp2, tmp3, screenHeight, screenWidth - tmp3, 0);
            } else {
                drawBuffer(g, tmp1, tmp2, screenWidth - tmp3, screenHeight - tmp4, 0, 0);
                drawBuffer(g, tmp1, 0, screenWidth - tmp3, tmp4, 0, screenHeight - tmp4);
                drawBuffer(g, 0, tmp2, tmp3, screenHeight - tmp4, screenWidth - tmp3, 0);
                drawBuffer(g, 0, 0, tmp3, tmp4, screenWidth - tmp3, screenHeight - tmp4);
            }
        }
    }

    void updateBuffer(Canvas g, Paint p, int startX, int startY, int endX, int endY) {
        int mapIndex;
        int dataTemp;
        int transData;
        // Tiles land at their map position modulo the buffer size, so each tile has a fixed slot
        // in the ring, and x/y wrap back past the buffer edge.
        int y = tileHight * startY % bufferHeight;
        for (int i = startY; i <= endY; i++) {
            int x = tileWidth * startX % bufferWidth;
            for (int j = startX; j <= endX; j++) {

                for (int k = 0; k < layer; k++) {
                    mapIndex = inMapData(tileWidth * j, tileHight * i, k);
                    dataTemp = getIndex(mapIndex);
                    transData = getTrans(mapIndex);
                    // A non-empty tile is drawn, clipped to its slot, with image id
                    // (Tools.mapGroup + layer) × 800 plus its image number.
                    if ((byte) mapIndex != -1) {
                        setClip(g, x, y, tileWidth, tileHight);
                        Tools.drawClipImage(g, (Tools.mapGroup + k) * 800 + dataTemp, x, y, 0, 0, tileWidth, tileHight, (byte) 0, transData, 0, 0.0);
                        restoreClip(g);
                    } else if (k == 0) {
                        // An empty tile on layer 0, including indexes past the map data, is
                        // painted black so the slot's previous tile does not show through; empty
                        // upper layers leave the lower tile visible.
                        setClip(g, x, y, tileWidth, tileHight);
                        p.setColor(0xff000000);
                        g.drawRect(x, y, x + tileWidth, y + tileHight, p);
                        restoreClip(g);
                    }
                }
                x += tileWidth;
                if (x >= bufferWidth) {
                    x -= bufferWidth;
                }
            }
            y += tileHight;
            if (y >= bufferHeight) {
                y -= bufferHeight;
            }
        }
    }

    /**
     * canvas.save is paired with the restore in restoreClip; each setClip in this file is followed
     * by restoreClip.
     */
    public static void setClip(Canvas canvas, int startX, int startY, int width, int height) {

        canvas.save();
        canvas.clipRect(startX, startY, startX + width, startY + height);

    }

    public static void restoreClip(Canvas g) {
        g.restore();
    }
}
