/*
 * Tests, one at a time, the helpers that the screens are built on. These cover the string table,
 * TextLabel's wrapping, drawNumber's layout, KeySequence.acceptKey and its timing, wrapIndex and
 * the daily stat record. They also cover GameView's speed bands, random picks, level-4 modes,
 * interpolation and sine table, and the lines style. Where a helper draws from game.random, the
 * test puts in a seeded or fixed Random and then restores a fresh one. The results are read from
 * fields, from pixels of Play's screen image or, for TextLabel's static lines, by reflection.
 */
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** The rules that the jobs rest on. */
@RunWith(InMidlet.class)
public class RulesTest extends Play {

    @Test
    public void stringTableReadsByOffsetAndGivesNullForABadOne() {
        // The pause text comes from the game's own table, and id 9 gives an empty string.
        assertEquals("\u6309\u786e\u5b9a\u7ee7\u7eed", game.getText(ImageIds.pauseTextId));
        assertEquals("", game.getText(9));
        StringTable table = new StringTable("/table.scr", 64);
        // A table built from /table.scr with 64 reads "ab" at offset 0 and gives null at offset 1.
        assertEquals("ab", table.getString(0));
        assertNull("offset past the data", table.getString(1));
    }

    /**
     * Wraps text with a size-8 font and returns the static lines Vector that wrapLines fills.
     */
    static Vector wrap(String text, int width) throws Exception {
        Graphics g = Image.createImage(1, 1).getGraphics();
        g.setFont(Font.getFont(0, 0, 8));
        TextLabel label = new TextLabel("", (byte) 5, (byte) 9, (byte) 5);
        label.wrapLines(text, width, g);
        Field lines = TextLabel.class.getDeclaredField("lines");
        lines.setAccessible(true);
        return (Vector) lines.get(null);
    }

    @Test
    public void textLabelBreaksAtBarNewlineAndWidth() throws Exception {
        // Both | and newline start a new line. A leading | gives an empty first line, and empty
        // text gives no lines.
        assertEquals("[ab, cd, ef]", wrap("ab|cd|ef", 200).toString());
        assertEquals("[ab, cd]", wrap("ab\ncd", 200).toString());
        int w = Font.getFont(0, 0, 8).charWidth('a');
        // With a width of three 'a's, lines here hold only two, so "aaaaa" splits 2, 2, 1. After a
        // break, counting starts again: "a|aaaa" gives a, aa, aa.
        assertEquals("[aa, aa, a]", wrap("aaaaa", 3 * w).toString());
        assertEquals("[a, aa, aa]", wrap("a|aaaa", 3 * w).toString());
        assertEquals("[, ab]", wrap("|ab", 200).toString());
        assertEquals("[]", wrap("", 200).toString());
        assertEquals(0, new TextLabel("", (byte) 5, (byte) 9, (byte) 5).drawWrapped(screen.getGraphics(), "", 0, 0, 200, 0, 0));
    }

    @Test
    public void numbersAlignOnTheWidthsOfTheirOwnDigits() {
        // A 5 by 1 all-red atlas. Digit 1's rect is 2 px wide, digit 2's is 5 px and every other
        // digit's is 3 px.
        Image atlas = Image.createImage(5, 1);
        Graphics g = atlas.getGraphics();
        g.setColor(0xff0000);
        g.fillRect(0, 0, 5, 1);
        int[][] rects = new int[10][];
        for (int d = 0; d < 10; d++) {
            rects[d] = new int[] {0, 0, d == 1 ? 2 : d == 2 ? 5 : 3, 1};
        }
        g = screen.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 240, 320);
        // 999 drawn with right edge 50 leaves red from x 43 to 49, with 42 and 50 still white. The
        // span follows the 9s' own rects.
        SpriteRenderer.drawNumber(g, atlas, 999, rects, 50, 0, 2, 12);
        assertEquals(0xffffff, pixel(42, 0));
        assertEquals(0xff0000, pixel(43, 0));
        assertEquals(0xff0000, pixel(49, 0));
        assertEquals(0xffffff, pixel(50, 0));
    }

    @Test
    public void acceptKeyUsesAPositionEachCallAndCapsTheExtension() {
        KeySequence keys = new KeySequence();
        keys.length = 3;
        keys.order = new int[] {1, 10, 11};
        // Cheating is turned off, since with it on any key is accepted.
        SpriteRenderer.cheating = false;
        long now = System.currentTimeMillis();
        GameView.startMillis = now - 1000;
        // Each accepted key moves startMillis 240 ms later: now - 1000 becomes now - 760.
        assertTrue(keys.acceptKey(49));
        assertEquals(now - 760, GameView.startMillis);
        // From a start 5 s in the future, the extension is capped so that startMillis is no later
        // than the current time.
        GameView.startMillis = now + 5000;
        assertTrue(keys.acceptKey(42));
        assertTrue(GameView.startMillis <= System.currentTimeMillis());
        // A wrong key returns false and leaves the sequence done, and a later key is refused as
        // well.
        assertFalse(keys.acceptKey(42));
        assertTrue(keys.isDone());
        assertFalse(keys.acceptKey(35));
    }

    @Test
    public void wrapIndexWrapsOrClamps() {
        // With the range 0 to 4, last argument 0 wraps (5 to 0, -1 to 4) and 1 clamps (5 to 4, -1
        // to 0). A value inside the range stays as it is.
        assertEquals(0, game.wrapIndex(5, 0, 4, 0));
        assertEquals(4, game.wrapIndex(-1, 0, 4, 0));
        assertEquals(4, game.wrapIndex(5, 0, 4, 1));
        assertEquals(0, game.wrapIndex(-1, 0, 4, 1));
        assertEquals(2, game.wrapIndex(2, 0, 4, 0));
    }

    @Test
    public void recordStatOverwritesTheSameDayAndShiftsOnANewOne() {
        Calendar now = Calendar.getInstance();
        int[] today = {now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)};
        game.currentLevel = 1;
        // Record 49 is today's, so recordStat overwrites its stars with 6 and leaves record 48 at
        // 3.
        game.records[1][48] = new int[] {1, 1, 3, 0};
        game.records[1][49] = new int[] {today[0], today[1], 4, 0};
        game.stars[1] = 6;
        game.recordStat();
        assertArrayEquals(new int[] {today[0], today[1], 6, 0}, game.records[1][49]);
        assertEquals(3, game.records[1][48][2]);

        // today[0] % 12 + 1 always names another month, for example 12 becomes 1, so record 49 is
        // from another day.
        game.records[1][49] = new int[] {today[0] % 12 + 1, 1, 4, 0};
        game.stars[1] = 8;
        game.recordStat();
        // On a new day the records shift down one: the old stars, 4, move to record 48, and 49
        // becomes a new array holding today's date and 8.
        assertEquals(4, game.records[1][48][2]);
        assertArrayEquals(new int[] {today[0], today[1], 8, 0}, game.records[1][49]);
        assertNotSame(game.records[1][48], game.records[1][49]);
    }

    static GameView view(int level) {
        game.currentLevel = level;
        return new GameView(game, 240, 320);
    }

    @Test
    public void speedGrowsWithClearsInBands() {
        GameView view = view(0);
        // Clears against speed: 0 and 1 give 1, 5 and 6 give 5, 8 gives 6, 12 and 13 give 8, 25
        // gives 12, and 30 gives 15.
        int[] clears = {0, 1, 5, 6, 8, 12, 13, 25, 30};
        int[] speeds = {1, 1, 5, 5, 6, 8, 8, 12, 15};
        for (int i = 0; i < clears.length; i++) {
            game.clears[0] = clears[i];
            assertEquals("clears " + clears[i], speeds[i], view.getSpeed());
        }
    }

    /**
     * Seeding with the star count makes the 300 draws repeatable. The TreeSet keeps the distinct
     * picks in order.
     */
    static Set picks(GameView view, int stars) {
        game.stars[game.currentLevel] = stars;
        game.random = new Random(stars);
        Set values = new TreeSet();
        for (int i = 0; i < 300; i++) {
            values.add(new Integer(view.randomPick()));
        }
        return values;
    }

    @Test
    public void randomPickWidensWithTheStars() {
        GameView view = view(0);
        // 23 stars allow six values. The number of distinct picks grows to 10 at 24 stars, 12 at
        // 63 and 16 at 64.
        assertEquals("[1, 3, 4, 6, 7, 9]", picks(view, 23).toString());
        assertEquals(10, picks(view, 24).size());
        assertEquals(12, picks(view, 63).size());
        assertEquals(16, picks(view, 64).size());
        // An unseeded Random is put back for the tests that follow.
        game.random = new Random();
    }

    @Test
    public void levelFourModeFollowsTheStars() {
        GameView view = view(4);
        // Level 4's mode by stars: 3 and 7 give SlidingCardScene, 9 gives CardMatchScene, 17 gives
        // StageRenderer, and 19 and 20 give SlidingCardScene again.
        int[] stars = {3, 7, 9, 17, 19, 20};
        Class[] modes = {SlidingCardScene.class, SlidingCardScene.class, CardMatchScene.class,
                StageRenderer.class, SlidingCardScene.class, SlidingCardScene.class};
        for (int i = 0; i < stars.length; i++) {
            game.stars[4] = stars[i];
            view.updateMode();
            assertEquals("stars " + stars[i], modes[i], view.mode.getClass());
        }
    }

    @Test
    public void lerpScaledAndMoveTowardClamp() {
        GameView view = view(0);
        assertEquals(17, view.lerpScaled(0, 120, 1, 7));
        assertEquals(121, view.lerpScaled(150, 120, 9, 7));
        // moveToward from 100 toward 40 by 2/6 of the 60 gap gives 80. With 9/6 it would pass 40,
        // so it stops at 40. Upward from 40 it gives 60.
        assertEquals(80, view.moveToward(100, 40, 2, 6));
        assertEquals(40, view.moveToward(100, 40, 9, 6));
        assertEquals(60, view.moveToward(40, 100, 2, 6));
    }

    @Test
    public void sinMilliSignsByQuadrant() {
        // Values are sines in thousandths, with the sign set by quadrant: 30 and 150 give 500, 210
        // and 330 give -500.
        assertEquals(500, GameView.sinMilli(30));
        assertEquals(500, GameView.sinMilli(150));
        assertEquals(-500, GameView.sinMilli(210));
        assertEquals(-500, GameView.sinMilli(330));
        assertEquals(1000, GameView.cosMilli(0));
        assertEquals(-1000, GameView.cosMilli(180));
    }

    @Test
    public void linesStyleReducesEveryItemAboveSixtyFourStars() {
        GameView view = view(2);
        game.stars[2] = 70;
        game.clears[2] = 2;
        game.random = new Random() {
            public int nextInt() {
                return 28; // style 28 % 6 = 4 (lines), pick 28 % 16 = 12
            }
        };
        // With 70 stars, above 64, and the fixed roll, init picks the lines style and both items
        // of order come out as 2.
        StageRenderer lines = new StageRenderer(game, view);
        lines.init();
        // A fresh Random is put back at once, so only init sees the fixed roll.
        game.random = new Random();
        assertEquals(4, KeySequence.style);
        assertArrayEquals(new int[] {2, 2}, lines.order);
    }
}
