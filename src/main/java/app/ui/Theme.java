/*
 * Holds shared fonts, color tables and row metrics as statics set once at class load. titleFont is
 * the large system font, and textFont is the medium one held as tinyFont.
 */
package app.ui;

import eb.MidletHelper;

import javax.microedition.lcdui.Font;

public final class Theme {
	private static char sampleChar = '\u6ed5';

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static final Font tinyFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	public static final Font normalFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);

	public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);

	public static final Font titleFont;

	public static final Font textFont;
	
	public static final int[] focusColors = new int[] { 1197672, 2171169,
			9157837, 12933246 };

	public static final int[] accentColors = new int[] { 8535, 0,
			8535, 7929894 };

	/**
	 * itemHeight and spacing stay writable, but rowHeight is computed once from itemHeight at
	 * class load, so later changes to itemHeight do not reach it.
	 */
	public static byte itemHeight = 10;

	public static byte spacing;

	public static final byte rowHeight;

	public static final int[] borderColors;

	static {
		Font.getFont(Font.FACE_SYSTEM,
				Font.STYLE_BOLD, Font.SIZE_LARGE);
		tinyFont.charWidth(sampleChar);
		normalFont.charWidth(sampleChar);
		normalFont.getHeight();

		titleFont = normalFont;
		textFont = tinyFont;

		int[] gradientColors = new int[] { 14086142, 13027014, 14873594,
				16573678 };
		int[] baseColors = new int[] { 1730198, 5197647, 7325942,
				15164039 };
		int[] highlightColors = new int[] { 7390199, 9605778,
				12642815, 16485804 };
		int[] backGradientColors = new int[] { 12049393,
				16692513, 16773577, 16639983 };
		int[] backHighlightColors = new int[] { 1657708,
				2368291, 16309383, 16035017 };
		borderColors = new int[] { 10868211, 10066329, 8535, 7929894 };
		int[] fontColors = new int[] { 3113913, 6447714, 2396354, 10168646 };

		itemHeight = 10;
		spacing = 4;
		// Screens narrower than 240 pixels get a smaller itemHeight. With a title font height of
		// 20, rowHeight is 5 + 20 + 10 = 35 at width 240 and 5 + 20 + 2 = 27 below it.
		if (MidletHelper.instance.screenWidth < 240) {
			itemHeight = 2;
		}
		rowHeight = (byte) ((byte) (5 + titleFont.getHeight()) + itemHeight);
	}

	/**
	 * hasNetwork and isOnline both run the same isRectOverlap test against a zero-sized rectangle at
	 * the origin.
	 */
	public static boolean hasNetwork() {
		// The result depends only on the pointer position held by MidletHelper.instance at call
		// time.
		return Utils.isRectOverlap(MidletHelper.instance.pointerX, MidletHelper.instance.pointerY, 0, 0,
				0, 0);
	}

	public static boolean isOnline() {
		return Utils.isRectOverlap(MidletHelper.instance.pointerX, MidletHelper.instance.pointerY, 0, 0,
				0, 0);
	}
}
