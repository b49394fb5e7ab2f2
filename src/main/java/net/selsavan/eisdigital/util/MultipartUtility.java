package net.selsavan.eisdigital.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection. The constructor opens the connection, the
 * add methods write the parts in call order, and finish() closes the body and returns the
 * response text. Like HttpUtil, a non-null token is sent as "authorization: bearer <token>" and
 * HttpUtil's static timeouts apply.
 */
public class MultipartUtility {

    private static final String LINE_FEED = "\r\n";

    private final String boundary;
    private final String charset;
    private final HttpURLConnection httpConn;
    private final OutputStream outputStream;
    private final PrintWriter writer;

    public MultipartUtility(String requestURL, String charset, String token) throws IOException {
        this.charset = charset;
        boundary = "----EISFormBoundary" + System.currentTimeMillis();

        URL url = new URL(requestURL);
        httpConn = (HttpURLConnection) url.openConnection();
        httpConn.setUseCaches(false);
        httpConn.setDoOutput(true);
        httpConn.setDoInput(true);
        httpConn.setRequestMethod("POST");
        httpConn.setReadTimeout(HttpUtil.httpTimeoutRead);
        httpConn.setConnectTimeout(HttpUtil.httpTimeoutConnect);
        httpConn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (token != null) {
            httpConn.setRequestProperty("authorization", "bearer " + token);
        }
        outputStream = httpConn.getOutputStream();
        writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
    }

    /**
     * A null value is sent as the text "null".
     */
    public void addFormField(String name, String value) {
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
        writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.append(value).append(LINE_FEED);
        writer.flush();
    }

    /**
     * Sends the file under its own name, with the content type guessed from that name
     * (application/octet-stream when unknown). A missing file throws IOException.
     */
    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        String contentType = URLConnection.guessContentTypeFromName(fileName);
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        writer.append("--").append(boundary).append(LINE_FEED);
        writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
                .append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
        writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
        writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
        writer.append(LINE_FEED);
        writer.flush();

        FileInputStream inputStream = new FileInputStream(uploadFile);
        try {
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } finally {
            inputStream.close();
        }

        writer.append(LINE_FEED);
        writer.flush();
    }

    /**
     * Ends the body and reads the response with HttpUtil.readResponse (line breaks dropped). The
     * status codes HttpUtil names give its texts as "ERROR: ..." results: 408 "Session timeout",
     * 500 "Server failed to process request", 401 and 403 "Security error", 404 "Page not found".
     * Any other error status throws IOException from reading the body.
     */
    public String finish() throws IOException {
        // Every part already ends with the line feed that opens the closing delimiter.
        writer.append("--").append(boundary).append("--").append(LINE_FEED);
        writer.close();

        try {
            int status = httpConn.getResponseCode();
            if (status == 408) {
                return "ERROR: Session timeout";
            } else if (status == 500) {
                return "ERROR: Server failed to process request";
            } else if (status == 401 || status == 403) {
                return "ERROR: Security error";
            } else if (status == 404) {
                return "ERROR: Page not found";
            }

            InputStream is = httpConn.getInputStream();
            try {
                return HttpUtil.readResponse(is);
            } finally {
                is.close();
            }
        } finally {
            httpConn.disconnect();
        }
    }
}
