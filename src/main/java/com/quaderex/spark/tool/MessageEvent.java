/*
 * Immutable EventBus payload carrying one string tag, which MainActivity compares with its own
 * class name.
 */
package com.quaderex.spark.tool;

/**
 * EventBus event; the tag names the activity that is to handle it.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
