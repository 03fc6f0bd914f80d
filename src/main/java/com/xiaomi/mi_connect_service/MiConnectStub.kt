/*
 * Receives binder transactions for the IMiConnect interface and turns each numbered code into
 * work. Each handler reads its arguments from the incoming Parcel in the exact order the caller
 * wrote them. It then either calls the matching abstract IMiConnect method or, for the IDM
 * connection, invitation, event, out-of-band and block codes, finds a client or server proc and
 * forwards a parsed protobuf to its native wrapper. Each handled code writes the no-exception
 * header before any result, and unhandled codes go to Binder's own onTransact.
 */
package com.xiaomi.mi_connect_service

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import app.callback2.ConnectionCallback as IConnectionCallback
import app.remote.LocalAppClient
import protocol.block.BlockFragmentCodec
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.xiaomi.idm.ClientProcManager
import com.xiaomi.idm.IdmServerProcManager
import com.xiaomi.idm.api.proto.IDMServiceProto
import com.xiaomi.idm.compat.proto.IPCParam
import com.xiaomi.idm.jni.proto.JniDataProto
import com.xiaomi.miconnect.report.reporter.impl.IdmSendBlockReporter
import com.xiaomi.mi_connect_service.constant.ConnFlags
import app.ble3.Logger2
import app.ble3.ProtoUtilKt.parseProto

/**
 * Concrete subclasses supply the IMiConnect methods called below. Codes 13, 45, 54 and 55 also
 * cast this object to MiConnectService.MiConnectBinder to reach the running service, so those
 * codes only work when the subclass is that binder; any other subclass makes the cast throw
 * ClassCastException.
 */
abstract class MiConnectStub : Binder(), IMiConnect {
    /**
     * The stub is its own binder, so the same object serves as both the IInterface handed to
     * callers and the IBinder that receives their transactions.
     */
    override fun asBinder(): IBinder = this

    @Throws(RemoteException::class)
    override fun onTransact(
        code: Int,
        `$data`: Parcel,
        reply: Parcel?,
        flags: Int
    ): Boolean {
        // For user-defined codes the caller must have written the interface descriptor first;
        // enforceInterface reads it and throws SecurityException on a mismatch, which keeps the
        // parcel position aligned for the argument reads that follow. System codes outside this
        // range skip the check.
        if (code in (Binder.FIRST_CALL_TRANSACTION..Binder.LAST_CALL_TRANSACTION)) `$data`!!.enforceInterface(
            "com.xiaomi.mi_connect_service.IMiConnect"
        )
        // Within each branch the read order is the wire contract with the calling proxy.
        // Reordering, adding or dropping a read shifts every later value and makes the rest of the
        // parcel decode as the wrong fields.
        when (code) {
            // INTERFACE_TRANSACTION
            1598968902 -> {
                // The descriptor query replies with the bare descriptor string and no exception
                // header, matching what Binder's interface queries expect to read back.
                reply!!.writeString("com.xiaomi.mi_connect_service.IMiConnect")
                return true
            }

            1 -> {
                // Wire order for code 1 is int, int, then a strong binder that is wrapped as a
                // ServiceCallback proxy before the call.
                var _arg11: Int = `$data`!!.readInt()
                var _arg22: Int = `$data`!!.readInt()
                var _arg3: ServiceCallback? =
                    ServiceCallback.Stub.asInterface(`$data`!!.readStrongBinder())
                this.setServiceCallback(
                    _arg11,
                    _arg22,
                    _arg3
                )
                // The no-exception header must come first in every reply because the client proxy
                // reads it before any result; void methods like this one write nothing after it.
                reply!!.writeNoException()
                return true
            }

            // Wire order for code 2 is int, byte array, int, int, byte array.
            2 -> {
                val _arg12 = `$data`!!.readInt()
                val _arg23 = `$data`!!.createByteArray()
                val _arg32 = `$data`!!.readInt()
                val _arg4 = `$data`!!.readInt()
                val _arg5 = `$data`!!.createByteArray()
                // The parcel order and the parameter order differ here: the last byte array
                // (_arg5) is passed fourth and the int read fourth (_arg4) is passed last, so both
                // the reads and this call must keep that mapping.
                this.startAdvertising(
                    _arg12,
                    _arg23,
                    _arg32,
                    _arg5,
                    _arg4
                )
                reply!!.writeNoException()
                return true
            }

            3 -> {
                val _arg13 = `$data`!!.readInt()
                this.stopAdvertising(
                    _arg13
                )
                reply!!.writeNoException()
                return true
            }

            // Code 4 reads an int before the byte array, while startDiscovery takes the byte array
            // first. With three further ints the wire order is int, bytes, int, int, int.
            4 -> {
                val _arg24 = `$data`!!.readInt()
                val _arg14 = `$data`!!.createByteArray()
                val _arg33 = `$data`!!.readInt()
                val _arg42 = `$data`!!.readInt()
                val _arg52 = `$data`!!.readInt()
                this.startDiscovery(
                    _arg14,
                    _arg24,
                    _arg33,
                    _arg42,
                    _arg52
                )
                reply!!.writeNoException()
                return true
            }

            5 -> {
                val _arg15 = `$data`!!.readInt()
                this.stopDiscovery(
                    _arg15
                )
                reply!!.writeNoException()
                return true
            }

            6 -> {
                // The version int follows the header, so a caller reads status first and then this
                // value.
                val _result1 = this.getServiceApiVersion()
                reply!!.writeNoException()
                reply.writeInt(_result1)
                return true
            }

            7 -> {
                val _arg16 = `$data`!!.readInt()
                val _arg25 = `$data`!!.readInt()
                val _arg34 = `$data`!!.createByteArray()
                this.requestConnection(
                    _arg16,
                    _arg25,
                    _arg34
                )
                reply!!.writeNoException()
                return true
            }

            8 -> {
                val _arg17 = `$data`!!.readInt()
                val _arg26 = `$data`!!.readInt()
                val _arg35 = `$data`!!.readInt()
                // A boolean travels as an int: any nonzero value gives true, and only 0 gives
                // false.
                val _arg43 = `$data`!!.readInt() != 0
                this.acceptConnection(
                    _arg17,
                    _arg26,
                    _arg35,
                    _arg43
                )
                reply!!.writeNoException()
                return true
            }

            9 -> {
                val _arg18 = `$data`!!.readInt()
                val _arg27 = `$data`!!.readInt()
                val _arg36 = `$data`!!.readInt()
                this.rejectConnection(
                    _arg18,
                    _arg27,
                    _arg36
                )
                reply!!.writeNoException()
                return true
            }

            10 -> {
                val _arg19 = `$data`!!.readInt()
                val _arg28 = `$data`!!.readInt()
                val _arg37 = `$data`!!.readInt()
                this.disconnectFromEndPoint(
                    _arg19,
                    _arg28,
                    _arg37
                )
                reply!!.writeNoException()
                return true
            }

            11 -> {
                val _arg110 = `$data`!!.readInt()
                val _arg29 = `$data`!!.readInt()
                val _arg311 = `$data`!!.readInt()
                val _arg38 = `$data`!!.createByteArray()
                this.sendPayload(
                    _arg110,
                    _arg29,
                    _arg311,
                    _arg38
                )
                reply!!.writeNoException()
                return true
            }

            12 -> {
                val _arg111 = `$data`!!.readInt()
                val _arg210 = `$data`!!.readInt()
                this.destroyConnectionByAppId(
                    _arg111,
                    _arg210
                )
                reply!!.writeNoException()
                return true
            }

            13 -> {
                // Code 13 takes no arguments; it reaches the service through the concrete binder
                // rather than an IMiConnect method.
                val binder = this@MiConnectStub as MiConnectService.MiConnectBinder
                Binder.getCallingUid()
                Logger2.debug("MiConnectService", "getIdHash")
                // The reply carries the identity manager's id hash as a length-prefixed byte array
                // written by writeByteArray.
                val _result = binder.service.identityManager.getIdHash()
                reply!!.writeNoException()
                reply.writeByteArray(_result)
                return true
            }

            14 -> {
                val _arg112 = `$data`!!.readInt()
                val _arg211 = `$data`!!.readString()
                val _arg39: IIPCDataCallback? =
                    IIPCDataCallback.Stub.asInterface(`$data`!!.readStrongBinder())
                this.setIpcDataCallback(
                    _arg112,
                    _arg211,
                    _arg39
                )
                reply!!.writeNoException()
                // Whatever setIpcDataCallback does, the reply carries the constant -1 after the
                // header.
                reply.writeInt(-1)
                return true
            }

            15 -> {
                val _arg113 = `$data`!!.readInt()
                val _arg212 = `$data`!!.readString()
                val _arg310 = `$data`!!.readString()
                val _arg44 = `$data`!!.createByteArray()
                this.publish(
                    _arg113,
                    _arg212,
                    _arg310,
                    _arg44
                )
                reply!!.writeNoException()
                // As with code 14, publish's outcome is not written back; the reply always carries
                // -1.
                reply.writeInt(-1)
                return true
            }

            16 -> {
                val _arg114 = `$data`!!.readInt()
                val _arg213 = `$data`!!.readString()
                val _arg311 = `$data`!!.readString()
                val _arg45: IDpsMessageListener? =
                    IDpsMessageListener.Stub.asInterface(`$data`!!.readStrongBinder())
                // The reply carries the int returned by subscribe().
                val _result2 = this.subscribe()
                reply!!.writeNoException()
                reply.writeInt(_result2)
                return true
            }

            17 -> {
                val _arg115 = `$data`!!.readString()
                val _arg214 = `$data`!!.createByteArray()
                // This callback type is the ConnectionCallback of this package, not the
                // app.callback2 type imported under the IConnectionCallback alias used by the
                // extension function below.
                val _arg312: ConnectionCallback? =
                    ConnectionCallback.ConnectionCallbackStub.asInterface(`$data`!!.readStrongBinder())
                val _result3 = this.createConnection(
                    _arg115,
                    _arg214,
                    _arg312
                )
                reply!!.writeNoException()
                reply.writeInt(_result3)
                return true
            }

            18 -> {
                val _arg116 = `$data`!!.readString()
                val _arg215 = `$data`!!.createByteArray()
                val _result4 = this.destroyConnection(
                    _arg116,
                    _arg215
                )
                reply!!.writeNoException()
                reply.writeInt(_result4)
                return true
            }

            19 -> {
                val _arg117 = `$data`!!.readString()
                val _arg216 = `$data`!!.createByteArray()
                val _arg313: IIDMClientCallback? =
                    IIDMClientCallback.Stub.asInterface(`$data`!!.readStrongBinder())
                // registerClient answers with a String, written with writeString, so the proxy
                // must read a string rather than an int for this code.
                val _result5 = this.registerClient(
                    _arg117,
                    _arg216,
                    _arg313
                )
                reply!!.writeNoException()
                reply.writeString(_result5)
                return true
            }

            20 -> {
                val _arg118 = `$data`!!.readString()
                val _arg217 = `$data`!!.createByteArray()
                val _result6 = this.processRequest(
                    _arg118,
                    _arg217
                )
                reply!!.writeNoException()
                // The request bytes go in and processRequest's byte array comes back as the reply
                // payload.
                reply.writeByteArray(_result6)
                return true
            }

            21 -> {
                val _arg119 = `$data`!!.readString()
                val _arg218 = `$data`!!.createByteArray()
                val _result7 = this.startClientDiscovery(
                    _arg119,
                    _arg218
                )
                reply!!.writeNoException()
                reply.writeInt(_result7)
                return true
            }

            22 -> {
                val _arg120 = `$data`!!.readString()
                val _arg219 = `$data`!!.createByteArray()
                val _result8 = this.setEventCallback(
                    _arg120,
                    _arg219
                )
                reply!!.writeNoException()
                reply.writeInt(_result8)
                return true
            }

            23 -> {
                val _arg121 = `$data`!!.readString()
                // Unlike its neighbours, code 23 goes straight to ClientProcManager rather than
                // through an IMiConnect method. A null client id string makes the !! throw
                // NullPointerException before any lookup.
                val _result9 = ClientProcManager.instance.unregisterClientProc(
                    _arg121!!
                )
                reply!!.writeNoException()
                reply.writeInt(_result9)
                return true
            }

            24 -> {
                val _arg122 = `$data`!!.readString()
                val _arg220 = `$data`!!.createByteArray()
                val _result10 = this.connectService(
                    _arg122,
                    _arg220
                )
                reply!!.writeNoException()
                reply.writeInt(_result10)
                return true
            }

            25 -> {
                val _arg123 = `$data`!!.readString()
                val _arg221 = `$data`!!.createByteArray()
                val _arg314: IIDMServiceProcCallback? =
                    IIDMServiceProcCallback.Stub.asInterface(`$data`!!.readStrongBinder())
                val _result11 = this.registerServerProc(
                    _arg123,
                    _arg221,
                    _arg314
                )
                reply!!.writeNoException()
                reply.writeInt(_result11)
                return true
            }

            26 -> {
                val _arg124 = `$data`!!.readString()
                val _arg222 = `$data`!!.createByteArray()
                val _result12 = this.registerService(
                    _arg124,
                    _arg222
                )
                reply!!.writeNoException()
                // registerService's String result is returned to the caller.
                reply.writeString(_result12)
                return true
            }

            27 -> {
                val _arg125 = `$data`!!.readString()
                val _arg223 = `$data`!!.createByteArray()
                val _result20 = this.processResponse(
                    _arg125,
                    _arg223
                )
                reply!!.writeNoException()
                reply.writeInt(_result20)
                return true
            }

            28 -> {
                val _arg126 = `$data`!!.readString()
                val _arg224 = `$data`!!.createByteArray()
                val _result13 = this.connectServiceStatusResponse(
                    _arg126,
                    _arg224
                )
                reply!!.writeNoException()
                reply.writeInt(_result13)
                return true
            }

            29 -> {
                val _arg127 = `$data`!!.readString()
                val _arg225 = `$data`!!.createByteArray()
                val _result14 = this.notifyEvent(
                    _arg127,
                    _arg225
                )
                reply!!.writeNoException()
                reply.writeInt(_result14)
                return true
            }

            30 -> {
                val _arg128 = `$data`!!.readString()
                val _result15 = this.unregisterServerProc(
                    _arg128
                )
                reply!!.writeNoException()
                reply.writeInt(_result15)
                return true
            }

            31 -> {
                val _arg129 = `$data`!!.readInt()
                val _arg226 = `$data`!!.createByteArray()
                val _arg315 = `$data`!!.readInt()
                val _arg46 = `$data`!!.readInt()
                val _arg53 = `$data`!!.readInt()
                // The sixth argument is an int array read with createIntArray, after the byte
                // array and three ints.
                val _arg6 = `$data`!!.createIntArray()
                this.startDiscoveryV2(
                    _arg129,
                    _arg226,
                    _arg315,
                    _arg46,
                    _arg53,
                    _arg6
                )
                reply!!.writeNoException()
                return true
            }

            32 -> {
                // No arguments are read; the reply holds getDeviceInfo's byte array.
                val _result16 = this.getDeviceInfo()
                reply!!.writeNoException()
                reply.writeByteArray(_result16)
                return true
            }

            33 -> {
                val _arg130 = `$data`!!.readString()
                val _arg227 = `$data`!!.createByteArray()
                // Only the client id string is passed on; stopClientDiscovery's int is the reply
                // value.
                val _result17 = this.stopClientDiscovery(
                    _arg130
                )
                reply!!.writeNoException()
                reply.writeInt(_result17)
                return true
            }

            34 -> {
                val _arg131 = `$data`!!.readString()
                val _arg228 = `$data`!!.createByteArray()
                val _result18 = this.unregisterService(
                    _arg131,
                    _arg228
                )
                reply!!.writeNoException()
                reply.writeInt(_result18)
                return true
            }

            35 -> {
                val _arg132 = `$data`!!.readInt()
                // Code 35's wire order is int, strong binder, then string, and the binder is
                // wrapped as a DeviceScannerCallback before the call.
                val _arg229 = DeviceScannerCallback.Stub.asInterface(`$data`!!.readStrongBinder())
                val _arg316 = `$data`!!.readString()

                this.startDiscoveryWithCallback(
                    _arg132,
                    _arg229,
                    _arg316
                )
                reply!!.writeNoException()
                // The reply carries a fixed 0 after the call, since startDiscoveryWithCallback's
                // result is not written.
                reply.writeInt(0)
                return true
            }

            36 -> {
                val _arg: SoundBoxWhiteNameCallback? = SoundBoxWhiteNameCallback.Stub.asInterface(
                    `$data`!!.readStrongBinder()
                )
                this.setSoundboxCallback(
                    _arg
                )
                reply!!.writeNoException()
                // As with code 35, the reply carries a fixed 0.
                reply.writeInt(0)
                return true
            }

            37 -> {
                val _arg133 = `$data`!!.readString()
                val _arg230 = `$data`!!.readString()
                val _arg317 = `$data`!!.readInt()
                // The fourth value is a boolean sent as an int, where nonzero means true.
                val _arg47 = `$data`!!.readInt() != 0
                val _arg54: ApStateCallback? =
                    ApStateCallback.ApStateCallbackStub.asInterface(`$data`!!.readStrongBinder())
                val _result19 =
                    this.startSoftAp(
                        _arg133,
                        _arg230,
                        _arg317,
                        _arg47,
                        _arg54
                    )
                reply!!.writeNoException()
                // startSoftAp returns a long, so the reply uses writeLong and the proxy must read
                // a long.
                reply.writeLong(_result19)
                return true
            }

            38 -> {
                // Code 38 reads a single long and replies with only the header.
                val _arg0 = `$data`!!.readLong()
                this.stopSoftAp(
                    _arg0
                )
                reply!!.writeNoException()
                return true
            }

            // Codes 39 to 44 and 47 to 51 share one shape: a client id string, a protobuf-encoded
            // byte array, a proc lookup, a parse, then a call on the proc's native wrapper chosen
            // by its version.
            39 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "disconnectService: clientId=$_arg1"
                )
                // -1 is kept when no client proc matches the id or the parameter bytes fail to
                // parse.
                var result = -1
                val proc = ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    // parseProto's result is null-checked here, so a null means the bytes did not
                    // parse as IPCParam.DisconnectService.
                    val disconnectServiceProto = parseProto(_arg2, IPCParam.DisconnectService.parser())
                    if (disconnectServiceProto != null) {
                        val serviceId = disconnectServiceProto.serviceId
                        val connLevel = disconnectServiceProto.connLevel
                        Logger2.info(
                            "IDMClientProc",
                            "Id[" + proc.clientId + "]: doDisconnectService: serviceId[" + serviceId + "]connLevel[]"
                        )
                        // A null serviceId only logs a warning, and no native call is made.
                        if (serviceId == null) {
                            Logger2.warn("IDMClientProc", "serviceId == null")
                        } else {
                            val wrapper = proc.nativeWrapper
                            // Version 1 wrappers only log, version 2 wrappers call into the native
                            // instance, and any other version value matches no branch and does
                            // nothing.
                            when (wrapper.version) {
                                1 -> {
                                    Logger2.warn("IDMNativeWraper-Client", "disconnectService V1")
                                    Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }

                                2 -> {
                                    Logger2.debug("IDMNativeWraper-Client", "disconnectService V2")
                                    wrapper.nativeInstance.disconnectService(wrapper.clientId, serviceId, connLevel)
                                }
                            }
                        }
                        // 0 means the client proc was found and the parameters parsed; it does not
                        // reflect whether serviceId was present or what the native call did.
                        result = 0
                    }
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            40 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "acceptConnection: clientId=$_arg1"
                )
                var result = -1
                val proc = ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    // Accepting a connection has the same shape as code 39; serviceId and
                    // connLevel come from IPCParam.ClientAcceptConnection.
                    val acceptConnectionProto = parseProto(_arg2, IPCParam.ClientAcceptConnection.parser())
                    if (acceptConnectionProto != null) {
                        val serviceId = acceptConnectionProto.serviceId
                        val connLevel = acceptConnectionProto.connLevel
                        val clientId = proc.clientId
                        Logger2.info(
                            "IDMClientProc",
                            "Id[" + clientId + "]: doAcceptConnection: serviceId[" + serviceId + "]connLevel[" + connLevel + "]"
                        )
                        if (serviceId == null) {
                            Logger2.warn("IDMClientProc", "Id[" + clientId + "]: doAcceptConnection: serviceId is null")
                        } else {
                            val wrapper = proc.nativeWrapper
                            when (wrapper.version) {
                                1 -> {
                                    Logger2.warn("IDMNativeWraper-Client", "acceptServiceConnection V1")
                                    Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }

                                2 -> {
                                    Logger2.debug("IDMNativeWraper-Client", "acceptServiceConnection V2")
                                    // The native call gets the wrapper's own client id, not the id
                                    // string from the parcel.
                                    wrapper.nativeInstance.acceptServiceConnection(wrapper.clientId, serviceId, connLevel)
                                }
                            }
                        }
                        result = 0
                    }
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            41 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "rejectConnection: clientId=$_arg1"
                )
                var result = -1
                val proc = ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    // Rejecting a connection mirrors code 40 with IPCParam.ClientRejectConnection.
                    val rejectConnectionProto = parseProto(_arg2, IPCParam.ClientRejectConnection.parser())
                    if (rejectConnectionProto != null) {
                        val serviceId = rejectConnectionProto.serviceId
                        val connLevel = rejectConnectionProto.connLevel
                        val clientId = proc.clientId
                        Logger2.info(
                            "IDMClientProc",
                            "Id[" + clientId + "]: doRejectConnection: serviceId[" + serviceId + "]connLevel[" + connLevel + "]"
                        )
                        if (serviceId == null) {
                            Logger2.warn("IDMClientProc", "Id[" + clientId + "]: doRejectConnection: serviceId is null")
                        } else {
                            val wrapper = proc.nativeWrapper
                            when (wrapper.version) {
                                1 -> {
                                    Logger2.warn("IDMNativeWraper-Client", "rejectServiceConnection V1")
                                    Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }

                                2 -> {
                                    Logger2.debug("IDMNativeWraper-Client", "rejectServiceConnection V2")
                                    wrapper.nativeInstance.rejectServiceConnection(wrapper.clientId, serviceId, connLevel)
                                }
                            }
                        }
                        // As in codes 39 and 40, a successful parse alone sets the result to 0.
                        result = 0
                    }
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            42 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "inviteConnection, clientId=$_arg1"
                )
                var result = -1
                val proc = ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    // Inviting a connection carries only a serviceType, so unlike codes 39 to 41
                    // there is no serviceId null check before the native call.
                    val inviteConnectionProto = parseProto(_arg2, IPCParam.InviteConnection.parser())
                    if (inviteConnectionProto != null) {
                        val serviceType = inviteConnectionProto.serviceType
                        Logger2.info(
                            "IDMClientProc",
                            "Id[" + proc.clientId + "]: doInviteConnection: serviceType[" + serviceType + "]"
                        )
                        val wrapper = proc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Client", "inviteConnection V1")
                                Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Client", "inviteConnection V2")
                                wrapper.nativeInstance.inviteConnection(wrapper.clientId, serviceType)
                            }
                        }
                        result = 0
                    }
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            43 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMServerProcManager",
                    "acceptInvitation, clientId = [$_arg1], param size = [" + _arg2!!.size + "]"
                )
                // Code 43 indexes the serverProcs map directly instead of calling getServerProc as
                // codes 48, 50 and 52 do. A missing entry gives null and the -1 result below.
                val serverProc = IdmServerProcManager.instance.serverProcs[_arg1]
                val result: Int
                if (serverProc == null) {
                    Logger2.warn(
                        "IDMServerProcManager",
                        "acceptInvitation: abort, serverProc not found for clientId[$_arg1]"
                    )
                    result = -1
                } else {
                    val acceptInvitationProto =
                        try {
                            // Parsing uses parseFrom with an explicit catch, so malformed bytes
                            // are logged as an error and become null rather than escaping
                            // onTransact.
                            IPCParam.AcceptInvitation.parseFrom(_arg2)
                        } catch (e: InvalidProtocolBufferException) {
                            Logger2.error("IDMServerProcManager", e.message, e)
                            null
                        }
                    if (acceptInvitationProto != null) {
                        val serviceId = acceptInvitationProto.serviceId
                        val inviteStr = acceptInvitationProto.inviteStr
                        Logger2.info(
                            "IDMServerProc",
                            " Id[" + serverProc.clientId + "]: acceptInvitation:serviceId[" + serviceId + "]inviteStr[" + inviteStr + "]"
                        )
                        val wrapper = serverProc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Server", "acceptInvitation V1")
                                Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Server", "acceptInvitation V2")
                                wrapper.nativeInstance.acceptInvitation(wrapper.clientId, serviceId, inviteStr)
                            }
                        }
                        // Once the server proc exists and the bytes parse, the result is 0
                        // whatever the wrapper version does. The two -1 paths are a missing proc
                        // and a failed parse.
                        result = 0
                    } else {
                        Logger2.warn(
                            "IDMServerProcManager",
                            "acceptInvitation: clientId[$_arg1], abort, ipcAcceptInvitationProto parse failed"
                        )
                        result = -1
                    }
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            44 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "abortInvitation: clientId=$_arg1"
                )
                var result = -1
                val proc = ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    // Aborting an invitation mirrors code 42, carrying only a serviceType.
                    val abortInvitationProto = parseProto(_arg2, IPCParam.AbortInvitation.parser())
                    if (abortInvitationProto != null) {
                        val serviceType = abortInvitationProto.serviceType
                        Logger2.info(
                            "IDMClientProc",
                            "Id[" + proc.clientId + "]: doAbortInvitation: serviceType = [" + serviceType + "]"
                        )
                        val wrapper = proc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Client", "abortInvitation V1")
                                Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Client", "abortInvitation V2")
                                wrapper.nativeInstance.abortInvitation(wrapper.clientId, serviceType)
                            }
                        }
                        result = 0
                    }
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            45 -> {
                val _arg1 = `$data`!!.readInt()
                val _arg2 = `$data`!!.readInt()
                val _arg3 = `$data`!!.readInt()
                val _arg4 = `$data`!!.createByteArray()
                val _arg5 = `$data`!!.readInt()
                // Code 45 works on the service's registered apps directly, so it needs the
                // concrete MiConnectBinder.
                val binder = this@MiConnectStub as MiConnectService.MiConnectBinder
                Logger2.logFormat(
                    "MiConnectService",
                    "updateCommConfig: appId = %d, appRoleType = %d, commType = %d",
                    _arg1,
                    _arg2,
                    _arg3
                )
                Logger2.logFormat("MiConnectService", "updateCommConfig: appCommDataType = %d", _arg5)
                val service = binder.service
                // role type 2 updates a registered client, 1 a registered server
                val result = if (_arg2 == 2) {
                    // Clients are found by scanning clientApps for a matching appId, while servers
                    // come from getServerApp. A miss returns NOT_IN_DISCOVERY for clients and
                    // NOT_IN_ADVERTISING for servers.
                    val client = service.clientApps.firstOrNull { it.appId == _arg1 }
                    if (client == null) {
                        Logger2.warn("MiConnectService", "updateCommConfig: client was not been registed.")
                        ResultCode.NOT_IN_DISCOVERY.code
                    } else {
                        // The third int becomes deviceType and the fifth becomes flags. The same
                        // byte array then seeds both the supported and the current settings.
                        client.deviceType = _arg3
                        client.flags = _arg5
                        client.initSuppSetting(_arg4)
                        client.initCurrSetting(_arg4)
                        ResultCode.GENERAL_SUCCESS.code
                    }
                } else if (_arg2 == 1) {
                    val server = service.getServerApp(_arg1)
                    if (server == null) {
                        Logger2.warn("MiConnectService", "updateCommConfig: server was not been registed.")
                        ResultCode.NOT_IN_ADVERTISING.code
                    } else {
                        // The server branch applies the same four updates as the client branch, in
                        // the same order.
                        server.deviceType = _arg3
                        server.flags = _arg5
                        server.initSuppSetting(_arg4)
                        server.initCurrSetting(_arg4)
                        ResultCode.GENERAL_SUCCESS.code
                    }
                } else {
                    // Any role value other than 1 or 2, such as 0, gives GENERAL_ERROR without
                    // touching any app.
                    ResultCode.GENERAL_ERROR.code
                }
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

            46 -> {
                val clientId = `$data`!!.readString()
                val dataBytes = `$data`!!.createByteArray()
                Logger2.debug("IDMServerProcManager", "subscribeEventResponse: clientId[$clientId]")

                // The server proc is keyed by the client id string. When it is missing, nothing is
                // parsed and the reply has only the header.
                val serverProc = IdmServerProcManager.instance.serverProcs[clientId]
                if (serverProc == null) {
                    Logger2.warn("IDMServerProcManager", "    co-respond serverProc not found!")
                } else {
                    // Parse IPCParam.SubscribeEventResult
                    val subscribeEventResultProto =
                        try {
                            IPCParam.SubscribeEventResult.parseFrom(dataBytes)
                        } catch (e: InvalidProtocolBufferException) {
                            Logger2.error("IDMServerProcManager", e.message, e)
                            null
                        }

                    if (subscribeEventResultProto == null) {
                        Logger2.warn("IDMServerProcManager", "    ipcEventResponse proto parse failed")
                    }else {
                        val result = subscribeEventResultProto.eventResult
                        // Only the eventResult field of the parsed message reaches the server
                        // proc.
                        serverProc.subscribeEventResult(result)

                    }

                }
                reply!!.writeNoException()
                return true
            }

            47 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "notifyEventResponse, clientId=$_arg1"
                )
                val proc =
                    ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    val ipcEventResponse =
                        parseProto(_arg2, IPCParam.EventResponse.parser())
                    if (ipcEventResponse != null) {
                        // An EventResponse message without its eventResponse field set is ignored,
                        // and nothing reaches the native layer.
                        if (ipcEventResponse.hasEventResponse()) {
                            val eventResponse =
                                ipcEventResponse.eventResponse
                            Logger2.debug("IDMClientProc", "doNotifyEventResponse")
                            val wrapper = proc.nativeWrapper
                            when (wrapper.version) {
                                1 -> {
                                    Logger2.warn("IDMNativeWraper-Client", "notifyEventResponse V1")
                                    Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                                }

                                2 -> {
                                    Logger2.debug("IDMNativeWraper-Client", "notifyEventResponse V2")
                                    wrapper.nativeInstance.notifyEventResponse(eventResponse)
                                }
                            }
                        }
                    }
                }
                // Code 47 sends no result value, so the caller cannot tell whether the response
                // was forwarded.
                reply!!.writeNoException()
                return true
            }

            48 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMServerProcManager",
                    "createOutOfBandInfo: clientId[$_arg1]"
                )
                val proc = IdmServerProcManager.instance.getServerProc(_arg1!!)
                if (proc != null) {
                    val ipcCreateOutOfBoundProto = parseProto(
                        _arg2,
                        IPCParam.CreateOutOfBoundInfo.parser()
                    )
                    if (ipcCreateOutOfBoundProto != null) {
                        Logger2.info(
                            "IDMServerProc",
                            "createOutOfBandInfo: info=$ipcCreateOutOfBoundProto"
                        )
                        // The IPC message is rebuilt as a JNI message: the head's seq goes into a
                        // new TransHead, serverId is the proc's own client id, and serviceId is
                        // copied across.
                        val serverCreateOutOfBand =
                            JniDataProto.ServerCreateOutOfBand.newBuilder().setHead(
                                JniDataProto.TransHead.newBuilder().setSeq(
                                    ipcCreateOutOfBoundProto.head
                                        .seq
                                ).build()
                            ).setServerId(proc.clientId).setServiceId(
                                ipcCreateOutOfBoundProto.serviceId
                            ).build()
                        val wrapper = proc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Server", "createOutOfBandInfo V1")
                                Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Server", "createOutOfBandInfo V2")
                                wrapper.nativeInstance.createOutOfBandInfo(serverCreateOutOfBand)
                            }
                        }
                    }
                }
                reply!!.writeNoException()
                return true
            }

            49 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "receivedOutOfBandInfo: clientId=$_arg1"
                )
                val proc =
                    ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    val ipcReceivedOutOfBandInfoProto =
                        parseProto(
                            _arg2,
                            IPCParam.ReceivedOutOfBandInfo.parser()
                        )
                    if (ipcReceivedOutOfBandInfoProto != null) {
                        val clientId = proc.clientId
                        Logger2.info(
                            "IDMClientProc",
                            "Id[" + clientId + "]: doReceivedOutOfBandInfo:  info[" + ipcReceivedOutOfBandInfoProto + "]"
                        )
                        // The native message takes the proc's client id plus the serviceType and
                        // oobInfo from the IPC message.
                        val receiveOutOfBand = JniDataProto.ReceiveOutOfBand.newBuilder()
                            .setClientId(clientId).setServiceType(ipcReceivedOutOfBandInfoProto.serviceType)
                            .setOobInfo(ipcReceivedOutOfBandInfoProto.oobInfo).build()
                        val wrapper = proc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Client", "receivedOutOfBandInfo V1")
                                Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Client", "receivedOutOfBandInfo V2")
                                wrapper.nativeInstance.receivedOutOfBandInfo(receiveOutOfBand)
                            }
                        }
                    }
                }
                reply!!.writeNoException()
                return true
            }

            50 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.readString()
                val _arg3 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMServerProcManager",
                    "update service, clientId=$_arg1"
                )
                val serverProc = IdmServerProcManager.instance.getServerProc(_arg1!!)
                if (serverProc != null) {
                    val updateServiceParamProto =
                        parseProto(
                            _arg3,
                            IPCParam.UpdateServiceParam.parser()
                        )
                    if (updateServiceParamProto != null) {
                        Logger2.info(
                            "IDMServerProc",
                            "Id[" + serverProc.clientId + "]: updateService:updateServiceParam: [" + updateServiceParamProto + "]"
                        )
                        val wrapper = serverProc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Server", "updateService V1")
                                Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Server", "updateService V2")
                                // updateService gets the raw client id and the second string from
                                // the parcel along with the parsed update parameters.
                                wrapper.nativeInstance.updateService(_arg1, _arg2, updateServiceParamProto)
                            }
                        }
                    }
                }
                reply!!.writeNoException()
                return true
            }

            51 -> {
                // Code 51's wire order is client id string, SendBlock protobuf bytes, then the raw
                // payload bytes.
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                val _arg3 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMClientProcManager",
                    "notifyEventResponse, clientId=$_arg1"
                )
                val proc = ClientProcManager.instance.getClientProc(_arg1!!)
                if (proc != null) {
                    val sendBlockProto = parseProto(
                        _arg2,
                        IPCParam.SendBlock.parser()
                    )
                    // A block is only built when the message parsed and carries both a head and a
                    // block fragment; otherwise the call is dropped silently.
                    if (sendBlockProto != null && sendBlockProto.hasHead() && sendBlockProto.hasBlockFragment()) {
                        Logger2.debug(
                            "IDMClientProc",
                            "doSendBlock"
                        )
                        val block = IDMServiceProto.IDMBlock.newBuilder()
                        val clientID = proc.clientId
                        // On the client side the block's clientId is the proc's own id, not a
                        // field of the message.
                        block.setClientId(clientID)
                        block.setServiceId(sendBlockProto.serviceId)
                        // The block sequence number is the head's seq converted with toInt(), and
                        // the reporter below uses the same converted value.
                        block.setSn(sendBlockProto.head.seq.toInt())
                        val blockFragment =
                            sendBlockProto.blockFragment
                        // The block payload is whatever BlockFragmentCodec.encode builds from the
                        // fragment and the third byte array. A null third array throws
                        // NullPointerException at the !!.
                        val encode = BlockFragmentCodec.encode(
                            blockFragment,
                            _arg3!!
                        )
                        block.setData(ByteString.copyFrom(encode))
                        val idmBlock = block.build()
                        val wrapper = proc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Client", "clientSendBlock V1")
                                Logger2.warn("IDMNativeWraper-Client", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Client", "clientSendBlock V2")
                                wrapper.nativeInstance.clientSendBlock(idmBlock)
                            }
                        }
                        // The send reporter starts tracking after the native dispatch, and it runs
                        // for every wrapper version, including version 1, which sent nothing.
                        IdmSendBlockReporter.instance.startSend(
                            sendBlockProto.head.seq
                                .toInt(), clientID,
                            sendBlockProto.serviceId
                        )
                    }
                }
                reply!!.writeNoException()
                return true
            }

            52 -> {
                val _arg1 = `$data`!!.readString()
                val _arg2 = `$data`!!.createByteArray()
                val _arg3 = `$data`!!.createByteArray()
                Logger2.debug(
                    "IDMServerProcManager",
                    "sendBlock: clientId[$_arg1]"
                )
                val proc = IdmServerProcManager.instance.getServerProc(_arg1!!)
                if (proc != null) {
                    val sendBlockProto = parseProto(
                        _arg2,
                        IPCParam.SendBlock.parser()
                    )
                    if (sendBlockProto != null && sendBlockProto.hasHead() && sendBlockProto.hasBlockFragment()) {
                        Logger2.info(
                            "IDMServerProc",
                            "Id[" + proc.clientId + "]: sendBlock:SendBlockProto[" + sendBlockProto + "]"
                        )
                        val block = IDMServiceProto.IDMBlock.newBuilder()
                        // Unlike code 51, the server side takes the block's clientId from the
                        // SendBlock message, while the wrapper's own client id is passed
                        // separately to serverSendBlock.
                        block.setClientId(sendBlockProto.clientId)
                        block.setServiceId(sendBlockProto.serviceId)
                        block.setSn(sendBlockProto.head.seq.toInt())
                        val blockFragment =
                            sendBlockProto.blockFragment
                        val encode = BlockFragmentCodec.encode(
                            blockFragment,
                            _arg3!!
                        )
                        block.setData(ByteString.copyFrom(encode))
                        val idmBlock = block.build()
                        val wrapper = proc.nativeWrapper
                        when (wrapper.version) {
                            1 -> {
                                Logger2.warn("IDMNativeWraper-Server", "sendBlock V1")
                                Logger2.warn("IDMNativeWraper-Server", "Should be Unreachable code, CHECK THE LOGIC!!!")
                            }

                            2 -> {
                                Logger2.debug("IDMNativeWraper-Server", "sendBlock V2")
                                wrapper.nativeInstance.serverSendBlock(wrapper.clientId, idmBlock)
                            }
                        }
                        // The reporter is keyed from the built block, so it sees exactly the sn,
                        // clientId and serviceId that went to serverSendBlock.
                        IdmSendBlockReporter.instance.startSend(
                            idmBlock.getSn(),
                            idmBlock.getClientId(), idmBlock.getServiceId()
                        )
                    }
                }
                reply!!.writeNoException()
                return true
            }

            53 -> {
                // Code 53 consumes one int and replies with only the header.
                `$data`.readInt()
                reply!!.writeNoException()
                return true
            }
            54 -> {
                val dataBytes = `$data`.createByteArray()
                val binder = this@MiConnectStub as MiConnectService.MiConnectBinder
                var res = 0
                try {
                    // A parse failure is caught and logged, leaving res at 0.
                    val screenOffData = IPCParam.ScreenOffNearbyEndpointData.parseFrom(dataBytes)
                    val manager = binder.service.discoveryManager
                    if (manager != null) {
                        manager.updateNearbyScreenOffEndpoint(screenOffData)
                        // 1 is only returned when the bytes parse and the service has a discovery
                        // manager; every other outcome replies 0.
                        res = 1
                    }
                } catch (e: InvalidProtocolBufferException) {
                    Logger2.error("MiConnectService", "updateNearbyScreenOffEndpoint failed", e)
                }

                reply!!.writeNoException()
                reply.writeInt(res)
                return true
            }
            55 -> {
                val _arg0: String? = `$data`.readString()
                val _arg1 = `$data`.readInt()
                val _arg2 = `$data`.readInt()
                // Code 55's wire order is string, int, int. The work is done by the private
                // extension below, and its int is the reply value.
                val result = (this@MiConnectStub as MiConnectService.MiConnectBinder).doStopDiscoveryTypes(_arg0, _arg1, _arg2)
                reply!!.writeNoException()
                reply.writeInt(result)
                return true
            }

        }
        // Unhandled codes, including system ones such as dump or ping, go to Binder's default
        // handling, which answers the standard codes and returns false for unknown ones.
        return super.onTransact(code, `$data`, reply, flags)
    }

    /**
     * Stops some of a client app's discovery types. _arg0 is a client name used only in the log,
     * _arg1 is the app id and _arg2 is a type mask. It returns 0 when a stop was issued, and -1 or
     * NOT_IN_DISCOVERY's code otherwise. The discoveryManager calls cast the client's service
     * field to MiConnectService.
     */
    private fun MiConnectService.MiConnectBinder.doStopDiscoveryTypes(_arg0: String?, _arg1: Int, _arg2: Int): Int {
        val service = this.service
        val service1 = MiConnectService.instance
        // Every mask comparison below uses the value from ConnFlags.normalizeFlags, not the raw
        // _arg2, and the log shows that value.
        val combinedDiscType = ConnFlags.normalizeFlags(_arg2)
        val localAppClient: LocalAppClient?
        Logger2.logFormat(
            "MiConnectService",
            "stopDiscoveryTypes client:$_arg0" + "appId:" + _arg1 + "combinedDiscType:" + combinedDiscType
        )
        var retCode = 0
        // The callback is fetched before the checks so each failure path can report through
        // onConnected; the null-safe calls skip reporting when no callback is stored for this app
        // id.
        val iConn: IConnectionCallback? = service.connectionCallbacks[_arg1]
        // An app id with no registered client app reports NOT_IN_DISCOVERY through the callback
        // but returns -1 rather than that code.
        if (!service.hasClientApp(_arg1)) {
            iConn?.onConnected(_arg1, ResultCode.NOT_IN_DISCOVERY.code)
            retCode = -1
        } else {
            localAppClient = service.getClientApp(_arg1)
            if (localAppClient != null) {
                // A client whose discovery has not started also reports through onConnected, and
                // here the return value is NOT_IN_DISCOVERY's own code.
                if (!localAppClient.discoveryStarted) {
                    Logger2.warn("MiConnectService", "stopDiscoveryTypes not in discovery")
                    iConn?.onConnected(_arg1, ResultCode.NOT_IN_DISCOVERY.code)
                    retCode = ResultCode.NOT_IN_DISCOVERY.code
                } else {
                    Logger2.logFormat(
                        "MiConnectService",
                        "stopDiscoveryTypes current discType: " + localAppClient.discSetting
                    )
                    // The AND picks the active types the caller asked to stop. With discSetting 2
                    // and mask 6, 2 & 6 = 2 equals discSetting, so the app's whole discovery stops
                    // through appManagerStub. With discSetting 6 and mask 2, 6 & 2 = 2 equals only
                    // the mask, so the second branch runs. With mask 0 and a nonzero setting the
                    // AND is 0, which matches the mask, so the second branch runs too.
                    if ((localAppClient.discSetting and combinedDiscType)
                        == localAppClient.discSetting
                    ) {
                        // every active type is being stopped
                        service.appManagerStub.stopDiscovery(_arg1)
                    } else if ((localAppClient.discSetting and combinedDiscType)
                        == combinedDiscType
                    ) {
                        (localAppClient.service as MiConnectService).discoveryManager.stopDiscovery(
                            combinedDiscType
                        )
                        // Only the requested bits are cleared: discSetting 6 (binary 110) with
                        // mask 2 (010) becomes 6 and not 2 = 4 (100). The discovery manager's
                        // stopDiscovery runs with the mask before this update, and its
                        // startDiscovery runs with the same mask after it.
                        localAppClient.setDiscSetting(
                            localAppClient.discSetting and combinedDiscType.inv()
                        )
                        (localAppClient.service as MiConnectService).discoveryManager.startDiscovery(
                            combinedDiscType
                        )
                    } else {
                        // Reached when the mask names types that are not all active and does not
                        // cover every active type: discSetting 6 with mask 1 gives 6 & 1 = 0,
                        // matching neither, so nothing is stopped.
                        retCode = -1
                    }
                }
            } else {
                retCode = -1
                Logger2.warn("MiConnectService", "client was not found")
            }
        }
        return retCode
    }

}
