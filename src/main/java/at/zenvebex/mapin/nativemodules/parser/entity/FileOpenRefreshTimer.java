/*
 * Base for countdown timers tied to one FileOpen, recording the wall-clock time at which the
 * countdown should end so callers can match a timer to a file by id and tell whether it has run
 * past that time.
 */
package at.zenvebex.mapin.nativemodules.parser.entity;

import android.os.CountDownTimer;

import java.util.Calendar;
import java.util.Objects;

public abstract class FileOpenRefreshTimer extends CountDownTimer {

  private long timeExecution;
  protected FileOpen fileOpen;

  public FileOpenRefreshTimer(FileOpen fileOpen, long millisInFuture, long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.fileOpen = fileOpen;
    // Deadline in epoch milliseconds, e.g. a 60000 ms timer started at time T ends at T + 60000.
    this.timeExecution = Calendar.getInstance().getTimeInMillis() + millisInFuture;
  }

  public boolean isFileOpen(FileOpen fileOpen) {
    // Objects.equals counts two null ids as a match.
    return Objects.equals(this.fileOpen.getId(), fileOpen.getId());
  }

  public boolean isFileOpen(String id) {
    return this.fileOpen.getId().equals(id);
  }

  public boolean isOverTime(long currentTime) {
    return currentTime > timeExecution;
  }
}
