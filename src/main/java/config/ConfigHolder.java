package config;

/** Configuration handed to a ServiceBundle by NfcDataFactory's supplier. */
public interface ConfigHolder {
}
