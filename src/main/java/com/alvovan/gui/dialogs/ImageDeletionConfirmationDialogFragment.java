/*
 * Asks the user to confirm deletion of one or more selected images. On OK, it deletes each file
 * and removes its entry from the image database. The selection, and a flag saying whether the host
 * activity listens for deletions, travel in the arguments and are written again in
 * onSaveInstanceState. After deleting, the host is told about a single image or the whole list,
 * depending on the selection size.
 */
package com.alvovan.gui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.alvovan.R;
import com.alvovan.util.AppLog;
import com.alvovan.util.CrashlyticsWrapper;
import com.alvovan.util.FileUtils;
import com.alvovan.util.ImageSelection;
import com.alvovan.videokit.ImageInfo;
import com.alvovan.videokit.ImageManager;

import java.util.List;

public class ImageDeletionConfirmationDialogFragment extends SafeDialogFragment {

	public interface DeletionListener {
		public void onImageDeleted(ImageInfo entry);
		public void onImagesDeleted(List<ImageInfo> entries);
	}
	  
	/**
	 * deletionParams must be non-null. Its state and the listener flag share one bundle, so their
	 * keys must not clash.
	 */
	static public ImageDeletionConfirmationDialogFragment newInstance(ImageSelection deletionParams, boolean listenerImplementedByActivity) {
		ImageDeletionConfirmationDialogFragment dialog = new ImageDeletionConfirmationDialogFragment();
        Bundle params = new Bundle();
        deletionParams.saveState(params);
        params.putBoolean("m_bListenerImplementedByActivity", listenerImplementedByActivity);
		dialog.setArguments(params);
		return dialog;
	}

	/**
	 * When true, the host activity is cast to DeletionListener after the deletion loop.
	 */
	private boolean listenerImplementedByActivity = false;
	private ImageSelection deletionParams = null;
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putBoolean("m_bListenerImplementedByActivity", listenerImplementedByActivity);
			if (deletionParams != null) {
				deletionParams.saveState(outState);
			}
		}
		super.onSaveInstanceState(outState);
	}

	public void showDialog(FragmentActivity activity) {
    	AppLog.debug("ImageDeletionConfirmationDialogFragment.showDialog");
		try {
	        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
	        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("ImageDeletionConfirmationDialogFragment");
	        if (prev != null) {
	            ft.remove(prev);
	        }
	        ft.addToBackStack(null);
	        ft.commitAllowingStateLoss();
		} catch (Throwable t) {
			CrashlyticsWrapper.logException(t);
		}
		try {
			activity.getSupportFragmentManager().popBackStackImmediate (null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} catch (Throwable t) {
			CrashlyticsWrapper.logException(t);
		}
        this.show(activity.getSupportFragmentManager(), "ImageDeletionConfirmationDialogFragment");
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = null;
		// Saved state is used when present, otherwise the arguments. A fresh ImageSelection is
		// then filled from whichever bundle was chosen.
		if (savedInstanceState == null) {
			args = getArguments();
		} else {
			args = savedInstanceState;
		}
		listenerImplementedByActivity = args.getBoolean("m_bListenerImplementedByActivity");
		deletionParams = new ImageSelection();
		deletionParams.restoreState(args);
		
		// build the confirmation message
		String dlgTitle = getSafeActivity().getString(R.string.SELECTED_IMAGES_DELETE_CONFIRMATION);
		// A selection of exactly one image gets the short "Delete ?" text; zero or several images
		// keep the general confirmation text.
		if (deletionParams.getCount() == 1) {
			dlgTitle = getSafeActivity().getString(R.string.DELETE) + " ?";
		}
		
		return new AlertDialog.Builder(getSafeActivity())
				.setIcon(R.drawable.ic_delete)
				.setMessage(dlgTitle)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
				    	// Each selected image is handled in turn on the click thread, before any
				    	// listener is notified.
				    	for (ImageInfo entry : deletionParams.getSelectedImages()) {
				    		boolean succeeded = FileUtils.deleteFile(entry.fullPath);
				            // whatever the result, delete image from the database
							ImageManager.getInstance(getSafeActivity()).removeImage(entry);
			            	if (succeeded == false) {
			            		AppLog.warn("Cannot delete image: " + entry.fullPath);
			            	} else {
			            		AppLog.info ("Image file deleted from file system: " + entry.fullPath);
			            		ImageManager.getInstance(getSafeActivity()).removeImage(entry);
			            	}
						}
    		           	// if the Activity has implemented an ImageInfo deletion listener, then notify it
   		            	if (listenerImplementedByActivity) {
   		            		// Only a host that declared itself a listener is cast. A failed cast
   		            		// or an exception from the listener is logged and swallowed, so the
   		            		// click handler still returns normally.
   		            		try {
   		            			AppLog.debug("ImageDeletionConfirmationDialogFragment notifiying listener!");
   		            			deletionParams.getFirstSelected();
   		            			// A count of 1 sends the first selected entry; any other count,
   		            			// including zero, sends the full list.
   		            			if (deletionParams.getCount() == 1) {
   		            				((ImageDeletionConfirmationDialogFragment.DeletionListener) getSafeActivity()).onImageDeleted(deletionParams.getFirstSelected());
   		            			}
   		            			else {
   		            				((ImageDeletionConfirmationDialogFragment.DeletionListener) getSafeActivity()).onImagesDeleted(deletionParams.getSelectedList());
   		            			}
   		            		} catch (Throwable t) {
   		            			AppLog.error("VideoDeletionConfirmationDialogFragment.onCreateDialog, exception: " + t.toString());
   		            			CrashlyticsWrapper.logException(t);
   		            		}
   		            	} else {
   		            		AppLog.debug("VideoDeletionConfirmationDialogFragment.ACTION_DELETE_ONLY_SELECTED_VIDEO, no listener!");
   		            	}

					}
				})
				.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
					// AlertDialog dismisses itself after any button click, so Cancel needs no code
					// of its own.
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						
					}
				})
				.create();		
	}
	
    /**
     * These lifecycle overrides only log and then defer to the base class.
     */
    @Override
    public void onStart() {
    	AppLog.info("VideoDeletionConfirmationDialogFragment.onStart");
    	super.onStart ();
    }
        
    @Override
    public void onStop() {
    	AppLog.info("VideoDeletionConfirmationDialogFragment.onStop");
    	super.onStop ();
    }
    
    @Override
    public void onDestroy() {
    	AppLog.info("VideoDeletionConfirmationDialogFragment.onDestroy");
    	super.onDestroy ();
    }
    
    @Override
    public void onPause() {
    	AppLog.info("VideoDeletionConfirmationDialogFragment.onPause");
    	super.onPause ();
    }
    
    @Override
    public void onResume() {
    	AppLog.info("VideoDeletionConfirmationDialogFragment.onResume");
    	super.onResume();
    }
}
