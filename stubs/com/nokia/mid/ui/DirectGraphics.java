/*
 * Stand-in for the Nokia UI API class com.nokia.mid.ui.DirectGraphics, which no registry serves.
 * Written over MIDP 2.0: drawImage with a manipulation is Graphics.drawRegion with the matching
 * javax.microedition.lcdui.game.Sprite transform; the clip the caller set is kept.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_180 = 180;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform;
        switch (manipulation) {
            case FLIP_HORIZONTAL:
                transform = Sprite.TRANS_MIRROR;
                break;
            case FLIP_VERTICAL:
                transform = Sprite.TRANS_MIRROR_ROT180;
                break;
            case ROTATE_180:
            case FLIP_HORIZONTAL | FLIP_VERTICAL:
                transform = Sprite.TRANS_ROT180;
                break;
            default:
                transform = Sprite.TRANS_NONE;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
