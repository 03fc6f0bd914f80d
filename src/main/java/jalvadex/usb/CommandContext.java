package jalvadex.usb;

/**
 * Where a command handler answers: the device connection the command came in on.
 */
public interface CommandContext {
}
