package app.coap;

import com.xiaomi.mi_connect_service.transmitor.Mail;
import com.xiaomi.mi_connect_service.transmitor.TransmitRequestFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble3.Logger2;
import io.reactivex.functions.Consumer;
import org.eclipse.californium.core.CoapServer;
import org.eclipse.californium.core.coap.CoAP;
import org.eclipse.californium.core.coap.Response;
import org.eclipse.californium.core.network.Exchange;
import transmitter.Formatter2;

/**
 * Mail over CoAP: incoming mail of a type (posted to the server resource named by the type) goes
 * to the recipient registered for it, whose bytes answer the request; outgoing mail is posted to
 * the host, port and type of its to-address.
 */
public final class CoapPostOffice {
    public static final int numCores = Runtime.getRuntime().availableProcessors();

    public final CoapContext context;
    public final ConcurrentHashMap<String, Formatter2<byte[]>> recipients = new ConcurrentHashMap<>();
    public final List<Object> subscriptions = new CopyOnWriteArrayList<>();
    public final ExecutorService workerScheduler = Executors.newFixedThreadPool(numCores);
    public final Consumer<Mail<byte[]>> onNext = this::receive;
    public final ErrorConsumer onError = new ErrorConsumer();

    public CoapPostOffice(CoapServer server) {
        context = new CoapContext(server);
    }

    public final void receive(Mail<byte[]> mail) {
        Mail.FieldSource from = mail.getFieldSource();
        Formatter2<byte[]> recipient = recipients.get(String.valueOf(from.getField(-1, "type")));
        Exchange exchange = (Exchange) mail.getPayload();
        if (recipient == null) {
            Logger2.error("Transmitor", "CoapPostOffice: no recipient for %s", from);
            exchange.sendResponse(new Response(CoAP.ResponseCode.NOT_FOUND));
            return;
        }
        Response response = new Response(CoAP.ResponseCode.CHANGED);
        response.setPayload(recipient.format(mail.getContent(), from.getField("", "host")));
        exchange.sendResponse(response);
    }

    public final Object deliver(CoapMail mail) throws IOException {
        return TransmitRequestFactory.create((Integer) mail.to.getField(-1, "type"), mail.to).encode(mail.content);
    }

    public static final class ErrorConsumer implements Consumer<Throwable> {
        @Override
        public final void accept(Throwable throwable) {
            Logger2.exception("Transmitor", "CoapPostOffice: receive error", throwable);
        }
    }
}
