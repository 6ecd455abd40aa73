package cn.mellerex.wepi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import cn.mellerex.wepi.mclient.constant.NetConfig;

/**
 * The host's mail server for the 189 mailboxes: GreenMail's IMAP and SMTP on 127.0.0.1 (free
 * ports), with the accounts and inbox mails of the data file's "mailboxes" section; the app's
 * 189 mail hosts (NetConfig) are pointed at it, and the ports go into the JavaMail session
 * properties, which the app takes from the system properties.
 */
public final class HostMail {

    private static GreenMail running;

    private HostMail() {
    }

    /** (Re)starts the mail server with the data file's mailboxes. */
    public static GreenMail start() throws Exception {
        // Stopping first keeps a single server across repeated starts instead of leaving an
        // earlier one running.
        stop();
        // Port 0 with dynamicPort lets GreenMail pick free ports, so the real numbers are only
        // known after start and are read back from getImap and getSmtp.
        GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort() });
        mail.start();
        running = mail;
        NetConfig.MAIL_189_IMAP_HOST = "127.0.0.1";
        NetConfig.MAIL_189_SMTP_HOST = "127.0.0.1";
        // Only the ports go through system properties; the host goes through NetConfig, so both
        // must be set before the app opens a mail session.
        System.setProperty("mail.imap.port", String.valueOf(mail.getImap().getPort()));
        System.setProperty("mail.smtp.port", String.valueOf(mail.getSmtp().getPort()));

        JsonObject data;
        try (Reader in = new FileReader("stubs/server/data.json", StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(in).getAsJsonObject();
        }
        for (JsonElement e : data.getAsJsonArray("mailboxes")) {
            JsonObject box = e.getAsJsonObject();
            String address = box.get("address").getAsString();
            // The address doubles as the login name; the password comes from the data file.
            GreenMailUser user = mail.setUser(address, address, box.get("password").getAsString());
            for (JsonElement m : box.getAsJsonArray("inbox")) {
                // Each message is addressed to the mailbox it is delivered into.
                user.deliver(message(m.getAsJsonObject(), address));
            }
        }
        return mail;
    }

    public static void stop() {
        if (running != null) {
            running.stop();
            running = null;
        }
    }

    /**
     * Builds a multipart message: a UTF-8 text part, plus, when the entry names an "attachment", a
     * second part whose body is attachmentText, marked as an attachment.
     */
    private static MimeMessage message(JsonObject m, String to) throws Exception {
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        msg.setFrom(new InternetAddress(m.get("from").getAsString()));
        msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
        msg.setSubject(m.get("subject").getAsString(), "UTF-8");
        MimeMultipart parts = new MimeMultipart();
        MimeBodyPart text = new MimeBodyPart();
        text.setText(m.get("text").getAsString(), "UTF-8");
        parts.addBodyPart(text);
        if (m.has("attachment")) {
            MimeBodyPart file = new MimeBodyPart();
            file.setText(m.get("attachmentText").getAsString(), "UTF-8");
            file.setDisposition(MimeBodyPart.ATTACHMENT);
            // The file name is written as a Base64 encoded-word so a non-ASCII name stays intact
            // in the header.
            file.setFileName(MimeUtility.encodeText(m.get("attachment").getAsString(), "UTF-8", "B"));
            parts.addBodyPart(file);
        }
        msg.setContent(parts);
        // saveChanges fills in the derived headers before the message is handed to deliver.
        msg.saveChanges();
        return msg;
    }
}
