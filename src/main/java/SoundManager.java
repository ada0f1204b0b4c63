/**
 * Sound settings: volume is the number of steps in the options screen's sound and reset bars.
 */
public class SoundManager {
    public static int volume = 5;
}
