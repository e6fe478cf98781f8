/*
 * Defines the connection a lobby client uses. Requests go out through write and come in through
 * the dequeue methods, while releaseClients, disconnect and the shutdown checks manage the end of
 * the connection.
 */
package com.ralretia.client;

import com.ralretia.req.GameRequest;
import com.ralretia.req.RequestFactory;

import java.io.IOException;

public interface OnlineClient {

    public void write(GameRequest r);

    public GameRequest dequeue();

    public Iterable<GameRequest> dequeueAll();

    public RequestFactory getRequestFactory();

    public void setRequestFactory(RequestFactory r);

    public GameRequest makeRequest(GameRequest r) throws IOException;

    /**
     * Declares InterruptedException so that a waiting caller can be woken by an interrupt.
     */
    public GameRequest interruptibleDequeue() throws InterruptedException;

    public GameRequest waitFor(int id);

    public boolean isShutdown();

    public void ping();

    public void flush();

    public void releaseClients() throws InterruptedException;

    public void disconnect();

    public boolean isDisconnected();

    public String getServer();

    public int getPort();
}
