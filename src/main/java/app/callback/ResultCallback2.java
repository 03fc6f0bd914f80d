/*
 * Callback interface that hands one ResultPayload to onResult.
 */
package app.callback;

import common.ResultPayload;

public interface ResultCallback2 {
    void onResult(ResultPayload result);
}
