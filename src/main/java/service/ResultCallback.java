package service;

public interface ResultCallback {
    void onResult(String result);
}
