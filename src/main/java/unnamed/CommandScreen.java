/*
 * Base for screens that share one Dimensions object. Each instance forwards command changes (add,
 * remove, clear, back/menu) to that object and reads the left, right and back commands from its
 * fields. The static initCommands builds a shared set of localized commands, and it has to run
 * before any cmd field is read, since the fields stay null until then. Subclasses supply initView
 * and getScreen, and the onShow, onCommand, onKey and onKeyRelease hooks do nothing unless
 * overridden.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public abstract class CommandScreen {

    public static Command cmdExit;
    public static Command cmdBack;
    public static Command cmdMenu;
    public static Command cmdYes;
    public static Command cmdNo;
    public static Command cmdBlank1;
    public static Command cmdStart;
    public static Command cmdCancel;
    public static Command cmdSelect;
    public static Command cmdConfirm;
    public static Command cmdBlank3;
    public static Command cmdClock;
    public Dimensions display;

    /**
     * Command types follow the MIDP constants, where 3 is CANCEL and 4 is OK. The blank, cancel,
     * select, confirm and clock commands get priority 0, and the rest get priority 1.
     */
    public static void initCommands() {
        new Command("OK", 4, 1);
        cmdExit = new Command(LocaleStrings.getString(6), 3, 1);
        cmdBack = new Command(LocaleStrings.getString(55), 3, 1);
        new Command(LocaleStrings.getString(58), 4, 1);
        cmdMenu = new Command(LocaleStrings.getString(1), 4, 1);
        cmdStart = new Command(LocaleStrings.getString(56), 4, 1);
        new Command("SKIP", 3, 1);
        cmdYes = new Command(LocaleStrings.getString(36), 4, 1);
        cmdNo = new Command(LocaleStrings.getString(37), 3, 1);
        cmdBlank1 = new Command(" ", 3, 0);
        cmdCancel = new Command(LocaleStrings.getString(60), 3, 0);
        cmdBlank3 = new Command(" ", 4, 0);
        cmdSelect = new Command(LocaleStrings.getLabel(1), 4, 0);
        cmdConfirm = new Command(LocaleStrings.getLabel(0), 4, 0);
        cmdClock = new Command(LocaleStrings.getLabel(2), 4, 0);
    }

    /**
     * initView runs before display is assigned, so a subclass's initView sees display as null and
     * must not call the command methods.
     */
    public CommandScreen(Dimensions display) {
        this.initView();
        this.display = display;
    }

    public final void addCommand(Command command) throws IllegalStateException {
        this.display.addCommand(command);
    }

    public final Command getLeftCommand() {
        return this.display.leftCommand;
    }

    public final Command getRightCommand() {
        return this.display.rightCommand;
    }

    public final void removeCommand(Command command) {
        this.display.removeCommand(command);
    }

    /**
     * Refreshes the display first, then removes whichever commands currently sit in the left and
     * right slots.
     */
    public final void clearCommands() {
        this.display.refresh();
        this.display.removeCommand(this.display.leftCommand);
        this.display.removeCommand(this.display.rightCommand);
    }

    /**
     * Stores the command as the display's back command, which getMenuCommand later returns.
     */
    public final void addMenuCommand(Command command) {
        this.display.setBackCommand(command);
    }

    public final void refreshDisplay() {
        this.display.refresh();
    }

    public final Command getMenuCommand() {
        return this.display.backCommand;
    }

    public abstract void initView();

    public void onShow() {
    }

    public void onCommand(Command command, Displayable displayable) {
    }

    public void onKey(int key) {
    }

    public void onKeyRelease(int key) {
    }

    public abstract GenericRenderer getScreen();
}
