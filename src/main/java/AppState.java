/*
 * MIDlet lifecycle: the first start loads images, builds the canvas and queues it on the display's
 * event thread; later starts only reshow it, and destruction stops sound and marks the exit state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AppState extends MIDlet
{
	static AppState midlet;
	static int state; // 1 running, 2 hidden, 3 exit
	static String appName;
	private GameCanvas canvas;

	public AppState()
	{
		midlet = this;
		appName = getAppProperty("MIDlet-Name");
	}

	protected void startApp()
	{
		// The canvas stays null only until the first start, so resuming after a pause skips setup.
		if (canvas == null)
		{
			ImageCache.init();
			GameCanvas.display = Display.getDisplay(this);
			canvas = new GameCanvas();
			GameCanvas.display.setCurrent(canvas);
			state = 1;
			GameCanvas.display.callSerially(canvas);
		}
		else
			GameCanvas.display.setCurrent(canvas);
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
		SoundPlayer.stopPlayback();
		state = 3;
		notifyDestroyed();
	}
}
