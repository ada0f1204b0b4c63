/*
 * With cheats enabled by the start properties, checks that pressing 35 wins a round while cheating
 * is on, and that pressing 48 in the pause menu turns cheating off so the same key then loses.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** A start with Cheat-OnOff: ON in the application properties (CheatTest.jad). */
@RunWith(InMidlet.class)
public class CheatTest extends Play {

    @Test
    public void anyKeyWinsUntilKeyZeroInThePauseMenu() throws Exception {
        assertTrue(game.cheatEnabled);
        game.stars[0] = 0;
        startLevel(0);
        press(35);
        frame();
        assertEquals(1, game.stars[0]);
        untilScene(2);
        press(LEFT_SOFT);
        press(48);
        assertFalse(SpriteRenderer.cheating);
        press(SELECT);
        press(35);
        assertEquals(3, game.scene);
        assertEquals(0, game.stars[0]);
    }
}
