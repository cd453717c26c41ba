package com.alvovan.action;

import android.os.Bundle;

import java.util.List;

/**
 * File actions add source, destination and temp paths, an argv, progress, and Bundle persistence
 * on top of the executor contract.
 */
public interface FileProcessAction extends ExecutableAction { 

	public String getName();
	
	public void setVolume(double dVolume);

	public double getVolume();

	public void setOutputVideoId(int id);

	public void setCommandArgv(String[] command);
	
	public void setProgress(int progress);

	/**
	 * AbstractFileProcessAction leaves restoreState and saveState to its subclasses.
	 */
	public void restoreState(Bundle bundle);

	public void setSourcePath(String sourcePath);

	/*
	 * Path of the destination of the result file
	 */
	public void setDestinationPath(String destinationPath);
	
	public boolean isKeepSource();
	
	public Bundle getExtras();
	
	public void saveState(Bundle bundle);

	/**
	 * Path of a temporary file used during processing.
	 * @return
	 */
	public String getTempPath();

	/**
	 * Sets the pause duration
	 * @param pauseDuration
	 */
	public void setPauseDuration(int pauseDuration);

	/**
	 * Gets the pause duration
	 * @return
	 */
	public int getPauseDuration();

	public void setCancelled(boolean bCancelled);

	public boolean isCancelled();
	
	public boolean isRunning();
	
	/**
	 * Returns arguments for main(argc, argv)
	 *  
	 * @return arguments for main(argc, argv)
	 */
	public String[] getCommandArgv();
	
	/**
	 * path to the source file
	 */
	public String getSourcePath();
	
	/**
	 * path to the destination file
	 * @return
	 */
	public String getDestinationPath();
	
	/**
	 * The AbstractFileProcessAction default is 13 seconds.
	 */
	public void setTimeoutSeconds(int iSeconds);
	
	public String getOutputPath();
	
	/*
	 * Action ID
	 */
	public int getInstanceId();
	
	public void setSuppressOutput(boolean bSuppressOutput);

	public boolean isSuppressOutput();

	public void setOutputPath(String outputPath);

	/**
	 * Text shown while the action runs.
	 */
	public void setProgressMessage(String progressMessage);

	public int getProgress();

	public List<String> getInputFiles();

	/*
	 * ID of the output video.
	 */
	public int getOutputVideoId();
	
	public int[] getTrackIds();
}
