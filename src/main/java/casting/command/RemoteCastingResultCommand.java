/*
 * Handles the device's one-byte remote casting result. The byte is translated through resultCodes,
 * the session's casting flag is set from the translated value, and that value is echoed back
 * through sendCastingResult. Returns -4 without a session, -3 for bad input, -1 when the write
 * fails and 0 otherwise.
 */
package casting.command;

import java.util.HashMap;

import app.ble3.Logger2;

import app.ble3.MapValueUtils;

import jalvadex.usb.CastingState;
import jalvadex.usb.CommandContext;
import jalvadex.usb.DeviceConnection;
import jalvadex.usb.JalvaDexCommands;
import jalvadex.usb.JalvaDexUsbSession;

public final class RemoteCastingResultCommand extends CommandBase {
    /**
     * Maps wire values to reported results: 1 and 2 map to themselves and 3 maps to 0. Any other
     * byte is rejected.
     */
    public static final HashMap resultCodes = new HashMap();

    static {
        Integer code1 = Integer.valueOf(1);
        resultCodes.put(code1, code1);
        Integer code2 = Integer.valueOf(2);
        resultCodes.put(code2, code2);
        resultCodes.put(Integer.valueOf(3), Integer.valueOf(0));
    }

    @Override
    public final int handle(byte[] data, CommandContext context) {
        DeviceConnection connection = (DeviceConnection) context;
        JalvaDexUsbSession session = connection.session;
        if (session == null) {
            Logger2.warn("JalvaDexRemoteCastingResultCommand", "session is null, illegal state, return");
            return -4;
        } else if (data == null || data.length != 1) {
            Logger2.warn("JalvaDexRemoteCastingResultCommand", "illegal remote result");
            return -3;
        } else {
            // The byte is signed, so 0xFF becomes -1. That is not a key, so it ends in the
            // illegal-result branch.
            int rawByte = data[0];
            int mappedResult = MapValueUtils.getIntegerOrDefault(resultCodes, rawByte, -1);
            if (mappedResult == -1) {
                Logger2.warn("JalvaDexRemoteCastingResultCommand", "illegal result");
                return -3;
            } else {
                CastingState state = null;
                // Only a mapped 1 marks casting as active and replies with the null state. Mapped
                // 2 and 0 both clear the flag and reply with the auth state; for example, byte 3
                // maps to 0, so casting becomes false.
                if (mappedResult == 1) {
                    session.casting = true;
                    state = JalvaDexCommands.nullCommand;
                } else {
                    session.casting = false;
                    state = JalvaDexCommands.authCommand;
                }
                boolean result = CommandBase.sendCastingResult(connection, mappedResult, state);
                if (result) {
                    return 0;
                } else {
                    Logger2.warn("JalvaDexRemoteCastingResultCommand", "write device data failed");
                    return -1;
                }
            }
        }
    }
}
