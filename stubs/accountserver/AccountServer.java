// Stand-in for the app's account server (/phoneguard/Apis/...), which can't be had here: a small
// working replacement on the JDK's HTTP server, bound to 127.0.0.1, keeping accounts, pending SMS
// codes and the remote-access state in memory. SMS and e-mails it would send are printed instead.
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AccountServer {
    private static final String BASE = "/phoneguard/Apis/";

    private static class Account {
        String password;
        final int userId;
        boolean remoteAccess;

        Account(String password, int userId) {
            this.password = password;
            this.userId = userId;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> pendingCodes = new HashMap<>();
    private int lastUserId = 0;

    private AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static AccountServer start(int port) {
        try {
            return new AccountServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Account server could not listen on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        AccountServer accountServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Account server listening; start the app with -Dapi.server=http://127.0.0.1:" + accountServer.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply = null;
        if (path.startsWith(BASE)) {
            Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
            synchronized (this) {
                reply = answer(path.substring(BASE.length()), params);
            }
        }
        byte[] body = (reply != null ? reply : "Not found").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply != null ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(reply != null ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The JSON reply for one call, or null for an unknown API. */
    private String answer(String api, Map<String, String> params) {
        switch (api) {
            case "CheckUser": {
                String number = phone(params.get("username"));
                if (number.isEmpty()) return reply(1, "Please enter a phone number");
                if (accounts.containsKey(number)) return reply(1, "An account already exists for " + number);
                return reply(0, "No account yet for " + number);
            }
            case "InAppPhoneNumberVerification": {
                String number = phone(params.get("MSISDN"));
                if (number.isEmpty()) return reply(1, "Please enter a phone number");
                if ("OTP".equals(params.get("Action"))) {
                    String code = String.valueOf(1000 + random.nextInt(9000));
                    pendingCodes.put(number, code);
                    send("SMS to " + number, "Your verification code is " + code);
                    return reply(0, "A verification code was sent to " + number);
                }
                if ("VCODE".equals(params.get("Action"))) {
                    String code = pendingCodes.get(number);
                    if (code == null) return reply(1, "No verification code was sent to " + number);
                    if (!code.equals(params.get("pincode"))) return reply(1, "Wrong verification code");
                    pendingCodes.remove(number);
                    return reply(0, number + " is verified");
                }
                return reply(1, "Unknown action " + params.get("Action"));
            }
            case "Login": {
                String number = phone(params.get("email"));
                String password = value(params.get("password"));
                Account account = accounts.get(number);
                if (number.isEmpty() || password.isEmpty()) return login(1, "Please enter a phone number and a password", 0);
                if ("signup".equals(params.get("type"))) {
                    if (account != null) return login(1, "An account already exists for " + number, 0);
                    account = new Account(password, ++lastUserId);
                    accounts.put(number, account);
                    return login(0, "Account created for " + number, account.userId);
                }
                if ("signin".equals(params.get("type"))) {
                    if (account == null) return login(1, "No account for " + number, 0);
                    if (!samePassword(account.password, password)) return login(1, "Wrong password", 0);
                    return login(0, "Signed in as " + number, account.userId);
                }
                return login(1, "Unknown login type " + params.get("type"), 0);
            }
            case "ForgetPassword": {
                String number = phone(params.get("phonenumber"));
                Account account = accounts.get(number);
                if (account == null) return reply(1, "No account for " + (number.isEmpty() ? "this phone number" : number));
                send("SMS to " + number, "Your password is " + account.password);
                return reply(0, "Your password was sent by SMS to " + number);
            }
            case "UpdatePassword": {
                String number = phone(params.get("phonenumber"));
                Account account = accounts.get(number);
                String newPassword = value(params.get("newpassword"));
                if (account == null) return reply(1, "No account for " + (number.isEmpty() ? "this phone number" : number));
                if (!samePassword(account.password, value(params.get("oldpassword")))) return reply(1, "The old password is wrong");
                if (newPassword.isEmpty()) return reply(1, "Please enter a new password");
                account.password = newPassword;
                return reply(0, "Password changed");
            }
            case "restorepincode": {
                String email = value(params.get("email")).trim();
                String pin = value(params.get("pincode"));
                if (email.indexOf('@') < 1) return reply(1, "No valid recovery e-mail address");
                if (pin.isEmpty()) return reply(1, "No PIN code to send");
                send("E-mail to " + email, "Your PIN code is " + pin);
                return reply(0, "Your PIN code was sent to " + email);
            }
            case "deactivate": {
                String number = phone(params.get("msisdn"));
                Account account = accounts.get(number);
                String status = value(params.get("status"));
                if (account == null) return reply(1, "No account for " + (number.isEmpty() ? "this phone number" : number));
                if (!status.equals("1") && !status.equals("2")) return reply(1, "Unknown status " + status);
                account.remoteAccess = status.equals("1");
                String state = account.remoteAccess ? "on" : "off";
                send("Remote access for " + number, state);
                return reply(0, "Remote access is " + state + " for " + number);
            }
            default:
                return null;
        }
    }

    /** Prints the message the real server would send. */
    private static void send(String to, String text) {
        System.out.println(to + ": " + text);
        System.out.flush();
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    /** The app strips '+', spaces and '-' from numbers on some screens only: keep them all alike. */
    private static String phone(String s) {
        return value(s).replaceAll("[+ \\-]", "");
    }

    private static boolean samePassword(String kept, String given) {
        return kept.equals(given);
    }

    private static String reply(int error, String result) {
        return "{\"Error\":" + error + ",\"Result\":" + quote(result) + "}";
    }

    private static String login(int error, String result, int userId) {
        return "{\"error\":" + error + ",\"result\":" + quote(result)
                + (error == 0 ? ",\"userId\":" + userId : ",\"errordescription\":" + quote(result)) + "}";
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    /** Splits the raw query; %xx is decoded and '+' is a space, as the app's URL-encoded values need. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < s.length()) {
            int end = s.indexOf('%', i);
            if (end < 0) end = s.length();
            for (; i < end; i++) {
                // the request line arrives byte by byte, so a raw UTF-8 byte is one char up to 0xFF
                char c = s.charAt(i) == '+' ? ' ' : s.charAt(i);
                byte[] b = c <= 0xFF ? new byte[] {(byte) c} : String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
            if (i < s.length()) {
                if (i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                    bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                    i += 3;
                } else {
                    bytes.write('%');
                    i++;
                }
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
