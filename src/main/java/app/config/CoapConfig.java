/*
 * Builds one CoAP network configuration and one endpoint when the class loads, and hands out
 * clients that all share that endpoint. The static block registers the CoAP and UDP setting
 * definitions before it creates the configuration. It then sets the block size, the message size
 * and the retransmission timing. getClient attaches the shared endpoint to a new client, starts
 * the endpoint the first time it is used, and sets a 2000 ms request timeout.
 */
package app.config;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.network.CoapEndpoint;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Client配置. */
public final class CoapConfig {

  private static final Logger LOGGER = LoggerFactory.getLogger(CoapClient.class);

  public static CoapConfig instance;

  public static synchronized CoapConfig getInstance() {
    if (instance == null) {
      instance = new CoapConfig();
    }
    return instance;
  }

  public static final Configuration networkConfig;

  public static final CoapEndpoint endpoint;

  static {
    Configuration configuration;
    org.eclipse.californium.core.config.CoapConfig.register();
    UdpConfig.register();
    configuration = Configuration.createStandardWithoutFile();
    configuration.set(org.eclipse.californium.core.config.CoapConfig.PREFERRED_BLOCK_SIZE, 1024);
    configuration.set(org.eclipse.californium.core.config.CoapConfig.MAX_MESSAGE_SIZE, 1280);
    configuration.set(org.eclipse.californium.core.config.CoapConfig.ACK_TIMEOUT, 250, TimeUnit.MILLISECONDS);
    // With the random factor at 1.0 the first retransmission timeout is exactly 250 ms, and the
    // 1.3 scale stretches each later one: 250 ms, then 325 ms, then about 423 ms.
    configuration.set(org.eclipse.californium.core.config.CoapConfig.ACK_INIT_RANDOM, 1.0F);
    configuration.set(org.eclipse.californium.core.config.CoapConfig.ACK_TIMEOUT_SCALE, 1.3F);
    networkConfig = configuration;
    CoapEndpoint.Builder builder = new CoapEndpoint.Builder();
    builder.setConfiguration(networkConfig);
    endpoint = builder.build();
  }

  public static CoapClient getClient() {
    CoapEndpoint endpoint;
    CoapClient client = new CoapClient();
    endpoint = CoapConfig.endpoint;
    synchronized (client) {
      client.setEndpoint(endpoint);
    }
    // If starting fails, the error is only logged and the client is still returned with an
    // endpoint that is not started.
    if (!endpoint.isStarted()) {
      try {
        endpoint.start();
        LOGGER.info("started set client endpoint {}", endpoint.getAddress());
      } catch (IOException exception) {
        LOGGER.error("could not set and start client endpoint", exception);
      }
    }
    client.setTimeout(2000L);
    return client;
  }
}
