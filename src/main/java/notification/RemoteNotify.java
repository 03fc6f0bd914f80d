package notification;

import java.util.ArrayList;

import org.eclipse.californium.core.CoapResource;

/**
 * The server resource that takes a remote attribute's notifications, with the endpoints that set
 * notification on it.
 */
public final class RemoteNotify {
    public CoapResource resource;
    public ArrayList subscribers;
}
