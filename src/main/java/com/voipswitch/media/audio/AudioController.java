package com.voipswitch.media.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the audio system in the communication mode while the SIP engine runs, so call audio is
 * routed and processed as voice, and gives the normal mode back when it stops.
 */
public class AudioController {

	private final AudioManager audioManager;

	public AudioController(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	public void start() {
		// The mode applies to the whole device and stays set until stop changes it.
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
	}

	public void stop() {
		// Always sets normal mode, not whatever mode was in use before start.
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
