/*
 * Returns a new AddMusicCommandGenerator for its one known name, otherwise null.
 */
package com.alvovan.action;

public class CommandGeneratorFactory {
	public static CommandGenerator createGenerator(String name){
		if (name.equals("FFMPEGAddMusicCommandGenerator")){
			return new AddMusicCommandGenerator();
		} else {
			return null;
		}
	}
}
