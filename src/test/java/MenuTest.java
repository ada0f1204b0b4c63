/*
 * Walks the main menu and each screen it opens, the same way a player would: it slides to an
 * entry, presses SELECT and checks the scene, the text shown or the drawn pixels. Saved fields are
 * set before a screen opens and checked after it acts. Options reset and the prize draw are
 * checked both in memory and through loadSaveData. The prize draw runs on a fixed Random so that
 * its outcome is known. savesReadBackInANewStart writes every saved field and checks that
 * initialize restores each one.
 */
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** The main menu and the screens it opens. */
@RunWith(InMidlet.class)
public class MenuTest extends Play {

    /** The main menu, slid round to entry i. */
    static void entry(int i) throws Exception {
        menu();
        // Each RIGHT starts a slide. slideDirection 9999 marks it finished, and the loop allows
        // fewer than 20 frames per step.
        while (game.menuScreen.menuIndex != i) {
            press(RIGHT);
            for (int j = 0; game.menuScreen.slideDirection != 9999; j++) {
                assertTrue(j < 20);
                frame();
            }
        }
    }

    @Test
    public void mainMenuSlidesOpensAndAsksToExit() throws Exception {
        menu();
        press(LEFT);
        frames(6);
        // LEFT from entry 0 wraps round to the last entry, 6, and RIGHT wraps back to 0.
        assertEquals(6, game.menuScreen.menuIndex);
        press(RIGHT);
        frames(6);
        assertEquals(0, game.menuScreen.menuIndex);
        // Scene opened by SELECT on each of the seven entries, in menu order.
        int[] opens = {11, 12, 2, 14, 3, 33, 32};
        for (int i = 0; i < 7; i++) {
            entry(i);
            press(SELECT);
            assertEquals("entry " + i, opens[i], game.scene);
        }
        menu();
        // RIGHT_SOFT on the menu opens the exit question, scene 32, and a second RIGHT_SOFT
        // returns to the menu, scene 1.
        press(RIGHT_SOFT);
        assertEquals(32, game.scene);
        press(RIGHT_SOFT);
        assertEquals(1, game.scene);
    }

    @Test
    public void recordsGraphTheChosenLevel() throws Exception {
        for (int k = 0; k < 5; k++) {
            // Records 45 to 49 are the last five. For level 1 only the fifth is non-zero, and for
            // level 2 all five are 0.
            game.records[1][45 + k][2] = k == 4 ? 60 : 0;
            game.records[2][45 + k][2] = 0;
        }
        entry(1);
        press(SELECT);
        frames(6);
        press(DOWN);
        press(SELECT);
        assertEquals(13, game.scene);
        assertEquals(1, game.menuScreen.tabIndex);
        frame();
        // the fifth result, 60, is the highest point of the 60 px graph, the first the lowest
        assertEquals(0xff0000, pixel(167, 170));
        assertEquals(0xff0000, pixel(35, 230));
        press(RIGHT);
        assertEquals(2, game.menuScreen.tabIndex);
        frame();
        // Level 2's records are all 0, so the top point of the graph is not red.
        assertNotEquals(0xff0000, pixel(167, 170));
        // Three LEFT presses from tab 2 end on tab 3, so the tabs wrap round.
        press(LEFT);
        press(LEFT);
        press(LEFT);
        assertEquals(3, game.menuScreen.tabIndex);
    }

    @Test
    public void optionsToggleSoundAndResetEveryRecord() throws Exception {
        // Every kind of saved field is made non-zero, so the sum checked after the reset can only
        // be 0 if each one was cleared.
        GameCanvas.sound = 1;
        game.points = 900;
        game.clears[0] = 3;
        game.stars[2] = 9;
        game.scores[4] = 40;
        game.records[1][49][2] = 5;
        game.unlockFlags[2] = 1;
        entry(2);
        press(SELECT);
        frames(6);
        press(SELECT);
        assertEquals(0, GameCanvas.sound);
        press(SELECT);
        assertEquals(1, GameCanvas.sound);
        // RIGHT and SELECT open the reset question, scene 23. SELECT confirms it, and the flow
        // continues until scene 2.
        press(RIGHT);
        press(SELECT);
        assertEquals(23, game.scene);
        press(SELECT);
        untilScene(2);
        assertEquals(0, game.points + game.clears[0] + game.stars[2] + game.scores[4] + game.records[1][49][2] + game.unlockFlags[2]);
        game.points = 77;
        // points is changed in memory and then reloaded as 0, which shows that the reset was
        // written to the save.
        game.loadSaveData();
        assertEquals("the reset was saved", 0, game.points);
    }

    /**
     * nextInt() returns value on every call. The other Random methods are left as they are.
     */
    static Random always(final int value) {
        return new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Opens the prize draw with the given points and draws; returns the scene it ends on. */
    static int draw(int points, int roll) throws Exception {
        game.points = points;
        game.random = always(roll);
        entry(3);
        press(SELECT);
        frames(6);
        press(SELECT);
        assertEquals(16, game.scene);
        press(SELECT);
        // Scene 17 means the draw went ahead and plays on to scene 19. A frame is drawn there so
        // that shown() holds its text.
        if (game.scene == 17) {
            untilScene(19);
            frame();
        }
        return game.scene;
    }

    @Test
    public void prizeDrawCostsFiveHundredForAPieceOrPoints() throws Exception {
        game.unlockFlags = new int[] {1, 0, 0, 0, 0, 0};
        // Roll 5 with only piece 0 owned unlocks piece 1 and takes 500 points: 1200 becomes 700.
        assertEquals(19, draw(1200, 5));
        assertEquals(700, game.points);
        assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0}, game.unlockFlags);
        assertEquals(game.getText(ImageIds.newPieceText), shown());

        game.times[0] = 0;
        game.scores[0] = 5;
        game.scores[1] = 3;
        game.scores[2] = 7;
        // Roll 0 unlocks no piece. Instead times[0] goes from 0 to 10 and scores[1] from 3 to 13,
        // and 501 points leave 1.
        assertEquals(19, draw(501, 0));
        assertEquals(1, game.points);
        assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0}, game.unlockFlags);
        assertEquals(10, game.times[0]);
        assertEquals(13, game.scores[1]);

        // With exactly 500 points the draw stops at scene 18 and takes nothing, so 501 is the
        // least that pays. SELECT returns to scene 16.
        assertEquals(18, draw(500, 5));
        assertEquals(500, game.points);
        press(SELECT);
        assertEquals(16, game.scene);
    }

    @Test
    public void collectionShowsEachPieceOrLocked() throws Exception {
        game.unlockFlags = new int[] {1, 0, 0, 0, 0, 0};
        entry(3);
        press(SELECT);
        frames(6);
        press(DOWN);
        press(SELECT);
        assertEquals(15, game.scene);
        frame();
        // Piece 0 is owned and shows its own text. The next piece is not owned and shows the
        // locked text.
        assertEquals(game.getText(ImageIds.firstPieceText), shown());
        press(RIGHT);
        frame();
        assertEquals(game.getText(ImageIds.lockedPieceText), shown());
    }

    @Test
    public void helpTopicsShowTheirTexts() throws Exception {
        entry(4);
        press(SELECT);
        // Topic i opens scene 4 + i with text firstTopicText + i. RIGHT_SOFT returns to the topic
        // list, scene 3, and DOWN moves to the next topic.
        for (int i = 0; i < 3; i++) {
            frames(6);
            press(SELECT);
            assertEquals(4 + i, game.scene);
            frame();
            assertEquals(game.getText(ImageIds.firstTopicText + i), shown());
            press(RIGHT_SOFT);
            assertEquals(3, game.scene);
            press(DOWN);
        }
    }

    @Test
    public void aboutShowsItsText() throws Exception {
        entry(5);
        press(SELECT);
        frames(6);
        assertEquals(game.getText(ImageIds.aboutText), shown());
        press(RIGHT_SOFT);
        untilScene(1);
    }

    @Test
    public void savesReadBackInANewStart() throws Exception {
        GameCanvas.challengeCleared = 1;
        game.points = 1234;
        // Each field gets values that differ by index, with records[i][j][k] = i*1000 + j*10 + k.
        // A field read back in the wrong place fails, for example records[4][49][3] must be 4493.
        for (int i = 0; i < 8; i++) {
            GameCanvas.stats[i] = 1 + i;
        }
        for (int i = 0; i < 5; i++) {
            game.clears[i] = 2 + i;
            game.stars[i] = 10 + i;
            game.times[i] = 20 + i;
            game.scores[i] = 300 + i;
            for (int j = 0; j < 50; j++) {
                for (int k = 0; k < 4; k++) {
                    game.records[i][j][k] = i * 1000 + j * 10 + k;
                }
            }
        }
        game.unlockFlags = new int[] {1, 0, 1, 1, 0, 1};
        game.writeSaveData();
        // initialize reads the save back into the fields that the asserts then compare.
        game.initialize();
        assertEquals(1, GameCanvas.challengeCleared);
        assertEquals(1234, game.points);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8}, GameCanvas.stats);
        assertArrayEquals(new int[] {2, 3, 4, 5, 6}, game.clears);
        assertArrayEquals(new int[] {10, 11, 12, 13, 14}, game.stars);
        assertArrayEquals(new int[] {20, 21, 22, 23, 24}, game.times);
        assertArrayEquals(new int[] {300, 301, 302, 303, 304}, game.scores);
        assertEquals(4493, game.records[4][49][3]);
        assertEquals(1000, game.records[1][0][0]);
        assertArrayEquals(new int[] {1, 0, 1, 1, 0, 1}, game.unlockFlags);
    }
}
