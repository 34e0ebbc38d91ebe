package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class LocaleParser
{
	static {
		new Random(System.currentTimeMillis());
	}

    /**
     * Splits s into lines no wider than wrapWidth pixels in font and appends them to vector.
     * Newline characters (10) split first and each part is wrapped separately; other breaks fall
     * at spaces. Any exception ends wrapping, keeping the lines already added.
     */
    public static void wrapText(String s, Vector vector, int wrapWidth, Font font) {
        try {
            int i = 0;
            
            
            boolean allWrapped;
            if ((i = s.indexOf(10)) >= 0) {
                wrapText(s.substring(0, i), vector, wrapWidth, font);
                wrapText(s.substring(i + 1), vector, wrapWidth, font);
                return;
            }
            
            
            int strLen = s.length();
            int start = 0;
            int lastSpacePos = 0;
            int currentPointer = 0;
            allWrapped = false;
            boolean hasNextSeparator;
            if ((currentPointer = s.indexOf(' ')) != -1) {
                hasNextSeparator = true;
            } else {
                currentPointer = strLen;
                hasNextSeparator = true;
            }
            
            while (true) {
                if (!hasNextSeparator) {
                    // no space left: the rest of the string is the last word
                    currentPointer = strLen;
                    hasNextSeparator = true;
                    continue;
                }
                if (allWrapped) {
                    return;
                }
                int lineWidth;
                if ((lineWidth = font.substringWidth(s, start, currentPointer - start)) > wrapWidth) {
                    // No space since start fits, so this single word is wider than a line and is
                    // cut between characters.
                    if (lastSpacePos == start) {
                    	i = findBreak(font, wrapWidth, s, start) + 1;
                        vector.addElement(s.substring(start, i));
                        lastSpacePos = start = i;
                    } else {
                        // Emit up to the last space that fit and resume after it; the space itself
                        // is dropped.
                        vector.addElement(s.substring(start, lastSpacePos));
                        lastSpacePos = start = lastSpacePos + 1;
                    }
                } else {
                    lastSpacePos = currentPointer;
                    // End of string reached: emit the remainder, and the next pass returns.
                    if (currentPointer >= strLen - 1) {
                        allWrapped = true;
                        vector.addElement(s.substring(start, lastSpacePos));
                    }
                }
                
                if ((lastSpacePos + 1 < strLen) && ((currentPointer = s.indexOf(' ', lastSpacePos + 1)) == -1)) {
                    hasNextSeparator = false;
                } else {
                    hasNextSeparator = true;
                }
            }
        } catch (Exception expt) {
            return;
        }
    }
    
    /**
     * Returns the index of the last character of the longest run from posStart narrower than
     * limit. The loop ends one past the first failing length, hence minus 2: if 4 chars fit and 5
     * fail, the result is posStart + 3. A first character as wide as limit still gives posStart.
     */
    private static int findBreak(final Font font, final int limit, final String str, final int posStart) {
        final int remainingChars = str.length() - posStart;
        int bestMatchChars = 0;
        boolean fit = false;
        
        do {
            bestMatchChars++;
            fit = font.substringWidth(str, posStart, bestMatchChars) < limit;
        } while (bestMatchChars <= remainingChars && fit);
        
        return posStart + Math.max(bestMatchChars - 2, 0);
    }

    /**
     * Maps a locale code such as zh-TW to a language index (0, 1 or 2), or -1 if it is not known.
     */
    public static int languageIndex(final String locale) {
        // Throws for codes shorter than two characters. Full codes are tested before prefixes so
        // zh-CN is not caught by the zh prefix.
        final String prefix = locale.substring(0, 2);

        if(locale.equals("zh-CN")) return 2;
        if(locale.equals("zh-HK")) return 1;
        if(locale.equals("zh-TW")) return 1;

        if (prefix.equals("en")) return 0;
        if (prefix.equals("xx")) return 0;
        if (prefix.equals("zs")) return 2;
        if (prefix.equals("zh")) return 1;
        if (prefix.equals("zt")) return 1;
        if (prefix.equals("zc")) return 1;
        
        return -1;
    }

}
