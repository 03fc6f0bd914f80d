package callback;

public interface InvalidRequestCallback {
    void onInvalidRequest();
}
