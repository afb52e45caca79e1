/*
 * Runs two RtcClient instances in one process against SignalServer, reaching private members by
 * reflection: the no-arg constructor, release, the peerManager field and the ArrayPieceInfo class.
 * Most tests build a pair with joinedPair and then poll server.events(), strings such as
 * "peer_state <uuid> [<playlist>, <peer uuid>, <state>, <reason>]", through the await helpers,
 * which sleep 50 ms between checks until a timeout. The server field is created by client() on
 * first use unless a test made one first with its own config or sign; tearDown releases every
 * client and then closes it. The pieces offered come from the static PieceStore, keyed by channel
 * and URL. Other tests drive RequestDispatcher directly with a recording participant and
 * round-trip PeerMessage frames.
 */
package app.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.App2;
import app.model.ChannelInfo;
import app.network.Sources;
import app.p2p.protocol.PeerMessage;
import app.p2p.protocol.PeerRequest;
import app.p2p.protocol.PeerResponse;
import app.p2p.protocol.StreamChannel;
import app.store.PieceStore;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.DataChannel;

import signalserver.SignalServer;

/** Two P2P clients in one process against the signalling and WebRTC stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class P2pTest {
    private static final String PLAYLIST = "http://cdn.test/live/index.m3u8";
    private static final String SEGMENT = "http://cdn.test/live/seg-1.ts";
    /**
     * Created by client() on first call unless a test set it beforehand with its own config or
     * sign; closed in tearDown.
     */
    private SignalServer server;
    /**
     * Every client made by client(), so tearDown can release each one.
     */
    private final List<RtcClient> clients = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // release is not public, so it is looked up and invoked reflectively with (false, true)
        // for each client.
        Method release = RtcClient.class.getDeclaredMethod("release", boolean.class, boolean.class);
        release.setAccessible(true);
        for (RtcClient client : clients) release.invoke(client, false, true);
        if (server != null) server.close();
    }

    @Test
    public void joinRoomConnectsPeersAndLeaveTakesThemOut() throws Exception {
        RtcClient a = client(), b = joinedPair(a);
        // Indices follow join order, and joinedPair waits for one member before making b, so
        // member(0) is a and member(1) is b.
        String uuidA = member(0), uuidB = member(1);
        awaitEvent("peer_state " + uuidA + " [" + PLAYLIST + ", " + uuidB + ", 1, ]");
        awaitEvent("peer_state " + uuidB + " [" + PLAYLIST + ", " + uuidA + ", 1, ]");
        // With these flags the lookup returns null when no participant exists, which the check
        // after the leave relies on; here b already holds one for a.
        assertTrue(room(b, 2).getOrCreateParticipant(ChannelInfo.of(uuidA, 0), false, false) != null);

        // Closing channel 2 takes b out of the room: the server logs its leave and a sees state 0
        // with reason breakoff.
        b.closeChannel((byte) 2);
        awaitEvent("leave " + uuidB + " [" + PLAYLIST + ", 0]");
        await(() -> server.members(PLAYLIST).size() == 1);
        awaitEvent("peer_state " + uuidA + " [" + PLAYLIST + ", " + uuidB + ", 0, breakoff]");
        assertNull(room(a, 1).getOrCreateParticipant(ChannelInfo.of(uuidB, 0), false, false));
        assertFalse(b.hasChannel((byte) 2));

        // Listening again rejoins; the connected event for a is then in the log twice, once from
        // the first connection and once now.
        b.listen((byte) 2, PLAYLIST, sources());
        await(() -> server.members(PLAYLIST).size() == 2);
        String connected = "peer_state " + uuidA + " [" + PLAYLIST + ", " + uuidB + ", 1, ]";
        await(() -> server.events().stream().filter(connected::equals).count() == 2);
    }

    @Test
    public void idlePeerIsDroppedAfterPeerFreeTime() throws Exception {
        // Made before client() so that client() keeps this server and its peer_free_time setting.
        server = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        server.config.put("peer_free_time", 1);
        RtcClient a = client();
        joinedPair(a);
        awaitEvent("peer_state " + member(0) + " [" + PLAYLIST + ", " + member(1) + ", 1, ]");
        long start = System.currentTimeMillis();
        awaitEvent("leave " + member(0) + " [" + PLAYLIST + ", 0]", 80_000);
        // The leave must come more than 50,000 ms after the pair connected, and within the 80,000
        // ms wait above.
        assertTrue(System.currentTimeMillis() - start > 50_000);
        awaitEvent("peer_state " + member(1) + " [" + PLAYLIST + ", " + member(0) + ", 0, breakoff]");
    }

    @Test
    public void wrongSignatureIsRefusedAndClientGoesOffline() throws Exception {
        // The server is given a sign and key other than the app's, so the client's sign-in is
        // refused and it ends up offline.
        server = new SignalServer(RuntimeEnvironment.getApplication().getPackageName(), "other-sign", "other-key");
        RtcClient c = client();
        await(c::isOffline);
        // Offline, a request gets -2, the same code as a channel the client has not joined.
        assertEquals(-2, c.createPeerMessage((byte) 1, SEGMENT).getCode());
    }

    @Test
    public void fetchSegmentFromPeer() throws Exception {
        RtcClient a = client(), b = joinedPair(a);
        awaitEvent("peer_state " + member(1) + " [" + PLAYLIST + ", " + member(0) + ", 1, ]");
        // Five full chunks plus 123 bytes, so the last piece is partial; the fixed seed 7 makes
        // the bytes repeatable.
        byte[] data = new byte[5 * RequestDispatcher.CHUNK + 123];
        new Random(7).nextBytes(data);
        // Stored under a's channel 1; b asks over its own channel 2 and a answers from this store.
        PieceStore.put((byte) 1, SEGMENT, data);

        PeerResponse hit = b.createPeerMessage((byte) 2, SEGMENT);
        assertTrue(hit.isMatched());
        try (StreamChannel stream = hit.getStream()) {
            assertArrayEquals(data, readAll(stream));
        }
        // An empty URL gives -1; channel 9, which b never listened on, gives -2.
        assertEquals(-1, b.createPeerMessage((byte) 2, "").getCode());
        assertEquals(-2, b.createPeerMessage((byte) 9, SEGMENT).getCode());
        // every answer is used: no miss waits out the 1,500 ms
        for (int i = 0; i < 60; i++) {
            long start = System.currentTimeMillis();
            // Each miss has to come back in under 1000 ms, and sixty in a row must all do so.
            assertFalse(b.createPeerMessage((byte) 2, "http://cdn.test/live/none.ts").isMatched());
            assertTrue(System.currentTimeMillis() - start < 1000);
        }
    }

    @Test
    public void queryWithAnotherRoomsKeyIsNotAnswered() throws Exception {
        RtcClient a = client(), b = joinedPair(a);
        awaitEvent("peer_state " + member(1) + " [" + PLAYLIST + ", " + member(0) + ", 1, ]");
        PieceStore.put((byte) 1, SEGMENT, new byte[]{1, 2, 3});
        // b's participant for a, taken from b's channel-2 room.
        Participant toA = room(b, 2).getOrCreateParticipant(ChannelInfo.of(member(0), 0), false, false);
        Answers right = new Answers(), wrong = new Answers();
        // Signed with the session key from getSessionKey(true), the request is answered and the
        // collector completes.
        assertTrue(toA.handleRequest(new PeerRequest((short) 1, SEGMENT, toA.getSessionKey(true), toA.nextMessageId()), right));
        // handleRequest still returns true for a key taken from another ChannelInfo's hashCode,
        // but no answer comes back.
        assertTrue(toA.handleRequest(new PeerRequest((short) 1, SEGMENT, ChannelInfo.of("other", 0).hashCode(), toA.nextMessageId()), wrong));
        assertTrue(right.latch.await(3, TimeUnit.SECONDS));
        assertTrue(right.response.isMatched());
        // The latch is never counted down, so the await times out and returns false.
        assertFalse(wrong.latch.await(1, TimeUnit.SECONDS));
    }

    @Test
    public void dispatcherStreamsWithAcksAndStopsOnCancel() throws Exception {
        RtcClient a = client();
        Sent sent = new Sent();
        // Sent takes the place of the participant, so every frame the dispatcher sends is recorded
        // instead of going over a channel.
        RequestDispatcher dispatcher = new RequestDispatcher(sent, new RtcPeer(a, new ArrayList<>(), "x"));
        // Nine chunks' worth of zero bytes stored under channel 1.
        PieceStore.put((byte) 1, SEGMENT, new byte[9 * RequestDispatcher.CHUNK]);
        // A type 1 request is answered directly: the reply is type 3 and matched, while an unknown
        // URL gives an unmatched reply.
        PeerResponse answer = dispatcher.dispatch(new PeerRequest((short) 1, SEGMENT, 0, 5));
        assertEquals(3, answer.getType());
        assertTrue(answer.isMatched());
        assertFalse(dispatcher.dispatch(new PeerRequest((short) 1, "http://cdn.test/none.ts", 0, 6)).isMatched());

        // A type 2 request returns null; its frames are pushed through Sent.send on another
        // thread.
        assertNull(dispatcher.dispatch(new PeerRequest((short) 2, SEGMENT, 0, 7)));
        await(() -> sent.count() == 10);
        // The nine chunks produce ten frames; every fourth is type 5 and the rest are type 4, and
        // the tenth is unmatched.
        assertEquals("4 4 4 5 4 4 4 5 4 4", sent.types());
        assertFalse(sent.get(9).isMatched());

        // From now on send records its frame and then blocks, so only one frame of the next stream
        // gets out.
        sent.block = new CountDownLatch(1);
        assertNull(dispatcher.dispatch(new PeerRequest((short) 2, SEGMENT, 0, 8)));
        await(() -> sent.count() == 11);
        // A type 100 request with the same sequence 8 stops the stream while its sender is still
        // held.
        assertNull(dispatcher.dispatch(new PeerRequest((short) 100, SEGMENT, 0, 8)));
        sent.block.countDown();
        Thread.sleep(300);
        // After the sender is released and 300 ms pass, no frame follows the one already recorded.
        assertEquals(11, sent.count());
    }

    @Test
    public void frameCodecRoundTripsAndRejectsMalformedFrames() {
        // Round-trips a non-ASCII URL, a negative key and a sequence whose high byte is set
        // through getBuffer and parse.
        PeerRequest request = (PeerRequest) PeerMessage.parse(new PeerRequest((short) 2, "http://ü/a.ts", -5, 0x02000007).getBuffer());
        assertEquals(2, request.getType());
        assertEquals("http://ü/a.ts", request.getUrl());
        assertEquals(-5, request.getKey());
        assertEquals(0x02000007, request.getSequence());
        // Checks that the matched flag, the binary flag and the payload all survive encoding and
        // parsing.
        PeerResponse response = (PeerResponse) PeerMessage.parse(new PeerResponse((short) 5, 9, true, new byte[]{7, 8}, false).getBuffer());
        assertEquals(5, response.getType());
        assertTrue(response.isMatched());
        assertFalse(response.isBinary());
        assertArrayEquals(new byte[]{7, 8}, response.getPayload());
        // Neither of these two malformed buffers parses; each gives null instead of throwing.
        assertNull(PeerMessage.parse(new DataChannel.Buffer(ByteBuffer.wrap(new byte[]{0, 1, 0, 0}), true)));
        assertNull(PeerMessage.parse(new DataChannel.Buffer(ByteBuffer.wrap(new byte[]{0, 9, 0, 0, 0, 1, 1}), true)));
    }

    // --- helpers ---

    private RtcClient client() throws Exception {
        if (server == null) server = new SignalServer(RuntimeEnvironment.getApplication().getPackageName());
        // Called on each client() call with the same config; both clients share this App2 setup
        // and the server URL.
        App2.init(RuntimeEnvironment.getApplication(), new App2.Config().setAppId("app-1")
                .setSocketUrl(server.url()).setLatchTimeout(1500).setAckTimeout(2000));
        Constructor<RtcClient> constructor = RtcClient.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // RtcClient's no-arg constructor is not public, so it is opened by reflection.
        RtcClient client = constructor.newInstance();
        clients.add(client);
        return client;
    }

    /** a joins PLAYLIST on channel 1, then a second client on channel 2; returns the second. */
    private RtcClient joinedPair(RtcClient a) throws Exception {
        // Waiting for the member count after each listen fixes the join order, which member()
        // indices depend on.
        await(a::isOnline);
        a.listen((byte) 1, PLAYLIST, sources());
        await(() -> server.members(PLAYLIST).size() == 1);
        RtcClient b = client();
        await(b::isOnline);
        b.listen((byte) 2, PLAYLIST, sources());
        await(() -> server.members(PLAYLIST).size() == 2);
        return b;
    }

    /** uuid of the i-th client that joined PLAYLIST */
    private String member(int i) {
        List<String> joins = new ArrayList<>();
        for (String event : server.events()) {
            // The uuid is the second space-separated token of a "join" event; joins from every
            // playlist and every rejoin are counted.
            if (event.startsWith("join ")) joins.add(event.split(" ")[1]);
        }
        // Throws IndexOutOfBoundsException if fewer than i + 1 joins have been logged.
        return joins.get(i);
    }

    /** every piece held (the library's own fixed Sources) */
    private static Sources sources() throws Exception {
        // ArrayPieceInfo is not accessible from here, so it is loaded by name and built through
        // its no-arg constructor.
        Constructor<?> constructor = Class.forName("app.network.ArrayPieceInfo").getDeclaredConstructor();
        constructor.setAccessible(true);
        return (Sources) constructor.newInstance();
    }

    private static RoomHolder room(RtcClient client, int channelNo) throws Exception {
        Field field = RtcClient.class.getDeclaredField("peerManager");
        field.setAccessible(true);
        // Reads the private peerManager field and returns the room for the given channel number.
        return ((RoomManager) field.get(client)).getRoom((byte) channelNo);
    }

    private void awaitEvent(String event) throws InterruptedException {
        awaitEvent(event, 15_000);
    }

    private void awaitEvent(String event, long timeoutMs) throws InterruptedException {
        try {
            await(() -> server.events().contains(event), timeoutMs);
        } catch (AssertionError e) {
            // Rethrows with the whole event log in the message, so a failed wait shows what did
            // arrive.
            throw new AssertionError(event + " not in " + server.events());
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 15_000);
    }

    private static void await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one already true returns at once
        // without sleeping.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(50);
        }
    }

    private static byte[] readAll(StreamChannel stream) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4096 bytes at a time until read returns -1 at end of stream.
        for (int n; (n = stream.read(buf, 0, buf.length)) != -1; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /**
     * A collector that records the reply handed to complete and opens its one-count latch; the
     * other callbacks do nothing.
     */
    private static final class Answers implements ResultCollector {
        final CountDownLatch latch = new CountDownLatch(1);
        /**
         * Volatile because complete runs on another thread than the one that reads it after the
         * latch.
         */
        volatile PeerResponse response;

        @Override
        public void flush() {
        }

        @Override
        public void register(Participant participant, PeerRequest request) {
        }

        @Override
        public void complete(PeerResponse response, Participant participant) {
            this.response = response;
            latch.countDown();
        }
    }

    /** A participant that keeps what the dispatcher sends; block holds the sender after its first frame. */
    private static final class Sent implements Participant {
        /**
         * Guarded by this object's lock; send adds under the lock but waits outside it, so
         * count(), get() and types() from the test thread are not blocked while the sender is
         * held.
         */
        private final List<PeerResponse> frames = new ArrayList<>();
        volatile CountDownLatch block;

        synchronized int count() {
            return frames.size();
        }

        synchronized PeerResponse get(int i) {
            return frames.get(i);
        }

        synchronized String types() {
            StringBuilder sb = new StringBuilder();
            for (PeerResponse frame : frames) sb.append(sb.length() == 0 ? "" : " ").append(frame.getType());
            return sb.toString();
        }

        @Override
        public boolean send(PeerMessage message) {
            synchronized (this) {
                frames.add((PeerResponse) message);
            }
            // block is read once into a local, so a change made by the test between the null check
            // and the await cannot slip in.
            CountDownLatch latch = block;
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // An interrupted wait reports the send as failed.
                    return false;
                }
            }
            return true;
        }

        @Override
        public byte getRole() {
            return 1;
        }

        /**
         * The remaining members are inert: each returns null, zero or false, or does nothing.
         */
        @Override public ChannelInfo getId() { return null; }
        @Override public String getSid() { return null; }
        @Override public void markConnected() { }
        @Override public void addIceCandidate(org.webrtc.IceCandidate candidate) { }
        @Override public void setRemoteSdp(app.p2p.signaling.SdpMessage sdp) { }
        @Override public void setTimedOut(boolean timedOut) { }
        @Override public void start() { }
        @Override public void acknowledge() { }
        @Override public void receive(PeerMessage message) { }
        @Override public boolean accepts(PeerMessage message) { return false; }
        @Override public void sendSignal(String type, android.util.Pair<String, String>... items) { }
        @Override public void createOffer() { }
        @Override public void answerOffer() { }
        @Override public void release() { }
        @Override public boolean handleRequest(PeerRequest request, ResultCollector collector) { return false; }
        @Override public void openStream(PeerResponse response, String url) { }
        @Override public int getRetries() { return 0; }
        @Override public int getSessionKey(boolean remote) { return 0; }
        @Override public int getState() { return 0; }
        @Override public int nextMessageId() { return 0; }
        @Override public void disconnect(String reason) { }
    }
}
