/*
 * Receives ranging events: measurement lists, errors, status codes, session state and incoming
 * data.
 */
package app.uwb.task;

import java.util.ArrayList;

public interface RangingCallback {

 void onMeasureResults(ArrayList list);

 void onRangingError(short address, int error);

 void onRangingStatus(short address, int status);

 void onSessionState(int state);

 void onDataReceived(short address, byte[] data);
}
