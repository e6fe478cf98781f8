/*
 * Implements OnlineClient on top of a RequestLayer. Outgoing requests go to its writer, and
 * incoming ones are taken from its queue and rebuilt into their concrete types by
 * RequestFactory.makeRequest. The dequeue variants differ in how they treat pings, interrupts and
 * errors, and a queue closure or conversion failure is logged and turns into a null result. The
 * server and port are only stored for the getters.
 */
package com.ralretia.client;

import com.ralretia.applet.NetworkLayer;
import com.ralretia.req.GameRequest;
import com.ralretia.req.NetworkPingRequest;
import com.ralretia.req.RequestFactory;
import com.ralretia.req.RequestLayer;
import com.ralretia.util.BlockingQueue;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineClientImpl implements OnlineClient {

    private static final Logger log = LoggerFactory.getLogger(OnlineClientImpl.class);

    private RequestLayer network;

    private RequestFactory requestFactory;

    private String server;

    private int port;

    public OnlineClientImpl(RequestLayer network) {
        this.network = network;
    }

    /**
     * Server and port are kept only for getServer and getPort; the single-argument constructor
     * leaves them null and 0.
     */
    public OnlineClientImpl(NetworkLayer netLayer, String server, int port) {
        this(netLayer);
        this.server = server;
        this.port = port;
    }

    @Override
    public void write(GameRequest r) {
        this.network.getWriter().send(r);
    }

    @Override
    public GameRequest dequeue() {
        try {
            GameRequest req;
            // Pings are consumed here and never returned: the loop keeps taking requests until a
            // non-ping arrives.
            do {
                req = makeRequest(this.network.dequeue());
            } while(req instanceof NetworkPingRequest);
            return req;
        } catch (BlockingQueue.TBClosedQueueException e) {
            log.error("Exception caught", e);
        } catch (InterruptedException e) {
            log.error("Exception caught", e);
        } catch (IOException e) {
            log.error("Exception caught", e);
        }
        return null;
    }

    @Override
    public Iterable<GameRequest> dequeueAll() {
        try {
            List<GameRequest> reqs = this.network.dequeueAll();
            // The result is a lazy view. Pings are filtered out, and each remaining request is
            // converted only while the caller iterates; one that fails to convert is returned as
            // it came.
            return Iterables.transform(
                    Iterables.filter(reqs, new Predicate<GameRequest>() {
                        @Override
                        public boolean apply(GameRequest input) {
                            return !(input instanceof NetworkPingRequest);
                        }
                    }),
                    new Function<GameRequest, GameRequest>() {
                        @Override
                        public GameRequest apply(GameRequest from) {
                            try {
                                return makeRequest(from);
                            } catch (IOException e) {
                                log.error("Exception caught", e);
                                return from;
                            }
                        }
                    }
            );
        } catch (BlockingQueue.TBClosedQueueException e) {
            log.error("Exception caught", e);
        } catch (InterruptedException e) {
            log.error("Exception caught", e);
        }
        return null;
    }

    @Override
    public RequestFactory getRequestFactory() {
        return this.requestFactory;
    }

    @Override
    public void setRequestFactory(RequestFactory r) {
        this.requestFactory = r;

    }

    @Override
    public GameRequest makeRequest(GameRequest r) throws IOException {
        // Null and the poison pill are passed through unconverted, so consumers can recognise
        // them.
        if(r != null && r != GameRequest.POISON_PILL) {
            return RequestFactory.makeRequest(r);
        }
        return r;
    }

    @Override
    public GameRequest interruptibleDequeue() throws InterruptedException {
        try {
            return makeRequest(this.network.dequeue());
        } catch (BlockingQueue.TBClosedQueueException e) {
            log.error("Exception caught", e);
        } catch (IOException e) {
            log.error("Exception caught", e);
        }
        return null;
    }

    @Override
    public GameRequest waitFor(int id) {
        GameRequest req = dequeue();
        if(req != null && req != GameRequest.POISON_PILL) {
            if(req.id() == id) {
                return req;
            }
            log.debug("got id " + req.id() + " waited " + id + " for req: " + req);
        }
        return null;
    }

    @Override
    public boolean isShutdown() {
        return network.isShutdown();
    }

    @Override
    public void ping() {
        write(new NetworkPingRequest(System.currentTimeMillis()));
    }

    @Override
    public void flush() {
        network.flush();
    }

    @Override
    public void releaseClients() throws InterruptedException {
        network.enqueue(GameRequest.POISON_PILL);
    }

    @Override
    public void disconnect() {
        network.shutdown();
    }

    @Override
    public boolean isDisconnected() {
        return network.isDisconnected();
    }

    @Override
    public String getServer() {
        return this.server;
    }

    @Override
    public int getPort() {
        return this.port;
    }


}
