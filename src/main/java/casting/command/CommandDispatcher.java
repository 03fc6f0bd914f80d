package casting.command;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

import app.ble3.Logger2;

import text.StringFormatter;

import jalvadex.usb.CommandHandler;
import jalvadex.usb.CommandHub;

/**
 * Routes command codes to handlers in commands, looked up by boxed Integer code, and runs them
 * asynchronously on handler.
 */
public final class CommandDispatcher extends CommandHub {
    public Context context;
    public HandlerThread handlerThread;
    public HashMap commands;
    public Handler handler;

    /**
     * A return of 1 only means the task was queued, and the handler's own result is only logged by
     * CommandTask. handler must be set before any known code arrives.
     */
    public final int dispatchCommand(int commandCode, byte[] data) {
        // Get the command handler for the specified command code from the commands map.
        CommandHandler commandHandler = (CommandHandler) commands.get(commandCode);
        if (commandHandler == null) {
            // If the command code is not recognized, log an error and return -2.
            Logger2.warn("JalvaDexDefaultCommandDispatcher", StringFormatter.concat(commandCode, "unsupported command:"));
            return -2;
        } else {
            // If the command code is recognized, post a new CommandTask to the handler for processing.
            handler.post(new CommandTask(this, commandHandler, data, commandCode));
            // Return 1 to indicate successful dispatching.
            return 1;
        }
    }
}
