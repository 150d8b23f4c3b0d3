/*
 * Reads numbered class-path resources under /res/ into memory and turns them into a text table,
 * images, image sizes and raw bytes, and keeps int arrays in RMS record stores. readResource is
 * the single reader that the other resource methods go through. Each method that touches storage
 * catches its own exceptions and answers with an empty table, null or zeros instead. The text
 * table is shared static state that loadLanguage replaces whole and text reads.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class Strings
{
	/**
	 * Starts empty, so text answers "" for every id before a pack loads.
	 */
	private static String[] texts = new String[0]; // texts of the loaded pack, line n = text id n

	static String text(int id)
	{
		// Ids outside the pack and null slots give an empty string rather than an exception.
		if (id < 0 || id >= texts.length || texts[id] == null)
			return "";
		return texts[id];
	}

	static void loadLanguage(int resId)
	{
		try
		{
			String all = new String(readResource(resId), "UTF-8");
			int count = 0;
			// Counts one entry plus one per '\n' found from index 1 on: "a\nb\n" gives pos 0, 1,
			// 3, then -1, so count 3 and entries "a", "b" and "".
			for (int pos = 0; pos >= 0; pos = all.indexOf('\n', pos + 1))
				count++;
			String[] loaded = new String[count];
			int start = 0;
			for (int n = 0; n < count; n++)
			{
				int end = all.indexOf('\n', start);
				// The last line has no newline after it, so it runs to the end of the text.
				if (end < 0)
					end = all.length();
				loaded[n] = all.substring(start, end);
				start = end + 1;
			}
			// The table is swapped only after every line is cut, so a failed load keeps the
			// previous pack.
			texts = loaded;
		}
		catch (Exception e)
		{}
	}

	private static byte[] readResource(int id) throws Exception
	{
		// getResourceAsStream gives null for a missing resource; the read then throws, and each
		// caller turns that into its failure value.
		InputStream is = Strings.class.getResourceAsStream("/res/" + id);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = is.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		is.close();
		return out.toByteArray();
	}

	static InputStream openResource(int id)
	{
		try
		{
			return new ByteArrayInputStream(readResource(id));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// colours: pairs (from RGB, to RGB) to replace, alpha kept
	static Image loadImage(int id, int[] colours)
	{
		try
		{
			Image img = Image.createImage(openResource(id));
			if (colours == null)
				return img;
			int w = img.getWidth();
			int h = img.getHeight();
			int[] rgb = new int[w * h];
			img.getRGB(rgb, 0, w, 0, 0, w, h);
			for (int i = 0; i < rgb.length; i++)
				for (int c = 0; c < colours.length; c += 2)
					if ((rgb[i] & 0xFFFFFF) == colours[c])
					{
						rgb[i] = rgb[i] & 0xFF000000 | colours[c + 1];
						break;
					}
			return Image.createRGBImage(rgb, w, h, true);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// width and height from the PNG header (IHDR), without decoding
	static void readImageSize(int id, int[] out)
	{
		try
		{
			DataInputStream dis = new DataInputStream(openResource(id));
			// A PNG starts with an 8-byte signature, then the IHDR chunk's length and type, 4
			// bytes each, so width and height are the next two big-endian ints.
			dis.skip(16);
			out[0] = dis.readInt();
			out[1] = dis.readInt();
			dis.close();
		}
		catch (Exception e)
		{
			out[0] = out[1] = 0;
		}
	}

	static byte[] createSprites(int id, int[] colours, int offset, int length, int flags)
	{
		try
		{
			return readResource(id);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	static void saveRecord(String name, int[] data)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bytes);
			// The record is the count followed by each value as a 4-byte int; loadRecord reads it
			// back in the same order.
			dos.writeInt(data.length);
			for (int i = 0; i < data.length; i++)
				dos.writeInt(data[i]);
			byte[] record = bytes.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(name, true);
			try
			{
				// A store holds one record with id 1: an existing one is overwritten, an empty
				// store gets its first.
				if (rs.getNumRecords() > 0)
					rs.setRecord(1, record, 0, record.length);
				else
					rs.addRecord(record, 0, record.length);
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch (Exception e)
		{}
	}

	static int[] loadRecord(String name)
	{
		try
		{
			// false makes a missing store throw, which returns null like an empty store.
			RecordStore rs = RecordStore.openRecordStore(name, false);
			byte[] record = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
			rs.closeRecordStore();
			if (record == null)
				return null;
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));
			// The stored count sizes the array; a record shorter than it promises throws
			// EOFException and gives null.
			int[] data = new int[dis.readInt()];
			for (int i = 0; i < data.length; i++)
				data[i] = dis.readInt();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
