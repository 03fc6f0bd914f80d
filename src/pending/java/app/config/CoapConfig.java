package app.config;

import java.io.IOException;

/** Client配置. */
public final class CoapConfig {

  public static CoapConfig instance;

  /**
   * Builds the shared instance on first use; synchronized so concurrent first calls create only
   * one.
   */
  public static synchronized CoapConfig getInstance() {
    if (instance == null) {
      instance = new CoapConfig();
    }
    return instance;
  }

  public static final di.a_2 defaultParams;

  public static final org.eclipse.californium.core.network.b_2 endpoint;

  static {
    di.a_2 configuration;
    configuration = new di.a_2();
    di.b_2.c(configuration);
    configuration.i(1024, "PREFERRED_BLOCK_SIZE");
    configuration.i(1280, "MAX_MESSAGE_SIZE");
    configuration.i(250, "ACK_TIMEOUT");
    configuration.g("ACK_RANDOM_FACTOR", String.valueOf(1.0F));
    configuration.g("ACK_TIMEOUT_SCALE", String.valueOf(1.3F));
    defaultParams = configuration;

    org.eclipse.californium.core.network.b_2.h_2 builder =
        new org.eclipse.californium.core.network.b_2.h_2();
    builder.a = defaultParams;
    endpoint = builder.a();
  }

  public static bi.a_2 createClient() {
    org.eclipse.californium.core.network.b_2 endpoint;
    bi.a_2 client = new bi.a_2();

    endpoint = CoapConfig.endpoint;
    synchronized (client) {
      client.e = endpoint;
    }

    // If starting the endpoint throws, the error is only logged and the client is still returned
    // with the shared endpoint.
    if (!endpoint.p) {
      try {
        endpoint.i();
        bi.a_2.f.info("started set client endpoint {}", endpoint.b.getAddress());
      } catch (IOException exception) {
        bi.a_2.f.error("could not set and start client endpoint", exception);
      }
    }

    client.a = 2000L;
    return client;
  }

}
