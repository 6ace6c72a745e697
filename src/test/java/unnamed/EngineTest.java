package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
    public void packEntriesAreReadAtRandom() {
        Painter.loadPack("/m0");
        Painter.seekEntry(7);
        assertEquals(24, Painter.readInt());
        assertEquals(20, Painter.readInt());
        assertEquals(48 * 20, Painter.readBytes(1).length);
        Painter.seekEntry(4);
        assertEquals(48, Painter.readInt());
        assertEquals(0, Painter.readBytes(9).length);
        Painter.loadPack("/1");
        assertNull(Painter.loadSetById(4));
        assertNotNull(Painter.loadSetById(0));
        Painter.endLoad();
        Painter.endLoad();
    }

    @Test
    public void randomIntExcludesItsUpperBound() {
        boolean low = false;
        boolean high = false;
        for (int i = 0; i < 1000; i++) {
            int r = Painter.randomInt(-7, 7);
            assertTrue(r >= -7 && r < 7);
            low |= r == -7;
            high |= r == 6;
        }
        assertTrue(low && high);
    }

    @Test
    public void pagesTurnUntilTheLastAndRestartForAnotherText() {
        String text = "1[n]2[n]3[n]4[n]5[n]6[n]7";
        int h = 3 * Draw.font.getHeight();
        Draw.layoutText(text, 220, h);
        assertFalse(Draw.isPageEnd(text, 220, h));
        assertFalse(Draw.isPageEnd("1[n]2[n]3[n]4[n]5[n]6[n]" + 7, 220, h));
        assertTrue(Draw.isPageEnd(text, 220, h));
        assertFalse(Draw.isPageEnd("a[n]b[n]c[n]d", 220, h));
        assertTrue(Draw.isPageEnd("a[n]b[n]c[n]d", 220, h));
        Draw.layoutText(text, 220, h);
        assertFalse(Draw.isPageEnd(text, 220, h));
    }
}
