/*
 * Interface for a frame that can return the frame that called it, or null.
 */
package coroutine.internal;

import kotlin.SinceKotlin;

import org.jetbrains.annotations.Nullable;

@SinceKotlin(version = "1.3")
public interface CallerFrame {
    @Nullable
    CallerFrame getCallerFrame();
}
