/*
 * Full-screen MIDP canvas that runs the game loop, draws each frame inside a centred area of at
 * most 128×160 pixels and turns device key codes into the game's own key numbers. run paces frames
 * by sleeping, then repaints and re-queues itself through Display.callSerially, so the loop lives
 * on the event thread until AppState.state becomes 3. The first paint only creates the CasinoGame.
 * Later paints publish the area size to Renderer and hand the translated Graphics to the game.
 * Hiding the canvas suspends the game, and while paused a release of key 5 or FIRE calls
 * CasinoGame.setSuspended(false).
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable {
    /**
     * Must be set before run first executes, since every frame re-queues the loop through it.
     */
    static Display display;
    private static CasinoGame game;
    private static boolean started;
    static boolean paused;
    /**
     * Frames per second targeted by run; the frame budget is 1000 / frameRate milliseconds, so a
     * value of zero would throw ArithmeticException.
     */
    static int frameRate;
    /**
     * Largest drawing area; on a bigger screen the area is centred and surrounded by black
     * borders.
     */
    private static int maxWidth;
    private static int maxHeight;
    /**
     * Time at which the previous frame's sleep ended, so the next sleep can subtract the work done
     * since.
     */
    private long lastFrameTime;
    /**
     * Flat pairs of device key code followed by game key number, scanned two at a time by
     * translateKey; for example KEY_NUM5 becomes 5, KEY_POUND 17 and raw code -6 becomes 10.
     */
    private static int[] keyMap;

    static {
        GameCanvas.started = false;
        GameCanvas.paused = false;
        GameCanvas.frameRate = 10;
        GameCanvas.maxWidth = 128;
        GameCanvas.maxHeight = 160;
        GameCanvas.keyMap = new int[] { Canvas.KEY_NUM1, 1, Canvas.KEY_NUM2, 2, Canvas.KEY_NUM3, 3, Canvas.KEY_NUM4, 4, Canvas.KEY_NUM5, 5, Canvas.KEY_NUM6, 6, Canvas.KEY_NUM7, 7, Canvas.KEY_NUM8, 8, Canvas.KEY_NUM9, 9, Canvas.KEY_NUM0, 0, Canvas.KEY_STAR, 18, Canvas.KEY_POUND, 17, -6, 10, -7, 11 };
    }

    GameCanvas() {
        super();
        this.setFullScreenMode(true);
        this.hasPointerEvents();
    }

    public final void paint(final Graphics graphics) {
        // State 3 draws nothing; run destroys the MIDlet in that state.
        if (AppState.state == 3) {
            return;
        }
        int w = this.getWidth();
        int h = this.getHeight();
        // Anchor 17 is HCENTER|TOP, so the label's top edge sits at mid-height.
        if (GameCanvas.paused) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, w, h);
            graphics.setColor(16777215);
            graphics.drawString("Pause [5]", w / 2, h / 2, 17);
            return;
        }
        int ox = 0;
        int oy = 0;
        // Centre the game area: on a 240-pixel-wide screen ox = (240 - 128) / 2 = 56 and w becomes
        // 128.
        if (w > GameCanvas.maxWidth) {
            ox = (w - GameCanvas.maxWidth) / 2;
            w = GameCanvas.maxWidth;
        }
        if (h > GameCanvas.maxHeight) {
            oy = (h - GameCanvas.maxHeight) / 2;
            h = GameCanvas.maxHeight;
        }
        // Renderer's clip resets and centring rely on these values, so they must be set before the
        // game draws.
        Renderer.clipWidth = w;
        Renderer.clipHeight = h;
        Renderer.halfWidth = w / 2;
        Renderer.halfHeight = h / 2;
        graphics.translate(ox, oy);
        // The very first paint only builds the game, so no game content appears on that frame.
        if (!GameCanvas.started) {
            GameCanvas.started = true;
            GameCanvas.game = new CasinoGame();
        }
        else {
            GameCanvas.game.render(graphics);
        }
        // Undo the translation and reset the clip to the whole screen, then paint the top, left,
        // right and bottom borders black.
        if (ox != 0 || oy != 0) {
            final int fw = this.getWidth();
            final int fh = this.getHeight();
            graphics.translate(-ox, -oy);
            graphics.setClip(0, 0, fw, fh);
            graphics.setColor(0);
            graphics.fillRoundRect(0, 0, 1, 1, 1, 1);
            graphics.fillRect(0, 0, fw, oy);
            graphics.fillRect(0, oy, ox, h);
            graphics.fillRect(fw - ox, oy, ox, h);
            graphics.fillRect(0, oy + h, fw, fh - oy - h);
        }
    }

    @Override
    public final void run() {
        // State 3 ends the loop: the MIDlet is destroyed and run is not queued again.
        if (AppState.state == 3) {
            AppState.midlet.destroyApp(true);
            return;
        }
        long sleep;
        // Sleep whatever is left of the frame budget: at 10 fps the budget is 100 ms, so 30 ms
        // since the last frame gives 70 ms, while 130 ms gives -30, raised to the 1 ms minimum.
        if ((sleep = 1000 / GameCanvas.frameRate - (System.currentTimeMillis() - this.lastFrameTime)) < 1L) {
            sleep = 1L;
        }
        try {
            Thread.sleep(sleep);
        }
        catch (Exception ex) {}
        this.lastFrameTime = System.currentTimeMillis();
        // Sound updates wait until the game exists.
        if (GameCanvas.started) {
            CasinoGame.updateSound();
        }
        this.repaint();
        // Re-queue this runnable after the repaint request so the loop continues on the event
        // thread.
        GameCanvas.display.callSerially(this);
    }

    /**
     * Maps a device key code first through keyMap; codes neither mapped nor digit keys then go
     * through the game action (UP 13, DOWN 14, LEFT 15, RIGHT 16, FIRE 12), and otherwise raw
     * codes 22 and -22 become 11, 21 and -21 become 10. Any other code comes back unchanged.
     */
    private int translateKey(int code) {
        int i = 0;
        do {
            if (i < GameCanvas.keyMap.length) {
                if (GameCanvas.keyMap[i] == code) {
                    code = GameCanvas.keyMap[i + 1];
                    // After the loop i doubles as a flag: 1 means the code was mapped, 0 means it
                    // was not.
                    i = 1;
                    break;
                }
                i += 2;
            }
            else {
                i = 0;
                break;
            }
        } while (true);
        // getGameAction throws IllegalArgumentException for codes it does not know; the catch
        // keeps the code as it was.
        try {
            if (i == 0 && (code < Canvas.KEY_NUM0 || code > Canvas.KEY_NUM9)) {
                switch (this.getGameAction(code)) {
                    case Canvas.UP: {
                        code = 13;
                        break;
                    }
                    case Canvas.DOWN: {
                        code = 14;
                        break;
                    }
                    case Canvas.LEFT: {
                        code = 15;
                        break;
                    }
                    case Canvas.RIGHT: {
                        code = 16;
                        break;
                    }
                    case Canvas.FIRE: {
                        code = 12;
                        break;
                    }
                    default: {
                        switch (code) {
                            case 22:
                            case -22:
                            case -7: {
                                code = 11;
                                break;
                            }
                            case 21:
                            case -21:
                            case -6: {
                                code = 10;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception ex) {}
        return code;
    }

    @Override
    public final void keyPressed(final int code) {
        // Presses are dropped while paused and before the first paint has created the game.
        if (GameCanvas.paused) {
            return;
        }
        if (GameCanvas.started) {
            final int key = this.translateKey(code);
            GameCanvas.game.onKeyPressed(key);
        }
    }

    @Override
    public final void keyReleased(final int code) {
        final int translated = this.translateKey(code);
        // While paused, releasing key 5 or FIRE (12) unpauses through CasinoGame.setSuspended;
        // other releases are dropped.
        if (GameCanvas.paused) {
            if ((translated == 5 || translated == 12) && GameCanvas.started) {
                CasinoGame.setSuspended(false);
                return;
            }
        }
        else if (GameCanvas.started) {
            GameCanvas.game.onKeyReleased(translated);
        }
    }

    @Override
    public final void showNotify() {
        // Only switches hidden (2) back to 1; play resumes only through the pause screen's key.
        if (AppState.state == 2) {
            AppState.state = 1;
        }
    }

    @Override
    public final void hideNotify() {
        // The guard makes repeated hide notifications suspend the game only once.
        if (AppState.state != 2) {
            AppState.state = 2;
            if (GameCanvas.started) {
                CasinoGame.setSuspended(true);
            }
        }
    }
}
