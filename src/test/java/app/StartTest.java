package app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.GameScreen;

public class StartTest {

	@Test
	public void startsOnTheSoundPrompt() {
		MainMIDlet midlet = Phone.start();
		assertEquals(-2, GameScreen.currentState);
		assertEquals(midlet.canvas, midlet.currentScreen);
	}
}
