/*
 * Holds the lazily built, shared CommandDispatcher that maps numeric command codes to handler
 * objects. CommandHubHolder's static block runs once, on first access to the holder: it starts a
 * dedicated handler thread, takes the application context and registers five handlers under fixed
 * codes. ToggleCastingCommand is the only handler here that also gets the context.
 */
package jalvadex.usb;

import android.os.Handler;
import android.os.HandlerThread;

import com.xiaomi.mi_connect_service.MyApplication;

import java.util.HashMap;

import casting.command.CommandDispatcher;
import casting.command.DataProcessor;
import casting.command.NotifyConnectCommand;
import casting.command.RemoteCastingResultCommand;
import casting.command.ShakeHandsResultCommand;
import casting.command.ToggleCastingCommand;

public abstract class CommandHub {
    public CommandContext commandContext;

    public static final class CommandHubHolder {
        public static final CommandDispatcher commandHub;

        static {
            CommandDispatcher dispatcher = new CommandDispatcher();
            // Keys are boxed ints; registering a code twice would keep only the later handler.
            dispatcher.commands = new HashMap();
            HandlerThread handlerThread = new HandlerThread("JalvaDexCommand-Thread");
            dispatcher.handlerThread = handlerThread;
            // The thread must be started before getLooper, which returns null for a thread that is
            // not running.
            handlerThread.start();
            dispatcher.handler = new Handler(dispatcher.handlerThread.getLooper());
            dispatcher.context = MyApplication.getContext();
            dispatcher.commands.put(513, new ShakeHandsResultCommand());
            ToggleCastingCommand toggleCastingCommand = new ToggleCastingCommand();
            // Copied from dispatcher.context, which must already be set above; moving this earlier
            // would leave it null.
            toggleCastingCommand.context = dispatcher.context;
            dispatcher.commands.put(258, toggleCastingCommand);
            dispatcher.commands.put(771, new RemoteCastingResultCommand());
            dispatcher.commands.put(65535, new DataProcessor());
            dispatcher.commands.put(772, new NotifyConnectCommand());
            commandHub = dispatcher;
        }
    }
}
