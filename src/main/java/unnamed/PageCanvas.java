/*
 * Fills in and draws the pet game's page screens. showPage writes pet stats into the shared
 * gameAssets tables, but only while the controller is in state 9. The static setters and setClock
 * turn numbers into digit images by adding a base image index. paint then walks the asset object
 * list under the asset lock, after refreshing the clock digits when the clock state is active.
 */
package unnamed;

import app.MainMIDlet;

import javax.microedition.lcdui.Graphics;

// Canvas for drawing the pages
public final class PageCanvas extends GenericRenderer {
    
    private GameController gameController;
    /**
     * The full bar width, reached when a stat equals 4; a bar's width is 112 * stat / 4.
     */
    private static int barUnit = 112;
    
    public PageCanvas(GameController gameController) {
        super(gameController);
        this.gameController = gameController;
    }
    
    // Show the requested page
    public final void showPage(int page) {
        // page values are only updated in state 9
        if((this.gameController).state == 9) {
        	// 0: barometer, 1: hunger bar, 2: happiness bar, 3: discipline bar
        	Pet2 pet = (this.gameController).pet;
        	// Page values other than 0 to 3 change nothing.
        	switch(page) {
        	case 0:
        		// barometer page
	        	int age = Pet2.getAge();
	        	int weight = pet.getWeight();
	        	
	        	// Splits each value into ones and tens digits on top of digit base 150; for
	        	// example, age 23 sets 70120 to image 153 and 70130 to image 152.
	        	PageCanvas.gameAssets.setImageForId(70120, age%10 + 150);
	        	PageCanvas.gameAssets.setImageForId(70130, age/10 + 150);
	        	
	        	PageCanvas.gameAssets.setImageForId(70140, weight%10 + 150);
	        	PageCanvas.gameAssets.setImageForId(70150, weight/10 + 150);
	        	System.out.println("Barometer page -- age: " + age + " ;weight: " + weight);
	        	break;
                
	        case 1:
	        	// hunger page    
	        	int objectPosition =  PageCanvas.gameAssets.findObjectForId(70180);	        	
	        	// The object's position is looked up first, then mapped through imageRefs to the
	        	// image ID whose width is overwritten below.
	        	int objectImageID = PageCanvas.gameAssets.imageRefs[objectPosition];
	        	
	            int hunger = pet.hunger();	            
	        	// Uses integer division, so hunger 3 gives 112 * 3 / 4 = 84 and hunger 1 gives 28.
	        	int objectWidth = (this.barUnit * hunger) / 4;
	        	// widths is indexed by image ID, so every object that shows this image gets the
	        	// new width.
	        	PageCanvas.gameAssets.widths[objectImageID] = (short) objectWidth;  
	        	
	        	System.out.println("Hunger page -- imageID: " + objectImageID + " ;width: " + 
	        			PageCanvas.gameAssets.widths[objectImageID]);
	        	break;
	        case 2:
	        	// happiness page 
	        	int objectPosition_happy =  PageCanvas.gameAssets.findObjectForId(70200);	        	
	        	int objectImageID_happy = PageCanvas.gameAssets.imageRefs[objectPosition_happy];
	        	
	            int happiness = pet.happiness();	            
	        	// Same scaling as hunger; happiness 2 gives 56.
	        	int objectWidth_happy = (this.barUnit * happiness) / 4;
	        	PageCanvas.gameAssets.widths[objectImageID_happy] = (short) objectWidth_happy;      
	        	
	        	System.out.println("Happiness page -- imageID: " + objectImageID_happy + " ;width: " + 
	        			PageCanvas.gameAssets.widths[objectImageID_happy]);
	        	break;
	        case 3:
	        	// discipline page
	        	int objectPosition_disc =  PageCanvas.gameAssets.findObjectForId(70220);	        	
	        	int objectImageID_disc = PageCanvas.gameAssets.imageRefs[objectPosition_disc];
	        	
	            int discipline = pet.discipline();	            
	        	// Same scaling again; discipline 4 gives the full 112.
	        	int objectWidth_disc = (this.barUnit * discipline) / 4;
	        	PageCanvas.gameAssets.widths[objectImageID_disc] = (short) objectWidth_disc;  
	        	
	        	System.out.println("Discipline page -- imageID: " + objectImageID_disc + " ;width: " + 
	        			PageCanvas.gameAssets.widths[objectImageID_disc]);
	        	break;
	        }
        }
    }
    
    // method for altering the clock time for adjusting the clock
    public static void setTime(int hour, int minutes) {
    	// sets the digits for the clock page when clock adjustment state is selected
    	PageCanvas.gameAssets.setImageForId(80310, hour + 150);
        // Unlike setTwoDigits, hour and minutes are each offset whole rather than split into
        // digits.
        PageCanvas.gameAssets.setImageForId(80320, minutes + 150);  
    }
    
    // sets the two digit images for a two-digit value
    public static void setTwoDigits(int value) {
    	// 0x96 equals 150, the same digit base; value 47 sets 80230 to 154 and 80240 to 157.
    	PageCanvas.gameAssets.setImageForId(80230, (value / 10) + 0x96);
        PageCanvas.gameAssets.setImageForId(80240, (value % 10) + 0x96);
    }
    
    // used for updating the clock on the screen
    private static void setClock() {
        Stats now;
        // isMorning is 1 only for hours 0 to 11; hour 15 gives isMorning 0 and hour12 3.
        int isMorning = (now = Stats.now()).hours / 12 == 0 ? 1 : 0;
        int hour12 = now.hours % 12;
        int minute = now.minutes;
        int second = now.seconds;
        int baseImage = 211;
        // The language index picks the start of an AM/PM image pair: 223 for index 1, 235 for
        // index 2, otherwise 211. The PM image is the base plus 1.
        switch (MainMIDlet.getInstance().languageIndex) {
        	case 1: {
        		baseImage = 223;
        		break;
        	}
        	case 2: {
        		baseImage = 235;
        		break;
        	}
        }
        PageCanvas.gameAssets.setImageForId(90010, baseImage+(isMorning != 0 ? 0 : 1));
        PageCanvas.gameAssets.setImageForId(90030, hour12 / 10 + 150);
        PageCanvas.gameAssets.setImageForId(90040, hour12 % 10 + 150);
        PageCanvas.gameAssets.setImageForId(90050, minute / 10 + 150);
        PageCanvas.gameAssets.setImageForId(90060, minute % 10 + 150);
        // Seconds use a separate digit set based at 160.
        PageCanvas.gameAssets.setImageForId(90070, second / 10 + 160);
        PageCanvas.gameAssets.setImageForId(90080, second % 10 + 160);
    }
    
    // draw the pages on the screen
    public final void paint(Graphics graphics) {
        // Shifts drawing down 3 pixels. The clip starts at -3 and covers 269 rows, so the black
        // bands drawn at -3 and 260 fall inside it.
        graphics.translate(0, 3);
        graphics.setClip(0, -3, 240, 269);
        graphics.setColor(15269776);
        graphics.fillRect(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
        
        // While input is blocked, only the background fill and the bands are drawn.
        if (this.gameController.isIntermezzo()) {
            this.drawLoadingScreen(graphics);
        } else if (!this.gameController.inputBlocked) {
            Object lock = GameAssets.getLock();
            if (this.gameController.isClockState()) {
                // The clock digit images are updated before the list is drawn, so this frame shows
                // the current time.
                PageCanvas.setClock();
            }
            synchronized (lock) {
            	// Follows nextLink from headIndex until -1 and draws only objects whose slot is
            	// non-negative.
            	for(short current = this.gameAssets.headIndex; current != -1; current = 
                        this.gameAssets.nextLink[current]) {
                int slot = this.gameAssets.posToSlot[current];
                if (slot >= 0) {
                    this.drawObject(this.gameAssets, graphics, current, -1, -1);
                }
            }
            }
        }
        // The clip is set again before the bands are drawn; the final translate puts the origin
        // back where it was.
        graphics.setClip(0, -3, 240, 269);
        graphics.setColor(0);
        graphics.fillRect(0, -3, 240, 3);
        graphics.fillRect(0, 260, 240, 3);
        graphics.translate(0, -3);
    }
}
