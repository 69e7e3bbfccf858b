/*
 * Declares two load modes, S3 and WEB, as plain constants with no fields or methods.
 */
package com.nostra13.universalimageloader.core;

public enum LoadMode {
    S3,
    WEB
}
