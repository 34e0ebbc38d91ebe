/*
 * Holds the resource paths for the game's images and MIDI tracks, filled once in a static
 * initializer when the class is first used. Effects reads midiPaths by index, so the position of
 * each entry decides which sound a play method starts.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class AssetPaths
{
	/**
	 * Unlike midiPaths this array is not final, so other code may replace it after the initializer
	 * has run.
	 */
	public static String[] imagePaths;
	public static final String[] midiPaths;

	static {
		Font[] fonts = new Font[1];
		fonts[0] = Font.getDefaultFont();

		// Thirteen egg images come first, then the window, icon and per-colour splash, main and
		// button images, then the menu background and two text sheets.
		imagePaths = new String[] { "/egg00.png", "/egg01.png", "/egg02.png", "/egg03.png", "/egg04.png", "/egg05.png",
										  "/egg06.png", "/egg07.png", "/egg08.png", "/egg09.png", "/egg10.png", "/egg11.png", 
										  "/egg12.png",
									      "/game_window.png", "/icon.png", "/cr.png",
									      "/splash_blue.png", "/main_blue.png", "/but_blue.png", 
									      "/splash_pink.png", "/main_pink.png", "/but_pink.png", 
									      "/splash_white.png", "/main_white.png", "/but_white.png", 
									      "/splash_orange.png", "/main_orange.png", "/but_orange.png", 
									      "/splash_sblue.png", "/main_sblue.png", "/but_sblue.png", 
									      "/splash_cblue.png", "/main_cblue.png", "/but_cblue.png", 
									      "/menubkgrnd.png", 
									      "/text_zh-tw.png", "/text_zh-cn.png"};

		String[] extraImagePaths = { "/game_200%_eng_text1.png", "/game_200%_chi_text1.png", "/splash.png",
				"/menu_image.png", "/ingame_story.png", "/ingame_frame.png", "/vaka.png" };
		int[] extraImageIds = { 0, 1 };
		String[] languageCodes = { "en", "zh-tw", "zh-cn" };

		// Index order is the track number used by Effects: for example, entry 0 is played by
		// playClick, and entry 12 is looped as the title music.
		midiPaths = new String[] { "/01_sousa.mid", "/02_reset.mid", "/03_tanjou.mid", "/04_yobidashi.mid", "/05_gameopen.mid", 
				"/06_game.mid", "/07_yorokobi.mid", "/08_okori.mid", "/09_henshin.mid", "/10_shibou.mid",
				"/11_gameend.mid", "/12_wagamama.mid", "/tamago_title.mid"};
	}
}
