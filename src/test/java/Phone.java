import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Starts the real MIDlet headless in MicroEmulator and plays it with raw key codes on the event thread. */
final class Phone {
    /**
     * Raw codes as MicroEmulator delivers them: negative codes for soft and arrow keys, character
     * codes for the rest. Digits are pressed as chars, so '5' is 53.
     */
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, STAR = 42, POUND = 35;
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    static void start() throws Exception {
        PrintStream err = System.err;
        // Stderr is copied into log for assertNoErrors and still printed as usual.
        System.setErr(new PrintStream(new ByteArrayOutputStream() {
            @Override
            public synchronized void write(byte[] b, int off, int len) {
                log.write(b, off, len);
                err.write(b, off, len);
            }
        }, true));
        // Record stores are kept in memory, so each JVM run starts without a saved game. AppState
        // is the MIDlet class.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "AppState" });
        // Returns only once the game loop has drawn a few frames.
        waitFor("the game loop", () -> Renderer.animTick > 2);
    }

    static GameCanvas canvas() {
        // Looked up on each call, because the current displayable can change.
        return (GameCanvas) GameCanvas.display.getCurrent();
    }

    /** Presses and releases a raw key code, then lets the game run two frames. */
    static void press(int code) {
        hold(code);
        release(code);
    }

    static void hold(int code) {
        GameCanvas c = canvas();
        onEventThread(() -> c.keyPressed(code));
        // Two frames after each half, so the game sees the press and the release in separate
        // frames.
        frames(2);
    }

    static void release(int code) {
        GameCanvas c = canvas();
        onEventThread(() -> c.keyReleased(code));
        frames(2);
    }

    static void keys(String digits) {
        for (char ch : digits.toCharArray()) press(ch);
    }

    static void onEventThread(Runnable r) {
        // An array so the lambda can set the flag. callSerially runs r on the event thread,
        // between the game's own events.
        boolean[] done = { false };
        Display.getDisplay(AppState.midlet).callSerially(() -> {
            r.run();
            done[0] = true;
        });
        waitFor("the event thread", () -> done[0]);
    }

    static void frames(int n) {
        int target = Renderer.animTick + n;
        waitFor(n + " frames", () -> Renderer.animTick >= target);
    }

    static void waitFor(String what, BooleanSupplier condition) {
        // Every wait gives up after 20 seconds and reports everything written to stderr so far.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "\n" + errors());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static String errors() {
        return log.toString();
    }

    static void assertNoErrors() {
        // The log covers the whole JVM run, so an error from any earlier step or test fails here
        // as well.
        assertTrue(errors(), !errors().contains("Exception") && !errors().contains("Error"));
    }

    /** CasinoGame's private per-screen counters (flags[1] == 2: the walk to the current floor spot has ended). */
    static int[] floorFlags() {
        try {
            java.lang.reflect.Field f = CasinoGame.class.getDeclaredField("flags");
            f.setAccessible(true);
            return (int[]) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The running game screen (CasinoGame's currentScreen). */
    static PokerTable screen() {
        try {
            java.lang.reflect.Field f = CasinoGame.class.getDeclaredField("currentScreen");
            f.setAccessible(true);
            return (PokerTable) f.get(PokerTable.gameData);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** New game from the main menu: the story pages and the tutorial, one key each, to the floor map. */
    static void newGameToFloor() throws Exception {
        toMainMenu();
        press(FIRE);
        // At most 40 rounds of five frames and a 5, in case the pages take longer than expected.
        for (int i = 0; i < 40 && !(CasinoGame.state == 20 && CasinoGame.phase == 0); i++) {
            frames(5);
            press('5');
        }
        assertEquals(0, CasinoGame.phase);
    }

    /** Walks right to a floor spot (0 roulette, 1 stud, 2 blackjack, 3 draw poker, 4 scratch slot, 5 stairs) and waits there. */
    static void walkTo(int spot) {
        while (CasinoGame.selection[1] != spot) press('6');
        // Walks right only, wrapping after spot 5.
        waitFor("the walk", () -> floorFlags()[1] == 2);
    }

    /** Presses 5 through the spot's dialog lines until its game screen runs (state 2). */
    static void enterSpot() {
        // At most 12 presses through the dialog lines, then a plain wait for the screen.
        for (int i = 0; i < 12 && CasinoGame.state != 2; i++) {
            press('5');
            frames(3);
        }
        waitFor("the game screen", () -> CasinoGame.state == 2);
    }

    /** From the splash through the language list (English) and the sound question to the main menu. */
    static void toMainMenu() throws Exception {
        start();
        waitFor("the language list", () -> CasinoGame.state == 9 && Renderer.menuId == 10);
        press(FIRE);
        waitFor("the sound question", () -> Renderer.menuMessage == 36);
        press('5');
        waitFor("the title", () -> Renderer.menuMessage == 0 && Renderer.menuId == 0);
        press('5');
        assertEquals(1, Renderer.menuId);
    }
}
