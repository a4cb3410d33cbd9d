package com.briririx.betterguide.events;

/**
 * Playback progress of a journey, in milliseconds: position and duration of the current phase,
 * and of the whole queue (position = time elapsed before the phase plus the phase position).
 */
public class ProgressEvent {
    private String journeyId;
    private int phaseIndex;
    private int position;
    private int duration;
    /**
     * This is the time before the current phase plus the phase position. After two 60000 ms phases
     * and 15000 ms into the third, queuePosition is 135000 while position is 15000.
     */
    private int queuePosition;
    private int queueDuration;

    /**
     * Creates a new progress event.
     * @param journeyId - The journey being played
     * @param phaseIndex - The index of the phase being played
     * @param position - The position in the phase
     * @param duration - The duration of the phase
     * @param queuePosition - The position in the whole queue
     * @param queueDuration - The duration of the whole queue
     */
    public ProgressEvent(String journeyId, int phaseIndex, int position, int duration, int queuePosition, int queueDuration) {
        this.journeyId = journeyId;
        this.phaseIndex = phaseIndex;
        this.position = position;
        this.duration = duration;
        this.queuePosition = queuePosition;
        this.queueDuration = queueDuration;
    }

    public String getJourneyId() {
        return journeyId;
    }

    public int getPhaseIndex() {
        return phaseIndex;
    }

    /**
     * @return The position in the current phase, on the same scale as getDuration.
     */
    public int getProgress() {
        return position;
    }

    /**
     * getProgress, getPosition and getPhasePosition all return position. getDuration and
     * getPhaseDuration both return duration.
     */
    public int getPosition() {
        return position;
    }

    public int getDuration() {
        return duration;
    }

    public int getPhasePosition() {
        return position;
    }

    public int getPhaseDuration() {
        return duration;
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    public int getQueueDuration() {
        return queueDuration;
    }
}
