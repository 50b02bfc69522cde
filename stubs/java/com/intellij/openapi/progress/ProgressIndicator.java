/* Stand-in for the IntelliJ platform's ProgressIndicator: texts are printed, cancel is honoured. */
package com.intellij.openapi.progress;

import standin.host.HostLog;

public class ProgressIndicator {
    private volatile boolean canceled;
    private double fraction;
    private String text;

    /**
     * Ignored here; IntelliJ's indicator keeps it for isIndeterminate.
     */
    public void setIndeterminate(boolean indeterminate) {
    }

    public void setText(String text) {
        this.text = text;
        HostLog.record("Progress", text);
    }

    public String getText() {
        return text;
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    public double getFraction() {
        return fraction;
    }

    public void cancel() {
        canceled = true;
    }

    public void checkCanceled() {
        if (canceled) {
            throw new ProcessCanceledException();
        }
    }
}
