/*
 * Hands the opened file's href to the parent download operator as the source, and the same
 * FileOpen as the target; all work happens there.
 */
package at.zenvebex.android.operators;

import android.content.Context;

import at.zenvebex.android.entity.FileOpen;

/**
 * Reloads an opened network file: downloads its href again over the file it was stored in.
 */
public class DownloadFileOpenOperator extends DownloadDataFileOperator {

	public DownloadFileOpenOperator(Context context, FileOpen fileOpen, DownloadDataFileCallback callback) {
		super(context, fileOpen.getHref(), fileOpen, callback);
	}
}
