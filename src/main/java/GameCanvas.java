/*
 * Draws the game's screens and routes key presses between them, keyed by the static screen value.
 * The constructor starts a background thread that repaints every 100 ms, so state changed by other
 * threads shows up without an explicit repaint. A key code is first mapped to a small number: 0
 * and 1 for the raw codes -6 and -7, and 4, 5 and 6 for up, down and fire. That number is then
 * acted on: screen 7 hands it to the SMS screen, while a select on screen 2 moves to either screen
 * 9 or screen 7.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// The game's canvas: main menu (screen 2), SMS order screen (7) and, as a plain stand-in for the
// game proper that this project does not hold, screen 9.
public final class GameCanvas extends Canvas implements Runnable {
    static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    static int charWidth = font.charWidth('中');
    static int lineHeight = font.getHeight();
    /**
     * Static, so every GameCanvas instance shares it and the tests read it directly; each new
     * canvas resets it to 2 through open.
     */
    static int screen;
    boolean ready;
    boolean finished;
    int step;
    SmsPromoScreen sms;

    GameCanvas() {
        this.setFullScreenMode(true);
        this.sms = new SmsPromoScreen(this);
        // open ignores both arguments and always shows screen 2, the menu.
        this.open(0, 0);
        new Thread(this).start();
    }

    final void open(final int menu, final int item) {
        screen = 2;
        this.ready = true;
    }

    public final void run() {
        while (true) {
            this.repaint();
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ex) {
                // An interrupt ends the repaint loop for good; nothing restarts it.
                return;
            }
        }
    }

    protected final void paint(final Graphics graphics) {
        if (screen == 7) {
            this.sms.paint(graphics);
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.setFont(font);
        final String text = screen == 9 ? "游戏中" : "开始游戏";
        // Centres the text on a fixed 240 by 320 area: because >> binds looser than -, x is (240 -
        // width) / 2 and y is (320 - lineHeight) / 2.
        graphics.drawString(text, 240 - font.stringWidth(text) >> 1, 320 - lineHeight >> 1, 0);
    }

    protected final void keyPressed(final int keyCode) {
        int key = -1;
        // The raw codes -6 and -7 are checked before game actions, and any key that maps to
        // nothing stays -1.
        if (keyCode == -6) {
            key = 0;
        }
        else if (keyCode == -7) {
            key = 1;
        }
        else {
            switch (this.getGameAction(keyCode)) {
                case UP: {
                    key = 4;
                    break;
                }
                case DOWN: {
                    key = 5;
                    break;
                }
                case FIRE: {
                    key = 6;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (screen == 7) {
            this.sms.handleKey(key);
        }
        else if (screen == 2 && (key == 0 || key == 6)) {
            // finished records an earlier unlock so refreshStatus is not asked again; otherwise a
            // true result from it unlocks screen 9 and a false one opens the SMS order screen.
            if (this.finished || this.sms.refreshStatus(0)) {
                screen = 9;
                this.finished = true;
            }
            else {
                screen = 7;
            }
        }
    }
}
