/*
 * Follows a start without the cheat property from the first scene, 29, to the sound question,
 * scene 31. There RIGHT_SOFT sets sound to 0 and LEFT_SOFT sets it to 1, each leading to scene 26,
 * and SELECTs then go through scene 0 to the main menu.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/** A fresh start of the MIDlet, from the splash to the main menu. */
@RunWith(InMidlet.class)
public class StartTest extends Play {

    @Test
    public void splashSoundQuestionNoticeTitleMenu() throws Exception {
        assertEquals(29, game.scene);
        assertFalse("no Cheat-OnOff property, no cheats", game.cheatEnabled || SpriteRenderer.cheating);
        untilScene(31);
        frame();
        assertEquals(game.getText(ImageIds.noText), shown());
        press(RIGHT_SOFT);
        assertEquals(0, GameCanvas.sound);
        assertEquals(26, game.scene);
        // Scene 31 is set again so the question can be answered with the other soft key.
        game.setScene(31);
        press(LEFT_SOFT);
        assertEquals(1, GameCanvas.sound);
        assertEquals(26, game.scene);
        frames(3);
        press(SELECT);
        assertEquals(0, game.scene);
        frames(18);
        press(SELECT);
        assertEquals(1, game.scene);
        assertEquals(0, game.screen);
    }
}
