/*
 * Walks a MimeMessage on each parse call and sorts its parts into a plain-text body, an HTML body
 * and a list of attachment data sources. parse clears the previous results and hands the message
 * to parsePart, which recurses into every multipart and routes each leaf part. createDataSource
 * wraps each attachment part either as an in-memory copy or as a lazy PartDataSource that keeps
 * reading from the message. Results are read through the getters after parse returns.
 */
package cn.mellerex.wepi.mclient.controller.tianyi.mail189.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

/**
 * 此类描述的是：解析 MimeMessage，取出纯文本正文、HTML 正文和附件
 */
public class MimeMessageParser {

    private final MimeMessage mimeMessage;
    private String plainContent;
    private String htmlContent;
    private final List<DataSource> attachmentList = new ArrayList<DataSource>();

    public MimeMessageParser(MimeMessage mimeMessage) {
        this.mimeMessage = mimeMessage;
    }

    /**
     * 解析邮件
     *
     * @param loadAttachment true：附件内容读入内存；false：附件只带名称和类型，内容在读取时才从邮件中取
     */
    public MimeMessageParser parse(boolean loadAttachment) throws Exception {
        // Clearing first lets the same parser run again, e.g. once lazily and once with
        // loadAttachment true, without mixing results.
        attachmentList.clear();
        plainContent = null;
        htmlContent = null;
        parsePart(mimeMessage, loadAttachment);
        return this;
    }

    private void parsePart(Part part, boolean loadAttachment) throws MessagingException, IOException {
        boolean isAttachment = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
        // Only the first non-attachment text/plain part becomes the plain body. A second one finds
        // plainContent already set and is not multipart, so it lands in the attachment list.
        if (!isAttachment && part.isMimeType("text/plain") && plainContent == null) {
            plainContent = (String) part.getContent();
        } else if (!isAttachment && part.isMimeType("text/html") && htmlContent == null) {
            htmlContent = (String) part.getContent();
        } else if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart bodyPart = multipart.getBodyPart(i);
                parsePart(bodyPart, loadAttachment);
            }
        } else if (part != mimeMessage || isAttachment) {
            attachmentList.add(createDataSource(part, loadAttachment));
        }
    }

    private DataSource createDataSource(Part part, boolean loadAttachment) throws MessagingException, IOException {
        // getBaseType drops parameters, so "text/plain; charset=UTF-8" is stored as "text/plain".
        String contentType = new ContentType(part.getContentType()).getBaseType();
        String name = part.getFileName();
        if (name == null) {
            name = "noname";
        }
        // Copies the whole part into memory in 4096-byte chunks, closing the part's stream even if
        // a read fails, so later reads no longer touch the message.
        if (loadAttachment) {
            InputStream is = part.getInputStream();
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                is.close();
            }
            ByteArrayDataSource ds = new ByteArrayDataSource(os.toByteArray(), contentType);
            ds.setName(name);
            return ds;
        }
        // Nothing is read yet, so the message must still be readable when the attachment is
        // finally consumed.
        return new PartDataSource(part, name, contentType);
    }

    public MimeMessage getMimeMessage() {
        return mimeMessage;
    }

    public String getPlainContent() {
        return plainContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public List<DataSource> getAttachmentList() {
        return attachmentList;
    }

    /**
     * 附件内容不预先读取，getInputStream 时再从邮件部件读取
     */
    private static class PartDataSource implements DataSource {
        private final Part part;
        private final String name;
        private final String contentType;

        PartDataSource(Part part, String name, String contentType) {
            this.part = part;
            this.name = name;
            this.contentType = contentType;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            try {
                return part.getInputStream();
            } catch (MessagingException e) {
                // DataSource only allows IOException, so the MessagingException is rewrapped. Only
                // its message text is carried over, not the cause.
                throw new IOException(e.getMessage());
            }
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            throw new IOException("只读的附件数据");
        }

        @Override
        public String getContentType() {
            return contentType;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
