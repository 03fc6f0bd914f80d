/*
 * Contract for a store of message exchanges keyed by message ID, with start/stop calls, lookup,
 * conditional replacement, insertion and a count.
 */
package network.exchange.store;

import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.network.KeyMID;

public interface ExchangeStore {

    void start();

    void stop();

    void setExecutor(ScheduledExecutorService executor);

    Exchange get(KeyMID key);

    boolean replace(KeyMID key, Exchange expected, Exchange replacement);

    Exchange add(KeyMID key, Exchange exchange);

    int size();

}
