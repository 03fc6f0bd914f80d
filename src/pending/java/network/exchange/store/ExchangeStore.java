package network.exchange.store;

import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.californium.core.network.Exchange;
import org.eclipse.californium.core.network.x_2;

/**
 * Keyed store of Exchange objects with a start/stop lifecycle and a scheduling executor.
 */
public interface ExchangeStore {

    void start();

    void stop();

    void setExecutor(ScheduledExecutorService executor);

    Exchange get(x_2 key);

    boolean replace(x_2 key, Exchange expected, Exchange replacement);

    Exchange add(x_2 key, Exchange exchange);

    int size();

}
