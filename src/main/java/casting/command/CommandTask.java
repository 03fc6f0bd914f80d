/*
 * CommandDispatcher posts this Runnable to its Handler, so the command is handled on that
 * handler's thread instead of the caller's. It carries the handler, the raw bytes and the command
 * code, and run passes the dispatcher's commandContext, as it stands when the task runs, to
 * handle.
 */
package casting.command;

import app.ble3.Logger2;

import jalvadex.usb.CommandHandler;

public final class CommandTask implements Runnable {
    public final CommandDispatcher dispatcher;
    public final CommandHandler command;
    public final byte[] data;
    public final int commandCode;

    public CommandTask(CommandDispatcher dispatcher, CommandHandler command, byte[] data, int commandCode) {
        this.dispatcher = dispatcher;
        this.command = command;
        this.data = data;
        this.commandCode = commandCode;
    }

    @Override
    public final void run() {
        CommandHandler commandHandler = command;
        byte[] commandData = data;
        int code = commandCode;
        // The handler's return code is only logged. Exceptions are caught so that a failing
        // command does not escape run.
        try {
            Logger2.info("JalvaDexDefaultCommandDispatcher", "process command:" + code + ", with result:"
                    + commandHandler.handle(commandData, dispatcher.commandContext));
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("JalvaDexDefaultCommandDispatcher", "process command has exception:" + e.getMessage());
        }
    }
}
