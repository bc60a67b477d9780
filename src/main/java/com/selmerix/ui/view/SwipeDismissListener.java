package com.selmerix.ui.view;

/**
 * Told which attachment button of a FaceArea was tapped: 2 camera, 4 record, 0 image, 1 audio.
 */
public interface SwipeDismissListener {
    void onAttachmentTypeSelected(int type);
}
