/*
 * Plays audio resources through MMAPI Players, one state-machine step per updatePlayback call.
 * State 0 stops the current sound, 1 starts the pending one, 2 closes every player in the playlist
 * after a failed start, and -1 is idle. Callers set pending, loopCount and state, then keep
 * calling updatePlayback. Players are created on first use and kept on their SoundPlayer for
 * reuse.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundPlayer
{
	private Player player;
	SoundPlayer next;
	int resourceId;
	static SoundPlayer playlistHead;
	private static SoundPlayer playing;
	static SoundPlayer pending;
	static int state;
	static int loopCount;

	final void createPlayer()
	{
		try
		{
			InputStream is = Strings.openResource(resourceId);
			String mimeType = null;
			byte[] header = new byte[12];
			is.read(header, 0, 12);
			if (header[0] == 77 && header[1] == 84 && header[2] == 104 && header[3] == 100) // MThd (MIDI)
				mimeType = "audio/midi";
			if (header[8] == 87 && header[9] == 65 && header[10] == 86 && header[11] == 69) // WAVE
				mimeType = "audio/x-wav";
			if (header[0] == 35 && header[1] == 33 && header[2] == 65 && header[3] == 77) // #!AM (AMR)
				mimeType = "audio/amr";
			// If no signature matched, mimeType stays null and is passed to createPlayer as is.
			is.reset();
			player = Manager.createPlayer(is, mimeType);
			// Realizing and prefetching now lets a later start begin with less delay; any failure
			// leaves player as far as it got.
			player.realize();
			player.prefetch();

		}
		catch (Exception e)
		{
			return;
		}
	}

	public static void updatePlayback()
	{
		switch (state)
		{
			case 0: // Stop current
				if (playing != null && playing.player != null)
				{
					try
					{
						playing.player.stop();
					}
					catch (Exception e)
					{}
					try
					{
						// Rewinding lets the same Player start from the beginning when reused.
						playing.player.setMediaTime(0L);
					}
					catch (Exception e)
					{}
					playing = null;
				}
				state = -1;
				if (pending != null)
					state = 1;
				break;
			case 1: // Start pending
				if (pending != null)
				{
					if (pending.player == null)
						pending.createPlayer();
					try
					{
						VolumeControl vc = (VolumeControl) pending.player
								.getControl("VolumeControl");
						if (vc != null)
							vc.setLevel(100 * CasinoGame.volume / 3);
					}
					catch (Exception e)
					{}
					try
					{
						pending.player.setLoopCount(loopCount);
					}
					catch (Exception e)
					{}
					try
					{
						pending.player.start();
					}
					catch (Exception e)
					{
						// A failed start switches to cleanup; that step frees all players, and the
						// pending sound is retried with a newly created one.
						state = 2;
						return;
					}
					playing = pending;
					pending = null;
				}
				state = -1;
				break;
			case 2: // Clean up on error
				for (SoundPlayer sp = playlistHead; sp != null; sp = sp.next)
				{
					if (sp.player != null)
					{
						try
						{
							sp.player.stop();
						}
						catch (Exception e)
						{}
						try
						{
							sp.player.close();
						}
						catch (Exception e)
						{}
						sp.player = null;
					}
				}
				state = 1;
				break;
		}
	}

	public static void stopPlayback()
	{
		// In the error state, one cleanup step runs instead of a stop.
		if (state == 2)
		{
			updatePlayback();
		}
		else if (playing != null)
		{
			SoundPlayer old = playing;
			if (state == 2)
				updatePlayback();
			else if (playing == old)
			{
				state = 0;
				pending = null;
				updatePlayback();
			}
		}
		// Clearing pending here means any later start step finds nothing and goes idle.
		pending = null;
	}
}
