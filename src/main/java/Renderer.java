/*
 * Static drawing toolkit: every helper without a Graphics argument draws on gfx, which
 * useMainGraphics and useAltGraphics switch between two targets, and most clip-changing helpers
 * reset the clip to clipWidth × clipHeight as set by GameCanvas.paint. Images come from ImageCache
 * by id, with image 88 used as a sprite sheet described by spriteData. Text goes through Strings
 * and BitmapFont: wrapText fills lines, drawPagedList shows them page by page, drawScrollingText
 * keeps per-slot marquee state across frames. Soft-key labels are queued in pending fields for
 * drawSoftKeys, and a 16.16 fixed-point sine drives wave effects.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Renderer implements Locales
{
    static Graphics gfx;
    static Graphics mainGraphics;
    static Graphics altGraphics;
    static int clipWidth;
    static int clipHeight;
    static int halfWidth;
    static int halfHeight;
    static boolean oddFrame;
    static int animTick;
    static int halfFrameCount;
    /**
     * Sentinel meaning no soft-key label is queued.
     */
    static int noValue;
    /**
     * Queued soft-key labels: a positive value is a string id, any other value v except noValue
     * draws sprite frame -v. drawSoftKeys resets each to noValue after drawing, so they must be
     * queued again every frame.
     */
    static int pendingLeft;
    static int pendingCenter;
    static int pendingRight;
    static String moreGamesUrl;
    static boolean debugMode;
    /**
     * Index into the Locales tables; -1 until setLanguage is called with a non-negative index.
     */
    static int language;
    static BitmapFont fontMain;
    static BitmapFont fontShadow;
    static BitmapFont fontSmall;
    static BitmapFont fontLarge;
    static BitmapFont fontNumbers;
    static BitmapFont fontHeader;
    /**
     * Eight bytes per frame of sprite sheet image 88: source x, source y, width, height, then x
     * and y drawing offsets.
     */
    static byte[] spriteData;
    static boolean resumeRequested;
    static int menuId;
    static int menuSelection;
    static int menuItemCount;
    static int helpTopic;
    static int[] menuItems;
    static int menuMessage;
    static boolean urlRequested;
    /**
     * Output of wrapText for drawPagedList, with lineCount entries in use and pageIndex the page
     * shown.
     */
    static String[] lines;
    static int lineCount;
    static int pageIndex;
    static Random random;
    /**
     * Reused by every number formatter; each call clears it first and returns a new String from
     * it.
     */
    private static StringBuffer numBuf;
    /**
     * Per-slot marquee state for drawScrollingText: ten slots, each holding its text id, scroll
     * offset, pause countdown and direction (1 or -1).
     */
    static int[] lastIds;
    private static int[] scrollPos;
    private static int[] scrollTimer;
    private static int[] scrollDir;
    /**
     * Divisor turning a 16.16 sine of at most 65536 into a pixel offset of at most 9.
     */
    private static int waveScale;
    /**
     * Single-level store for saveClip and restoreClip; a second save overwrites the first.
     */
    private static int[] savedClip = new int[4];

    static {
        Renderer.noValue = -10000;
        Renderer.pendingLeft = Renderer.noValue;
        Renderer.pendingCenter = Renderer.noValue;
        Renderer.pendingRight = Renderer.noValue;
        Renderer.debugMode = false;
        Renderer.language = -1;
        Renderer.menuItems = new int[10];
        Renderer.urlRequested = false;
        Renderer.lines = new String[100];
        Renderer.random = new Random();
        Renderer.numBuf = new StringBuffer(20);
        Renderer.lastIds = new int[10];
        Renderer.scrollPos = new int[10];
        Renderer.scrollTimer = new int[10];
        Renderer.scrollDir = new int[10];
        Renderer.waveScale = 7000;
    }

    /**
     * Returns a value in [min, max): the unsigned shift clears the sign bit so the remainder is
     * never negative, e.g. randomInt(-1, 2) yields -1, 0 or 1. max must exceed min; equal bounds
     * divide by zero.
     */
    static int randomInt(final int min, final int max) {
        return (Renderer.random.nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * Every helper without a Graphics argument draws to gfx, so the target chosen here holds until
     * the next switch.
     */
    static void useMainGraphics() {
        Renderer.gfx = Renderer.mainGraphics;
    }

    static void useAltGraphics() {
        Renderer.gfx = Renderer.altGraphics;
    }

    /**
     * Shows the width × height window of image starting at (offsetX, offsetY) at x, y by clipping
     * to the target rectangle and shifting the image; anchor 20 is TOP|LEFT. The clip is then
     * reset to the full area, not to its previous value.
     */
    static void drawImageClipped(final int x, final int y, final Image image, final int offsetX, final int offsetY, final int width, final int height) {
        Renderer.gfx.setClip(x, y, width, height);
        Renderer.gfx.drawImage(image, x - offsetX, y - offsetY, 20);
        Renderer.gfx.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
    }

    /**
     * Same as drawImageClipped but on the given Graphics with the image looked up by id; nothing
     * is drawn while ImageCache returns null.
     */
    static void drawImageClippedTo(final int x, final int y, final int imageId, final int offsetX, final int offsetY, final int width, final int height, final Graphics graphics) {
        Image image;
        if ((image = ImageCache.getImage(imageId)) != null) {
            graphics.setClip(x, y, width, height);
            graphics.drawImage(image, x - offsetX, y - offsetY, 20);
            graphics.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
        }
    }

    static void drawSpriteClipped(final int x, final int y, final int imageId, final int offsetX, final int offsetY, final int width, final int height) {
        Image image;
        if ((image = ImageCache.getImage(imageId)) != null) {
            Renderer.gfx.setClip(x, y, width, height);
            Renderer.gfx.drawImage(image, x - offsetX, y - offsetY, 20);
            Renderer.gfx.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
        }
    }

    /**
     * Images that ImageCache returns as null are skipped without drawing, here and in the other
     * id-based helpers.
     */
    static void drawSprite(final int x, final int y, final int imageId) {
        Image image;
        if ((image = ImageCache.getImage(imageId)) != null) {
            Renderer.gfx.drawImage(image, x, y, 20);
        }
    }

    static void drawSpriteAt(final int imageId, final int x, final int y, final int anchor) {
        Image image;
        if ((image = ImageCache.getImage(imageId)) != null) {
            Renderer.gfx.drawImage(image, x, y, anchor);
        }
    }

    static void drawSpriteOn(final Graphics graphics, final int imageId, final int x, final int y, final int anchor) {
        Image image;
        if ((image = ImageCache.getImage(imageId)) != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    static void resetClip() {
        Renderer.gfx.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
    }

    static void saveClip() {
        Renderer.savedClip[0] = Renderer.gfx.getClipX();
        Renderer.savedClip[1] = Renderer.gfx.getClipY();
        Renderer.savedClip[2] = Renderer.gfx.getClipWidth();
        Renderer.savedClip[3] = Renderer.gfx.getClipHeight();
    }

    static void restoreClip() {
        Renderer.gfx.setClip(Renderer.savedClip[0], Renderer.savedClip[1], Renderer.savedClip[2], Renderer.savedClip[3]);
    }

    static void setClipRect(final int x, final int y, final int width, final int height) {
        Renderer.gfx.setClip(x, y, width, height);
    }

    static void setColorRgb(final int r, final int g, final int b) {
        Renderer.gfx.setColor(r, g, b);
    }

    static void clearScreen(final int color) {
        fillRectColor(0, 0, Renderer.clipWidth, Renderer.clipHeight, color);
    }

    static void drawRectOutline(final int x, final int y, final int width, final int height) {
        Renderer.gfx.drawRect(x, y, width, height);
    }

    static void drawRectOutlineColor(final int x, final int y, final int width, final int height, final int color) {
        Renderer.gfx.setColor(color);
        Renderer.gfx.drawRect(x, y, width, height);
    }

    static void fillRect(final int x, final int y, final int width, final int height) {
        Renderer.gfx.fillRoundRect(x, y, 1, 1, 1, 1);
        Renderer.gfx.fillRect(x, y, width, height);
    }

    static void fillRectColor(final int x, final int y, final int width, final int height, final int color) {
        Renderer.gfx.setColor(color);
        Renderer.gfx.fillRoundRect(x, y, 1, 1, 1, 1);
        Renderer.gfx.fillRect(x, y, width, height);
    }

    static void fillRoundRectColor(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final int color) {
        Renderer.gfx.setColor(color);
        Renderer.gfx.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    /**
     * The inner shape is inset by one pixel on each side, leaving a one-pixel border in
     * borderColor.
     */
    static void drawFramedRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight, final int borderColor, final int fillColor) {
        fillRoundRectColor(x, y, width, height, arcWidth, arcHeight, borderColor);
        fillRoundRectColor(x + 1, y + 1, width - 2, height - 2, arcWidth, arcHeight, fillColor);
    }

    /**
     * Square-cornered form of drawFramedRect.
     */
    static void drawFramedRectColors(final int x, final int y, final int width, final int height, final int borderColor, final int fillColor) {
        fillRectColor(x, y, width, height, borderColor);
        fillRectColor(x + 1, y + 1, width - 2, height - 2, fillColor);
    }

    // Draws an image as left cap, repeated middle section and right cap.
    static void drawHorizontalTiles(final int x, final int y, final int width, final int imageId, final int capWidth) {
        Image image;
        if ((image = ImageCache.getImage(imageId)) == null) {
            return;
        }
        // Middle section width: for a 30-pixel image with 5-pixel caps it is 20.
        final int tileWidth = ImageCache.getWidth(imageId) - capWidth * 2;
        final int imageHeight = ImageCache.getHeight(imageId);
        Renderer.gfx.setClip(x, y, capWidth, imageHeight);
        Renderer.gfx.drawImage(image, x, y, 20);
        final int drawX = x + capWidth;
        // Tracing width 60 with that image: remain is 50, two full tiles at x+5 and x+25 leave 10,
        // a 10-pixel partial tile follows at x+45, and the right cap lands at x+55.
        int remain = (width - capWidth) - capWidth;
        int drawX2 = drawX;
        // The strict comparison sends a remainder exactly equal to tileWidth to the partial
        // branch, which then draws it whole.
        while (remain > tileWidth) {
            Renderer.gfx.setClip(drawX2, y, tileWidth, imageHeight);
            Renderer.gfx.drawImage(image, drawX2 - capWidth, y, 20);
            drawX2 += tileWidth;
            remain -= tileWidth;
        }
        if (remain > 0) {
            Renderer.gfx.setClip(drawX2, y, remain, imageHeight);
            Renderer.gfx.drawImage(image, drawX2 - capWidth, y, 20);
            drawX2 += remain;
        }
        Renderer.gfx.setClip(drawX2, y, capWidth, imageHeight);
        // Shifting by tileWidth + capWidth exposes the image's last capWidth columns as the right
        // cap.
        Renderer.gfx.drawImage(image, drawX2 - tileWidth - capWidth, y, 20);
        resetClip();
    }

    static void drawSpriteFrame(final int frame, final int x, final int y) {
        final byte[] data = Renderer.spriteData;
        Image image;
        if ((image = ImageCache.getImage(88)) != null) {
            final int index;
            // index = frame * 8 selects the frame's record in spriteData; bytes 4 and 5 move the
            // drawing position.
            final int drawX = x + data[(index = (frame << 3)) + 4];
            final int drawY = y + data[index + 5];
            Renderer.gfx.setClip(drawX, drawY, data[index + 2], data[index + 3]);
            // Shifting by the source position makes the clip show just the frame's rectangle of
            // the sheet.
            Renderer.gfx.drawImage(image, drawX - data[index], drawY - data[index + 1], 20);
            Renderer.gfx.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
        }
    }

    static void drawSpriteAligned(final int frame, final int x, final int y, final int align) {
        final byte[] data = Renderer.spriteData;
        Image image;
        if ((image = ImageCache.getImage(88)) != null) {
            final int index;
            int drawX = x + data[(index = (frame << 3)) + 4];
            int drawY = y + data[index + 5];
            // Alignment bits follow the Graphics anchors: HCENTER (1) or RIGHT (8) horizontally,
            // VCENTER (2) or BOTTOM (32) vertically; without them the point is the frame's
            // top-left.
            if ((align & 0x1) != 0x0) {
                drawX -= data[index + 2] / 2;
            }
            else if ((align & 0x8) != 0x0) {
                drawX -= data[index + 2];
            }
            if ((align & 0x2) != 0x0) {
                drawY -= data[index + 3] / 2;
            }
            else if ((align & 0x20) != 0x0) {
                drawY -= data[index + 3];
            }
            Renderer.gfx.setClip(drawX, drawY, data[index + 2], data[index + 3]);
            Renderer.gfx.drawImage(image, drawX - data[index], drawY - data[index + 1], 20);
            Renderer.gfx.setClip(0, 0, Renderer.clipWidth, Renderer.clipHeight);
        }
    }

    /**
     * Inserts digits from the least significant end with a '.' between groups of three: 1234567
     * becomes "1.234.567", and 0 becomes "0".
     */
    static String formatFixed(long val) {
        Renderer.numBuf.setLength(0);
        int i = 3;
        do {
            if (i == 0) {
                Renderer.numBuf.insert(0, ".");
                i = 3;
            }
            --i;
            Renderer.numBuf.insert(0, val % 10L);
        } while ((val /= 10L) != 0L);
        return Renderer.numBuf.toString();
    }

    /**
     * Treats the value as hundredths: the last two digits follow a ',' and the rest are grouped by
     * three with '.', so 123456 gives "1.234,56". Tracing -5: the sign is saved, "05" and "," are
     * written, the do-while still adds one leading 0, giving "-0,05".
     */
    static String formatSigned(long val) {
        final boolean isNegative;
        if (isNegative = (val < 0L)) {
            val = -val;
        }
        Renderer.numBuf.setLength(0);
        int i = 2;
        do {
            Renderer.numBuf.insert(0, val % 10L);
            val /= 10L;
        } while (--i != 0);
        Renderer.numBuf.insert(0, ",");
        i = 3;
        do {
            if (i == 0) {
                Renderer.numBuf.insert(0, ".");
                i = 3;
            }
            --i;
            Renderer.numBuf.insert(0, val % 10L);
        } while ((val /= 10L) != 0L);
        if (isNegative) {
            Renderer.numBuf.insert(0, "-");
        }
        return Renderer.numBuf.toString();
    }

    /**
     * Same grouping as formatFixed: 1000 gives "1.000".
     */
    static String formatDecimal(long val) {
        Renderer.numBuf.setLength(0);
        int i = 3;
        do {
            if (i == 0) {
                Renderer.numBuf.insert(0, ".");
                i = 3;
            }
            --i;
            Renderer.numBuf.insert(0, val % 10L);
        } while ((val /= 10L) != 0L);
        return Renderer.numBuf.toString();
    }

    // Splits text into lines no wider than maxWidth; '|' forces a line break.
    static int wrapText(final String text, final BitmapFont font, final int maxWidth, final String[] out) {
        char ch = '\0';
        final int length = text.length();
        int pos = 0;
        int lineStart = 0;
        int lastSpace = 0;
        int lastNonSpace = 0;
        int lineCount = 0;
        int lineWidth = 0;
        int maxLines = 5000;
        // Without an output array lines are only counted, up to 5000.
        if (out != null) {
            maxLines = out.length;
        }
        while (pos < length && lineCount < maxLines) {
            // Leading spaces of each line are dropped.
            while (pos < length && (ch = text.charAt(pos)) == ' ') {
                ++pos;
            }
            lineStart = pos;
            boolean inWord = true;
            lineWidth = 0;
            // Consume characters until the width passes maxWidth, the text ends or a '|' is
            // reached; lastSpace records the first space after each word.
            while (lineWidth <= maxWidth && pos < length && (ch = text.charAt(pos)) != '|') {
                if (ch == ' ') {
                    if (inWord) {
                        lastSpace = pos;
                        inWord = false;
                    }
                }
                else {
                    inWord = true;
                }
                lineWidth += font.getCharWidth(ch);
                ++pos;
            }
            // Overflow: break at the last space inside this line, or back up one character so the
            // overflowing one starts the next line. lastSpace may still hold a position from an
            // earlier line, so only a value past lineStart counts.
            if (lineWidth > maxWidth) {
                if (lastSpace <= lineStart) {
                    lastSpace = --pos;
                }
                else {
                    pos = lastSpace;
                }
            }
            else {
                // Text end or '|': the line ends here, and the increment steps over the '|'.
                lastSpace = pos;
                ++pos;
            }
            // Empty lines are kept only when forced by '|', so "a||b" yields "a", "" and "b".
            if (lastSpace > lineStart || ch == '|') {
                if (out != null) {
                    out[lineCount] = text.substring(lineStart, lastSpace);
                }
                ++lineCount;
            }
        }
        return lineCount;
    }

    /**
     * Looks the text up by id and draws it with the outline effect.
     */
    static void drawStringId(final int textId, final int x, final int y, final int anchor) {
        drawOutlinedString(Strings.text(textId), x, y, anchor);
    }

    /**
     * Draws fontMain one pixel left, right, above and below, then fontShadow on top, outlining the
     * glyphs.
     */
    static void drawOutlinedString(final String text, final int x, final int y, final int anchor) {
        Renderer.fontMain.drawString(text, x - 1, y, anchor);
        Renderer.fontMain.drawString(text, x + 1, y, anchor);
        Renderer.fontMain.drawString(text, x, y - 1, anchor);
        Renderer.fontMain.drawString(text, x, y + 1, anchor);
        Renderer.fontShadow.drawString(text, x, y, anchor);
    }

    /**
     * Animates one string per call from animTick: style 0 centres it on (x, y) and bobs each
     * character on a sine wave, style 1 jitters each character by -1 to 1 pixels, style 2 bobs
     * like style 0 but starts at (x, y) without centring; any other style draws nothing.
     */
    static void drawStyledText(final BitmapFont font, final int textId, int x, int y, final int style) {
        final String text = Strings.text(textId);
        final int length = text.length();
        // Neighbouring characters are 30000 units apart, so one full turn of 411774 spans about 14
        // characters; if the sum overflows int, sinFixed's sign-bit mask keeps the angle usable.
        int phase = (Renderer.animTick & 0xFFFF) * 30000;
        switch (style) {
            case 0: {
                int charX = x - font.getStringWidth(text) / 2;
                final int charY = y - font.getHeight() / 2;
                for (int i = 0; i < length; ++i, phase += 30000) {
                    int wave;
                    // Positive values are flipped, so characters only ever rise, by up to 9
                    // pixels.
                    if ((wave = sinFixed(phase) / Renderer.waveScale) > 0) {
                        wave = -wave;
                    }
                    font.drawChar(text.charAt(i), charX, charY + wave);
                    charX += font.getCharWidth(text.charAt(i));
                }
                break;
            }
            case 1: {
                for (int i = 0; i < length; ++i) {
                    font.drawChar(text.charAt(i), x + randomInt(-1, 2), y + randomInt(-1, 2));
                    x += font.getCharWidth(text.charAt(i));
                }
                break;
            }
            case 2: {
                for (int i = 0; i < length; ++i) {
                    int wave;
                    if ((wave = sinFixed(phase) / Renderer.waveScale) > 0) {
                        wave = -wave;
                    }
                    font.drawChar(text.charAt(i), x, y + wave);
                    x += font.getCharWidth(text.charAt(i));
                }
                break;
            }
        }
    }

    /**
     * Marquee for a label wider than maxWidth, advanced once per call. A new textId restarts the
     * slot; after a pause the offset grows by 3 pixels per call. Style bits: 0x1 centres a label
     * that fits, 0x2 stops at the end, 0x4 bounces back and forth, 0x10 centres on y, 0x20 holds
     * the label at its start. Returns textWidth minus the offset, zero or below once the label's
     * end is in view.
     */
    static int drawScrollingText(final BitmapFont font, final int x, int y, final int maxWidth, final int textId, final String text, final int slot, final int style) {
        final String label = Strings.text(textId);
        final int textWidth = font.getStringWidth(label);
        if (Renderer.lastIds[slot] != textId) {
            Renderer.lastIds[slot] = textId;
            Renderer.scrollPos[slot] = maxWidth;
            Renderer.scrollTimer[slot] = 5;
            Renderer.scrollDir[slot] = 1;
        }
        else if (Renderer.scrollTimer[slot]-- < 0) {
            Renderer.scrollPos[slot] += Renderer.scrollDir[slot] * 3;
            // Without 0x2 or 0x4 the offset keeps growing, and the modulo below makes the label
            // wrap around continuously.
            if (Renderer.scrollDir[slot] == 1) {
                if (Renderer.scrollPos[slot] > textWidth) {
                    if ((style & 0x2) != 0x0) {
                        Renderer.scrollPos[slot] = textWidth;
                    }
                    else if ((style & 0x4) != 0x0) {
                        Renderer.scrollPos[slot] = textWidth;
                        Renderer.scrollTimer[slot] = 5;
                        Renderer.scrollDir[slot] = -1;
                    }
                }
            }
            else if (Renderer.scrollPos[slot] < maxWidth) {
                Renderer.scrollPos[slot] = maxWidth;
                Renderer.scrollTimer[slot] = 5;
                Renderer.scrollDir[slot] = 1;
            }
        }
        if ((style & 0x10) != 0x0) {
            y -= font.getHeight() / 2;
        }
        if (textWidth > maxWidth) {
            Renderer.gfx.setClip(x, y, maxWidth, font.getHeight());
            if ((style & 0x20) != 0x0) {
                Renderer.scrollTimer[slot] = 5;
                Renderer.scrollPos[slot] = maxWidth;
                font.drawClipped(label, x, y, 0, -1);
            }
            else {
                // An offset of maxWidth draws the label at x; at textWidth its right end meets the
                // box's right edge; the modulo repeats the cycle, e.g. maxWidth 50, textWidth 80
                // and offset 140 draw at x + 40.
                font.drawClipped(label, x + maxWidth - Renderer.scrollPos[slot] % (maxWidth + textWidth), y, 0, -1);
            }
        }
        else {
            int drawX = x;
            if ((style & 0x1) != 0x0) {
                drawX += (maxWidth - textWidth) / 2;
            }
            font.drawString(label, drawX, y, 4);
        }
        return textWidth - Renderer.scrollPos[slot];
    }

    // Lines are 17 pixels high; the last row holds the page indicator when the list spans several pages.
    static void drawPagedList(final int x, final int y, final int maxWidth, final int maxHeight, final int style) {
        int linesPerPage = maxHeight / 17;
        int drawY = y + 8;
        int drawX = x + maxWidth / 2;
        // Style 0x8 shrinks the page to the line count and centres the rows: with maxHeight 100
        // and 3 lines the first row is at y + (100 - 51 + 17) / 2 = y + 33.
        if ((style & 0x8) != 0x0) {
            if (linesPerPage > Renderer.lineCount) {
                linesPerPage = Renderer.lineCount;
            }
            drawY = y + (maxHeight - linesPerPage * 17 + 17) / 2;
        }
        int actualLines;
        // When the lines overflow one page, the last row is kept for the page indicator.
        if (linesPerPage < Renderer.lineCount) {
            actualLines = linesPerPage - 1;
        }
        else {
            actualLines = linesPerPage;
        }
        // Pulls pageIndex back to the last page that still has lines, and clamps negatives to 0.
        while (Renderer.pageIndex > 0 && Renderer.pageIndex * actualLines >= Renderer.lineCount) {
            --Renderer.pageIndex;
        }
        if (Renderer.pageIndex < 0) {
            Renderer.pageIndex = 0;
        }
        BitmapFont font;
        // Bit 0x4 selects fontShadow; bit 0x2 adds a fontShadow copy one pixel up and left of each
        // string.
        if ((style & 0x4) == 0x0) {
            font = Renderer.fontMain;
        }
        else {
            font = Renderer.fontShadow;
        }
        for (int i = 0; i < actualLines; ++i) {
            int lineIndex;
            if ((lineIndex = Renderer.pageIndex * actualLines + i) < Renderer.lineCount) {
                font.drawString(Renderer.lines[lineIndex], drawX, drawY, 3);
                if ((style & 0x2) != 0x0) {
                    Renderer.fontShadow.drawString(Renderer.lines[lineIndex], drawX - 1, drawY - 1, 3);
                }
            }
            drawY += 17;
        }
        if (Renderer.lineCount > actualLines) {
            final int bottomY = y + maxHeight - 1;
            if (Renderer.pageIndex > 0) {
                // Arrows appear only when earlier or later pages exist and wiggle by animTick % 3
                // pixels.
                font.drawString("<", drawX - 20 - Renderer.animTick % 3, bottomY, 33);
                if ((style & 0x2) != 0x0) {
                    Renderer.fontShadow.drawString("<", drawX - 20 - 1 - Renderer.animTick % 3, bottomY - 1, 33);
                }
            }
            if ((Renderer.pageIndex + 1) * actualLines < Renderer.lineCount) {
                font.drawString(">", drawX + 20 + Renderer.animTick % 3, bottomY, 33);
                if ((style & 0x2) != 0x0) {
                    Renderer.fontShadow.drawString(">", drawX + 20 - 1 + Renderer.animTick % 3, bottomY - 1, 33);
                }
            }
            // Page count is lineCount / actualLines rounded up: 12 lines in 100 pixels give 5
            // rows, 4 for text, and 1 + 11 / 4 = 3 pages.
            font.drawString("" + (Renderer.pageIndex + 1) + "/" + (1 + (Renderer.lineCount - 1) / actualLines), drawX, bottomY, 33);
            if ((style & 0x2) != 0x0) {
                Renderer.fontShadow.drawString("" + (Renderer.pageIndex + 1) + "/" + (1 + (Renderer.lineCount - 1) / actualLines), drawX - 1, bottomY - 1, 33);
            }
        }
    }

    static void drawSoftKeys() {
        // With nothing queued the bar itself is skipped.
        if (Renderer.pendingLeft == Renderer.noValue && Renderer.pendingRight == Renderer.noValue && Renderer.pendingCenter == Renderer.noValue) {
            return;
        }
        // A 14-pixel bar along the bottom; as in drawSpriteAligned, anchors 36, 40 and 33 mean
        // bottom-left, bottom-right and bottom-centre.
        fillRectColor(0, Renderer.clipHeight - 14, Renderer.clipWidth, 14, 2101264);
        if (Renderer.pendingLeft != Renderer.noValue) {
            if (Renderer.pendingLeft > 0) {
                Renderer.fontNumbers.drawStringById(Renderer.pendingLeft, 1, Renderer.clipHeight - 1, 36);
            }
            else {
                drawSpriteAligned(-Renderer.pendingLeft, 1, Renderer.clipHeight - 1, 36);
            }
            Renderer.pendingLeft = Renderer.noValue;
        }
        if (Renderer.pendingRight != Renderer.noValue) {
            if (Renderer.pendingRight > 0) {
                Renderer.fontNumbers.drawStringById(Renderer.pendingRight, Renderer.clipWidth, Renderer.clipHeight - 1, 40);
            }
            else {
                drawSpriteAligned(-Renderer.pendingRight, Renderer.clipWidth - 1, Renderer.clipHeight - 1, 40);
            }
            Renderer.pendingRight = Renderer.noValue;
        }
        if (Renderer.pendingCenter != Renderer.noValue) {
            if (Renderer.pendingCenter > 0) {
                Renderer.fontNumbers.drawStringById(Renderer.pendingCenter, Renderer.halfWidth, Renderer.clipHeight - 1, 33);
            }
            else {
                drawSpriteAligned(-Renderer.pendingCenter, Renderer.halfWidth, Renderer.clipHeight - 1, 33);
            }
            Renderer.pendingCenter = Renderer.noValue;
        }
    }

    /**
     * Clamps index into the Locales tables, loads string bank 153 + index and saves; a negative
     * index loads the first language without recording a choice, and an index past the end loads
     * the last one.
     */
    static void setLanguage(final int index) {
        int s = index;
        if (s >= Locales.languageIds.length) {
            s = Locales.languageIds.length - 1;
        }
        if (s < 0) {
            s = 0;
        }
        Strings.loadLanguage(s + 153);
        if (index >= 0) {
            Renderer.language = s;
        }
        CasinoGame.saveGame();
    }

    /**
     * 16.16 multiply through a long so the product cannot overflow before the shift: 65536 × 65536
     * gives 65536, that is 1.0 × 1.0 = 1.0.
     */
    private static int multiplyFixed(final int a, final int b) {
        return (int)(((long)a * b) >> 16);
    }

    // Polynomial sine approximation in 16.16 fixed point; 411774 is one full turn.
    private static int sinFixed(final int angle) {
        // Folds the angle into the first quarter turn (0 to 102943) and records the sign: the
        // second quarter is mirrored, the third shifted back by half a turn and negated, the last
        // mirrored from a full turn and negated.
        int pos = (angle & Integer.MAX_VALUE) % 411774;
        int sign = 1;
        if (pos > 102943 && pos <= 205887) {
            pos = 205887 - pos;
        }
        else if (pos > 205887 && pos <= 308830) {
            pos -= 205887;
            sign = -1;
        }
        else if (pos > 308830) {
            pos = 411774 - pos;
            sign = -1;
        }
        // Evaluates the odd polynomial x(1 - 0.166x² + 0.0076x⁴) in fixed point, close to the
        // series x - x³/6 + x⁵/120; at a quarter turn it returns about 65536, that is 1.0.
        final int square = multiplyFixed(pos, pos);
        final int poly = multiplyFixed(498, square) - 10882;
        return sign * multiplyFixed(multiplyFixed(poly, square) + 65536, pos);
    }
}
