/*
 * Decides whether a device model needs Zoo for a given module ID by checking the ID against fixed
 * per-model lists. The model name is upper-cased with an English locale, so matching ignores case.
 * Only one model name has its own shorter list; the four names in the first branch, the second
 * single name and all unknown models reach the same common list.
 */
package com.draronex.legacycore;

import java.util.Locale;

public class ZooHelper {
	// 型号和需要ZOO的模块
	public static boolean modelSupportZoo(String model, int moduleID) {
		// A null model throws NullPointerException here.
		String name = model.toUpperCase(Locale.ENGLISH);
		if (name.equals("GT") || name.equals("G2T") || name.equals("NITRO")
				|| name.equals("NITROHDT")) {
			return gtAndNitroModelNeedZoo(moduleID);
		} else if (name.equals("ST100")) {
			return st100ModelNeedZoo(moduleID);
		} else if (name.equals("H6ELITE")) {
			return h6eliteModelNeedZoo(moduleID);
		} else {
			return commonModelNeedZoo(moduleID);
		}
	}

	// GT和nitro型号需要ZOO的模块
	private static boolean gtAndNitroModelNeedZoo(int moduleID) {
		return commonModelNeedZoo(moduleID);
	}

	// H6ProfessionalMaster型号需要ZOO的模块
	private static boolean h6ProMasterModelNeedZoo(int moduleID) {
		return commonModelNeedZoo(moduleID);
	}

	// H6EliteMaster型号需要ZOO的模块
	private static boolean h6eliteModelNeedZoo(int moduleID) {
		return commonModelNeedZoo(moduleID);
	}

	// PS70PROEN型号需要ZOO的模块
	private static boolean ps70proenModelNeedZoo(int moduleID) {
		return st100ModelNeedZoo(moduleID);
	}

	// 默认需要ZOO的模块
	private static boolean commonModelNeedZoo(int moduleID) {
		// The default list of module IDs. For example, 122 returns true here but false in the
		// shorter list used by the single-model branch.
		if (moduleID == 56
				|| moduleID == 58
				|| moduleID == 60
				|| moduleID == 64
				|| moduleID == 92
				|| moduleID == 112
				|| moduleID == 122
				|| moduleID == 124
				|| moduleID == 126
				|| moduleID == 142
				|| moduleID == 152
				|| moduleID == 154
				|| moduleID == 76
				|| moduleID == 74
				|| moduleID == 75
				|| moduleID == 130
				|| moduleID == 156
				|| moduleID == 157
				|| moduleID == 144
				|| moduleID == 145
				|| moduleID == 146
				|| moduleID == 132
				|| moduleID == 133
				|| moduleID == 134
				|| moduleID == 135
				|| moduleID == 136
				|| moduleID == 137
				|| moduleID == 138
				|| moduleID == 139
				|| moduleID == 140
				||moduleID==129
				||moduleID==131
				) {
			return true;
		}
		return false;
	}

	// H6 PRO型号需要的ZOO
	private static boolean h6ProModelNeedZoo(int moduleID) {
		if (moduleID == 56
				|| moduleID == 58
				|| moduleID == 60
				|| moduleID == 64
				|| moduleID == 92
				|| moduleID == 124
				|| moduleID == 76
				|| moduleID == 129
				|| moduleID == 130) {
			return true;
		}
		return false;
	}
	// H6 D PRO型号需要的ZOO
	private static boolean h6DProModelNeedZoo(int moduleID) {
		if (moduleID == 56
				|| moduleID == 58
				|| moduleID == 60
				|| moduleID == 64
				|| moduleID == 92
				|| moduleID == 122
				|| moduleID == 124
				|| moduleID == 76
				|| moduleID == 74
				|| moduleID == 142

				|| moduleID == 135
				|| moduleID == 136
				|| moduleID == 137
				|| moduleID == 138
				|| moduleID == 140

				|| moduleID == 154

				|| moduleID == 156
				|| moduleID == 157
		) {
			return true;
		}
		return false;
	}

	// H6需要的ZOO
	private static boolean h6ModelNeedZoo(int moduleID) {
		if (moduleID == 56
				|| moduleID == 58
				|| moduleID == 60
				|| moduleID == 64
				|| moduleID == 92
				|| moduleID == 76
				|| moduleID == 74
				|| moduleID == 75
				|| moduleID == 129
				|| moduleID == 130
				|| moduleID == 156
				|| moduleID == 157
				|| moduleID == 131
		) {
			return true;
		}
		return false;
	}

	// ST100 型号需要的ZOO
	private static boolean st100ModelNeedZoo(int moduleID) {
		// A subset of the common list. Any ID not matched falls through to false, including
		// negative or zero values.
		if (moduleID == 56
				|| moduleID == 58
				|| moduleID == 60
				|| moduleID == 64
				|| moduleID == 92
				|| moduleID == 76
				|| moduleID == 131
		) {
			return true;
		}

		return false;
	}
}
