/*
 * Checks the Utils helpers on a running emulator. startPhone must run first because the fonts come
 * from the started device. It starts the phone only when no display exists yet, so test classes
 * sharing one JVM reuse one emulator. pager lays a pager into a 240-wide MenuList and reads back
 * the link texts of the single row buildPagination adds.
 */
package app.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import eb.Phone;

/** The paging and text helpers the list screens rest on (fonts need the started emulator). */
public class UtilsTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        if (Phone.display() == null) {
            Phone.start("unnamed.MainMidlet");
        }
    }

    /** Link texts of the pager row buildPagination adds, or null when it adds none. */
    private static String[] pager(int total, int current) {
        MenuList list = new MenuList();
        list.setBounds(0, 0, 240, 200);
        Utils.buildPagination(list, 240, total, current);
        // Returning null rather than an empty array lets a test tell "no pager row" apart from a
        // row that has no links.
        if (list.items.size() == 0) {
            return null;
        }
        TextAreaItem row = (TextAreaItem) list.items.elementAt(0);
        assertEquals(1, row.type);
        String[] texts = new String[row.container.links.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = ((Component) row.container.links.elementAt(i)).text;
        }
        return texts;
    }

    @Test
    public void buildPaginationShowsOnlyTheUsefulLinks() {
        // With three pages, page 1 shows only the next link, page 2 both links and page 3 only the
        // previous one; one page or none adds no row at all.
        assertArrayEquals(new String[] {"下一页"}, pager(3, 1));
        assertArrayEquals(new String[] {"上一页", "下一页"}, pager(3, 2));
        assertArrayEquals(new String[] {"上一页"}, pager(3, 3));
        assertNull(pager(1, 1));
        assertNull(pager(0, 0));
    }

    @Test
    public void wrapTextBreaksAtWidthAndNewlines() {
        Font f = Theme.smallFont;
        // w fits exactly three 'a's, so seven of them wrap as 3 + 3 + 1.
        int w = 3 * f.charWidth('a');
        assertArrayEquals(new String[] {"aaa", "aaa", "a"}, Utils.wrapText("aaaaaaa", f, w));
        // The break falls at the newline, and the expected "c" shows the space after it is not
        // kept.
        assertArrayEquals(new String[] {"ab", "c"}, Utils.wrapText("ab\n c", f, 100));
        assertNull(Utils.wrapText(null, f, w));
        // narrower than one character: each line still takes one
        assertArrayEquals(new String[] {"a", "b"}, Utils.wrapText("ab", f, 1));
    }

    @Test
    public void truncateTextLeavesTheEllipsisWhenNoCharacterFits() {
        // A width of 1 fits no character, so only the ellipsis is left.
        assertEquals("...", Utils.truncateText("abc", 1, Theme.smallFont));
    }

    @Test
    public void parseUrlGivesAHostAloneTheRootPath() {
        // A URL with host and port but no path still yields "/" as its path.
        assertArrayEquals(new String[] {"localhost:8080", "/"}, Utils.parseUrl("http://localhost:8080"));
    }
}
