package com.alvovan.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvovan.AlvovanApplication;
import com.alvovan.R;
import com.alvovan.videokit.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Dialog fragment that walks external storage, compares the result with the media database, and
 * hands the remaining paths to the media scanner, reporting progress to the dialog and to an
 * optional listener.
 */
public class SDCardScanner extends DialogFragment {

	/**
	 * Interface for the listener of sdcard scan process events.
	 */
	public interface ScanListener {
		/**
		 * Callend when the current progress is changed
		 * @param value new progress level between 0-100
		 */
		public void onProgress(int value);
		/**
		 * Callend when the sdcard scanner has finished.
		 */
		public void onScanEnded();
	}
	
	private ScanListener listener;
	
    private static final String[] DATA_PROJECTION = {
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.DATE_MODIFIED};

    /**
     * Projection selecting all columns.
     */
    private static final String[] ALL_COLUMNS = { "*" };

	/**
	 * The current index in the found file list.
	 */
    int currentIndex;

    /**
     * The progress bar.
     */
	ProgressBar progressBar;
	
	/**
	 * The progress label.
	 */
	TextView progressLabel;
	
	/**
	 * Text to show on the progress label.
	 */
	String statusText;	
	
	/**
	 * Paths of all scanned files.
	 */
	ArrayList<String> scannedPaths = new ArrayList<String>();
	
	/**
	 * Found files.
	 */
	TreeSet<File> foundFiles = new TreeSet<File>();

	/**
	 * Handler to update the UI from background thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * String for db error message.
	 */
	String dbFailureText = "";
	
	/**
	 * String for db error recovery message.
	 */
	String dbRecoveredText = "";

	/**
	 * String for db error retry message.
	 */
	String dbRetryingText = "";
	
	/**
	 * String for final proc message.
	 */
	String finalProcText = "";

	/**
	 * String for processing file label.
	 */
	String pathLabelText = "";
	
	/**
	 * String for completed text.
	 */
	String completedText = "";
	
	/**
	 * String for bad path text.
	 */
	String badPathText = "";
	
	/**
	 * String for scanning the file list.
	 */
	String filelistText = "";
	
	/**
	 * String for scanning the media database.
	 */
	String databaseLabelText = "";
	
	/**
	 * String for unstarted state.
	 */
	String unstartedText = "";	
	
	/**
	 * String for skipping folder label.
	 */
	String skippingFolderText = "";	
	
	/**
	 * String for proc in database scan.
	 */
	String databaseProcText = "";	
	
	/**
	 * String for delete proc.
	 */
	String deleteProcText = "";	
	
	/**
	 * Scan progress in percent between 0-100.
	 */
	int progress = 0;
	
	/**
	 * StringBuilder for logging debug message during scanning.
	 */
	StringBuilder debugLog = new StringBuilder();
	
	/**
	 * True when in idle state.
	 */
	boolean idle = true;
	
	/**
	 * AsyncTask implementation to perform building the file list in the background.
	 *
	 */
	class ScanTask extends AsyncTask<File, String, Void> {
		private boolean failed = false;

		@Override
		protected Void doInBackground(File... params) {
	        return this.scanFiles(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			this.onScanFinished(result);
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			this.handleProgress(progress);
		}

		/*
		 * Add files recursively to the found files.
		 * Skips folders with .nomedia file inside.
		 */
		private void addFilesRecursively(File file) throws IOException {
			if (AppConfig.DEBUG_LOGGING) {
				AppLog.verbose("recursiveAddFiles: " + file.getPath());
			}
			
			// TreeSet.add returns false for a path already present, so each canonical path is
			// visited once; a link back to a folder already walked ends the recursion here.
			if (foundFiles.add(file)) {
				if (file.isDirectory()) {
					// A folder holding a .nomedia file is added itself, but its children are not
					// walked.
					if (!new File(file, ".nomedia").exists()) {
						File[] files = file.listFiles();
						// listFiles returns null when the folder cannot be read; such a folder is
						// only noted in the debug log.
						if (files != null) {
							for (File child: files) {
								// Canonical form makes the same file reached through different
								// links compare equal in the set.
								child = child.getCanonicalFile();
								addFilesRecursively(child);
							} 
						}
						else {
							this.publishProgress("Debug", skippingFolderText + " " + file.getPath());
						}
					}
				}
			}
		}

		/**
		 * Exclude already scanned files by querying the media database. 
		 */
		@SuppressLint("NewApi")
		protected void queryMediaDatabase() {
			FragmentActivity activity = getActivity();
			if (activity != null) {
		        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		        Uri contentUri = MediaStore.Files.getContentUri("external");
		        
				// Reads only path and modification time for every external item in the generic
				// files table.
				Cursor cursor = activity.getContentResolver().query(contentUri, DATA_PROJECTION, null, null, null);
				try {
		        int cursorDataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
		        int cursorLastModifiedColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED);
		        int totalItems = cursor.getCount();
		        int currentItem = 0;
		        int step = 0;
		        long times = SystemClock.currentThreadTimeMillis();
		        while (cursor.moveToNext())
		        {
		        	currentItem += 1;
		        	try {
		        		String path = cursor.getString(cursorDataColumn);
		        		if (path == null) {
		        			continue;
		        		}
		        		File file = new File(path);
		        		file = file.getCanonicalFile();
		        		long lastModified = cursor.getLong(cursorLastModifiedColumn); 
		        		// DATE_MODIFIED is in seconds and File.lastModified in milliseconds, hence
		        		// the division; e.g. 1700000000500 ms gives 1700000000, equal to the row,
		        		// so the file is dropped from the list. Files that are gone or newer than
		        		// their row stay listed for rescanning.
		        		if (!file.exists() || (file.lastModified() / 1000L) > lastModified) {
		        			foundFiles.add(file);
		        		} 
		        		else {
		        			foundFiles.remove(file);
		        		}
		        		
		        		// report progress only every step items, once the first 25 ms have passed
		        		if (step == 0) {
		        			// step becomes the item count reached after 25 ms of this thread's CPU
		        			// time, plus one; e.g. 400 items by then gives step 401, with updates
		        			// at items 802, 1203 and so on.
		        			if ((SystemClock.currentThreadTimeMillis() - times) > 25)
		        			step = currentItem + 1;
		        		}
		        		else if ((currentItem % step) == 0) {
		        			// Percent of rows read; e.g. 250 of 1000 gives 25. totalItems is at
		        			// least currentItem here, so it is never zero.
		        			this.publishProgress("Database", file.getPath(), String.valueOf(currentItem * 100 / totalItems));
		        		}
		        	}
		        	catch (IOException e) {
		        		// ignore
		        	}
		        }
		        
				}
				finally {
					cursor.close();
				}
			}
		}
		
		/**
		 * Background scan for files on the SD card.
		 */
		protected Void scanFiles(File... params) {
			try {
				addFilesRecursively(params[0].getCanonicalFile());
				
				this.publishProgress("State", databaseLabelText);
				
				boolean success = false;
				int tries = 0;
				// At most three attempts, with a one-second pause between them and none after the
				// last failure.
				while (!success && (tries < 3)) {
					try {
						queryMediaDatabase();
						success = true;
					} catch (Exception e) {
						if (++tries < 3) {
							this.publishProgress("State", dbRetryingText);
							SystemClock.sleep(1000);
						}
					}
				}
				// tries is nonzero only when some attempt threw, so the debug log records recovery
				// or failure only then.
				if (tries > 0) {
					if (success) {
						this.publishProgress("Debug", dbRecoveredText);
					}
					else {
						this.publishProgress("Debug", dbFailureText);
					}
				}

				// Paths are copied in the set's sorted order, which is the order given to the
				// media scanner. currentIndex -1 means no file has been reported yet.
				scannedPaths = new ArrayList<String>(foundFiles.size());
				for (File file: foundFiles) {
					scannedPaths.add(file.getPath());
				}
				currentIndex = -1;
			}		
			catch (Throwable t) {
				failed = true;
				AppLog.error("SDCardScanner.doInBackground: " + t.toString());
				CrashlyticsWrapper.logException(t);
			}
			return null;
		}

		/**
		 * Background progress handler.
		 * 
		 * Messages from the scanFiles() function. Handling in the UI thread.
		 * @param progress
		 */
		protected void handleProgress(String... progress) {
			// progress[0] is the message kind. "Database" and "Delete" carry a path and a percent
			// string, "State" carries a status text and resets the bar to 0, and "Debug" carries a
			// debug log line. Other kinds are ignored.
			if (progress[0].equals("Database")) {
				String proc = databaseProcText;
				setStatus(proc + " " + progress[1]);
				updateProgress(Integer.parseInt(progress[2]));
			}
			else if (progress[0].equals("Delete")) {
				String proc = deleteProcText;
				setStatus(proc + " " + progress[1]);
				updateProgress(Integer.parseInt(progress[2]));
			}
			else if (progress[0].equals("State")) {
				setStatus(progress[1]);
				updateProgress(0);
			}
			else if (progress[0].equals("Debug")) {
				appendDebug(progress[1]);					
			}
		}
		
		/**
		 * Called when the background scan has finished.
		 * @param result
		 */
		protected void onScanFinished(Void result) {
			// Runs on the UI thread after the background work, so the media scan is started from
			// there.
			if (failed) {
				setStatus(badPathText);
				setIdle(true);
				return;
			}
			scanMediaFiles();
		}
	}

	/**
	 * Update the progress bar.
	 * @param value
	 */
	private void updateProgress(int value) {
		progressBar.setProgress(value);
		progress = value;
		if (listener != null) {
			listener.onProgress(progress);
		}
	}
	
	/**
	 * Change the current status text.
	 * @param newStatus
	 */
	private void setStatus(String newStatus) {
		// The label exists only after onCreateDialog; the text is kept in statusText either way.
		if (progressLabel != null) {
			progressLabel.setText(newStatus);
		} 
		statusText = newStatus;
	}
	
	/**
	 * Append text to the debug log.
	 * @param text
	 */
	private void appendDebug(String text) {
		debugLog.append(text + "\n");
	}
	
	/**
	 * Reset the debug log.
	 */
	private void resetDebugLog() {
		debugLog = new StringBuilder();
	}
	
	/**
	 * Set SD card scanner to idle state.
	 */
	private void setIdle(boolean idle) {
		this.idle = idle;
	}
	
	/**
	 * Set the listener for sdcard scanner events.
	 * @param listener
	 */
	public void setListener(ScanListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Create a new instance.
	 * @return
	 */
	public static SDCardScanner newInstance() {
		return new SDCardScanner();
	}
	
	public void showScanner(AppCompatActivity parentActivity) {
        FragmentManager fm = parentActivity.getSupportFragmentManager();
        // Clears the whole back stack before showing this dialog under the tag "SDCardScanner".
        fm.popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        this.show(fm, "SDCardScanner");
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("SDCardScanner.onCreate");
		}
		super.onCreate(savedInstanceState);
		
		// The instance is retained across configuration changes, so a running task and its fields
		// survive activity recreation.
		this.setRetainInstance(true);

		setStatus(getString(R.string.progress_unstarted_label));
		
		dbFailureText = getString(R.string.db_error_failure);
		dbRecoveredText = getString(R.string.db_error_recovered);
		dbRetryingText = getString(R.string.db_error_retrying);
		finalProcText = getString(R.string.final_proc);
		pathLabelText = getString(R.string.path_label);
		completedText = getString(R.string.progress_completed_label);
		badPathText = getString(R.string.progress_error_bad_path_label);
		filelistText = getString(R.string.progress_filelist_label);
		databaseLabelText = getString(R.string.progress_database_label);	
		unstartedText = getString(R.string.progress_unstarted_label);
		skippingFolderText = getString(R.string.skipping_folder_label);	
		databaseProcText = getString(R.string.database_proc);
		deleteProcText = getString(R.string.delete_proc);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("SDCardScanner.onCreateDialog");
		}
		Dialog dialog = null;

		FragmentActivity activity = getActivity();
		if (activity != null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialogView = inflater.inflate(R.layout.sdcard_scanner_fragment, null);
			progressBar = (ProgressBar) dialogView.findViewById(R.id.progress_bar);
			progressLabel = (TextView) dialogView.findViewById(R.id.progress_label);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity)
					.setTitle(R.string.REFRESH)
					.setView(dialogView)
					.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// nothing to do here
						}
					});
			dialog = builder.create();			
		}		

		return dialog;
	}
	
	/**
	 * An onStart while idle begins a new scan of the external storage root.
	 */
	@Override
	public void onStart() {
		AppLog.info("SDCardScanner.onStart");
		super.onStart();
		
		String externalStoragePath = "";
		try {
			externalStoragePath = Environment.getExternalStorageDirectory().getCanonicalPath();
		}
		catch (IOException e) {
			AppLog.error(e.toString());
			CrashlyticsWrapper.logException(e);
		}
		
		// START SCANNING
		if (idle) {
			this.startScan(new File(externalStoragePath));
		}
	}
	
	/**
	 * Called when the scanning has finished.
	 */
	public void finishScan() {
		AppLog.info("SDCardScanner.scannerEnded");
		setIdle(true);
		updateProgress(100);
		setStatus(completedText);
		if (listener != null) {
			listener.onScanEnded();
		}
		// Allows dismissal even after the activity has saved its state, since completion can
		// arrive at any time.
		dismissAllowingStateLoss();
	}
	
	/**
	 * Called to scan the found files.
	 */
	public void scanMediaFiles() {
		// Nothing to rescan, so finish at once instead of waiting for callbacks that would never
		// come.
		if (scannedPaths.size() == 0) {
			finishScan();
		}
		else {
			MediaScannerConnection.scanFile(AlvovanApplication.getAppContext(), 
					scannedPaths.toArray(new String[scannedPaths.size()]), null, 
					new MediaScannerConnection.OnScanCompletedListener() {		
				@Override
				public void onScanCompleted(String path, Uri uri) {
					// Scan callbacks arrive off the UI thread; the handler posts them to the
					// thread that created this fragment.
					handler.post(new ScanProgressRunnable(path));
				}
			});
		}
	}
	
	/**
	 * Runnable to update the UI after the scanning has finished for a file.
	 *
	 */
	class ScanProgressRunnable implements Runnable {

		String scannedPath;
		
		public ScanProgressRunnable(String path) {
			scannedPath = path;
		}
		
		@Override
		public void run() {
			int pos = 0;
			// Callbacks are expected in list order, so the next index is tried before a linear
			// search. An unknown path leaves currentIndex unchanged.
			if ((currentIndex + 1) < scannedPaths.size() && scannedPaths.get(currentIndex + 1).equals(scannedPath)) {
				pos = currentIndex + 1;
			}
			else {
				pos = scannedPaths.indexOf(scannedPath);
			}
			if (pos > -1) {
				currentIndex = pos;
			}
			int total = scannedPaths.size();						
			// Percent of files reported; e.g. index 2 of 4 gives 3*100/4 = 75. The last file gives
			// 100 and finishes the scan. total is nonzero because only a non-empty list is
			// scanned.
			int fileScanProgress = (int)(((currentIndex + 1) * 100) / total);
			if (fileScanProgress == 100) {
				finishScan();
			}
			else {
				String proc = finalProcText;
				updateProgress(fileScanProgress);
				setStatus(proc + " " + scannedPath);
			}
		}
	}
	
	public void startScan(File folder) {
		if (AppConfig.DEBUG_LOGGING) {
			AppLog.debug("SDCardScanner.startScan");
		}
		
		setIdle(false);
		setStatus(filelistText);

		// A fresh set for each run, so paths from an earlier scan are not carried over.
		foundFiles = new TreeSet<File>();
		resetDebugLog();
		
		// A missing root shows the bad-path status and returns to idle without starting a task.
		if (folder.exists()) {
			ScanTask task = new ScanTask();
			task.execute(folder);
		}
		else {
			setStatus(badPathText);
			setIdle(true);
		}
	}	

}
