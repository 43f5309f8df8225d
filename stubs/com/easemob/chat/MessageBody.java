// Stand-in for the IM client library (2.x): the common supertype of the message bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
