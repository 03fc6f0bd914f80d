/*
 * Empty subclass that gives sequence helpers such as SequencesKt the PubSubLog base class.
 */
package sequence;

import transmitter.PubSubLog;

public class SequenceBase extends PubSubLog {
}
