/*
 * Builds a command argument vector for an output file from Bundle parameters.
 */
package com.alvovan.action;

import android.os.Bundle;

import com.alvovan.videokit.AVInfo;

public interface CommandGenerator {
	public String[] generateCommand(String outputFile, AVInfo tempAVInfo, Bundle bundle);
	
	public String getName();
}
