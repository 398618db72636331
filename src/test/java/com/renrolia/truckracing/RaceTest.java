package com.renrolia.truckracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

import unnamed.KeyManager;
import unnamed.RecordStorage;
import unnamed.SoundManager;

/**
 * The race, reached as a player does: main menu, Race, the garage's flag icon, Start Race. The
 * game starts once for the class (one MIDlet per JVM); each test starts a race of its own.
 */
public class RaceTest {
	/**
	 * The MIDlet starts once per JVM; later tests pick the game up wherever the last one left it.
	 */
	private static boolean started;

	/** From wherever the game is, back to the main menu, then Race and Start Race. */
	private static RaceScreen toRace() {
		if (!started) {
			Emulator.startToMainMenu();
			started = true;
		} else if (!(Emulator.scene() instanceof MenuScreen)) {
			// Called directly, not by keys, because a test may end in a race, a pause menu or the
			// result box.
			MenuScreen.startMenu();
			Emulator.waitFor("the main menu", 10000, () -> Emulator.scene() instanceof MenuScreen);
		}
		GarageScene garage = (GarageScene) Emulator.field(Emulator.scene(), "menuView");
		Emulator.key(53);
		Emulator.waitFor("the garage", 10000, () -> garage.setupOpen && ((PartCarousel) Emulator.field(garage, "colorPanel")).renderingEnabled
				&& garage.gameCanvas.getActionCount() == 0);
		Emulator.key(53);
		// Waits for the last of the four truck slots as well, not just the scene.
		Emulator.waitFor("the race", 20000, () -> Emulator.scene() instanceof RaceScene && RaceScreen.trucks[3] != null);
		return (RaceScreen) Emulator.field(Emulator.scene(), "stageLayer");
	}

	private static TruckFollower player(RaceScreen race) {
		return (TruckFollower) Emulator.field(race, "playerTruck");
	}

	private static void waitForStart() {
		Emulator.waitFor("the start", 20000, () -> RaceScreen.raceStarted);
	}

	/** The heading in radians from a truck's forward vector, as the engine turns it (y up). */
	private static double heading(Truck t) {
		// atan2(x, z) measures the angle from +z towards +x.
		return Math.atan2(t.forward.x, t.forward.z);
	}

	private static double turned(double from, double to) {
		double d = to - from;
		// Wraps the difference into -pi..pi, so 3.1 to -3.1 reads as about 0.08, not -6.2.
		return Math.atan2(Math.sin(d), Math.cos(d));
	}

	private static boolean paused(RaceScreen race) {
		return ((Boolean) Emulator.field(race, "isPaused")).booleanValue();
	}

	/** Pauses by the pause key and waits until the pause menu has slid in and takes keys. */
	private static void pause(RaceScreen race) {
		Emulator.key(KeyManager.keyMenuRight);
		waitForPauseMenu(race);
	}

	private static void waitForPauseMenu(RaceScreen race) {
		Emulator.waitFor("the pause menu", 5000, () -> paused(race)
				&& ((unnamed.Component) ((unnamed.Component) Emulator.field(race, "pauseMenu")).children.elementAt(0)).renderingEnabled);
	}

	@Test
	public void raceBuildsWithFourTrucksOnTheGrid() {
		RaceScreen race = toRace();
		assertFalse(RaceScreen.raceStarted);
		TrackNode start = player(race).track.firstNode;
		int followers = 0;
		for (int i = 0; i < 4; i++) {
			Truck t = RaceScreen.trucks[i];
			followers += t instanceof TruckFollower ? 1 : 0;
			float dx = start.x - t.position.x, dz = start.z - t.position.z;
			float distance = (float) Math.sqrt(dx * dx + dz * dz);
			// the grid stands 19 to 41 units behind the start line, every truck facing it
			assertTrue("truck " + i + " at " + distance, distance > 15 && distance < 50);
			// Forward dotted with the unit vector to the line; above 0.9 means within about 26
			// degrees.
			assertTrue("truck " + i + " faces the line", (t.forward.x * dx + t.forward.z * dz) / distance > 0.9f);
		}
		// Exactly one truck, the player's, is a TruckFollower.
		assertEquals(1, followers);
		// the HUD's place strip stands at the bottom left of the screen (y up)
		assertEquals(5, (int) ((unnamed.Sprite) Emulator.field(race, "positionsSprite")).position.x);
		waitForStart();
	}

	/** Both road walls rise by the wall's offset, and once racing only the player's part of the track is shown. */
	@Test
	public void trackWallsStandAndOnlyTheNearSegmentsAreShown() {
		TruckFollower player = player(toRace());
		RoadTrack track = player.track;
		for (int s = 0; s < track.segmentCount; s++) {
			short[] wall = (short[]) Emulator.field(new RoadWallMesh(track.segments[s]), "wallVertices");
			for (int i = 0; i < wall.length; i += 6) {
				// Each group of six shorts is read as a top and a bottom: the y at i+1 is the y at
				// i+4 plus 5, the wall's offset.
				assertEquals("segment " + s + " top at " + i, wall[i + 4] + 5, wall[i + 1]);
			}
		}
		waitForStart();
		// 2.5 s of racing lets the shown segments follow the player.
		Emulator.pause(2500);
		int shown = 0;
		for (int s = 0; s < track.segmentCount; s++) {
			shown += track.segments[s].roadNode.renderingEnabled ? 1 : 0;
			if (track.segments[s].roadNode.node == player.roadMesh) {
				assertTrue(track.segments[s].roadNode.renderingEnabled && track.segments[s].next.roadNode.renderingEnabled);
			}
		}
		// Exactly three segments are shown, among them the player's and the next one.
		assertEquals(3, shown);
	}

	/** The compass shows while the truck heads along its bearing from its node, also across the -180/180 degree seam. */
	@Test
	public void theCompassFollowsTheHeadingAcrossTheSeam() {
		TruckFollower player = player(toRace());
		TrackNode node = player.track.firstNode;
		// a node whose previous one lies towards -z, a bearing near 180 degrees
		while (node.z - node.prev.z < 3 * Math.abs(node.x - node.prev.x)) {
			node = node.next;
		}
		double bearing = Math.toDegrees(Math.atan2(node.prev.x - node.x, node.prev.z - node.z));
		player.currentNode = node;
		player.setPositionFrom(new unnamed.Vector3((node.x + node.prev.x) / 2, player.position.y, (node.z + node.prev.z) / 2));
		// the heading just over the seam from the bearing
		player.body.setAngle((int) ((bearing > 0 ? 179.9f : 180.1f) / 3.4150946e-6f));
		Emulator.waitFor("the compass", 3000, () -> RaceScreen.compassSprite.renderingEnabled && !RaceScreen.leftArrowSprite.renderingEnabled);
	}

	@Test
	public void steeringTurnsThePlayersTruckAndBrakingSlowsIt() {
		TruckFollower player = player(toRace());
		waitForStart();
		// The player must be past the line and above 3000000, so braking is measured from real
		// speed.
		Emulator.waitFor("the player driving over the line", 20000, () -> player.lapCheckpoint == 0 && player.engineSpeed > 3000000);
		int fast = player.engineSpeed;
		// the bottom centre of the screen brakes (the host reports y down)
		Emulator.view().pointerPressed(120, 300);
		Emulator.waitFor("braking to slow the truck", 2000, () -> player.engineSpeed < fast / 2);
		Emulator.view().pointerReleased(120, 300);
		double before = heading(player);
		Emulator.view().keyPressed(52);
		// Held 1.5 s so the turn goes past 0.05 rad, about 3 degrees.
		Emulator.pause(1500);
		Emulator.view().keyReleased(52);
		assertTrue("4 turns left", turned(before, heading(player)) > 0.05);
		before = heading(player);
		Emulator.view().keyPressed(54);
		Emulator.pause(1500);
		Emulator.view().keyReleased(54);
		assertTrue("6 turns right", turned(before, heading(player)) < -0.05);
	}

	@Test
	public void anAiTruckAdvancesAlongTheTrackNodes() {
		toRace();
		waitForStart();
		Emulator.waitFor("an AI truck past node 10", 30000, () -> {
			for (int i = 0; i < 4; i++) {
				Truck t = RaceScreen.trucks[i];
				if (t instanceof AiTruck && t.lapCheckpoint == 0 && t.nodeIndex > 10) {
					return true;
				}
			}
			return false;
		});
		// an AI truck's wheels on the road count as grounded
		for (int i = 0; i < 4; i++) {
			if (RaceScreen.trucks[i] instanceof AiTruck) {
				assertEquals(4, ((Integer) Emulator.field(RaceScreen.trucks[i], "groundContacts")).intValue());
			}
		}
	}

	/** The player's truck is put on each node in turn, the way the grid places it. */
	@Test
	public void crossingTheLineFinishesTheRaceSavesTheTimeAndPays() {
		RaceScreen race = toRace();
		TruckFollower player = player(race);
		int cash = GameData.cash;
		waitForStart();
		// A node that never counts as passed times out in the wait, so the loop cannot spin
		// forever.
		while (player.lapCheckpoint < RaceScreen.totalLaps) {
			TrackNode ahead = player.currentNode;
			player.setPositionFrom(new unnamed.Vector3(ahead.x, player.position.y, ahead.z));
			Emulator.waitFor("node " + ahead.index, 5000, () -> player.currentNode != ahead);
		}
		Emulator.waitFor("the result box", 5000, () -> RaceScreen.raceFinished && Emulator.field(race, "finishBox") != null);
		// the box is filled and the prize paid later in the same frame
		Emulator.pause(200);
		assertEquals(1, player.raceProgress);
		assertEquals(cash + 500, GameData.cash);
		// The saved map time is the best of the three laps.
		long best = Math.min(player.lapTimes[0], Math.min(player.lapTimes[1], player.lapTimes[2]));
		assertEquals(best, GameData.loadMapTime(GameData.currentLevel));
		Emulator.key(53);
		Emulator.waitFor("the main menu", 10000, () -> Emulator.scene() instanceof MenuScreen);
		// By the time the main menu is back, the cash record holds the prize.
		assertEquals(String.valueOf(cash + 500), RecordStorage.loadString("cash"));
	}

	@Test
	public void eachPauseItemDoesWhatItNames() {
		RaceScreen race = toRace();
		TruckFollower player = player(race);
		waitForStart();
		Emulator.waitFor("the player over the line", 20000, () -> player.lapCheckpoint == 0);
		pause(race);
		// a second press of the pause key leaves the pause (and the lap timer) as it is
		Emulator.key(KeyManager.keyMenuRight);
		// Sound (third item) steps the volume once and relabels the item
		int volume = SoundManager.getInstance().getVolume();
		// The volume cycles 0, 33, 66, 100 and back to 0; any other value steps to 33.
		int stepped = volume == 33 ? 66 : volume == 66 ? 100 : volume == 100 ? 0 : 33;
		// Two downs from Resume reach Sound, the third item.
		Emulator.key(56);
		Emulator.key(56);
		Emulator.key(53);
		// the game thread may be held up starting the music, so the checks wait for it
		Emulator.waitFor("the volume to step", 10000, () -> SoundManager.getInstance().getVolume() == stepped);
		unnamed.Component menu = (unnamed.Component) ((unnamed.Component) Emulator.field(race, "pauseMenu")).children.elementAt(0);
		unnamed.BitmapFont label = (unnamed.BitmapFont) Emulator.field(menu.children.elementAt(2), "label");
		Emulator.waitFor("the item to be relabelled", 10000, () -> label.getText().equalsIgnoreCase(GameData.soundLabel()));
		// Resume (first item)
		Emulator.key(50);
		Emulator.key(50);
		Emulator.key(53);
		Emulator.waitFor("the race to resume", 10000, () -> !paused(race));
		assertEquals(stepped, SoundManager.getInstance().getVolume());
		// lapTimes[0] is read as a wall-clock start, so the lap so far must be under a minute.
		long lap = System.currentTimeMillis() - player.lapTimes[0];
		assertTrue("lap time " + lap, lap >= 0 && lap < 60000);
		// Restart (second item) builds the race again
		pause(race);
		// One down from Resume reaches Restart.
		Emulator.key(56);
		Emulator.key(53);
		// Compared by identity, so the old race's layer cannot pass for the new one.
		Emulator.waitFor("a new race", 20000, () -> Emulator.scene() instanceof RaceScene && Emulator.field(Emulator.scene(), "stageLayer") != race
				&& RaceScreen.trucks[3] != null);
		RaceScreen again = (RaceScreen) Emulator.field(Emulator.scene(), "stageLayer");
		assertNotSame(race, again);
		waitForStart();
		// Leave Race (fourth item) returns to the main menu
		pause(again);
		// Three downs from Resume reach Leave Race, the fourth item.
		Emulator.key(56);
		Emulator.key(56);
		Emulator.key(56);
		Emulator.key(53);
		Emulator.waitFor("the main menu", 10000, () -> Emulator.scene() instanceof MenuScreen);
	}

	/** A device pause (the host hides the game) pauses the race; the game goes on after it. */
	@Test
	public void aDevicePausePausesTheRace() {
		RaceScreen race = toRace();
		TruckFollower player = player(race);
		waitForStart();
		// hideNotify and showNotify stand for the host hiding the game and showing it again.
		Emulator.view().hideNotify();
		Emulator.pause(500);
		Emulator.view().showNotify();
		waitForPauseMenu(race);
		Emulator.key(53);
		float x = player.position.x, z = player.position.z;
		// Any change in x or z shows the truck moving again after select on the pause menu.
		Emulator.waitFor("the race to go on", 5000, () -> player.position.x != x || player.position.z != z);
	}

}
