/*
 * Holds shared pet state and switches image sets: a static growth stage picks a stage duration,
 * and a pet type picks one row of the image table. updatePetImages copies a row's entries into
 * GameAssets slots on a background thread, while setPetImageSet preloads one graphic for a type.
 * Subclasses supply the stats, timer, age and schedule accessors, and shortenSchedules cuts three
 * of a PetStats' alarm schedules to 80 percent.
 */
package unnamed;

public abstract class PetBase
{
    /**
     * One row per pet type, indexed by type minus 1, each with 29 values; updatePetImages copies
     * entries of the chosen row into asset slots.
     */
    private static final int[][] petImageIds = {
	{ 5, 5, 3, 3, 5, 3, 10, 3, 10, 6, 7, 4, 4, 3, 4, 9, 3, 4, 5, 5, 8, 6, 7, 5, 5, 4, 5, 207, 5 },
	{ 11, 11, 20, 20, 20, 14, 15, 16, 19, 12, 13, 21, 19, 21, 19, 15, 17, 21, 14, 11, 22, 17, 18, 11, 11, 21, 14, 207, 11 },
	{ 24, 24, 23, 23, 23, 35, 37, 33, 37, 25, 26, 31, 31, 31, 33, 36, 27, 32, 34, 30, 29, 27, 28, 24, 24, 32, 34, 317, 24 },
	{ 24, 24, 23, 23, 23, 35, 37, 33, 37, 25, 26, 31, 31, 31, 33, 36, 27, 32, 34, 30, 29, 27, 28, 24, 24, 32, 34, 317, 24 },
	{ 38, 39, 42, 43, 47, 48, 44, 40, 44, 40, 41, 44, 45, 40, 44, 49, 42, 40, 40, 46, 47, 42, 43, 38, 38, 40, 40, 207, 38 },
	{ 38, 39, 42, 43, 47, 48, 44, 40, 44, 40, 41, 44, 45, 40, 44, 49, 42, 40, 40, 46, 47, 42, 43, 38, 38, 40, 40, 207, 38 },
	{ 62, 62, 63, 63, 69, 62, 65, 68, 65, 65, 68, 65, 65, 65, 72, 67, 70, 71, 71, 63, 64, 67, 66, 62, 62, 71, 71, 317, 62 },
	{ 73, 74, 79, 80, 76, 77, 75, 78, 75, 75, 81, 81, 81, 75, 78, 83, 84, 75, 77, 73, 79, 76, 82, 73, 73, 75, 77, 317, 73 },
	{ 85, 86, 91, 92, 86, 95, 88, 90, 88, 88, 94, 94, 94, 88, 90, 89, 86, 88, 89, 87, 93, 86, 92, 85, 85, 88, 89, 317, 85 },
	{ 50, 51, 56, 57, 52, 55, 54, 60, 54, 53, 59, 54, 54, 54, 60, 55, 61, 54, 55, 52, 58, 56, 50, 50, 50, 54, 55, 317, 50 },
	{ 113, 113, 114, 114, 113, 119, 117, 121, 117, 117, 118, 117, 117, 120, 122, 114, 115, 117, 115, 115, 116, 113, 119, 113, 113, 117, 115, 317, 113 },
	{ 96, 97, 105, 106, 110, 100, 102, 112, 102, 98, 107, 103, 112, 102, 112, 110, 111, 104, 110, 99, 108, 96, 105, 96, 96, 104, 110, 207, 96 },
	{ 123, 124, 128, 129, 126, 131, 125, 129, 125, 125, 130, 125, 125, 125, 129, 127, 128, 125, 126, 126, 131, 128, 123, 123, 123, 125, 126, 317, 123 } };
    
    /**
     * Static, so one growth stage is shared by every pet; getStageDuration reads it.
     */
    public static int growthStage;
    
    public abstract void recordMiss(int kind);
    
    public static int getGrowthStage() {
	return growthStage;
    }
    
    /**
     * Returns at once for type 0; otherwise the update runs on a new thread after a 100 ms pause,
     * so the slots change some time after this call returns.
     */
    public static void updatePetImages(final int p) {
	if (p == 0){
	    return;
	}
	System.out.println("updatePetImageIDs -- petType: " + p);
	new Thread() {
	    public int petType;
	    // Stores the type on the thread object before start(), so run reads the value passed in.
	    public final void startUpdate(int petType) {
		this.petType = petType;
		start();
	    }
	    public final void run() {
		
		try { sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
		
		// Valid types are 1 to petImageIds.length, which is 13.
		if (petType > 0 && petType <= petImageIds.length)
		    ;
		else
		    System.out.println("Error: problem in petTypeID of updatePetImageIDs()");
		
		int[] petSet = (petType > 0 && petType <= petImageIds.length) ? getPetImageIds()[petType-1] : null;
		
		GameAssets gm = GameAssets.getGameAssets();
		// Slots are addressed relative to the index GameAssets reports for object id 2010.
		int petImages = gm.findObjectForId( 2010 );
		// Repeats entries 0 to 3 in five groups of four, e.g. pass 2 fills offsets 8 to 11; the
		// last pass covers offsets 16 to 19.
		for (int i = 0; i <= 4; ++i){
		    gm.setImageAt( petImages + 0 + (i * 4) + 0x0  , petSet[0] );
		    gm.setImageAt( petImages + 0 + (i * 4) + 0x1  , petSet[1] );
		    gm.setImageAt( petImages + 0 + (i * 4) + 0x2  , petSet[2] );
		    gm.setImageAt( petImages + 0 + (i * 4) + 0x3  , petSet[3] );
		}
		
		// These writes replace the loop's last group at offsets 0x10 to 0x13; entry 6 is never
		// copied.
		gm.setImageAt( petImages + 0x10, petSet[  4 ] );
		gm.setImageAt( petImages + 0x11, petSet[  5 ] );
		gm.setImageAt( petImages + 0x12, petSet[  7 ] );
		gm.setImageAt( petImages + 0x13, petSet[  8 ] );
		gm.setImageAt( petImages + 0x14, petSet[  9 ] );
		gm.setImageAt( petImages + 0x15, petSet[ 10 ] );
		gm.setImageAt( petImages + 0x16, petSet[ 11 ] );
		gm.setImageAt( petImages + 0x17, petSet[ 12 ] );
		gm.setImageAt( petImages + 0x18, petSet[ 13 ] );
		gm.setImageAt( petImages + 0x19, petSet[ 14 ] );
		gm.setImageAt( petImages + 0x1a, petSet[ 15 ] );
		gm.setImageAt( petImages + 0x1b, petSet[ 16 ] );
				
		// Entries 15 and 16 are copied a second time, into offsets 0x1c and 0x1d.
		gm.setImageAt( petImages + 0x1c, petSet[ 15 ] );
		gm.setImageAt( petImages + 0x1d, petSet[ 16 ] );
		gm.setImageAt( petImages + 0x1e, petSet[ 17 ] );
		gm.setImageAt( petImages + 0x1f, petSet[ 18 ] );
		gm.setImageAt( petImages + 0x20, petSet[ 19 ] );
		gm.setImageAt( petImages + 0x21, petSet[ 20 ] );
		gm.setImageAt( petImages + 0x22, petSet[ 21 ] );
		gm.setImageAt( petImages + 0x23, petSet[ 22 ] );
		
		// Offsets 0x24 to 0x26, 0x29, 0x2a and 0x2d are left untouched.
		gm.setImageAt( petImages + 0x27, petSet[ 23 ] );
		gm.setImageAt( petImages + 0x28, petSet[ 24 ] );
		gm.setImageAt( petImages + 0x2b, petSet[ 25 ] );
		gm.setImageAt( petImages + 0x2c, petSet[ 26 ] );
		gm.setImageAt( petImages + 0x2e, petSet[ 27 ] );
		gm.setImageAt( petImages + 0x2f, petSet[ 28 ] );
		
		
	    }
	}.startUpdate(p);      
    }
    
    /**
     * Maps a type to one graphic id and asks GameAssets to preload it; types 3 and 4 share a
     * graphic, as do types 5 and 6, and a type outside 0 to 13 preloads nothing.
     */
    public static void setPetImageSet(int petType) {
	int petSet = -1;
	GameAssets gm = GameAssets.getGameAssets();
	switch(petType) {
	case 0:
	    petSet = 0;
	    break;
	case 1:
	    petSet = 3;
	    break;
	case 2:
	    petSet = 11;
	    break;
	case 3:
	    petSet = 23;
	    break;
	case 4:
	    petSet = 23;
	    break;
	case 5:
	    petSet = 38;
	    break;
	case 6:
	    petSet = 38;
	    break;
	case 7:
	    petSet = 62;
	    break;
	case 8:
	    petSet = 73;
	    break;
	case 9:
	    petSet = 85;
	    break;
	case 10:
	    petSet = 50;
	    break;
	case 11:
	    petSet = 113;
	    break;
	case 12:
	    petSet = 96;
	    break;
	case 13:
	    petSet = 123;
	    break;
	}
	if (petSet != -1){
	    gm.preloadGraphic(petSet);
	}
    }
    
    public static int getStageDuration() {
	// Stage lengths in seconds, e.g. stage 2 is 13*60*60 = 46800; any stage outside 0 to 13 gives
	// 0.
	switch (growthStage) {
	    case 0: return 300; // 5 minutes
	    case 1: return 300; // 5 minutes
	    case 2: return 13 * 60 * 60;
	    case 3: return 12 * 60 * 60;
	    case 4: return 12 * 60 * 60;
	    case 5: return 12 * 60 * 60;
	    case 6: return 12 * 60 * 60;
	    case 7: return 11 * 60 * 60;
	    case 8: return 11 * 60 * 60;
	    case 9: return 11 * 60 * 60;
	    case 10: return 12 * 60 * 60;
	    case 11: return 12 * 60 * 60;
	    case 12: return 11 * 60 * 60;
	    case 13: return 11 * 60 * 60;
	}
	return 0;
    }
    
    public abstract int getStat(int idx);
    
    public abstract void setStat(int idx, int val);
    
    public abstract int getTimer();
    
    public abstract AlarmSchedule getPetImage();
    
    public abstract void setPetImage(AlarmSchedule petImage);
    
    public abstract void setTimer(int secondsToEvent);
    
    public abstract void setAge(int age);
    	
    /**
     * Schedules 3, 4 and 5 are scaled in place and written back; a missing one is stored back as
     * null.
     */
    public final void shortenSchedules(PetStats p){
	System.out.println("Pet Degeneration ...");
	
	AlarmSchedule w1 = p.getSchedule(3);
	AlarmSchedule w2 = p.getSchedule(4);
	AlarmSchedule w3 = p.getSchedule(5);
	
	if (w1 != null)
	    w1 = scaleDown(w1);
	if (w2 != null)
	    w2 = scaleDown(w2);
	if (w3 != null)
	    w3 = scaleDown(w3);
	
	p.setSchedule( 3, w1 );
	p.setSchedule( 4, w2 );
	p.setSchedule( 5, w3 );
    }

    private static AlarmSchedule scaleDown(AlarmSchedule schedule) {
	// Multiplies before dividing, so integer division keeps most precision: 250 becomes 200, and 7
	// becomes 28/5 = 5.
	schedule.setFrequencies( (schedule.lowestFrequency*4)/5, (schedule.highestFrequency*4)/5 ); // 80% of original schedule 
	return schedule;
    }
    
    public static int[][] getPetImageIds() {
	return petImageIds;
    }
    
}
