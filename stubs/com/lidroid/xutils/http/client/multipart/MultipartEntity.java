// Stand-in for xUtils 2's MultipartEntity: an Apache HttpEntity that writes its parts as multipart/form-data.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.FileBody;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MultipartEntity extends AbstractHttpEntity {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] BOUNDARY_CHARS =
            "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final String boundary;
    private final List<String> names = new ArrayList<String>();
    private final List<FileBody> bodies = new ArrayList<FileBody>();

    public MultipartEntity() {
        StringBuilder sb = new StringBuilder();
        Random rand = new Random();
        for (int i = 0, count = rand.nextInt(11) + 30; i < count; i++) {
            sb.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
        }
        boundary = sb.toString();
        setContentType("multipart/form-data; boundary=" + boundary);
    }

    public void addPart(String name, FileBody body) {
        names.add(name);
        bodies.add(body);
    }

    private byte[] partHeader(int i) {
        FileBody body = bodies.get(i);
        String header = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + names.get(i) + "\"; filename=\"" + body.getFilename() + "\"\r\n"
                + "Content-Type: " + body.getMimeType() + "\r\n"
                + "Content-Transfer-Encoding: binary\r\n"
                + "\r\n";
        return header.getBytes(UTF_8);
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(UTF_8);
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public long getContentLength() {
        long len = 0;
        for (int i = 0; i < bodies.size(); i++) {
            len += partHeader(i).length + bodies.get(i).getContentLength() + 2;
        }
        return len + closing().length;
    }

    @Override
    public InputStream getContent() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (int i = 0; i < bodies.size(); i++) {
            out.write(partHeader(i));
            bodies.get(i).writeTo(out);
            out.write(new byte[] {'\r', '\n'});
        }
        out.write(closing());
        out.flush();
    }

    @Override
    public boolean isStreaming() {
        return false;
    }
}
