/*
 * Plays the game's MIDI tracks through one lazily created instance that holds a realized Player
 * for each entry in AssetPaths.midiPaths. Each public method stands for a fixed track index, and
 * most return at once while the game's inputBlocked flag is set. Every request goes through
 * playTrack, which does nothing when sound is off. Otherwise it starts a thread that locks the
 * instance, stops every running player, rewinds the chosen one and starts it with a loop count. So
 * only one track plays at a time.
 */
package unnamed;

import app.MainMIDlet;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Effects
{
	private final int count;
	private Player[] players;
	private static Effects instance = null;

	private final String[] midiPaths;
    
    public static Effects get() {
        if (instance == null) {
            instance = new Effects();
        }
        return instance;
    }
    
    private Effects() {
    	midiPaths = AssetPaths.midiPaths;
        count = midiPaths.length;
        players = new Player[count];
    	// All players are created and realized here, so the first get() blocks until every MIDI
    	// file has loaded.
    	loadPlayers();
    }
    
    /**
     * playClick and start ignore inputBlocked, unlike the other play methods.
     */
    public final void playClick()
    {
    	playOnce(0);
    }
    
    public final void start()
    {
    	playOnce(1);
    }
    
    public final void playBabyEvolution()
    {
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
    	playOnce(2);
    }
    
    public final void playAlert() {
        if (MainMIDlet.getInstance().game.inputBlocked) {
        	return;
        }
        playOnce(3);
    }
    
    public final void playMiniGame() {
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(4);
    }
    
    public final void playNormal() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        // The one track given a fixed repeat count: 69 plays in a row.
        playTrack(5,69);
    }
    
    public final void playGood() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(6);
    }
    
    public final void playBad() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(7);
    }
    
    public final void playEvolution() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(8);
    }
    
    public final void playDeath() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(9);
    }
    
    public final void playMiniResult() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(10);
    }
    
    public final void playTrack11() {
    	
    	if (MainMIDlet.getInstance().game.inputBlocked) {
    		return;
    	}
        playOnce(11);
    }
    
    public final void playTrackTitle() {
        playLoop(12);
    }
    
    private void loadPlayers() {
    	InputStream is;
        for(int i = 0; i < count; i++) {
    		is = getClass().getResourceAsStream(midiPaths[i]);
    		try {
    			// A track that fails to load keeps a null slot, which playTrack and stopPlaying
    			// skip.
    			players[i] = Manager.createPlayer(is, "audio/midi");
    			players[i].realize();
    			} catch (Exception e) {
    				e.printStackTrace();
    				players[i] = null;
    			}
    		
    		if(players[i] != null) {
    			try {
    				// The volume is set only outside state 100 (UNREALIZED) and state 0 (CLOSED),
    				// and 100 is the top of the VolumeControl range.
    				if(players[i].getState() != 100 && players[i].getState() != 0) {
    					VolumeControl vc;
    					vc = (VolumeControl)players[i].getControl("VolumeControl");
    					vc.setLevel(100);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
            
        }
       
    }
    
    /**
     * Starts the specified track from the beginning and loops it endlessly.
     */
    private void playLoop(int track) {
    	playTrack(track, -1);
    }
     
    private void playOnce(int track) {
    	playTrack(track, 1);
    }
    
    /**
     * Each call starts a new thread, so the caller never blocks on media calls.
     */
    private void playTrack(final int track, final int loopCount) {
        if (!MainMIDlet.getInstance().soundOn) {
        	return;
        }
    	
        new Thread() {
            public final void run() {
              // Locking on the instance keeps two requests from mixing their stop and start steps.
              synchronized (instance) {
            	// Stopping first matters: setLoopCount is not allowed on a player that is still
            	// started.
            	instance.stopPlaying();
            	try {
        			System.out.println("sound " + track + "exist? " + (players[track] != null));
    				if(players[track] != null) {
    					// Rewinding makes a track replayed after an earlier stop begin from the
    					// start.
    					players[track].setMediaTime(0);
    					players[track].setLoopCount(loopCount);
    					players[track].start();	
    				}
        			} catch (Exception e) {
        				e.printStackTrace();
        			}
              }
            }
        }.start();
        
    }
    
    
    /**
     * Runs on the caller's thread without the instance lock.
     */
    public final void clear() {
    	stopPlaying();
    }
    
    private void stopPlaying() {
        for(int i = 0; i < count; i++) {
        	// Only players in state 400 (STARTED) are stopped, and errors from stop are ignored.
        	if(players[i] != null && players[i].getState() == 400) {
        		try {
    				players[i].stop();
        		} catch (Exception e) {}
    		}
        }
    }
}
