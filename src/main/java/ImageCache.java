/*
 * Keeps up to 500 decoded images in slots indexed by image number, bounded by a budget counted in
 * pixels (width times height). getImage returns a cached image and stamps it with a rising usage
 * counter. Otherwise it evicts the least recently stamped images until the new one fits, then
 * loads it. init allocates the slot arrays and marks every size unknown, so it runs before any
 * other method.
 */
import javax.microedition.lcdui.Image;

final class ImageCache
{
	private static Image[] images;
	private static int[] lastUsed; // counter at time of last access
	private static short[] widths;
	private static short[] heights;
	private static int[][] imageDataIds; // per-image load parameters
	private static int cacheBudget = 250000; // max cached pixels
	private static int[] loadBuffer = new int[4];
	private static Image placeholder;
	private static int missCount;
	private static int usedBytes;
	private static int usageClock;

	static int getWidth(int imgIndex)
	{
		// A width of -1 means the size has not been read yet.
		if (widths[imgIndex] < 0)
			loadSize(imgIndex);
		return widths[imgIndex];
	}

	static int getHeight(int imgIndex)
	{
		if (widths[imgIndex] < 0)
			loadSize(imgIndex);
		return heights[imgIndex];
	}

	private static void loadSize(int imgIndex)
	{
		Strings.readImageSize(imgIndex, loadBuffer);
		widths[imgIndex] = (short) loadBuffer[0];
		heights[imgIndex] = (short) loadBuffer[1];
	}

	static Image getImage(int imgIndex)
	{
		Image img = images[imgIndex];
		if (img != null)
		{
			lastUsed[imgIndex] = usageClock++;
			return img;
		}
		// Ensure size is known
		loadSize(imgIndex);
		int imgBytes = widths[imgIndex] * heights[imgIndex];
		// Evict if over cache limit
		int budget = cacheBudget - imgBytes;
		for (; usedBytes > budget; evictOne())
			;
		// Load the image
		img = Strings.loadImage(imgIndex, imageDataIds[imgIndex]);
		images[imgIndex] = img;
		// A failed load leaves the slot null so the next call tries again. It first trims usage
		// toward 90 percent, then returns the 1x1 placeholder.
		if (img == null)
		{
			// Load failed: free some memory and return the placeholder
			int targetBytes = 90 * usedBytes / 100;
			for (; usedBytes > targetBytes && usedBytes > 0; evictOne())
				;
			lastUsed[imgIndex] = usageClock++;
			missCount++;
			return placeholder;
		}
		usedBytes += widths[imgIndex] * heights[imgIndex];
		lastUsed[imgIndex] = usageClock++;
		return img;
	}

	private static void evictOne()
	{
		int oldestIdx = -1;
		int oldestTime = Integer.MAX_VALUE;
		for (int i = 0; i < 500; i++)
		{
			if (images[i] != null && lastUsed[i] < oldestTime)
			{
				oldestTime = lastUsed[i];
				oldestIdx = i;
			}
		}
		if (oldestIdx < 0)
			return;
		usedBytes -= widths[oldestIdx] * heights[oldestIdx];
		images[oldestIdx] = null;
		// Asks the VM to reclaim the dropped image before the next load.
		System.gc();
	}

	static void init()
	{
		placeholder = Image.createImage(1, 1);
		images = new Image[500];
		lastUsed = new int[500];
		widths = new short[500];
		heights = new short[500];
		imageDataIds = new int[500][];
		for (int i = 0; i < 500; i++)
		{
			images[i] = null;
			lastUsed[i] = 0;
			widths[i] = -1;
			heights[i] = -1;
			imageDataIds[i] = null;
		}
	}
}
