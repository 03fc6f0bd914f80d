package service;

/** Storage handed to a ServiceBundle by NfcDataFactory's supplier. */
public interface StorageProvider {
}
