/*
 * Carries attribute operations to a peer over CoAP and turns incoming CoAP mail into protobuf
 * replies. send picks a path by the peer's version. For peers older than 1.4 it drives the peer's
 * characteristic resources directly through the shared CoapSender and CoapStorage singletons. For
 * newer peers it wraps one protobuf message in a CoapMail, hands it to the CoapPostOffice and
 * parses the single response. registerCallback works the other way: it files a handler under a
 * message type in the post office, fed by a buffered Flowable on the post office's worker
 * executor, and answers with responses from buildResponses.
 */
package app.coap;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableMap;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.xiaomi.mi_connect_service.ConnectionInfo2;
import com.xiaomi.mi_connect_service.EndPoint;
import com.xiaomi.mi_connect_service.IGovernor;
import com.xiaomi.mi_connect_service.bonjour.BonjourService;
import com.xiaomi.mi_connect_service.proto.CoapMessageProto;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.internal.operators.flowable.FlowableInternalHelper;
import io.reactivex.internal.subscribers.LambdaSubscriber;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import coap.CoapResponder;
import coap.CoapSender;
import coap.CoapStorage;

import identity.MiIdentityManager;

import notification.RemoteNotify;

import org.eclipse.californium.core.CoapResource;
import org.eclipse.californium.core.CoapServer;
import org.json.JSONException;
import org.json.JSONObject;

import app.coap.resource.WriteResource;
import app.config.CoapConfig;

import text.StringFormatter;

import transmitter.CoapClient;
import transmitter.Formatter2;
import transmitter.PubSubLog;

import app.ble3.BleUuidUtils;
import app.ble3.Logger2;

/**
 * Implements CoapClient for batches of CoapMessages protobufs; the instance state is only the post
 * office and the port stamped into outgoing messages.
 */
public final class CoapMailMatcher implements CoapClient<CoapMessageProto.CoapMessages> {

    /**
     * Built from the CoapServer in the constructor; its recipients, subscriptions, context and
     * worker executor are used by registerCallback, and its deliver method by send.
     */
    public final CoapPostOffice postOffice;

    /**
     * Stays -1 until setDefaultPort first sets it; send copies it into every outgoing message, so
     * mail sent before that call carries port -1.
     */
    public int port = -1;


    /**
     * The logged port is the field's value at construction time, which is always -1 here.
     */
    public CoapMailMatcher(CoapServer config) {
        this.postOffice = new CoapPostOffice(config);
        Logger2.info("Transmitor", "CoapMailMatcher: Create new CoapMailMatcher on port %d", port);
    }

    /**
     * Returns "" for null and otherwise a multi-line dump of the message fields; send logs each
     * outgoing message with it, and the receive handler chains it over every incoming message.
     */
    public static String describeMessage(CoapMessageProto.CoapMessage message) {
        if (message == null) return "";

        return "CoapMessage {\n" +
            " IP:" + message.getIp() + "\n" +
            " Port:" + message.getPort() + "\n" +
            " Targetid:" + message.getTargetId() + "\n" +
            " Idhash:" + message.getIdHash() + "\n" +
            " TypeValue:" + message.getTypeValue() + "\n" +
            " Value:" + message.getValue() + "\n" +
            "}";
    }


    /**
     * Returns a Reply for one operation on one peer attribute, where subject is 0 read, 1 write, 2
     * notify, 3 set notification or 4 unset notification, as the log text of each branch shows.
     * Every failure comes back as the shared failureReply, not as an exception.
     */
    @NonNull
    @Override
    public Reply send(int type, int subject, ConnectionInfo2 attribute, EndPoint endpoint) {
        // Both branches below dereference the endpoint and the attribute, so null input fails
        // early instead of throwing.
        if (endpoint == null || attribute == null) {
            Logger2.error("Transmitor", "CoapMailMatcher: Input (endpoint|attribute) is null");
            return CoapClient.failureReply;
        }

        // Versions from 1.4 upward take the protobuf path: 1.4 and 2.0 pass, while 1.3 and 0.9
        // fall into the direct CoAP branches below.
        boolean supportedVersion = (endpoint.versionMajor > 1) || (endpoint.versionMajor == 1 && endpoint.versionMinor >= 4);
        Logger2.debug("Transmitor", "CoapMailMatcher: supportedVersion: %s", String.valueOf(supportedVersion));

        // Add backward compatibility where coap peer is up to 1.3

        if (!supportedVersion) {
            PubSubLog.errorArgs("CoapMailMatcher", "deliverViaOldCoap enter subject %d", subject);

            // Write: PUT the payload to the peer's value resource for the attribute's typeCode,
            // announcing this side as client and giving its own responder port.
            if (subject == 1) {
                CoapSender sender = CoapSender.SenderHolder.instance;
                Logger2.verbose("CoAPSender", "writeAttribute: " + attribute.uuid);
                long start = System.currentTimeMillis();
                boolean success = true;
                // findAttribute has to succeed before any request is sent; if it fails the write
                // is reported as failed without network traffic.
                if (sender.findAttribute(attribute, endpoint)) {
                    // The port query is the responder's portOffset added to 56666, so an offset of
                    // 2 sends "port=56668"; a null result from sendPutRequest counts as failure.
                    if (sender.sendPutRequest(attribute, endpoint, "gatt-characteristics-" + attribute.typeCode + "-value",
                            attribute.getPayload(), "role=client",
                            "port=" + (CoapResponder.Holder.INSTANCE.portOffset + 56666)) != null) {
                        Logger2.debug("CoAPSender", "Write took %d milliseconds", System.currentTimeMillis() - start);
                    } else {
                        Logger2.error("CoAPSender", "unsuccessful call");
                        success = false;
                    }
                } else {
                    success = false;
                }

                PubSubLog.errorArgs("CoapMailMatcher", "deliverViaOldCoap writeAttribute success %s", String.valueOf(success));
                return success ? successReply : failureReply;
            } else if (subject == 2) {
                CoapSender sender = CoapSender.SenderHolder.instance;
                Logger2.verbose("CoAPSender", "notifyAttribute: " + attribute.uuid);
                long start = System.currentTimeMillis();
                CoapStorage storage = CoapStorage.StorageHolder.instance;
                UUID uuid = attribute.uuid;
                // The local copy supplies the typeCode for the resource path, so the peer is
                // addressed with the stored handle, not the one in the incoming attribute.
                ConnectionInfo2 localAttribute = (ConnectionInfo2) storage.sessions.get(uuid);
                boolean success;
                if (localAttribute != null) {
                    IGovernor governor = endpoint.governor;
                    Logger2.info("CoapStorage", "getPortByGovernor enter, governor %s", governor.getClass().getSimpleName());
                    // Find the local port whose entry belongs to the endpoint's governor
                    ConcurrentHashMap governors = storage.contextCache;
                    // Linear scan of the context cache, whose keys are port numbers held as
                    // strings; the first entry whose governor is the very same object as the
                    // endpoint's wins.
                    Iterator iterator = ((AbstractMap) governors).keySet().iterator();
                    int governorPort;
                    while (true) {
                        if (!iterator.hasNext()) {
                            Logger2.info("CoapStorage", "getPortByGovernor exit, port %d", -1);
                            governorPort = -1;
                            break;
                        }
                        String key = (String) iterator.next();
                        CoapStorage.ContextEntry entry = (CoapStorage.ContextEntry) governors.get(key);
                        Objects.requireNonNull(entry);
                        if (entry.governor == governor) {
                            Logger2.info("CoapStorage", "getPortByGovernor exit, port %s", key);
                            // The key is parsed back to an int for the port query, so a cache
                            // entry for "5700" yields port 5700.
                            governorPort = Integer.parseInt(key);
                            break;
                        }
                    }
                    // -1 means no cache entry belongs to this governor, and the notify fails
                    // without a request.
                    if (governorPort != -1) {
                        if (sender.sendPutRequest(attribute, endpoint, "gatt-characteristics-" + localAttribute.typeCode + "-value",
                                attribute.getPayload(), "role=server", StringFormatter.concat(governorPort, "port=")) != null) {
                            Logger2.debug("CoAPSender", "notify took %d milliseconds", System.currentTimeMillis() - start);
                            success = true;
                        } else {
                            Logger2.error("CoAPSender", "unsuccessful call");
                            success = false;
                        }
                    } else {
                        Logger2.error("CoAPSender", "Did not find proper port for governor %s",
                            endpoint.governor.getClass().getSimpleName());
                        success = false;
                    }
                } else {
                    Logger2.error("CoAPSender", "Attribute is not stored locally");
                    success = false;
                }

                Logger2.info("Transmitor", "CoapMailMatcher: deliverViaOldCoap notifyAttribute success %s", String.valueOf(success));
                return success ? successReply : failureReply;
            } else if (subject == 0) {
                CoapSender sender = CoapSender.SenderHolder.instance;
                Logger2.verbose("CoAPSender", "readAttribute: " + attribute.uuid);
                long start = System.currentTimeMillis();
                boolean success = false;
                // A null response is logged and leaves success false; only a parsed body can make
                // the read succeed.
                String response = sender.sendGetRequest(attribute, endpoint, "gatt-characteristics-value");
                if (response == null) {
                    Logger2.error("CoAPSender", "empty response");
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        String value = object.getString("value");
                        Logger2.debug("CoAPSender", "value: " + value);
                        // The decoded bytes replace the attribute's payload, and the handle
                        // overwrites its typeCode, so the caller's attribute object is changed by
                        // a read.
                        attribute.setPayload(Base64.decode(value, Base64.DEFAULT));
                        attribute.typeCode = object.getInt("handle");
                        success = true;
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                    Logger2.debug("CoAPSender", "Read took %d milliseconds", System.currentTimeMillis() - start);
                }
                Logger2.info("Transmitor", "CoapMailMatcher: deliverViaOldCoap readAttribute success %s", String.valueOf(success));
                // A read returns a fresh Reply holding the decoded payload instead of the shared
                // successReply, because it carries data.
                if (!success) return failureReply;
                else {
                    byte[] data = attribute.getPayload();
                    Reply reply = new Reply();
                    reply.value = data;
                    reply.hasValue = true;
                    return reply;
                }
            } else if (subject == 3) {
                CoapSender sender = CoapSender.SenderHolder.instance;
                Logger2.verbose("CoAPSender", "setAttributeNotification: %s", attribute.uuid);
                long start = System.currentTimeMillis();
                boolean success = false;
                if (sender.findAttribute(attribute, endpoint)) {
                    boolean stored = true;
                    CoapStorage storage = CoapStorage.StorageHolder.instance;
                    // Holding the storage lock makes the attribute list, the pending notify map
                    // and the server's resource set change together for concurrent callers.
                    synchronized (storage) {
                        // Remember the attribute for the endpoint and subscribe the endpoint to its notify resource
                        addRemote:
                        {
                            // The per-endpoint list is created on first use with this attribute as
                            // its only element.
                            List list = (List) storage.endpoints.get(endpoint);
                            Logger2.verbose("CoapStorage", "addRemoteAttribute %s", attribute.uuid);
                            if (list != null) {
                                for (ConnectionInfo2 remote : (List<ConnectionInfo2>) list) {
                                    if (remote.typeCode != attribute.typeCode) {
                                        continue;
                                    }
                                    Logger2.error("CoapStorage", "find attribute %s in remote attributes", remote.uuid);
                                    // An existing entry with the same typeCode on a 1.x peer up to
                                    // 1.3 aborts the whole block, so nothing is added and no PUT
                                    // is sent; on other versions the loop just stops and the
                                    // attribute is still added.
                                    if (endpoint.versionMajor == 1 && endpoint.versionMinor <= 3) {
                                        stored = false;
                                        break addRemote;
                                    }
                                    break;
                                }
                                Logger2.verbose("CoapStorage", "Add attribute %s", attribute.uuid);
                                list.add(attribute);
                            } else {
                                LinkedList newList = new LinkedList<>();
                                newList.add(attribute);
                                storage.endpoints.put(endpoint, newList);
                            }
                            // One RemoteNotify per value path is shared by all endpoints
                            // subscribed to that typeCode, e.g. typeCode 42 maps to
                            // "gatt-characteristics-42-value".
                            String path = "gatt-characteristics-" + attribute.typeCode + "-value";
                            RemoteNotify remoteNotify = (RemoteNotify) storage.pending.get(path);
                            if (remoteNotify == null) {
                                Logger2.verbose("CoapStorage", "Create new remote notify %s", path);
                                remoteNotify = new RemoteNotify();
                                remoteNotify.resource = new WriteResource(path);
                                remoteNotify.subscribers = new ArrayList<>();
                                storage.addNamedResource(path);
                                storage.pending.put(path, remoteNotify);
                            }
                            ArrayList subscribers = remoteNotify.subscribers;
                            // The resource is added to the running CoAP server only when the
                            // subscriber list is still empty, that is for the first subscriber of
                            // the path.
                            if (subscribers.isEmpty()) {
                                CoapResponder.Holder.INSTANCE.coapServer.add(remoteNotify.resource);
                            }
                            subscribers.add(endpoint);
                        }
                    }
                    // The peer is told to start notifying only if local bookkeeping went through;
                    // a failed PUT leaves success false.
                    if (stored) {
                        if (sender.sendPutRequest(attribute, endpoint, StringFormatter.concat(attribute.typeCode, "gatt-characteristics-"),
                                attribute.getPayload(), "notify=1") != null) {
                            Logger2.debug("CoAPSender", "Set took %d milliseconds", System.currentTimeMillis() - start);
                            success = true;
                        } else {
                            Logger2.error("CoAPSender", "unsuccessful call");
                        }
                    }
                }

                Logger2.info("Transmitor", "CoapMailMatcher: deliverViaOldCoap setAttributeNotification success %s", String.valueOf(success));
                return success ? successReply : failureReply;
            } else if (subject == 4) {
                CoapSender sender = CoapSender.SenderHolder.instance;
                Logger2.verbose("CoAPSender", "unsetAttributeNotification: %s", attribute.uuid);
                long start = System.currentTimeMillis();
                boolean success = false;
                if (sender.findAttribute(attribute, endpoint)) {
                    boolean removed = true;
                    CoapStorage storage = CoapStorage.StorageHolder.instance;
                    synchronized (storage) {
                        // Forget the attribute for the endpoint and drop the endpoint from its notify resource
                        removeRemote:
                        {
                            List list = (List) storage.endpoints.get(endpoint);
                            // An endpoint with no recorded attributes, or a path with no
                            // RemoteNotify, aborts before any change and no PUT is sent.
                            if (list == null) {
                                Logger2.error("CoapStorage", "attribute %s not in remote storage", attribute.uuid);
                                removed = false;
                                break removeRemote;
                            }
                            String path = "gatt-characteristics-" + attribute.typeCode + "-value";
                            RemoteNotify remoteNotify = (RemoteNotify) storage.pending.get(path);
                            if (remoteNotify == null) {
                                Logger2.error("CoapStorage", "Encounter inconsistency state");
                                removed = false;
                                break removeRemote;
                            }
                            for (ConnectionInfo2 remote : (List<ConnectionInfo2>) list) {
                                if (!remote.uuid.equals(attribute.uuid)) {
                                    continue;
                                }
                                Logger2.verbose("CoapStorage", "removeRemoteAttribute %s", attribute.uuid);
                                // Removing inside the for-each loop is followed at once by break,
                                // so iteration never continues over the changed list.
                                list.remove(remote);
                                // An endpoint whose last attribute is gone is dropped from the map
                                // entirely, so a later set notification rebuilds its list.
                                if (list.isEmpty()) {
                                    Logger2.verbose("CoapStorage", "remove Endpoint %s", endpoint);
                                    storage.endpoints.remove(endpoint);
                                }
                                break;
                            }
                            ArrayList subscribers = remoteNotify.subscribers;
                            subscribers.remove(endpoint);
                            // The last subscriber leaving removes the pending entry, and the
                            // server resource is removed only when removeNamedResource reports the
                            // name was held.
                            if (subscribers.isEmpty()) {
                                Logger2.verbose("CoapStorage", "Remove new remote notify %s", path);
                                storage.pending.remove(path);
                                if (storage.removeNamedResource(path)) {
                                    CoapResponder responder = CoapResponder.Holder.INSTANCE;
                                    CoapResource resource = remoteNotify.resource;
                                    responder.coapServer.remove(resource);
                                }
                            }
                        }
                    }
                    if (removed) {
                        if (sender.sendPutRequest(attribute, endpoint, StringFormatter.concat(attribute.typeCode, "gatt-characteristics-"),
                                attribute.getPayload(), "notify=0") != null) {
                            Logger2.debug("CoAPSender", "Set took %d milliseconds", System.currentTimeMillis() - start);
                            success = true;
                        } else {
                            Logger2.error("CoAPSender", "unsuccessful call");
                        }
                    }
                }

                Logger2.info("Transmitor", "CoapMailMatcher: deliverViaOldCoap unsetAttributeNotification success %s", String.valueOf(success));
                return success ? successReply : failureReply;
            } else {
                PubSubLog.debugArgs("Unsupported subject %d", subject);
                return failureReply;
            }
        }

        // On peers from 1.4 upward, set and unset notification are answered with success locally
        // and never sent.
        boolean isIgnorableSubject = (subject == 3 || subject == 4);
        Logger2.debug("Transmitor", "CoapMailMatcher: isIgnorableSubject: %s", String.valueOf(isIgnorableSubject));
        if (isIgnorableSubject) {
            return successReply;
        }

        // End backward compatibility

        PubSubLog.errorArgs("CoapMailMatcher", "Deliver enter, type %d, subject %d", type, subject);

        long start = System.currentTimeMillis();

        // The peer's advertised ip and port from its Bonjour service are the delivery address, so
        // an endpoint without one cannot be mailed.
        BonjourService info = endpoint.bonjourService;
        if (info == null) {
            Logger2.warn("Transmitor", "CoapMailMatcher: Endpoint's bonjour service is null");
            return failureReply;
        }

        // Packs the first two 16-bit parts of the attribute UUID into one int: parts 0x1234 and
        // 0x5678 give target 0x12345678.
        int targetId = BleUuidUtils.getFirstShort(attribute.uuid) << 16 | BleUuidUtils.getSecondShort(attribute.uuid);

        // The subject number becomes the protobuf message type, and the value is the attribute
        // payload; the id hash comes from the identity manager singleton.
        CoapMessageProto.CoapMessage message = CoapMessageProto.CoapMessage.newBuilder()
            .setType(CoapMessageProto.CoapMessageType.forNumber(subject))
            .setTargetId(targetId)
            .setValue(ByteString.copyFrom(attribute.getPayload()))
            .setPort(port)
            .setIdHash(ByteString.copyFrom(MiIdentityManager.SingletonHolder.instance.getIdHash2()))
            .build();

        PubSubLog.logArgs("CoapMailMatcher", "Create message %s", describeMessage(message));

        CoapMessageProto.CoapMessages messages = CoapMessageProto.CoapMessages.newBuilder()
            .addMessages(message)
            .build();

        // The sender address is left without fields, while the recipient address below carries
        // type, host, port and target in its map.
        CoapMail.CoapAddress from = new CoapMail.CoapAddress();

        PubSubLog.logArgs("CoapMailMatcher", "Address from is %s", from.toString());

        // Guava's ImmutableMap builder throws on null values, so the Bonjour ip and port must be
        // set.
        ImmutableMap map = ImmutableMap.builder().put("type", type)
            .put("host", info.ip)
            .put("port", info.port)
            .put("target", targetId).build();

        CoapMail.CoapAddress to = new CoapMail.CoapAddress();
        to.fields = map;

        PubSubLog.logArgs("CoapMailMatcher", "Address from is %s", from.toString());

        // The mail body is the serialized CoapMessages batch holding the single message built
        // above.
        CoapMail mail = new CoapMail(from, to, subject, messages.toByteArray());

        PubSubLog.logArgs("CoapMailMatcher", "Mail is %s", mail.toString());

        byte[] bytes;
        try {
            // deliver blocks for the peer's answer; a network IOException ends the call with
            // failureReply.
            bytes = (byte[]) postOffice.deliver(mail);
        } catch (IOException exception) {
            Logger2.error("Transmitor", "CoapMailMatcher: Deliver failed with network error %s", exception.getMessage());
            return failureReply;
        }
        // A null or empty body is treated as failure before parsing, since parsing empty bytes
        // would yield an empty response list.
        if (bytes == null || bytes.length == 0) {
            PubSubLog.debugArgs("Empty response");
            return failureReply;
        }

        CoapMessageProto.CoapResponses responses;

        try {
            responses = CoapMessageProto.CoapResponses.parseFrom(bytes);
        } catch (InvalidProtocolBufferException exception) {
            Logger2.error("Transmitor", "CoapMailMatcher: Response is not valid protobuf format %s", exception.getUnfinishedMessage());
            return failureReply;
        }

        // Exactly one response is expected for the one message sent; zero or several fail the
        // call.
        if (responses.getResponsesCount() != 1) {
            PubSubLog.debugArgs("Error on response size %d", responses.getResponsesCount());
            return failureReply;
        } else {
            long end = System.currentTimeMillis();
            PubSubLog.logArgs("CoapMailMatcher", "Deliver Mail subject(%s) took %d milliseconds", subject, end - start);

            CoapMessageProto.CoapResponse response = responses.getResponsesList().get(0);

            // A response with a value is returned as a fresh Reply holding those bytes; otherwise
            // the shared successReply is returned.
            if (response.getHasValue()) {
                Reply reply = new Reply();
                reply.value = response.getValue().toByteArray();
                reply.hasValue = true;
                return reply;
            } else {
                PubSubLog.errorArgs("CoapMailMatcher", "Deliver exit success");
                return successReply;
            }
        }
    }

    /**
     * Registers messageParser for mail of the given type; the last call for a type decides which
     * handler the post office finds under that key.
     */
    @Override
    public void registerCallback(int type, MessageParser<CoapMessageProto.CoapMessages> messageParser) {
        Logger2.info("Transmitor", "CoapMailMatcher: registerRecipient type %d", type);

        // Handler run per incoming mail: it parses the bytes as CoapMessages, lets messageParser
        // build one Reply per message, and returns the encoded CoapResponses.
        Formatter2<byte[]> onReceive = new Formatter2<byte[]>() {
            @NonNull
            @Override
            public byte[] format(byte[] bytes, Object... args) {
                Logger2.info("Transmitor", "CoapMailMatcher: onReceive enter, has %d args", args.length);

                CoapMessageProto.CoapMessages messages;
                try {
                    messages = CoapMessageProto.CoapMessages.parseFrom(bytes);
                } catch (InvalidProtocolBufferException exception) {
                    Logger2.error("Transmitor", "CoapMailMatcher: Input is not valid protobuf %s", exception.getUnfinishedMessage());
                    // Unparseable input is answered with an empty byte array instead of an
                    // exception, which is also the answer on every later failure.
                    return new byte[0];
                }

                String description;
                if (messages == null) {
                    description = "";
                } else {
                    int size = messages.getMessagesCount();
                    String result = "messages: {\n ";
                    for (int index = 0; index < size; index++)
                        result = result + describeMessage(messages.getMessages(index));
                    description = result + "}";
                }

                Logger2.debug("Transmitor", "CoapMailMatcher: onReceive messages %s", description);


                byte[] responseBytes = new byte[0];
                try {
                    // Any exception from messageParser or from building the response is caught
                    // below, so the handler always returns bytes.
                    List<CoapClient.Reply> responses = messageParser.convert(messages, args);

                    // buildResponses returns null when the reply count does not match the message
                    // count; the empty array is then sent back.
                    CoapMessageProto.CoapResponses coapResponse = CoapMailMatcher.buildResponses(CoapMailMatcher.this, messages, responses);

                    if (coapResponse != null) {
                        responseBytes = coapResponse.toByteArray();
                    }
                } catch (Exception exception) {
                    Logger2.exception("CoapMailMatcher", "onReceive error", exception);
                    Logger2.error("CoapMailMatcher", "onReceive response == null");
                }

                return responseBytes;
            }
        };

        CoapPostOffice postOffice = this.postOffice;

        Logger2.info("Transmitor", "CoapPostOffice: registerRecipient type = %d", type);

        // Handlers are keyed by the decimal string of the type, so type 7 is stored under "7".
        String typeKey = String.valueOf(type);

        postOffice.recipients.put(typeKey, onReceive);

        // One CoapSubscriber source per registered type, built on the post office's context, feeds
        // mail into the stream below.
        CoapSubscriber source = new CoapSubscriber(postOffice.context, type);

        // BUFFER keeps every event from the CoapSubscriber source until the subscriber takes it,
        // with no upper bound; mail is handled on the post office's worker executor.
        // RequestMax requests Long.MAX_VALUE on subscribe, so the subscriber never limits the
        // upstream.
        LambdaSubscriber lambdaSubscriber = new LambdaSubscriber<>(postOffice.onNext, postOffice.onError,
            Functions.EMPTY_ACTION, FlowableInternalHelper.RequestMax.INSTANCE);
        // observeOn moves each event to the worker executor with the default buffer size, without
        // delaying errors, so the post office's onNext and onError callbacks run there.
        Flowable.create(source, BackpressureStrategy.BUFFER).onBackpressureBuffer()
            .observeOn(Schedulers.from(postOffice.workerScheduler), false, Flowable.bufferSize())
            .subscribe(lambdaSubscriber);

        // The subscriber is kept in the post office so the stream can be reached again after
        // registration.
        postOffice.subscriptions.add(lambdaSubscriber);
    }

    /**
     * Only logs, including the post office's core count; no sockets or streams are opened here.
     */
    public void open() {
        Logger2.info("Transmitor", "CoapMailMatcher: Call CoapMailMatcher open");

        Logger2.info("Transmitor", "CoapPostOffice: CoapPostOffice open, numCores %d", CoapPostOffice.numCores);
    }

    /**
     * Returns whether the peer at the Bonjour service's ip and port answers a CoAP ping; info must
     * be non-null because its toString is logged first.
     */
    public boolean knock(BonjourService info) {
        Logger2.info("Transmitor", "CoapMailMatcher: knock enter, info %s", info.toString());

        Map address = ImmutableMap.builder().put("host", info.ip)
            .put("port", info.port).build();

        boolean knock = false;

        Logger2.info("Transmitor", "CoapPostOffice: knock enter");

        // The address is read back from the map with defaults, "" for a missing host and -1 for a
        // missing port.
        Object hostValue = address.get("host");
        String host = (String) (hostValue == null ? "" : hostValue);
        Object portValue = address.get("port");
        Integer peerPort = (Integer) (portValue != null ? portValue : -1);

        Logger2.info("Transmitor", "CoapPinger: Perform ping");
        Logger2.debug("Transmitor", "CoapPinger: Ping address is %s:%d", host, peerPort);

        // Empty confirmable request used as a CoAP ping; a reset within 200 ms means the peer is
        // alive
        org.eclipse.californium.core.CoapClient client = CoapConfig.getClient();
        client.setURI("coap://" + host + ":" + peerPort.intValue());
        knock = client.ping(200L);

        Logger2.info("Transmitor", "CoapPinger: Perform ping, peer liveness %s", String.valueOf(knock));

        Logger2.info("Transmitor", "CoapMailMatcher: knock exit, result %s", String.valueOf(knock));
        return knock;
    }

    /**
     * First call wins: with port at -1, setDefaultPort(5683) stores and returns 5683, and a later
     * setDefaultPort(6000) still returns 5683. Synchronization keeps two first callers from both
     * passing the check.
     */
    public synchronized int setDefaultPort(int defaultPort) {
        Logger2.info("Transmitor", "CoapMailMatcher: setDefaultPort enter %d", defaultPort);

        if (this.port == -1) {
            this.port = defaultPort;
        }

        return this.port;
    }


    /**
     * Pairs the messages and replies by index into one CoapResponses, copying type and target id
     * from each message and success, hasValue and value from its Reply; the mailMatcher argument
     * is not read.
     */
    public static CoapMessageProto.CoapResponses buildResponses(CoapMailMatcher mailMatcher, CoapMessageProto.CoapMessages messages, List reply) {
        int messagessize = messages.getMessagesCount();
        int replysize = reply.size();
        // Mismatched counts return null instead of a partial batch, e.g. three messages with two
        // replies.
        if (messagessize != replysize) {
            Logger2.error("Transmitor", "CoapMailMatcher: Wrong on reply size");

            return null;
        }

        List<CoapMessageProto.CoapMessage> messagesList = messages.getMessagesList();
        CoapMessageProto.CoapResponses.Builder builder = CoapMessageProto.CoapResponses.newBuilder();
        for (int index = 0; index < reply.size(); index++) {
            CoapMessageProto.CoapMessage message = messagesList.get(index);
            Reply result = (Reply) reply.get(index);
            CoapMessageProto.CoapResponse.Builder responseBuilder = CoapMessageProto.CoapResponse.newBuilder();
            // ByteString.copyFrom throws on a null array, so every Reply here must carry a
            // non-null value, even when hasValue is false.
            CoapMessageProto.CoapResponse response = responseBuilder.setType(message.getType())
                .setTargetId(message.getTargetId())
                .setSuccess(result.success)
                .setHasValue(result.hasValue)
                .setValue(ByteString.copyFrom(result.value))
                .build();

            Logger2.debug("Transmitor", "CoapMailMatcher: Response %d is %s", index, describeCoapResponse(response));
            builder.addResponses(response);
        }
        return builder.build();
    }

    /**
     * Log helper that returns "" for null and a multi-line dump of the response fields otherwise,
     * used for each response built above.
     */
    private static @NonNull String describeCoapResponse(@Nullable CoapMessageProto.CoapResponse response) {
        if (response == null) {
            return "";
        }

        return "CoapResponse {\n" + " Success: " + response.getSuccess() + "\n"
            + " HasValue: " + response.getHasValue() + "\n"
            + " Targetid: " + response.getTargetId() + "\n"
            + " TypeValue: " + response.getTypeValue() + "\n"
            + " Value:" + response.getValue() + "\n"
            + "}";
    }
}
