/*
 * Concrete message type that adds nothing to the fields and accessors of Message2.
 */
package com.alvovan.fcm.message;

public class PushMessage extends Message2 {

}
