package com.alvovan.action;

/**
 * A file action that works on a source file and produces a result file: it says what becomes of
 * the source and what kind of file it makes.
 */
public interface ProcessAction extends FileProcessAction {

	public void setOverwriteSource(boolean overwriteSource);

	public void setDeleteSource(boolean deleteSource);

	public void setBatchMode(boolean batchMode);

	public void setFileType(int fileType);
}
