/*
 * Runs the transmit loop for a data session until the manager's stopped flag is set. On each pass
 * it holds sessionLock and either sends the session's next frame to the remote address, or, when
 * there is no session, creates one with serverAddress as local and clientAddress as remote, so
 * sending begins on the following pass. It then waits up to 60 ms on notifyLock, and a notify on
 * that lock starts the next pass early.
 */
package app.frame;

import com.xiaomi.mi_connect_service.ExceptionMessageUtil;

import app.ble3.Logger2;

public final class FtpTxRunnable implements Runnable {

  public final NxpUwbAdapter manager;
  public final int serverAddress;
  public final int clientAddress;

  public FtpTxRunnable(NxpUwbAdapter manager, int serverAddress, int clientAddress) {
    this.manager = manager;
    this.serverAddress = serverAddress;
    this.clientAddress = clientAddress;
  }

  @Override
  public void run() {
    NxpUwbAdapter manager = this.manager;
    int serverAddress = this.serverAddress;
    int clientAddress = this.clientAddress;
    Logger2.d("MiUwbAdapterManager", " startDataSession mUwbFTPTxThread");
    while(!manager.stopped) {
      try {
        Logger2.d("MiUwbAdapterManager", "Send Frame");
        final DataSession session;
        synchronized (manager.sessionLock) {
          session = manager.dataSession;
          if (session != null) {
            NxpUwbAdapter.sessionConfig.sendPayload((short) session.remoteAddr, session.nextFrame());
          } else {
            manager.dataSession = new DataSession(manager.listenerImpl, serverAddress, clientAddress);
          }

        }
        synchronized (manager.notifyLock) {
          manager.notifyLock.wait(60);
        }
      } catch (Exception e) {
        Logger2.d("MiUwbAdapterManager", ExceptionMessageUtil.appendExceptionMessage(e, new StringBuilder(" startDataSession exception ")));
      }
    }
  }
}
