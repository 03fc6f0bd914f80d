package coap;

import static org.junit.Assert.assertEquals;


import coap.resources.QueryContext;

import org.eclipse.californium.core.CoapClient;
import org.eclipse.californium.core.CoapResponse;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.config.CoapConfig;
import org.eclipse.californium.elements.config.Configuration;
import org.eclipse.californium.elements.config.UdpConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ConnectedAdvTask;

@RunWith(RobolectricTestRunner.class)
public class CoapFutureTest {

    @Test
    public void getRequestIsAnsweredThroughQueryContextIntoTheFuture() {
        CoapConfig.register();
        UdpConfig.register();
        Configuration.setStandard(Configuration.createStandardWithoutFile());
        CoapServer server = new CoapServer(Configuration.getStandard(), 0);
        server.add(new ConnectedAdvTask("gatt-characteristics") {
            @Override
            public void handleGet(QueryContext context) {
                Response response = new Response(CoAP.ResponseCode.CONTENT);
                response.setPayload("value of " + context.getQueryParameter("type"));
                context.sendResponse(response);
            }
        });
        server.start();
        try {
            int port = server.getEndpoints().get(0).getAddress().getPort();
            CoapFuture future = new CoapFuture();
            CoapClient client = new CoapClient("coap://127.0.0.1:" + port + "/gatt-characteristics?type=3");
            client.get(new CoapFutureListener(future));
            CoapResponse response = future.get();
            assertEquals(CoAP.ResponseCode.CONTENT, response.getCode());
            assertEquals("value of 3", response.getResponseText());
            client.shutdown();
        } finally {
            server.destroy();
        }
    }
}
