package app.callback3;

/**
 * 虚基类
 */
public abstract class AbstractLink implements Link {

    // 设置模式
    public abstract void setMode(int mode);

    // 设置参数
    public abstract void setParams(int type, int mode, int num, int delta, int maxRetry, int timeoutMs);
}
