/*
 * Keeps a two-way registry between screen objects and integer ids, and turns transition requests
 * from registered screens into screen switches. The most recently constructed instance is
 * published through a static field that getInstance returns. handleTransition looks up the
 * caller's id, casting id 2 to GameScreen and id 3 to GameController. Each action number then
 * selects a menu, a game start or resume, a save and quit, or a return from the game to the main
 * menu.
 */
package unnamed;

import app.MainMIDlet;

import java.util.Hashtable;

public final class ScreenManager{

	public Hashtable statesById;
	public Hashtable idsByState;
	private Dimensions owner;
        public static ScreenManager instance;

        public static ScreenManager getInstance(){
            return instance;
        }

	public ScreenManager(Dimensions owner) {
                instance = this;
		this.owner= owner;
		statesById= new Hashtable();
		idsByState= new Hashtable();
	}

	/**
	 * Returns null for an unregistered id.
	 */
	public final CommandScreen getState(int state) {
		return (CommandScreen) statesById.get(new Integer(state));
	}

	/**
	 * An unregistered screen has no entry, so the unboxing throws NullPointerException.
	 */
	private int getStateId(CommandScreen s) {
		return ((Integer) idsByState.get(s)).intValue();
	}

	/**
	 * Registering a second screen under an existing id replaces it in statesById, while the old
	 * screen keeps its entry in idsByState.
	 */
	public final void registerState(CommandScreen s, int id) {
		statesById.put(new Integer(id), s);
		idsByState.put(s, new Integer(id));
	}

	public static void refreshGameAssets() {
                GenericRenderer.getInstance().setGameAssets();
                GameController.getInstance().initAssets();
	}

	/**
	 * True only when the owner's current screen is the very object registered as id 2.
	 */
	public final boolean isGameActive() {
		if (owner.screen == getState(2)) {
			return true;
		}
		return false;
	}

	public final void handleTransition(CommandScreen curr, int action) {
		int id= getStateId(curr);
		switch (id) {
		case 2: {
			GameScreen m= (GameScreen) curr;
			if (action == 4) {
                            m.setMenu(12);
			}
			else if (action == 3) {
                            m.setMenu(180);
			}
			else if (action == 2) {
                            m.setMenu(500);
			} 
			else if (action == 5) {
                            // resume a running game or start a new one
                            GameController gameCtrl = (GameController)getState(3);
                            if(gameCtrl != null && gameCtrl.inputBlocked) {
                                System.out.println("Resume game event...");
                                // Both branches put the menu screen into state -30, which gets a
                                // -1 target and no setup in GameScreen.setState.
                                m.setState(-30);
                                owner.showScreen(getState(3));
                                gameCtrl.handleAction();
                            } else {
                                System.out.println("Start new game event...");
                                m.setState(-30);
				owner.showScreen(getState(3));
                                gameCtrl.start();
                            }
                            // Once screen 3 is shown, the owner becomes the MIDlet's screen and is
                            // redrawn. The trial hook runs only past growth stage 1.
                            MainMIDlet.getInstance().setScreen(owner);
                                owner.refresh();
                                if (PetBase.getGrowthStage() > 1) {
                                    TrialController.getInstance().onShow();
                                }
                                gameCtrl.showMenu();
			}
			else if(action == 0) {
                            System.out.println("Quit game and save!!!");
                            GameController gameCtrl;
				// Saves only when a controller exists and its state is neither 0 nor 1. The quit
				// happens either way.
				if ((gameCtrl = (GameController)getState(3)) != null && gameCtrl.state != 0 && gameCtrl.state != 1) {
                                    System.out.println("Control Manager game saving ... ");
					gameCtrl.saveGame();
				}
			MainMIDlet.getInstance().quit();
                        }
			return;
		}
		case 3: {
			GameScreen menu= (GameScreen) getState(2);
			if (action == 2) {
				// leave the game and return to the main menu
				((GameController) getState(3)).pause();
				owner.showScreen(getState(2));
				menu.setState(-5);
				menu.setMenu(500);
			}
			return;
		}
		}
	}

}
