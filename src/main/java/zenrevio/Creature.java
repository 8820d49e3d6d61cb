package zenrevio;

import javax.microedition.lcdui.Graphics;

public class Creature extends AnimatedActor {
    static byte[][][] scriptTable = new byte[0][][];
    static String[] placeNames = new String[40];
    static String[] itemNames = new String[9];
    static int[] offsets = new int[41];
    int kind;
    boolean loaded;
    Sprite marker;
    int groupId;
    int fxTwelve;
    int zone;
    short[] data;

    public Creature(GameCanvas game2) {
        game = game2;
    }

    void loadData(short[] row) {
    }

    void render() {
    }

    void update() {
    }

    void paint(Graphics g) {
    }

    void setStatus(boolean talking, int facing) {
    }

    void refresh() {
    }

    protected void onActionStart() {
    }
}
