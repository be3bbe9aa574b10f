/*
 * Part of the replacement of the school's API server (for the tests and the start): the chat
 * push WebSocket at /push on its own free port. The handshake carries KS-Sig over
 * "/api/1403t" + the request's path and query, checked as the HTTP requests are; open sockets
 * are kept per user for SchoolServer.push.
 */
package schoolserver;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class PushServer extends WebSocketServer {
    private final SchoolServer server;
    private final Map<Long, Set<WebSocket>> sockets = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    PushServer(SchoolServer server) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.server = server;
        setReuseAddr(true);
    }

    void begin() {
        start();
        try {
            started.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void push(long userId, String json) {
        for (WebSocket s : sockets.getOrDefault(userId, Set.of())) {
            if (s.isOpen()) {
                s.send(json);
            }
        }
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder builder = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        String resource = request.getResourceDescriptor();
        Request r = new Request();
        if (!resource.startsWith("/push")
                || !server.verify(request.getFieldValue("KS-Sig"), "/api/1403t" + resource, r)) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "e1000");
        }
        conn.setAttachment(r.user == null ? 0L : r.user.get("id").getAsLong());
        return builder;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        sockets.computeIfAbsent(conn.<Long>getAttachment(), k -> ConcurrentHashMap.newKeySet()).add(conn);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Long user = conn.getAttachment();
        if (user != null && sockets.containsKey(user)) {
            sockets.get(user).remove(conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
