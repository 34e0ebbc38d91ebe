/*
 * Static drawing helpers for a MIDP screen: the shape helpers set the color and a clip, then turn
 * anchor flags into a top-left position before calling Graphics. initScreen must store the screen
 * size first, because resetClip clips to that size, and the outline, arc, triangle and
 * transformed-image paths all call it. drawWrappedText splits text into a shared line buffer
 * through LocaleParser and steps each line down by a height taken from the font. Images are drawn
 * either as a clipped window onto a larger sheet or, for negative sizes, as a flipped or rotated
 * region through drawRegion.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GraphicsUtil
{
    public static Font largeFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE );
    static {
        Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM  );
    }
    public static Font smallFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL  );
    /**
     * Stored by initScreen; both stay 0 until it runs, so every clip reset before then gives an
     * empty area and nothing is drawn.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Pixels by which each line of multi-line text is raised in drawWrappedText; set through
     * setLineSpacing and ignored for single lines.
     */
    public static int lineSpacing;
    
    public static boolean wrapText = false;

    /**
     * Scratch buffer reused by every drawWrappedText call and cleared at its start, so calls from
     * different threads at once would share it.
     */
    private static Vector lines = new Vector(5);

    /**
     * Any exception while loading /misc.png is swallowed, so a missing or unreadable resource does
     * not stop start-up.
     */
    public static void initScreen( int width, int height )
    {
        screenWidth = width;
        screenHeight = height;
        try {
            loadImage("/misc.png");
        } catch (Exception exception) { }
    }

    /**
     * Loads a resource from the application jar; Image.createImage throws IOException when the
     * path is absent or cannot be decoded.
     */
    public static Image loadImage(String path) throws IOException {
	return Image.createImage(path);
    }
    
    //
    // RECTS | STRINGS
    //
    public static void fillAnchoredRect(Graphics g, int c, int x, int y, int w, int h, int a)
    {
        // Converts the anchor to a top-left corner; VCENTER is tested before BOTTOM and HCENTER
        // before RIGHT, so a combined flag takes the centered shift. E.g. x=100, w=40 with HCENTER
        // gives x=80.
        if((a & Graphics.VCENTER) != 0)
            y -= h >> 1;
        else if((a & Graphics.BOTTOM) != 0)
            y -= h;
        if((a & Graphics.HCENTER) != 0)
            x -= w >> 1;
        else if((a & Graphics.RIGHT) != 0)
            x -= w;
	// Unlike the other helpers, this clips to the rectangle and leaves that clip in place, so
	// later draws on g stay inside it until the clip is reset.
	g.setClip(x, y, w, h);
        g.setColor(c);
        g.fillRect(x, y, w, h);
    }

    public static void drawLine(Graphics g, int c, int x1, int y1, int x2, int y2)
    {
	resetClip(g);
        g.setColor(c);
        g.drawLine(x1, y1, x2, y2);
    }
	
    public static void drawAnchoredRect(Graphics g, int c, int x, int y, int w, int h, int a)
    {
        if((a & Graphics.VCENTER) != 0)
            y -= h >> 1;
        else if((a & Graphics.BOTTOM) != 0)
            y -= h;
        if((a & Graphics.HCENTER) != 0)
            x -= w >> 1;
        else if((a & Graphics.RIGHT) != 0)
            x -= w;
	resetClip(g);
	g.setColor(c);
        g.drawRect(x, y, w, h);
    }
	
	public static void drawRoundRect(Graphics g, int c, int x, int y, int w, int h, int arcWidth, int arcHeight) {
		resetClip(g);
		g.setColor(c);
		g.drawRoundRect(x, y, w, h, arcWidth, arcHeight);
	}
	
	public static void fillRoundRect(Graphics g, int c, int x, int y, int w, int h, int arcWidth, int arcHeight) {
		resetClip(g);
		g.setColor(c);
		g.fillRoundRect(x, y, w, h,arcWidth, arcHeight);
	}
	
	public static void drawArc(Graphics g, int c, int x, int y, int width, int height, int startAngle, int arcAngle) {
		resetClip(g);
		g.setColor(c);
		g.drawArc(x,  y, width, height, startAngle, arcAngle);
	}
	
	public static void fillArc(Graphics g, int c, int x, int y, int width, int height, int startAngle, int arcAngle) {
		resetClip(g);
		g.setColor(c);
		g.fillArc(x,  y, width, height, startAngle, arcAngle);
	}	
	
	public static void drawTriangle(Graphics g, int c, int x1, int y1, int x2, int y2, int x3, int y3) {
		// not implemented natively J2ME Midp 2.0
		resetClip(g);
		g.setColor(c);
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x2, y2, x3, y3);
		g.drawLine(x1, y1, x3, y3);		
	}

	public static void fillTriangle(Graphics g, int c, int x1, int y1, int x2, int y2, int x3, int y3) {
		resetClip(g);
		g.setColor(c);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}
	
	public static void drawWrappedText(Graphics g, int c, int orientation, String text, int w, int h, int x, int y, int a)
    {
		// A clip box is set only for the HCENTER|TOP and LEFT|TOP anchors, with HCENTER centring
		// it on x; other anchors with a size keep whatever clip g already has.
		if (w > 0 || h > 0){
			switch(a){
				case (Graphics.HCENTER|Graphics.TOP):
					g.setClip(x-(w/2), y, w, h);
					break;
				case (Graphics.LEFT|Graphics.TOP): 
					g.setClip(x, y, w, h);
					break;
			}
		}else{
			//no clip
			resetClip(g);	
		}

		
		g.setFont(smallFont);
		// Line pitch is the small font height plus a 6-pixel gap.
		int lineheight = g.getFont().getHeight() + 6;
		
		g.getFont().stringWidth(text);
		
		g.setColor(c);
		
		lines.removeAllElements();
		
		// Wrap width is the box width if positive; otherwise, when wrapText is set, the room from
		// x to the screen edge (x=20 on a 240-wide screen gives 220); otherwise the text stays one
		// line.
		if(w>0){
			LocaleParser.wrapText(text, lines, w, g.getFont());
		}
		else if (wrapText){
			LocaleParser.wrapText(text, lines, screenWidth - x, g.getFont());
		}
		else {
			lines.addElement(text);
		}
		
		lines.size();

		int items = lines.size();

		
		// If the anchor point is vertically centered
		if(w > 0 && (a == (Graphics.VCENTER|Graphics.LEFT) || a == (Graphics.VCENTER|Graphics.RIGHT) || a == (Graphics.VCENTER|Graphics.HCENTER))){
			// Orient vertically
			y -= h/2;
		}
		// If the anchor point is at the bottom
		else if(w > 0 && (a == (Graphics.BOTTOM|Graphics.LEFT) || a == (Graphics.BOTTOM|Graphics.RIGHT) || a == (Graphics.BOTTOM|Graphics.HCENTER))){
			// Orient vertically
			y -= h;
		}
		
		// With a positive width, a RIGHT anchor moves x left by the full width, while an HCENTER
		// anchor moves it by half the width only when orientation equals BOTTOM|HCENTER, tested
		// before the 1-to-9 mapping below.
		if(w > 0 && (a == (Graphics.TOP|Graphics.HCENTER) || a == (Graphics.VCENTER|Graphics.HCENTER) || a == (Graphics.BOTTOM|Graphics.HCENTER))){
			// Orient horizontally
			if(orientation == (Graphics.TOP|Graphics.HCENTER) || orientation == (Graphics.VCENTER|Graphics.HCENTER)){
			}
			else if(orientation == (Graphics.BOTTOM|Graphics.HCENTER)){
				x -= w>>1;
			}
		}
		// If the anchor point has its right edge between two adjacent pixels
		else if(w > 0 && (a == (Graphics.TOP|Graphics.RIGHT) || a == (Graphics.VCENTER|Graphics.RIGHT) || a == (Graphics.BOTTOM|Graphics.RIGHT))){
			// Orient horizontally
			x -= w;
		}
		
		// map the numbered orientation to an anchor
		switch(orientation){
			// Numbers 1 to 9 map to the nine anchor pairs; any other value, including an anchor
			// constant, passes through unchanged.
			case 1: orientation = (Graphics.TOP|Graphics.LEFT); break;
			case 2: orientation = (Graphics.TOP|Graphics.RIGHT); break;
			case 3: orientation = (Graphics.VCENTER|Graphics.LEFT); break;
			case 4: orientation = (Graphics.VCENTER|Graphics.RIGHT); break;
			case 5: orientation = (Graphics.BOTTOM|Graphics.LEFT); break;
			case 6: orientation = (Graphics.BOTTOM|Graphics.RIGHT); break;
			case 7: orientation = (Graphics.TOP|Graphics.HCENTER); break;
			case 8: orientation = (Graphics.VCENTER|Graphics.HCENTER); break;
			case 9: orientation = (Graphics.BOTTOM|Graphics.HCENTER); break;
		}
		
		// drawString does not take VCENTER: anchor at the top and shift up half a line instead
		if (orientation == (Graphics.VCENTER|Graphics.HCENTER)){
			orientation = (Graphics.TOP|Graphics.HCENTER);
			
			if (w <= 0)
			y -= g.getFont().getHeight()/2;	
		}
		else if (orientation == (Graphics.VCENTER|Graphics.LEFT)){
			orientation = (Graphics.TOP|Graphics.LEFT);
			
			if (w <= 0)
			y -= g.getFont().getHeight()/2;	
		}
		else if (orientation == (Graphics.VCENTER|Graphics.RIGHT)){
			orientation = (Graphics.TOP|Graphics.RIGHT);
			
			if (w <= 0)
			y -= g.getFont().getHeight()/2;	
		}
		
		
		if (items == 0){
			g.setColor(c);
			g.drawString((String)lines.elementAt(0), x, y, orientation);
			return;
		}
		
		// Each line is drawn lineheight below the previous one, and with several lines all are
		// raised by lineSpacing. E.g. three lines at y=50, lineheight 20 and lineSpacing 4 land at
		// 46, 66 and 86.
		for(int i =0;i<items;i++){
			g.setColor(c);
			g.drawString((String)lines.elementAt(i), x, y-(items>1?lineSpacing:0), orientation);
			y += lineheight;
		}
    }
    
    public static int getLineHeight()
    {
        return largeFont.getHeight() + 6;
    }

    public static Font getLargeFont()
    {
        return largeFont;
    }

    public static void setLineSpacing(int val) {
	lineSpacing = val;
    }

    //
    // IMAGES
    //

    public static void drawImage(Graphics g, Image img, int iScreenX, int iScreenY, int imgX, int imgY, int iWidth, int iHeight, int iAnchor)
    {
	drawImageTransformed(g, img, iScreenX, iScreenY, imgX, imgY, iWidth, iHeight, iAnchor, 0);
    }
	
    private static void drawImageTransformed(Graphics g, Image img, int iScreenX, int iScreenY, int imgX, int imgY, int iWidth, int iHeight, int iAnchor, int trans)
    {
	if(img == null)
	    throw new NullPointerException();
	// negative sizes select a flip/rotation
	if(iWidth < 0 || iHeight < 0)
	    if(iWidth < 0 && iHeight < 0)
	    {
		// Both sizes negative restores them and rotates 180 degrees; a single negative size
		// selects the mirror code 8192 (width) or 16384 (height) handled below.
		iWidth *= -1;
		iHeight *= -1;
		trans = 180;
	    } else
	    if(iWidth < 0)
	    {
		iWidth *= -1;
		trans = 8192;
	    } else
	    if(iHeight < 0)
	    {
		iHeight *= -1;
		trans = 16384;
	    }
		
	// Shifts the screen point to the top-left corner for the nine exact anchor pairs; any other
	// value leaves it unchanged, as for TOP|LEFT. E.g. BOTTOM|HCENTER at (120,200) with a 32x48
	// frame gives (104,152).
	if(iAnchor != (Graphics.TOP | Graphics.LEFT))
	    if(iAnchor == (Graphics.TOP | Graphics.HCENTER))
		iScreenX -= iWidth / 2;
	    else
	    if(iAnchor == (Graphics.TOP | Graphics.RIGHT))
		iScreenX -= iWidth;
	    else
	    if(iAnchor == (Graphics.VCENTER | Graphics.LEFT))
		iScreenY -= iHeight / 2;
	    else
	    if(iAnchor == (Graphics.VCENTER | Graphics.HCENTER))
	    {
		iScreenX -= iWidth / 2;
		iScreenY -= iHeight / 2;
	    } else
	    if(iAnchor == (Graphics.VCENTER | Graphics.RIGHT))
	    {
		iScreenX -= iWidth;
		iScreenY -= iHeight / 2;
	    } else
	    if(iAnchor == (Graphics.BOTTOM | Graphics.LEFT))
		iScreenY -= iHeight;
	    else
	    if(iAnchor == (Graphics.BOTTOM | Graphics.HCENTER))
	    {
		iScreenX -= iWidth / 2;
		iScreenY -= iHeight;
	    } else
	    if(iAnchor == (Graphics.BOTTOM | Graphics.RIGHT))
	    {
		iScreenX -= iWidth;
		iScreenY -= iHeight;
	    }
	if(trans == 0)
	{
	    // Cuts a frame from a sheet: the clip is the target box, and the whole image is offset so
	    // that (imgX,imgY) lands on its corner. E.g. imgX=64 draws the image at iScreenX-64.
	    g.setClip(iScreenX, iScreenY, iWidth, iHeight);
	    g.drawImage(img, iScreenX - imgX, iScreenY - imgY, Graphics.LEFT | Graphics.TOP);
	    return;
	}
	g.setClip(iScreenX, iScreenY, iWidth, iHeight);
	if(trans == 8192)
	{
	    // drawRegion copies only the source region, so the clip goes back to the full screen
	    // before it.
	    resetClip(g);
	    // Transform 2 is Sprite.TRANS_MIRROR, and 1 is TRANS_MIRROR_ROT180, a vertical
	    // flip.
	    g.drawRegion(img, imgX, imgY, iWidth, iHeight, Sprite.TRANS_MIRROR, iScreenX, iScreenY, Graphics.LEFT | Graphics.TOP);
	} else
	if(trans == 16384)
	{
	    resetClip(g);
	    g.drawRegion(img, imgX, imgY, iWidth, iHeight, Sprite.TRANS_MIRROR_ROT180, iScreenX, iScreenY, Graphics.LEFT | Graphics.TOP);
	} else
	if(trans == 90)
	{
	    resetClip(g);
	    g.drawRegion(img, imgX, imgY, iWidth, iHeight, Sprite.TRANS_ROT90, iScreenX, iScreenY, Graphics.LEFT | Graphics.TOP);
	} else
	if(trans == 180)
	{
	    resetClip(g);
	    g.drawRegion(img, imgX, imgY, iWidth, iHeight, Sprite.TRANS_ROT180, iScreenX, iScreenY, Graphics.LEFT | Graphics.TOP);
	} else
	if(trans == 270)
	{
	    resetClip(g);
	    g.drawRegion(img, imgX, imgY, iWidth, iHeight, Sprite.TRANS_ROT270, iScreenX, iScreenY, Graphics.LEFT | Graphics.TOP);
	} else
	{
	    throw new IllegalArgumentException();
	}
    }
    
    public static void resetClip(Graphics g)
    {
	g.setClip(0, 0, screenWidth, screenHeight);
    }
}
