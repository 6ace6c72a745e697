/*
 * Generates binary resource files for the game from code alone, with no input files. The main
 * method builds map packs, tile sets, sprite sheets and an icon, and writes them into the
 * resources directory. Map data passes through map, script and ints. Image data passes through
 * set, or through actor and then set, which draws flat-coloured frame strips and prefixes them
 * with animation tables. Every result ends in pack, which frames a list of byte arrays as one
 * file.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Writes the game's placeholder resources into src/main/resources (run from the project root:
 * java tools/MakeData.java). Pack: short count, int length[count], entries (big-endian). Tile set:
 * short frameWidth, short frameHeight, byte animCount, per animation byte length + frame bytes,
 * then a PNG strip of flat-coloured frames. Script record: count byte + little-endian shorts.
 */
public class MakeData {
    /**
     * Relative path, so the directory must already exist; FileOutputStream throws IOException
     * otherwise, and an existing file is overwritten.
     */
    static final String OUT = "src/main/resources/";

    static void pack(String name, byte[]... entries) throws IOException {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(OUT + name));
        // All lengths come before any payload, so entry k starts after the header plus the sum of
        // the first k lengths. An empty array still takes a slot, which keeps later indexes fixed.
        out.writeShort(entries.length);
        for (byte[] e : entries) out.writeInt(e.length);
        for (byte[] e : entries) out.write(e);
        out.close();
    }

    static byte[] set(int w, int h, int[] colors, int[][] anims) throws IOException {
        // Frames sit side by side in one row, so frame f covers x from f*w to f*w+w-1; three
        // 16-wide frames make a 48x16 strip.
        BufferedImage img = new BufferedImage(w * colors.length, h, BufferedImage.TYPE_INT_ARGB);
        for (int f = 0; f < colors.length; f++)
            for (int x = 0; x < w; x++)
                for (int y = 0; y < h; y++) {
                    // Only exact 16x16 frames get a right and bottom line. The mask keeps alpha
                    // but clears the low five bits of each colour channel, so the line is slightly
                    // darker.
                    boolean edge = w == 16 && h == 16 && (x == 15 || y == 15);  // tile grid line
                    img.setRGB(f * w + x, y, edge ? colors[f] & 0xFFE0E0E0 : colors[f]);
                }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(w);
        out.writeShort(h);
        // Counts and frame indexes are single bytes, so values above 255 would wrap. Each
        // animation lists indexes into the strip, not colours.
        out.writeByte(anims.length);
        for (int[] a : anims) {
            out.writeByte(a.length);
            for (int f : a) out.writeByte(f);
        }
        // The PNG is appended straight after the header in the same stream, so a reader must parse
        // the header to find where the image begins.
        ImageIO.write(img, "png", out);
        return bytes.toByteArray();
    }

    /** Object sprite: base, lighter, pale, red-tinted frames; anims idle, walk, attack, hurt. */
    static byte[] actor(int w, int h, int rgb) throws IOException {
        int[] c = new int[4];
        for (int k = 0; k < 4; k++) {
            // Frame k blends the base colour toward mix by p percent: 0, 30 and 60 toward white,
            // then 50 toward a red. For a channel of 0x30 at k=1 this gives (48*70 + 255*30)/100 =
            // 110.
            int mix = k == 3 ? 0xFF2020 : 0xFFFFFF, p = new int[]{0, 30, 60, 50}[k], v = 0xFF000000;
            // Handles the blue, green and red bytes in turn. Alpha comes from v's initial value,
            // so every frame is opaque.
            for (int s = 0; s < 24; s += 8)
                v |= (((rgb >> s & 255) * (100 - p) + (mix >> s & 255) * p) / 100) << s;
            c[k] = v;
        }
        // Animation frame lists hold indexes into c: idle shows frame 0, and walk shows frame 0
        // three times, then frame 1 three times.
        return set(w, h, c, new int[][]{{0}, {0, 0, 0, 1, 1, 1}, {2, 2, 2, 2}, {3, 3, 3, 3}});
    }

    /**
     * Eight bytes: a then b, each most significant byte first, the same order
     * DataOutputStream.writeInt uses.
     */
    static byte[] ints(int a, int b) {
        return new byte[]{(byte) (a >> 24), (byte) (a >> 16), (byte) (a >> 8), (byte) a, (byte) (b >> 24), (byte) (b >> 16), (byte) (b >> 8), (byte) b};
    }

    static byte[] script(int[]... records) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] r : records) {
            // Only the low byte of the count is written, so a record longer than 255 values would
            // wrap. Values go low byte first, so -1 becomes FF FF and 0x100 becomes 00 01.
            out.write(r.length);
            for (int v : r) {
                out.write(v & 255);
                out.write(v >> 8 & 255);
            }
        }
        return out.toByteArray();
    }

    /** Map pack: floor (tile 0) ringed by walls (tile 1); walls are {col0, row0, col1, row1, tile}, tile 255 = empty, all blocking. */
    static void map(String name, int w, int h, int[][] walls, byte[] front, int fw, int fh, int[]... records) throws IOException {
        // Both grids are row-major, with cell (x, y) at x + y*w.
        byte[] tiles = new byte[w * h], coll = new byte[w * h];
        for (int i = 0; i < w * h; i++) {
            // A cell is on the border when its column (i % w) or row (i / w) is at either end.
            boolean edge = i % w == 0 || i % w == w - 1 || i / w == 0 || i / w == h - 1;
            coll[i] = tiles[i] = (byte) (edge ? 1 : 0);
        }
        // Rectangles are inclusive and are applied in order, so a later one overwrites an earlier
        // one. Every covered cell blocks even when its tile is 0, as the gate rows in stage 0 do.
        for (int[] r : walls)
            for (int x = r[0]; x <= r[2]; x++)
                for (int y = r[1]; y <= r[3]; y++) {
                    tiles[x + y * w] = (byte) r[4];
                    coll[x + y * w] = 1;
                }
        // Each zero array holds one byte per four cells, rounded up: 48*20 cells give 240 bytes.
        // With fw and fh at 0 it is empty.
        pack(name, script(records), coll, ints(w, h), tiles, ints(w, h), new byte[(w * h + 3) / 4],
                front, ints(fw, fh), new byte[(fw * fh + 3) / 4], new byte[0]);
    }

    public static void main(String[] args) throws IOException {
        // stage 0: 48x20, rows 0-3 open to the parallax layer, gate wall at columns 30-31 (gate in rows 11-13)
        byte[] front = new byte[24 * 20];
        // Row 3 is all 1, even columns of row 2 are 1, and row 0 is 2 where the column mod 7 is 3;
        // all other cells are 0.
        for (int i = 0; i < front.length; i++)
            front[i] = (byte) (i / 24 == 3 || i / 24 == 2 && i % 2 == 0 ? 1 : i / 24 == 0 && i % 7 == 3 ? 2 : 0);
        map("m0", 48, 20, new int[][]{{0, 0, 47, 3, 255}, {0, 4, 47, 4, 1}, {30, 5, 31, 10, 1}, {30, 14, 31, 18, 1}, {30, 11, 31, 13, 0}}, front, 24, 20,
                new int[]{0, 1, 40, 200, 0},
                new int[]{6, 50, 48, 192, 0, 0, 80, 96, 304, 1, 0, 3, 247},
                new int[]{6, 51, 160, 192, 0, 144, 80, 176, 304, 0, 0, 4, 0},
                new int[]{3, 80, 16, 160, 0, 10}, new int[]{3, 81, 752, 160, 0, 11},
                new int[]{7, -1, 100, 40, 0x100}, new int[]{7, -1, 300, 24, 0x100}, new int[]{7, -1, 560, 40, 0x100},
                new int[]{4, 30, 280, 140, 0, 30, 5, 1}, new int[]{4, 31, 400, 240, 0, 30, 5, 1},
                new int[]{8, 70, 220, 260, 0, 30},
                new int[]{5, 40, 496, 200, 0, 480, 176, 496, 224},
                new int[]{9, 60, 600, 120, 0},
                new int[]{1, 20, 736, 200, 0, 720, 176, 752, 224, 1, 1, 20});
        // stage 1: 30x30 rain, camera zone over rows 15-23 (trigger type 2, vertical anchor offset 1: holds the view's height)
        map("m1", 30, 30, new int[0][], new byte[0], 0, 0,
                new int[]{0, 1, 100, 240, 0},
                new int[]{2, 90, 240, 360, 0, 0, 240, 480, 384, 2, 0, 0, 240, 361},
                new int[]{4, 30, 300, 200, 0, 30, 5, 1},
                new int[]{1, 20, 32, 240, 0, 16, 208, 48, 272, 2, 0, 20},
                new int[]{1, 21, 448, 432, 0, 432, 400, 464, 464, 1, 2, 20});
        // stage 2: 20x30 snow, its name on the message fade (event type 3) below door 20
        map("m2", 20, 30, new int[0][], new byte[0], 0, 0,
                new int[]{0, 1, 160, 100, 0},
                new int[]{6, 52, 160, 80, 0, 0, 48, 320, 112, 3, 0, 2, 0},
                new int[]{8, 70, 160, 300, 0, 30},
                new int[]{1, 20, 160, 32, 0, 144, 16, 176, 48, 3, 1, 21});

        // No animations: the tile set header says zero and holds only frame sizes.
        int[][] none = new int[0][];
        pack("47", set(16, 16, new int[]{0xFFC8B088, 0xFF6B4A2A}, none), set(16, 16, new int[]{0xFF80B0F0, 0xFF5070A0, 0xFFF0F0FF}, none),
                set(16, 16, new int[]{0xFF3A5A3A, 0xFF203020}, none), set(16, 16, new int[]{0xFFA8B8C8, 0xFF607890}, none));

        // Slot index is significant: every listed index gets the shared blank sheet, a transparent
        // single-frame 4x4.
        byte[][] sprites = new byte[48][];
        byte[] blank = set(4, 4, new int[]{0}, new int[][]{{0}});
        for (int i : new int[]{14, 15, 24, 25, 27, 28, 29, 30, 31, 32, 33, 34, 38, 39, 43, 44, 45, 46, 47}) sprites[i] = blank;
        sprites[0] = actor(16, 24, 0x3060E0);
        sprites[1] = actor(32, 48, 0x8B5A2B);
        sprites[2] = actor(16, 24, 0xD02020);
        sprites[3] = actor(32, 48, 0x808080);
        sprites[7] = actor(32, 32, 0x208040);
        sprites[8] = actor(12, 12, 0xFF80C0);
        sprites[9] = actor(24, 32, 0xE0C020);
        // Colour 0 is fully transparent, so frame 2 shows nothing. The second animation plays five
        // frames of red, then five empty ones.
        sprites[26] = set(48, 48, new int[]{0x80FFFFFF, 0x60FF0000, 0}, new int[][]{{0}, {1, 1, 1, 1, 1, 2, 2, 2, 2, 2}});
        // Unset slots become empty entries, so pack writes a length of 0 instead of failing on
        // null.
        for (int i = 0; i < 48; i++) if (sprites[i] == null) sprites[i] = new byte[0];
        pack("1", sprites);

        pack("sr", set(4, 10, new int[]{0xC0E0E0FF, 0xA0E0E0FF, 0x60E0E0FF, 0xC0C0D0FF, 0xA0A0C0FF}, new int[][]{{0, 1, 2}, {3}, {4}}));
        pack("so", set(160, 24, new int[]{0xFFC0A060, 0xFFB09050, 0xFFA08040, 0xFF907030, 0xFF806020}, none));
        pack("so2", set(160, 24, new int[]{0x30FFFFFF, 0x30FFFFFF, 0x30FFFFFF, 0x30FFFFFF, 0x30FFFFFF}, none));
        int[] glow = new int[24];
        // Cycles 0 to 3 six times, giving 24 frames.
        for (int i = 0; i < 24; i++) glow[i] = i % 4;
        pack("ua", set(40, 40, new int[]{0x60FFFF80, 0x90FFFF80, 0xC0FFFF80, 0xF0FFFFA0}, new int[][]{{0, 1, 2, 3, 2, 1}, glow}));
        pack("ub", set(160, 28, new int[]{0xC0806040, 0xC0406080, 0xC0A0B0C0}, none));
        // 112 identical 8x8 frames make a strip 896 pixels wide.
        int[] icons = new int[112];
        java.util.Arrays.fill(icons, 0xFFFF8000);
        pack("uc", set(8, 8, icons, none));
        // Written as a standalone PNG, not packed. TYPE_INT_RGB has no alpha channel, so the image
        // is opaque.
        BufferedImage icon = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);  // community user icon
        int[] blue = new int[256];
        java.util.Arrays.fill(blue, 0x4080C0);
        icon.setRGB(0, 0, 16, 16, blue, 0, 16);
        ImageIO.write(icon, "png", new java.io.File(OUT + "icon.png"));
    }
}
