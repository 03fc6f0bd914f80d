/*
 * Declares a tree-shaped resource node: named children under one parent, a path and URI,
 * visibility, attributes, an executor, and a handler for incoming CoAP exchanges.
 */
package coap.resources;

import java.util.Collection;
import java.util.concurrent.ExecutorService;

import org.eclipse.californium.core.network.Exchange;

public interface CoapResource {

	void addChild(CoapResource child);

	Collection<CoapResource> getChildren();

	CoapResource getChild(String childName);

	CoapResource getParent();

	ExecutorService getExecutor();

	String getName();

	void setName(String newName);

	String getPath();

	String getUri();

	void removeChild(CoapResource child);

	boolean hasChild(CoapResource child);

	boolean isVisible();

	ResourceAttributes getAttributes();

	void handleExchange(Exchange exchange);

}
