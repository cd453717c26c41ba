/*
 * Empty abstract base type with no members, which only names a common supertype.
 */
package com.alvovan.fcm.base;

public abstract class BaseMessage {
}
