package local;

public interface LocalCallback {
    void onResult(String result);
}
