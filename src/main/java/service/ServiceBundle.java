package service;

import com.xiaomi.continuity.identity.miwear.AbstractChannel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import config.ConfigHolder;
import repository.RequestRepository;

/** The pieces a channel is built from (NfcDataFactory supplies them), and the channels built on them. */
public final class ServiceBundle {
    public final Executor executor;
    public final RequestRepository repository;
    public final StorageProvider storage;
    public final ConfigHolder config;
    public final ChannelManager channelManager = new ChannelManager();

    public ServiceBundle(Executor executor, RequestRepository repository, StorageProvider storage, ConfigHolder config) {
        this.executor = executor;
        this.repository = repository;
        this.storage = storage;
        this.config = config;
    }

    public static final class ChannelManager {
        public final List<AbstractChannel> channels = new CopyOnWriteArrayList<>();

        public void addChannel(AbstractChannel channel) {
            channels.add(channel);
        }
    }
}
