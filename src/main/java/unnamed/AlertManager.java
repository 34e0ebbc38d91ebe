/*
 * Keeps up to four pending alert deadlines for a pet, records a miss on the pet when one expires
 * unanswered, and drives an indicator through GameAssets state 109. setAlert fills a slot and
 * activates the indicator. checkAlerts polls the slots and expires the due ones, and clearAlert
 * removes one when it is answered. nextAlert holds the latest due time among the set alerts, and
 * the indicator is switched off only when that deadline has passed or no slot remains.
 */
package unnamed;

import app.MainMIDlet;

public final class AlertManager {

	private Pet2           pet;
	private AlarmSchedule  nextAlert, alerts[];
    
    private final int      shortInterval = Stats.of(0,0,2,0);
    private final int     mediumInterval = Stats.of(0,0,5,0);
    private final int       longInterval = Stats.of(0,0,15,0);
    private final int       hourInterval = Stats.of(0,1,0,0);

	public AlertManager(Pet2 pet) {
		this.pet = pet;
		alerts = new AlarmSchedule[4];
        nextAlert = null;
	}

	public final void checkAlerts() {
		for (int i=0; i<4; ++i) {
			if( getAlert(i) != null &&
                getAlert(i).isDue()) {
				// turnOff display sign
				if (nextAlert == null
					|| nextAlert.isDue()) {
					// The indicator stays on while the latest pending deadline is still ahead, and
					// is cleared only once that deadline has also passed.
					nextAlert = null;
                    GameAssets.getGameAssets().deactivateState(109);
				}
				this.setAlertSlot(i, null);

                // Each slot maps to a fixed miss index on the pet: slot 0 to 3, 1 to 1, 2 to 0 and
                // 3 to 2. clearAlert uses the same mapping.
                switch (i) {
                 case 0: pet.recordMiss(3); break;
                 case 1: pet.recordMiss(1); break;
                 case 2: pet.recordMiss(0); break;
                 case 3: pet.recordMiss(2); break;
                 default: break;
				}
			}
		}
	}

	/**
	 * Type 1 selects the shorter pair of intervals and any other type the longer pair. Unknown
	 * alarm types yield -1, which AlarmSchedule treats as no due time.
	 */
	private int intervalFor(int alarmType, int type) {        
		if(type != 1) {
			switch(alarmType) {
			  case 0: case 1: case 2:
                return this.longInterval;
			  case 3:
                return this.hourInterval;
              default : return -1;
			}
		} else {
			switch (alarmType) {
			  case 0: case 1: case 2:
                return this.shortInterval;
              case 3:
                return this.mediumInterval;
              default: return -1;
			}
		}
	}

	public final void setAlert(int alarmType, int type, Stats at) {
		if (at == null) at = Stats.now();

		int frequencyInterval = intervalFor(alarmType, type);
        System.out.println("Sign off interval: " + frequencyInterval);
		// Equal low and high bounds make the due time exactly at plus the interval, with no
		// randomness.
		setAlertSlot(alarmType, new AlarmSchedule(at, frequencyInterval, frequencyInterval));

		// nextAlert is replaced only when the new alert falls due later, so it tracks the latest
		// deadline. It is a separate object with the same fields, which is why clearAlert finds it
		// by equals rather than by identity.
		if (nextAlert == null
			 || Stats.diff(getAlert(alarmType).dueTime, nextAlert.dueTime) > 0)
			nextAlert = new AlarmSchedule(at, frequencyInterval, frequencyInterval);
        System.out.println("Display sign off due time: " + nextAlert.dueTime);
        GameAssets.getGameAssets().activateState(109);
        // Vibration and sound are used only when the game screen is not active.
        if (!ScreenManager.getInstance().isGameActive()) {
            MainMIDlet.getInstance().vibrate2();
            Effects.get().playAlert();
        }
    }

    public final void setAlertNow(int slot, int callType ) {
		setAlert(slot, callType, null);
	}

	public final void clearAlert(int alarmType) {
		if (getAlert(alarmType) == null){
            return;
        }

		// Clearing the alert that carries the latest deadline requires a rescan to find the next
		// one.
		if (getAlert(alarmType).equals(nextAlert)) {
            System.out.println("Set alert off: Check Equal ... ");
			// Clearing slot 3 also clears slots 0 to 2, recording a miss for each one that was
			// still pending.
			if(alarmType == 3 ) {
				if (getAlert(2) != null)
					pet.recordMiss(0); 
				if (getAlert(1) != null)
					pet.recordMiss(1);
				if (getAlert(0) != null)
					pet.recordMiss(3);

				setAlertSlot(2, null);
				setAlertSlot(1, null);
				setAlertSlot(0, null);
				alarmType = 3;
			}

			setAlertSlot(alarmType, null);
            
            // scan through other alarms
            nextAlert = new AlarmSchedule(new Stats(0,0,0),0,0);
            int nonNulls = 0;
            for(int i = 0; i<4;++i) {
                if(getAlert(i) != null
                   && Stats.diff(getAlert(i).dueTime, nextAlert.dueTime) > 0) {
                    nextAlert = getAlert(i);
                    nonNulls = 1; // if true then there are other alerts
                }
            }
            
            // No remaining alert replaced the candidate, so the indicator is turned off.
            if (nonNulls == 0) {
                System.out.println("Sign display explicitly off ... ");
                nextAlert = null;
                GameAssets.getGameAssets().deactivateState(109);
            }
        } else {
            // Another alert falls due later, so the indicator stays on.
            System.out.println("Alert Off ... ");
            setAlertSlot(alarmType, null);
        }
    }

	public final boolean hasAlert(int i) {
        switch(i) {
            case 0: case 1: case 2: case 3:
                return (alerts[i] != null) ? true:false;
            default:
                return false;
        }
    }

	public final AlarmSchedule getAlert(int i)  {
        switch(i) {
            case 0: case 1: case 2: case 3:
                return alerts[i];
            default:
                return null;
        }
    }

    /**
     * Indexes outside 0 to 3 are ignored, as in hasAlert and getAlert.
     */
    public final void setAlertSlot(int index, AlarmSchedule slotContent) {
        switch (index) {
            case 0: case 1: case 2: case 3:
                alerts[index] = slotContent;
            default:
                break;
        }
    }
}
