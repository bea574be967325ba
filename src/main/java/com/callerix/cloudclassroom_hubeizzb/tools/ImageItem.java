package com.callerix.cloudclassroom_hubeizzb.tools;

/**
 * An element of ImageBucket.imageList; no member is read.
 */
public class ImageItem {
}
