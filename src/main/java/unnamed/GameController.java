/*
 * Runs the pet's main screen as a state machine over integer states, driven by a per-frame
 * callback, key codes and soft-key commands. Each frame, onShow ticks the pet in the active
 * states, advances animation frames through the shared GameAssets, and lets updateStateTimers end
 * timed phases, which often calls setState to enter the next state and draw its icons. onKey and
 * onCommand move a menu cursor, pick sub-entries, play the mini game and step the clock screen,
 * while handleAction returns most states to the main screen. initAssets has to run before start or
 * any frame, because every display call goes through the static display field, and the static lock
 * keeps frame advance, timer handling and state switches from running at the same time. saveGame
 * and loadGame write and read the pet record under CRSave in midlet.storage, gated by the
 * KEY_GAMESAVE flag.
 */
package unnamed;

import app.MainMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Drives the pet screen as a numbered state machine. Keys and commands change state, and a
 * per-frame tick advances timed transitions and toggles icon codes on display.
 */
public final class GameController extends CommandScreen {

    /**
     * Gives access to storage, which holds the save record and its flag, and to currentScreen,
     * which is passed along whenever this class sends itself cmdBack.
     */
    private MainMIDlet midlet;
    private PageCanvas screen;
    /**
     * Public current state. setState is the path that also resets the timer pair and runs entry
     * steps; its switch has cases for 1 to 6 and 8 to 14.
     */
    public int state;
    /**
     * Ticks spent in the current timed phase. updateStateTimers adds one only while it is 0 or
     * more, so -1 freezes it; that frozen -1 is also what lets keys and cmdMenu act in state 13.
     */
    private long stateTicks;
    /**
     * Phase length in ticks. setState gives it SHORT_WAIT for state 1 and -1 for every other
     * state, and the cases of timed states overwrite it with their own length.
     */
    private long stateDuration;
    /**
     * Static monitor held by advanceFrames, updateStateTimers and setState, so frame advance,
     * timer handling and state switching run one at a time even when called from different
     * threads.
     */
    private static Object lock = new Object();
    /**
     * While true, onShow, onKey and onCommand return straight away, so timers stop and input is
     * dropped. pause sets it; start, resetGame, handleAction and entering state 1 clear it.
     */
    public boolean inputBlocked;
    /**
     * These waits are tick counts. Dimensions.getScale() must not return 0, or class initialization
     * throws. A result of 0, which comes from scale() above 1000, turns the timeout off, because a
     * duration is checked only when it is positive.
     */
    public static final int SHORT_WAIT = 1000 / Dimensions.getScale();
    /**
     * Length of the mini game scoreboard phase, step 5.
     */
    public static final int MEDIUM_WAIT = 1500 / Dimensions.getScale();
    /**
     * Length of the step 2 window in which a guess must come before the mini game is left as if
     * Back had been pressed.
     */
    public static final int LONG_WAIT = 15000 / Dimensions.getScale();
    /**
     * Set by the constructor to the newest controller, so getInstance returns null until one is
     * built.
     */
    private static GameController instance;
    /**
     * Static and shared with the static helpers below. initAssets fills it; start, setState,
     * onShow and the key handlers call it without a null check.
     */
    private static GameAssets display = null;
    private RenderSettings settings = null;
    /**
     * Counts ticks taken in the pet-ticking states; onShow tests it before incrementing, so
     * settings.defaultHeight drops on ticks 0, 5, 10 and so on.
     */
    private int tickCount = 0;
    /**
     * Menu position from 0 to 8. Index 4 is never selected, and 8 is the page with cmdClock.
     * State 13 reuses this field as a 0/1 page toggle.
     */
    private int menuIndex;
    /**
     * Selected entry in states 3 and 4 (0 to 1) and state 9 (0 to 3); setState(2) sets it to -1.
     * returnToMenu reads it to redraw the selection icon when the pet is still busy.
     */
    private int subIndex;
    /**
     * Upper bound for the subIndex wrap-around: 1 in states 3 and 4, 3 in state 9.
     */
    private int maxSubIndex;
    /**
     * Animation id returned by playAnimation when states 3, 4, 5 and 9 are entered; start resets
     * it to 0.
     */
    private int savedAnimation;
    /**
     * Player and opponent round scores of the current mini game. startMinigame zeroes both, each
     * guess key in step 2 adds one to exactly one of them, and the game ends when they sum to 5.
     */
    private int playerWins;
    private int opponentWins;
    /**
     * Mini game phase from 0 to 6. Timers move it 0 to 1 to 2, a guess moves 2 to 3, 3 goes to 4,
     * and 4 goes back to 2 or, after five rounds, on to 5; 5 goes to 6, and 6 starts a new game at
     * 0.
     */
    private int miniGameStep;
    /**
     * Outcome of the latest round: 0 when the guess matched, 1 when it missed. Step 3 uses it to
     * pick the good or bad reaction.
     */
    private int lastRoundLost;
    /**
     * Clock screen phase: 0 during the 16 ticks after startClock, 1 with the timer stopped until a
     * confirm key, 2 during the 16 ticks before the main screen returns.
     */
    private int clockStep;
    /**
     * Ready-to-die phase: 0 for the first 360 ticks, 1 while the egg icons show for 120 ticks.
     */
    private int eggStep;
    /**
     * Time read first from the save record, which is the current time when saveGame last ran;
     * loadGame checks schedules 2 to 5 against it.
     */
    private Stats lastQuitTime = null;
    public Pet2 pet;
    /**
     * Frames during which onKey ignores keys. A press of key 1, 2, 5, 6 or 8 sets it to 2 and
     * onShow lowers it by one per frame, so the next two frames drop keys.
     */
    private int inputCooldown = 0;

    public static GameController getInstance() {
        return instance;
    }

    /**
     * Registers itself as the shared instance before building the PageCanvas and render settings;
     * the display assets are loaded separately by initAssets.
     */
    public GameController(MainMIDlet midlet) {
        super(midlet.canvas);
        instance = this;
        screen = new PageCanvas(this);
        settings = new RenderSettings();
        this.midlet = midlet;
        new Random(System.currentTimeMillis());
    }

    /**
     * Copies the shared GameAssets into the static display field. It has to run before start,
     * setState or any frame, since those dereference display.
     */
    public final void initAssets() {
        System.out.println("GameController setGameAssets...");
        display = GameAssets.getGameAssets();
        if (display == null) {
            System.out.println((new StringBuffer()).append("GameController: ").append(display).toString() == null);
        }
    }

    /**
     * Registers this controller with ScreenManager under id 3.
     */
    public final void initView() {
        ScreenManager.getInstance().registerState(this, 3);
    }

    public final GenericRenderer getScreen() {
        return screen;
    }

    /**
     * initAssets must have run first, since both branches use display. A stored save with a
     * dead pet opens on the death screen. Without a save, the world is reset before the pet is
     * created.
     */
    public final void start() {
        System.out.println("Start activating");
        Effects effects;
        if (hasGameSave()) {
            System.out.println("Start with previous pet");
            inputBlocked = false;
            GameData.setMode(0);
            pet = Pet2.create();
            // Both branches open on menu page 8 with no sub-entry selected and animation 0 saved.
            menuIndex = 8;
            subIndex = -1;
            maxSubIndex = -1;
            savedAnimation = 0;
            setState(pet.isDead() ? 13 : 2);
            effects = Effects.get();
        } else {
            System.out.println(
                    "Start New Game with a new Pet");
            inputBlocked = false;
            GameData.resetWorld();
            GameData.setMode(0);
            pet = Pet2.create();
            menuIndex = 8;
            subIndex = -1;
            maxSubIndex = -1;
            savedAnimation = 0;
            setState(2);
            effects = Effects.get();
        }


        effects.clear();

        System.out.println("Done activating");
        display.activateState(0);

    }

    /**
     * Puts the world back to mess 0 with the light on, resets the pet and clears KEY_GAMESAVE.
     * Only the flag is cleared: hasGameSave and loadGame check it before reading CRSave, so the
     * old bytes are ignored until saveGame writes new ones. A storage failure is printed and the
     * in-memory reset still stands.
     */
    public final void resetGame() {
        inputBlocked = false;
        GameData.setWorldMess(0);
        GameData.setLightOn(true);
        Pet2.resetPet();
        try {
            midlet.storage.putBoolean("KEY_GAMESAVE", false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Blocks input and stops onShow from running, which also freezes every state timer;
     * handleAction clears the flag again.
     */
    public final void pause() {
        inputBlocked = true;
    }

    /**
     * States 3, 4, 5, 6, 8, 9 and 10 are abandoned for state 2 with the pet stopped and its saved
     * animation replayed; state 2 only redraws its menu page; state 11 skips straight to clock
     * step 1 with the timer stopped. States 1, 12, 13 and 14 are left as they are. In every case
     * inputBlocked is cleared, so this also resumes after pause.
     */
    public final void handleAction() {
        if (state == 3 || state == 4 || state == 6 || state == 9 || state == 5 || state == 10 || state == 8) {
            Effects.get().clear();
            setState(2);
            // The menu page icons are redrawn only when care icons are on; otherwise just the care
            // markers 980 to 988 are removed.
            if (GameData.isCareIconOn()) {
                showMenuPage(menuIndex);
            } else {
                clearMenuIcons();
            }
            display.activateState(0);
            pet.stop();
            pet.playAnimation(savedAnimation);
        } else if (state == 2) {
            if (GameData.isCareIconOn()) {
                showMenuPage(menuIndex);
            } else {
                clearMenuIcons();
            }
            display.activateState(0);
        } else if (state == 11) {
            // Same steps as the clock timer's step 0 expiry plus icon 0, so this skips the first
            // 16 ticks of the clock screen.
            clockStep = 1;
            GameData.setMode(2);
            if (!GameData.isLightOn()) {
                display.activateState(16);
            }
            display.activateState(0);
            display.activateState(32);
            stateDuration = -1L;
            stateTicks = -1L;
        }
        inputBlocked = false;
    }

    /**
     * Rebuilds the soft keys for the current menu page: page 8 gets cmdClock and cmdBlank1, any
     * other page cmdConfirm and cmdCancel, and cmdMenu is added last. setState(2) builds the same
     * layout inline.
     */
    public final void showMenu() {
        clearCommands();
        if (menuIndex != 8) {
            addMenuCommand(cmdConfirm);
            removeCommand(cmdBlank1);
            addCommand(cmdCancel);
        } else {
            addMenuCommand(cmdClock);
            addCommand(cmdBlank1);
        }
        addCommand(cmdMenu);
    }

    public final boolean isIntermezzo() {
        return state == 1;
    }

    public final boolean isClockState() {
        return state == 11;
    }

    /**
     * Per-frame entry point, skipped entirely while inputBlocked, so pause freezes timers as well
     * as input. The pet ticks only in states 2, 3, 4, 5, 6, 9, 10 and 11; states 1, 8, 12, 13 and
     * 14 advance frames and timers without it.
     */
    public final void onShow() {
        if (inputBlocked) {
            return;
        }
        if (inputCooldown > 0) {
            inputCooldown--;
        }
        if (state == 2 || state == 3 || state == 4 || state == 5 || state == 6 || state == 9 || state == 10
                || state == 11) {
            if (pet != null) {
                pet.tick();
            }
            if (tickCount++ % 5 == 0) {
                settings.defaultHeight--;
            }
        }
        advanceFrames();
        updateStateTimers();
    }

    /**
     * Advances the display's animation frames while holding the shared lock, so this never runs
     * during a state switch or timer update.
     */
    private static void advanceFrames() {
        synchronized (lock) {
            display.advanceFrames();
        }
    }

    /**
     * Every call first resets stateTicks to 0, gives stateDuration SHORT_WAIT for state 1 and -1
     * otherwise, and clears all commands; each case then runs the entry steps of the new state.
     * oldState is kept only so entering state 2 can clear the icons of state 5, 9 or 11. States 1,
     * 6, 8, 10, 12 and 14 add no commands, so they end with none.
     */
    public final void setState(int newState) {
        int oldState = state;
        state = newState;
        stateTicks = 0L;
        stateDuration = newState == 1 ? SHORT_WAIT : -1L;
        clearCommands();
        // The lock is also held by advanceFrames and updateStateTimers. setState is called from
        // inside updateStateTimers, which works because Java monitors are reentrant.
        synchronized (lock) {
            switch (state) {
                default:
                    break;

                case 1: // '\001'
                    inputBlocked = false;
                    break;

                // Entering the main screen removes the key feedback icons 300 to 302, the
                // selection icons 200 and 201, icons 1086 to 1089 of states 3 and 4, and 2002 and
                // 2003, whatever the previous state was.
                case 2: // '\002'
                    subIndex = -1;
                    display.deactivateState(300);
                    display.deactivateState(301);
                    display.deactivateState(302);
                    display.deactivateState(200);
                    display.deactivateState(201);
                    display.deactivateState(1088);
                    display.deactivateState(1089);
                    display.deactivateState(1086);
                    display.deactivateState(1087);
                    display.deactivateState(2002);
                    display.deactivateState(2003);
                    // Only leaving the mini game, barometer or clock needs its own clearing
                    // helper; the icons of the other states are covered by the fixed list above.
                    switch (oldState) {
                        case 5: // '\005'
                            clearMinigameIcons();
                            break;

                        case 9: // '\t'
                            clearBarometerIcons();
                            break;

                        case 11: // '\013'
                            clearClockIcons();
                            break;
                    }
                    GameData.setMode(0);
                    // The value from consumeMood is turned into an icon code by codeFor here; the
                    // mini game uses mappedCode for the same kind of value.
                    display.activateState(GameData.codeFor(GameData.consumeMood()));
                    GameData.showMess();
                    // The soft keys follow the current menu page in the layout showMenu builds.
                    clearCommands();
                    if (menuIndex != 8) {
                        addMenuCommand(cmdConfirm);
                        removeCommand(cmdBlank1);
                        addCommand(cmdCancel);
                    } else {
                        addMenuCommand(cmdClock);
                        addCommand(cmdBlank1);
                    }
                    addCommand(cmdMenu);
                    break;

                case 3: // '\003'
                    // The animation id returned here is kept in savedAnimation, so leaving through
                    // handleAction or returnToMenu can restore it with playAnimation.
                    savedAnimation = pet.playAnimation(1088);
                    pet.reset();
                    display.activateState(1089);
                    display.activateState(200);
                    subIndex = 0;
                    maxSubIndex = 1;
                    GameData.hideAllMess();
                    addMenuCommand(cmdConfirm);
                    removeCommand(cmdMenu);
                    addCommand(cmdBlank3);
                    addCommand(cmdBack);
                    break;

                // Besides starting animation 1086 and showing 1087 and 200, this hides 1013, 1014
                // and the mess icons before the two-entry choice begins at entry 0.
                case 4: // '\004'
                    System.out.println((new StringBuffer()).append("Set state: ").append("STATE_LIGHT").toString());
                    savedAnimation = pet.playAnimation(1086);
                    pet.reset();
                    display.deactivateState(1013);
                    display.deactivateState(1014);
                    display.activateState(1087);
                    display.activateState(200);
                    subIndex = 0;
                    maxSubIndex = 1;
                    GameData.hideAllMess();
                    addMenuCommand(cmdConfirm);
                    removeCommand(cmdMenu);
                    addCommand(cmdBlank3);
                    addCommand(cmdBack);
                    break;

                // startMinigame overwrites the -1 duration set above with its own 28-tick timer.
                case 5: // '\005'
                    System.out.println((new StringBuffer()).append("Set state: ").append("STATE_MINIGAME").toString());
                    savedAnimation = pet.playAnimation(998);
                    startMinigame();
                    addMenuCommand(cmdBlank3);
                    removeCommand(cmdMenu);
                    addCommand(cmdBlank3);
                    addCommand(cmdBack);
                    break;

                // These states only wait and then return to state 2. With stateTicks 0 and
                // duration 17, updateStateTimers sees stateTicks reach 17 on its 18th call after
                // entry and switches.
                case 6: // '\006'
                case 10:
                case 14:
                    stateTicks = 0L;
                    stateDuration = 17L;
                    break;

                // Training runs for 16 ticks in mode 1, after which updateStateTimers returns to
                // state 2 and calls pet.endTraining. onKey already checked canTrain before
                // entering.
                case 8: // '\b'
                    GameData.setMode(1);
                    display.activateState(GameData.codeFor(1));
                    if (!GameData.isLightOn()) {
                        display.activateState(15);
                    }
                    display.activateState(31);
                    display.activateState(1050);
                    pet.canTrain();
                    stateTicks = 0L;
                    stateDuration = 16L;
                    break;

                // Starts the barometer on page 0 of four and hides the mess icons; its keys only
                // page through, and Back or key 51 leaves.
                case 9: // '\t'
                    System.out.println((new StringBuffer()).append("Set state: ").append("STATE_BAROMETER").toString());
                    savedAnimation = pet.playAnimation(1060);
                    pet.reset();
                    subIndex = 0;
                    maxSubIndex = 3;
                    showBarometerPage(subIndex);
                    GameData.hideAllMess();
                    addMenuCommand(cmdBlank3);
                    removeCommand(cmdMenu);
                    addCommand(cmdBlank3);
                    addCommand(cmdBack);
                    break;

                // startClock sets clockStep 0 and the 16-tick timer; the soft keys then offer only
                // cmdMenu besides the blanks.
                case 11: // '\013'
                    System.out.println((new StringBuffer()).append("Set state: ").append("STATE_CLOCK").toString());
                    startClock();
                    clearCommands();
                    addMenuCommand(cmdBlank3);
                    addCommand(cmdBlank3);
                    addCommand(cmdMenu);
                    break;

                // Resets mess and light, shows the ready-to-die icons and saves at once, then
                // waits 360 ticks before updateStateTimers picks the egg step or state 13. onKey
                // ignores every key in this state.
                case 12: // '\f'
                    System.out.println((new StringBuffer()).append("Set state: ").append("STATE_READY-TO-DIE").toString());
                    clearCommands();
                    GameData.setWorldMess(0);
                    GameData.setLightOn(true);
                    display.deactivateState(56);
                    display.deactivateState(54);
                    display.deactivateState(540);
                    display.activateState(10);
                    display.activateState(5001);
                    display.activateState(5003);
                    GameData.hideAllMess();
                    clearDeathIcons();
                    eggStep = 0;
                    stateTicks = 0L;
                    stateDuration = 360L;
                    saveGame();
                    break;

                // The death screen starts with its timer frozen at -1, the condition onKey and
                // onCommand test in state 13, so input is accepted at once, with icon 35 for page
                // 0.
                case 13: // '\r'
                    System.out.println((new StringBuffer()).append("Set state: ").append("STATE_PETDEAD").toString());
                    PageCanvas.setTwoDigits(Pet2.getAge());
                    stateTicks = -1L;
                    stateDuration = -1L;
                    menuIndex = 0;
                    maxSubIndex = 1;
                    display.activateState(35);
                    display.activateState(999);
                    display.activateState(971);
                    Effects.get().playDeath();
                    // Icon 970 is added only from age 10 up, e.g. age 12 shows it and age 9 does
                    // not.
                    if (Pet2.getAge() >= 10) {
                        display.activateState(970);
                    }
                    clearCommands();
                    addMenuCommand(cmdBlank3);
                    addCommand(cmdBlank1);
                    addCommand(cmdMenu);
                    break;
            }
        }
    }

    /**
     * A timer expiry is handled exactly like pressing Back on the current screen.
     */
    public final void onTimer() {
        onCommand(cmdBack, midlet.currentScreen);
    }

    /**
     * Runs once per frame under the lock. Each case tests its phase for expiry, and at the end
     * stateTicks grows by one unless it is -1. If a case calls setState, the counter reset to 0
     * there is bumped to 1 before this returns, while a new state that froze the counter at -1
     * stays frozen.
     */
    private void updateStateTimers() {
        synchronized (lock) {
            switch (state) {
                default:
                    break;

                // The intermezzo lasts SHORT_WAIT ticks; if getScale() returned 50 that is 1000 /
                // 50 = 20 ticks before state 2.
                case 1: // '\001'
                    System.out.println("state intermezzo  -- processStatechange...");
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        setState(2);
                    }
                    break;

                // Every expiry after step 0 first clears the mini game icons, so each step draws
                // its own set from scratch.
                case 5: // '\005'
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        if (miniGameStep != 0) {
                            clearMinigameIcons();
                        }
                        // Step 0 moves to 1 without resetting the timer, so stateTicks, now 29,
                        // still meets the 28-tick duration on the next call and step 1 lasts a
                        // single tick.
                        if (miniGameStep == 0) {
                            miniGameStep = 1;
                        } else if (miniGameStep == 1) {
                            // Step 2 opens the guessing window of LONG_WAIT ticks; onKey scores a
                            // guess and moves to step 3 with a 3-tick timer.
                            miniGameStep = 2;
                            stateDuration = LONG_WAIT;
                            stateTicks = 0L;
                            if (!GameData.isLightOn()) {
                                display.activateState(1013);
                            } else {
                                display.activateState(60);
                            }
                            GameData.setMode(0);
                            display.activateState(GameData.mappedCode(GameData.consumeMood()));
                            Effects.get().playNormal();
                        } else if (miniGameStep == 2) {
                            // Running out of LONG_WAIT with no guess acts like the Back command,
                            // which leaves the mini game for the main screen.
                            onCommand(cmdBack, midlet.currentScreen);
                        } else if (miniGameStep == 3) {
                            // After the 3-tick guess display, the round result shows for 18 ticks;
                            // with the light off, icon 1013 takes the place of the good or bad
                            // icon.
                            miniGameStep = 4;
                            stateDuration = 18L;
                            stateTicks = 0L;
                            if (lastRoundLost == 0) {
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.activateState(51);
                                }
                                Effects.get().playGood();
                            } else if (lastRoundLost == 1) {
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.activateState(52);
                                }
                                Effects.get().playBad();
                            }
                        } else if (miniGameStep == 4) {
                            // Each round adds one to exactly one score, so a game is always five
                            // rounds; e.g. 3 wins and 2 losses after round five shows the
                            // scoreboard for MEDIUM_WAIT ticks and calls recordResult(true).
                            if (opponentWins + playerWins == 5) {
                                System.out.println("Mini game after emo -- show score board");
                                PageCanvas.setTime(playerWins, opponentWins);
                                miniGameStep = 5;
                                stateDuration = MEDIUM_WAIT;
                                stateTicks = 0L;
                                display.deactivateState(1013);
                                display.activateState(997);
                                display.activateState(1085);
                                display.activateState(996);
                                display.activateState(995);
                                Effects.get().playMiniResult();
                                pet.recordResult(playerWins > opponentWins);
                            } else {
                                // Fewer than five rounds played: back to the step 2 guess window
                                // with a fresh LONG_WAIT timer.
                                System.out.println("Mini game after emo -- waiting");
                                miniGameStep = 2;
                                stateDuration = LONG_WAIT;
                                stateTicks = 0L;
                                display.activateState(60);
                                GameData.setMode(0);
                                Effects.get().playNormal();
                            }
                        } else if (miniGameStep == 5) {
                            System.out.println("Mini game after game -- emo");
                            miniGameStep = 6;
                            stateDuration = 18L;
                            stateTicks = 0L;
                            // Five rounds can't tie, so the final reaction is good for 3 or more
                            // player wins and bad otherwise.
                            if (playerWins > opponentWins) {
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.activateState(51);
                                }
                                Effects.get().playGood();
                            } else {
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.activateState(52);
                                }
                                Effects.get().playBad();
                            }
                        } else if (miniGameStep == 6) {
                            // The 18-tick final reaction ends by starting another game at step 0.
                            startMinigame();
                        }
                    }
                    break;

                case 6: // '\006'
                case 10:
                case 14:
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        setState(2);
                    }
                    break;

                case 8: // '\b'
                    // Training ends after 16 ticks: setState(2) rebuilds the main screen first,
                    // then endTraining runs and icon 10 is added on top.
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        setState(2);
                        pet.endTraining();
                        GameData.setMode(0);
                        display.activateState(10);
                    }
                    break;

                case 12: // '\f'
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        // After the 360-tick wait, the egg step runs only for growth stages 7, 8
                        // and 10 when Stats.elapsed has reached the pet's timer; otherwise the
                        // death screen follows straight away. For example stage 8 with elapsed 500
                        // and timer 400 shows the egg for 120 ticks.
                        if (eggStep == 0) {
                            int growthStage = PetBase.getGrowthStage();
                            boolean showEgg = false;
                            if (growthStage == 7 || growthStage == 8 || growthStage == 10) {
                                int seconds = pet.petBase.getTimer();
                                if (Stats.elapsed >= seconds) {
                                    showEgg = true;
                                }
                            }
                            if (showEgg) {
                                eggStep = 1;
                                display.activateState(30);
                                display.activateState(5002);
                                display.activateState(5004);
                                stateTicks = 0L;
                                stateDuration = 120L;
                            } else {
                                System.out.println("Flicker: Shift to petdead state ...");
                                display.deactivateState(5001);
                                display.deactivateState(5003);
                                setState(13);
                            }
                        } else if (eggStep == 1) {
                            // The egg step ends after 120 ticks, removing its icons and the
                            // ready-to-die icons before the death screen.
                            System.out.println("Egg born: Shift to petdead state ...");
                            display.deactivateState(30);
                            display.deactivateState(5001);
                            display.deactivateState(5002);
                            display.deactivateState(5003);
                            display.deactivateState(5004);
                            setState(13);
                        }
                    }
                    break;

                case 13: // '\r'
                    // Deactivated on every tick while in state 13, not only on expiry.
                    display.deactivateState(5003);
                    // Only the 8-tick timer started by a key reaches this: page 0 flips to 1 with
                    // icon 37, page 1 back to 0 with icon 35, and the timer freezes at -1 again so
                    // input is accepted once more.
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        if (menuIndex == 0) {
                            display.activateState(37);
                            stateTicks = -1L;
                            stateDuration = -1L;
                            menuIndex = 1;
                        } else if (menuIndex == 1) {
                            display.activateState(35);
                            stateTicks = -1L;
                            stateDuration = -1L;
                            menuIndex = 0;
                        }
                    }
                    break;

                case 11: // '\013'
                    // Clock step 0 ends after 16 ticks by switching to mode 2 with the timer
                    // frozen until confirm; step 2 ends after its 16 ticks with the main screen in
                    // mode 0. Step 1 has no timeout.
                    if (stateDuration > 0L && stateTicks >= stateDuration) {
                        if (clockStep == 0) {
                            clockStep = 1;
                            GameData.setMode(2);
                            if (!GameData.isLightOn()) {
                                display.activateState(16);
                            }
                            display.activateState(32);
                            stateDuration = -1L;
                            stateTicks = -1L;
                        } else if (clockStep == 2) {
                            GameData.setMode(0);
                            setState(2);
                        }
                    }
                    // setState(2) above may have just left the clock, so the seconds icon is set
                    // only while still in state 11. One of 770 to 774 is chosen by seconds % 5,
                    // e.g. second 37 gives 2 and icon 772.
                    if (state == 11) {
                        Stats stats = Stats.now();
                        switch (stats.seconds % 5) {
                            case 0:
                                display.activateState(770);
                                break;

                            case 1:
                                display.activateState(771);
                                break;

                            case 2:
                                display.activateState(772);
                                break;

                            case 3:
                                display.activateState(773);
                                break;

                            case 4:
                                display.activateState(774);
                                break;
                        }
                    }
                    break;
            }
            // -1 marks a frozen phase, so the counter is left alone.
            if (stateTicks >= 0L) {
                stateTicks++;
            }
        }
    }

    /**
     * Handles soft-key commands unless inputBlocked. cmdMenu is checked on its own; then one of
     * cmdBack, cmdCancel or the current menu command is acted on, and the menu command is
     * forwarded to onKey(8), so it behaves like the confirm key.
     */
    public final void onCommand(Command cmd, Displayable current) {
        if (inputBlocked) {
            return;
        }
        // cmdMenu leaves for ScreenManager screen 2 only from the main screen, the clock, or the
        // death screen while its timer is frozen; a busy pet is stopped first.
        if (cmd == cmdMenu && (state == 2 || state == 11 || state == 13 && stateTicks ==
                -1L)) {
            if (pet.isActive()) {
                pet.stop();
            }
            System.gc();
            ScreenManager.getInstance().handleTransition(this, 2);
        }
        if (cmd == cmdBack) {
            // Back acts only in states 3, 4, 5 and 9; it removes the icons 2002, 2003 and 1013
            // that confirm actions set and returns without icon 302.
            if (state == 3 || state == 4 || state == 9 || state == 5) {
                display.deactivateState(2002);
                display.deactivateState(2003);
                display.deactivateState(1013);
                returnToMenu(false);
            }
        } else if (cmd == cmdCancel) {
            // Cancel on the main screen moves the cursor to page 8.
            if (state == 2) {
                menuIndex = 8;
                showMenuPage(menuIndex);
            }
        } else if (cmd == getMenuCommand()) {
            onKey(8);
        }
    }

    /**
     * Leaves a sub screen for state 2 when the pet is idle, showing icon 302 when animate is true,
     * and replays the animation saved on entry. If the pet is still busy it is only stopped: four
     * PetStats codes are hidden, icons 1088 and 1089 and the current selection icon are shown
     * again, and the state does not change.
     */
    private void returnToMenu(boolean animate) {
        if (!pet.isActive()) {
            Effects.get().clear();
            setState(2);
            if (animate) {
                display.activateState(302);
            }
            GameData.setMode(0);
            pet.playAnimation(savedAnimation);
        } else if (pet.isActive()) {
            pet.stop();
            display.deactivateState(PetStats.codeAt(11));
            display.deactivateState(PetStats.codeAt(9));
            display.deactivateState(PetStats.codeAt(12));
            display.deactivateState(PetStats.codeAt(10));
            display.activateState(1088);
            display.activateState(1089);
            // subIndex 0 shows 200 and 1 shows 201; any other value, such as -1 on the main screen
            // or 2 or 3 in the barometer, passes 0.
            display.activateState(subIndex == 0 ? 200 : subIndex != 1 ? 0 : 201);
        }
    }

    /**
     * Keys are dropped while inputBlocked, while the pet is busy, during cooldown frames and in
     * state 12. A feedback icon and click come first, then the state-specific action. Codes 1, 2,
     * 5, 6 and 8 and the digit codes 49, 50 and 51 are the only ones acted on.
     */
    public final void onKey(int key) {
        if (inputBlocked) {
            return;
        }
        if (pet.isActive()) {
            return;
        }
        if (inputCooldown > 0) {
            return;
        }
        if (state == 12) {
            return;
        }
        // Outside the mini game, 8 and 50 light 301 and 1, 2, 5, 6 and 49 light 300, each with a
        // click.
        if (key == 2 || key == 8 || key == 5 || key == 49 || key == 50 || key == 51 || key == 1 || key ==
                6) {
            // In the mini game, feedback shows only in steps 2, 3 and 4 and not for keys 1, 6 or
            // 8; 2 and 49 light 300 and 5 and 50 light 301, matching the two guesses, and 51
            // lights 302 in steps 3 and 4.
            if (state == 5) {
                if (miniGameStep != 0 && miniGameStep != 1 && miniGameStep != 5 && miniGameStep != 6
                        && key != 8 && key != 1 && key != 6) {
                    switch (key) {
                        case 2:
                        case 49:
                            display.activateState(300);
                            Effects.get().playClick();
                            break;

                        case 5:
                        case 50:
                            display.activateState(301);
                            Effects.get().playClick();
                            break;

                        default:
                            break;
                    }
                    if (key == 51 && miniGameStep != 2) {
                        display.activateState(302);
                        Effects.get().playClick();
                    }
                }
            } else {
                switch (key) {
                    case 8:
                    case 50:
                        display.activateState(301);
                        Effects.get().playClick();
                        break;

                    case 1:
                    case 2:
                    case 5:
                    case 6:
                    case 49:
                        display.activateState(300);
                        Effects.get().playClick();
                        break;

                    default:
                        break;
                }
                // In states 3, 4 and 9, key 51 goes through returnToMenu(true), which shows 302
                // itself when it leaves.
                if (key == 51 && state != 3 && state != 4 && state !=
                        9) {
                    display.activateState(302);
                    Effects.get().playClick();
                }
            }
        }
        // Only codes 1, 2, 5, 6 and 8 start the two-frame cooldown; the digit codes 49, 50 and 51
        // don't.
        if (inputCooldown <= 0 && (key == 2 || key == 8 || key == 5 || key == 1 || key ==
                6)) {
            inputCooldown = 2;
        }
        // Main screen: navigation needs a growth stage other than 0, while confirm (8 or 50) and
        // 51 work at any stage.
        if (state == 2) {
            switch (key) {
                // Keys 1 and 6 switch rows: pages 0 to 2 map to 5 to 7 and back, page 3 stays, and
                // page 8 goes to 0. E.g. page 1 becomes 6 and page 7 becomes 2.
                case 1: // '\001'
                    if (PetBase.getGrowthStage() != 0) {
                        if (menuIndex == 8) {
                            menuIndex = 0;
                            showMenuPage(menuIndex);
                        } else {
                            if (menuIndex >= 0 && menuIndex <= 2) {
                                menuIndex += 5;
                            } else if (menuIndex >= 5 && menuIndex <= 7) {
                                menuIndex -= 5;
                            }
                            showMenuPage(menuIndex);
                        }
                    }
                    break;

                // Key 2 steps back, skipping page 4 and wrapping below 0 to 8; from page 8 it goes
                // to 0. E.g. 5 becomes 3 and 0 becomes 8.
                case 2: // '\002'
                    if (PetBase.getGrowthStage() != 0) {
                        if (menuIndex == 8) {
                            menuIndex = 0;
                            showMenuPage(menuIndex);
                        } else {
                            menuIndex--;
                            if (menuIndex == 4) {
                                menuIndex--;
                            }
                            if (menuIndex < 0) {
                                menuIndex = 8;
                            }
                            showMenuPage(menuIndex);
                        }
                    }
                    break;

                // Key 5 or 49 steps forward, skipping page 4 and wrapping past 8 to 0. E.g. 3
                // becomes 5 and 8 becomes 0.
                case 5: // '\005'
                case 49: // '1'
                    if (PetBase.getGrowthStage() != 0) {
                        menuIndex++;
                        if (menuIndex == 4) {
                            menuIndex++;
                        }
                        if (menuIndex > 8) {
                            menuIndex = 0;
                        }
                        showMenuPage(menuIndex);
                    }
                    break;

                case 6: // '\006'
                    if (PetBase.getGrowthStage() != 0) {
                        if (menuIndex == 8) {
                            menuIndex = 0;
                            showMenuPage(menuIndex);
                        } else {
                            if (menuIndex >= 0 && menuIndex <= 2) {
                                menuIndex += 5;
                            } else if (menuIndex >= 5 && menuIndex <= 7) {
                                menuIndex -= 5;
                            }
                            showMenuPage(menuIndex);
                        }
                    }
                    break;

                // Confirm opens the page's action: 0 state 3, 1 state 4, 2 mini game or state 14,
                // 3 state 6, 5 training in state 8, 6 barometer, 7 state 10, 8 clock. Page 4 does
                // nothing, and pages 2, 3, 5 and 7 need pet.canAct().
                case 8: // '\b'
                case 50: // '2'
                    switch (menuIndex) {
                        case 0: // '\0'
                            setState(3);
                            break;

                        case 1: // '\001'
                            setState(4);
                            break;

                        // Page 2 opens the mini game when pet.hasMinigame() is true; otherwise the
                        // pet's task is cleared and state 14 waits 17 ticks. Icon 1013 is set when
                        // the light is off and cleared when it is on.
                        case 2: // '\002'
                            if (pet.canAct()) {
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.deactivateState(1013);
                                }
                                if (pet.hasMinigame()) {
                                    setState(5);
                                } else {
                                    clearCommands();
                                    pet.setTask(null);
                                    setState(14);
                                }
                            }
                            break;

                        // Page 3 bathes the pet when needsBath is true and otherwise clears its
                        // task, then waits 17 ticks in state 6.
                        case 3: // '\003'
                            if (pet.canAct() && !pet.isActive()) {
                                clearCommands();
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.deactivateState(1013);
                                }
                                if (pet.needsBath()) {
                                    pet.doBath();
                                } else {
                                    pet.setTask(null);
                                }
                                setState(6);
                            }
                            break;

                        case 4: // '\004'
                        default:
                            break;

                        // Page 5 enters training only if both canAct and canTrain hold; otherwise
                        // nothing happens.
                        case 5: // '\005'
                            if (pet.canAct()) {
                                if (pet.canTrain()) {
                                    setState(8);
                                }
                            }
                            break;

                        case 6: // '\006'
                            setState(9);
                            break;

                        case 7: // '\007'
                            if (pet.canAct()) {
                                clearCommands();
                                if (!GameData.isLightOn()) {
                                    display.activateState(1013);
                                } else {
                                    display.deactivateState(1013);
                                }
                                pet.startCleaning();
                                setState(10);
                            }
                            break;

                        case 8: // '\b'
                            setState(11);
                            break;
                    }
                    break;

                // 51 resets the cursor to page 8.
                case 51: // '3'
                    menuIndex = 8;
                    showMenuPage(menuIndex);
                    break;
            }
        } else if (state == 3 || state == 4) {
            // States 3 and 4 share navigation over entries 0 and 1: keys 1 and 2 go back, 5, 6 and
            // 49 forward, both wrapping.
            switch (key) {
                case 1: // '\001'
                case 2: // '\002'
                    subIndex--;
                    if (subIndex < 0) {
                        subIndex = maxSubIndex;
                    }
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 49: // '1'
                    subIndex++;
                    if (subIndex > maxSubIndex) {
                        subIndex = 0;
                    }
                    break;

                // Confirm in state 3 feeds entry 0 or 1 if pet.canAct(); when the pet doesn't want
                // that food, 2002 or 2003 is shown and refuseFood runs instead. The state stays 3
                // and commands are cleared; the icon array holds the entry's selection icon with
                // 1088 and 1089.
                case 8: // '\b'
                case 50: // '2'
                    if (state == 3) {
                        if (subIndex == 0 && pet.canAct()) {
                            System.out.println("CARING: feed meal ...");
                            if (!GameData.isLightOn()) {
                                display.activateState(1013);
                            } else {
                                display.deactivateState(1013);
                            }
                            boolean wantsMeal = pet.wantsMeal();
                            int[] icons = {200, 1088, 1089};
                            if (wantsMeal) {
                                pet.feed(0, icons);
                            } else {
                                display.activateState(2002);
                                pet.refuseFood(icons, true);
                            }
                            clearCommands();
                            return;
                        }
                        if (subIndex == 1 && pet.canAct()) {
                            System.out.println("CARING: feed snack ...");
                            if (!GameData.isLightOn()) {
                                display.activateState(1013);
                            } else {
                                display.deactivateState(1013);
                            }
                            boolean wantsSnack = Pet2.wantsSnack();
                            int[] icons = {201, 1088, 1089};
                            if (wantsSnack) {
                                pet.feed(1, icons);
                            } else {
                                display.activateState(2003);
                                pet.refuseFood(icons, true);
                            }
                            clearCommands();
                            return;
                        }
                    } else if (state == 4) {
                        // Confirm in state 4 switches the light on for entry 0 and off for entry 1
                        // after an 80 ms pause, then returns to the main screen.
                        if (subIndex == 0) {
                            System.out.println("CARING: light on ... ");
                            try {
                                Thread.sleep(80L);
                            } catch (Exception e) {
                            }
                            pet.switchLight(true);
                        } else if (subIndex == 1) {
                            System.out.println("CARING: light off ... ");
                            try {
                                Thread.sleep(80L);
                            } catch (Exception e) {
                            }
                            pet.switchLight(false);
                        }
                        setState(2);
                    }
                    // Confirm always returns here, skipping the selection icon update below.
                    return;

                case 51: // '3'
                    // Keys are ignored while the pet is active, so returnToMenu(true) usually
                    // leaves for state 2 here. The Back command that follows acts only if the state
                    // is still 3, 4, 9 or 5.
                    returnToMenu(true);
                    Effects.get().playClick();
                    try {
                        Thread.sleep(80L);
                    } catch (Exception e) {
                    }
                    onCommand(cmdBack, midlet.currentScreen);
                    break;
            }
            // Redraws the selection after moving: 200 for entry 0, 201 for entry 1.
            if (subIndex == 0) {
                display.deactivateState(201);
                display.activateState(200);
            } else if (subIndex == 1) {
                display.deactivateState(200);
                display.activateState(201);
            }
        } else if (state == 9) {
            // Barometer pages 0 to 3 wrap both ways; keys 1, 2 and 49 go back, 5, 6, 8 and 50
            // forward, and the page is redrawn after every key.
            switch (key) {
                case 1: // '\001'
                case 2: // '\002'
                case 49: // '1'
                    subIndex--;
                    if (subIndex < 0) {
                        subIndex = maxSubIndex;
                    }
                    break;

                case 5: // '\005'
                case 6: // '\006'
                case 8: // '\b'
                case 50: // '2'
                    subIndex++;
                    if (subIndex > maxSubIndex) {
                        subIndex = 0;
                    }
                    break;

                case 51: // '3'
                    returnToMenu(true);
                    Effects.get().playClick();
                    try {
                        Thread.sleep(80L);
                    } catch (Exception e) {
                    }
                    onCommand(cmdBack, midlet.currentScreen);
                    break;
            }
            showBarometerPage(subIndex);
        } else if (state == 5) {
            // Guesses count only in step 2. The parity of the current millisecond time both picks
            // the icon shown, 61 for even and 62 for odd, and decides the round; then a 3-tick
            // timer leads to step 3.
            if (miniGameStep == 2) {
                boolean evenMillis = System.currentTimeMillis() % 2L == 0L;
                switch (key) {
                    case 2: // '\002'
                    case 49: // '1'
                        display.activateState(63);
                        if (evenMillis) {
                            display.activateState(61);
                        } else {
                            display.activateState(62);
                        }
                        stateDuration = 3L;
                        stateTicks = 0L;
                        miniGameStep = 3;
                        break;

                    case 5: // '\005'
                    case 50: // '2'
                        display.activateState(64);
                        if (evenMillis) {
                            display.activateState(61);
                        } else {
                            display.activateState(62);
                        }
                        stateDuration = 3L;
                        stateTicks = 0L;
                        miniGameStep = 3;
                        break;

                    case 3: // '\003'
                    case 4: // '\004'
                    default:
                        break;

                    case 51: // '3'
                        returnToMenu(true);
                        Effects.get().playClick();
                        try {
                            Thread.sleep(80L);
                        } catch (Exception e) {
                        }
                        onCommand(cmdBack, midlet.currentScreen);
                        break;
                }
                // Left keys 2 and 49 win on an even millisecond, right keys 5 and 50 on an odd
                // one; e.g. key 50 at an even time counts as a loss. Key 51 and other codes leave
                // the scores alone.
                if ((key == 2 || key == 49) && evenMillis || (key == 5 || key == 50) && !evenMillis) {
                    lastRoundLost = 0;
                    playerWins++;
                } else if (key == 2 || key == 5 || key == 49 || key == 50) {
                    lastRoundLost = 1;
                    opponentWins++;
                }
            } else if (miniGameStep == 4) {
                // Any key during a round result sets the counter to the duration, so the next tick
                // ends step 4 at once.
                stateTicks = stateDuration;
            }
        } else if (state == 11) {
            // Only confirm in clock step 1 acts: it switches to mode 3 and starts the 16-tick step
            // 2, after which the main screen returns. Keys in steps 0 and 2 are ignored.
            switch (key) {
                case 8: // '\b'
                case 50: // '2'
                    if (clockStep == 1) {
                        clockStep = 2;
                        GameData.setMode(3);
                        if (!GameData.isLightOn()) {
                            display.activateState(17);
                        }
                        display.activateState(75);
                        display.activateState(33);
                        stateTicks = 0L;
                        stateDuration = 16L;
                    }
                    break;

                case 1: // '\001'
                case 3: // '\003'
                case 4: // '\004'
                case 6: // '\006'
                case 7: // '\007'
                case 9: // '\t'
                default:
                    break;
            }
        } else if (state == 13 && stateTicks == -1L) {
            // The death screen takes keys only while its timer is frozen. On page 0, keys 2 and 49
            // show 36 and start an 8-tick timer, and the fall-through finds menuIndex still 0. On
            // page 1, keys 2, 49, 5 and 51 all reach the second check, show 38 and start the
            // timer.
            switch (key) {
                case 2: // '\002'
                case 49: // '1'
                    if (menuIndex == 0) {
                        display.activateState(36);
                        stateTicks = 0L;
                        stateDuration = 8L;
                    }
                    // fall through

                case 5: // '\005'
                case 51: // '3'
                    if (menuIndex == 1) {
                        display.activateState(38);
                        stateTicks = 0L;
                        stateDuration = 8L;
                    }
                    break;

                case 1: // '\001'
                case 3: // '\003'
                case 4: // '\004'
                case 6: // '\006'
                case 7: // '\007'
                case 8: // '\b'
                case 9: // '\t'
                case 50: // '2'
                default:
                    break;
            }
        }
    }

    public final void onKeyRelease(int key) {
    }

    /**
     * False when storage is missing or reading the flag throws, so start then begins a new world.
     */
    public final boolean hasGameSave() {
        if (midlet.storage != null) {
            try {
                return midlet.storage.getBoolean("KEY_GAMESAVE");
            } catch (Exception ex) {
                System.out.println("HasGameSave failed");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * The write order here is the record format, and loadGame reads the fields back in exactly
     * this sequence. The sequence is: two times, world day, elapsed, real day, mess, light, name,
     * weight, growth stage, seven petStats fields, nine schedules, four alerts, pet image, timer,
     * six habits and four stats. Adding, removing or reordering a field on one side only shifts
     * every later read.
     */
    public final void saveGame() {
        try {
            System.out.println("Perform game save ...");
            System.out.println((new StringBuffer()).append("Current pet type: ").append(PetBase.getGrowthStage()).toString());
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The current time goes first; loadGame reads it back as lastQuitTime.
            dataOutputStream.writeUTF(Stats.now().serialize());
            dataOutputStream.writeUTF(Stats.initTime().serialize());
            dataOutputStream.writeInt(Stats.today);
            dataOutputStream.writeInt(Stats.elapsed);
            // The real day number is stored so loadGame can count the days that passed while the
            // game was closed.
            dataOutputStream.writeInt(Stats.currentDay());
            dataOutputStream.writeInt(GameData.getWorldMess());
            dataOutputStream.writeBoolean(GameData.isLightOn());
            dataOutputStream.writeUTF(pet.name);
            dataOutputStream.writeInt(pet.getWeight());
            dataOutputStream.writeInt(PetBase.getGrowthStage());
            dataOutputStream.writeInt(pet.petStats.floor);
            dataOutputStream.writeBoolean(pet.petStats.selfishOn);
            dataOutputStream.writeInt(pet.petStats.capacity);
            dataOutputStream.writeInt(pet.petStats.threshold);
            dataOutputStream.writeBoolean(pet.petStats.readyToDie);
            dataOutputStream.writeBoolean(pet.petStats.healthy);
            dataOutputStream.writeBoolean(pet.petStats.awake);
            AlarmSchedule alarmSchedule = pet.petStats.getSchedule(0);
            // An absent schedule is written as the literal string null, and loadGame hands every
            // such string to AlarmSchedule.deserialize.
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(1);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(2);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(3);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(4);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(5);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(6);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(7);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petStats.getSchedule(8);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.alertManager.getAlert(0);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.alertManager.getAlert(1);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.alertManager.getAlert(2);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.alertManager.getAlert(3);
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            alarmSchedule = pet.petBase.getPetImage();
            dataOutputStream.writeUTF(alarmSchedule == null ? "null" : alarmSchedule.serialize());
            dataOutputStream.writeInt(pet.petBase.getTimer());
            dataOutputStream.writeInt(pet.petStats.getHabit(0));
            dataOutputStream.writeInt(pet.petStats.getHabit(1));
            dataOutputStream.writeInt(pet.petStats.getHabit(2));
            dataOutputStream.writeInt(pet.petStats.getHabit(3));
            dataOutputStream.writeInt(pet.petStats.getHabit(4));
            dataOutputStream.writeInt(pet.petStats.getHabit(5));
            dataOutputStream.writeInt(pet.petBase.getStat(0));
            dataOutputStream.writeInt(pet.petBase.getStat(1));
            dataOutputStream.writeInt(pet.petBase.getStat(2));
            dataOutputStream.writeInt(pet.petBase.getStat(3));
            byte saveData[] = byteArrayOutputStream.toByteArray();
            // The flag is set only after putBytes returns, so if storing the bytes throws,
            // KEY_GAMESAVE keeps its previous value. DataOutputStream writes straight into the
            // byte array stream, so toByteArray already holds every field before the streams are
            // closed.
            midlet.storage.putBytes("CRSave",
                    (byte) 0,
                    saveData);
            midlet.storage.putBoolean("KEY_GAMESAVE", true);
            dataOutputStream.close();
            byteArrayOutputStream.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the pet and world from CRSave only when KEY_GAMESAVE is true. A new Pet2 is built
     * from name, weight, elapsed, growth stage and the updated world day, and the rest of the
     * record is then written into its petStats, alertManager and petBase. Any exception is printed
     * and ends the load, leaving what was set so far; a failure after the constructor leaves pet
     * as a partly filled new pet.
     */
    public final void loadGame() {
        System.out.println("***load game***");
        try {
            if (!midlet.storage.getBoolean("KEY_GAMESAVE")) {
                return;
            }
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(midlet.storage.getBytes("CRSave"));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            System.out.println("************* Load Pet *************");
            System.out.println("Load game Time ...");
            lastQuitTime = Stats.parse(dataInputStream.readUTF());
            Stats initTime = Stats.parse(dataInputStream.readUTF());
            int worldDay = dataInputStream.readInt();
            int elapsed = dataInputStream.readInt();
            int previousDay = dataInputStream.readInt();
            int currentDay = Stats.currentDay();
            // Days since the last save by the real calendar: saved day 200 and today 203 give 3. A
            // negative result, from a clock set back, adds nothing to the world day passed to the
            // constructor.
            int dayPassed = currentDay - previousDay;
            GameData.setWorldMess(dataInputStream.readInt());
            GameData.setLightOn(dataInputStream.readBoolean());
            System.out.println("Load pet attributes ...");
            String petName = dataInputStream.readUTF();
            int weight = dataInputStream.readInt();
            int growthStage = dataInputStream.readInt();
            pet = new Pet2(petName, weight, elapsed, growthStage, worldDay + (dayPassed >= 0 ? dayPassed : 0), initTime);
            PetStats petStats = pet.petStats;
            petStats.floor = dataInputStream.readInt();
            petStats.selfishOn = dataInputStream.readBoolean();
            petStats.capacity = dataInputStream.readInt();
            petStats.threshold = dataInputStream.readInt();
            petStats.readyToDie = dataInputStream.readBoolean();
            petStats.healthy = dataInputStream.readBoolean();
            petStats.awake = dataInputStream.readBoolean();
            System.out.println("Load petState schedules...");
            petStats.setSchedule(0, AlarmSchedule.deserialize(dataInputStream.readUTF()));
            petStats.setSchedule(1, AlarmSchedule.deserialize(dataInputStream.readUTF()));
            // Schedules 2 to 5 are checked against the quit time through adjustSchedule, while 0
            // and 1 are used as stored and 6 to 8 are paused and resumed at the current time.
            petStats.setSchedule(2,
                    adjustSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()), lastQuitTime));
            petStats.setSchedule(3,
                    adjustSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()), lastQuitTime));
            petStats.setSchedule(4,
                    adjustSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()), lastQuitTime));
            petStats.setSchedule(5,
                    adjustSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()), lastQuitTime));
            petStats.setSchedule(6,
                    prepareSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()),
                            Stats.now()));
            petStats.setSchedule(7,
                    prepareSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()),
                            Stats.now()));
            petStats.setSchedule(8,
                    prepareSchedule(AlarmSchedule.deserialize(dataInputStream.readUTF()),
                            Stats.now()));
            System.out.println("Load petSign schedules...");
            AlertManager alertManager = pet.alertManager;
            alertManager.setAlertSlot(0,
                    AlarmSchedule.deserialize(dataInputStream.readUTF()));
            alertManager.setAlertSlot(1,
                    AlarmSchedule.deserialize(dataInputStream.readUTF()));
            alertManager.setAlertSlot(2,
                    AlarmSchedule.deserialize(dataInputStream.readUTF()));
            alertManager.setAlertSlot(3,
                    AlarmSchedule.deserialize(dataInputStream.readUTF()));
            System.out.println("Load evolution parameters ...");
            PetBase petBase = pet.petBase;
            petBase.setPetImage(AlarmSchedule.deserialize(dataInputStream.readUTF()));
            petBase.setTimer(dataInputStream.readInt());
            System.out.println("Load level status ...");
            petStats.setHabit(0, dataInputStream.readInt());
            petStats.setHabit(1, dataInputStream.readInt());
            petStats.setHabit(2, dataInputStream.readInt());
            petStats.setHabit(3, dataInputStream.readInt());
            petStats.setHabit(4, dataInputStream.readInt());
            petStats.setHabit(5, dataInputStream.readInt());
            System.out.println("Load miscounts ...");
            petBase.setStat(0, dataInputStream.readInt());
            petBase.setStat(1, dataInputStream.readInt());
            petBase.setStat(2, dataInputStream.readInt());
            petBase.setStat(3, dataInputStream.readInt());
            System.out.println("****** Show RMS Data ******");
            System.out.println((new StringBuffer()).append("QuitGame time: ").append(lastQuitTime).toString());
            System.out.println((new StringBuffer()).append("InitWorld time: ").append(Stats.initTime()).toString());
            System.out.println((new StringBuffer()).append("WorldDay: ").append(worldDay).toString());
            System.out.println((new StringBuffer()).append("PreviousRealDay: ").append(previousDay).toString());
            System.out.println((new StringBuffer()).append("CurrentRealDay: ").append(currentDay).toString());
            System.out.println((new StringBuffer()).append("dayPassed: ").append(dayPassed).toString());
            System.out.println((new StringBuffer()).append("WorldMess: ").append(GameData.getWorldMess()).toString());
            System.out.println((new StringBuffer()).append("Light on: ").append(GameData.isLightOn()).toString());
            System.out.println((new StringBuffer()).append("Age: ").append(Pet2.getAge()).toString());
            System.out.println((new StringBuffer()).append("Name: ").append(pet.name).toString());
            System.out.println((new StringBuffer()).append("Weight: ").append(pet.getWeight()).toString());
            System.out.println((new StringBuffer()).append("PetType: ").append(PetBase.getGrowthStage()).toString());
            System.out.println((new StringBuffer()).append("LowerWeight: ").append(petStats.floor).toString());
            System.out.println((new StringBuffer()).append("selfishOn: ").append(petStats.selfishOn).toString());
            System.out.println((new StringBuffer()).append("sickRatio: ").append(petStats.capacity).toString());
            System.out.println((new StringBuffer()).append("readyToDie: ").append(petStats.readyToDie).toString());
            System.out.println((new StringBuffer()).append("healthy: ").append(petStats.healthy).toString());
            System.out.println((new StringBuffer()).append("awaken: ").append(petStats.awake).toString());
            // Days that passed while the game was closed are applied only when readyToDie is
            // false.
            if (!petStats.readyToDie) {
                Pet2.create().passDays(dayPassed);
            }
            dataInputStream.close();
            byteArrayInputStream.close();
            System.gc();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Brings a loaded schedule up to date; null passes through. When Stats.diff(now, realTime) is
     * 0 or more, randomizeDueTime is called again and again until Stats.diff(now, dueTime) is no
     * longer positive, so the loop ends only once a drawn due time passes that test. Otherwise the
     * schedule is paused at realTime and resumed through prepareSchedule.
     */
    private AlarmSchedule adjustSchedule(AlarmSchedule alarmSchedule, Stats realTime) {
        if (alarmSchedule == null) return null;
        Stats now = Stats.now();
        int compare = Stats.diff(now, realTime);

        if (compare >= 0) {
            while (true) {
                boolean flag = Stats.diff(now, alarmSchedule.dueTime) > 0;
                if (!flag) {
                    break;
                }
                alarmSchedule.randomizeDueTime();
            }
        } else {
            alarmSchedule = prepareSchedule(alarmSchedule, realTime);
        }
        return alarmSchedule;
    }

    /**
     * Pauses the schedule at realTime and resumes it right away, in that order; null passes
     * through.
     */
    private static AlarmSchedule prepareSchedule(AlarmSchedule alarmSchedule, Stats realTime) {
        if (alarmSchedule == null) return null;
        alarmSchedule.pause(realTime);
        alarmSchedule.resume();
        return alarmSchedule;
    }

    /**
     * Draws menu page 0 to 8 after clearing page icons 100 to 108, the markers 980 and 981 and,
     * when care icons are on, 982 to 988. Pages 0 to 7 need cmdMenu, cmdCancel and cmdConfirm,
     * page 8 cmdMenu, cmdBlank1 and cmdClock, and each soft key is swapped only when it differs.
     * Only pages other than 8 light a page icon, 100 + page.
     */
    private void showMenuPage(int page) {
        for (int j = 0; j < 9; j++) {
            display.deactivateState(100 + j);
        }

        if (GameData.isCareIconOn()) {
            for (int l = 0; l < 7; l++) {
                display.deactivateState(982 + l);
            }
        }
        display.deactivateState(980);
        display.deactivateState(981);

        if (page != 8) {
            if (getLeftCommand() != cmdMenu) {
                removeCommand(getLeftCommand());
                addCommand(cmdMenu);
            }
            if (getRightCommand() != cmdCancel) {
                removeCommand(getRightCommand());
                addCommand(cmdCancel);
            }
            // When the menu command changes, the left command is taken off and put back after
            // addMenuCommand, so it is added after the new menu command.
            if (getMenuCommand() != cmdConfirm) {
                refreshDisplay();
                Command command = getLeftCommand();
                removeCommand(getLeftCommand());
                addMenuCommand(cmdConfirm);
                addCommand(command);
            }
            display.activateState(100 + page);

            if (GameData.isCareIconOn()) {
                int index = -1;
                // Care markers skip page 4: pages 0 to 3 map to 0 to 3 and pages 5 to 7 to 4 to 6.
                // So page 6 shows 987 plus group marker 981, page 2 shows 984 plus 980, and page 4
                // gets no marker.
                switch (page) {
                    case 0: // '\0'
                        index = 0;
                        break;

                    case 1: // '\001'
                        index = 1;
                        break;

                    case 2: // '\002'
                        index = 2;
                        break;

                    case 3: // '\003'
                        index = 3;
                        break;

                    case 5: // '\005'
                        index = 4;
                        break;

                    case 6: // '\006'
                        index = 5;
                        break;

                    case 7: // '\007'
                        index = 6;
                        break;
                }
                if (index != -1) {
                    display.activateState(982 + index);

                    if (index >= 0 && index <= 3) {
                        display.activateState(980);
                    } else if (index >= 4 && index <= 6) {
                        display.activateState(981);
                    }
                }
            }
        } else {
            if (getLeftCommand() != cmdMenu) {
                removeCommand(getLeftCommand());
                addCommand(cmdMenu);
            }
            if (getRightCommand() != cmdBlank1) {
                removeCommand(getRightCommand());
                addCommand(cmdBlank1);
            }
            if (getMenuCommand() != cmdClock) {
                refreshDisplay();
                Command command = getLeftCommand();
                removeCommand(getLeftCommand());
                addMenuCommand(cmdClock);
                addCommand(command);
            }
        }
    }

    /**
     * Removes only the care markers 982 to 988 and the group markers, leaving page icons in place.
     */
    private static void clearMenuIcons() {
        for (int i = 0; i < 7; i++) {
            display.deactivateState(982 + i);
        }
        display.deactivateState(980);
        display.deactivateState(981);
    }

    /**
     * Clears icons 100 to 109, one more than the menu's 100 to 108, and then every care marker.
     */
    private void clearDeathIcons() {
        for (int i = 0; i < 10; i++) {
            display.deactivateState(100 + i);
        }

        clearMenuIcons();
    }

    /**
     * Clears the barometer set, tells the screen which page to draw and lights that page's icons.
     * Page 0 adds 1062 and 1064 only when age or weight divided by 10 is positive, e.g. weight 14
     * shows 1064 and weight 8 does not. Pages outside 0 to 3 only clear.
     */
    private void showBarometerPage(int page) {
        System.out.println((new StringBuffer()).append("Show barometer page: ").append(page).toString());
        clearBarometerIcons();
        screen.showPage(page);
        switch (page) {
            case 0: // '\0'
                display.activateState(1060);
                display.activateState(1080);
                display.activateState(1081);
                display.activateState(1061);
                if (Pet2.getAge() / 10 > 0) {
                    display.activateState(1062);
                }
                display.activateState(1063);
                if (pet.getWeight() / 10 > 0) {
                    display.activateState(1064);
                }
                break;

            case 1: // '\001'
                display.activateState(1065);
                display.activateState(1082);
                display.activateState(1066);
                break;

            case 2: // '\002'
                display.activateState(1067);
                display.activateState(1083);
                display.activateState(1068);
                break;

            case 3: // '\003'
                display.activateState(1069);
                display.activateState(1084);
                display.activateState(1070);
                break;
        }
    }

    /**
     * Clears 1060 to 1070 and 1080 to 1089; the second range also covers 1085 of the mini game
     * scoreboard and 1086 to 1089 of states 3 and 4.
     */
    private static void clearBarometerIcons() {
        for (int i = 0; i < 10; i++) {
            display.deactivateState(1060 + i);
            display.deactivateState(1080 + i);
        }

        display.deactivateState(1070);
    }

    /**
     * Clears the icons the mini game sets for its rounds and scoreboard; 39, 17 and 1013 from
     * startMinigame are not in this list.
     */
    private static void clearMinigameIcons() {
        display.deactivateState(34);
        display.deactivateState(998);
        display.deactivateState(60);
        display.deactivateState(5005);
        display.deactivateState(61);
        display.deactivateState(62);
        display.deactivateState(63);
        display.deactivateState(64);
        display.deactivateState(51);
        display.deactivateState(52);
        display.deactivateState(997);
        display.deactivateState(1085);
        display.deactivateState(996);
        display.deactivateState(995);
    }

    /**
     * Clears the icons startClock lights and the five seconds icons 770 to 774; 15, 16, 17, 31, 32
     * and 33 from the clock steps are not cleared here.
     */
    private static void clearClockIcons() {
        display.deactivateState(1);
        display.deactivateState(80);
        for (int i = 0; i <= 5; i++) {
            display.deactivateState(70 + i);
        }

        for (int j = 0; j < 5; j++) {
            display.deactivateState(770 + j);
        }
    }

    /**
     * Enters clock step 0 in mode 1 for 16 ticks; icon 15 is added only with the light off.
     */
    private void startClock() {
        clockStep = 0;
        GameData.setMode(1);
        stateTicks = 0L;
        stateDuration = 16L;
        if (!GameData.isLightOn()) {
            display.activateState(15);
        }
        display.activateState(31);
        display.activateState(1);
        display.activateState(80);
        display.activateState(70);
        display.activateState(71);
        display.activateState(72);
        display.activateState(73);
        display.activateState(74);
        display.activateState(75);
    }

    /**
     * Starts a game at step 0 with a 28-tick timer and both scores at 0. It runs on entering state
     * 5 and again after step 6, so games repeat until Back, key 51 or handleAction leaves.
     */
    private void startMinigame() {
        GameData.hideAllMess();
        miniGameStep = 0;
        stateDuration = 28L;
        stateTicks = 0L;
        opponentWins = playerWins = 0;
        display.deactivateState(1013);
        display.activateState(34);
        display.activateState(998);
        display.activateState(39);
        if (!GameData.isLightOn()) {
            display.activateState(17);
        }
        if (!GameData.isLightOn()) {
            display.activateState(1013);
        } else {
            display.activateState(5005);
        }
        Effects.get().playMiniGame();
    }
}
