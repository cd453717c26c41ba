package com.alvovan.fcm.message;

import java.io.Serializable;

/**
 * Data carried by a message; serializable like the message that holds it.
 */
public class Payload implements Serializable {
}
