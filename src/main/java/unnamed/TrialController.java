/*
 * Gates the game behind an activation check from a PASClient, showing a localized trial notice or
 * an expired notice as a Form with its own commands. It is a lazily created singleton. MainMIDlet
 * must already exist when it is first built, createPASClient must run before startPAS, closePAS or
 * any activation check, and onShow and onHide do nothing until onStart has run. Each form stores
 * the screen it replaced, so Try and OK can return to it. Buy hands the form to the PAS client and
 * then rereads the activation state.
 */
package unnamed;

import app.MainMIDlet;

import com.bpi.pas.client.PASClient;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TrialController implements CommandListener {
	
	private Displayable previousScreen = null;
	private PASClient pasClient;
	private static TrialController instance;
	private boolean activated = false;
	private Command tryCommand;
	private Command buyCommand;

	private Command okCommand;

	private MainMIDlet midlet;

	private boolean shown;
	
	/**
	 * Rows are indexed by MainMIDlet.languageIndex, and row 0 is English. Columns 0 to 6 hold the
	 * trial title, trial text, Try label, Buy label, expired title, expired text and OK label.
	 */
	private static String[][] messages = new String[4][7];

	private TrialController() {
		new Command(" ", 4, 0);
		this.initMessages();
	}

	private void initMessages() {

		this.midlet = MainMIDlet.getInstance();
		this.shown = false;
		TrialController.messages[1][0] = "\u8a66\u7528\u7248";
		TrialController.messages[1][1] = "\u9019\u662f\u8a66\u7528\u7248\uff0c\u4f60\u7684Tamagotchi\u53ea\u53ef\u9032\u5316\u4e00\u6b21\u3002\n\u5982\u60f3\u64c1\u6709\u6b63\u5f0f\u7248\uff0c\u8acb\u5feb\u6309" +
				"[\u8cfc\u8cb7]\u3002";
		TrialController.messages[1][2] = "\u8a66\u7528";
		TrialController.messages[1][3] = "\u8cfc\u8cb7";
		TrialController.messages[1][4] = "\u8a66\u7528\u5b8c\u7d50";
		TrialController.messages[1][5] = "\u8a66\u7528\u5df2\u7d93\u5b8c\u7d50\u3002\u904a\u6232\u5df2\u88ab\u91cd\u8a2d\u3002\u8acb\u6309[\u78ba\u5b9a]\u7e7c\u7e8c\u3002";
		TrialController.messages[1][6] = "\u78ba\u5b9a";

		TrialController.messages[0][0] = "Trial Version";
		TrialController.messages[0][1] = "Your Tamagotchi can only evolve once in this trial version. \nTo enjoy the complete game, press the [Buy] button!";
		TrialController.messages[0][2] = "Try";
		TrialController.messages[0][3] = "Buy";
		TrialController.messages[0][4] = "Trial is over";
		TrialController.messages[0][5] = "The first level trial has ended. The game is now reset. Please press [OK] to continue.";
		TrialController.messages[0][6] = "OK";
		TrialController.messages[2][0] = "\u8bd5\u7528\u7248";
		TrialController.messages[2][1] = "\u8fd9\u662f\u8bd5\u7528\u7248\uff0c\u4f60\u7684Tamagotchi\u53ea\u53ef\u8fdb\u5316\u4e00\u6b21\u3002 \n\u5982\u60f3\u62e5\u6709\u6b63\u5f0f\u7248\uff0c\u8bf7\u5feb" +
				"\u6309[\u8d2d\u4e70]\u3002";
		TrialController.messages[2][2] = "\u8bd5\u7528";
		TrialController.messages[2][3] = "\u8d2d\u4e70";
		TrialController.messages[2][4] = "\u8bd5\u7528\u5b8c\u7ed3";
		TrialController.messages[2][5] = "\u8bd5\u7528\u5df2\u7ecf\u5b8c\u7ed3\u3002\u6e38\u620f\u5df2\u88ab\u91cd\u8bbe\u3002\u8bf7\u6309[\u786e\u5b9a]\u7ee7\u7eed\u3002";
		TrialController.messages[2][6] = "\u786e\u5b9a";
	}
	
	public static TrialController getInstance() {
		if(TrialController.instance == null)
			TrialController.instance = new TrialController();
		return TrialController.instance;
	}

	private void createCommands(final int language) {
		// Type 4 is Command.OK with priority 1. The commands are rebuilt for every form, so the
		// identity checks in commandAction match only the latest form's commands.
		this.tryCommand = new Command(TrialController.messages[language][2], 4, 1);
		this.buyCommand = new Command(TrialController.messages[language][3], 4, 1);
		this.okCommand = new Command(TrialController.messages[language][6], 4, 1);

	}

	private void showTrialForm() {
		// This is recorded even when the product is activated and no form is shown.
		this.previousScreen = this.midlet.currentScreen;
		if (this.activated) {
			return;
		}
		final int l = this.midlet.languageIndex;
		this.createCommands(l);
		final Form f;
		(f = new Form(TrialController.messages[l][0])).append(TrialController.messages[l][1]);
		f.addCommand(this.buyCommand);
		f.addCommand(this.tryCommand);
		f.setCommandListener(this);
		this.midlet.setScreen(f);
	}

	private void showExpiredForm() {
		this.previousScreen = this.midlet.currentScreen;
		final int l = this.midlet.languageIndex;
		this.createCommands(l);
		final Form f;
		(f = new Form(TrialController.messages[l][4])).append(TrialController.messages[l][5]);
		f.addCommand(this.okCommand);
		f.setCommandListener(this);
		this.midlet.setScreen(f);
	}

	private void refreshActivation() {
		
		this.activated = this.pasClient.productIsActivated();
	}

	public final void commandAction(final Command c, final Displayable s) {
		if (c == this.tryCommand) {
			this.midlet.setScreen(this.previousScreen);
		} else if (c == this.buyCommand) {
			// The Buy form itself is passed as the displayable the PAS client uses before showing
			// its terms, and activation is reread afterwards.
			this.pasClient.setDisplayableMenu(s);
			this.pasClient.showTnC();
			this.refreshActivation();
		} else if (c == this.okCommand) {
			// After the expired notice, the previous screen returns, the menu is put back in the
			// canvas and the game restarts.
			this.midlet.setScreen(this.previousScreen);
			this.midlet.canvas.showScreen(this.midlet.menu);
			this.midlet.menu.restartGame();
		}
	}

	public final void createPASClient() {
		
		this.pasClient = new PASClient(101);
	}

	public final void startPAS() {
		
		// The screen current at this point is what the PAS client receives and what Try later
		// returns to, unless a form records a newer one first.
		this.previousScreen = Display.getDisplay(MainMIDlet.getInstance()).getCurrent();
		this.pasClient.initPASClient(MainMIDlet.getInstance(), this.previousScreen, null);
	}

	public final void closePAS() {
		
		this.pasClient.PASClose();
	}

	private void showExpiredIfInactive() {
		
		this.refreshActivation();
		if(!this.activated) {
			this.showExpiredForm();
		}
	}

	public static String getDefaultText() {
		return null;
	}

	public final void onHide() {
		
		if(this.shown) {
			this.showExpiredIfInactive();
		}
	}

	public final void onShow() {
		
		if(this.shown) {
			this.showExpiredIfInactive();
		}
	}

	/**
	 * Marks the controller as shown even when activated, so later onShow and onHide calls check
	 * activation again and show the expired form once it is lost.
	 */
	public final void onStart() {
		
		this.refreshActivation();
		if(!this.activated) {
			this.showTrialForm();
		}
		this.shown = true;
	}
}
