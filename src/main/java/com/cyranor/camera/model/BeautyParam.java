package com.cyranor.camera.model;

/**
 * Beauty levels of the camera filter, 0..1: a = skin smoothing, b = complexion (whitening).
 * Stored as JSON by the settings, so the field names are part of the stored form.
 */
public class BeautyParam {
    public float a;
    public float b;
}
