/*
 * Byte readers for the hand-built HTTP parser: readLine for the request line and headers, readBody
 * for a body of known length.
 */
package com.belvonix.nolohome.network.httpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpStreams {
    public static String readLine(InputStream in) throws IOException {

        int prevCh = 0, ch = 0;
        StringBuffer buffer = new StringBuffer();

        // Ends at end of stream or right after CR then LF; the CRLF stays in the result, so a
        // blank line reads as "\r\n". A lone LF does not end a line.
        while (ch != -1 && (prevCh != '\r' || ch != '\n')) {
            prevCh = ch;
            ch = in.read();
            // At the end of the stream nothing is added, so a closed connection reads as null.
            if (ch != -1) {
                buffer.append((char) ch);
            }
        }
        if (buffer.length() == 0) {
            return null;
        }
        return buffer.toString();
    }

    public static String readBody(InputStream inputStream, long bodyLength) throws IOException {
        if (bodyLength < 0) {
            throw new IOException("Invalid body length: " + bodyLength);
        }
        ByteArrayOutputStream bodyData = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        long remaining = bodyLength;

        while (remaining > 0) {

            // Never asks for more than 8192 bytes or past the declared length; e.g. 10000 is read
            // as up to 8192, then the remaining 1808.
            int read = inputStream.read(chunk, 0, (int) Math.min(chunk.length, remaining));
            if (read == -1) {
                // If the stream ends early, the shorter body is returned without error.
                break;
            }

            bodyData.write(chunk, 0, read);
            remaining -= read;
        }
        byte[] body = bodyData.toByteArray();
        return new String(body, 0, body.length);

    }

}
