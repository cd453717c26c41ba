package com.alvovan.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Remembers intermediate files (temporary copies, partial outputs) and deletes them on cleanup.
 */
public class CacheCleaner {

    private static CacheCleaner instance = null;

    private final List<String> files = new ArrayList<>();

    public static synchronized CacheCleaner getInstance() {
        if (instance == null) {
            instance = new CacheCleaner();
        }
        return instance;
    }

    /**
     * Registers a file to be deleted by the next cleanup.
     */
    public synchronized void addFile(String path) {
        if (!files.contains(path)) {
            files.add(path);
        }
    }

    /**
     * Deletes every registered file and forgets them.
     */
    public synchronized void cleanup() {
        for (String path : files) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                AppLog.warn("CacheCleaner.cleanup, cannot delete: " + path);
            }
        }
        files.clear();
    }
}
