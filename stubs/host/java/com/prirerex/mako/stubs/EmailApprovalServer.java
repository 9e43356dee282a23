// Stand-in for the email-approval service (a remote server that can't be had here): a small HTTP
// server on 127.0.0.1. It reads the form-encoded email that the app posts and answers
// {"status":"APPROVED"} when that email is on its list of approved emails (a file, one email a
// line), {"status":"NOT_APPROVED"} otherwise.
package com.prirerex.mako.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class EmailApprovalServer {
    private final HttpServer server;
    private final File approvedEmails;
    /** How many approval requests have come. */
    public volatile int requests;

    public EmailApprovalServer(File approvedEmails) throws IOException {
        this.approvedEmails = approvedEmails;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/approve-email", this::approve);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/approve-email";
    }

    private void approve(HttpExchange exchange) throws IOException {
        requests++;
        String email = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2 && kv[0].equals("email")) email = URLDecoder.decode(kv[1], StandardCharsets.UTF_8).trim();
        }
        boolean approved = false;
        for (String line : Files.readAllLines(approvedEmails.toPath())) {
            approved |= line.trim().equalsIgnoreCase(email);
        }
        String answer = "{\"status\":\"" + (approved ? "APPROVED" : "NOT_APPROVED") + "\"}";
        FirmwareServer.send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }
}
