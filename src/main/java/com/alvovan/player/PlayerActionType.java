/*
 * Action kinds; the validator admits only INITIALIZE, PREPARE, START, SEEK, STOP, PAUSE and
 * FINALIZE, and refuses the other six in every state.
 */
package com.alvovan.player;

/**
 * Player action type specifier
 *
 */
public enum PlayerActionType 
{
	PLAYER_ACTION_INITIALIZE,
	PLAYER_ACTION_PREPARE,
	PLAYER_ACTION_START,
	PLAYER_ACTION_SEEK,
	PLAYER_ACTION_STOP,
	PLAYER_ACTION_PAUSE,
	PLAYER_ACTION_FINALIZE,
	PLAYER_ACTION_NULL,
	PLAYER_ACTION_CLEANUP,
	PLAYER_ACTION_FFMPEG_FILE_PROCESS,
	PLAYER_ACTION_COMPOUND_FILE_PROCESS,
	PLAYER_ACTION_LOAD_THUMBNAIL,
	PLAYER_ACTION_LOAD_IMAGE_THUMBNAIL
}
