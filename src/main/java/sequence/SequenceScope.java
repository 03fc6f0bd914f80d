/*
 * Abstract receiver for a suspending sequence builder. RestrictsSuspension limits suspending calls
 * made on it to its own members and extensions, such as yieldValue.
 */
package sequence;

import kotlin.SinceKotlin;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.RestrictsSuspension;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SinceKotlin(version = "1.3")
@RestrictsSuspension
public abstract class SequenceScope<T>{

    /**
     * Takes the caller's Continuation explicitly, as a suspend function does when seen from Java.
     * The CoroutineSingletons return type can carry the COROUTINE_SUSPENDED marker.
     */
    @Nullable
    public abstract CoroutineSingletons yieldValue(String value, @NotNull Continuation continuation);

}
