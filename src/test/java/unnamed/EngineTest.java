/*
 * Checks Draw's paging: layoutText resets to the first page, and each isPageEnd call advances a
 * page and reports true on the last one. Changing to another text restarts the count.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import eb.Phone;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("unnamed.GameDoMidlet");  // Draw needs the device's fonts
    }

    @Test
    public void pagesTurnUntilTheLastAndRestartForAnotherText() {
        String text = "1[n]2[n]3[n]4[n]5[n]6[n]7";
        // h holds three lines, so the seven lines make pages 1-3, 4-6 and 7: the third call is the
        // first to report the end.
        int h = 3 * Draw.font.getHeight();
        Draw.layoutText(text, 220, h);
        assertFalse(Draw.isPageEnd(text, 220, h));
        assertFalse(Draw.isPageEnd("1[n]2[n]3[n]4[n]5[n]6[n]" + 7, 220, h));
        assertTrue(Draw.isPageEnd(text, 220, h));
        // The four-line text is new, so it starts on its first page: false, then true on page two.
        assertFalse(Draw.isPageEnd("a[n]b[n]c[n]d", 220, h));
        assertTrue(Draw.isPageEnd("a[n]b[n]c[n]d", 220, h));
        Draw.layoutText(text, 220, h);
        assertFalse(Draw.isPageEnd(text, 220, h));
    }
}
