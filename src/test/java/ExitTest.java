/*
 * Checks that the main menu's exit asks first, in scene 32, and that confirming ends the game loop
 * thread, leaves another MIDlet current and saves the stars, which loadSaveData reads back.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** Leaving the game from the main menu. */
@RunWith(InMidlet.class)
public class ExitTest extends Play {

    @Test
    public void exitAsksThenSavesAndEndsTheLoopAndTheMidlet() throws Exception {
        Thread loop = game.gameThread;
        assertSame(game.brain, InMidlet.current());
        game.stars[2] = 7;
        menu();
        press(RIGHT_SOFT);
        assertEquals(32, game.scene);
        press(SELECT);
        // game.wait releases the canvas lock for up to 50 waits of 100 ms, so the loop can run to
        // its end.
        for (int i = 0; i < 50 && loop.isAlive(); i++) {
            game.wait(100);
        }
        assertFalse(loop.isAlive());
        assertNotSame(game.brain, InMidlet.current());
        game.stars = new int[5];
        game.loadSaveData();
        assertEquals(7, game.stars[2]);
    }
}
