/*
 * Implemented by VideoRotationHandler, which matches the item against rotation ordinals.
 */
package com.alvovan.videokit;

public interface PreviewActionHandler {

    public void executePreviewAction(int selectedItem);
}
