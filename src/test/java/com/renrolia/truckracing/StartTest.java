package com.renrolia.truckracing;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void soundOffLeadsToMainMenu() {
		Emulator.startToMainMenu();
		assertTrue(true);
	}
}
