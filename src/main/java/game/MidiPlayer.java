/*
 * Plays one MIDI resource through the MMAPI Player, building it on a background thread. The player
 * and thread are static, so all instances share one playback: play starts a new thread when none
 * exists and otherwise restarts the shared player, while stopAndClose on any instance closes
 * whatever is playing.
 */
package game;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MidiPlayer implements Runnable{
	private String resourcePath;
	/**
	 * Shared by every instance, so it may hold another instance's resource.
	 */
	private static Player player;
	private boolean stopped;
	private int loopCount = 1;
	private static Thread thread = null;
	
	public MidiPlayer(String resourcePath) {
		this.resourcePath = resourcePath;
	}
	
	private void createPlayer() {
        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream(resourcePath), "audio/midi");
        } catch (Exception e) {
        	e.printStackTrace();
            if (player != null) {
                player.close();
                player = null;
            }
        }
    }
	
	public void run() {
		// Builds under the class lock, and only while this is still the thread that play
		// started, so a stopAndClose that came first leaves no player behind.
		synchronized (MidiPlayer.class) {
			if (thread != Thread.currentThread())
				return;
			try {
				createPlayer();
				// realize loads the MIDI data before the loop count can be set and playback
				// started.
				player.realize();
				player.setLoopCount(loopCount);
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	public void play(int loops) {
		loopCount = loops;
		// A null thread means nothing is building or playing, since stopAndClose nulls it.
		if(thread == null) {
			thread = new Thread(this);
			stopped = false; // player 没有停止
			thread.start();
		}
		else if(player != null) {
			try {
				player.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void stopAndClose() {
		synchronized (MidiPlayer.class) {
			try {
				stopped = true;
				thread = null;
				// The 100 ms sleep happens while the class lock is held, so a run waiting on that
				// lock sees thread already null and returns without building a player.
				Thread.sleep(100);
				if (player != null) {
					player.close();
					player = null;
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 暂停播放器
	 */
	public void pause() {
		try {
			if(player != null)
				player.stop();
		} catch (MediaException e) {
			
		}
	}
}
