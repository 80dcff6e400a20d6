/*
 * Stand-in for the Wi-Fi document scanner that the app sets up (no such device can be had here).
 * It runs on this machine only (127.0.0.1) and is started by the tests and by the README's start.
 *
 * It answers DeviceFinder's UDP search and keep-alive on port 52217 in the packet layout that
 * DeviceFinder reads, and the TCP protocol described at the top of
 * com.belnonex.pfu.mobile.device.SSDevCtl on its two TCP ports (AI: control, SI: pages). It keeps
 * real state: device name and password, firmware version and update (it takes the data or
 * fetches it from a URL, reports the progress, takes the version the data names (or counts up) and
 * restarts), power-off times, consumable counters, start mode, up to five Wi-Fi profiles with
 * their DNS and proxy, a global proxy, the cloud account and its access token, the profile. Given
 * the account's token it registers itself at the cloud (POST device), as the scanner does at its
 * region's server; the setCloud setting points that at this machine. Its serial number is SERIAL
 * unless setSerial gives it another. A firmware update restarts it and it reports its new version
 * to the cloud of its account. Once registered by an app (with its profile, on the iX1500 and
 * iX1600), it ends that app's reservation and scans to the cloud. Once reserved it connects to
 * the app's trigger port; for a scan it feeds two sheets and sends a JPEG image of each side, in
 * the colour mode (gray for gray and black and white) and paper size of the job. Its scan button
 * (pressScanButton) notifies the app that holds it, or with no app holding it scans two sheets
 * and sends them to the cloud of its account (POST batch, POST image, PUT batch); doubleFeed makes
 * a sheet a double feed.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class ScannerStandIn {

    public static final String NAME = "StandIn Scanner";
    public static final String PASSWORD = "scan1234";
    public static final String SERIAL = "SI00000001";
    /** One of the product names DeviceFinder accepts (16 characters, space padded). */
    static final String PRODUCT = "ScanSnap iX1600 ";
    /** key 'ssNR', interface version 0x0100 */
    static final int KEY = 0x73734E52;
    static final short IF_VERSION = 0x0100;
    static final byte[] MAC = {0x02, 0x53, 0x49, 0x00, 0x00, 0x01};
    static final int SCANNER_PORT = 52217;
    static final byte REGION = 2;
    static final int PAGES_PER_SCAN = 2;
    /** the networks this scanner sees: SSID, auth, ciphers */
    static final String[][] VISIBLE_APS = {{"home-ap", "WPA2", "AES"}, {"office-ap", "WPA2-E", "AES"}};

    // commands (SSDef's and SSDevCtl's)
    static final int RESERVE = 0x11, RELEASE = 0x12, GET_DEV_INFO = 0x13, SET_DEV_INFO = 0x14, GET_WIFI_STATUS = 0x30;
    static final int XFER_DATA = 0x50, FIRM_UPDATE = 0x51, DATA_DOWNLOAD = 0x52, GET_DOWNLOAD_STATUS = 0x53;
    static final int SET_START_MODE = 0x62, PROFILE_INFO = 65;
    static final int GET_CONSUMABLES = 0x20, GET_HARDWARE_STATUS = 0x21, GET_SCANNER_INFO = 0x22;
    static final int SET_BATTERY_SAVE_MODE = 0x23, SET_POWEROFF_TIME = 0x24, WIFI_CMD = 0x40, SET_JOB = 0x70, READ = 0x71;
    static final int TRIGGER_SCAN_PAPER = 0x01, TRIGGER_RELEASE_NORMAL = 0x10, TRIGGER_POWER_OFF = 0x22;
    /** the job's paper sizes (ScanSnapSettings' codes) in mm: code, width, height; auto is the stand-in's own sheet */
    static final int[][] PAPER_MM = {{1, 100, 148}, {2, 55, 91}, {3, 216, 279}, {4, 216, 356}, {164, 210, 297},
            {165, 148, 210}, {166, 105, 148}, {181, 182, 257}, {182, 128, 182}};
    // Wi-Fi operations and results
    static final int GET_WLAN_AP_LIST = 0x0003, GET_PROFILE_LIST = 0x000b, GET_PROXY_INFO = 0x000d, GET_PROFILE_DNS_PROXY = 0x0107;
    static final int SET_PROFILE_LIST = 0x1012, REGISTER_PROFILE = 0x1017, SET_PROFILE_DNS_PROXY = 0x1019, SET_PROXY_INFO = 0x101C;
    static final int EXEC_CMD = 0xF003;
    static final int RET_ERROR = 0x10, RET_INVALID_PARAM = 0xa0000004, RET_SSID_NO_FIND = 0xa000000C;
    static final int TOKEN_PARAM_ERROR = 0xf0000001, TOKEN_AUTH_ERROR = 0xf0000002;
    static final int UNSET = -9999;
    static final int PROFILE_SIZE = 780, PROFILE_LIST_SIZE = 3916, DNS_PROXY_SIZE = 376, PROXY3_SIZE = 1300;

    // state, guarded by this
    private String product = PRODUCT;
    private String serial = SERIAL;
    private String cloud = null;
    private String deviceName = NAME;
    private byte[] password = encryptPassword(PASSWORD);
    private String firmware = "0A00";
    private int batteryPowerOffTime = 0;
    private int powerOffTime = 15;
    private int startMode = 0;
    private int totalPages = 1200;
    private int brakeRoller = 300;
    private int pickRoller = 300;
    /** each profile: 780 bytes PROFILE_INFO and 372 bytes DNS and proxy */
    private final List<byte[][]> profiles = new ArrayList<>();
    private byte[] globalProxy = new byte[PROXY3_SIZE];
    private String cloudUser = "";
    private String cloudPassword = "";
    private String accessToken = "";
    private String profile = null;
    private ByteArrayOutputStream firmData = null;
    private boolean firmComplete = false;
    private int downloadGeneration = 0;
    private int downloaded = 0;
    private int downloadTotal = 0;
    private int downloadStatus = 0;
    private Socket owner = null;
    private Socket trigger = null;
    private int triggerSequence = 0;
    private int pagesLeft = 0;
    /** the scan job as SSDevCtl sends it: face, colour mode, quality, multi-feed detection, short paper size */
    private byte[] job = new byte[8];
    private int doubleFeed = 0;
    private int jobDoubleFeed = 0;
    private int jobId = 0;
    private int sheets = 0;
    /** set by a registration that completes the setup, until the answer hands the scanner over */
    private boolean setUp = false;

    private DatagramSocket udp;
    private ServerSocket aiServer;
    private ServerSocket siServer;
    private volatile boolean running;
    private final ConcurrentLinkedQueue<Socket> connections = new ConcurrentLinkedQueue<>();

    public static ScannerStandIn start() throws IOException {
        ScannerStandIn scanner = new ScannerStandIn();
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // another run on this machine may hold the scanner port for a while: wait up to 2 minutes
        for (int tries = 0; scanner.udp == null; tries++) {
            try {
                scanner.udp = new DatagramSocket(new InetSocketAddress(local, SCANNER_PORT));
            } catch (BindException e) {
                if (tries >= 240) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
        scanner.aiServer = new ServerSocket(0, 8, local);
        scanner.siServer = new ServerSocket(0, 8, local);
        scanner.running = true;
        thread(scanner::serveUdp, "StandIn-UDP");
        thread(() -> scanner.accept(scanner.aiServer, true), "StandIn-AI");
        thread(() -> scanner.accept(scanner.siServer, false), "StandIn-SI");
        return scanner;
    }

    /** Powers off: a reserving host gets the power-off notice, then every socket closes. */
    public void stop() {
        running = false;
        synchronized (this) {
            if (owner != null) {
                sendTrigger(TRIGGER_POWER_OFF);
            }
            release();
        }
        close(udp);
        close(aiServer);
        close(siServer);
        for (Socket s : connections) {
            close(s);
        }
    }

    /** Optional argument: the model, one of iX500, iX100, iX1500, iX1600, iX1300 (default iX1600). */
    public static void main(String[] args) throws Exception {
        ScannerStandIn scanner = start();
        if (args.length > 0) {
            scanner.setProduct(String.format("ScanSnap %-7s", args[0]));
        }
        System.out.println("Scanner stand-in on 127.0.0.1: UDP " + SCANNER_PORT + ", TCP " + scanner.aiServer.getLocalPort()
                + " and " + scanner.siServer.getLocalPort() + ", password " + PASSWORD);
        Thread.currentThread().join();
    }

    public synchronized boolean isReserved() {
        return owner != null;
    }

    /**
     * The scan button: the app that holds the scanner gets the trigger for it. With no app holding
     * it, the scanner scans its sheets in automatic colour mode (a colour sheet, then a black and
     * white one) and sends them to the cloud of the account it is registered to, in one batch:
     * the colour page as JPEG, the black-and-white page as TIFF.
     */
    public synchronized void pressScanButton() {
        if (owner != null) {
            sendTrigger(TRIGGER_SCAN_PAPER);
            return;
        }
        if (cloud == null || accessToken.isEmpty()) {
            return;
        }
        try {
            Matcher batch = Pattern.compile("\"batch_id\"\\s*:\\s*\"([^\"]+)\"").matcher(cloudCall("POST", "batch",
                    "application/json", ("{\"serial_no\":\"" + serial + "\"}").getBytes(StandardCharsets.UTF_8), accessToken));
            if (!batch.find()) {
                throw new IOException("no batch id");
            }
            for (int order = 1; order <= PAGES_PER_SCAN; order++) {
                boolean colour = order % 2 == 1;
                sheets++;
                totalPages++;
                brakeRoller++;
                pickRoller++;
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                if (colour) {
                    ImageIO.write(page(sheets, false, 170, 220, BufferedImage.TYPE_INT_RGB), "jpg", page);
                } else {
                    writeTiff(page(sheets, false, 170, 220, BufferedImage.TYPE_BYTE_BINARY), page);
                }
                String boundary = "StandIn" + System.nanoTime();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"parameter\"\r\nContent-Type: application/json\r\n\r\n"
                        + "{\"batch_id\":\"" + batch.group(1) + "\",\"request_order\":" + order + ",\"face\":\"front\"}\r\n--" + boundary
                        + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"page" + order + (colour ? ".jpg" : ".tif")
                        + "\"\r\nContent-Type: image/" + (colour ? "jpeg" : "tiff") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                page.writeTo(body);
                body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                cloudCall("POST", "image", "multipart/form-data; boundary=" + boundary, body.toByteArray(), accessToken);
            }
            cloudCall("PUT", "batch/" + batch.group(1), "application/json",
                    ("{\"execute_type\":\"start\",\"total_number_of_pages\":" + PAGES_PER_SCAN + "}").getBytes(StandardCharsets.UTF_8), accessToken);
        } catch (IOException e) {
            System.err.println("[scanner] send to the cloud failed: " + e);
        }
    }

    /** A black-and-white page as the scanner writes it: TIFF, little-endian, one strip, CCITT Group 4. */
    private static void writeTiff(BufferedImage page, ByteArrayOutputStream to) throws IOException {
        ImageWriter tiff = ImageIO.getImageWritersByFormatName("tiff").next();
        ImageWriteParam param = tiff.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionType("CCITT T.6");
        IIOMetadata stream = tiff.getDefaultStreamMetadata(param);
        IIOMetadataNode tree = new IIOMetadataNode("javax_imageio_tiff_stream_1.0");
        IIOMetadataNode little = new IIOMetadataNode("ByteOrder");
        little.setAttribute("value", "LITTLE_ENDIAN");
        tree.appendChild(little);
        stream.mergeTree("javax_imageio_tiff_stream_1.0", tree);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(to)) {
            tiff.setOutput(out);
            tiff.write(stream, new IIOImage(page, null, null), param);
        }
    }

    /** Makes the given sheet (1-based) of the next scan a double feed, stopping there if the job detects them. */
    public synchronized void doubleFeed(int sheet) {
        doubleFeed = sheet;
    }

    public synchronized String getFirmwareVersion() {
        return firmware;
    }

    public synchronized void setFirmwareVersion(String version) {
        firmware = version;
    }

    /** One of the product names DeviceFinder accepts, 16 characters, space padded: the model it answers as. */
    public synchronized void setProduct(String name) {
        product = name;
    }

    /** Its own serial number (SERIAL by default), so that one account can hold two stand-ins. */
    public synchronized void setSerial(String number) {
        serial = number;
    }

    /** The iX1500 and iX1600 take a profile (server, user) after their registration. */
    private boolean hasProfiles() {
        String model = product.toLowerCase();
        return model.contains("ix1500") || model.contains("ix1600");
    }

    /** The model's interface version: the iX500's and iX100's are below 6, the iX1300's 0x0010. */
    private short ifVersion() {
        String model = product.toLowerCase();
        return model.contains("ix500") ? 2 : model.contains("ix100") ? 4 : model.contains("ix1300") ? 0x0010 : IF_VERSION;
    }

    /** The cloud server that the scanner registers at, e.g. http://127.0.0.1:PORT/. */
    public synchronized void setCloud(String url) {
        cloud = url;
    }

    public synchronized String getCloudUser() {
        return cloudUser;
    }

    public synchronized String getProfile() {
        return profile;
    }

    /** The SSIDs of the saved Wi-Fi profiles. */
    public synchronized List<String> getWifiProfiles() {
        List<String> ssids = new ArrayList<>();
        for (byte[][] p : profiles) {
            ssids.add(text(p[0], 0, 33));
        }
        return ssids;
    }

    /**
     * Registers the scanner to the token's account at the cloud; false when the cloud refuses.
     * Without a cloud set there is nothing to register at.
     */
    public synchronized boolean register(String token) {
        if (cloud == null) {
            return true;
        }
        String type = product.trim().substring(product.indexOf(' ') + 1);
        StringBuilder mac = new StringBuilder();
        for (byte b : MAC) {
            mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        String json = String.format("{\"serial_no\":\"%s\",\"scanner_type\":\"%s\",\"scanner_name\":\"%s\",\"scanner_mac\":\"%s\",\"firm_version\":\"%s\"}",
                serial, type, deviceName.replace("\"", ""), mac, firmware);
        try {
            cloudCall("POST", "device", "application/json", json.getBytes(StandardCharsets.UTF_8), token);
            accessToken = token;
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** One call to the cloud with the account's token; its answer, or an IOException if it is not 200. */
    private String cloudCall(String method, String path, String type, byte[] body, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(cloud + "api/v10/" + path).openConnection();
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body);
        if (c.getResponseCode() != 200) {
            throw new IOException(method + " " + path + ": " + c.getResponseCode());
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // ---- discovery

    private void serveUdp() {
        byte[] buf = new byte[64];
        while (running) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                udp.receive(packet);
                if (packet.getLength() < 32) {
                    continue;
                }
                ByteBuffer b = ByteBuffer.wrap(buf);
                if (b.getInt(0) != KEY) {
                    continue;
                }
                byte[] reply = b.getInt(4) == 1 ? keepAliveReply() : searchReply();
                udp.send(new DatagramPacket(reply, reply.length, packet.getAddress(), b.getInt(20)));
            } catch (IOException e) {
                // closed by stop, or a send failed
            }
        }
    }

    private static byte[] keepAliveReply() {
        return ByteBuffer.allocate(8).putInt(KEY).putShort((short) 0x8001).putShort((short) 0).array();
    }

    private synchronized byte[] searchReply() {
        ByteBuffer b = ByteBuffer.allocate(144);
        short used = (short) (owner != null ? 1 : 0);
        b.putInt(KEY).putShort(used).putShort((short) 0).putShort(ifVersion()).putShort((short) 0x30);
        b.putInt(allZero(password) ? 0 : 1).put(new byte[]{127, 0, 0, 1}).putInt(aiServer.getLocalPort()).putInt(siServer.getLocalPort());
        b.put(MAC).put(new byte[2]).put((byte) 0).put((byte) 0).putShort(used);
        b.put(field(deviceName, 64)).put(product.getBytes(StandardCharsets.US_ASCII)).put(new byte[12]).put(field(serial, 12));
        return b.array();
    }

    // ---- TCP

    private static class Reply {
        int status;
        byte[] data;
        /** the connection ends after this answer: a restart, or the hand-over after the setup */
        boolean restart;

        Reply(int status, byte[] data) {
            this.status = status;
            this.data = data;
        }
    }

    private static Reply ok(ByteBuffer data) {
        return new Reply(0, data.array());
    }

    private static Reply status(int status) {
        return new Reply(status, new byte[0]);
    }

    private void accept(ServerSocket server, boolean control) {
        while (running) {
            try {
                Socket s = server.accept();
                connections.add(s);
                thread(() -> serve(s, control), control ? "StandIn-AI-conn" : "StandIn-SI-conn");
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s, boolean control) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                int length = in.readInt();
                if (length < 8 || length > 64 * 1024 * 1024) {
                    break;
                }
                int cmd = in.readInt();
                int param = in.readInt();
                byte[] payload = new byte[length - 8];
                in.readFully(payload);
                Reply r = control ? control(s, cmd, param, payload) : pages(cmd, payload);
                out.write(ByteBuffer.allocate(12 + r.data.length).putInt(8 + r.data.length).putInt(cmd).putInt(r.status).put(r.data).array());
                out.flush();
                if (r.restart) {
                    break;
                }
            }
        } catch (IOException e) {
            // the host closed the connection
        } finally {
            synchronized (this) {
                if (owner == s) {
                    release();
                }
            }
            close(s);
            connections.remove(s);
        }
    }

    private synchronized Reply control(Socket s, int cmd, int param, byte[] p) throws IOException {
        if (cmd == RESERVE) {
            return reserve(s, p);
        }
        if (owner != s && cmd != GET_HARDWARE_STATUS && cmd != GET_SCANNER_INFO) {
            return status(-4);
        }
        ByteBuffer in = ByteBuffer.wrap(p);
        switch (cmd) {
            case RELEASE:
                release();
                return status(0);
            case GET_DEV_INFO:
                return ok(ByteBuffer.allocate(0x70).put(field(deviceName, 64)).put(password));
            case SET_DEV_INFO:
                if (p.length < 0x70) {
                    return status(-1);
                }
                deviceName = text(p, 0, 64);
                password = Arrays.copyOfRange(p, 64, 0x70);
                return status(0);
            case GET_WIFI_STATUS:
                return ok(ByteBuffer.allocate(0x20).putInt(onNetwork() ? 3 : 0x10).putInt(onNetwork() ? 0 : 1));
            case XFER_DATA:
                return transfer(param, p);
            case FIRM_UPDATE:
                if (!firmComplete || firmData.size() != param || param == 0) {
                    return ok(ByteBuffer.allocate(0x20).putInt(-1));
                }
                // the data names its version in its first line ("FIRMWARE <type> <version>"), else it counts up
                String[] head = new String(firmData.toByteArray(), 0, Math.min(firmData.size(), 64), StandardCharsets.US_ASCII).split("[ \n]");
                firmware = head.length > 2 && head[0].equals("FIRMWARE") ? head[2] : String.format("%04X", Integer.parseInt(firmware, 16) + 1);
                firmData = null;
                firmComplete = false;
                downloadStatus = 0;
                // restarted, it tells the cloud of its account its new version, as at registration
                if (!accessToken.isEmpty()) {
                    register(accessToken);
                }
                Reply restart = ok(ByteBuffer.allocate(0x20).putInt(0).put(field(firmware, 5), 0, 4));
                restart.restart = true;
                release();
                return restart;
            case DATA_DOWNLOAD:
                return download(new String(p, StandardCharsets.UTF_8));
            case GET_DOWNLOAD_STATUS:
                return ok(ByteBuffer.allocate(0x20).putInt(downloaded).putInt(downloadTotal).putInt(downloadStatus));
            case SET_START_MODE:
                int result = 0;
                if (param == 0 || param == 1) {
                    startMode = param;
                } else if (param != UNSET) {
                    result = -2;
                }
                return ok(ByteBuffer.allocate(0x1c).putInt(result).putInt(startMode));
            case PROFILE_INFO:
                String json = new String(p, StandardCharsets.UTF_8).trim();
                int profileResult = !json.startsWith("{") ? -1 : profiles.isEmpty() ? 1 : 0;
                if (profileResult == 0) {
                    profile = json;
                }
                Reply profileAnswer = ok(ByteBuffer.allocate(0x24).putInt(profileResult));
                return profileResult == 0 && !accessToken.isEmpty() ? handOver(profileAnswer) : profileAnswer;
            case GET_CONSUMABLES:
                return ok(ByteBuffer.allocate(0x20).putInt(totalPages).putInt(brakeRoller).putInt(pickRoller));
            case GET_HARDWARE_STATUS:
                ByteBuffer hard = ByteBuffer.allocate(0x2F);
                hard.put((byte) 0).put((byte) (profile != null ? 0x10 : 0)).put((byte) 0xFF).put((byte) 1).put((byte) 0);
                return ok(hard);
            case GET_SCANNER_INFO:
                if (param == 0) {
                    ByteBuffer ver = ByteBuffer.allocate(0x40);
                    ver.put(field(firmware, 5), 0, 4).position(32);
                    return ok(ver.put(field(firmware + "0000", 9), 0, 8));
                }
                byte[] number = ByteBuffer.allocate(4).putInt(serial.hashCode()).array();
                return ok(ByteBuffer.allocate(0x0C).put(number).put(REGION));
            case SET_BATTERY_SAVE_MODE:
            case SET_POWEROFF_TIME:
                int time = p.length >= 4 ? in.getInt() : -1;
                if (time != UNSET && time < 0) {
                    return status(-1);
                }
                if (time != UNSET && cmd == SET_BATTERY_SAVE_MODE) {
                    batteryPowerOffTime = time;
                } else if (time != UNSET) {
                    powerOffTime = time;
                }
                return ok(ByteBuffer.allocate(4).putInt(cmd == SET_BATTERY_SAVE_MODE ? batteryPowerOffTime : powerOffTime));
            case WIFI_CMD:
                Reply wifiAnswer = wifi(param, p);
                return setUp ? handOver(wifiAnswer) : wifiAnswer;
            default:
                return status(-1);
        }
    }

    private Reply reserve(Socket s, byte[] p) {
        if (p.length < 152) {
            return status(-1);
        }
        ByteBuffer b = ByteBuffer.wrap(p);
        byte[] given = new byte[48];
        b.get(given);
        b.getShort();
        short ifVersion = b.getShort();
        int triggerPort = b.getInt();
        if (owner != null && owner != s) {
            return status(-4);
        }
        if (ifVersion != ifVersion()) {
            return status(-5);
        }
        if (!allZero(password) && allZero(given)) {
            return status(-2);
        }
        if (!allZero(password) && !Arrays.equals(given, password)) {
            return status(-3);
        }
        owner = s;
        close(trigger);
        trigger = null;
        try {
            Socket t = new Socket();
            t.connect(new InetSocketAddress(s.getInetAddress(), triggerPort), 3000);
            trigger = t;
        } catch (IOException e) {
            System.err.println("stand-in scanner: no trigger connection: " + e);
        }
        ByteBuffer a = ByteBuffer.allocate(0x14);
        a.put(field(firmware, 5), 0, 4).put((byte) (onNetwork() ? 0 : 1)).put((byte) (onNetwork() ? 3 : 0x10)).put((byte) 0).put((byte) 0xFF).put(REGION);
        return ok(a);
    }

    /**
     * The setup is done: after this answer the scanner ends the app's reservation (the release
     * notice on the trigger link, then the connection closes) and scans to the cloud from now on.
     */
    private Reply handOver(Reply answer) {
        setUp = false;
        sendTrigger(TRIGGER_RELEASE_NORMAL);
        release();
        answer.restart = true;
        return answer;
    }

    private void release() {
        owner = null;
        pagesLeft = 0;
        close(trigger);
        trigger = null;
    }

    private void sendTrigger(int cmd) {
        if (trigger != null) {
            try {
                OutputStream out = trigger.getOutputStream();
                out.write(ByteBuffer.allocate(48).putInt(cmd).putInt(++triggerSequence).array());
                out.flush();
            } catch (IOException e) {
                close(trigger);
                trigger = null;
            }
        }
    }

    // ---- firmware

    private Reply transfer(int flags, byte[] p) {
        if (flags == 0) {
            firmData = null;
            firmComplete = false;
            return ok(ByteBuffer.allocate(0x20).putInt(0).putInt(0));
        }
        if ((flags & 0x80) != 0) {
            firmData = new ByteArrayOutputStream();
            firmComplete = false;
        }
        if (firmData == null || firmComplete) {
            return ok(ByteBuffer.allocate(0x20).putInt(-1).putInt(0));
        }
        firmData.write(p, 0, p.length);
        firmComplete = (flags & 0x20) != 0;
        return ok(ByteBuffer.allocate(0x20).putInt(0).putInt(firmData.size()));
    }

    private Reply download(String url) {
        final int generation = ++downloadGeneration;
        downloaded = 0;
        downloadTotal = 0;
        downloadStatus = 0;
        if (url.isEmpty()) {
            return ok(ByteBuffer.allocate(0x20).putInt(0));
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return ok(ByteBuffer.allocate(0x20).putInt(-1));
        }
        thread(() -> fetch(url, generation), "StandIn-download");
        return ok(ByteBuffer.allocate(0x20).putInt(0));
    }

    private void fetch(String url, int generation) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(10000);
            c.setReadTimeout(30000);
            if (c.getResponseCode() != 200) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            synchronized (this) {
                downloadTotal = Math.max(c.getContentLength(), 0);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            try (InputStream in = c.getInputStream()) {
                for (int n; (n = in.read(buf)) > 0; ) {
                    data.write(buf, 0, n);
                    synchronized (this) {
                        if (generation != downloadGeneration) {
                            return;
                        }
                        downloaded = data.size();
                    }
                }
            }
            synchronized (this) {
                if (generation == downloadGeneration) {
                    firmData = data;
                    firmComplete = true;
                    downloadTotal = data.size();
                    downloadStatus = 1;
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (generation == downloadGeneration) {
                    downloadStatus = -1;
                }
            }
        }
    }

    // ---- Wi-Fi and cloud

    private boolean onNetwork() {
        for (byte[][] p : profiles) {
            for (String[] ap : VISIBLE_APS) {
                if (ap[0].equals(text(p[0], 0, 33))) {
                    return true;
                }
            }
        }
        return false;
    }

    private Reply wifi(int operation, byte[] p) {
        int result = 0;
        int execResult = 0;
        byte[] data = new byte[0];
        ByteBuffer in = ByteBuffer.wrap(p);
        switch (operation) {
            case GET_WLAN_AP_LIST:
                ByteBuffer list = ByteBuffer.allocate(1928).putInt(VISIBLE_APS.length).putInt(VISIBLE_APS.length);
                for (String[] ap : VISIBLE_APS) {
                    list.put(field(ap[0], 33)).put(new byte[3]).put(field(ap[1], 7)).put(new byte[1]).put(field(ap[2], 5)).put(new byte[3]).putInt(80).putInt(3);
                }
                data = list.array();
                break;
            case GET_PROFILE_LIST:
                ByteBuffer profileList = ByteBuffer.allocate(PROFILE_LIST_SIZE).putInt(profiles.size()).put(new byte[12]);
                for (byte[][] profile : profiles) {
                    profileList.put(profile[0]);
                }
                data = profileList.array();
                break;
            case REGISTER_PROFILE:
                result = p.length < PROFILE_SIZE ? RET_INVALID_PARAM : register(Arrays.copyOf(p, PROFILE_SIZE));
                break;
            case SET_PROFILE_LIST:
                if (p.length < PROFILE_LIST_SIZE || in.getInt() > 5) {
                    result = RET_INVALID_PARAM;
                    break;
                }
                List<byte[][]> kept = new ArrayList<>();
                for (int i = 0; i < in.getInt(0); i++) {
                    byte[] info = Arrays.copyOfRange(p, 16 + i * PROFILE_SIZE, 16 + (i + 1) * PROFILE_SIZE);
                    byte[][] old = find(text(info, 0, 33));
                    kept.add(new byte[][]{info, old != null ? old[1] : defaultDnsProxy()});
                }
                profiles.clear();
                profiles.addAll(kept);
                break;
            case GET_PROFILE_DNS_PROXY:
            case SET_PROFILE_DNS_PROXY:
                int number = p.length >= 4 ? in.getInt() : 0;
                if (number < 1 || number > profiles.size()) {
                    result = RET_SSID_NO_FIND;
                } else if (operation == GET_PROFILE_DNS_PROXY) {
                    data = ByteBuffer.allocate(DNS_PROXY_SIZE).putInt(number).put(profiles.get(number - 1)[1]).array();
                } else if (p.length < DNS_PROXY_SIZE) {
                    result = RET_INVALID_PARAM;
                } else {
                    profiles.get(number - 1)[1] = Arrays.copyOfRange(p, 4, DNS_PROXY_SIZE);
                }
                break;
            case GET_PROXY_INFO:
                data = globalProxy.clone();
                break;
            case SET_PROXY_INFO:
                if (p.length < PROXY3_SIZE) {
                    result = RET_INVALID_PARAM;
                } else {
                    globalProxy = Arrays.copyOf(p, PROXY3_SIZE);
                }
                break;
            case EXEC_CMD:
                Exec exec = exec(new String(p, StandardCharsets.UTF_8));
                if (exec == null) {
                    result = RET_INVALID_PARAM;
                } else {
                    execResult = exec.code;
                    data = exec.text.getBytes(StandardCharsets.UTF_8);
                }
                break;
            default:
                result = RET_INVALID_PARAM;
                break;
        }
        ByteBuffer a = ByteBuffer.allocate(0x14 + data.length);
        a.putInt(operation).putInt(result).putInt(data.length).putInt(execResult).putInt(0).put(data);
        return ok(a);
    }

    /** Adds the profile, or replaces the one of the same SSID (keeping its DNS and proxy). */
    private int register(byte[] info) {
        byte[][] old = find(text(info, 0, 33));
        if (old != null) {
            old[0] = info;
            return 0;
        }
        if (profiles.size() >= 5) {
            return RET_ERROR;
        }
        profiles.add(new byte[][]{info, defaultDnsProxy()});
        return 0;
    }

    private byte[][] find(String ssid) {
        for (byte[][] p : profiles) {
            if (ssid.equals(text(p[0], 0, 33))) {
                return p;
            }
        }
        return null;
    }

    /** DNS automatic (-1), no proxy. */
    private static byte[] defaultDnsProxy() {
        return ByteBuffer.allocate(DNS_PROXY_SIZE - 4).putInt(-1).array();
    }

    private static class Exec {
        final int code;
        final String text;

        Exec(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    /** EXEC_CMD: result code and answer text, or null for an unknown command or parameter. */
    private Exec exec(String text) {
        String[] lines = text.split("\n");
        Map<String, String> args = new HashMap<>();
        for (int i = 1; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0) {
                args.put(lines[i].substring(0, eq), lines[i].substring(eq + 1));
            }
        }
        String type = args.getOrDefault("type", "");
        switch (lines[0]) {
            case "get_scloud_status":
                String appToken = args.getOrDefault("app_token", "");
                int tokenStatus = accessToken.isEmpty() ? 0xFE : !appToken.isEmpty() && !appToken.equals(accessToken) ? 0xFD : 0;
                String all = "access_token=" + accessToken + "\nrefresh_token=\nscloud_url=" + profileUrl("api_url") + "\nauth_url=" + profileUrl("auth_url");
                return new Exec(tokenStatus, "1".equals(args.get("is_all")) ? all : "");
            case "set_scloud_info":
                if (args.getOrDefault("user_id", "").isEmpty() || args.getOrDefault("access_token", "").isEmpty()) {
                    return new Exec(TOKEN_PARAM_ERROR, "");
                }
                if (!register(args.get("access_token"))) {
                    return new Exec(TOKEN_AUTH_ERROR, "");
                }
                cloudUser = args.get("user_id");
                cloudPassword = args.getOrDefault("password", "");
                accessToken = args.get("access_token");
                // the iX1500 and iX1600 are set up once they have their profile as well
                setUp = !hasProfiles();
                return new Exec(0, "");
            case "init_scloud_info":
                cloudUser = "";
                cloudPassword = "";
                accessToken = "";
                profile = null;
                return new Exec(0, "");
            case "activate_scloud_info":
                return new Exec(accessToken.isEmpty() ? TOKEN_AUTH_ERROR : 0, "");
            case "delete_scloud_info":
                if (!type.equals("1") && !type.equals("2")) {
                    return null;
                }
                accessToken = "";
                if (type.equals("2")) {
                    cloudUser = "";
                    cloudPassword = "";
                }
                return new Exec(0, "");
            case "reset_consumables":
                if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
                    return null;
                }
                brakeRoller = type.equals("2") ? brakeRoller : 0;
                pickRoller = type.equals("1") ? pickRoller : 0;
                return new Exec(0, "");
            case "get_destination":
                return new Exec(0, String.valueOf(REGION));
            default:
                return null;
        }
    }

    private String profileUrl(String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]*)\"").matcher(profile != null ? profile : "");
        return m.find() ? m.group(1).replace("\\/", "/") : "";
    }

    // ---- pages

    private synchronized Reply pages(int cmd, byte[] p) throws IOException {
        if (owner == null) {
            return status(-4);
        }
        if (cmd == SET_JOB && p.length >= 8) {
            job = Arrays.copyOf(p, 8);
            jobDoubleFeed = job[3] == 1 ? doubleFeed : 0;
            doubleFeed = 0;
            pagesLeft = PAGES_PER_SCAN;
            return ok(ByteBuffer.allocate(8).putInt(++jobId).putInt(0));
        }
        if (cmd != READ) {
            return status(-1);
        }
        if (pagesLeft <= 0) {
            return new Reply(2, sense(0x40, 0));
        }
        pagesLeft--;
        boolean doubled = PAGES_PER_SCAN - pagesLeft == jobDoubleFeed;
        sheets++;
        totalPages++;
        brakeRoller++;
        pickRoller++;
        byte[] front = image(sheets, false);
        byte[] back = job[0] == 3 ? image(sheets, true) : new byte[0];
        ByteBuffer page = ByteBuffer.allocate(8 + front.length + back.length).putInt(front.length).put(front).putInt(back.length).put(back);
        if (doubled) {
            // the scanner stops at a double feed: sense PAPER_NUM_ERR, then the page
            pagesLeft = 0;
            return new Reply(2, ByteBuffer.allocate(0x12 + page.capacity()).put(sense(0, 0x5D)).put(page.array()).array());
        }
        return ok(page);
    }

    private static byte[] sense(int flags, int code) {
        byte[] sense = new byte[0x12];
        sense[0] = (byte) 0xF0;
        sense[2] = (byte) flags;
        sense[7] = 0x0A;
        sense[12] = (byte) code;
        return sense;
    }

    /** A page of the job's size and colour mode: white sheet, text lines, and as many marks as the sheet's number. */
    private byte[] image(int sheet, boolean back) throws IOException {
        int w = 170, h = 220, paper = ByteBuffer.wrap(job).getShort(4);
        for (int[] size : PAPER_MM) {
            if (size[0] == paper) {
                w = size[1];
                h = size[2];
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(page(sheet, back, w, h, job[1] == 2 || job[1] == 3 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /** A sheet of w x h in the image type: white, text lines, and as many marks as the sheet's number. */
    private static BufferedImage page(int sheet, boolean back, int w, int h, int type) {
        BufferedImage img = new BufferedImage(w, h, type);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(back ? Color.GRAY : Color.BLACK);
        int margin = w / 11, pitch = (w - 2 * margin) / 12;
        for (int i = 0; i < 7; i++) {
            g.fillRect(margin, h / 11 + i * h / 10, w - 2 * margin, Math.max(h / 36, 1));
        }
        for (int i = 0; i < Math.min(sheet, 12); i++) {
            g.fillRect(margin + i * pitch, h * 6 / 7, pitch * 2 / 3, h / 18);
        }
        g.dispose();
        return img;
    }

    // ---- helpers

    /** The password as a host sends it: per character, char + key char + 11 as decimal digits. */
    private static byte[] encryptPassword(String plain) {
        String key = "pFusCANsNapFiPfu";
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            digits.append(plain.charAt(i) + key.charAt(i) + 11);
        }
        return Arrays.copyOf(digits.toString().getBytes(StandardCharsets.US_ASCII), 48);
    }

    private static byte[] field(String s, int size) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.UTF_8), size);
    }

    private static String text(byte[] b, int offset, int size) {
        int end = offset;
        while (end < offset + size && b[end] != 0) {
            end++;
        }
        return new String(b, offset, end - offset, StandardCharsets.UTF_8).trim();
    }

    private static boolean allZero(byte[] b) {
        for (byte x : b) {
            if (x != 0) {
                return false;
            }
        }
        return true;
    }

    private static void thread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void close(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
