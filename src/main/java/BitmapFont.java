/*
 * Draws text from one glyph atlas image. loadFont reads a glyph number for each character and
 * three metrics per glyph from a data resource. Each draw method maps a character to its glyph,
 * clips the shared Renderer graphics to a glyph-sized window, and draws the whole atlas offset so
 * that only that glyph shows. A negative image id makes every draw fetch the atlas from ImageCache
 * instead of keeping one loaded image. Width queries use the same metrics plus spacing, so
 * measured widths match how far drawString advances.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont
{
	private int imageId;
	private Image glyphImage;
	private short[] charIndex; // glyph index for each character code
	private short[] glyphMetrics; // x-offset, width, y-offset per glyph
	private int firstChar;
	private int lastChar;
	private int glyphCount;
	private int lineHeight;
	private int red;
	private int green;
	private int blue;
	private int spacing = 1;
	/**
	 * Shared by all fonts; slot 1 is rewritten with a font's packed 0xRRGGBB colour right before
	 * that font's atlas is loaded with it.
	 */
	private static int[] colorBuffer = { 0, 0 };

	public BitmapFont(int imgId, int dataId, int r, int g, int b)
	{
		imageId = imgId;
		red = r;
		green = g;
		blue = b;
		loadFont(imgId, dataId);
	}

	public final int drawClipped(String text, int x, int y, int clipWidth, int clipHeight)
	{
		Graphics g = Renderer.gfx;
		int cy = g.getClipY();
		int ch = cy + g.getClipHeight();
		// The text row is intersected with the current clip; e.g. y=10, lineHeight=12 and a clip
		// covering rows 15..40 give drawY=15 and drawH=7.
		int drawY = y < cy ? cy : y;
		int bottomY = y + lineHeight;
		if (bottomY > ch)
			bottomY = ch;
		int drawH = bottomY - drawY;
		// No part of the row lies inside the clip, so the clip is reset and x is returned without
		// advancing.
		if (drawH <= 0)
		{
			g.setClip(0, 0, 1000, 1000);
			return x;
		}
		// The horizontal clip bounds are captured before the loop because setClip below replaces
		// the clip for each glyph.
		int cx = g.getClipX();
		int cw = cx + g.getClipWidth();
		short[] charIndices = charIndex;
		short[] metrics = glyphMetrics;
		int len = text.length();
		if (imageId < 0)
			glyphImage = ImageCache.getImage(-imageId);
		for (int i = 0; i < len; i++)
		{
			short c = (short) text.charAt(i);
			if (c < firstChar || c > lastChar)
				continue;
			int idx = charIndices[c - firstChar] * 3;
			short glyphW = metrics[idx + 1];
			// Spaces (code 32) advance the pen but draw nothing.
			if (c != 32)
			{
				int drawX = x < cx ? cx : x;
				int rightX = x + glyphW;
				if (rightX > cw)
					rightX = cw;
				int drawW = rightX - drawX;
				if (drawW > 0)
				{
					short offX = metrics[idx];
					short offY = metrics[idx + 2];
					g.setClip(drawX, drawY, drawW, drawH);
					// The atlas is drawn shifted left and up by the glyph's atlas position, so the
					// clip window shows just that glyph.
					g.drawImage(glyphImage, x - offX, y - offY, 0);
				}
			}
			x += glyphW + spacing;
		}
		// The clip ends as a fixed 1000x1000 area, not the clip the caller had.
		g.setClip(0, 0, 1000, 1000);
		return x;
	}

	public final int drawStringById(int stringId, int x, int y, int align)
	{
		String text = Strings.text(stringId);
		return drawString(text, x, y, align);
	}

	public final int drawString(String text, int x, int y, int align)
	{
		int len = text.length();
		// Anchor bits follow MIDP Graphics: 20 is TOP|LEFT and needs no shift, 1 (HCENTER) or 8
		// (RIGHT) moves x back by half or all of the measured width, and 2 (VCENTER) or 32
		// (BOTTOM) moves y up by half or all of lineHeight.
		if (align != 20)
		{
			if ((align & 1) != 0)
				x -= measureRange(text, 0, len) / 2;
			else if ((align & 8) != 0)
				x -= measureRange(text, 0, len);
			if ((align & 2) != 0)
				y -= lineHeight / 2;
			else if ((align & 32) != 0)
				y -= lineHeight;
		}
		Graphics g = Renderer.gfx;
		short[] charIndices = charIndex;
		short[] metrics = glyphMetrics;
		if (imageId < 0)
			glyphImage = ImageCache.getImage(-imageId);
		for (int i = 0; i < len; i++)
		{
			short c = (short) text.charAt(i);
			if (c < firstChar || c > lastChar)
				continue;
			int idx = charIndices[c - firstChar] * 3;
			short glyphW = metrics[idx + 1];
			if (c != 32)
			{
				short offX = metrics[idx];
				short offY = metrics[idx + 2];
				g.setClip(x, y, glyphW, lineHeight);
				g.drawImage(glyphImage, x - offX, y - offY, 0);
			}
			x += glyphW + spacing;
		}
		g.setClip(0, 0, 1000, 1000);
		return x;
	}

	public final void drawChar(int c, int x, int y)
	{
		Graphics g = Renderer.gfx;
		if (c < firstChar || c > lastChar)
			return;
		int idx = charIndex[c - firstChar];
		idx *= 3;
		if (c != 32)
		{
			if (imageId < 0)
				glyphImage = ImageCache.getImage(-imageId);
			g.setClip(x, y, glyphMetrics[idx + 1], lineHeight);
			g.drawImage(glyphImage, x - glyphMetrics[idx], y - glyphMetrics[idx + 2], 0);
			g.setClip(0, 0, 1000, 1000);
		}
	}

	public final int getStringWidth(String text)
	{
		// An end of -1 makes measureRange run to the end of the string.
		return measureRange(text, 0, -1);
	}

	/**
	 * Sums glyph width plus spacing for each character from start to end; characters outside
	 * firstChar..lastChar add nothing. E.g. widths 5 and 6 with spacing 1 give 13.
	 */
	private int measureRange(String s, int start, int end)
	{
		int endIdx = end;
		if (end < 0)
			endIdx = s.length();
		int totalW = 0;
		for (int i = start; i < endIdx; i++)
		{
			char c = s.charAt(i);
			if (c < firstChar || c > lastChar)
				continue;
			int glyphIdx = charIndex[c - firstChar];
			totalW += glyphMetrics[1 + glyphIdx * 3] + spacing;
		}
		return totalW;
	}

	public final int getCharWidth(char c)
	{
		// Unlike measureRange, which adds nothing, an out-of-range character reports width 1 here.
		if (c < firstChar || c > lastChar)
			return 1;
		int idx = charIndex[c - firstChar];
		idx = 1 + idx * 3;
		return glyphMetrics[idx] + spacing;
	}

	public final int getHeight()
	{
		return lineHeight;
	}

	private void loadFont(int imgId, int dataId)
	{
		try
		{
			colorBuffer[1] = red << 16 | green << 8 | blue;
			if (imgId >= 0)
				glyphImage = Strings.loadImage(imgId, colorBuffer);
			DataInputStream dis = new DataInputStream(Strings.openResource(dataId));
			// The header holds four unsigned bytes: glyph count, first and last character code,
			// then line height.
			glyphCount = dis.readByte() & 255;
			firstChar = dis.readByte() & 255;
			lastChar = dis.readByte() & 255;
			lineHeight = dis.readByte() & 255;
			charIndex = new short[1 + lastChar - firstChar];
			glyphMetrics = new short[glyphCount * 3];
			// Characters not listed in the resource keep glyph 0.
			for (short i = 0; i < 1 + lastChar - firstChar; i++)
			{
				charIndex[i] = 0;
			}
			for (short i = 0; i < glyphCount; i++)
			{
				// One character code per glyph, in glyph order, sets that character's glyph
				// number.
				short c = (short) (dis.readByte() & 255);
				charIndex[c - firstChar] = i;
			}
			for (int i = 0; i < glyphCount; i++)
			{
				glyphMetrics[i * 3] = (short) (dis.readByte() & 255); // Left
				glyphMetrics[i * 3 + 1] = (short) (dis.readByte() & 255); // Width
				glyphMetrics[i * 3 + 2] = (short) (dis.readByte() & 255); // Top
			}
			dis.close();
		}
		catch (Exception e)
		{
			// Any read error ends loading silently and leaves whatever fields were already set.
			return;
		}
	}
}
