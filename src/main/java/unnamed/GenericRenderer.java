/*
 * Draws the objects held in GameAssets tables onto an LCDUI Graphics, and keeps one image cache
 * keyed by file name that all callers share. paint walks the linked list of defaultAssets while
 * holding the GameAssets lock and passes each placed object to drawObject. drawObject works out
 * the object's position: fixed, relative to a parent object, or interpolated between frames. It
 * then picks either a bitmap or a shape kind from imageIds and draws it through GraphicsUtil. The
 * constructor must run before paint or the static helpers, because it stores the singleton and
 * loads defaultAssets, and those helpers edit that same table set between frames.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GenericRenderer {
	/**
	 * Entries stay until unloadGraphics removes them, so a file is read again only after it has
	 * been removed or after a failed load.
	 */
	private static Hashtable imageCache = new Hashtable();
	/**
	 * Static so that the static helpers can reach them; defaultAssets is null until the
	 * constructor runs, and gameAssets is null until setGameAssets runs.
	 */
	public static GameAssets gameAssets, defaultAssets;
	/**
	 * Set by each constructor call, so getInstance returns the most recent renderer, or null
	 * before the first one exists.
	 */
	private static GenericRenderer instance;
	/**
	 * Colour that paint clears the frame with; it starts at 0.
	 */
	public int backgroundColor;
	/**
	 * When true, drawObjectByPos prints the indices, positions and file names it works out.
	 */
	public boolean debug = false;

	public GenericRenderer(CommandScreen screen)
	{
		instance = this;
		int[] leftCorner = new int[2];
		leftCorner[0] = 2;
		leftCorner[1] = Dimensions.screenHeight - 2;

		int[] rightCorner = new int[2];
		rightCorner[0] = Dimensions.screenWidth - 2;
		rightCorner[1] = Dimensions.screenHeight - 2;

		defaultAssets = GameAssets.getMenuAssets();
	}

	public static GenericRenderer getInstance()
	{
		return instance;
	}

	/**
	 * Replaces the static gameAssets with a fresh GameAssets.getGameAssets result; paint itself
	 * draws only defaultAssets.
	 */
	public final void setGameAssets()
	{
        System.out.println("GenericRenderer setGameAssets...");
        gameAssets = GameAssets.getGameAssets();
	}

	/**
	 * Drops the cached image so that the next loadImage reads the file again, then asks for a
	 * garbage collection so the memory can be freed.
	 */
	public static void unloadGraphics( String name )
	{
		System.out.println("Call unloadGraphics in GameRenderer: "+name);

		imageCache.remove(name);
		System.gc();
	}

	/**
	 * Returns the cached image for this name, or loads it with GraphicsUtil.loadImage and caches
	 * it. On OutOfMemoryError it returns null and caches nothing, so a later call tries again; an
	 * IOException from the loader reaches the caller.
	 */
	public static Image loadImage(String name)
		throws IOException
	{
		Image image;
		if ((image = (Image)imageCache.get(name)) == null)
		{
			try
			{
				image = GraphicsUtil.loadImage(name);
				imageCache.put(name, image);
			}
			catch ( OutOfMemoryError oom)
			{
				image = null;
			}
        }
		return image;
	}

	/**
	 * Passing -1 for drawX and drawY makes the position come from the asset tables instead of the
	 * arguments.
	 */
	public final void drawObject(GameAssets asset, Graphics g, int index, int drawX, int drawY) {
        drawObjectPositioned(asset, g, index, drawX, drawY, -1, -1);
	}

	public final void drawObjectPositioned(GameAssets asset, Graphics g, int index, int drawX, int drawY, int ignoredX, int ignoredY)
	{
		drawObjectByPos(asset, g, index, drawX, drawY);
	}

	/**
	 * Works out where and what to draw for one object, then draws it. imageRefs maps the object to
	 * an image slot. That slot's imageIds entry (fileID) is a 1-based index into imageFiles when
	 * it is positive, and a shape kind from -1 to -10 otherwise. Any exception, such as a table
	 * index out of range, is printed and swallowed, so one bad entry does not stop paint's loop.
	 */
	private void drawObjectByPos(GameAssets asset, Graphics g, int indexOfObj, int drawX, int drawY)
	{
		if ( debug )
			System.out.println("Draw 2D Obj by Pos Start..."+indexOfObj);

		try{
			short imageId = asset.imageRefs[indexOfObj];
			if( debug )
				System.out.println("imageID = "+imageId);
			byte fileID = asset.imageIds[imageId];
			if( debug )
				System.out.println("fileID = "+fileID);

			int width = 0, height = 0, clr = 0;
			// For a child object, the subIds row of its parent index lists section ids to search.
			// Its last entry is passed to findObjectByState as a bound, and sectionCount is that
			// entry's index.
			int sectionId = 1;
			int[] sectionIds = null;
			int sectionIndex = 0, sectionCount = 0, lastSectionId = -1;
			if( asset.parentIndex[indexOfObj] != -1 ) {
				sectionIds = asset.subIds[asset.parentIndex[indexOfObj]];
				sectionCount = sectionIds.length - 1;
				lastSectionId = sectionIds[ sectionCount ];
			}

			boolean isValid = false;
			// With explicit non-negative coordinates, or with no parent, one pass draws the object
			// and the loop ends. For a child, each pass asks findObjectByState for the next parent
			// match as sectionId counts up, and draws the child at that parent's offset. A miss
			// moves to the next section id with sectionId back at 1, and the loop breaks after the
			// last section, so the child is drawn once for each matching parent.
			while( !isValid )
			{
				short objectParentPositionX = 0;
        		short objectParentPositionY = 0;
				int w, h;

				if( drawX >= 0 && drawY >= 0 ) {
					w = drawX;
					h = drawY;
					isValid = true;
				} else {
					if ( asset.parentIndex[indexOfObj] != -1 ) {
                    	int objParentIndex = asset.findObjectByState( sectionIds[sectionIndex], lastSectionId, sectionId++ );
                    	if ( objParentIndex >= 0 ) {
            
							// A parent without a slot is skipped; sectionId has already been
							// increased, so the next pass looks for the following match.
							if ( asset.posToSlot[objParentIndex] < 0 )
								continue;
               
							// The parent's position at the current scroll cell becomes the offset
							// that is added to the child's own coordinates when drawing.
							objectParentPositionX = asset.drawXs[objParentIndex][asset.scrollCellX];
							objectParentPositionY = asset.drawYs[objParentIndex][asset.scrollCellY];
							if (debug) {
								System.out.println("Child Idx: "+indexOfObj);
								System.out.println("Parent Idx: "+objParentIndex);
								System.out.println("Parent pos: "+objectParentPositionX+" "+objectParentPositionY);
							}
                    	}
                    	else if ( sectionIndex < sectionCount ) {
                        	sectionIndex++;
                        	sectionId = 1;
                        	continue;
                    	} else
                        	break;
					} else
						isValid = true;

					// The object's own position for the current scroll cell; for a child it is
					// relative to the parent offset read above.
					w = asset.drawXs[indexOfObj][asset.scrollCellX];
					h = asset.drawYs[indexOfObj][asset.scrollCellY];

					if (debug) {
						System.out.println("Base DrawX = "+w+"; Base DrawY = "+h );
					}
				}

				Image image = null;

				// imageFiles is 1-based, hence the -1. If the load fails, image stays null and the
				// draw step below skips the bitmap.
				if (fileID > 0) {
					try{
						image = loadImage(asset.imageFiles[asset.imageIds[imageId] - 1]);
					} catch (IOException ioe) {
						System.out.println("IOException: Cannot create Image: "+asset.imageFiles[(asset.imageIds[imageId] - 1)]);
					}

				}

				// Index 0 has no previous entry, so both the tweening and the image alternation
				// start at index 1. When the current frame differs from this entry's key frame,
				// the previous entry is the start key and this entry is the end key. The position
				// is then interpolated linearly: start x 10 at frame 2, end x 50 at frame 6 and
				// current frame 4 give 10 + 2*40/4 = 30.
				if (indexOfObj > 0)
				{
					if (asset.frameNumbers[indexOfObj] != asset.currentFrames[indexOfObj]) {
						short s5 = asset.imageRefs[(indexOfObj - 1)];
						short s6 = asset.imageRefs[indexOfObj];

						int startX = asset.drawXs[indexOfObj - 1][asset.scrollCellX];
						short startY = asset.drawYs[indexOfObj - 1][asset.scrollCellY];
						int endX = w;
						int endY = h;

						byte objFrameNum = asset.frameNumbers[(indexOfObj - 1)];
						byte childFrameNum = asset.frameNumbers[indexOfObj];

						byte objCurrFrame = asset.currentFrames[indexOfObj];
						// An even offset from the start frame uses the previous entry's image and
						// an odd offset uses this entry's image, so the sprite swaps on every
						// frame.
						imageId = (objCurrFrame - objFrameNum) % 2 == 0 ? s5 : s6;

						if ((imageId >= 0) && (asset.imageIds[imageId] >= 1)) {
							try{
								image = loadImage(asset.imageFiles[(asset.imageIds[imageId] - 1)]);
							} catch (IOException ioe) {
							}
						}
					
						w = startX + (objCurrFrame - objFrameNum) * (endX - startX) / (childFrameNum - objFrameNum);
						h = startY + (objCurrFrame - objFrameNum) * (endY - startY) / (childFrameNum - objFrameNum);
	
						if( debug ) {
							System.out.println("Frame "+asset.currentFrames[indexOfObj]);
							System.out.println("Start X = "+startX);
							System.out.println("Start Y = "+startY);
							System.out.println("End X = "+endX);
							System.out.println("End Y = "+endY);
							System.out.println("Draw X = "+w);
							System.out.println("Draw Y = "+h);
						}
					}
					else if (asset.objectIds[indexOfObj] == asset.objectIds[(indexOfObj - 1)])
					{
						if ((asset.stateIds[indexOfObj] == asset.stateIds[(indexOfObj - 1)]) && (asset.frameNumbers[indexOfObj] != asset.frameNumbers[(indexOfObj - 1)] + 1))
						{
							short s7 = asset.imageRefs[(indexOfObj - 1)];
							imageId = asset.imageRefs[indexOfObj];
							byte objFrameNum = asset.frameNumbers[(indexOfObj - 1)];
							byte objCurrFrame = asset.currentFrames[indexOfObj];
							imageId = (objCurrFrame - objFrameNum) % 2 == 0 ? s7 : imageId;
							if ((imageId >= 0) && (asset.imageIds[imageId] >= 1)) {
								try
      			  	  	  	{
									image = loadImage(asset.imageFiles[(asset.imageIds[imageId] - 1)]);
								} catch (IOException ioe) {
								}
							}
						}
					}
	            }

				// Bitmaps are tiled scaleX by scaleY times, stepping by the absolute image width
				// and height. For example, scaleX 3, width 16 and x 20 draw at x 20, 36 and 52.
				if (fileID > 0) {
					if ( debug )
						System.out.println("filename = "+asset.imageFiles[(asset.imageIds[imageId] - 1)]);

					if (image != null)
					{
						int objWidth = w + objectParentPositionX;
						int objHeight = h + objectParentPositionY;
						short scaleX = asset.scaleX[indexOfObj];
						short sclY = asset.scaleY[indexOfObj];
						int imgWidth = asset.widths[imageId];
						int imgHeight = asset.heights[imageId];

						int scaleWidth;
						for (scaleWidth = 0; scaleWidth < scaleX; scaleWidth++){
							for (int scaleHeight = 0; scaleHeight < sclY; scaleHeight++){
								int curWidth = objWidth + scaleWidth * Math.abs(imgWidth);
								int curHeight = objHeight + scaleHeight * Math.abs(imgHeight);
								// Image slot 208 is drawn at the bitmap's real size instead,
								// centred horizontally on asset.screenWidth.
								if (imageId == 208) {
									imgWidth = image.getWidth();
									imgHeight = image.getHeight();
									curWidth = (asset.screenWidth - image.getWidth()) / 2;
								}

								if (debug) {
									System.out.println("DrawX = "+curWidth+"; DrawY = "+curHeight);
								}
								
								GraphicsUtil.drawImage(g, image, curWidth, curHeight, asset.clipX[imageId], asset.clipY[imageId], imgWidth, imgHeight, asset.actionTypes[indexOfObj]);
							}
						}
					}
				} else {
					// For shapes, auxIds gives the colour, widths and heights give the size, clipX
					// and clipY give the extra pair passed to each call, and actionTypes gives the
					// value passed as the last argument. A negative colour draws nothing.
					int shapeX = objectParentPositionX + w;
					int shapeY = objectParentPositionY + h;
					clr = asset.auxIds[imageId];
					int fontSize = asset.flags[imageId];
					width = asset.widths[imageId];
					height = asset.heights[imageId];
					int extraX = asset.clipX[imageId];
					int extraY = asset.clipY[imageId];
					byte clipRef = asset.actionTypes[indexOfObj];
					// The line ends at the position plus width and height, so those two values act
					// as a signed offset.
					if (fileID == -1) {
						if (clr >= 0)
							GraphicsUtil.drawLine(g, clr, shapeX, shapeY, shapeX + width, shapeY + height);
					} else if (fileID == -2) {
        				if (clr >= 0)
          					GraphicsUtil.drawAnchoredRect(g, clr, shapeX, shapeY, width, height, clipRef);
					} else if (fileID == -3) {
        				if (clr >= 0)
          					GraphicsUtil.fillAnchoredRect(g, clr, shapeX, shapeY, width, height, clipRef);
					} else if (fileID == -4) {
        				if (clr >= 0)
          					GraphicsUtil.drawRoundRect(g, clr, shapeX, shapeY, width, height, extraX, extraY);
					} else if (fileID == -5) {
        				if (clr >= 0)
          					GraphicsUtil.fillRoundRect(g, clr, shapeX, shapeY, width, height, extraX, extraY);
					} else if (fileID == -6) {
        				if (clr >= 0)
          					GraphicsUtil.drawArc(g, clr, shapeX, shapeY, width, height, extraX, extraY);
					} else if (fileID == -7) {
        				if (clr >= 0)
          					GraphicsUtil.fillArc(g, clr, shapeX, shapeY, width, height, extraX, extraY);
					} else if (fileID == -8) {
						if (debug && ((asset.objectIds[indexOfObj] == 100070) || (asset.objectIds[indexOfObj] == 103100))) {
							System.out.println("text-align = "+asset.clipX[imageId]);
							System.out.println("width = "+asset.widths[imageId]);
							System.out.println("height = "+asset.heights[imageId]);
							System.out.println("drawX = "+asset.drawXs[indexOfObj][asset.scrollCellX]);
							System.out.println("drawY = "+asset.drawYs[indexOfObj][asset.scrollCellY]);
							System.out.println("clipref = "+asset.actionTypes[indexOfObj]);
							System.out.println("Text: "+asset.getText(indexOfObj, extraY));
							System.out.println("Font size: "+fontSize);
						}
						if (clr >= 0)
							GraphicsUtil.drawWrappedText(g, clr, extraX, asset.getText(indexOfObj, extraY), width, height, shapeX, shapeY, clipRef);
					} else if (fileID == -9) {
						// The clipX and clipY offsets place the middle vertex; width and height
						// place the last vertex.
						if (clr >= 0)
							GraphicsUtil.drawTriangle(g, clr, shapeX, shapeY, shapeX + extraX, shapeY + extraY, shapeX + width, shapeY + height);
					} else if (fileID == -10) {
        				if (clr >= 0)
          					GraphicsUtil.fillTriangle(g, clr, shapeX, shapeY, shapeX + extraX, shapeY + extraY, shapeX + width, shapeY + height);
					}
				}
			}
		} catch ( Exception e ) {
        	e.printStackTrace();
        }

        if ( debug )
		    System.out.println("Draw Obj by Pos Done...");
	}

	// Paint
	public void paint( Graphics g){
		// Moves the origin down 3 pixels and clips a 240 by 269 area that starts 3 pixels above
		// the new origin, so the bars drawn at the end fit inside it.
		g.translate( 0, 3 );
		g.setClip(0,-3,240,269);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, Dimensions.screenWidth,Dimensions.screenHeight);

        // Anything else that synchronizes on this lock cannot change the list or the tables while
        // they are walked. Only objects whose posToSlot is non-negative are drawn, and a failure
        // on one object is logged so the remaining objects still draw.
        synchronized( GameAssets.getLock() ) {

		for (short curIndex = defaultAssets.headIndex; curIndex != -1; curIndex = defaultAssets.nextLink[curIndex]) {
			if (defaultAssets.posToSlot[curIndex] >= 0)
			{
				try{
					drawObject(defaultAssets, g, curIndex, -1, -1);
				} catch( Exception e ) {
					System.out.println("Draw Assetbypos error Object ID: "+curIndex);
					e.printStackTrace();
				}
			}
		}

        } // end synchronized

		ScreenManager.getInstance().getState(2);

		// The clip is reset before two 3-pixel bars in colour 0 are drawn, at y -3 and y 260. The
		// final translate undoes the first one, so the caller gets its origin back.
		g.setClip(0,-3,240,269);
		g.setColor(0);
		g.fillRect(0,-3,240,3);
		g.fillRect(0,260,240,3);
		g.translate(0,-3);
	}

	/**
	 * For four known screen ids, looks up a fixed object id and sets its y in scroll cell 0 to 60
	 * plus row times (small font height + 6). Font height 14 and row 2 give 60 + 40 = 100. Other
	 * screen ids change nothing.
	 */
	public static void positionItemRow(int screenId, int row) {
		int offsetY = row * (GraphicsUtil.smallFont.getHeight() + 6);
		int targetId = -1;
		int num = -1;

		if (screenId == 500) {
			num = 100073;
			targetId = 100073;
		}
		else if (screenId == 180) {
			num = 101072;
			targetId = 101072;
		}
		else if (screenId == 1800) {
			num = 102073;
			targetId = 102073;
		}
		else if (screenId == 1900) {
			num = 103073;
			targetId = 103073;
		}

		if (targetId != -1) {
			int objIndex = defaultAssets.findObjectForId(num);
			defaultAssets.drawYs[objIndex][0] = (short)(60 + offsetY);
		}
	}

	/**
	 * Stores a value derived from the selection in clipY of image slot 312, which measureTextLines
	 * passes to getText to choose the string. On screen 160, selection n maps to 15+n, except that
	 * 8 maps to 59; on screen 170, n maps to 23+n.
	 */
	public static void setSelectedItem(int selection, int screenId) {

		if (screenId == 160) {
			if (selection == 8) {
				defaultAssets.clipY[312] = 59;
			} else
				defaultAssets.clipY[312] = (short)(15 + selection);
		}
		else if (screenId == 170)
		{
			defaultAssets.clipY[312] = (short)(23 + selection);
		}
	}

	/**
	 * Chooses one of three ten-entry image-id tables by variant and assigns its entries to fixed
	 * object ids in defaultAssets; the second entry goes to two object ids. Any other variant
	 * returns without changing anything.
	 */
	public static void setupEvolutionIds(int variant)
	{
		int[] ids = null;
        
        switch( variant )
        {
            case 0:
                ids = new int[10];
                ids[0] = 210;
                ids[1] = 213;
                ids[2] = 214;
				ids[3] = 215;
				ids[4] = 216;
				ids[5] = 217;
				ids[6] = 218;
				ids[7] = 219;
				ids[8] = 220;
				ids[9] = 221;
                break;
            case 1:
                ids = new int[10];
                ids[0] = 222;
                ids[1] = 225;
                ids[2] = 226;
				ids[3] = 227;
				ids[4] = 228;
				ids[5] = 229;
				ids[6] = 230;
				ids[7] = 231;
				ids[8] = 232;
				ids[9] = 233;
                break;
            case 2:
                ids = new int[10];
                ids[0] = 234;
                ids[1] = 237;
                ids[2] = 238;
				ids[3] = 239;
				ids[4] = 240;
				ids[5] = 241;
				ids[6] = 242;
				ids[7] = 243;
				ids[8] = 244;
				ids[9] = 245;
                break;
        }

		if( ids == null )
			return;

        defaultAssets.setImageForId(80300, ids[0]);
        defaultAssets.setImageForId(70080, ids[1]);
        defaultAssets.setImageForId(80250, ids[1]);

		defaultAssets.setImageForId( 70090, ids[2] );
		defaultAssets.setImageForId( 70040, ids[3] );
		defaultAssets.setImageForId( 70050, ids[4] );
		defaultAssets.setImageForId( 70060, ids[5] );
		defaultAssets.setImageForId( 70070, ids[6] );
		defaultAssets.setImageForId( 70160, ids[7] );
		defaultAssets.setImageForId( 70190, ids[8] );
		defaultAssets.setImageForId( 70210, ids[9] );
	}

	/**
	 * For screens 160 and 170 only, sets the line spacing to a whole number of line heights; 3
	 * lines of height 12 give 36.
	 */
	public static void applyScrollLines(int lines, int screenId)
	{
		int lineHeight = GraphicsUtil.getLineHeight();

		if ((screenId == 160) || (screenId == 170))
		{
			GraphicsUtil.setLineSpacing(lines * lineHeight);
		}
	}

	/**
	 * For screen 160 or 170, wraps the text chosen by clipY[312] to 240 pixels in the large font
	 * and returns the line count plus 2. Other screens return 0.
	 */
	public static int measureTextLines(int screenId)
	{
		int r = 0;
		String text;
		Vector sv;

		Font f = GraphicsUtil.getLargeFont();

		if ((screenId == 160) || (screenId == 170))
		{
			int objIndex = defaultAssets.findObjectForId(screenId == 160 ? 100040 : 103070);
			text = defaultAssets.getText( objIndex, defaultAssets.clipY[312] );
			sv = new Vector();
			
			LocaleParser.wrapText( text, sv, 240, f );

			r = sv.size() + 2;
		}

		return r;
	}

	/**
	 * Uses integer division, so a slot height of 100 and a line height of 12 give 8.
	 */
	public static int getVisibleLineCount() {
		return ( defaultAssets.heights[312] / GraphicsUtil.getLineHeight() );
	}

	/**
	 * Font.getFont(0, 0, 8) is the small plain system font. Anchor 17 is HCENTER (1) plus TOP
	 * (16), so the top centre of the text sits at the centre of the screen.
	 */
	public static void drawLoadingScreen(Graphics g)
	{
		GraphicsUtil.resetClip(g);
		g.setColor(2699127);
		g.fillRect(0, 0, Dimensions.screenWidth, Dimensions.screenHeight);
		g.setColor(16777215);
		g.setFont(Font.getFont(0, 0, 8));
		g.drawString("Please wait...", Dimensions.screenWidth / 2, Dimensions.screenHeight / 2, 17);
	}
}
