package lyra;

/** A result code with the value that goes with it. */
public final class OperationResult<T> {
    public final int code;
    public final T value;

    public OperationResult(int code, T value) {
        this.code = code;
        this.value = value;
    }

    @Override
    public String toString() {
        return "OperationResult{code=" + code + ", value=" + value + '}';
    }
}
