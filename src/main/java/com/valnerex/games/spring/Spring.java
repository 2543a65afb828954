/*
 * Supplies a new AssetGame as the application's canvas from createCanvas.
 */
package com.valnerex.games.spring;

import unnamed.AssetGame;
import unnamed.GameApp;
import unnamed.GameCanvas;

public class Spring extends GameApp {
	public GameCanvas createCanvas()    {
		return new AssetGame();
	}
}
