/*
 * Declares a link that dispatches StateInfo requests, can be closed and reports a role, with a
 * callback interface that delivers events carrying a string payload.
 */
package app.callback3;

public interface Link {

    /**
     * 发送一个请求
     * @param si 请求信息
     */
    boolean dispatch(StateInfo si);

    void close();

    int getLinkRole();

    /**
     * 对外发送事件的回调
     */
    public interface Callback {

        void onEvent(LinkEvent event);

    }

    /**
     * 事件消息，包含有效载荷
     */
    public static final class LinkEvent {
        public final String payload;

        public LinkEvent(String payload) {
            this.payload = payload;
        }
    }
}
