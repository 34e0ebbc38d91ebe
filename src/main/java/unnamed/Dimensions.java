/*
 * Runs the game's display as one GameCanvas. The current CommandScreen supplies a renderer, which
 * paint draws over a black fill, and that screen receives key and command events. Commands are not
 * handled when they arrive: they are queued and run on the loop thread started by startLoop. Each
 * pass of that loop drains the queue, calls onShow, repaints, and then waits out the rest of a 100
 * ms frame. stopLoop ends the loop after its current pass by clearing the thread reference that
 * run checks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class Dimensions extends GameCanvas implements Runnable, CommandListener
{

	public static int screenWidth;
	public static int screenHeight;

    private volatile Thread gameThread = null;
	/**
	 * Target frame length in milliseconds, used both by the loop's wait and by getScale.
	 */
	private static int frameDelay = 100;
	public CommandScreen screen;
	private GenericRenderer renderable;
	private boolean ready;
	public Command leftCommand;
	public Command rightCommand;
	public Command backCommand;
	/**
	 * A flat queue of triples (screen, command, displayable), so its size is always a multiple of
	 * three.
	 */
	private Vector pendingCommands = new Vector();

	/**
	 * Returns the frame delay in milliseconds (100), not a size factor.
	 */
	public static int getScale() {
		return frameDelay;
	}

	/**
	 * Guards renderable so that paint never sees it half-switched while showScreen runs on another
	 * thread.
	 */
	private Object lock = new Object();

	public Dimensions () {
		// Passing false keeps key events delivered to keyPressed instead of only to key-state
		// polling.
		super(false);
		getGraphics();
		screenWidth = getWidth();
		screenHeight = getHeight();
		System.out.println("screen height: " + screenHeight);
		System.out.println("screen width: " + screenWidth);
		
		GraphicsUtil.initScreen(screenWidth, screenHeight);
		
		// The command methods touch the real Displayable only once ready is set here.
		ready = true;
		setCommandListener(this);
	}

	public final void showScreen (CommandScreen screen) {
		this.screen = screen;
		synchronized (lock) {
			renderable = this.screen.getScreen();
		}
	}
	
	public final void refresh()
	{
		repaint();
		serviceRepaints();
	}
	
	public final void paint (Graphics g) {
		// fill background with black
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		synchronized(lock) {
			if (renderable != null) {
				renderable.paint(g);
			}
		}
	}

	/**
	 * CANCEL commands take the right slot and all other types take the left one.
	 */
	public final void addCommand(Command command) 
	{
		if (command.getCommandType() == Command.CANCEL) 
		{
			rightCommand = command;
			if (ready) {super.addCommand(rightCommand);}
		} 
		else 
		{
			leftCommand = command;
			if (ready) {super.addCommand(leftCommand);}
		}
	}
	
	/**
	 * Any earlier back command is taken off first, so at most one is shown.
	 */
	public final void setBackCommand(Command command) {
		if (backCommand != null) {
			removeBackCommand();
		}
		backCommand = command;
		if(ready) {
			super.addCommand(backCommand);
		}
	}
	
	public final void removeBackCommand() {
		if (ready) {
			super.removeCommand(backCommand);
		}
	}

	/**
	 * Null is ignored, and cmdBlank1 is removed from the display even when it fills neither slot;
	 * otherwise only a command in the left or right slot is cleared.
	 */
	public final void removeCommand(Command command) {	
		if (command == null) {
			return;
		}
		if(command == CommandScreen.cmdBlank1){
			super.removeCommand(command);	
		}

		if(leftCommand == command) {
			if(ready){ 
				super.removeCommand(leftCommand);
			}
			leftCommand = null;
		} else if(rightCommand == command) {
			if(ready){
				super.removeCommand(rightCommand);
			}
			rightCommand = null;
		}
		
	}
	
	/**
	 * The keys 1, 2, 3, * and # return their character code (for example 49 for '1'), so screens
	 * can tell them apart from game actions. Other keys use the canvas mapping, and any exception
	 * from it gives 0.
	 */
	public final int getGameAction (int keyCode) {
		switch (keyCode) {
			case '1': 
				return '1';
			case '2':
				return '2';
			case '3':
				return '3';
			case '*':
				return '*';
			case '#':
				return '#';
			default:
				try {
					return super.getGameAction(keyCode);
				} catch (Exception e) {
					return 0;
				}
		}
	}

	public final void keyPressed(int keyCode) {

		if (!ready) {
			if (keyCode == -221) {
				if(leftCommand != null){commandAction(leftCommand, this);}
				return;
			} else if (keyCode == -222) {
				if(rightCommand != null){commandAction(rightCommand, this);}
				return;
			}
		}

		// The screen gets the mapped action and then, straight away, the raw key code as a
		// release, because keyReleased does nothing.
		int gameAction = getGameAction(keyCode);
		if (screen != null)
		{
			screen.onKey(gameAction);
			screen.onKeyRelease(keyCode);
		}
	}
	
	public final void keyReleased(int keyCode) {}

	/**
	 * The command is only queued, so onCommand runs later on the loop thread and never on the
	 * event thread; it is dropped when no screen is set.
	 */
	public final void commandAction(Command command, Displayable d) {
		if(screen != null) {
			pendingCommands.addElement(screen);
			pendingCommands.addElement(command);
			pendingCommands.addElement(d);
		}
	}

    public final synchronized void startLoop() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final synchronized void stopLoop() {
		System.out.println("Stop app called ...");
        // run compares this field with its own thread on each pass, so clearing it ends the loop.
        gameThread = null;
    }

    public final void run() {
        Thread currentThread = Thread.currentThread();

        try {
            while (currentThread == gameThread)
            {
                long startTime = System.currentTimeMillis();
                try {
                    // If onCommand throws, the triple stays at the head of the queue and is tried
                    // again on the next frame.
                    while (pendingCommands.size() > 0) {
                        ((CommandScreen) pendingCommands.elementAt(0)).onCommand((Command) pendingCommands.elementAt(1), (Displayable) pendingCommands.elementAt(2));
                        // Three removals at index 0 drop exactly the triple that was just handled.
                        pendingCommands.removeElementAt(0);
                        pendingCommands.removeElementAt(0);
                        pendingCommands.removeElementAt(0);
                    }
                } catch (Exception e) {
					e.printStackTrace();
				}
                if (isShown()) {
                    if (screen != null) {
                        screen.onShow();
                    }

                    if (renderable != null)
                    {
                        refresh();
                    }
                }

                long end = System.currentTimeMillis();
                long diff = end - startTime;

				// The wait tops the frame up to 100 ms: 30 ms of work gives a 70 ms wait. wait
				// needs this object's monitor, so it sits inside the synchronized block.
				if (diff < frameDelay) {
					synchronized(this) {
						this.wait(frameDelay - diff);
					}
				} else {
					Thread.yield();
				}
            }
        } catch (InterruptedException e) {
        	return;
        } catch (Exception e) {
			e.printStackTrace();
		}
    }
}
