package com.lannedor.kino.event;

/**
 * Posted on EventBus by MovieSyncService: rising values up to 100 when done, -1 on failure.
 */
public class ProgressEvent {

    private final int progress;

    public ProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
