/*
 * Abstract source of a File directory for a named album.
 */
package br.com.brivavio.mobilesolution.account;

import java.io.File;

abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
