/*
 * Keeps the game's shared static state (car setup, zero-based level index, cash, level text) and
 * moves it to and from RecordStorage as strings under the keys carSetup, cash, musicVol, lang and
 * one map<N> key per track. loadLevel reads the current level's text into levelText, and
 * loadSettings restores saved values and then picks the translation set. The menus also use its
 * string splitter, its four-step sound volume cycle with matching label, and its millisecond lap
 * time formatter.
 */
package com.renrolia.truckracing;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import unnamed.GameUtils;
import unnamed.RecordStorage;
import unnamed.SoundManager;

public final class GameData
{
	static final CarSetup carSetup;
	public static int currentLevel;
	/**
	 * Starts at 5000 and keeps that value until loadSettings reads a saved one.
	 */
	static int cash;
	/**
	 * Scratch storage reused by every splitString call, which clears both before it starts.
	 */
	private static final StringBuffer splitBuffer;
	private static final Vector splitParts;
	public static String levelText;
	
	static
	{
		carSetup = new CarSetup();
		currentLevel = 0;
		cash = 5000;
		splitBuffer = new StringBuffer(20);
		splitParts = new Vector(5, 10);
		levelText = "";
	}
	
	public static void loadLevel()
	{
		try
		{
			// Resource names count from 1, so level 0 reads /l1.txt; the leading slash makes the
			// path absolute. Each byte read becomes one char, with no charset decoding.
			final InputStream resourceAsStream = GameData.carSetup.getClass().getResourceAsStream(new StringBuffer().append("/l").append(GameData.currentLevel + 1).append(".txt").toString());
			final DataInputStream dataInputStream = new DataInputStream(resourceAsStream);
			int read;
			final StringBuffer sb = new StringBuffer();
			while ((read = dataInputStream.read()) != -1)
				sb.append((char)read);
			
			levelText = sb.toString();
			dataInputStream.close();
			resourceAsStream.close();
		}
		catch (IOException ex)
		{
			// a level text that cannot be read keeps the previous text
		}
	}

	public static void loadSettings()
	{
		try
		{
			GameData.carSetup.load(RecordStorage.loadString("carSetup"));
			// A missing or non-numeric value throws here. The remaining reads are skipped and the
			// volume is set to 75, but values loaded above stay.
			GameData.cash = Integer.parseInt(RecordStorage.loadString("cash"));
			SoundManager.getInstance().setVolume(Integer.parseInt(RecordStorage.loadString("musicVol")));
		}
		catch (Exception ex)
		{
			SoundManager.getInstance().setVolume(75);
		}

		// The language is read outside the try, so it is applied even when the reads above fail;
		// an unknown or missing code falls back to English.
		final String loadString;
		if ("es".equals(loadString = RecordStorage.loadString("lang")))
		{
			Translations.loadSpanish();
		}
		else if ("br".equals(loadString))
		{
			Translations.loadPortuguese();
		}
		else if ("ar".equals(loadString))
		{
			Translations.loadArabic();
		}
		else if ("be".equals(loadString))
		{
			Translations.loadBengali();
		}
		else
		{
			Translations.loadEnglish();
		}
	}

	/**
	 * Only the three values that loadSettings reads inside its try are written here; the language
	 * is not.
	 */
	public static void saveSettings()
	{
		RecordStorage.saveString("carSetup", GameData.carSetup.toString());
		RecordStorage.saveString("cash", new StringBuffer().append(GameData.cash).toString());
		RecordStorage.saveString("musicVol", new StringBuffer().append(SoundManager.getInstance().getVolume()).toString());
	}

	public static void saveMapTime(final int map, final long time)
	{
		RecordStorage.saveString(new StringBuffer().append("map").append(map).toString(), new StringBuffer().append(time).toString());
	}

	public static long loadMapTime(final int map)
	{
		final String loadString = RecordStorage.loadString(new StringBuffer().append("map").append(map).toString());
		if (loadString != null && !"".equals(loadString))
		{
			return Long.parseLong(loadString);
		}
		// A track with no saved time reports 300000, which formatLapTime splits into 5 minutes, 0
		// seconds and 0 milliseconds.
		return 300000L;
	}

	public static String[] splitString(String s, final String delimiters)
	{
		// Runs of delimiters, and delimiters at either end, yield no empty parts: "a,,b," split on
		// "," gives {"a", "b"}.
		GameData.splitBuffer.setLength(0);
		GameData.splitParts.removeAllElements();
		final char[] charArray = s.toCharArray();
		for (int i = 0; i < charArray.length; ++i)
		{
			if (delimiters.indexOf(charArray[i]) == -1)
			{
				GameData.splitBuffer.append(charArray[i]);
			}
			else if (GameData.splitBuffer.length() > 0)
			{
				GameData.splitParts.addElement(GameData.splitBuffer.toString());
				GameData.splitBuffer.setLength(0);
			}
		}
		if (GameData.splitBuffer.length() > 0)
		{
			GameData.splitParts.addElement(GameData.splitBuffer.toString());
		}
		final String[] array = new String[GameData.splitParts.size()];
		GameData.splitParts.copyInto(array);
		return array;
	}

	public static void cycleSoundVolume()
	{
		// Steps 33 to 66 to 100 to 0 with playback paused. Any other value, such as the default
		// 75, restarts at 33 unpaused, and going to 0 leaves the priority as it was.
		switch (SoundManager.getInstance().getVolume())
		{
			case 33:
				SoundManager.getInstance().setVolume(66);
				SoundManager.getInstance().setPriority(61);
				break;
			case 66:
				SoundManager.getInstance().setVolume(100);
				SoundManager.getInstance().setPriority(95);
				break;
			case 100:
				SoundManager.getInstance().setPaused(true);
				SoundManager.getInstance().setVolume(0);
				break;
			default:
				SoundManager.getInstance().setVolume(33);
				SoundManager.getInstance().setPriority(28);
				SoundManager.getInstance().setPaused(false);
				break;
		}

		saveSettings();
	}

	public static String soundLabel()
	{
		String s;

		switch (SoundManager.getInstance().getVolume())
		{
			case 33:
				s = "Sound:Low";
				break;
			case 66:
				s = "Sound:Med";
				break;
			case 100:
				s = "Sound:High";
				break;
			default:
				// Volume 0, and any value outside the cycle such as 75, shows On or Off from the
				// paused flag alone.
				s = SoundManager.getInstance().isPaused() ? "Sound:Off" : "Sound:On";
				break;
		}

		return Translations.translate(s, false);
	}
	
	public static final String formatLapTime(long time)
	{
		final StringBuffer sb = new StringBuffer("");
		
		// Example: 83456 gives 83 whole seconds, so minutes 1, seconds 23 and 83456 - 23000 -
		// 60000 = 456 milliseconds, passed to GameUtils.zeroPad with widths 2, 2 and 3.
		int minutes = (int)(time / 1000L) / 60;
		sb.append(GameUtils.zeroPad(minutes, 2)).append(":");
		
		int seconds = (int)(time / 1000L) % 60;
		sb.append(GameUtils.zeroPad(seconds, 2)).append(":");
		
		sb.append(GameUtils.zeroPad((int)time - seconds * 1000 - minutes * 60000, 3));
		
		return sb.toString();
	}
}
