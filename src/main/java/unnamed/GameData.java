/*
 * Keeps the pet world's state in static fields: a mess level clamped to at most 8, a light flag, a
 * mood and a dirty flag, plus a care-icon setting and a frame colour saved in the MIDlet's
 * storage. Mess changes switch GameAssets states 1051 to 1058 on and off, and codeFor picks icon
 * ids from the mess level and the light. Changes to mess, light and mood set dirty, and
 * consumeMood clears it. nextFrameColor only saves the new colour, so applyFrameColor must run
 * afterwards to swap the frame images.
 */
package unnamed;

import app.MainMIDlet;

public final class GameData 
{
    private static int messLevel = 0;
	private static boolean lightOn = true;
	private static boolean careIconOn = false;
	private static int frameColor = 0;
	/**
	 * Starting at -1 makes the first applyFrameColor call always load images, since frameColor
	 * begins at 0.
	 */
	private static int lastFrameColor = -1;

    public static int getWorldMess() {
    	return messLevel;
    }
    
    public static void clearMess() {
    	System.out.println("Clear mess ...");
    	messLevel = 0;
    	System.out.println("clearMess ...");
    	dirty = true;
    	hideAllMess();
		// State 1050 is switched off only here, not in hideAllMess.
		GameAssets.getGameAssets().deactivateState(1050);
    	
    }
    
    public static void addMess() {
    	System.out.println("Add mess ...");
    	// At level 8 this counts up to 9, and setWorldMess clamps it back to 8.
    	messLevel++;
    	setWorldMess(messLevel);
    }
    
    /**
     * Only the upper bound is enforced, so a negative level shows no mess through the default case
     * of showMess.
     */
    public static void setWorldMess(int level) {
    	System.out.println("Set mess ...");
    	messLevel = level;
    	
    	// range check
    	if(messLevel > 8) {
    		messLevel = 8;
    	}
    	
    	dirty = true;
    	// Hiding all states first removes those of the previous level; dropping from 4 to 1 would
    	// otherwise leave 1053 and 1054 shown.
    	hideAllMess();
    	showMess();
    }
    
    public static void showMess() {
    	System.out.println("Show mess ...");
    	// an even level shows its own state plus the one of the odd level below
    	switch(messLevel) {
    		case 2:
    			// The missing break is on purpose: level 2 turns on 1052 and then 1051.
    			GameAssets.getGameAssets().activateState(1052);
    		case 1:
	    		GameAssets.getGameAssets().activateState(1051);
	    		break;
	    	case 4:
    			GameAssets.getGameAssets().activateState(1054);
    		case 3:
	    		GameAssets.getGameAssets().activateState(1053);
	    		break;
	    	case 6:
    			GameAssets.getGameAssets().activateState(1056);
    		case 5:
	    		GameAssets.getGameAssets().activateState(1055);
	    		break;
	    	case 8:
    			GameAssets.getGameAssets().activateState(1058);
    		case 7:
	    		GameAssets.getGameAssets().activateState(1057);
	    		break;
	    	default:
	    		// no mess visible
	    		return;
    	}
    }
    
    public static void hideAllMess() {
    	// Runs i from 0 to 8, so states 1051 to 1059 are switched off.
    	for(int i = 0; i <= 8; i++) {
    		GameAssets.getGameAssets().deactivateState(1051+i);
    	}
    }
    
    // special tamagotchi icons: diff. state depending on messLevel
    public static final int[][] iconIds = new int[][] { 	{ 10, 11, 12, 13 },
    														{ 14, 15, 16, 17 },
    														{ 18, 19, 20, 21 },
    														{ 22, 23, 24, 25 },
    														{ 26, 27, 28, 29 },
    														{ 30, 31, 32, 33 },
    												 	};
    
    /**
     * Two mess levels share a row; e.g. level 5 uses row 3, so pos 2 gives 24. With the light
     * off, row 5 is used at any level. pos must be 0 to 3.
     */
    public static int codeFor(int pos) {
    	if(!lightOn) {
    		return iconIds[5][pos];
    	}
    	
    	switch (messLevel) {
    		case 0:
    			return iconIds[0][pos];
    		case 1:
    		case 2:
    			return iconIds[1][pos];
    		case 3:
    		case 4:
    			return iconIds[2][pos];
    		case 5:
    		case 6:
    			return iconIds[3][pos];
    		case 7:
    		case 8:
    			return iconIds[4][pos];
    	}
    	
    	// A level outside 0 to 8 falls back to row 0.
    	return iconIds[0][pos];
    }
    
	/**
	 * Ignores the mess level and the light, always giving ids 10 to 13 for pos 0 to 3.
	 */
	public static int mappedCode(int pos) {
		return iconIds[0][pos];
	}

    private static int mood = 0;
	private static boolean dirty = false;

    /**
     * Reading the mood clears dirty, so a change to mess, light or mood is reported once.
     */
    public static int consumeMood() {
    	dirty = false;
        return mood;
    }

    /**
     * dirty is set only when the mood really changes, whereas setLightOn marks dirty even for the
     * same value.
     */
    public static void setMode(int mood) {
        if(GameData.mood != mood) {
        	dirty = true;
        }
        GameData.mood = mood;
    }
    
    public static void reset() {
    	mood = 0;
    	dirty = true;
    }

    /**
     * Resets only the fields; the asset states shown for the old mess level stay on until
     * hideAllMess or clearMess runs.
     */
    public static void resetWorld() {
    	messLevel = 0;
    	lightOn = true;
    	dirty = true;
    }

    public static boolean isDirty() {
    	return dirty;
    }
    
    public static boolean isLightOn() {
        return lightOn;
    }
    
    public static void setLightOn(boolean on) {
    	dirty = true;
        GameData.lightOn = on;
    }
    
    /**
     * A missing or unreadable key falls back to care icon off and frame colour 0.
     */
    public static void load() {
        SaveStore ss = MainMIDlet.getInstance().storage;
        
        // read in the care icon setting
        try {
	        careIconOn = ss.getBoolean("KEY_CAREICON");
        } catch (Exception e) {
        	careIconOn = false;
        }

        try {
	        frameColor = ss.getInt("KEY_FRAMECOLOR");
	        // Loads images only when the colour differs from lastFrameColor, which holds -1 before
	        // the first load.
	        applyFrameColor();
        } catch (Exception e) {
        	frameColor = 0;
	        applyFrameColor();
        }
        
        lastFrameColor = frameColor;
        
    }

	public static boolean isCareIconOn() {
		return careIconOn;
	}
    
	public static void toggleCareIcon() {
		careIconOn = !careIconOn;
        try {
			MainMIDlet.getInstance().storage.putBoolean("KEY_CAREICON", careIconOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static int getFrameColor() {
		return frameColor;
	}
	
	/**
	 * Cycles through 0 to 5 and wraps, so 5 becomes 0. Saving the old value in lastFrameColor
	 * makes the next applyFrameColor see a change.
	 */
	public static void nextFrameColor() {
		lastFrameColor = frameColor;
		frameColor++;
		if (frameColor >= 6) {
			frameColor = 0;
		}
		
        try {
			MainMIDlet.getInstance().storage.putInt("KEY_FRAMECOLOR", frameColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void applyFrameColor() {
		if(frameColor == lastFrameColor) {
			return;
		}
		
		GameAssets ga = GameAssets.getGameAssets();
		
		ga.unloadObjectGraphic(50010);
		ga.unloadObjectGraphic(60010);
        ga.unloadObjectGraphic(60090);
        ga.unloadObjectGraphic(62010);
        ga.unloadObjectGraphic(63010);
        ga.unloadObjectGraphic(64010);
        
        // Asks the VM to reclaim the unloaded images before the new ones are assigned.
        System.gc();
       
        // Each colour owns five image indices in a row: colour 2 gives base 10, so 50010 gets 256
        // and 64010 gets 260.
        int base = frameColor * 5;
        ga.setImageForId(50010, 246 + base);
        ga.setImageForId(60010, 247 + base);
        ga.setImageForId(62010, 248 + base);
        ga.setImageForId(63010, 249 + base);
        ga.setImageForId(64010, 250 + base);
        
        lastFrameColor = frameColor;
        
	}
	
}
