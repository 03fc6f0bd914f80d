/*
 * Api client contract that adds registering a ServiceCallback and a disconnect call.
 */
package app.gms.client;

import com.google.android.gms.common.api.Api;

import service.ServiceCallback;

public interface ServiceClient extends Api.Client {

    void registerCallback(ServiceCallback callback);

    void disconnect();
}
