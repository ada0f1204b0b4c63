/*
 * Plays rounds of each level through Play's key presses and frames, and checks the stars, scores,
 * points, clears and bars that a win or a loss leaves. Each test first sets the saved counters it
 * depends on, then starts a level from the menu or with startLevel. It keys in the round's own
 * answer or a key the round did not ask for first, then steps frames until the expected scene. The
 * pause menu, the game-over choices, the challenge level and the hidden-app overlay are driven the
 * same way, with timing checked through GameView.startMillis.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** Rounds of the five levels, and what happens around them. */
@RunWith(InMidlet.class)
public class LevelTest extends Play {

    /** A key that the round did not ask for first. */
    static int wrongKey() {
        KeySequence round = game.gameScreen.mode;
        // Returns 48 unless the round's first expected key is 48, in which case it returns 49, so
        // the result never equals the first key asked for.
        return round.keys[round.order[0]] == 48 ? 49 : 48;
    }

    @Test
    public void numberCardsWinAndLose() throws Exception {
        // One clear and zeroed stars and points make the win's effects exact: stars 0 to 1, score
        // 2 and, back at scene 1, points 8.
        game.clears[0] = 1;
        game.stars[0] = 0;
        game.points = 0;
        menu();
        press(SELECT);
        frames(6);
        press(SELECT);
        untilScene(2);
        assertEquals(1, game.screen);
        assertEquals(0, game.scores[0]);
        assertTrue(game.gameScreen.mode instanceof SlidingCardScene);
        answer();
        frame();
        assertEquals(3, game.scene);
        assertEquals(1, game.stars[0]);
        assertEquals(2, game.scores[0]);
        untilScene(1);
        assertEquals(8, game.points);

        untilScene(2);
        // From five stars one wrong key ends the round in scene 3 at three stars, and one of the
        // four bars is emptied.
        game.stars[0] = 5;
        press(wrongKey());
        assertEquals(3, game.scene);
        assertEquals(3, game.stars[0]);
        assertEquals(3, game.filledBars);
    }

    @Test
    public void positionsWinWithTheKeypadKeys() throws Exception {
        // With two clears, level 1 builds a CardMatchScene of two keys.
        game.clears[1] = 2;
        game.stars[1] = 0;
        startLevel(1);
        assertTrue(game.gameScreen.mode instanceof CardMatchScene);
        assertEquals(2, game.gameScreen.mode.length);
        answer();
        frame();
        assertEquals(1, game.stars[1]);
    }

    @Test
    public void countingWinsWithTheCountAndLosesOnTimeout() throws Exception {
        game.clears[2] = 0;
        game.stars[2] = 0;
        startLevel(2);
        assertTrue(game.gameScreen.mode instanceof StageRenderer);
        answer();
        frame();
        assertEquals(1, game.stars[2]);
        untilScene(2);
        // Moving startMillis 2200 ms into the past makes the next frame end the round unanswered,
        // which counts as a loss: stars go from 1 to 0 and the bars to 3.
        GameView.startMillis = System.currentTimeMillis() - 2200;
        frame();
        assertEquals(3, game.scene);
        assertEquals(0, game.stars[2]);
        assertEquals(3, game.filledBars);
    }

    @Test
    public void mixedIsLockedUntilFiveClearsOfEach() throws Exception {
        game.clears[0] = 5;
        game.clears[1] = 5;
        game.clears[2] = 4;
        // The loop runs its own frames for 300 ms after the clears change. With clears[2] at 4,
        // SELECT on the fourth slot leaves screen 0. With 5 it opens level 3.
        letLoopRun(300);
        menu();
        press(SELECT);
        frames(6);
        // Three RIGHT presses move the slot screen to the entry whose SELECT sets currentLevel 3.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        press(SELECT);
        frames(12);
        assertEquals(0, game.screen);
        game.clears[2] = 5;
        letLoopRun(300);
        press(SELECT);
        frames(12);
        assertEquals(1, game.screen);
        assertEquals(3, game.currentLevel);
        KeySequence round = game.gameScreen.mode;
        // The mixed level's round may be any of the three round kinds.
        assertTrue(round instanceof SlidingCardScene || round instanceof CardMatchScene || round instanceof StageRenderer);
    }

    @Test
    public void challengeFollowsTheStarsAndEndsAboveNineteen() throws Exception {
        // The level is set up directly instead of through the menu. With 19 stars level 4 builds a
        // six-key SlidingCardScene.
        game.clears[4] = 4;
        game.currentLevel = 4;
        game.filledBars = 4;
        game.setScreen(1);
        game.setScene(0);
        game.stars[4] = 19;
        untilScene(2);
        assertTrue(game.gameScreen.mode instanceof SlidingCardScene);
        assertEquals(6, game.gameScreen.mode.length);
        GameCanvas.challengeCleared = 0;
        answer();
        // Winning passes scene 6, then scene 11, and ends on screen 0 with challengeCleared set to
        // 1.
        untilScene(6);
        untilScene(11);
        assertEquals(0, game.screen);
        assertEquals(1, GameCanvas.challengeCleared);
        // challengeCleared is zeroed, then reloaded as 1, which shows that the win was written to
        // the save.
        GameCanvas.challengeCleared = 0;
        game.loadSaveData();
        assertEquals("saved", 1, GameCanvas.challengeCleared);
    }

    @Test
    public void levelUpShowsCloudsAddsAClearAndStartsTheNextStage() throws Exception {
        game.clears[0] = 1;
        // From 7 stars, one win reaches scene 6, where clears[0] has gone from 1 to 2 and points
        // from 100 to 116. Scene 0 of screen 1 follows, the start of the next stage.
        game.stars[0] = 7;
        game.points = 100;
        startLevel(0);
        answer();
        untilScene(6);
        assertEquals(2, game.clears[0]);
        assertEquals(116, game.points);
        untilScene(0);
        assertEquals(1, game.screen);
    }

    @Test
    public void gameOverCountsDownThenRestartsOrGoesToTheTitle() throws Exception {
        startLevel(0);
        // With one bar left, one wrong key leads to scene 4. Its text is the star-count label
        // followed by stars[0].
        game.filledBars = 1;
        press(wrongKey());
        untilScene(4);
        frame();
        assertEquals(game.getText(ImageIds.starCountText) + game.stars[0], shown());
        // LEFT_SOFT restarts the level at scene 0 with all four bars back. After a second game
        // over, RIGHT_SOFT goes to the title menu, screen 0, scene 1.
        press(LEFT_SOFT);
        assertEquals(0, game.scene);
        assertEquals(4, game.filledBars);
        untilScene(2);
        game.filledBars = 1;
        press(wrongKey());
        untilScene(4);
        press(RIGHT_SOFT);
        assertEquals(0, game.screen);
        assertEquals(1, game.scene);
    }

    /** Opens the pause menu from the round and moves to item i. */
    static void pauseAt(int i) {
        // LEFT_SOFT during a round opens the pause menu, scene 5. Each DOWN then moves one item
        // down.
        press(LEFT_SOFT);
        assertEquals(5, game.scene);
        for (int j = 0; j < i; j++) {
            press(DOWN);
        }
    }

    @Test
    public void pauseMenuContinuesTogglesSoundHelpsAndAsksBeforeLeaving() throws Exception {
        startLevel(0);
        // The 300 ms spent in the pause menu are added to startMillis on continuing, so the
        // round's time limit does not run during a pause.
        long started = GameView.startMillis;
        pauseAt(0);
        Thread.sleep(300);
        press(SELECT);
        assertEquals(2, game.scene);
        assertTrue(GameView.startMillis - started >= 300);
        // Continuing after the round was answered and 12 frames passed returns to scene 3, not to
        // the round.
        game.stars[0] = 0;
        answer();
        pauseAt(0);
        frames(12);
        press(SELECT);
        assertEquals(3, game.scene);
        untilScene(1);

        // Item 1 toggles sound: SELECT turns it from 1 to 0 and RIGHT back to 1.
        GameCanvas.sound = 1;
        pauseAt(1);
        press(SELECT);
        assertEquals(0, GameCanvas.sound);
        press(RIGHT);
        assertEquals(1, GameCanvas.sound);

        // The next item opens help, scene 38. It has three pages, each footed by its page number.
        // RIGHT_SOFT returns to the pause menu.
        press(DOWN);
        press(SELECT);
        assertEquals(38, game.scene);
        for (int page = 1; page <= 3; page++) {
            frame();
            assertEquals("<<      " + page + "/3      >>", shown());
            press(RIGHT);
        }
        press(RIGHT_SOFT);
        assertEquals(5, game.scene);

        // The following items ask before leaving (scene 9) and before exiting (scene 10), where
        // SELECT clears running.
        press(DOWN);
        press(SELECT);
        assertEquals(9, game.scene);
        press(RIGHT_SOFT);
        assertEquals(5, game.scene);
        press(DOWN);
        press(SELECT);
        assertEquals(10, game.scene);
        press(SELECT);
        assertFalse(game.running);
        // running is set back to true because the same canvas and loop serve the rest of the
        // class.
        game.running = true;
        press(RIGHT_SOFT);
        assertEquals(5, game.scene);
        // UP returns to the leave question, and confirming it goes to the title menu.
        press(UP);
        press(SELECT);
        assertEquals(9, game.scene);
        press(SELECT);
        assertEquals(0, game.screen);
        assertEquals(1, game.scene);
    }

    @Test
    public void hiddenGameShowsTheOverlayAndResumesOnSelect() throws Exception {
        startLevel(0);
        long started = GameView.startMillis;
        // pauseApp hides the game, and game.wait gives up the canvas lock while it is hidden.
        game.brain.pauseApp();
        // the loop spins on its own while hidden, long enough for the JIT to compile it
        game.wait(3000);
        game.showNotify();
        frame();
        // After showNotify the overlay shows the pause text. DOWN and RIGHT_SOFT leave the game
        // hidden, and only SELECT resumes the round.
        assertEquals(game.getText(ImageIds.pauseTextId), shown());
        press(DOWN);
        press(RIGHT_SOFT);
        assertTrue(game.hidden);
        press(SELECT);
        assertFalse(game.hidden);
        assertEquals(2, game.scene);
        // The hidden time is added to startMillis, and a rising tick shows that the loop runs its
        // own frames again.
        assertTrue(GameView.startMillis - started >= 3000);
        int tick = game.tick;
        letLoopRun(500);
        assertTrue(game.tick > tick);

        // Hidden from within the pause menu, the first SELECT clears the overlay back to scene 5
        // and a second continues the round.
        pauseAt(0);
        game.brain.pauseApp();
        game.showNotify();
        press(SELECT);
        assertEquals(5, game.scene);
        press(SELECT);
        assertEquals(2, game.scene);
    }
}
