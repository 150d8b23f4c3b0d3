/*
 * Runs the casino game as a frame-driven state machine: render draws whatever the static state
 * selects, and onKeyPressed routes each key by that same state. Inside the floor state (20) a
 * second value, phase, picks between free movement, loan dialogue, tutorial, message, debt payment
 * and pause menu. Most data lives in static fields: money, debt, shares, story flags, and a small
 * flags array reused as per-screen counters, so the static menu, save and sound helpers reach it
 * without an instance. Screen changes follow one order: setTransition or beginLoading sets state,
 * and the next render builds or loads what that state needs. Music requests queue through
 * pendingSong and are played by updateSound.
 */
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Keeps most game progress in static fields so the static helpers (menus, saving, sound, result
 * screens) can read and change it. Instance fields hold only per-run data that instance methods
 * use: the floor-spot bookkeeping, the price table, the clock and the active game screen.
 */
public final class CasinoGame extends Renderer {
    /**
     * Incremented once per drawWipe frame and reset to 0 before each new story page, so the stripe
     * animation restarts for every page.
     */
    private int wipeTimer; // Шаг анимации шторки
    /**
     * Used directly as the sprite id of the current splash frame; it runs from 94 to 96, and
     * moving past 96 ends the splash.
     */
    private static int splashY; // Номер кадра заставки
    /**
     * Counts frames up to 10 before the splash frame changes; a key press in state 1 sets it to 10
     * so the next frame advances at once.
     */
    private static int splashTimer; // Задержка смены кадра заставки
    /**
     * Kept in internal units, which are ten times the figure shown on screen; a new game starts it
     * at 5000000000. saveGame stores it as two ints.
     */
    static long debt = 0L; // Оставшийся долг игрока
    /**
     * Set to 1 once the debt is cleared; after that key 17 no longer opens the payment screen and
     * its soft-key icon is dropped from the cycle.
     */
    private static int debtPaid = 0; // Признак полного погашения долга
    private static int seconds; // Секунды системного времени
    /**
     * Flips between 0 and 1 each second; render uses it to pick the row of the blinking floor
     * arrow.
     */
    static int blinkPhase; // Чётность секунд, используется для мигания
    /**
     * resetBoard draws the current floor's background here once, and each floor or exchange frame
     * copies it to the screen instead of redrawing the scene.
     */
    static Image backBuffer; // Буфер, на котором заранее рисуется фон
    /**
     * Read by loadGame and written by saveGame; nothing else in this class changes it.
     */
    private static int savedStep;
    private int replyTextId = 0; // Номер текста сообщения после выплаты долга
    /**
     * Frames spent on the loading screen since beginLoading; it also sets the loading bar width,
     * 12 pixels per frame.
     */
    static int stateTicks; // Счётчик кадров экрана загрузки
    /**
     * Chosen by beginLoading: 1 starts a new game, 2 continues a saved one, 20 returns to the main
     * menu; 0 draws no loading bar.
     */
    private static int loadingMode; // Режим экрана загрузки
    private static int modeTicks; // Счётчик кадров режима загрузки
    static int[] bestScores = new int[17];
    private PokerTable currentScreen = null; // Активный игровой экран
    private int hintSide = 0; // Сторона, с которой появляется персонаж подсказки
    /**
     * Story progress saved with the game: index 0 becomes 1 after the opening dialogue at spot 1
     * of floor 0; index 1 goes 0, 1, 2 as the spot-1 and spot-2 story dialogues finish.
     */
    private static int[] storyFlags = new int[2];
    /**
     * Per-slot result of the last money check, where slot is the floor spot plus 5 on floor 1,
     * giving 0 to 9. A value of 1 means money[0] exceeded that slot's threshold.
     */
    private int[] affordable = new int[10];
    /**
     * Per-slot flag set once the entry dialogue for that slot has played; it is cleared whenever
     * money drops to the threshold, so the dialogue plays again after money recovers.
     */
    private int[] welcomed = new int[10];
    /**
     * Per-slot count of refusals; it goes up each time the "not enough money" dialogue for that
     * slot finishes.
     */
    private int[] attempts = new int[10];
    /**
     * Counts loan dialogues that ended while the player held fewer than 50 shares; it decides the
     * loan size and, above 1, lets resetBoard end the game.
     */
    private static int loansTaken = 0; // Количество полученных выплат
    /**
     * Only the values 0, 1 and 100 are set in this class: 0 shows the long tutorial and hides
     * "continue", 1 after the tutorial, 100 after a win, which stops checkWin from firing again.
     */
    static int storyStage; // Этап прохождения (0 - новая игра, 100 - игра завершена)
    static int floor; // Текущий этаж
    /**
     * While 1, the floor key switch is skipped so the player cannot move during the scroll;
     * resetBoard clears it when the scroll ends.
     */
    private static int changingFloor; // Блокировка ввода при смене этажа
    /**
     * Cycles 0 to 3 in the settings menu; at 0 updateSound records requested songs but plays
     * nothing.
     */
    static int volume = 1; // Уровень звука (0 - выключен)
    private static int lastSong = -1; // Id предыдущей проигранной мелодии
    private static int pendingSong = -1; // Id мелодии для проигрывания
    private static boolean songLoop = false; // Зацикливать ли проигрываемую мелодию
    private static int storyImage; // Изображение заголовка экрана со шторкой
    private static int storyPage; // Шаг вступительного или итогового текста
    /**
     * Values used here: 1 splash, 2 active game screen, 3 build screen on the next frame, 8 intro
     * pages, 9 menu, 20 casino floor, 21 loading, 22 share exchange, 56 final result.
     */
    static int state = 0; // Состояние (экран на котором находится игрок)
    /**
     * In state 20: 0 walking between spots, 2 loan dialogue, 5 tutorial, 6 message before the
     * scratch game, 10 debt payment, 11 pause menu. resetPhase also zeroes it for the menu.
     */
    static int phase = 0; // Фаза состояния
    static int pausedState = 0;
    static int pauseMenuOpen = 0; // Меню открыто как меню паузы
    /**
     * Phase saved when key 11 opens the pause menu from the floor, or when key 17 starts a debt
     * payment, so it can be put back afterwards.
     */
    private static int savedPhase; // Сохранённая фаза
    /**
     * 0 to 2; render sets the frame rate to 8 + 3 × speedIndex, giving 8, 11 or 14.
     */
    private static int speedIndex; // Индекс скорости игры
    /**
     * Chooses which screen render builds in state 3. It also records where the exchange was opened
     * from: 0 is the floor, while 1 to 5 send key 11 back to that game screen. Value 4
     * additionally hides the money line on the exchange summary.
     */
    static int transition; // Номер экрана для перехода
    /**
     * Index 0 is compared with the per-slot thresholds and pays for shares and debt; all eleven
     * entries are saved, and resetPrices sets their starting values.
     */
    static long[] money = new long[11]; // Суммы денег, 0 - деньги игрока
    /**
     * Entry limits by slot: money[0] must be strictly greater than thresholds[slot] for the player
     * to be let into that spot's game.
     */
    private static long[] thresholds = {199999999, 99999, 99999, 199999999, 199999999, 3999999999L, 1999999999, 1999999999, 3999999999L, 3999999999L};
    /**
     * Four daily curves of 24 hourly values: the row is the day of month mod 4 and the column the
     * hour. The share price is 1000 times the entry, so day 5 at hour 3 reads row 1, column 3,
     * which is 55, giving 55000.
     */
    private int[][] priceTable = {{34, 40, 41, 42, 50, 35, 34, 32, 30, 30, 36, 38, 45, 56, 70, 74, 74, 78, 80, 79, 80, 75, 70, 62},
            {60, 65, 50, 55, 70, 72, 80, 80, 79, 70, 75, 60, 68, 55, 52, 50, 53, 48, 40, 35, 30, 32, 34, 36},
            {40, 45, 50, 35, 36, 46, 56, 55, 56, 54, 60, 62, 57, 67, 45, 40, 35, 30, 34, 44, 55, 60, 65, 75},
            {54, 66, 75, 80, 80, 79, 75, 65, 60, 70, 80, 70, 55, 60, 70, 80, 79, 77, 69, 60, 58, 57, 40, 48}};
    /**
     * Index 0 is reset by resetBoard from priceTable and index 1 changes only on completed trades;
     * all four entries are saved.
     */
    static int[] shares = new int[4]; // 0 - текущий курс акций, 1 - количество акций игрока
    /**
     * Shares still available to buy: buying lowers it and selling raises it. Entered buy amounts
     * are capped to it, and at 0 a buy attempt shows a message instead.
     */
    private static int sharesOnOffer = 5000000; // Количество акций, доступных для покупки
    /**
     * One entry per floor counting how often the long scratch-game intro has played; below 1 the
     * long intro is used, after that the short one.
     */
    private static int[] scratchIntros = new int[2];
    /**
     * Index 1 is the floor spot: 0 to 4 are games, 5 is the floor arrow, 6 means the floor change
     * scroll is running. Index 6 keeps the spot to return to after a game or floor change.
     */
    static int[] selection = new int[7]; // 1 - текущая позиция на этаже, 6 - предыдущая
    /**
     * Shared counters whose meaning depends on the screen. On the floor, [0] is a frame counter
     * for blinking, [1] a select delay or loan step, [2] the slide-in step, and [3] the current
     * dialogue text id or dialogue step. On the exchange, [2] is the sub-screen, [3] the confirm
     * stage and [6] buy (0) or sell (1). [5] is the debt-payment outcome.
     */
    private static int[] flags = new int[7]; // Рабочие счётчики экранов
    /**
     * 27 ints per floor; each spot 0 to 4 uses 5 of them from floor × 27 + spot × 5: sprite x,
     * sprite y, bubble x, bubble y and tail frame. Spot 4 also draws a row of sprites whose count
     * and spacing are always read from entries 25 and 26, whatever the floor.
     */
    private static int[] layout = {0, 96, 50, 78, 1, 30, 68, 57, 66, 1, 24, 58, 48, 52, 0, 77, 56, 85, 52, 1, 2, 33, 63, 33, 0, 7, 13, 19, 96, 72, 78, 0, 54, 68, 64, 65, 0, 69, 58, 79, 50, 1, 14, 56, 34, 52, 0, 37, 33, 81, 32, 1, 7, 13};
    /**
     * Icons the floor soft-key centre cycles through; render refills it each frame and uses only
     * its first two or three slots.
     */
    private static int[] menuIcons = new int[3];
    /**
     * Day of month and hour of day, read when the floor is entered and used as the priceTable row
     * (day mod 4) and column (hour).
     */
    private long[] date = new long[2]; // День месяца и час
    private Calendar calendar = Calendar.getInstance();
    /**
     * Three palettes of five colours; drawPanel paints them as nested rectangles from the
     * outermost ring inwards.
     */
    private static int[][] panelPalettes = {{6071797, 3378931, 2984167, 2775686, 7252201}, {3117256, 689352, 359099, 344676, 4296636}, {4299472, 2849707, 2518424, 794926, 4693457}};
    /**
     * drawBevel reads only the first row: entry 1 shows as the bottom and right edge, entry 0 as
     * the top and left edge, and entry 2 fills the face.
     */
    private static int[][] bevelPalettes = {{1921907, 8174046, 2716834}, {6380033, 14931245, 9603082}, {3366659, 13817690, 6655005}, {1921907, 8174046, 2716834}, {3067404, 1408256, 2332939}};
    /**
     * Total of the current share deal or debt payment in internal units; it is shown on the
     * confirm screen and cleared whenever the entry is cancelled.
     */
    private long pendingCost = 0L; // Сумма текущей сделки
    /**
     * Wrapped lines of the current floor hint; wrapHintText fills it and drawHintLines prints the
     * first hintLineCount entries.
     */
    private static String[] hintLines = new String[4]; // Строки подсказки
    private static int hintLineCount; // Количество строк
    /**
     * Set by wrapHintText and used by the frame, text and sprite placement, which all sit just
     * above the 14-pixel soft-key bar.
     */
    private static int boxHeight; // Высота рамки подсказки
    /**
     * Start time of the last song that actually played; scheduleSong refuses new requests for one
     * second after it.
     */
    private static long lastSwitchTime = 0L; // Время последнего запуска мелодии

    /**
     * Sets up fonts, sprites and the off-screen buffer before anything draws, then loads the save
     * or writes a fresh one when none exists. setTransition(0) makes the first render create the
     * shared PokerTable and show the splash.
     */
    CasinoGame() {
        Renderer.fontMain = new BitmapFont(90, 91, 0, 0, 0);
        Renderer.fontShadow = new BitmapFont(90, 91, 255, 255, 255);
        Renderer.fontHeader = new BitmapFont(-92, 93, 0, 0, 0);
        Renderer.fontLarge = Renderer.fontSmall = Renderer.fontShadow;
        Renderer.fontNumbers = Renderer.fontShadow;
        Renderer.spriteData = Strings.createSprites(89, null, 0, 0, 0);
        splashY = 94;
        splashTimer = 0;
        PokerTable.gameData = this;

        // The back buffer matches the clip size, so resetBoard can draw a whole floor background
        // into it through mainGraphics.
        backBuffer = Image.createImage(Renderer.clipWidth, Renderer.clipHeight);
        Renderer.mainGraphics = backBuffer.getGraphics();

        // loadGame returns false only when no record exists; writing the defaults at once means
        // later loads find a record.
        if (!loadGame()) {
            saveGame();
        }

        setTransition(0); // Экран заставки

        // resetBoard copies this into selection[1], so a fresh run starts the player at spot 2.
        selection[6] = 2; // Предыдущая позиция на этаже
    }

    /**
     * Drops the old game screen and asks for a collection before the next screen is built; render
     * in state 3 then creates the screen that matches transitionState.
     */
    private void setTransition(int transitionState) {
        currentScreen = null; // Для очистки кеша
        System.gc();

        transition = transitionState;
        state = 3; // Экран создаётся на следующем кадре
    }

    /**
     * Puts the game back in the menu state with phase 0; the menu itself must already have been
     * opened, as the quit and result paths do before loading.
     */
    public static void resetPhase() {
        flags[0] = 0;
        phase = 0;
        state = 9;
    }

    /**
     * Draws the current menu or, when menuMessage is set, only a centred yes/no dialog over the
     * background. The list layouts centre a 130-pixel block above the 14-pixel soft-key bar: with
     * a clip height of 320, startY is (320 − 144) / 2 = 88.
     */
    static void drawMenu() {
        // The full-screen menu background appears only outside the pause menu; the pause menu
        // draws over black.
        if (pauseMenuOpen == 0) Renderer.drawSpriteAt(98, Renderer.halfWidth, Renderer.halfHeight, 3);
        else Renderer.clearScreen(0x000000);
        if (Renderer.menuMessage == 0) {
            int contentHeight = 130;
            int startY = (Renderer.clipHeight - contentHeight - 14) / 2;

            switch (Renderer.menuId) {
                case 0 -> { // Экран заставки
                    Renderer.drawSpriteAt(97, Renderer.halfWidth, Renderer.halfHeight, 3);

                    // animTick bit 1 is set on two of every four frames, so the prompt blinks.
                    if ((Renderer.animTick & 2) != 0) {
                        Renderer.drawOutlinedString(Strings.text(0), Renderer.halfWidth, Renderer.clipHeight - 5, 33);
                    }
                }
                // Settings list: every item takes two 17-pixel rows, a label and a level bar below
                // it. With three items the block starts at t + (130 − 102) / 2 = t + 14.
                case 5 -> { // Пункты с уровнями
                    Renderer.pendingLeft = Renderer.noValue;
                    Renderer.pendingRight = -2;
                    int loopEnd = Renderer.menuItemCount;
                    int t = startY;
                    t += (contentHeight - (loopEnd << 1) * 17) / 2;
                    for (int i = 0; i < loopEnd; i++) {
                        if (i == Renderer.menuSelection) {
                            // Рисуем выделение под выбранным элементом
                            Renderer.fillRoundRectColor(Renderer.halfWidth - 60 + 8, t, 104, 34, 5, 5, 0x055086);
                            Renderer.fontLarge.drawStringById(Renderer.menuItems[i], Renderer.halfWidth, t + 17, 33);
                        } else {
                            Renderer.fontLarge.drawStringById(Renderer.menuItems[i], Renderer.halfWidth, t + 17, 33);
                        }
                        t += 17;
                        int sx = Renderer.halfWidth - 9;
                        for (int j = 0; j < 3; j++) {
                            // Volume bars grow by 3 pixels, 6, 9 and 12 high, with their bottoms
                            // aligned at t + 15; bar j is filled while j < volume, so volume 0
                            // shows none and 3 shows all.
                            if ((Renderer.menuItems[i] == 28)) {
                                int lvH = ((j + 2) * 3);
                                Renderer.fillRectColor(sx, t + 3 + 12 - lvH, 5, lvH, 0x000000);
                                if (j < volume) {
                                    // Заполнение уровня
                                    Renderer.fillRectColor(sx + 1, t + 4 + 12 - lvH, 3, lvH - 2, 0xffdf3f);
                                }
                            } else if (Renderer.menuItems[i] == 29) {
                                Renderer.fillRectColor(sx, t + 3, 5, 12, 0x000000);
                                if (j <= speedIndex) {
                                    // Заполнение уровня
                                    Renderer.fillRectColor(sx + 1, t + 4, 3, 10, 0xffdf3f);
                                }
                            } else if (Renderer.menuItems[i] == 30) {
                                Renderer.drawOutlinedString(Locales.languageCodes[Renderer.language], Renderer.halfWidth, t + 9, 3);
                            }
                            sx += 7;
                        }
                        t = t + 17;
                    }
                }
                // Text screens (help, about, more help) show the lines openMenu already wrapped
                // into Renderer.lines, in a box at most 240 pixels high.
                case 3, 6, 13 -> {
                    // Текстовые экраны
                    int bl = Renderer.clipHeight - 28;
                    if (bl > 240) {
                        bl = 240;
                    }
                    Renderer.pendingRight = -2;
                    int offY = (Renderer.clipHeight - bl - 14) / 2;
                    PokerTable.drawFramedBox(Renderer.halfWidth - 64, offY, 128, bl, 4);

                    Renderer.drawPagedList(Renderer.halfWidth - 60, offY + 5, 120, bl - 10, 2);
                }
                // Plain lists centre each label on cy with anchor 3; the first centre is startY +
                // (130 − n·17 + 17) / 2, which is startY + 31 for five items.
                default -> { // Обычный список пунктов
                    Renderer.pendingLeft = 0;
                    Renderer.pendingRight = -2;
                    // The right soft key is hidden on the main menu, and on the language list only
                    // while no language has been chosen yet.
                    if (Renderer.menuId == 1 || Renderer.menuId == 10 && Renderer.language == -1) {
                        Renderer.pendingRight = Renderer.noValue;
                    }
                    int lineGap = 17;
                    int cx = Renderer.halfWidth, cy = startY + ((contentHeight - Renderer.menuItemCount * lineGap + lineGap) / 2);
                    for (int i = 0; i < Renderer.menuItemCount; i++) {
                        String label = Strings.text(Renderer.menuItems[i]);
                        if (i == Renderer.menuSelection) {
                            // Рисуем выделение под выбранным элементом
                            Renderer.fillRoundRectColor(cx - 60 + 8, cy - 9, 104, 18, 5, 5, 0x055086);
                            Renderer.fontLarge.drawString(label, cx, cy, 3);
                        } else {
                            Renderer.fontLarge.drawString(label, cx, cy, 3);
                        }
                        cy += lineGap;
                    }
                }
            }
        }

        // A pending message replaces the list entirely, and its soft keys become the confirm and
        // cancel pair that menuKeyPressed expects.
        if (Renderer.menuMessage != 0) {
            // Сообщения, уведомления, пояснения
            drawDialog(Strings.text(Renderer.menuMessage), 120, 10, 4);
            Renderer.pendingLeft = 5;
            Renderer.pendingRight = 6;
        }
    }

    /**
     * Rebuilds Renderer.menuItems for the given menu id and preselects the entry equal to
     * selected. For the text screens 3, 6 and 13, selected instead offsets the text id (51 +
     * selected or 55 + selected), the text is wrapped into Renderer.lines and the method returns
     * with an empty item list.
     */
    static void openMenu(int menu, int selected) {
        Renderer.menuItems[0] = -1;
        Renderer.menuSelection = 0;
        Renderer.menuItemCount = 0;
        Renderer.menuId = menu;

        switch (menu) {
            case 1 -> {
                Renderer.menuItems[Renderer.menuItemCount++] = 22;
                // Continue is offered only once a story has started, that is when storyStage is
                // not 0.
                if (storyStage != 0) Renderer.menuItems[Renderer.menuItemCount++] = 21;
                Renderer.menuItems[Renderer.menuItemCount++] = 23;
                Renderer.menuItems[Renderer.menuItemCount++] = 24;
                Renderer.menuItems[Renderer.menuItemCount++] = 25;
                // The extra entry appears only when a URL for it is set.
                if (Renderer.moreGamesUrl != null) {
                    Renderer.menuItems[Renderer.menuItemCount++] = 27;
                }
                Renderer.menuItems[Renderer.menuItemCount++] = 26;
            }
            case 2 -> {
                Renderer.menuItems[Renderer.menuItemCount++] = 40;
                Renderer.menuItems[Renderer.menuItemCount++] = 41;
                Renderer.menuItems[Renderer.menuItemCount++] = 42;
                Renderer.menuItems[Renderer.menuItemCount++] = 43;
                Renderer.menuItems[Renderer.menuItemCount++] = 44;
            }
            case 3 -> {
                Renderer.lineCount = Renderer.wrapText(Strings.text(selected + 51), Renderer.fontMain, 120, Renderer.lines);
                Renderer.pageIndex = 0;
                return;
            }
            case 5 -> {
                Renderer.menuItems[Renderer.menuItemCount++] = 28;
                Renderer.menuItems[Renderer.menuItemCount++] = 29;
                if (Locales.languageIds.length > 1) {
                    Renderer.menuItems[Renderer.menuItemCount++] = 30;
                }
            }
            case 6 -> {
                Renderer.lineCount = Renderer.wrapText(new StringBuffer().append(Strings.text(31)).append(AppState.appName).append(Strings.text(32)).toString(), Renderer.fontMain, 120, Renderer.lines);
                Renderer.pageIndex = 0;
                return;
            }
            // Pause menu; the entry that leaves a game for the floor is left out when the pause
            // came from the floor itself.
            case 8 -> {
                Renderer.menuItems[Renderer.menuItemCount++] = 33;
                if (state != 20) Renderer.menuItems[Renderer.menuItemCount++] = 34;
                Renderer.menuItems[Renderer.menuItemCount++] = 24;
                Renderer.menuItems[Renderer.menuItemCount++] = 23;
                Renderer.menuItems[Renderer.menuItemCount++] = 35;
                Renderer.menuItems[Renderer.menuItemCount++] = 26;
            }
            case 10 -> { // Список языков
                for (int j = 0; j < Locales.languageIds.length; j++) {
                    Renderer.menuItems[Renderer.menuItemCount++] = Locales.languageIds[j];
                }
            }
            // Menu 11 has no items, only the message; drawMenu and menuKeyPressed then treat it as
            // a yes/no question.
            case 11 ->
                    Renderer.menuMessage = 36;
            case 12 -> {
                Renderer.menuItems[Renderer.menuItemCount++] = 45;
                Renderer.menuItems[Renderer.menuItemCount++] = 46;
                Renderer.menuItems[Renderer.menuItemCount++] = 47;
                Renderer.menuItems[Renderer.menuItemCount++] = 48;
                Renderer.menuItems[Renderer.menuItemCount++] = 49;
                Renderer.menuItems[Renderer.menuItemCount++] = 50;
            }
            case 13 -> {
                Renderer.lineCount = Renderer.wrapText(Strings.text(selected + 55), Renderer.fontMain, 120, Renderer.lines);
                Renderer.pageIndex = 0;
                return;
            }
            default -> {
            }
        }
        // A selected value that matches no item, such as −1, leaves the selection on the first
        // entry.
        for (int j = 0; j < Renderer.menuItemCount; j++) if (Renderer.menuItems[j] == selected) {
            Renderer.menuSelection = j;
        }
    }

    /**
     * Handles a key for the current menu and returns 1 only when the player chose to leave a game
     * screen for the floor, so the caller can tell that happened. A pending message swallows every
     * key: 5, 10 and 12 answer yes, 11 answers no, and other keys are ignored.
     */
    static int menuKeyPressed(int keyCode) {
        int result = 0;
        switch (Renderer.menuId) {
            case 0 -> {
                // Any key on the splash menu opens the main menu with "new game" or "continue"
                // preselected and stops the music.
                openMenu(1, storyStage == 0 ? 22 : 21);
                pendingSong = -2;
                return 0;
            }
            default -> {
                if (Renderer.menuMessage != 0) { // Сообщения / уведомления / пояснения
                    if (keyCode != 5 && keyCode != 12 && keyCode != 10) {
                        if (keyCode == 11) {
                            // Declining the first message turns sound off, saves that choice and
                            // opens the splash menu.
                            switch (Renderer.menuMessage) {
                                case 36 -> {
                                    volume = 0;
                                    saveGame();
                                    openMenu(0, -1);
                                }
                                default -> {
                                }
                            }
                            Renderer.menuMessage = 0;
                            // The flag set when a link was opened is cleared here, and
                            // platformRequest is called with null; any exception from it is
                            // dropped.
                            if (Renderer.urlRequested) {
                                Renderer.urlRequested = false;
                                try {
                                    AppState.midlet.platformRequest(null);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    } else {
                        switch (Renderer.menuMessage) {
                            // Accepting the first message turns sound on at level 1, saves it and
                            // starts a song.
                            case 36 -> {
                                volume = 1;
                                saveGame();
                                scheduleSong(115, false);
                                openMenu(0, -1);
                            }
                            // Confirmed start of a new game over existing progress: loading mode 1
                            // resets all progress.
                            case 37 -> {
                                state = 10;
                                floor = 0;
                                beginLoading(1);
                            }
                            // Quitting to the main menu saves first, opens the main menu now, and
                            // beginLoading(20) shows the loading bar until resetPhase switches to
                            // the menu state.
                            case 38 -> {
                                transition = 0;
                                saveGame();
                                beginLoading(20);
                                pauseMenuOpen = 0;
                                openMenu(1, storyStage == 0 ? 22 : 21);
                            }
                            case 39 -> // Выход из приложения
                                    AppState.state = 3;
                            default -> {
                            }
                        }
                        Renderer.menuMessage = 0;
                    }
                    return 0;
                }
                switch (keyCode) {
                    // Up and down wrap around the list, so going up from the first entry lands on
                    // the last.
                    case 2, 13 -> { // Вверх
                        Renderer.menuSelection--;
                        if (Renderer.menuSelection < 0) {
                            Renderer.menuSelection = Renderer.menuItemCount - 1;
                        }
                    }
                    case 8, 14 -> { // Вниз
                        Renderer.menuSelection++;
                        if (Renderer.menuSelection >= Renderer.menuItemCount) {
                            Renderer.menuSelection = 0;
                        }
                    }
                    case 4, 15 -> { // Влево
                        // In settings, left and right change the selected value; anywhere else
                        // they page the text shown by drawPagedList.
                        if (Renderer.menuId == 5) {
                            switch (Renderer.menuItems[Renderer.menuSelection]) {
                                case 28 -> {
                                    // Adding 4 before the modulo keeps the result non-negative:
                                    // volume 0 goes to 3.
                                    volume = (volume - 1 + 4) % 4;
                                    scheduleSong(116, false);
                                }
                                case 29 -> {
                                    speedIndex = (speedIndex - 1 + 3) % 3;
                                }
                                case 30 -> {
                                    // The language index wraps the same way over the number of
                                    // available languages.
                                    Renderer.setLanguage((Renderer.language - 1 + Locales.languageIds.length) % Locales.languageIds.length);
                                }
                                default -> {
                                }
                            }
                        } else {
                            Renderer.pageIndex--;
                        }
                    }
                    case 6, 16 -> { // Вправо
                        if (Renderer.menuId == 5) {
                            switch (Renderer.menuItems[Renderer.menuSelection]) {
                                case 28 -> {
                                    volume = (volume + 1) % 4;
                                    scheduleSong(116, false);
                                }
                                case 29 -> {
                                    speedIndex = (speedIndex + 1) % 3;
                                }
                                case 30 -> {
                                    // Циклический перебор
                                    Renderer.setLanguage((Renderer.language + 1) % Locales.languageIds.length);
                                }
                                default -> {
                                }
                            }
                        } else {
                            Renderer.pageIndex++;
                        }
                    }
                    case 5, 10, 12 -> { // Выбор
                        // On the language list the row index is the language index, and the sound
                        // question follows right away.
                        if (Renderer.menuId == 10) {
                            Renderer.setLanguage(Renderer.menuSelection); // Устанавливаем язык
                            openMenu(11, -1);
                            break;
                        }
                        // Menus with no items, such as the text screens, ignore the select key
                        // here.
                        if (Renderer.menuItemCount <= 0) {
                            break;
                        }
                        switch (Renderer.menuItems[Renderer.menuSelection]) {
                            // Continue reloads the saved game through loading mode 2, which ends
                            // in resetBoard.
                            case 21 -> {
                                state = 10;
                                beginLoading(2);
                            }
                            case 22 -> {
                                // With a story already started, a new game needs confirming first
                                // through message 37.
                                if (storyStage != 0) {
                                    Renderer.menuMessage = 37;
                                } else {
                                    state = 10;
                                    floor = 0;
                                    beginLoading(1);
                                }
                            }
                            case 23 ->
                                    openMenu(5, -1);
                            case 24 ->
                                    openMenu(2, -1);
                            case 25 ->
                                    openMenu(6, -1);
                            case 26 ->
                                    Renderer.menuMessage = 39;
                            // The exit question is shown only if platformRequest reports that the
                            // application must close first; urlRequested lets the answer handler
                            // know.
                            case 27 -> {
                                try {
                                    if (AppState.midlet.platformRequest(Renderer.moreGamesUrl)) {
                                        Renderer.menuMessage = 39;
                                        Renderer.urlRequested = true;
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                            // Resume lets the caller close the pause menu; phase 0 clears the
                            // pause phase on the floor.
                            case 33 -> {
                                Renderer.resumeRequested = true;
                                phase = 0;
                            }
                            // Leaving a game screen: transition 0 makes a later exchange open as
                            // if from the floor, and loading mode 2 reloads the save and returns
                            // to the floor.
                            case 34 -> {
                                transition = 0;
                                state = 10;
                                saveGame();
                                pauseMenuOpen = 0;
                                beginLoading(2);
                                result = 1;
                            }
                            case 35 ->
                                    Renderer.menuMessage = 38;
                            // The item id is kept so that backing out of the help text reselects
                            // it, while the row index picks the text.
                            case 40, 41, 42, 43 -> {
                                Renderer.helpTopic = Renderer.menuItems[Renderer.menuSelection];
                                openMenu(3, Renderer.menuSelection);
                            }
                            case 44 ->
                                    openMenu(12, -1);
                            case 45, 46, 47, 48, 49, 50 -> {
                                Renderer.helpTopic = Renderer.menuItems[Renderer.menuSelection];
                                openMenu(13, Renderer.menuSelection);
                            }
                            default -> {
                            }
                        }
                    }
                    // Back returns each submenu to its parent with the entry that opened it
                    // preselected; on the main menu it does nothing.
                    case 11 -> { // Назад
                        switch (Renderer.menuId) {
                            case 2 ->
                                    openMenu((pauseMenuOpen == 0) ? 1 : 8, 24);
                            case 3 ->
                                    openMenu(2, Renderer.helpTopic);
                            case 5 -> {
                                // Settings are saved only when leaving the settings menu, not on
                                // each change.
                                openMenu((pauseMenuOpen == 0) ? 1 : 8, 23);
                                saveGame();
                            }
                            case 6 ->
                                    openMenu(1, 25);
                            case 8 -> {
                                Renderer.resumeRequested = true;
                                phase = 0;
                            }
                            case 12 ->
                                    openMenu(2, 44);
                            case 13 ->
                                    openMenu(12, Renderer.helpTopic);
                            default -> {
                            }
                        }
                    }
                    default -> {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Draws the story page screen used for the intro and the final result: a title sprite at the
     * top, eight vertical stripes over it that narrow as wipeTimer grows, and the wrapped page
     * text below.
     */
    private void drawWipe() {
        Renderer.clearScreen(0x000000);

        Renderer.drawSpriteAt(storyImage, Renderer.halfWidth, 0, 17); // Рисуем заголовок

        int imgHeight = ImageCache.getHeight(storyImage);

        Graphics target = Renderer.gfx;
        // Текущий шаг анимации шторки
        int progress = 16 - ++wipeTimer;
        // The +1 makes eight stripes cover the whole width even when clipWidth is not a multiple
        // of 8.
        int stripeWidth = Renderer.clipWidth / 8 + 1;
        for (int col = 0; col < 8; col++) {
            int step = progress - col;
            if (step < 0) {
                step = 0;
            }
            int width;
            if (step >= 9) {
                width = stripeWidth;
            } else {
                width = stripeWidth * step / 9;
            }
            int x = col * stripeWidth;
            // Прозрачность полосы растёт вместе с её шириной
            target.setColor(width * 255 / stripeWidth << 24);
            target.fillRect(x + 0, 0, width, imgHeight);
        }

        Renderer.resetClip();
        Renderer.drawPagedList(7, imgHeight + 5, Renderer.clipWidth - 14, Renderer.clipHeight - imgHeight - 14 - 10, 10);
        Renderer.pendingLeft = 0;
        // Only the intro (state 8) gets a right soft key; the result screen (state 56) leaves it
        // as it was.
        if (state == 8) {
            Renderer.pendingRight = 2;
        }
    }

    /**
     * The game is won when the debt is fully paid and more than 2500000 shares are held, unless
     * the win was already recorded. Callers stop what they were doing when this returns true
     * because showResult has switched to state 56.
     */
    private static boolean checkWin() {
        if (debt <= 0 && shares[1] > 2500000 && storyStage != 100) {
            showResult(0);
            return true;
        }
        return false;
    }

    /**
     * Prepares the floor whenever the player arrives: stops the music, draws the floor background
     * into the back buffer, restores the last spot and clears the floor counters. It then checks
     * for a win, for bankruptcy, or for the loan dialogue, sets today's share price, saves, and
     * enters state 20. The win and lose exits return early, leaving state 56 instead of 20.
     */
    private void resetBoard() {
        pendingSong = -2;
        changingFloor = 0;
        Renderer.mainGraphics.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
        // Background sprites follow the floor number, so floor 0 and floor 1 use consecutive
        // sprites.
        Renderer.drawSpriteOn(Renderer.mainGraphics, 67 + floor, 0, 0, 20);
        modeTicks = 0;
        loadingMode = 0;
        PokerTable.inputNumber = 0L;
        selection[1] = 1;
        selection[1] = selection[6];
        flags[3] = 0;
        flags[2] = 0;
        flags[1] = 0;
        flags[0] = 0;
        // Day and hour are read only here, so the share price changes only when the floor is
        // re-entered.
        calendar.setTime(new Date());
        date[0] = calendar.get(Calendar.DAY_OF_MONTH);
        date[1] = calendar.get(Calendar.HOUR_OF_DAY);
        // The tutorial phase runs only on a fresh story, before the first story dialogue and while
        // storyStage is 0.
        if (storyFlags[0] < 1) {
            if (storyStage == 0) {
                phase = 5;
            } else {
                phase = 0;
            }
        } else {
            phase = 0;
        }
        if (checkWin()) {
            return;
        }
        // With money at or below 1000000, a player with fewer than 50 shares who has already had
        // two loans loses. Otherwise the loan dialogue starts: flags[1] = 10 means shares are
        // held, which shows a single hint and grants no money.
        if (money[0] <= 1000000L) {
            if (shares[1] < 50 && loansTaken > 1) {
                showResult(1);
                return;
            }
            if (shares[1] >= 50) {
                flags[1] = 10;
            } else {
                flags[1] = 0;
                debtPaid = 0;
            }
            phase = 2;
        }
        // Example: day 14, hour 20 reads priceTable[2][20] = 55, so shares[0] becomes 55000.
        shares[0] = 1000 * priceTable[(int) date[0] % 4][(int) date[1]];
        saveGame();
        state = 20;
    }

    /**
     * Wraps to 100 pixels because the phase-6 message is drawn 100 pixels wide.
     */
    private static void prepareMessage(int textId) {
        Renderer.lineCount = Renderer.wrapText(Strings.text(textId), Renderer.fontMain, 100, Renderer.lines);
        Renderer.pageIndex = 0;
    }

    /**
     * Draws a centred box holding the message wrapped at 110 pixels and returns its top edge. The
     * height is lines × 17 + 17. A non-negative style picks a framed box, a negative one picks
     * drawPanel palette −style, so −2 uses palette 2.
     */
    static int drawDialog(String message, int width, int padding, int style) {
        int height;
        if ((height = (Renderer.lineCount = Renderer.wrapText(message, Renderer.fontShadow, 110, Renderer.lines)) * 17 + 17) < 10) {
            height = 10;
        }
        int top = (Renderer.clipHeight - height - 14) / 2;
        if (style >= 0) {
            PokerTable.drawFramedBox(Renderer.halfWidth - 60, top, 120, height, style);
        } else {
            drawPanel(Renderer.halfWidth - 60, top, 120, height, -style);
        }
        // Centres the text block: two lines give height 51, so the first line is drawn at top + 17
        // and the second at top + 34.
        int y = top + (height - (Renderer.lineCount - 1) * 17) / 2;
        for (int line = 0; line < Renderer.lineCount; line++) {
            Renderer.fontShadow.drawString(Renderer.lines[line], Renderer.halfWidth, y, 3);
            y += 17;
        }
        return (Renderer.clipHeight - height - 14) / 2;
    }

    // Перебирает реплики от first до last; возвращает true, когда диалог закончен
    private static boolean stepDialog(int first, int last) {
        if (flags[3] == 0) {
            flags[3] = first;
        } else {
            flags[3]++;
            if (flags[3] > last) {
                flags[3] = 0;
            }
        }
        if (flags[3] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Each ring is inset one more pixel on every side, and the last colour fills what remains as
     * the centre.
     */
    static void drawPanel(int x, int y, int width, int height, int paletteIndex) {
        for (int ring = 0; ring < panelPalettes[paletteIndex].length; ring++) {
            Renderer.fillRectColor(x + ring, y + ring, width - (ring << 1), height - (ring << 1), panelPalettes[paletteIndex][ring]);
        }
    }

    /**
     * The three overlapping fills leave a one-pixel lighter edge on the top and left, a darker
     * edge on the bottom and right, and a face colour inside.
     */
    private static void drawBevel(int x, int y, int width, int height, int unused) {
        Renderer.gfx.setColor(bevelPalettes[0][1]);
        Renderer.gfx.fillRect(x, y, width, height);
        Renderer.gfx.setColor(bevelPalettes[0][0]);
        Renderer.gfx.fillRect(x, y, width - 1, height - 1);
        Renderer.gfx.setColor(bevelPalettes[0][2]);
        Renderer.gfx.fillRect(x + 1, y + 1, width - 2, height - 2);
    }

    /**
     * Draws a 24 × 25 icon box with a 22 × 23 clip of the icon sprite, and next to it an 85 × 30
     * box holding two label lines.
     */
    static void drawItemPanel(int x, int y, int width, int textId, int count, int icon) {
        drawBevel(x, y, 24, 25, 0);
        Renderer.drawSpriteClipped(x + 1, y + 1, icon, 0, 0, 22, 23);
        drawBevel(x + 23 + 1 + 3, y, 85, 30, 0);
        int lineHeight = Renderer.fontShadow.getHeight();
        // The two lines split the 30-pixel box into three equal gaps: with a line height of 10,
        // the gap is (30 − 20) / 3 = 3, so the lines start at y + 3 and y + 16. The shift binds
        // looser than the minus, so the second gap is doubled as intended.
        int firstY = y + (30 - lineHeight * 2) / 3;
        Renderer.fontShadow.drawString(new StringBuffer().append(Strings.text(219)).append(" ").append(Strings.text(textId)).toString(), x + 23 + 3 + 3, firstY, 20);
        int secondY = y + lineHeight + (30 - lineHeight * 2 << 1) / 3;
        Renderer.fontShadow.drawString(new StringBuffer().append(Strings.text(220)).append(" ").append(count).toString(), x + 23 + 3 + 3, secondY, 20);
    }

    /**
     * The label sits at the left edge and the value is drawn ending two pixels inside the
     * 112-pixel bevel.
     */
    static void drawLabeledValue(int x, int y, int width, int textId, String value) {
        drawBevel(x, y, 112, 13, 0);
        Renderer.drawStringId(textId, x, y, 36);
        Renderer.fontShadow.drawString(value, x + 112 - 2, y + 6, 10);
    }

    /**
     * Opens the exchange on its summary screen in buy mode; any stale confirm stage is cleared
     * with flags[4] and flags[2].
     */
    public static void openExchange() {
        flags[6] = 0;
        flags[4] = 0;
        flags[2] = 0;
        state = 22;
    }

    /**
     * Draws the exchange sub-screen chosen by flags[2]: 0 summary, 1 chart with a buy/sell choice,
     * 3 amount entry, 2 debt payment entry, 4 and 5 buy or sell confirmation, and 6 to 8 notices.
     * All money figures are divided by 10 for display. Case 2 is also reached from the floor in
     * phase 10, where key 17 sets flags[2] to 2.
     */
    private void drawExchange() {
        Renderer.gfx.drawImage(backBuffer, 0, 0, 20);
        int top = (Renderer.clipHeight - 14 - 135) / 2;
        int left = Renderer.halfWidth - 64 + 5 + 3;
        switch (flags[2]) {
            case 0:
                drawPanel(left - 5 - 3, top, 128, 135, 2);
                drawItemPanel(left, top + 7, 112, 217, 27, 56);
                // Money is shown as 0 when the exchange was opened from transition 4.
                drawLabeledValue(left, top + 54, 112, 221,
                        new StringBuffer().append(Renderer.formatSigned((transition == 4 ? 0L : money[0]) / 10L)).append(" $").toString());
                drawLabeledValue(left, top + 84, 112, 240, new StringBuffer().append(Renderer.formatDecimal(shares[1])).append(Strings.text(241)).toString());
                drawLabeledValue(left, top + 114, 112, 242, new StringBuffer().append(Renderer.formatSigned(debt / 10L)).append(" $").toString());
                // The left soft key that moves on to trading appears only when the exchange was
                // opened from the floor, matching the key-10 check in onKeyPressed.
                if (transition == 0) {
                    Renderer.pendingLeft = 18;
                }
                Renderer.pendingRight = -2;
                return;
            case 1:
            case 3: {
                int y;
                if (flags[2] == 1) {
                    y = (Renderer.clipHeight - 14 - 60 - 75) / 2;
                    drawPanel(left - 5 - 3, y, 128, 60, 0);
                    int axisWidth;
                    // Centres the 96-pixel chart plus the "($)" axis label in the clip width;
                    // chartY is the chart's baseline, 30 pixels below its top.
                    int chartX = (axisWidth = Renderer.fontShadow.getStringWidth("($)") + 2) + (Renderer.clipWidth - 96 - axisWidth) / 2;
                    int chartY = y + 5 + 3 + 30;
                    // Сетка графика курса
                    for (int gx = 0; gx < 96; gx += 6) {
                        if (gx == 0) {
                            Renderer.fillRectColor(chartX - 1, chartY - 30 - 1, 2, 34, 5935307);
                        } else {
                            Renderer.fillRectColor(chartX + gx, chartY - 30, 1, 30, 8698615);
                        }
                    }
                    for (int gy = 0; gy < 30; gy += 3) {
                        if (gy == 0) {
                            Renderer.fillRectColor(chartX - 2, chartY - gy, 99, 2, 5935307);
                        } else {
                            Renderer.fillRectColor(chartX + 1, chartY - gy, 95, 1, 8698615);
                        }
                    }
                    Renderer.drawOutlinedString("($)", chartX - 2, chartY - 30, 24);
                    Renderer.drawOutlinedString("(H)", chartX + 96, chartY + 3, 24);
                    // One 6-pixel segment per hour, so 16 segments fill the 96 pixels. After hour
                    // 16 the line starts at hour 8: at hour 23 that gives hours 8 to 23, which is
                    // 16 segments.
                    int hour = date[1] > 16L ? 8 : 1;
                    Renderer.setColorRgb(255, 0, 0);
                    chartX++;
                    for (; hour < date[1] + 1L; hour++) {
                        // Table values are scaled by 30/100, so 100 would reach the top of the
                        // 30-pixel chart; 55 maps 16 pixels above the baseline.
                        int from = priceTable[(int) date[0] % 4][hour - 1] * 30 / 100;
                        int to = priceTable[(int) date[0] % 4][hour] * 30 / 100;
                        Renderer.gfx.drawLine(chartX, chartY - from, chartX + 6, chartY - to);
                        chartX += 6;
                    }
                    y += 60;
                    Renderer.pendingRight = -2;
                } else {
                    y = (Renderer.clipHeight - 14 - 60 - 75) / 2;
                    drawPanel(left - 5 - 3, y, 128, 60, 0);
                    String entered;
                    // An empty entry shows a blinking underscore, and the confirm soft key appears
                    // only once a number has been typed.
                    if (PokerTable.inputNumber == 0L) {
                        entered = new StringBuffer().append((Renderer.animTick & 2) == 0 ? "_" : "").append(Strings.text(241)).toString();
                        Renderer.pendingRight = -2;
                    } else {
                        entered = new StringBuffer().append(Renderer.formatFixed(PokerTable.inputNumber)).append(Strings.text(241)).toString();
                        Renderer.pendingRight = 7;
                    }
                    if (flags[6] == 0) {
                        drawLabeledValue(left, y + 17, 112, 243, entered);
                    } else {
                        drawLabeledValue(left, y + 17, 112, 244, entered);
                    }
                    drawLabeledValue(left, y + 43, 112, 221, new StringBuffer().append(Renderer.formatSigned(money[0] / 10L)).append(" $").toString());
                    y += 60;
                }
                drawPanel(left - 5 - 3, y, 128, 75, 1);
                drawLabeledValue(left, y + 18, 112, 247, new StringBuffer().append(Renderer.formatSigned(shares[0] / 10)).append(" $").toString());
                drawLabeledValue(left, y + 45, 112, 240, new StringBuffer().append(Renderer.formatFixed(shares[1])).append(Strings.text(241)).toString());
                y += 59;
                String action;
                Renderer.drawOutlinedString(action = Strings.text(flags[6] == 0 ? 245 : 246), Renderer.halfWidth, y, 17);
                if (flags[2] == 1) {
                    // The arrows around the buy/sell label sit outside the text and move by one
                    // pixel per frame through a three-step cycle.
                    int arrowOffset = Renderer.animTick % 3 + (4 + Renderer.fontShadow.getStringWidth(action)) / 2;
                    Renderer.drawOutlinedString("<", Renderer.halfWidth - arrowOffset, y, 24);
                    Renderer.drawOutlinedString(">", Renderer.halfWidth + arrowOffset, y, 20);
                }
                Renderer.pendingLeft = 0;
                return;
            }
            case 2: {
                int y = (Renderer.clipHeight - 14 - 75 - 60) / 2;
                drawPanel(left - 5 - 3, y, 128, 75, 2);
                drawItemPanel(left, y + 7, 112, 218, 22, 54);
                drawLabeledValue(left, y + 54, 112, 253, new StringBuffer().append(Renderer.formatSigned(debt / 10L)).append(" $").toString());
                y += 75;
                drawPanel(left - 5 - 3, y, 128, 60, 2);
                String entered;
                if (PokerTable.inputNumber == 0L) {
                    entered = new StringBuffer().append((Renderer.animTick & 2) == 0 ? "_" : "").append(" $").toString();
                    Renderer.pendingRight = -2;
                } else {
                    // Typed debt amounts are in thousands on screen: handleNumberInput charges
                    // input × 10000 internally, which is shown as input × 1000.
                    entered = new StringBuffer().append(Renderer.formatSigned(PokerTable.inputNumber * 1000L)).append(" $").toString();
                    Renderer.pendingLeft = 0;
                    Renderer.pendingRight = 7;
                }
                drawLabeledValue(left, y + 17, 112, 254, entered);
                drawLabeledValue(left, y + 43, 112, 221, new StringBuffer().append(Renderer.formatSigned(money[0] / 10L)).append(" $").toString());
                return;
            }
            case 4:
            case 5:
                // Stage 0 asks for confirmation and shows the price, the amount and pendingCost;
                // stage 1 shows the result with the shares still offered and now held.
                if (flags[3] == 0) {
                    int y = (Renderer.clipHeight - 14 - 135) / 2;
                    drawPanel(left - 5 - 3, y, 128, 135, 2);
                    int halfTitle = 4 + Renderer.fontShadow.getStringWidth(Strings.text(flags[2] == 4 ? 243 : 244)) / 2;
                    drawBevel(Renderer.halfWidth - halfTitle, y + 7, halfTitle << 1, 20, 0);
                    Renderer.drawStringId(flags[2] == 4 ? 243 : 244, Renderer.halfWidth, y + 7 + 10, 3);
                    drawLabeledValue(left, y + 42, 112, 247, new StringBuffer().append(Renderer.formatSigned(shares[0] / 10)).append(" $").toString());
                    drawLabeledValue(left, y + 70, 112, flags[2] == 4 ? 243 : 244,
                            new StringBuffer().append(Renderer.formatFixed(PokerTable.inputNumber)).append(Strings.text(241)).toString());
                    drawLabeledValue(left, y + 98, 112, 248, new StringBuffer().append(Renderer.formatSigned(pendingCost / 10L)).append(" $").toString());
                    Renderer.drawScrollingText(Renderer.fontShadow, left, y + 114, 112, flags[2] == 4 ? 238 : 239, null, 0, 5);
                    Renderer.pendingLeft = 5;
                    Renderer.pendingRight = 6;
                    return;
                }
                if (flags[3] == 1) {
                    int y = (Renderer.clipHeight - 14 - 90) / 2;
                    drawPanel(left - 5 - 3, y, 128, 90, 2);
                    Renderer.drawStringId(flags[2] == 4 ? 249 : 250, Renderer.halfWidth, y + 8, 17);
                    drawLabeledValue(left, y + 39, 112, 251, new StringBuffer().append(Renderer.formatFixed(sharesOnOffer)).append(Strings.text(241)).toString());
                    drawLabeledValue(left, y + 66, 112, 252, new StringBuffer().append(Renderer.formatFixed(shares[1])).append(Strings.text(241)).toString());
                    Renderer.pendingLeft = 0;
                    return;
                }
                break;
            // Notices 6 to 8 use panel palette 2 and wait for a key that returns to the buy/sell
            // choice.
            case 6:
                drawDialog(Strings.text(255), 120, 10, -2);
                Renderer.pendingLeft = 0;
                return;
            case 7:
                drawDialog(Strings.text(256), 120, 10, -2);
                Renderer.pendingLeft = 0;
                return;
            case 8:
                drawDialog(Strings.text(257), 120, 10, -2);
                Renderer.pendingLeft = 0;
                break;
            default:
                break;
        }
    }

    /**
     * Edits or confirms the number in PokerTable.inputNumber for both share deals (state 22) and
     * debt payment. Codes 0 to 9 are digits except on confirm screens 4 and 5, where code 5
     * reaches the confirm branch instead. 11 deletes a digit or steps back, and 5, 10 and 12
     * confirm.
     */
    private void handleNumberInput(int keyCode) {
        if (keyCode >= 0 && keyCode <= 9 && flags[2] != 4 && flags[2] != 5) {
            // Allows at most six digits: after 12345, a 6 gives 123456, but a further 7 restarts
            // the entry as 7.
            if (PokerTable.inputNumber < 100000L) {
                PokerTable.inputNumber = PokerTable.inputNumber * 10L + keyCode;
            } else {
                PokerTable.inputNumber = keyCode;
            }
            // A buy amount is capped to the shares still offered.
            if (state == 22 && flags[6] == 0 && sharesOnOffer < PokerTable.inputNumber) {
                PokerTable.inputNumber = sharesOnOffer;
                return;
            }
        } else if (keyCode == 11) {
            // Back removes the last digit; once the entry is empty, back leaves the debt screen or
            // returns from entry to the buy/sell choice.
            if (PokerTable.inputNumber != 0L) {
                PokerTable.inputNumber /= 10L;
                return;
            }
            PokerTable.inputNumber = 0L;
            if (phase == 10) {
                phase = 0;
                return;
            }
            if (flags[2] == 3) {
                flags[2] = 1;
                return;
            }
        } else if (keyCode == 12 || keyCode == 10 || keyCode == 5) {
            if (state == 22) {
                // Сделка с акциями
                if (PokerTable.inputNumber == 0L) {
                    return;
                }
                // Buying adds a 5% fee and selling takes 10% off. At a price of 55000, buying 100
                // costs (55000 + 2750) × 100 = 5775000, and selling 100 returns (55000 − 5500) ×
                // 100 = 4950000.
                int fee = shares[0] / (flags[6] == 0 ? 20 : -10);
                pendingCost = (shares[0] + fee) * PokerTable.inputNumber;
                long amount = flags[6] == 0 ? PokerTable.inputNumber : -PokerTable.inputNumber;
                // A purchase must leave at least 10000000, otherwise notice 6 is shown.
                if (flags[6] == 0 && money[0] - pendingCost < 10000000L) {
                    flags[2] = 6;
                    PokerTable.inputNumber = 0L;
                } else {
                    // A sale larger than the holding falls through to notice 7.
                    if (flags[6] != 1 || shares[1] >= -amount) {
                        // flags[3] > 0 means the confirm screen has already been accepted, so the
                        // deal is applied now; otherwise the first confirm only switches to screen
                        // 4 or 5.
                        if (flags[3] > 0) {
                            shares[1] = (int) (shares[1] + amount);
                            sharesOnOffer = (int) (sharesOnOffer - amount);
                            // Buying subtracts pendingCost and selling adds it back, because the
                            // sign flips with flags[6].
                            money[0] = money[0] - pendingCost * (flags[6] == 0 ? 1 : -1);
                            saveGame();
                            if (checkWin()) {
                                return;
                            }
                        } else if (flags[6] == 0 || flags[6] == 1) {
                            flags[3] = 0;
                            flags[2] = flags[6] == 0 ? 4 : 5;
                        }
                        return;
                    }
                    flags[2] = 7;
                    PokerTable.inputNumber = 0L;
                }
            } else {
                // Выплата долга
                pendingCost = PokerTable.inputNumber * 10000L;
                if (money[0] - pendingCost < 10000000L) {
                    flags[5] = 1;
                    shares[0] = 1000 * priceTable[(int) date[0] % 4][(int) date[1]];
                    PokerTable.inputNumber = 0L;
                    pendingCost = 0L;
                    return;
                }
                if (pendingCost == 0L) {
                    PokerTable.inputNumber = 0L;
                    return;
                }
                // Outcome 2 shows the "nothing owed" notice, which closes by itself after ten
                // frames.
                if (debt == 0L) {
                    flags[5] = 2;
                    PokerTable.inputNumber = 0L;
                    pendingCost = 0L;
                    return;
                }
                debt -= pendingCost;
                money[0] = money[0] - pendingCost;
                if (debt > 0L) {
                    // Below 1000000 one of the small-payment replies (260 or 262) is chosen,
                    // otherwise one of the large ones (264 or 266), by the parity of animTick.
                    // Outcome 4 shows that id and the one after it.
                    if (pendingCost < 1000000L) {
                        replyTextId = 260 + 2 * (Renderer.animTick & 1);
                    } else {
                        replyTextId = 264 + 2 * (Renderer.animTick & 1);
                    }
                    PokerTable.inputNumber = 0L;
                    pendingCost = 0L;
                    saveGame();
                    flags[3] = 0;
                    flags[5] = 4;
                    return;
                }
                // An overpayment leaves debt negative, and subtracting it returns the difference:
                // owing 500000 and paying 1000000 leaves money 500000 lower, not 1000000.
                if (debt <= 0L) {
                    // Переплата возвращается игроку
                    money[0] = money[0] - debt;
                    debt = 0L;
                    PokerTable.inputNumber = 0L;
                    pendingCost = 0L;
                    debtPaid = 1;
                    saveGame();
                    flags[3] = 0;
                    flags[5] = 3;
                }
            }
        }
    }

    /**
     * Routes one key to the current state: splash skip, game screen, intro pages, menu, floor,
     * exchange or result page. On the floor, phase 11 sends keys to the pause menu, and digit
     * entry for trades or debt payment is handed on to handleNumberInput after the main switch.
     */
    public final void onKeyPressed(int keyCode) {
        switch (state) {
            case 1:
                splashTimer = 10;
                return;
            case 2:
                currentScreen.handleKey(keyCode);
                return;
            case 8: {
                switch (keyCode) {
                    case 4:
                    case 15:
                        Renderer.pageIndex--;
                        break;
                    case 5:
                    case 10:
                    case 12:
                        // Three pages, with text 72 + storyPage and a new title image each time;
                        // confirming on the last page, or pressing 11 at any time, goes to the
                        // floor.
                        if (storyPage == 2) {
                            phase = 0;
                            storyPage = 0;
                            resetBoard();
                            break;
                        }
                        if (++storyPage == 1) {
                            storyImage = 100;
                        } else if (storyPage == 2) {
                            storyImage = 101;
                        }
                        Renderer.lineCount = Renderer.wrapText(Strings.text(72 + storyPage), Renderer.fontShadow, Renderer.clipWidth - 14, Renderer.lines);
                        Renderer.pageIndex = 0;
                        wipeTimer = 0;
                        flags[0] = 0;
                        scheduleSong(126, false);
                        break;
                    case 6:
                    case 16:
                        Renderer.pageIndex++;
                        break;
                    case 11:
                        phase = 0;
                        resetBoard();
                        break;
                    default:
                        break;
                }
                return;
            }
            case 9: {
                menuKeyPressed(keyCode);
                return;
            }
            case 20: {
                // Keys on the floor are ignored while the floor scroll runs, but the entry routing
                // after this block still runs.
                if (phase != 11) {
                    if (changingFloor != 1) {
                        switch (keyCode) {
                            case 2:
                                // Key 2 returns to a tutorial that was interrupted, with the
                                // slide-in already finished (step 6).
                                if (savedPhase == 5) {
                                    flags[2] = 6;
                                    phase = savedPhase;
                                }
                                break;
                            case 4:
                            case 15:
                                // Moving is blocked mid-dialogue and during the loan dialogue; in
                                // phase 0 it also restarts the spot's blink and slide-in counters
                                // and wraps the spot within 0 to 5.
                                if (flags[3] <= 0 && phase != 2) {
                                    if (phase != 5) {
                                        scheduleSong(116, false);
                                    }
                                    if (phase == 0) {
                                        flags[3] = 0;
                                        flags[2] = 0;
                                        flags[1] = 0;
                                        flags[0] = 0;
                                        if (--selection[1] < 0) {
                                            selection[1] = 5;
                                        }
                                        hintSide = 0;
                                    }
                                }
                                break;
                            case 5:
                            case 10:
                            case 12:
                                // flags[1] reaches 2 only after two frames of phase 0 at the same
                                // spot, so a select pressed in the same frame as a move is
                                // ignored.
                                if (phase == 0 && flags[1] == 2) {
                                    if (flags[3] == 0) {
                                        scheduleSong(117, false);
                                    }
                                    // Slots 0 to 4 belong to floor 0 and 5 to 9 to floor 1.
                                    int slot = selection[1] + (floor == 0 ? 0 : 5);
                                    switch (selection[1]) {
                                        case 0:
                                            // Each game spot follows the same pattern: re-check
                                            // the threshold, then either play the one-time welcome
                                            // dialogue and enter, or enter at once. If money is
                                            // short, the refusal dialogue plays and counts an
                                            // attempt. Each key press advances the dialogue by one
                                            // line through stepDialog.
                                            if (money[0] > thresholds[slot]) {
                                                affordable[slot] = 1;
                                            } else {
                                                affordable[slot] = 0;
                                                welcomed[slot] = 0;
                                            }
                                            if (affordable[slot] == 1) {
                                                if (welcomed[slot] == 0) {
                                                    if (floor == 0 ? stepDialog(119, 120) : stepDialog(123, 124)) {
                                                        welcomed[slot] = 1;
                                                        selection[6] = selection[1];
                                                        setTransition(5);
                                                    }
                                                    break;
                                                }
                                                selection[6] = selection[1];
                                                setTransition(5);
                                                break;
                                            }
                                            if (floor == 0 ? stepDialog(121, 122) : stepDialog(125, 126)) {
                                                attempts[slot]++;
                                                flags[4] = 0;
                                                flags[3] = 0;
                                                flags[2] = 0;
                                            }
                                            break;
                                        case 1:
                                            // The first visit to spot 1 on floor 0 plays the story
                                            // dialogue, marks both story flags and enters the game
                                            // even without the money check.
                                            if (storyFlags[0] == 0 && floor == 0) {
                                                if (stepDialog(107, 110)) {
                                                    selection[6] = selection[1];
                                                    storyFlags[1] = 1;
                                                    storyFlags[0] = 1;
                                                    // The spot is saved in selection[6] before
                                                    // selection[1] is changed here for the game screen
                                                    // that follows.
                                                    selection[1] = floor == 0 ? 0 : 1;
                                                    saveGame();
                                                    setTransition(1);
                                                }
                                                break;
                                            }
                                            if (money[0] > thresholds[slot]) {
                                                affordable[slot] = 1;
                                            } else {
                                                affordable[slot] = 0;
                                                welcomed[slot] = 0;
                                            }
                                            if (affordable[slot] == 1) {
                                                // After a win (storyStage 100) the welcome dialogue
                                                // for spot 1 is skipped.
                                                if (welcomed[slot] == 0 && storyStage != 100) {
                                                    if (floor == 0 ? stepDialog(111, 112) : stepDialog(115, 116)) {
                                                        welcomed[slot] = 1;
                                                        selection[6] = selection[1];
                                                        selection[1] = floor == 0 ? 0 : 1;
                                                        saveGame();
                                                        setTransition(1);
                                                    }
                                                    break;
                                                }
                                                selection[6] = selection[1];
                                                selection[1] = floor == 0 ? 0 : 1;
                                                saveGame();
                                                setTransition(1);
                                                break;
                                            }
                                            if (floor == 0 ? stepDialog(113, 114) : stepDialog(117, 118)) {
                                                attempts[slot]++;
                                                flags[4] = 0;
                                                flags[3] = 0;
                                                flags[2] = 0;
                                            }
                                            break;
                                        case 2:
                                            // On floor 0, spot 2 first plays one of two story
                                            // dialogues, depending on whether the spot-1 story has
                                            // happened; only after storyFlags[1] reaches 2 is the
                                            // money check used.
                                            if (floor == 0 && storyFlags[1] < 2) {
                                                if (floor == 0 && storyFlags[0] == 0) {
                                                    if (stepDialog(82, 85)) {
                                                        selection[6] = selection[1];
                                                        storyFlags[1] = 2;
                                                        setTransition(2);
                                                    }
                                                    break;
                                                }
                                                if (floor == 0 && storyFlags[0] == 1 && stepDialog(86, 90)) {
                                                    selection[6] = selection[1];
                                                    storyFlags[1] = 2;
                                                    saveGame();
                                                    setTransition(2);
                                                }
                                                break;
                                            }
                                            if (floor == 0 && storyFlags[1] == 2 || floor == 1) {
                                                if (money[0] > thresholds[slot]) {
                                                    affordable[slot] = 1;
                                                } else {
                                                    affordable[slot] = 0;
                                                    welcomed[slot] = 0;
                                                }
                                                if (affordable[slot] == 1) {
                                                    if (welcomed[slot] == 0) {
                                                        if (floor == 0 ? stepDialog(91, 92) : stepDialog(95, 96)) {
                                                            welcomed[slot] = 1;
                                                            selection[6] = selection[1];
                                                            saveGame();
                                                            setTransition(2);
                                                        }
                                                    } else {
                                                        selection[6] = selection[1];
                                                        saveGame();
                                                        setTransition(2);
                                                    }
                                                } else if (floor == 0 ? stepDialog(93, 94) : stepDialog(97, 98)) {
                                                    attempts[slot]++;
                                                    flags[4] = 0;
                                                    flags[3] = 0;
                                                    flags[2] = 0;
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (money[0] > thresholds[slot]) {
                                                affordable[slot] = 1;
                                            } else {
                                                affordable[slot] = 0;
                                                welcomed[slot] = 0;
                                            }
                                            if (affordable[slot] == 1) {
                                                if (welcomed[slot] == 0) {
                                                    if (floor == 0 ? stepDialog(99, 100) : stepDialog(103, 104)) {
                                                        welcomed[slot] = 1;
                                                        selection[6] = selection[1];
                                                        setTransition(3);
                                                    }
                                                    break;
                                                }
                                                selection[6] = selection[1];
                                                setTransition(3);
                                                break;
                                            }
                                            if (floor == 0 ? stepDialog(101, 102) : stepDialog(105, 106)) {
                                                attempts[slot]++;
                                                flags[4] = 0;
                                                flags[3] = 0;
                                                flags[2] = 0;
                                            }
                                            break;
                                        case 4:
                                            if (money[0] > thresholds[slot]) {
                                                affordable[slot] = 1;
                                            } else {
                                                affordable[slot] = 0;
                                            }
                                            if (affordable[slot] == 1) {
                                                // The scratch spot does not enter directly: after
                                                // its intro, phase 6 shows a message, and the next
                                                // confirm starts the game.
                                                if (scratchIntros[floor == 0 ? 0 : 1] < 1) {
                                                    if (floor == 0 ? stepDialog(127, 129) : stepDialog(134, 136)) {
                                                        scratchIntros[floor == 0 ? 0 : 1]++;
                                                        flags[3] = 0;
                                                        flags[2] = 0;
                                                        phase = 6;
                                                        prepareMessage(floor == 0 ? 141 : 142);
                                                    }
                                                    break;
                                                }
                                                if (floor == 0 ? stepDialog(130, 131) : stepDialog(137, 138)) {
                                                    flags[3] = 0;
                                                    flags[2] = 0;
                                                    phase = 6;
                                                    prepareMessage(floor == 0 ? 141 : 142);
                                                }
                                                break;
                                            }
                                            if (floor == 0 ? stepDialog(132, 133) : stepDialog(139, 140)) {
                                                attempts[slot]++;
                                                flags[4] = 0;
                                                flags[3] = 0;
                                                flags[2] = 0;
                                            }
                                            break;
                                        case 5:
                                            // Переход на другой этаж
                                            if (floor == 0) {
                                                selection[1] = 6;
                                                floor = 1;
                                                changingFloor = 1;
                                                break;
                                            }
                                            selection[1] = 6;
                                            floor = 0;
                                            changingFloor = 1;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                }
                                // Loan dialogue: the first press adds the loan to both money and
                                // debt, 100000000 the first time and 200000000 the second. When
                                // flags[1] starts at 10 because shares are held, one press takes
                                // it past 3 and ends the dialogue with no loan.
                                if (phase == 2) {
                                    if (++flags[1] > 3) {
                                        if (shares[1] < 50) {
                                            loansTaken++;
                                        }
                                        phase = 0;
                                        break;
                                    }
                                    if (flags[1] == 1) {
                                        if (shares[1] < 50) {
                                            if (loansTaken == 0) {
                                                debt += 100000000L;
                                                money[0] += 100000000L;
                                            } else if (loansTaken == 1) {
                                                debt += 200000000L;
                                                money[0] += 200000000L;
                                            }
                                        }
                                        saveGame();
                                    }
                                    break;
                                }
                                // The long tutorial runs through steps 0 to 2 while storyStage is
                                // 0, then switches storyStage to 1 and continues with steps 0 to 5
                                // before returning to phase 0 and saving.
                                if (phase == 5) {
                                    flags[2] = 0;
                                    if (storyStage == 0) {
                                        if (++flags[3] > 2) {
                                            storyStage = 1;
                                            flags[3] = 0;
                                        }
                                        break;
                                    }
                                    if (++flags[3] > 5) {
                                        phase = 0;
                                        hintSide = 0;
                                        flags[3] = 0;
                                        saveGame();
                                    }
                                    break;
                                }
                                if (phase == 6) {
                                    selection[6] = selection[1];
                                    flags[4] = 0;
                                    flags[3] = 0;
                                    flags[2] = 0;
                                    setTransition(4);
                                    break;
                                }
                                // Any other phase except debt payment is closed by confirm.
                                if (phase != 10) {
                                    phase = 0;
                                }
                                break;
                            case 6:
                            case 16:
                                if (flags[3] <= 0 && phase != 2) {
                                    if (phase != 5) {
                                        scheduleSong(116, false);
                                    }
                                    if (phase == 0) {
                                        flags[3] = 0;
                                        flags[2] = 0;
                                        flags[1] = 0;
                                        flags[0] = 0;
                                        if (++selection[1] > 5) {
                                            selection[1] = 0;
                                        }
                                        hintSide = 0;
                                    }
                                }
                                break;
                            case 11:
                                // Back skips the rest of the tutorial and records it as seen.
                                if (phase == 5) {
                                    storyStage = 1;
                                    flags[2] = 0;
                                    flags[3] = 0;
                                    phase = 0;
                                    hintSide = 0;
                                    saveGame();
                                    break;
                                }
                                // Back closes the scratch message, or, with no dialogue running,
                                // opens the pause menu and remembers the phase it interrupted.
                                if (flags[3] <= 0 && phase != 2 && (phase != 10 && phase != 5)) {
                                    if (phase == 6) {
                                        phase = 0;
                                    } else if (flags[3] == 0 && phase != 11) {
                                        savedPhase = phase;
                                        phase = 11;
                                        flags[2] = 0;
                                        flags[4] = 1;
                                        PokerTable.openPauseMenu();
                                    } else {
                                        phase = savedPhase;
                                        savedPhase = 0;
                                    }
                                    if (flags[3] > 0) {
                                        flags[4] = 0;
                                        flags[3] = 0;
                                        flags[2] = 0;
                                    }
                                }
                                break;
                            case 17:
                                // Key 17 opens debt payment only after the story has started and
                                // while debt is unpaid; it uses the exchange's debt sub-screen
                                // with no outcome yet.
                                if (flags[3] <= 0 && phase != 10 && storyFlags[0] != 0 && (phase != 5 && phase != 11)) {
                                    savedPhase = phase;
                                    if (debtPaid != 1) {
                                        phase = 10;
                                        flags[2] = 2;
                                        flags[5] = 0;
                                    }
                                }
                                break;
                            case 18:
                                // Key 18 opens the exchange over the floor; transition still says
                                // where the player came from.
                                if (flags[3] <= 0 && phase != 2 && (phase != 5 && phase != 11) && phase != 10) {
                                    openExchange();
                                    flags[2] = 0;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // Only amount entry on the exchange (flags[2] 3) and the debt entry screen
                    // reach the number handling below.
                    if (flags[2] != 3 && (phase != 10 || flags[2] != 2)) {
                        break;
                    }
                    // While a payment outcome is showing, confirm only advances its dialogue
                    // through flags[3], and other keys are ignored.
                    if (phase == 10 && (flags[5] == 3 || flags[5] == 4 || flags[5] == 1)) {
                        if (keyCode != 12 && keyCode != 5 && keyCode != 10) {
                            break;
                        }
                        flags[3]++;
                        return;
                    }
                    handleNumberInput(keyCode);
                    return;
                }
                menuKeyPressed(keyCode);
                return;
            }
            case 22: {
                // Debug mode lets keys change money on the summary screen: 1 and 3 by 10000000, 4
                // and 6 by 100000000; a decrease happens only when money is above the step.
                if (Renderer.debugMode && flags[2] == 0) {
                    int step = 10000000;
                    switch (keyCode) {
                        case 1:
                            if (money[0] > step) {
                                money[0] -= step;
                            }
                            break;
                        case 3:
                            money[0] += step;
                            break;
                        case 4:
                            if (money[0] > step * 10) {
                                money[0] -= step * 10;
                            }
                            break;
                        case 6:
                            money[0] += step * 10;
                            break;
                        default:
                            break;
                    }
                }
                // Breaking out of this block skips the reset below; a plain break reaches it,
                // clearing the entry and returning to the buy/sell choice.
                resetInput: {
                    switch (keyCode) {
                        case 4:
                        case 6:
                        case 15:
                        case 16:
                            if (flags[2] == 1) {
                                flags[6] ^= 1;
                            }
                            break resetInput;
                        // Key 10 moves on from the summary only when the exchange came from the
                        // floor; otherwise it falls through and acts as confirm.
                        case 10:
                            if (flags[2] == 0 && transition == 0) {
                                flags[2] = 1;
                                break resetInput;
                            }
                        case 5:
                        case 12:
                            // On amount entry, confirm leaves the block so handleNumberInput below
                            // checks the deal and opens the confirm screen.
                            if (flags[2] == 3) {
                                flags[4] = 1;
                                break resetInput;
                            }
                            if (flags[2] == 1) {
                                if (flags[6] == 0 && sharesOnOffer <= 0) {
                                    flags[2] = 8;
                                    PokerTable.inputNumber = 0L;
                                    break resetInput;
                                }
                                flags[2] = 3;
                                break resetInput;
                            }
                            // On screen 4 or 5 the first confirm sets stage 1, and
                            // handleNumberInput below applies the deal. A confirm at stage 1, or
                            // on a notice, falls to the reset and returns to the buy/sell choice.
                            if (flags[2] != 4 && flags[2] != 5) {
                                if (flags[2] != 6 && flags[2] != 7 && flags[2] != 8) {
                                    break resetInput;
                                }
                            } else if (flags[3] != 1) {
                                flags[3] = 1;
                                break resetInput;
                            }
                            break;
                        // Back steps out one level: from the choice to the summary, from the
                        // summary out of the exchange. On amount entry it does nothing here, since
                        // handleNumberInput deletes a digit or steps back.
                        case 11:
                            if (flags[2] == 1) {
                                flags[2] = 0;
                                break resetInput;
                            }
                            if (flags[2] != 3) {
                                if (flags[2] != 4 && flags[2] != 5) {
                                    if (flags[2] != 6 && flags[2] != 7 && flags[2] != 8) {
                                        // Возврат на экран, откуда была открыта биржа
                                        switch (transition) {
                                            case 1:
                                                currentScreen.studState = PokerTable.exchangeState;
                                                state = 2;
                                                break;
                                            case 2:
                                                currentScreen.blackjackState = PokerTable.exchangeState;
                                                state = 2;
                                                break;
                                            case 3:
                                                currentScreen.drawPokerState = PokerTable.exchangeState;
                                                state = 2;
                                                break;
                                            case 4:
                                                currentScreen.scratchState = PokerTable.exchangeState;
                                                state = 2;
                                                break;
                                            case 5:
                                                currentScreen.rouletteState = PokerTable.exchangeState;
                                                state = 2;
                                                break;
                                            default:
                                                flags[2] = 0;
                                                phase = 0;
                                                state = 20;
                                                break;
                                        }
                                    } else {
                                        PokerTable.inputNumber = 0L;
                                        pendingCost = 0L;
                                        flags[2] = 1;
                                        flags[3] = 0;
                                    }
                                } else {
                                    if (flags[3] == 1) {
                                        break;
                                    }
                                    if (flags[3] == 0) {
                                        PokerTable.inputNumber = 0L;
                                        pendingCost = 0L;
                                        flags[2] = 1;
                                    }
                                }
                            }
                            break resetInput;
                        default:
                            break resetInput;
                    }
                    PokerTable.inputNumber = 0L;
                    pendingCost = 0L;
                    flags[2] = 1;
                    flags[3] = 0;
                }
                // Only entry and confirm screens pass keys on, so digits typed on other exchange
                // screens are dropped.
                if (flags[2] != 3 && flags[2] != 4 && flags[2] != 5 || flags[6] != 0 && flags[6] != 1) {
                    break;
                }
                handleNumberInput(keyCode);
                break;
            }
            // The result page: confirming records a win as storyStage 100, or resets it to 0 after
            // a loss, clears the loans, saves, and returns to the main menu through the loading
            // screen.
            case 56: {
                switch (keyCode) {
                    case 4:
                    case 15:
                        Renderer.pageIndex--;
                        break;
                    case 5:
                    case 10:
                    case 12:
                        phase = 0;
                        storyStage = storyPage == 0 ? 100 : 0;
                        loansTaken = 0;
                        saveGame();
                        pendingSong = -2;
                        beginLoading(20);
                        pauseMenuOpen = 0;
                        openMenu(1, storyStage == 0 ? 22 : 21);
                        break;
                    case 6:
                    case 16:
                        Renderer.pageIndex++;
                        break;
                    default:
                        break;
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Only the game built by transition 4 is given key releases.
     */
    protected final void onKeyReleased(int keyCode) {
        if (state == 2 && transition == 4) {
            currentScreen.handleKeyRelease();
        }
    }

    /**
     * Draws one frame for the current state and advances the shared animation counters. Drawing
     * helpers use Renderer.gfx, which is set only for the length of this call and cleared at the
     * end.
     */
    public final void render(Graphics g) {
        GameCanvas.frameRate = 8 + speedIndex * 3;
        Renderer.oddFrame = !Renderer.oddFrame;
        Renderer.halfFrameCount = ++Renderer.animTick >> 1;
        blinkPhase = (seconds = (int) (System.currentTimeMillis() / 1000L)) & 1;
        Renderer.gfx = g;
        Renderer.altGraphics = g;
        switch (state) {
            case 1:
                // Заставка
                Renderer.clearScreen(0xffffff);
                Renderer.drawSpriteAt(splashY, Renderer.halfWidth, Renderer.halfHeight, 3);
                // Each splash frame stays for 11 frames, then the next sprite is shown; after the
                // last one, the language list opens if no language has been chosen, otherwise the
                // sound question.
                if (++splashTimer > 10) {
                    splashTimer = 0;
                    if (++splashY > 96) {
                        // With a single language there is nothing to choose, so index 0 is forced
                        // and the language list is skipped.
                        if (Locales.languageIds.length < 2) {
                            Renderer.language = 0;
                        }
                        if (Renderer.language < 0) {
                            Renderer.setLanguage(Renderer.language);
                            openMenu(10, -1);
                        } else {
                            Renderer.setLanguage(Renderer.language);
                            openMenu(11, -1);
                        }
                        state = 9;
                    }
                }
                break;
            case 2:
                currentScreen.paint();
                break;
            case 3:
                // The screen object is created here, one frame after setTransition, so the old
                // screen has already been released.
                switch (transition) {
                    case 0:
                        state = 1;
                        currentScreen = new PokerTable();
                        break;
                    case 1:
                        currentScreen = new CardGameScreen();
                        state = 2;
                        break;
                    case 2:
                        currentScreen = new BlackjackScene();
                        state = 2;
                        break;
                    case 3:
                        // Forces spot 2 as the current spot before this screen is created.
                        selection[1] = 2;
                        currentScreen = new CardGameScreen2();
                        state = 2;
                        break;
                    case 4:
                        currentScreen = new ScratchGame();
                        state = 2;
                        break;
                    case 5:
                        currentScreen = new Roulette();
                        state = 2;
                        break;
                    case 6:
                        currentScreen = new PokerTable();
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                drawWipe();
                break;
            case 9:
                drawMenu();
                break;
            case 20: {
                Renderer.gfx.drawImage(backBuffer, 0, 0, 20);
                if (phase == 0) {
                    // Counts phase-0 frames up to 2; the select key needs the value 2.
                    if (++flags[1] > 1) {
                        flags[1] = 2;
                    }
                    int spot = selection[1];
                    int base = floor * 27 + spot * 5;
                    // Мигающая подсветка текущей точки
                    if (flags[0] % 4 < 2) {
                        if (spot < 4) {
                            Renderer.drawSprite(layout[base], layout[base + 1], (floor == 0 ? 46 : 42) + spot);
                        } else if (spot == 4) {
                            for (int n = 0; n < layout[25]; n++) {
                                Renderer.drawSprite(layout[base] + n * layout[26], layout[base + 1], 50);
                            }
                        }
                    }
                    if (spot < 5) {
                        int bubbleX = layout[base + 2];
                        int bubbleY = layout[base + 3];
                        int tailX = layout[base + 4];
                        int textId = spot + 77;
                        int width;
                        // The bubble is the text width plus 10, capped at 80, and kept on screen.
                        // With bubble x 10 and width 60 the left edge would be −20, so it is moved
                        // to 0.
                        if ((width = 10 + Renderer.fontShadow.getStringWidth(Strings.text(textId))) > 80) {
                            width = 80;
                        }
                        int left;
                        if ((left = bubbleX - width / 2) < 0) {
                            left = 0;
                        }
                        if (left + width > Renderer.clipWidth) {
                            left = Renderer.clipWidth - width;
                        }
                        int top;
                        if ((top = bubbleY - 4 - 15) < 0) {
                            top = 0;
                        }
                        Renderer.drawFramedRect(left, top, width, 15, 5, 5, 9474192, 16777215);
                        Renderer.drawSpriteFrame(tailX + 5, bubbleX, top + 14);
                        Renderer.drawScrollingText(Renderer.fontMain, left + 5, top + 7, width - 10, textId, null, 0, 20);
                    }
                    // flags[2] counts 0 to 6 and is the slide-in step for drawHint, which shows
                    // step/6 of the character sprite.
                    if (selection[1] < 5 && flags[2] < 6) {
                        flags[2]++;
                    }
                    int slot = selection[1] + (floor == 0 ? 0 : 5);
                    // While a dialogue runs (flags[3] > 0), each spot draws the current line,
                    // whose text id is flags[3], with that spot's character sprite.
                    if (selection[1] == 0) {
                        if (flags[3] > 0) {
                            if (attempts[slot] > 0) {
                                if (floor == 0) {
                                    if (affordable[slot] != 1) {
                                        drawHint(flags[3], hintSide, flags[2], 34);
                                    } else {
                                        drawHint(flags[3], hintSide, flags[2], 34);
                                    }
                                } else {
                                    drawHint(flags[3], hintSide, flags[2], 34);
                                }
                            } else {
                                drawHint(flags[3], hintSide, flags[2], 34);
                            }
                        }
                    } else if (selection[1] == 1) {
                        if (flags[3] > 0) {
                            if (attempts[slot] > 0) {
                                if (affordable[slot] != 1) {
                                    if (affordable[slot] == 1) {
                                        drawHint(flags[3], hintSide, flags[2], 35);
                                    } else {
                                        drawHint(flags[3], hintSide, flags[2], 35);
                                    }
                                } else {
                                    drawHint(flags[3], hintSide, flags[2], 35);
                                }
                            } else {
                                drawHint(flags[3], hintSide, flags[2], 35);
                            }
                        }
                    } else if (selection[1] == 2) {
                        if (flags[3] > 0) {
                            if (attempts[slot] > 1) {
                                if (affordable[slot] != 1) {
                                    drawHint(flags[3], hintSide, flags[2], 36);
                                } else {
                                    drawHint(flags[3], hintSide, flags[2], 36);
                                }
                            } else {
                                drawHint(flags[3], hintSide, flags[2], 36);
                            }
                        }
                    } else if (selection[1] == 3) {
                        if (flags[3] > 0) {
                            if (attempts[slot] > 0) {
                                if (floor == 0) {
                                    if (affordable[slot] != 1) {
                                        drawHint(flags[3], hintSide, flags[2], 37);
                                    } else {
                                        drawHint(flags[3], hintSide, flags[2], 37);
                                    }
                                } else {
                                    drawHint(flags[3], hintSide, flags[2], 37);
                                }
                            } else {
                                drawHint(flags[3], hintSide, flags[2], 37);
                            }
                        }
                    } else if (selection[1] == 4) {
                        if (flags[3] > 0) {
                            if (attempts[slot] > 0) {
                                if (affordable[slot] == 1) {
                                    if (flags[3] == 1) {
                                        drawHint(flags[3], 1, flags[2], -1);
                                    } else {
                                        drawHint(flags[3], hintSide, flags[2], 26);
                                    }
                                } else {
                                    drawHint(flags[3], 0, flags[2], 26);
                                }
                            } else if (flags[3] == 1) {
                                drawHint(flags[3], 1, flags[2], -1);
                            } else {
                                drawHint(flags[3], hintSide, flags[2], 26);
                            }
                        }
                    } else if (selection[1] == 5) {
                        // Стрелка перехода на другой этаж
                        if (flags[3] == 0 && floor == 0) {
                            // The arrow is shown only with no dialogue running, pointing right on
                            // floor 0 and left on floor 1; blinkPhase picks its sprite row.
                            Renderer.drawSpriteClipped(Renderer.clipWidth - 32, Renderer.halfHeight - 8, 69, 0, blinkPhase * 17, 30, 17);
                        } else if (flags[3] == 0 && floor == 1) {
                            Renderer.drawSpriteClipped(3, Renderer.halfHeight - 8, 69, 30, blinkPhase * 17, 30, 17);
                        }
                    } else if (selection[1] == 6) {
                        // Прокрутка фона при смене этажа
                        int floorWidth = ImageCache.getWidth(67);
                        // The scroll uses flags[2] as a frame count. With a floor width of 240,
                        // frame 3 gives an offset of 72; moving to floor 1 slides the first
                        // background out to the left, and moving back reverses it.
                        flags[2]++;
                        int offset;
                        if (floor == 1) {
                            if (flags[2] < 10) {
                                offset = floorWidth * flags[2] / 10;
                            } else {
                                offset = floorWidth;
                            }
                        } else if (flags[2] < 10) {
                            offset = floorWidth - floorWidth * flags[2] / 10;
                        } else {
                            offset = 0;
                        }
                        Renderer.saveClip();
                        if (offset < floorWidth) {
                            Renderer.drawSprite(-offset, 0, 67);
                        }
                        if (offset > 0) {
                            Renderer.drawSprite(-offset + floorWidth, 0, 68);
                        }
                        Renderer.restoreClip();
                        // After frame 10, resetBoard redraws the back buffer for the new floor and
                        // puts selection[1] back from selection[6], which ends the scroll.
                        if (flags[2] > 10) {
                            resetBoard();
                        }
                        Renderer.pendingCenter = 4;
                    }
                    if (changingFloor == 0) {
                        Renderer.pendingLeft = 0;
                        if (flags[3] == 0) {
                            Renderer.pendingRight = -1;
                            int iconCount = 0;
                            menuIcons[iconCount++] = 3;
                            menuIcons[iconCount++] = 19;
                            // The debt icon joins the cycle under the same condition that lets key
                            // 17 open payment.
                            if (storyFlags[0] != 0 && debtPaid != 1) {
                                menuIcons[iconCount++] = 20;
                            }
                            // The centre soft key shows a different icon every 15 ticks.
                            Renderer.pendingCenter = menuIcons[Renderer.animTick / 15 % iconCount];
                        }
                    }
                    flags[0]++;
                    break;
                }
                // Loan dialogue lines are 274 + flags[1] for the first loan and 278 + flags[1]
                // afterwards, with the first two lines on side 0; the sprite slides in over five
                // frames.
                if (phase == 2) {
                    if (flags[1] == 10) {
                        drawHint(282, 1, 0, -1);
                    } else {
                        int textId = (loansTaken == 0 ? 274 : 278) + flags[1];
                        int side = flags[1] < 2 ? 0 : 1;
                        int step;
                        if (flags[2] < 5) {
                            step = ++flags[2];
                        } else {
                            step = 6;
                        }
                        drawHintSlide(textId, side, step, 35, -1);
                    }
                    Renderer.pendingLeft = 0;
                    break;
                }
                // Tutorial texts: 143 + step while storyStage is 0, then 146 to 151 for steps 0 to
                // 5.
                if (phase == 5) {
                    if (storyStage == 0) {
                        drawHint(143 + flags[3], 1, flags[2], -1);
                    } else {
                        switch (flags[3]) {
                            case 0:
                                drawHintSlide(146, 1, flags[2], 26, -1);
                                break;
                            case 1:
                                drawHintSlide(147, 0, 6, 26, -1);
                                break;
                            case 2:
                                drawHintSlide(148, 1, 6, 26, -1);
                                break;
                            case 3:
                                drawHintSlide(149, 1, 6, 26, -1);
                                break;
                            case 4:
                                drawHintSlide(150, 0, 6, 26, -1);
                                break;
                            case 5:
                                drawHint(151, 1, 6, -1);
                                break;
                            default:
                                break;
                        }
                    }
                    Renderer.pendingLeft = 0;
                    Renderer.pendingRight = 2;
                    break;
                }
                if (phase == 6) {
                    // The message that phase 6 shows was wrapped by prepareMessage; the box is 17
                    // pixels taller than its lines.
                    int height = Renderer.lineCount * 17 + 17;
                    int top = (Renderer.clipHeight - height - 14) / 2;
                    PokerTable.drawFramedBox(Renderer.halfWidth - 60, top, 120, height, 4);
                    Renderer.drawPagedList(Renderer.halfWidth - 50, top, 100, height, 12);
                    Renderer.pendingLeft = 0;
                    Renderer.pendingRight = -2;
                    break;
                }
                if (phase == 10) {
                    // Debt payment outcomes set by handleNumberInput: 0 entry, 1 not enough money,
                    // 2 no debt, 3 debt cleared, 4 partial payment.
                    switch (flags[5]) {
                        case 0:
                            drawExchange();
                            break;
                        case 1:
                            if (flags[3] == 0) {
                                drawHint(258, 0, 6, 35);
                                Renderer.pendingLeft = 0;
                                break;
                            }
                            flags[5] = 0;
                            flags[2] = 0;
                            flags[3] = 0;
                            phase = 0;
                            break;
                        case 2:
                            if (debt == 0L) {
                                drawHint(259, 0, 6, 35);
                                Renderer.pendingLeft = 0;
                            }
                            // The "no debt" notice closes by itself after ten frames and leaves
                            // the slide step at 6.
                            if (++flags[2] > 10) {
                                flags[5] = 0;
                                flags[2] = 6;
                                phase = 0;
                            }
                            break;
                        case 3:
                            // The cleared-debt dialogue shows texts 268 to 273, steps 2 and 3 on
                            // the other side, then returns to the floor and checks whether that
                            // payment won the game.
                            if (flags[3] < 6) {
                                int side = 1;
                                if (flags[3] == 2 || flags[3] == 3) {
                                    side = 0;
                                }
                                drawHintSlide(268 + flags[3], side, 6, 35, -1);
                                Renderer.pendingLeft = 0;
                                break;
                            }
                            flags[3] = 0;
                            phase = 0;
                            checkWin();
                            break;
                        case 4:
                            if (flags[3] == 0) {
                                drawHint(replyTextId, 0, 6, 35);
                                Renderer.pendingLeft = 0;
                                break;
                            }
                            if (flags[3] == 1) {
                                drawHint(replyTextId + 1, 1, 6, -1);
                                Renderer.pendingLeft = 0;
                                break;
                            }
                            flags[5] = 0;
                            flags[2] = 0;
                            flags[3] = 0;
                            phase = 0;
                            break;
                        default:
                            break;
                    }
                    break;
                }
                if (phase == 11) {
                    drawMenu();
                }
                break;
            }
            case 21: {
                // Экран загрузки
                switch (loadingMode) {
                    case 1:
                    case 2:
                        if (modeTicks > 2 && stateTicks > 5) {
                            // The save is loaded first even for a new game, which keeps settings
                            // such as volume, speed and language; progress is then overwritten
                            // below.
                            loadGame();
                            if (loadingMode == 1) {
                                // Новая игра
                                debt = 5000000000L;
                                storyStage = 0;
                                storyFlags[1] = 0;
                                storyFlags[0] = 0;
                                floor = 0;
                                loansTaken = 0;
                                sharesOnOffer = 5000000;
                                for (int n = 0; n < 4; n++) {
                                    shares[n] = 0;
                                }
                                debtPaid = 0;
                                for (int n = 0; n < 10; n++) {
                                    affordable[n] = 0;
                                    welcomed[n] = 0;
                                    attempts[n] = 0;
                                }
                                scratchIntros[0] = 0;
                                scratchIntros[1] = 0;
                                resetPrices();
                                saveGame();
                                storyPage = 0;
                                storyImage = 99;
                                phase = 0;
                                wipeTimer = 0;
                                scheduleSong(125, false);
                                flags[0] = 0;
                                Renderer.lineCount = Renderer.wrapText(Strings.text(72), Renderer.fontShadow, Renderer.clipWidth - 14, Renderer.lines);
                                Renderer.pageIndex = 0;
                                state = 8;
                                break;
                            }
                            resetBoard();
                        }
                        break;
                    // Mode 20 only shows the bar; after five frames resetPhase switches to the
                    // menu that was already opened.
                    case 20:
                        if (stateTicks > 5) {
                            resetPhase();
                        }
                        break;
                    default:
                        break;
                }
                stateTicks++;
                modeTicks++;
                if (loadingMode != 0) {
                    // The bar grows 12 pixels per frame, so at stateTicks 6 it is 72 of its 83
                    // pixels wide.
                    drawLoadingBar(stateTicks);
                }
                break;
            }
            case 22:
                drawExchange();
                break;
            case 56:
                drawWipe();
                break;
            default:
                break;
        }
        // Soft keys are drawn last, from the pending values the state's drawing set during this
        // frame.
        Renderer.drawSoftKeys();
        Renderer.gfx = null;
        Renderer.altGraphics = null;
    }

    /**
     * Start values for a new game; index 0 is the player's money, 50000000 internally, shown as
     * 5000000 $.
     */
    static void resetPrices() {
        money[0] = 50000000L;
        money[1] = 1200000000L;
        money[2] = 1000000000L;
        money[3] = 1100000000L;
        money[4] = 1300000000L;
        money[5] = 1400000000L;
        money[6] = 3300000000L;
        money[7] = 4000000000L;
        money[8] = 3500000000L;
        money[9] = 3500000000L;
        money[10] = 3400000000L;
    }

    /**
     * Writes the save record as ints in a fixed order that loadGame reads back: 40 of the 200
     * slots are used. Each long is split into its low int followed by its high int.
     */
    static void saveGame() {
        int[] data = new int[200];
        int index = 0;
        PokerTable.savedValue = 0;
        data[index++] = storyStage;
        data[index++] = savedStep;
        data[index++] = storyFlags[0];
        data[index++] = storyFlags[1];
        data[index++] = volume;
        data[index++] = speedIndex;
        data[index++] = PokerTable.savedValue;
        data[index++] = (int) debt;
        data[index++] = (int) (debt >>> 32);
        data[index++] = debtPaid;
        data[index++] = sharesOnOffer;
        for (int n = 0; n < 11; n++) {
            data[index++] = (int) money[n];
            data[index++] = (int) (money[n] >>> 32);
        }
        data[index++] = loansTaken;
        for (int n = 0; n < 4; n++) {
            data[index++] = shares[n];
        }
        data[index++] = Renderer.language;
        data[index] = floor;
        Strings.saveRecord("casino.sav", data);
    }

    /**
     * Reads the record in the order saveGame writes it. Each long is rebuilt from two ints masked
     * to 32 bits, so a negative low half does not spread into the high half. A short or damaged
     * record stops the read part-way, and true is still returned; only a missing record gives
     * false.
     */
    static boolean loadGame() {
        int[] data;
        if ((data = Strings.loadRecord("casino.sav")) == null) {
            return false;
        }
        try {
            int index = 0;
            storyStage = data[index++];
            savedStep = data[index++];
            storyFlags[0] = data[index++];
            storyFlags[1] = data[index++];
            volume = data[index++];
            speedIndex = data[index++];
            PokerTable.savedValue = data[index++];
            debt = data[index] & 0xffffffffL | (data[index + 1] & 0xffffffffL) << 32;
            index += 2;
            debtPaid = data[index++];
            sharesOnOffer = data[index++];
            for (int n = 0; n < 11; n++) {
                money[n] = data[index] & 0xffffffffL | (data[index + 1] & 0xffffffffL) << 32;
                index += 2;
            }
            loansTaken = data[index++];
            for (int n = 0; n < 4; n++) {
                shares[n] = data[index++];
            }
            Renderer.language = data[index++];
            floor = data[index];
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Both counters restart so each loading mode waits a fixed number of frames before doing its
     * work in render.
     */
    static void beginLoading(int mode) {
        loadingMode = mode;
        modeTicks = 0;
        stateTicks = 0;
        state = 21;
    }

    /**
     * Shows the final page: result 0 is a win, with image 102 and text 76, and result 1 a loss,
     * with image 101 and text 75. storyPage keeps the result so the state-56 key handler knows
     * which one to record.
     */
    private static void showResult(int result) {
        storyPage = result;
        phase = 0;
        if (storyPage == 1) {
            storyImage = 101;
            scheduleSong(136, false);
        } else {
            storyImage = 102;
            scheduleSong(135, false);
        }
        Renderer.lineCount = Renderer.wrapText(Strings.text(storyPage == 0 ? 76 : 75), Renderer.fontShadow, Renderer.clipWidth - 14, Renderer.lines);
        Renderer.pageIndex = 0;
        state = 56;
    }

    static void drawLoadingBar(int progress) {
        Renderer.clearScreen(0);
        Renderer.drawStringId(1, Renderer.halfWidth, Renderer.halfHeight - 4 - 15, 17);
        Renderer.fillRectColor(Renderer.halfWidth - 45, Renderer.halfHeight - 4, 85, 8, 0);
        Renderer.setColorRgb(153, 148, 0);
        Renderer.fillRect(Renderer.halfWidth - 44, Renderer.halfHeight - 3, 83, 6);
        Renderer.fillRectColor(Renderer.halfWidth - 44, Renderer.halfHeight - 3, progress * 12, 6, 16776960);
    }

    /**
     * Wraps a hint to the clip width minus 8 and sets the box height: 6 + 26 for a single line or
     * none, else 6 + 13 per line, so three lines give 45.
     */
    private static int wrapHintText(int textId) {
        hintLineCount = Renderer.wrapText(Strings.text(textId), Renderer.fontShadow, Renderer.clipWidth - 8, hintLines);
        boxHeight = 6;
        if (hintLineCount < 2) {
            boxHeight += 26;
        } else {
            boxHeight += hintLineCount * 13;
        }
        return hintLineCount;
    }

    private static void drawHintLines() {
        // The box sits right above the 14-pixel soft-key bar, and its lines are centred in it 13
        // pixels apart.
        int top = Renderer.clipHeight - 14 - boxHeight;
        int y = top + (boxHeight - (hintLineCount - 1) * 13) / 2;
        for (int line = 0; line < hintLineCount; line++) {
            Renderer.fontShadow.drawString(hintLines[line], 4, y, 6);
            y += 13;
        }
    }

    private void drawHintFrame() {
        int top = Renderer.clipHeight - 14 - boxHeight;
        Renderer.fillRectColor(0, top, Renderer.clipWidth, boxHeight, 4202528);
        // hintSide chooses which corner marker sprite the band gets, the right one for side 0 and
        // the left one otherwise.
        if (hintSide == 0) {
            Renderer.drawSpriteAligned(3, Renderer.clipWidth - 15, top, 40);
            return;
        }
        Renderer.drawSpriteAligned(4, 15, top, 36);
    }

    // Подсказка с персонажем, выезжающим справа (side == 0) или слева
    private void drawHint(int textId, int side, int step, int sprite) {
        wrapHintText(textId);
        this.hintSide = side;
        if (sprite != -1) {
            int spriteWidth = ImageCache.getWidth(sprite);
            if (side == 0) {
                // Step 0 to 6 reveals step/6 of the sprite: for a 60-pixel sprite at step 3, side
                // 0 draws at the right edge minus 30, and the other side draws at x = −30.
                int shown = spriteWidth * step / 6;
                Renderer.drawSpriteAt(sprite, Renderer.clipWidth - shown, Renderer.clipHeight - 14 - boxHeight, 36);
            } else {
                Renderer.drawSpriteAt(sprite, -(spriteWidth - spriteWidth * step / 6), Renderer.clipHeight - 14 - boxHeight, 36);
            }
        }
        drawHintFrame();
        drawHintLines();
    }

    // Подсказка с персонажем, всегда выезжающим справа
    private void drawHintSlide(int textId, int side, int step, int sprite, int unused) {
        wrapHintText(textId);
        this.hintSide = side;
        if (sprite != -1) {
            // Always slides in from the right edge; side only picks the band's corner marker.
            int shown = ImageCache.getWidth(sprite) * step / 6;
            Renderer.drawSpriteAt(sprite, Renderer.clipWidth - shown, Renderer.clipHeight - 14 - boxHeight, 36);
        }
        drawHintFrame();
        drawHintLines();
    }

    static void scheduleSong(int songId, boolean loop) {
        // Requests within 1000 ms of the last song start are dropped; accepted ones wait in
        // pendingSong for updateSound and are queued as non-looping.
        if (System.currentTimeMillis() - lastSwitchTime >= 1000L) {
            pendingSong = songId;
            songLoop = false;
        }
    }

    /**
     * −2 makes the next updateSound stop playback.
     */
    static void cancelSong() {
        pendingSong = -2;
    }

    /**
     * Called repeatedly, it stops playback when asked, starts a pending song and always drives
     * SoundPlayer.updatePlayback. Players are cached in a linked list by resource id, so a song
     * that played before reuses its player.
     */
    static void updateSound() {
        if (pendingSong == -2) {
            SoundPlayer.stopPlayback();
            lastSong = -1;
            pendingSong = -1;
            songLoop = false;
        }
        // At volume 0 the request is still consumed and recorded in lastSong, but nothing plays
        // and lastSwitchTime is not updated.
        if (pendingSong != -1) {
            lastSong = pendingSong;
            pendingSong = -1;
            if (volume > 0) {
                int songId = lastSong;
                SoundPlayer sound = SoundPlayer.playlistHead;
                SoundPlayer found;
                // Ищем уже загруженную мелодию, иначе загружаем новую
                while (true) {
                    if (sound == null) {
                        SoundPlayer created;
                        (created = new SoundPlayer()).resourceId = songId;
                        created.createPlayer();
                        created.next = SoundPlayer.playlistHead;
                        SoundPlayer.playlistHead = created;
                        found = created;
                        break;
                    }
                    if (sound.resourceId == songId) {
                        found = sound;
                        break;
                    }
                    sound = sound.next;
                }
                // Looping songs repeat 200 times; others play once.
                int repeat = songLoop ? 200 : 1;
                SoundPlayer.state = 0;
                SoundPlayer.loopCount = repeat;
                SoundPlayer.pending = found;
                SoundPlayer.updatePlayback();
                lastSwitchTime = System.currentTimeMillis();
            }
        }
        SoundPlayer.updatePlayback();
    }

    /**
     * Acts only when the paused flag actually changes. Suspending stops playback; resuming queues
     * the last song again, but only when it was looping.
     */
    static void setSuspended(boolean suspended) {
        if (GameCanvas.paused != suspended) {
            GameCanvas.paused = suspended;
            if (suspended) {
                SoundPlayer.state = 2;
                SoundPlayer.stopPlayback();
                return;
            }
            if (lastSong != -1 && songLoop) {
                pendingSong = lastSong;
            }
        }
    }
}
