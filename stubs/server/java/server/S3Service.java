package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for Amazon S3 (s3.amazonaws.com, path-style as app.util.AwsS3Client sets it): PUT keeps an
 * object's bytes, content type and ETag (hex MD5) under its path (bucket and key; the backup "bucket"
 * holds slashes), PUT ?acl sets its canned ACL, GET returns it, or S3's NoSuchKey error. Signed requests
 * must name the access key of src/main/assets/AwsCredentials.properties; unsigned ones may only read
 * public-read objects. aws-chunked bodies are decoded, a Content-MD5 is checked.
 */
class S3Service implements StandInServer.Service, HttpHandler {

    static class S3Object {
        byte[] bytes;
        String contentType;
        String etag;
        boolean publicRead;
    }

    static final Map<String, S3Object> objects = new HashMap<>();
    final String accessKey;

    S3Service() throws IOException {
        Properties keys = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/AwsCredentials.properties")) {
            keys.load(in);
        }
        accessKey = keys.getProperty("accessKey");
    }

    /** The object at this path ("bucket/key"), or null. */
    static synchronized S3Object object(String path) {
        return objects.get(path);
    }

    public String answer(HttpExchange exchange, String body) {
        return null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(1);
        String query = exchange.getRequestURI().getQuery();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = exchange.getRequestBody().readAllBytes();
        S3Object object = object(path);
        // Only the access key named in the Authorization header is compared; the signature itself
        // is not verified, unlike S3, which rejects a wrong one with SignatureDoesNotMatch.
        if (authorization != null && !accessKey.equals(authorization.replaceFirst("^AWS4-HMAC-SHA256 Credential=([^/]*)/.*$|^AWS ([^:]*):.*$", "$1$2"))) {
            error(exchange, 403, "InvalidAccessKeyId", path);
        } else if (authorization == null && !(method.equals("GET") && object != null && object.publicRead)) {
            error(exchange, 403, "AccessDenied", path);
        } else if (method.equals("PUT") && query != null && query.matches("acl=?")) {
            if (object == null) {
                error(exchange, 404, "NoSuchKey", path);
                return;
            }
            // Only the x-amz-acl header is read here; S3 also accepts an ACL given in the request
            // body.
            object.publicRead = "public-read".equals(exchange.getRequestHeaders().getFirst("x-amz-acl"));
            reply(exchange, 200, new byte[0]);
        } else if (method.equals("PUT")) {
            String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
            if (encoding != null && encoding.contains("aws-chunked")
                    || String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-"))
                body = unchunk(body);
            byte[] md5 = md5(body);
            String sentMd5 = exchange.getRequestHeaders().getFirst("Content-MD5");
            if (sentMd5 != null && !sentMd5.equals(Base64.getEncoder().encodeToString(md5))) {
                error(exchange, 400, "BadDigest", path);
                return;
            }
            object = new S3Object();
            object.bytes = body;
            object.contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            object.etag = "\"" + HexFormat.of().formatHex(md5) + "\"";
            object.publicRead = "public-read".equals(exchange.getRequestHeaders().getFirst("x-amz-acl"));
            synchronized (S3Service.class) {
                objects.put(path, object);
            }
            exchange.getResponseHeaders().set("ETag", object.etag);
            reply(exchange, 200, new byte[0]);
        } else if (method.equals("GET") && object != null) {
            exchange.getResponseHeaders().set("ETag", object.etag);
            exchange.getResponseHeaders().set("Content-Type", object.contentType == null ? "binary/octet-stream" : object.contentType);
            reply(exchange, 200, object.bytes);
        } else if (method.equals("GET")) {
            error(exchange, 404, "NoSuchKey", path);
        } else {
            // DELETE and HEAD get 405 here, although S3 supports both.
            error(exchange, 405, "MethodNotAllowed", path);
        }
    }

    // aws-chunked: "<hex size>;chunk-signature=...\r\n<bytes>\r\n", ending with a chunk of size 0.
    static byte[] unchunk(byte[] body) {
        // Chunk signatures are skipped, not checked as S3 checks them.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int lineEnd = at;
            while (body[lineEnd] != '\r')
                lineEnd++;
            String header = new String(body, at, lineEnd - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0)
                break;
            out.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    static byte[] md5(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void error(HttpExchange exchange, int status, String code, String path) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        reply(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error>" + StandInServer.element("Code", code)
                + StandInServer.element("Message", code) + StandInServer.element("Resource", "/" + path)
                + StandInServer.element("RequestId", Long.toHexString(System.nanoTime())) + "</Error>").getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("x-amz-request-id", Long.toHexString(System.nanoTime()));
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
