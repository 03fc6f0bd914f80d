package executor;

/**
 * An NFC relay action (A2DP, router join, screen casting, VoIP ...): execute() runs it and tells
 * whether it was carried out.
 */
public abstract class BaseExecutor {

    public abstract boolean execute();
}
