/*
 * Empty abstract base, typed by a protobuf lite message class, with no members.
 */
package app.endpoint;

import com.google.protobuf.GeneratedMessageLite;

public abstract class ProtoHolder<T extends GeneratedMessageLite>{
}
