/*
 * Ties an Android CountDownTimer to one FileOpen, matched by id, and sets startTime to the current
 * wall-clock time plus millisInFuture so callers can test whether a given time is past it.
 * Subclasses still supply onTick and onFinish.
 */
package at.zenvebex.android.entity;

import android.os.CountDownTimer;

import java.util.Calendar;

public abstract class FileOpenRefreshTimer extends CountDownTimer {
    protected FileOpen fileOpen;
    private long startTime;

    public FileOpenRefreshTimer(FileOpen fileOpen, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fileOpen = fileOpen;
        this.startTime = Calendar.getInstance().getTimeInMillis() + millisInFuture;
    }

    public boolean isFileOpen(FileOpen fileOpen) {
        return this.fileOpen.getId() == fileOpen.getId();
    }

    public boolean isFileOpen(long fileOpenId) {
        return this.fileOpen.getId() == fileOpenId;
    }

    /**
     * Strictly greater, so a time exactly equal to startTime is not over.
     */
    public boolean isOverTime(long ms) {
        return ms > this.startTime;
    }
}
