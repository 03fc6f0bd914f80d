package com.lanvirel.common.device.urn;

/**
 * A urn type read from a JSON spec (see JsonV2Type).
 */
public abstract class JsonType extends UrnType {
}
