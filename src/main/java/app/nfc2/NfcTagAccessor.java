/*
 * Reads and writes NDEF payloads on the tag most recently published by NfcFieldOnPublisher. Both
 * methods are synchronized on the singleton, so a read and a write never use the tag at once, and
 * each takes its own snapshot of currentTag under NfcFieldOnPublisher.class. Each call connects,
 * does one operation and closes in finally, swallowing close errors. A missing tag or one without
 * NDEF support gives null or false, while I/O, format and security failures reach the caller as
 * IOException or FormatException with an empty message.
 */
package app.nfc2;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

import com.xiaomi.mi_connect_service.nfc.NfcFieldOnPublisher;

import java.io.IOException;

import app.ble3.Logger2;

public final class NfcTagAccessor {

    public static final class NfcTagAccessorHolder {
        public static final NfcTagAccessor INSTANCE = new NfcTagAccessor();
    }

    public final synchronized byte[] readTag() throws IOException, FormatException {
        Tag currentTag;
        synchronized (NfcFieldOnPublisher.class) {
            currentTag = NfcFieldOnPublisher.currentTag;
        }
        // No tag in the field: null, without touching any NFC API.
        if (currentTag == null) {
            return null;
        }
        // Ndef.get returns null for a tag that does not support NDEF.
        Ndef ndef = Ndef.get(currentTag);
        if (ndef == null) {
            return null;
        }
        try {
            ndef.connect();
            // getNdefMessage can return null for an empty tag, which reads as null here.
            NdefMessage ndefMessage = ndef.getNdefMessage();
            if (ndefMessage == null) {
                return null;
            }
            // Only the first record is considered; further records are ignored.
            NdefRecord ndefRecord = ndefMessage.getRecords()[0];
            // only TNF_EXTERNAL_TYPE records are read
            if (ndefRecord.getTnf() != 4) {
                return null;
            }
            return ndefRecord.getPayload();
        } catch (IOException e) {
            e.printStackTrace();
            Logger2.info("PhoneNfcController", "--readTag---catch IOException");
            // Rethrown with an empty message while the original is only printed; NfcScanner treats
            // this as the end of its polling loop.
            throw new IOException("");
        } catch (FormatException e) {
            e.printStackTrace();
            Logger2.info("PhoneNfcController", "--readTag---catch FormatException");
            throw new FormatException("");
        } catch (SecurityException e) {
            Logger2.info("PhoneNfcController", "--readTag---catch SecurityException");
            // a lost tag is reported to callers as an I/O failure
            throw new IOException("");
        } finally {
            try {
                // Runs after every return and throw above, so the connection is released; close
                // errors are swallowed so they cannot replace the result or exception already
                // chosen.
                ndef.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized boolean writeTag(byte[] data) throws IOException, FormatException {
        Tag currentTag;
        Logger2.info("PhoneNfcController", "---writeToTag---enter");
        synchronized (NfcFieldOnPublisher.class) {
            currentTag = NfcFieldOnPublisher.currentTag;
        }
        if (currentTag == null) {
            return false;
        }
        Ndef ndef = Ndef.get(currentTag);
        if (ndef == null) {
            return false;
        }
        try {
            try {
                ndef.connect();
                // Rejects data larger than the tag's reported maximum before any write; for
                // example 200 bytes against a maximum of 137 returns false.
                if (ndef.getMaxSize() < data.length) {
                    Logger2.debug("PhoneNfcController", "-writeToTag-data too big,reject!");
                    return false;
                }
                // Wraps the data in an external-type record under a fixed domain and type, which
                // is the record type readTag's TNF check accepts.
                NdefRecord ndefRecord = NdefRecord.createExternal("com.xiaomi.mi_connect_service", "externalType", data);
                NdefMessage ndefMessage = ndefRecord == null ? null : new NdefMessage(ndefRecord);
                if (ndefMessage == null) {
                    return false;
                }
                // Overwrites whatever message the tag held before.
                ndef.writeNdefMessage(ndefMessage);
                Logger2.info("PhoneNfcController", "---writeToTag---suc " + ndefMessage.getByteArrayLength());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                Logger2.info("PhoneNfcController", "--writeToTag---catch IOException");
                throw new IOException("");
            } catch (FormatException e2) {
                e2.printStackTrace();
                Logger2.info("PhoneNfcController", "--writeToTag---catch FormatException");
                throw new FormatException("");
            } catch (SecurityException e4) {
                Logger2.info("PhoneNfcController", "--writeToTag---catch SecurityException");
                // a lost tag is reported to callers as an I/O failure
                throw new IOException("");
            }
        } finally {
            try {
                ndef.close();
            } catch (IOException e3) {
                e3.printStackTrace();
            } catch (SecurityException e5) {
                e5.printStackTrace();
            }
        }
    }
}
