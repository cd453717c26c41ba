package com.alvovan.text;

import android.util.SparseArray;

import com.alvovan.util.AppLog;
import com.alvovan.videokit.AppConfig;

import java.util.LinkedList;
import java.util.List;

/** OverlayTextController is responsible for:
 * - managing TextData instances by their id
 * - notifying all registered listeners when TextData objects are added or updated
 * it is singleton
 */
public class OverlayTextController {

    /**
     * Callbacks run synchronously on the thread that calls getTextData, addTextData or
     * updateTextData.
     */
    public interface TextDataListener {
        void onTextDataAdded(int id, TextData data);
        void onTextDataChanged(int id, TextData data);
        void onTextDataUpdated(int id, TextData data);
    }

    // action types when notifiing listeners
    private static int ACTION_ADD = 0;
    private static int ACTION_CHANGE = 1;
    private static int ACTION_UPDATE = 2;

    // singleton instance of this class
    private static OverlayTextController instance = null;

    // managed TextData instances
    private SparseArray<TextData> textDataById = new SparseArray<>();

    /**
     * Listeners are compared by identity, so each object is held at most once, and they are
     * notified in registration order.
     */
    private List<TextDataListener> listeners = new LinkedList<>();

    /**
     * This is protected rather than private so subclasses can exist; getInstance always returns
     * the first instance it created.
     */
    protected OverlayTextController() {
    }

    public static synchronized OverlayTextController getInstance() {
        if (instance == null) {
            instance = new OverlayTextController();
        }
        return instance;
    }

    /** Registers a TextData change listener, returns false if it is already registered
     */
    public synchronized boolean registerListener(TextDataListener listener) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("OverlayTextController.registerTextDataChangeListener, listener: " + listener);
        }
        boolean result = false;
        // A second registration of the same object leaves the list unchanged and returns false.
        if (!isRegistered(listener)) {
            listeners.add(listener);
            result = true;
        } else {
            AppLog.error("OverlayTextController::registerTextDataChangeListener, already registered!");
        }
        return result;
    }

    /** Unregisters a TextData change listener
     */
    public synchronized void unregisterListener(TextDataListener listener) {
        if (AppConfig.DEBUG_LOGGING) {
            AppLog.debug("OverlayTextController.unregisterTextDataChangeListener, listener: " + listener.toString());
        }
        // This removes only the first identical entry, and a listener that was never registered is
        // ignored.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                break;
            }
        }
    }

    /** Checks whether given listener is already registered for receiving notifications
     */
    private boolean isRegistered(TextDataListener listener) {
        boolean result = false;
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                result = true;
                break;
            }
        }
        return result;
    }

    /** Notifies registered TextData listeners about the given action on the TextData with given id
     */
    private void notifyListeners(int textId, TextData textData, int action) {
        List<TextDataListener> snapshot;
        synchronized (this) {
            snapshot = new LinkedList<>(listeners);
        }
        for (TextDataListener listener : snapshot) {
            // isRegistered only compares references, so a null listener can be registered; it is
            // skipped here.
            if (listener != null) {
                if (action == ACTION_ADD)
                    listener.onTextDataAdded(textId, textData);
                else if (action == ACTION_CHANGE)
                    listener.onTextDataChanged(textId, textData);
                else if (action == ACTION_UPDATE)
                    listener.onTextDataUpdated(textId, textData);
                else
                    AppLog.error("OverlayTextController.notifyListener, invalid action: " + action);             }
        }
    }

    /** Returns TextData object with given id, creating and adding a new one if there is none
     */
    public TextData getTextData(int textId) {
        // An unknown id never yields null: a fresh default TextData is stored, and listeners get
        // an add notification before it is returned.
        TextData textData = textDataById.get(textId);
        if (textData == null) {
            textData = new TextData();
            addTextData(textId, textData);
        }
        return textData;
    }

    /** Add new TextData object and associates it with it's id
     */
    public void addTextData(int textId, TextData textData) {
        int index = textDataById.indexOfKey(textId);
        // A duplicate id is only logged; the new object still replaces the old one and listeners
        // get another add notification.
        if (index >= 0) {
            AppLog.error("OverlayTextController.addTextData, text id already exists: " + textId);
        }
        textDataById.put(textId, textData);
        notifyListeners(textId, textData, ACTION_ADD);
    }

    /** Update (replace) TextData object for given id with object provided
     */
    public void updateTextData(int textId, TextData textData) {
        int index = textDataById.indexOfKey(textId);
        // A missing id is only logged; the object is still stored, as an add would be, but
        // listeners are told of an update.
        if (index < 0) {
            AppLog.error("OverlayTextController.updateTextData, text id doesnt exist: " + textId);
        }
        textDataById.put(textId, textData);
        notifyListeners(textId, textData, ACTION_UPDATE);
    }
}
