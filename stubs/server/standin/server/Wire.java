// Stand-in for the app's server (not the real one): the packet format of the WePi protocol as the
// client's NetworkServiceHelper / SocketSender write and read it.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One protocol packet: head JSON array, TAB, body JSON array, TAB. The request body's content is
 * Base64 of the JSON (encode "1") or Base64 of its 3DES ciphertext (encode "2").
 */
final class Wire {

    /** Same value as the client's Config.DES_KEY (3DES key of body encode "2"). */
    static final String DES_KEY = "WePiClientDESedeKey20141";

    /** Head object of the request (from, to, type, seq ...). */
    final JsonObject head;
    /** Body object of the request (encode, action, size, content). */
    final JsonObject body;
    /** Decoded content JSON ("{}" when the request has no content). */
    final JsonObject content;

    private Wire(JsonObject head, JsonObject body, JsonObject content) {
        this.head = head;
        this.body = body;
        this.content = content;
    }

    /** Parses a request text; throws IllegalArgumentException if it is not a protocol packet. */
    static Wire parse(String text) {
        String[] parts = text.split("\t");
        if (parts.length < 2) {
            throw new IllegalArgumentException("packet has no TAB");
        }
        try {
            JsonObject head = new JsonParser().parse(parts[0].trim()).getAsJsonArray().get(0).getAsJsonObject();
            JsonObject body = new JsonParser().parse(parts[1].trim()).getAsJsonArray().get(0).getAsJsonObject();
            String raw = str(body, "content");
            JsonObject content = new JsonObject();
            if (!raw.isEmpty()) {
                byte[] bytes = Base64.getMimeDecoder().decode(raw);
                if ("2".equals(str(body, "encode"))) {
                    bytes = des(Cipher.DECRYPT_MODE, bytes);
                }
                JsonElement parsed = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8));
                if (parsed.isJsonObject()) {
                    content = parsed.getAsJsonObject();
                }
            }
            return new Wire(head, body, content);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("bad packet: " + e, e);
        }
    }

    String to() {
        return str(head, "to");
    }

    String type() {
        return str(head, "type");
    }

    String action() {
        return str(body, "action");
    }

    /** A content field as a string, "" when absent. */
    String field(String name) {
        return str(content, name);
    }

    /**
     * The reply text. content: null = none, a JsonElement embedded as it is when raw (for the
     * client's doLoginPost without Base64 decoding), else Base64 of its JSON.
     */
    String reply(int resultCode, String msg, JsonElement content, boolean raw) {
        JsonObject h = new JsonObject();
        h.addProperty("from", to());
        h.addProperty("to", str(head, "from"));
        h.addProperty("type", type());
        h.addProperty("seq", str(head, "seq"));
        h.addProperty("refseq", str(head, "seq"));
        h.addProperty("time", String.valueOf(System.currentTimeMillis()));

        JsonObject b = new JsonObject();
        b.addProperty("encode", "1");
        b.addProperty("action", action());
        b.addProperty("resultcode", String.valueOf(resultCode));
        b.addProperty("msg", msg == null || msg.isEmpty() ? "" : b64(msg));
        if (content == null) {
            b.addProperty("content", "");
        } else if (raw) {
            b.add("content", content);
        } else {
            b.addProperty("content", b64(ascii(content.toString())));
        }
        return "[" + ascii(h.toString()) + "]\t[" + ascii(b.toString()) + "]\t";
    }

    static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lower-case hex MD5 of the UTF-8 text, as the client's MD5.digestByMd5(...).toLowerCase(). */
    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * JSON text with every non-ASCII character written as \\uXXXX: the client reads replies with
     * the platform charset, so the wire stays ASCII.
     */
    static String ascii(String json) {
        StringBuilder sb = new StringBuilder(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /** DESede/ECB/PKCS5Padding; the key is the key string's UTF-8 bytes cut or zero-filled to 24. */
    private static byte[] des(int mode, byte[] src) {
        try {
            byte[] raw = DES_KEY.getBytes(StandardCharsets.UTF_8);
            byte[] key = new byte[24];
            System.arraycopy(raw, 0, key, 0, Math.min(raw.length, key.length));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "DESede"));
            return cipher.doFinal(src);
        } catch (Exception e) {
            throw new IllegalArgumentException("3DES: " + e, e);
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
