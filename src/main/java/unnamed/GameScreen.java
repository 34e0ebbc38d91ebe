/*
 * Drives the game's front screen as a tick-counted state machine combined with a set of menus.
 * setState picks a state and a tick target. Each onShow call counts ticks and calls advanceState
 * once the target is met, while states with a -1 target wait until a command forces the count to
 * -1 or a handler moves them on directly. The usual path runs from the sound prompt (-2) to either
 * the saved-game load (-4) or state -3, then through startStoryPage and startNewGame to
 * ScreenManager, which hands over to the game screen. In menu state -5, keys and commands flow
 * through setMenu, onKey and handleMenuAction, all guarded by one shared lock.
 */
package unnamed;

import app.MainMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class GameScreen extends CommandScreen {

    /**
     * Tick counts for the timed states, compared with elapsedTicks in onShow. The division is
     * integer division, so with a scale of 100 DELAY_LONG is 30 and DELAY_SHORT is 3. A result of
     * 0 gives a target that onShow treats as neither positive nor negative, so such a state only
     * keeps counting.
     */
    public static final int DELAY_LONG  = 3000 / Dimensions.getScale();
    public static final int DELAY_SHORT = 300  / Dimensions.getScale();
    public static final int DELAY_MEDIUM = 1000 / Dimensions.getScale();
    public static final int DELAY_VERY_LONG = 20000 / Dimensions.getScale();
    public static final int DELAY_TICK = 1000 / Dimensions.getScale();
    private GenericRenderer renderer;
    /**
     * Both are -1 until state -3 or setMenu sets them. enterMenu shifts currentMenu into
     * previousMenu, and setMenu(500) deactivates the assets of previousMenu.
     */
    private int currentMenu = (-1);
    private int previousMenu = (-1);
    private MainMIDlet app;
    private GameAssets display;
    /**
     * Number of entries in a list menu, or of pages in help menus 160 and 170. onKey wraps
     * selectedIndex into 0 to menuItemCount - 1.
     */
    private int menuItemCount;
    private int selectedIndex;
    /**
     * Guards the state and menu fields. setState and setMenu lock it again when they are called
     * from code that already holds it, which Java's reentrant monitors allow.
     */
    private Object lock = new Object();
    /**
     * Static and public, so every instance shares the same current state and other classes can
     * read it. Here only setState writes it.
     */
    public static int currentState;
    /**
     * elapsedTicks counts onShow calls since the last setState. targetTicks is the count that ends
     * the state, or -1 for states that advance only once elapsedTicks is forced to -1.
     */
    private long elapsedTicks;
    private long targetTicks;
    /**
     * Number of text lines that help pages 160 and 170 are scrolled by. It is reset to 0 on each
     * menu entry and each page change.
     */
    private int selectionOffset = 0;
    
    /**
     * Takes the menu asset set and creates the renderer bound to this screen. Registration with
     * ScreenManager happens later, in initView.
     */
    public GameScreen(MainMIDlet midlet) {
        super(midlet.canvas);
        this.app = midlet;
        this.display = GameAssets.getMenuAssets();
        this.renderer = new GenericRenderer(this);
    }

    public final void initView() {
        // Registers this screen under id 2, the id that ScreenManager.handleTransition casts back
        // to GameScreen. A ScreenManager must already exist, because getInstance only returns its
        // static field.
        ScreenManager.getInstance().registerState(this, 2);
    }

    /**
     * Opens the sound prompt (-2). Game assets are refreshed only when they already exist.
     */
    public final void startMenu() {
        synchronized (lock) {
            System.out.println("A: startMenu time millis: " + System.currentTimeMillis());
            // setState runs while this lock is held: its own synchronized block re-enters the
            // lock, and its 50 ms sleep keeps the lock held for that time.
            this.setState(-2);
            System.out.println("B: startMenu time millis: " + System.currentTimeMillis());
            GameAssets assets = GameAssets.getGameAssets();
            if (assets != null) {
                ScreenManager.refreshGameAssets();
            }

            System.out.println("C: startMenu time millis: " + System.currentTimeMillis());

        }
    }

    /**
     * Frees memory and pauses 50 ms before taking the lock, then resets the tick count and chooses
     * the target: -1 gets DELAY_LONG, -4 DELAY_SHORT, -13 DELAY_MEDIUM, -14 DELAY_VERY_LONG and
     * -15 DELAY_TICK, and every other state gets -1. The switch then sets up assets and commands
     * for states -5, -3, -2 and -4. Other states, such as -11 and -30, only get the new counters.
     */
    public final void setState(int state) {
        System.gc();
        try {
            // Thread.sleep is static, so calling it through currentThread() still sleeps the
            // calling thread. An interruption is ignored.
            Thread.currentThread().sleep(50);
        } catch (Exception Ex) {}
        synchronized (lock) {
            GameScreen.currentState = state;
            this.elapsedTicks = 0L;
            // a negative target means the state waits for input instead of a timeout
            this.targetTicks = state == -1 ? (long)DELAY_LONG : (long)(state == -4 ? DELAY_SHORT : (state == -13 ? DELAY_MEDIUM : (state == -14 ? DELAY_VERY_LONG : (state == -15 ? DELAY_TICK : (-1)))));

            switch (state) {
                case -5: {
                    this.clearCommands();
                    break;
                }
                case -3: {
                    System.out.println("setState STATE_SPLASH ...");
                    this.display.activateState(401);
                    System.gc();
                    // State -3 waits for a command, so its target is replaced with -1. onCommand
                    // in state -3 is what moves on from here.
                    this.targetTicks = (-1);
                    if (app.soundOn) {
                        Effects.get().clear();
                        Effects.get().playTrackTitle();
                    }
                    this.display.preloadState(PetStats.codeAt(1));
                    this.display.preloadState(PetStats.codeAt(0));
                    this.display.preloadState(PetStats.codeAt(2));
                    System.gc();
                    // Setting both menu ids to 500 means a later setMenu(500) sees no menu change.
                    // It therefore keeps the selection and commands, and deactivates only 500
                    // before reactivating it.
                    this.currentMenu = 500;
                    this.previousMenu = 500;
                    this.setMenuIndex(0);
                    // A failed icon load is ignored, and the rest of the state setup still runs.
                    try {
                        GenericRenderer.loadImage("/icon.png");
                    } catch (Exception ex) {}
                    this.clearCommands();
                    this.addMenuCommand(cmdBlank3);
                    this.addCommand(cmdBlank1);
                    this.addCommand(cmdStart);
                    TrialController.getInstance().onStart();
                    break;
                }
                case -2: {
                    // Sound prompt. cmdYes and cmdNo are read in onCommand to switch sound on
                    // or off.
                    this.display.activateState(1600);
                    this.addMenuCommand(cmdBlank3);
                    this.addCommand(cmdYes);
                    this.addCommand(cmdNo);
                    break;
                }
                // Loads the saved game before the loading text and the image set are prepared.
                // elapsedTicks was just reset to 0, so the text starts with one dot (0 % 3 = 0).
                case -4: {
                    app.game.loadGame();
                    this.showLoadingText((int)this.elapsedTicks);
                    this.display.activateState(1700);
                    PetBase.setPetImageSet(PetBase.getGrowthStage());
                    try {
                        GenericRenderer.loadImage("/icon.png");
                    } catch (Exception ex) {}

                    TrialController.getInstance().onStart();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Appends one to three dots to locale string 57, cycling with the tick count: tick 4 gives 4 %
     * 3 = 1 and two dots, and tick 5 gives three dots. A negative tick leaves a negative remainder
     * and no dots. The text goes to object 203051 of the current asset set.
     */
    private void showLoadingText(int tick) {
        int loadingStage = tick % 3;
        String dot = "";
        switch (loadingStage) {
            case 0: {
                dot = ".";
                break;
            }
            case 1: {
                dot = "..";
                break;
            }
            case 2: {
                dot = "...";
                break;
            }
        }
        String[] items = new String[]{LocaleStrings.getString(57) + dot};
        String displayText = "";
        int textObjectId = 203051;
        for (int i = 0; i < items.length; i++) {
            displayText = displayText + items[i];
            if (i != items.length - 1) {
                displayText = displayText + "\n";
            }
        }
        this.display.setStateText(displayText, textObjectId);
    }

    /**
     * Runs once onShow sees the tick target met. Intro states -13 to -15 step through
     * handleIntroState. State -4 drops the assets and graphic of state -3, enters state -11 and
     * starts the game. State -2 chooses loading (-4) when a save exists and state -3 otherwise.
     * Any other state does nothing.
     */
    private void advanceState() {
        System.gc();
        synchronized (lock) {
            switch (GameScreen.currentState) {
                case -15:
                case -14:
                case -13: {
                    this.handleIntroState(GameScreen.currentState);
                    break;
                }
                case -4: {
                    System.out.println("Proceed to main game ...");
                    this.display.deactivateState(401);
                    try {
                        System.out.println("memory before unload"+Runtime.getRuntime().freeMemory());
                        GenericRenderer.unloadGraphics("/splash.png");
                        System.out.println("memory after unload"+Runtime.getRuntime().freeMemory());
                    } catch (Exception Ex) {
                        System.out.println("unload graphic error error");
                    }
                    Effects.get().clear();
                    // Because state -11 is set first, onKey routes keys to the menu handling even
                    // when startStoryPage falls back to the main menu.
                    this.setState(-11);
                    this.startStoryPage();
                    break;
                }
                case -2: {
                    // Removes the Yes and No commands of the prompt before the next state adds its
                    // own.
                    this.clearCommands();
                    this.display.deactivateState(1600);
                    if (app.game.hasGameSave()) {
                        this.setState(-4);
                        break;
                    }
                    this.setState(-3);
                    break;
                }
            }
        }
    }

    /**
     * Steps the intro chain from -13 to -14 to -15. From -15, or when passed -5, it starts the
     * game, and it ignores any other state. startStoryPage passes -5 to skip the chain.
     */
    private void handleIntroState(int state) {
        if (state != -5) {
            if (state == -13) {
                this.setState(-14);
                return;
            }
            if (state == -14) {
                this.setState(-15);
                return;
            }
            if (state != -15) return;
        }
        this.startNewGame();
    }

    /**
     * Used on both the load path and the new-game path. It resets GameData, deactivates the assets
     * of menu 500 and of states -3 and -4, and enters state -11. It then asks ScreenManager for
     * action 5, which resumes the controller when it is blocked for input and starts it otherwise.
     */
    private void startNewGame() {
        System.out.println("State proceed to new game............");
        GameData.reset();
        this.display.deactivateState(500);
        this.display.deactivateState(401);
        this.display.deactivateState(1700);
        this.setState(-11);
        ScreenManager.getInstance().handleTransition(this, 5);
    }

    /**
     * enterMenu must run first. It records the previous menu that case 500 deactivates.
     */
    public final void setMenu(int id) {
        synchronized (lock) {
            this.enterMenu(id);
            switch (id) {
                case 500: {
                    System.out.println("SetMenu main menu ...");
                    this.display.deactivateState(this.previousMenu);
                    this.display.activateState(500);
                    // Five entries, which handleMenuAction maps by index 0 to 4 onto menus 180,
                    // 160, 170, 1800 and 1900.
                    this.menuItemCount = 5;
                    break;
                }
                case 180: {
                    System.out.println("SetMenu settings menu ...");

                    this.display.deactivateState(500);
                    this.display.activateState(180);
                    this.menuItemCount = 5;
                    this.showMenuText(180);
                    break;
                }
                case 1900: {
                    System.out.println("SetMenu exitGame menu ...");

                    this.display.deactivateState(500);
                    this.display.activateState(1900);
                    // Starts on index 1, the entry that handleMenuAction treats as going back to
                    // the main menu, so an immediate select does not confirm the action. Menu 1800
                    // does the same.
                    this.setMenuIndex(1);
                    this.menuItemCount = 2;
                    break;
                }
                case 1800: {
                    System.out.println("SetMenu resetPet menu ...");

                    this.display.deactivateState(500);
                    this.display.activateState(1800);
                    this.setMenuIndex(1);
                    this.menuItemCount = 2;
                    break;
                }
                case 170: {
                    System.out.println("SetMenu howtoraise menu ...");

                    // menuItemCount is set before showMenuText because the page label reads it:
                    // with 13 pages and selectedIndex 0, the label is 1/13.
                    this.menuItemCount = 13;
                    this.showMenuText(170);
                    GenericRenderer.setSelectedItem(this.selectedIndex, 170);
                    this.display.deactivateState(500);
                    this.display.activateState(170);
                    // Reapplies the scroll offset, which enterMenu has just reset to 0.
                    GenericRenderer.applyScrollLines(this.selectionOffset, this.currentMenu);
                    break;
                }
                case 160: {
                    System.out.println("SetMenu howtoplay menu ...");

                    this.menuItemCount = 9;
                    this.showMenuText(160);
                    GenericRenderer.setSelectedItem(this.selectedIndex, 160);
                    this.display.deactivateState(500);
                    this.display.activateState(160);
                    GenericRenderer.applyScrollLines(this.selectionOffset, this.currentMenu);
                    break;
                }
            }

            // super.display is the CommandScreen field, which is distinct from this class's
            // GameAssets display. Commands are added only when no left command is set. enterMenu
            // clears them whenever the menu id changes, so reopening the same menu keeps the
            // current ones.
            if (super.display.leftCommand == null) {
                System.out.println("set menu -- add command");
                this.clearCommands();
                // Help pages get the blank command in place of Select.
                this.addMenuCommand((id == 170 || id == 160) ? cmdBlank3 : cmdSelect);
                this.addCommand(cmdBlank3);
                this.addCommand(cmdBack);
            }
        }
    }

    /**
     * Builds the text for menus 160, 170 and 180 and hands it to their text object. Help pages
     * show only a page label, so selectedIndex 2 of 9 pages gives 3/9. The settings menu joins the
     * lines from buildMenuItems with newlines. Only these three ids are valid, because
     * buildMenuItems returns null for every other id and the loop reads items.length.
     */
    private void showMenuText(int menuId) {
        String curString = "";
        String[] items = this.buildMenuItems(menuId);
        int textObjectId = 0;
        switch (menuId) {
            case 170: {
                items = new String[]{"" + (this.selectedIndex + 1) + "/" + this.menuItemCount};
                textObjectId = 103100;
                break;
            }
            case 160: {
                items = new String[]{"" + (this.selectedIndex + 1) + "/" + this.menuItemCount};
                textObjectId = 100070;
                break;
            }
            case 180: {
                textObjectId = 101061;
                break;
            }
        }
        System.out.println("menu ID: " + menuId);
        for (int i = 0; i < items.length; ++i) {
            curString = curString + items[i];
            if (i == items.length - 1) continue;
            curString = curString + "\n";
        }
        this.display.setStateText(curString, textObjectId);
    }

    /**
     * Shifts the menu ids, resets scrolling, sets GraphicsUtil.wrapText and puts the canvas on
     * screen. When the id changes, the selection goes back to 0 unless the rule below keeps it,
     * and the commands are cleared so that setMenu rebuilds them.
     */
    private void enterMenu(int id) {
        this.previousMenu = this.currentMenu;
        this.currentMenu = id;
        System.out.println("initMenuList() -- currMenu: " + this.currentMenu + " ;prevMenu: " + this.previousMenu);
        System.out.println("CurrState: " + GameScreen.currentState);
        this.selectionOffset = 0;
        GraphicsUtil.wrapText = true;
        if (this.currentMenu != this.previousMenu) {
            // returning to the main menu from a sub menu keeps the highlighted entry
            if (id != 500 || this.previousMenu != 180 && this.previousMenu != 160 && this.previousMenu != 170 && this.previousMenu != 1800 && this.previousMenu != 1900) {
                this.setMenuIndex(0);
            }
            this.clearCommands();
        }
        this.app.setScreen(this.app.canvas);

    }

    /**
     * Only the list menus 180, 500, 1800 and 1900 position a row; help pages mark their page
     * through GenericRenderer.setSelectedItem instead. currentMenu must already hold the target
     * menu, which is why enterMenu updates it before any call here.
     */
    private void setMenuIndex(int index) {
        System.out.println("menu index= " + index);
        this.selectedIndex = index;
        if (this.currentMenu == 180 || this.currentMenu == 500 || this.currentMenu == 1800 || this.currentMenu == 1900) {
            GenericRenderer.positionItemRow(this.currentMenu, index);
        }
    }

    public final GenericRenderer getScreen() {
        return this.renderer;
    }

    /**
     * Advances when a positive target is reached, or when a -1 target equals elapsedTicks, which
     * happens only after a handler sets elapsedTicks to -1. Otherwise the count rises, but never
     * from -1, so a forced -1 waits for the next call. Example: in state -4 with DELAY_SHORT 3,
     * the first three calls raise the count from 0 to 3 and the fourth advances.
     */
    public final void onShow() {
        if (this.targetTicks > 0L && this.elapsedTicks >= this.targetTicks || this.targetTicks < 0L && this.elapsedTicks == this.targetTicks) {
            this.advanceState();
        } else {
            synchronized (lock) {
                if (this.elapsedTicks >= 0L) {
                    ++this.elapsedTicks;
                }
            }
            // The loading text is redrawn with the new count, so the dots cycle every three calls.
            if (GameScreen.currentState == -4) {
                this.showLoadingText((int)this.elapsedTicks);
                // The trial-over form's OK drops the pet before the splash replaces the load.
                Pet2 pet = Pet2.getInstance();
                if (pet != null) {
                    pet.tick();
                }
            }
        }
        if (this.display != null) {
            this.display.advanceFrames();
        }
    }

    /**
     * The codes tested here equal the MIDP Canvas game actions UP 1, LEFT 2, RIGHT 5, DOWN 6 and
     * FIRE 8. Outside menu states -5 and -11, only the intro states react, and each key steps the
     * intro chain on. In the menu states, 8 runs the selected entry. On help pages 160 and 170,
     * LEFT and RIGHT turn pages and UP and DOWN scroll, while list menus move the selection with
     * UP and DOWN.
     */
    public final void onKey(int keyCode) {
        int typeid = -1;
        System.out.println("handleGameAciton -- gameAction: " + keyCode);
        if (keyCode == 8 && this.currentMenu == 7 && this.selectedIndex == 0) {
            ScreenManager.getInstance().handleTransition(this, 7);
        } else {
            if (GameScreen.currentState != -5 && GameScreen.currentState != -11) {
                if (GameScreen.currentState == -13 || GameScreen.currentState == -14 || GameScreen.currentState == -15) {
                    this.handleIntroState(GameScreen.currentState);
                    System.out.println("state_story");
                }
            } else if (keyCode == 8) {
                this.handleMenuAction(this.currentMenu, this.selectedIndex);
            } else {
                synchronized (lock) {
                    if (keyCode == 2 && (this.currentMenu == 160 || this.currentMenu == 170)) {
                        --this.selectedIndex;
                    } else if (keyCode == 5 && (this.currentMenu == 160 || this.currentMenu == 170)) {
                        ++this.selectedIndex;
                    } else if(keyCode == 1) {
                        if(this.currentMenu == 160 || this.currentMenu == 170) {
                            GenericRenderer.getVisibleLineCount();
                            GenericRenderer.measureTextLines(this.currentMenu);
                            selectionOffset--;
                            if(selectionOffset <= 0) selectionOffset = 0;
                            GenericRenderer.applyScrollLines(selectionOffset, this.currentMenu);
                        } else if (this.currentMenu == 500 || this.currentMenu == 180 || this.currentMenu == 7 || this.currentMenu == 1900 || this.currentMenu == 1800) {
                            this.selectedIndex--;
                        }
                    } else if (keyCode == 6) {
                        if (this.currentMenu == 160 || this.currentMenu == 170) {
                            int renderHeight = GenericRenderer.getVisibleLineCount();
                            int contentHeight = GenericRenderer.measureTextLines(this.currentMenu);
                            selectionOffset++;
                            // keep the last text line from scrolling above the visible area
                            int offsetLimit = contentHeight - selectionOffset;
                            // Example: with 12 content lines and 8 visible, offset 4 becomes 5 and
                            // the limit is 7 < 8, so the offset drops back to 4, the most that
                            // still fills the view. Content shorter than the view drives the
                            // offset negative, and the next line clamps it to 0.
                            if (offsetLimit < renderHeight) selectionOffset -= (renderHeight - offsetLimit);
                            if (selectionOffset <= 0) selectionOffset = 0;
                            GenericRenderer.applyScrollLines(selectionOffset, this.currentMenu);
                        } else if (this.currentMenu == 500 || this.currentMenu == 180 || this.currentMenu == 7 || this.currentMenu == 1900 || this.currentMenu == 1800) {
                            this.selectedIndex++;
                        }
                    }
                    // Wraps in both directions: on page 9 of 9 (index 8), RIGHT gives 9, which
                    // wraps to 0, and stepping below index 0 gives menuItemCount - 1.
                    if (this.selectedIndex >= this.menuItemCount) {
                        this.selectedIndex = 0;
                    } else if (this.selectedIndex < 0) {
                        this.selectedIndex = this.menuItemCount - 1;
                    }
                    this.setMenuIndex(this.selectedIndex);
                    // show scroll menu text
                    if (keyCode == 2 || keyCode == 5) {
                        if (this.currentMenu == 160) {
                            this.display.deactivateState(typeid = 160);
                            GenericRenderer.setSelectedItem(this.selectedIndex, typeid);
                            this.showMenuText(typeid);
                            this.display.activateState(typeid);
                        } else if (this.currentMenu == 170) {
                            this.display.deactivateState(typeid = 170);
                            GenericRenderer.setSelectedItem(this.selectedIndex, typeid);
                            this.showMenuText(typeid);
                            this.display.activateState(typeid);
                        }
                        // Each new page starts unscrolled.
                        this.selectionOffset = 0;
                        GenericRenderer.applyScrollLines(this.selectionOffset, this.currentMenu);
                    }
                }
            }
        }
    }

    /**
     * In state -3, a running timer is cut short by jumping elapsedTicks to the target, so the next
     * onShow advances. A -1 target does not qualify.
     */
    public final void onKeyRelease(int keyCode) {
        if (GameScreen.currentState == -3 && this.targetTicks > 0L && this.elapsedTicks < this.targetTicks) {
            this.elapsedTicks = this.targetTicks;
        }
    }

    /**
     * Returns the settings lines for menu 180 and null for any other id. Each line is a label
     * string followed by its value. The sound, vibration and care-icon flags use string 44 when
     * set and 45 otherwise. Frame colors 0 to 5 map to strings 49, 50, 51, 52, 54 and 53, and
     * languages 0, 1 and 2 map to strings 46, 48 and 47. Any other color or language adds nothing.
     * When app.ready is false, the vibration line is left out, so four lines come back.
     */
    private String[] buildMenuItems(int id) {
        String[] items = null;
        switch (id) {
            case 180: {
                items = this.app.ready ? new String[]{LocaleStrings.getString(39) + LocaleStrings.getString(this.app.soundOn ? 44 : 45), LocaleStrings.getString(40) + LocaleStrings.getString(this.app.vibraOn ? 44 : 45), LocaleStrings.getString(41) + LocaleStrings.getString(GameData.isCareIconOn() ? 44 : 45), LocaleStrings.getString(42) + (GameData.getFrameColor() == 0 ? LocaleStrings.getString(49) : (GameData.getFrameColor() == 1 ? LocaleStrings.getString(50) : (GameData.getFrameColor() == 3 ? LocaleStrings.getString(52) : (GameData.getFrameColor() == 2 ? LocaleStrings.getString(51) : (GameData.getFrameColor() == 4 ? LocaleStrings.getString(54) : (GameData.getFrameColor() == 5 ? LocaleStrings.getString(53) : "")))))), LocaleStrings.getString(43) + (this.app.languageIndex == 0 ? LocaleStrings.getString(46) : (this.app.languageIndex == 1 ? LocaleStrings.getString(48) : (this.app.languageIndex == 2 ? LocaleStrings.getString(47) : "")))} : new String[]{LocaleStrings.getString(39) + LocaleStrings.getString(this.app.soundOn ? 44 : 45), LocaleStrings.getString(41) + LocaleStrings.getString(GameData.isCareIconOn() ? 44 : 45), LocaleStrings.getString(42) + (GameData.getFrameColor() == 0 ? LocaleStrings.getString(49) : (GameData.getFrameColor() == 1 ? LocaleStrings.getString(50) : (GameData.getFrameColor() == 3 ? LocaleStrings.getString(52) : (GameData.getFrameColor() == 2 ? LocaleStrings.getString(51) : (GameData.getFrameColor() == 4 ? LocaleStrings.getString(54) : (GameData.getFrameColor() == 5 ? LocaleStrings.getString(53) : "")))))), LocaleStrings.getString(43) + (this.app.languageIndex == 0 ? LocaleStrings.getString(46) : (this.app.languageIndex == 1 ? LocaleStrings.getString(48) : (this.app.languageIndex == 2 ? LocaleStrings.getString(47) : "")))};
                break;
            }
        }
        return items;
    }

    /**
     * Handles soft-key and list commands according to the current state: the sound prompt (-2),
     * state -3, the running state (-11) and menu state -5. Any other state only logs.
     */
    public final void onCommand(Command command, Displayable disp) {
        System.out.println("Handle Command -- type: " + command.getLabel() + "!!!");
        if (GameScreen.currentState == -2) {
            MainMIDlet mainMIDlet = this.app;
            if (command == cmdYes) {
                mainMIDlet.setSoundEnabled(true);
            } else if (command == cmdNo) {
                mainMIDlet.setSoundEnabled(false);
            }
            // Any command, not just Yes or No, forces the count to -1, which matches the prompt's
            // -1 target, so the next onShow runs advanceState.
            synchronized (lock) {
                this.elapsedTicks = (-1);
            }
        } else if (GameScreen.currentState == -3) {
            // Leaving state -3 frees its graphic and clears effects before startStoryPage starts
            // the game. A failed unload is logged and ignored.
            try {
                System.out.println("memory before unload"+Runtime.getRuntime().freeMemory());
                GenericRenderer.unloadGraphics("/splash.png");
                System.out.println("memory after unload"+Runtime.getRuntime().freeMemory());
            } catch (Exception Ex) {
                System.out.println("unload graphic error error");
            }
            Effects.get().clear();
            this.startStoryPage();
        } else if (GameScreen.currentState == -11) {
            // The exit confirmation opens whichever command was given. Only Exit and Back also
            // switch to menu state -5 first.
            if(command == cmdExit ||
                    command == cmdBack) {
                this.setState(-5);
            }
            this.setMenu(1900);
        } else if (GameScreen.currentState == -5) {
            // The display's back command first acts like key 8 on the current selection, and the
            // command then still goes through the checks below.
            if(command == super.display.backCommand) {
                this.onKey(8);
            }
            if (command == List.SELECT_COMMAND) {
                System.out.println("handle selected item command, currId: " + this.currentMenu + " ;selectedIndex: " + this.selectedIndex);
                // For SELECT_COMMAND, disp must be a List, because its selected index replaces
                // selectedIndex before the action runs.
                this.selectedIndex = ((List)disp).getSelectedIndex();
                this.handleMenuAction(this.currentMenu , this.selectedIndex);
            } else {
                ScreenManager scManager = ScreenManager.getInstance();
                switch (this.currentMenu) {
                    case 180:
                    case 170:
                    case 160:
                        // Help and settings pages reset their scroll and then fall through to the
                        // shared Back/Menu/No handling.
                        this.selectionOffset = 0;
                        GenericRenderer.applyScrollLines(this.selectionOffset, this.currentMenu);
                    case 1900:
                    case 1800:
                        // Yes on these menus sends action 0, which saves where needed and quits.
                        // Back, Menu and No return to the main menu with this menu's entry
                        // highlighted.
                        if (command == cmdBack || command == cmdMenu || command == cmdNo) {
                            this.returnToMenuRoot();
                        } else if (command == cmdYes) {
                            scManager.handleTransition(this, 0);
                        }
                        break;
                    case 500:
                        // Back on the main menu starts or resumes the game through startStoryPage.
                        if (command == cmdBack) {
                            this.startStoryPage();
                        }
                        break;
                }
            }
        } else {
            System.out.println("no Command action taken!!!");
        }
    }

    /**
     * currentMenu is read before the transition because action 2 calls setMenu(500), which
     * overwrites it. The index chosen afterwards mirrors handleMenuAction case 500, so leaving
     * 1800 highlights index 3.
     */
    private void returnToMenuRoot() {
        ScreenManager scManager = ScreenManager.getInstance();
        int menuId = this.currentMenu;
        scManager.handleTransition(this, 2);
        // highlight the main menu entry that opened the sub menu
        if(menuId == 180) {
            this.setMenuIndex(0);
        } else if(menuId == 160) {
            this.setMenuIndex(1);
        } else if(menuId == 170) {
            this.setMenuIndex(2);
        } else if(menuId == 1800) {
            this.setMenuIndex(3);
        } else if(menuId == 1900) {
            this.setMenuIndex(4);
        }
    }

    /**
     * Runs the selected entry of a menu. The main menu opens a sub menu. Menu 7 sends action 7 or
     * returns to the main menu. Settings entries change one value and redraw through setMenu(180).
     * Index 0 of 1800 resets everything and returns to state -3, and index 0 of 1900 quits through
     * action 0. Index 1 of either goes back to the main menu.
     */
    private void handleMenuAction(int menuId, int selectedId) {
        System.out.println("menory: handleMenuAction -- start: "+Runtime.getRuntime().freeMemory());
        ScreenManager scManager = ScreenManager.getInstance();
        switch (menuId) {
            case 500: {
                int menuNext = -1;
                switch (selectedId) {
                    case 0: {
                        menuNext = 180;
                        break;
                    }
                    case 1: {
                        menuNext = 160;
                        break;
                    }
                    case 2: {
                        menuNext = 170;
                        break;
                    }
                    case 3: {
                        menuNext = 1800;
                        break;
                    }
                    case 4: {
                        menuNext = 1900;
                        break;
                    }
                }
                if (menuNext != -1) {
                    this.setMenu(menuNext);
                }
                break;
            }
            case 7: {
                switch (selectedId) {
                    case 0: {
                        scManager.handleTransition(this, 7);
                        break;
                    }
                    case 1: {
                        this.setState(-5);
                        this.setMenu(500);
                        this.setMenuIndex(0);
                        break;
                    }
                }
                break;
            }
            // setMenu(180) re-enters the same menu, so enterMenu keeps the commands and the index.
            // setMenuIndex then repositions the row, which setMenu does not do for 180.
            case 180: {
                synchronized (lock) {
                    switch (selectedId) {
                        case 0: {
                            this.app.toggleSound();
                            this.setMenu(180);
                            this.setMenuIndex(selectedId);
                            
                            break;
                        }
                        case 1: {
                            this.app.toggleVibra();
                            this.setMenu(180);
                            this.setMenuIndex(selectedId);
                            break;
                        }
                        case 2: {
                            GameData.toggleCareIcon();
                            this.setMenu(180);
                            this.setMenuIndex(selectedId);
                            break;
                        }
                        case 3: {
                            GameData.nextFrameColor();
                            GameData.applyFrameColor();
                            this.setMenu(180);
                            this.setMenuIndex(selectedId);
                            break;
                        }
                        case 4: {
                            // The commands are cleared and re-added before setMenu, since setMenu
                            // adds them only when no left command is set.
                            this.app.cycleLanguage();
                            this.clearCommands();
                            this.addMenuCommand(cmdSelect);
                            this.addCommand(cmdBlank3);
                            this.addCommand(cmdBack);
                            this.setMenu(180);
                            this.setMenuIndex(selectedId);
                            break;
                        }
                    }
                }
                break;
            }

            case 1800: {
                synchronized (lock) {
                    switch (selectedId) {
                        case 0: {
                            // The same sequence as restartGame: wipe the game, restart effects,
                            // clear the asset slots and GameData, then enter state -3.
                            this.app.game.resetGame();
                            Effects.get().clear();
                            Effects.get().start();
                            this.display.resetSlots();
                            GameData.reset();
                            this.setState(-3);
                            break;
                        }
                        case 1: {
                            this.returnToMenuRoot();
                            break;
                        }
                    }

                    // This break sits inside the synchronized block but leaves the outer switch,
                    // so 1800 does not fall into 1900.
                    break;
                }
            }
            case 1900: {
                synchronized (lock) {
                    switch (selectedId) {
                        case 0: {
                            ScreenManager.getInstance().handleTransition(this, 0);
                            break;
                        }
                        case 1: {
                            this.returnToMenuRoot();
                            break;
                        }
                    }

                    break;
                }
            }

        }
        System.out.println("menory: handleMenuAction -- end: "+Runtime.getRuntime().freeMemory());
    }

    /**
     * Starts the game through handleIntroState(-5) when app.running is set, and shows the main
     * menu otherwise.
     */
    private void startStoryPage() {
        TrialController.getInstance();
        if (this.app.running) {
            System.out.println("Memory: startStoryPage: "+Runtime.getRuntime().freeMemory());
            this.handleIntroState(-5);
        } else {
            System.out.println("invalid license: return back to main menu");
            this.setMenu(500);
        }
    }

    /**
     * Public entry for the same reset as the first entry of menu 1800, ending in state -3.
     */
    public final void restartGame() {
        this.app.game.resetGame();
        Effects.get().clear();
        Effects.get().start();
        this.display.resetSlots();
        GameData.reset();
        this.setState(-3);
    }

}
