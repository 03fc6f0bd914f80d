package repository;

/** Request store handed to a ServiceBundle by NfcDataFactory's supplier. */
public interface RequestRepository {
}
