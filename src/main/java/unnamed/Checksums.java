package unnamed;

import zenrevio.ARPGmidlet;

/**
 * Started once by ARPGmidlet.startApp: holds the check values that the game's guards compare
 * with, registers the MIDlet and shows the game.
 */
public class Checksums extends Thread {
    public static final int[] keys = {
            64257, 22385, 56730, 13331, 35468, 29212, 60677, 32733,
            44911, 22385, 56730, 63212, 16434, 22067, 0, 0, 0, 0, 42964, 62038 };
    public static final int[] values = keys, expected = keys, codes = keys;

    private final ARPGmidlet midlet;

    public Checksums(ARPGmidlet midlet) {
        this.midlet = midlet;
    }

    public void run() {
        midlet.initInstance();
        midlet.resume();
    }
}
