/*
 * Checks menu-side helpers with the emulator running: matching locale codes to languages, wrapping
 * text with a real font, reopening the record store, and switching language.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import app.Phone;

public class MenuRulesTest {

	@BeforeClass
	public static void startPhone() {
		Phone.start();
	}

	@Test
	public void localeCodesPickTheLanguageFullCodesFirst() {
		// Full codes are matched before the language prefix: zh-CN gives 2 while other zh codes
		// give 1, and an unmatched language gives -1.
		assertEquals(2, LocaleParser.languageIndex("zh-CN"));
		assertEquals(1, LocaleParser.languageIndex("zh-TW"));
		assertEquals(1, LocaleParser.languageIndex("zh-SG"));
		assertEquals(0, LocaleParser.languageIndex("en-GB"));
		assertEquals(-1, LocaleParser.languageIndex("fr-FR"));
	}

	/**
	 * The timeout fails the test if wrapping stops making progress on a word wider than the line.
	 */
	@Test(timeout = 20000)
	public void textWrapsAtNewlinesThenSpacesAndCutsLongWords() {
		Font font = Font.getDefaultFont();
		// The width fits exactly "aaaa bbbb", so the first line takes both words, "cccc" wraps,
		// and the newline puts "dd" on a line of its own.
		int width = font.stringWidth("aaaa bbbb");
		Vector lines = new Vector();
		LocaleParser.wrapText("aaaa bbbb cccc\ndd", lines, width, font);
		assertEquals(3, lines.size());
		assertEquals("aaaa bbbb", lines.elementAt(0));
		assertEquals("cccc", lines.elementAt(1));
		assertEquals("dd", lines.elementAt(2));
		lines.removeAllElements();
		LocaleParser.wrapText("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", lines, width, font);
		assertTrue(lines.size() > 1);
		assertTrue(font.stringWidth((String) lines.elementAt(0)) < width);
		lines.removeAllElements();
		// With a width of one W, each W goes on its own line.
		LocaleParser.wrapText("WW", lines, font.charWidth('W'), font);
		assertEquals("W", lines.elementAt(0));
		assertEquals("W", lines.elementAt(1));
	}

	@Test
	public void storedValuesAndTheirUpdatesSurviveReopeningTheStore() throws Exception {
		SaveStore store = Phone.midlet.storage;
		// Writing an int after the bytes must leave them intact; a reopened store sees each key's
		// latest value, and a key never written reads as null.
		store.putInt("KEY_FRAMECOLOR", 4);
		store.putBytes("CRSave", (byte) 0, new byte[] { 1, 2, 3 });
		store.putInt("KEY_FRAMECOLOR", 5);
		assertEquals(3, store.getBytes("CRSave").length);
		SaveStore reopened = new SaveStore("app.storage");
		assertEquals(5, reopened.getInt("KEY_FRAMECOLOR"));
		assertEquals(3, reopened.getBytes("CRSave")[2]);
		assertNull(reopened.getBytes("KEY_NONE"));
	}

	@Test
	public void textsAndCommandLabelsFollowTheLanguage() {
		// setLanguage(2) must switch both the string table and the command labels; cycleLanguage
		// from 2 wraps to 0.
		Phone.midlet.setLanguage(2);
		assertEquals(LocaleStrings.strings[2][0], LocaleStrings.getString(0));
		assertEquals(LocaleStrings.strings[2][55], CommandScreen.cmdBack.getLabel());
		Phone.midlet.cycleLanguage();
		assertEquals(0, Phone.midlet.languageIndex);
		assertEquals("Back", CommandScreen.cmdBack.getLabel());
		// Text 28 of language 0 must not end with the part of text 22 that starts at its first
		// newline.
		String clockWarning = LocaleStrings.strings[0][22].substring(LocaleStrings.strings[0][22].indexOf('\n'));
		assertTrue(LocaleStrings.strings[0][28].startsWith("HEALTH"));
		assertFalse(LocaleStrings.strings[0][28].endsWith(clockWarning));
	}
}
