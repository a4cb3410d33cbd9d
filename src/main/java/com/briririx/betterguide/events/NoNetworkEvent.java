package com.briririx.betterguide.events;

/**
 * Asks the screen on top to tell the user that an action needs the network; carries the dialog's
 * title and message.
 */
public class NoNetworkEvent {
    /**
     * Both fields are set once in the constructor and there are no setters, so a posted event
     * never changes.
     */
    private String title;
    private String message;

    /**
     * Creates a new no-network event.
     * @param title - The title of the dialog to show
     * @param message - The message of the dialog to show
     */
    public NoNetworkEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * @return The title of the dialog to show.
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return The message of the dialog to show.
     */
    public String getMessage() {
        return message;
    }
}
