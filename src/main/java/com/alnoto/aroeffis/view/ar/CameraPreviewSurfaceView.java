package com.alnoto.aroeffis.view.ar;

/**
 * Placeholder for the camera preview; currently without logic.
 */
public class CameraPreviewSurfaceView {
}
