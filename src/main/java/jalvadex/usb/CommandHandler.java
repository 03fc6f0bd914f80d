/*
 * One command handler: takes a payload and context, returns an int.
 */
package jalvadex.usb;

public interface CommandHandler {
    int handle(byte[] data, CommandContext context);
}
