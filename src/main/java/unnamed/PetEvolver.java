/*
 * Chooses and builds a pet's next growth phase from its current stage and four stats of the phase
 * it leaves. Stats 0 to 2 are summed into ps and stat 3 is read alone as ds. A per-stage decision
 * table maps the pair to a numeric phase code, and that code selects which PetBase subclass to
 * construct. An evolution sound, and for code 1 a vibration, follow only when the game screen is
 * not active, and the new phase is returned for the caller to install.
 */
package unnamed;

import app.MainMIDlet;

public final class PetEvolver {

    /**
     * Returns oldPhase itself when stage 10 does not qualify, so a caller can compare by identity
     * to see that nothing changed.
     */
    public static PetBase evolve(Pet2 pet, PetBase oldPhase, int stage) {

        PetBase       newPhase      = null ;
        int           ps            = oldPhase.getStat(0)
                                      + oldPhase.getStat(1)
                                      + oldPhase.getStat(2);
        int           ds            = oldPhase.getStat(3);
        int           stageData     = -1;

        System.out.println("before evolution"
                           + " type: "       + stage
                           + " ;PS: " + ps + " ;DS: " + ds);
        // Leaving stage 1 also calls TrialController.onHide before the new phase is built.
        if (stage == 1)
          TrialController.getInstance().onHide();

        // Stages 0 and 1 advance unconditionally, while the others branch on ps and ds. For
        // example, stage 2 with ps 1 and ds 3 gives code 4, and stage 3 with ps 4 and ds 2 gives
        // code 12.
        switch (stage) {
            case 0 : stageData = 1; break;
            case 1 : stageData = 2; break;
            case 10:
               // Qualifying requires ps of at most 5 and ds of exactly 0. Otherwise stageData
               // stays -1 and no new object is built.
               if ((ps <= 5) && (ds == 0)) {
                   System.out.println("Evolve to Gaijintchi ...");
                   stageData = 13;
               } else {
                   System.out.println("Stay in masktchi");
                   newPhase = oldPhase;
               }
               break;
            case 2 :
                // Stage 2 splits on ps at 2 and on ds at 1, giving four codes from 3 to 6.
                if (ps <= 2) {
                               if (ds <= 1)        stageData = 3;
                               else                stageData = 4;
                } else {
                               if (ds <= 1)        stageData = 5;
                               else                stageData = 6;
                }
                break;
            case 3 :
                if (ps <= 2) {
                               if      (ds <= 0)   stageData = 7;
                               else if (ds == 1)   stageData = 8;
                               else                stageData = 10;
                } else {
                               if      (ds <= 1)   stageData = 9;
                               else if (ds == 2
                                        || ds == 3)stageData = 12;
                               else                stageData = 11;
                }
                break;
            case 4 :
                if (ps <= 3) {
                               if      (ds <= 1)   stageData = 8;
                               else                stageData = 10;
                } else {
                               if      (ds <= 7)   stageData = 12;
                               else                stageData = 11;
                }
                break;
            case 5 :
                if (ps <= 2) {
                               if      (ds <= 1)   stageData = 9;
                               else if (ds == 2)   stageData = 12;
                               else                stageData = 11;
                } else {
                               if      (ds <= 3)   stageData = 12;
                               else                stageData = 11;
                }
                break;
            case 6 :
                if (ps <= 2) {
                               if      (ds == 0)   stageData = 9;
                               else if (ds == 1)   stageData = 12;
                               else                stageData = 11;
                } else {
                               if      (ds <= 5)   stageData = 12;
                               else                stageData = 11;
                }
                break;
            default : break;
        }

        System.out.println("After evolution type: " + stageData);
        // Codes 1 to 2, 3 to 6, 7 to 12 and 13 each go to a different class. Any other code,
        // including -1, leaves newPhase as it was set above.
        switch (stageData) {
            case 1:  case 2:  newPhase = new PetStage(stageData, pet, false); break;
            case 3:  case 4:  case 5:case 6:
                              newPhase = new Pet     (stageData, pet, false); break;

            case 7:  case 8:  case 9: case 10:case 11:case 12:
                              newPhase = new PetState(stageData, pet, false); break;

           case 13: newPhase = new SpecialStage(stageData, pet, false); break;

            default: break;
        }

        // no evolution sound while the game is active
        if (!ScreenManager.getInstance().isGameActive()) {
            // Play sound for evolving
            if (stageData == 1) { // if evolving to babytchi
                Effects.get().playBabyEvolution();
                MainMIDlet.getInstance().vibrate2();
            } else if (newPhase != oldPhase) {
                Effects.get().playEvolution();
            }
        }

        System.gc();
        System.out.println("next Evolve: " + newPhase.getTimer());
        System.out.println("Evolution returns new phase ....");
        return newPhase;
    }

}
