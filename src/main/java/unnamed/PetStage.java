/*
 * Represents a pet's early growth phases and keeps the four miss counters that PetEvolver reads
 * when choosing the next phase. Construction at stage 0 creates a local schedule. Other stages
 * either reload images only or call setAge, which for stages 1 and 2 rewrites the pet's PetStats
 * schedules and levels, switches screens and sets state. Counters grow through recordMiss only at
 * stage 2 and are zeroed at the end of setAge.
 */
package unnamed;

public final class PetStage extends PetBase {
	
	private   int    state;
	private   int    missCount0, missCount1, missCount2, missCount3;
    private   Pet2  pet;
    private   AlarmSchedule schedule;
	
	/**
	 * With load set, only images are restored and setAge is skipped, so the profile's schedules
	 * are left as they are and the counters stay zero until set through setStat.
	 */
	public PetStage( int stage, Pet2 pet, boolean load ){
		this.pet     = pet;
		growthStage  = stage;
		
		if( growthStage == 0 ){
		    schedule = new AlarmSchedule( Stats.now(), Stats.of(0,0,5,0), Stats.of(0,0,5,0) );
		    state = 0;
		}
		else
			schedule = null;
			
		// Load instance
		if( load ){
			System.out.println("Load from previous pet -- type: " + stage);
			updatePetImages(stage);
			return;
		}
		setAge( growthStage );
	}
	
    /**
     * Defaults to a fresh stage 0 phase.
     */
    public PetStage( Pet2 pet ){ this(0,pet,false); }

	public final int getTimer(){ return state; }

	public final AlarmSchedule getPetImage(){ return schedule; }

	public final void setPetImage( AlarmSchedule sched){  schedule = sched; }

	public final void setTimer( int time ){ state = time; }

	/**
	 * Misses at stages other than 2 are ignored, but the counts are still printed.
	 */
	public final void recordMiss( int stat ){
		if( growthStage == 2 ){
			// count miss
			switch (stat) {
			     case 0: ++missCount0; break;
			     case 1: ++missCount1; break;
			     case 2: ++missCount2; break;
			     case 3: ++missCount3; break;
			     default:              break;
			}
		}
		
		System.out.println("Miscount: " + missCount0
                        + "; " + missCount1
                        + "; " + missCount2
                        + "; " + missCount3 );
	}

	/**
	 * Indexes 0 to 3 match those used by recordMiss and setStat; any other index reads as 0.
	 */
	public final int getStat( int stat ){
		switch(stat) {
            case 0:  return missCount0;
            case 1:  return missCount1;
            case 2:  return missCount2;
            case 3:  return missCount3;
            default: return 0;
        }
	}

	public final void setStat( int stat, int value ){
	    switch (stat) {
            case 0: missCount0 = value; break;
            case 1: missCount1 = value; break;
            case 2: missCount2 = value; break;
            case 3: missCount3 = value; break;
            default: break;
        }
    }

	public final void setAge( int stage ){
		// Stages other than 1 and 2 only refresh images and clear the counters.
		PetStats profile = pet.petStats;
		switch( stage ){
		  case 1:
            // BABY STAGE
			System.out.println("Evolve to babytchi ...");

			profile.setHabit( 2, 0 );

			// Equal bounds make each of these schedules' intervals fixed rather than random.
			profile.setSchedule(0
                               ,new AlarmSchedule(Stats.now()
                                                ,Stats.of(0,0,40,0)
                                                ,Stats.of(0,0,40,0)) );

            profile.setSchedule(1,null);

            AlarmSchedule alarm;
            alarm = new
            AlarmSchedule( Stats.now()
                          ,Stats.of(0,0,3,0)
                          ,Stats.of(0,0,3,0));
            // Overwrites the constructor's due time so that the first due time is now plus 3;
            // later rolls through randomizeDueTime use the stored interval.
            alarm.dueTime = Stats.add(Stats.now(), 3);
            profile.setSchedule(3, alarm);
            
            alarm = new
            AlarmSchedule( Stats.now()
                          ,Stats.of(0,0,3,0)
                          ,Stats.of(0,0,3,0));
            alarm.dueTime = Stats.add(Stats.now(), 3);
            profile.setSchedule(4, alarm);
            profile.setSchedule(5,null);

            System.out.println("update pet state ...... ");
            profile.reset(5
                         ,2
                         ,false
                         ,100);
            pet.setPaused(false);
            Pet2.refresh();
            pet.changeScreen(PetStats.codeAt(1), null);

            state = 1;
			break;

		case 2:

			System.out.println("Evolve to marutchi ...");

			profile.setHabit(2, 0);
			AlarmSchedule signOffTime = new AlarmSchedule( new
			Stats(Stats.today,20,0,0)
			 ,Stats.of(1,0,0,0)
			 ,Stats.of(1,0,0,0) );
			signOffTime.dueTime = new
			 Stats(Stats.today,20,0,0);//because randomizeDuetime has been called
			profile.setSchedule(0,signOffTime);

            profile.setSchedule(1,null);

			AlarmSchedule hungerDrop = new 
			AlarmSchedule( Stats.now()
                          ,Stats.of(0,1,5,0)
                          ,Stats.of(0,1,5,0) );
            profile.setSchedule(3, hungerDrop);

			AlarmSchedule happinessDrop = new
			AlarmSchedule( Stats.now()
                          ,Stats.of(0,1,5,0)
                          ,Stats.of(0,1,5,0) );
            profile.setSchedule(4, happinessDrop);

            // Slot 5 gets distinct bounds, so its due times vary randomly between them on each
            // roll.
            profile.setSchedule(5
                               ,new AlarmSchedule( Stats.now()
                                                  ,Stats.of(0,5,30,0)
                                                  ,Stats.of(0,6,0,0)) );

            int duration = pet.getDuration();
            alarm = new AlarmSchedule( Stats.now()
                                      ,Stats.of(0, 0, duration, 0)
                                      ,Stats.of(0, 0, duration, 0) );
            // The due time comes from pet.getDuration(): with a duration of 3 it becomes now plus
            // 60*3+2, which is 182.
            alarm.dueTime = Stats.add( Stats.now(), 60*duration+2 );
            profile.setSchedule(9, alarm);
            pet.refresh();

			System.out.println("update pet state ...... ");
			profile.reset(10
					     ,2
					     ,true
					     ,100);
			pet.setPaused(false);
            pet.changeScreen(400, null);

            // state is set from Stats.elapsed offset by 2, and it is the value getTimer returns.
            state = Stats.elapsed+2;
            break;
		}

        // Updating images happens before miss counts have been resetted
		updatePetImages(stage);
		// The new phase starts with all four counters at zero, ready for PetEvolver's next
		// decision.
		missCount0 = missCount1 = missCount2 = missCount3 = 0;
	}
}
