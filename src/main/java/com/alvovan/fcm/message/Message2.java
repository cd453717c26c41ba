/*
 * Serializable abstract message holding an id, priority, body, payload, retry count and timeout.
 * Only the payload has a setter, and the other fields are read through getters.
 */
package com.alvovan.fcm.message;

import java.io.Serializable;

public abstract class Message2 implements Serializable {

    private int id;

    private byte priority;
    private String body;

    private Payload payload;

    private int retryCount;
    private int timeoutSeconds;

    public int getId() {
        return id;
    }

    public byte getPriority() {
        return priority;
    }

    public String getBody() {
        return body;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

}
