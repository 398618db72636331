/*
 * Holds a truck's per-part levels in a 12-character array and turns them into power, durability
 * and grip stats. setLevel and load pass each level change to applyEffects, which adds the
 * difference between the new and old columns of that part's effect table and caps each stat at
 * 100. load replaces the whole array from a saved string, and toString returns it in the same
 * form. load also copies the stats into the saved fields read by getMaxTorque, getMaxEngineSpeed
 * and getMaxGrip, so those values change only when load runs.
 */
package com.renrolia.truckracing;

public final class CarSetup {

	static final int[] PART = new int[] { 150, 500, 1500, 5000 };
	static final int[] COLOR = new int[] { 300, 300, 300, 300 };
	private static final int[] upgradePrices = new int[] { 150, 150, 150, 150 };
	private static final int[] repairPrices = new int[] { 150, 250, 400, 1000 };
	static int[] truckColors = new int[] { -11183782, -526345, -10127464, -2544355 };
	static int[] decalColors = new int[] { -1, -296125, -16726273, -983040 };
	/**
	 * One char per part code; for parts outside 2, 9, 10 and 11, 0 means nothing bought, so
	 * getLevel returns -1 for such a part.
	 */
	private char[] levels = new char[12];

	/**
	 * Rows are the power, durability and grip deltas, and columns are stored values 0 to 4, so
	 * column 0 (nothing bought) adds nothing; the other tables follow the same layout.
	 */
	private int[][] engineEffects = new int[][] { 
			{ 0, 3, 4, 6, 8 }, 
			{ 0, 2, 4, 7, 10 }, 
			{ 0, 0, -2, -3, -5 } 
	};
	private int[][] suspensionEffects = new int[][] { 
			{ 0, 1, 2, 3, 6 }, 
			{ 0, 1, 3, 5, 8 }, 
			{ 0, 3, 6, 10, 15 } 
	};
	private int[][] brakeEffects = new int[][] { 
			{ 0, 0, 0, 0, 0 }, 
			{ 0, 0, 0, 0, 0 }, 
			{ 0, 1, 2, 2, 2 } 
	};
	private int[][] transmissionEffects = new int[][] { 
			{ 0, 1, 3, 6, 9 }, 
			{ 0, 1, 3, 5, 8 }, 
			{ 0, 0, 0, 0, 0 } 
	};
	private int[][] exhaustEffects = new int[][] { 
			{ 0, 0, 0, 3, 6 }, 
			{ 0, 0, 3, 6, 10 }, 
			{ 0, 0, 5, 8, 15 } 
	};
	private int[][] wheelEffects = new int[][] { 
			{ 0, 2, 5, 10, 15 }, 
			{ 0, 2, 4, 8, 12 }, 
			{ 0, 0, 0, 0, 0 } 
	};
	
	public float steering = .075f;
	int power = 50;
	int durability = 50;
	int grip = 50;

	int savedPower = 50;
	int savedDurability = 50;
	int savedGrip = 50;
	

	// Parts 2, 9, 10 and 11 store the chosen option directly; the others store the upgrade level plus one.
	public final int getLevel(int partCode) {
		
	    switch (partCode) {
        case 2:
        case 10:
        case 11:
        case 9:
            return levels[partCode];
        default:
            return levels[partCode] - 1;   
        }
	}
	
	public final void setLevel(int partCode, int level) {
		
	    switch(partCode) {
        case 2:
        case 10:
        case 11:
        case 9:
            levels[partCode] = (char) level;
            return;
        default:
            break;
        }
		// The stored value is one above the level, so level 0 is stored as 1 and reads effect
		// column 1.
		level++;
		char oldLevel = levels[partCode];
		levels[partCode] = (char) level;
		// Parts 3 and 4 reach the default case, so their stored value changes without touching any
		// stat.
		switch (partCode) {
		case 0:
			applyEffects(levels[partCode], oldLevel, engineEffects);
			return;
		case 1:
			applyEffects( levels[partCode], oldLevel, brakeEffects);
			return;
		case 7:
			// Each stored step lowers steering by 0.0035; for example, raising suspension from
			// stored 1 to 3 subtracts 0.007.
			steering -= 0.0035f * (level - oldLevel);
			applyEffects(levels[partCode], oldLevel, suspensionEffects);
			return;
		case 5:
			applyEffects(levels[partCode], oldLevel, transmissionEffects);
			return;
		case 6:
			applyEffects(levels[partCode], oldLevel, wheelEffects);
			return;
		case 8:
			applyEffects(levels[partCode], oldLevel, exhaustEffects);
			return;
		default:
			return;
		} 
	}
	
	public final void load(String data) {
		
		// The string needs exactly one char per part, and its chars become the stored values
		// directly, so for the stat parts they index the effect tables and must lie in 0 to 4.
		if (data.length() != levels.length) {
			throw new IllegalArgumentException("Incorrect car setup data loaded.");
		}
		levels = data.toCharArray();
		for (int partCode = 0; partCode < levels.length; partCode++) {
			switch (partCode) {
			case 0:
				// '\0' as the old value makes applyEffects add the full effect of the stored level
				// on top of the current stats.
				applyEffects(levels[partCode], '\0', engineEffects);
				break;
			case 1:
				applyEffects(levels[partCode], '\0', brakeEffects);
				break;
			case 7:
				steering -= 0.0035f * levels[partCode];
				applyEffects(levels[partCode], '\0', suspensionEffects);
				break;
			case 5:
				applyEffects(levels[partCode], '\0', transmissionEffects);
				break;
			case 6:
				applyEffects(levels[partCode], '\0', wheelEffects);
				break;
			case 8:
				applyEffects(levels[partCode], '\0', exhaustEffects);
				break;
			}
		}
		savedPower = power;
		savedDurability = durability;
		savedGrip = grip;
	}

    public final String toString() {
		return new String(this.levels);
	}

	private void applyEffects(char newLevel , char oldLevel, int[][] effects ) {
		// Working on differences lets a part change level without undoing its old effect first;
		// for example, engine stored 1 to 3 adds 6-3=3 power, 7-2=5 durability and -3-0=-3 grip.
		int i = effects[0][newLevel] - effects[0][oldLevel];
		this.power += i;
		i = effects[1][newLevel] - effects[1][oldLevel];
		this.durability += i;
		i = effects[2][newLevel] - effects[2][oldLevel];
		this.grip += i;
		
		// Only the upper bound of 100 is clamped.
		if (this.power > 100) {
			this.power = 100;
		}
		if (this.durability > 100) {
			this.durability = 100;
		}
		if (this.grip > 100) {
			this.grip = 100;
		}
	}
	
	public final int getBodyColor() {
		// Part 2 stores the chosen option directly, so it indexes one of the four truck colors.
		return truckColors[getLevel(2)]; 
	}

	public final int getWheelLevel() {
		// The wheels and decal store the chosen option directly, so option 0 reports as level 1.
		return levels[9] + 1; 
	}

	public final int getDecalLevel() {
		return levels[11] + 1; 
	}

	public final int getDecalColor() {
		// Part 10 stores the chosen option directly and indexes one of the four decal colors.
		return decalColors[getLevel(10)];
	}

	public final float getMaxTorque() {
		// For example, saved power 50 gives 30000 + 5000 = 35000.
		return 30000f + 100f * savedPower;
	}

	public final float getMaxEngineSpeed() {
		// For example, saved durability 50 gives 1400 + 150 = 1550.
		return 1400f + 3f * savedDurability;
	}

	public final float getMaxGrip() {
		// For example, saved grip 50 gives 80 + 10 = 90.
		return 80f + savedGrip * 0.2f;
	}

}
