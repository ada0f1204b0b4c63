import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertTrue;

/**
 * Drives the GameCanvas that the host runs, as its game loop and a player would: a key goes
 * through keyPressed and the frame's handleKeyAction, a frame is a tick and a paint.
 */
public class Play {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final GameCanvas game = (GameCanvas) InMidlet.canvas;
    static final Image screen = Image.createImage(240, 320);

    static void press(int raw) {
        game.keyPressed(raw);
        game.handleKeyAction(GameCanvas.pendingKey);
        GameCanvas.pendingKey = 0;
        GameCanvas.softKeyFlag = false;
        GameCanvas.backKeyFlag = false;
    }

    static void frame() {
        game.tick();
        game.paint(screen.getGraphics());
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Frames, about 5 ms apart so that timed phases move on, until the scene is reached. */
    static void untilScene(int scene) throws Exception {
        for (int i = 0; game.scene != scene; i++) {
            assertTrue("scene " + scene + " not reached, still " + game.scene, i < 4000);
            frame();
            Thread.sleep(5);
        }
    }

    /** Releases the canvas for a while so that the game loop runs its own frames. */
    static void letLoopRun(long millis) throws Exception {
        game.wait(millis);
        InMidlet.settle();
    }

    /** The main menu, ready for keys. */
    static void menu() {
        game.setScreen(0);
        game.setScene(1);
        game.tick = 4;
    }

    /** Starts a level as the slot screen does, and plays on until the player keys in. */
    static void startLevel(int level) throws Exception {
        game.currentLevel = level;
        game.filledBars = 4;
        game.setScreen(1);
        game.setScene(0);
        untilScene(2);
    }

    /** Keys in what the round showed. */
    static void answer() {
        KeySequence round = game.gameScreen.mode;
        for (int i = 0; i < round.length; i++) {
            press(round.keys[round.order[i]]);
        }
    }

    /** The text that the screen drew last. */
    static String shown() throws Exception {
        Field f = TextLabel.class.getDeclaredField("lastText");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }
}
