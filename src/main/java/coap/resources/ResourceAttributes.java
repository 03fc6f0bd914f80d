/*
 * Holds a resource's attributes as a concurrent map from name to AttributeValues, each of which
 * wraps a synchronized list of strings.
 */
package coap.resources;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceAttributes {

	public final ConcurrentHashMap attributes;

	public ResourceAttributes() {
		attributes = new ConcurrentHashMap();
	}

	/**
	 * Returns the live synchronized list, so changes made to it show up in the stored entry. An
	 * unknown name yields an immutable empty list.
	 */
	public final List<String> getAttributeValues(String attributeName) {
		List<String> result = Collections.emptyList();
		final AttributeValues attributeValues = (AttributeValues)(attributes.get(attributeName));
		if (attributeValues != null) result = attributeValues.values;
		return result;
	}

	public static final class AttributeValues {
		public final List<String> values;

		public AttributeValues() {
			values = Collections.synchronizedList(new LinkedList());
		}
	}

}
