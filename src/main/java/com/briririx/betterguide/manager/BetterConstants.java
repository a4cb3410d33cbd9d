/*
 * BetterConstants groups enums used as shared sets of constants for playback mode, journey kind,
 * queue state and deepLength. They hold only constants, so their ordinals and names follow the
 * order written here.
 */
package com.briririx.betterguide.manager;

public class BetterConstants {
	
	public enum PLAYBACK_MODE {
		AUDIOTRACK, LOCAL
	};

	/**
	 * Inserting or reordering values shifts the ordinals of those after them.
	 */
	public enum journeys {
		JOURNEY, DAYS, CUSTOM, BALANCE, PRIMER, HARMONE_ONE, HARMONE_TWO, HARMONE_THREE, CLEANSE, DIGEST, SOUND, REBOOT, RELAX, CLEANSE_SMART, CLEANSE_ALBUM, NUTRITION_SMART, ORGANS_SMART, IMMUNE, BODYTUNE, FUNGUS, HEADACHEHELP, GENERALDETOX, HIGHERSELF, MENTAL_JOURNEY, MENTAL_DAYS, MENTAL_PRIMER, POSITIVITY, FULLMOON, DEEPSLEEP, COMMONCOLDHEAD, NUTRITION, NUTRITION_TUNEUP, ORGANS, COMMONCOLDCHEST, PAINRELEASE, DEMOHARMONIZER, IMMUNEBOOST, SOUNDCHECK, STEP1, DISCOVER, SHAREDJOURNEYS, LISTEN_RECORDING, CUSTOM_JOURNEY
	}

	public enum QUEUE_STATE {
		STOPPED, PLAYING, PAUSED
	}

	public enum deepLength {
		mediumDeep, longDeep, shortDeep
	}

}
