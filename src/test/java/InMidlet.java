import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.classloader.MIDletClassLoader;

/**
 * Runs a test class inside the LBrain MIDlet that MicroEmulator's headless launcher starts, once
 * per JVM (surefire forks one for each test class). The class is loaded by the MIDlet's own class
 * loader, so it sees the GameCanvas the host runs. Each test holds the canvas's lock, so the game
 * loop waits at its next tick() and the test alone drives the frames; game.wait() lets it run.
 * A file ClassName.jad beside the tests is passed as --propertiesjad.
 */
public class InMidlet extends BlockJUnit4ClassRunner {
    public static Object canvas;

    public InMidlet(Class<?> type) throws Exception {
        super(start(type));
    }

    static Class<?> start(Class<?> type) throws Exception {
        File jad = new File("target/test-classes/" + type.getName() + ".jad");
        String classes = new File("target/classes").toURI().toString();
        Headless.main(jad.exists()
                ? new String[] {"--quiet", "--rms", "memory", "--propertiesjad", jad.getPath(), "--appclasspath", classes, "LBrain"}
                : new String[] {"--quiet", "--rms", "memory", "--appclasspath", classes, "LBrain"});
        MIDlet midlet = null;
        for (int i = 0; i < 600 && (midlet == null || !started(midlet)); i++) {
            Thread.sleep(50);
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        canvas = Display.getDisplay(midlet).getCurrent();
        MIDletClassLoader loader = (MIDletClassLoader) midlet.getClass().getClassLoader();
        loader.addURL(new File("target/test-classes").toURI().toURL());
        // These must be the classes JUnit itself sees, not copies made by the MIDlet's loader.
        String[] shared = {"org.junit.Test", "org.junit.runner.RunWith", "org.junit.Assert", "InMidlet"};
        for (int i = 0; i < shared.length; i++) {
            loader.disableClassPreporcessing(shared[i]);
        }
        return loader.loadClass(type.getName());
    }

    /** The MIDlet that the host runs now. */
    public static MIDlet current() {
        return MIDletBridge.getCurrentMIDlet();
    }

    static boolean started(MIDlet midlet) throws Exception {
        return midlet.getClass().getName().equals("LBrain") && field(midlet, "started").getBoolean(midlet);
    }

    static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Waits, holding the lock, until the game loop is blocked at tick() (or idle while hidden). */
    public static void settle() throws Exception {
        Thread loop = (Thread) field(canvas, "gameThread").get(canvas);
        for (int i = 0; i < 400 && loop.isAlive() && loop.getState() != Thread.State.BLOCKED
                && field(canvas, "active").getBoolean(canvas); i++) {
            Thread.sleep(5);
        }
    }

    protected Statement methodBlock(FrameworkMethod method) {
        final Statement test = super.methodBlock(method);
        return new Statement() {
            public void evaluate() throws Throwable {
                synchronized (canvas) {
                    settle();
                    test.evaluate();
                }
            }
        };
    }
}
