/*
 * Client builder for a Google Play services Api, typed to build ServiceClientImpl clients from
 * AdvertisingManager options.
 */
package app.gms.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import gmscommon.AbstractChannel;

import service.ServiceClientImpl;

public final class ClientBuilder extends Api.AbstractClientBuilder<ServiceClientImpl, AdvertisingManager> {

    @Override
    public final Api.Client buildClient(
            Context context,
            Looper looper,
            AbstractChannel clientSettings,
            Api.ApiOptions apiOptions,
            GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // Options of any other type fail here with ClassCastException, while null passes the cast.
        AdvertisingManager options = (AdvertisingManager) apiOptions;
        // no client is built here; every call fails
        throw null;
    }
}
