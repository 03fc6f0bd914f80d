/*
 * Runs an Android Looper on whichever pool thread executes the task and passes each message it
 * receives to the subclass's dispatchMessage. Messages posted before doWork creates the handler
 * are buffered, and the next post after that sends them on in order. A message is sent only while
 * running is true and the looper thread is alive. quit ends the loop.
 */
package com.xiaomi.mi_connect_service.util.PriorityPool;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.ble3.Logger2;

import java.util.LinkedList;

/**
 * Runnable that runs a Looper on its thread and hands messages to the subclass.
 */
public abstract class HandlerRunnable extends PriorityRunnable {
    public boolean running;
    public Handler handler;
    public LinkedList<Message> pendingMessages;

    public HandlerRunnable(String name, @PriorityThreadPoolUtil.ThreadPriority int priority) {
        this.waitTimes = 0;
        this.priority = priority;
        this.name = name;
        this.running = false;
        this.handler = null;
    }

    @Override
    public final void doWork() {
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        synchronized (this) {
            handler = new Handler(Looper.myLooper()) {
                @Override
                public final void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    HandlerRunnable.this.dispatchMessage(msg);
                }
            };
            // When this post runs, handler is already set but running is still false. It therefore
            // flushes any buffered messages into the queue, but this marker message is not sent
            // itself.
            Message message = Message.obtain();
            message.what = Integer.MIN_VALUE;
            post(message);
            // Holding the lock keeps other posts out until running is set.
            running = true;
        }
        Looper.loop();
        running = false;
    }

    public abstract void dispatchMessage(Message msg);

    public final synchronized void post(Message msg) {
        if (handler == null) {
            // keep messages until the handler exists, dropping the oldest when full
            if (pendingMessages == null) {
                pendingMessages = new LinkedList<>();
            }
            // The size check runs before add, so up to 11 messages are kept: at 11 the oldest is
            // dropped, and the new message brings the count back to 11.
            if (pendingMessages.size() > 10) {
                pendingMessages.poll();
            }
            pendingMessages.add(msg);
            Logger2.debug("HandlerRunnable", "put msg " + msg.what + "into queue ");
        } else {
            if (pendingMessages != null) {
                while (!pendingMessages.isEmpty()) {
                    handler.sendMessage(pendingMessages.poll());
                }
                pendingMessages = null;
            }
            // After quit, or once the loop has returned, running is false, so later posts are
            // discarded without notice.
            if (handler.getLooper().getThread().isAlive() && running) {
                handler.sendMessage(msg);
            }
        }
    }

    public final void quit() {
        if (handler != null) {
            running = false;
            Logger2.info("HandlerRunnable", "Thread " + name + " exit loop");
            // quitSafely still delivers messages that are already due, after which Looper.loop
            // returns in doWork.
            handler.getLooper().quitSafely();
        }
    }
}
